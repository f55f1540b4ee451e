/*
 * Checks the email preference reached through My Box's m5 entry. With no email stored, its summary
 * asks for one. Once its change listener gets an address, the summary shows it and the default
 * shared preferences hold it. A newly built SettingsActivity reads the stored address back into
 * the summary.
 */
package com.telbetra.android.hellokittystore;

import static org.junit.Assert.assertEquals;

import android.preference.EditTextPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTest extends StoreTestBase {

	@Test
	public void emailSummaryAsksForAnEmailUntilOneIsStored() throws Exception {
		HelloKittyMyBox box = Robolectric.buildActivity(HelloKittyMyBox.class).setup().get();
		click(box, R.id.m5);
		SettingsActivity settings = next(SettingsActivity.class);
		EditTextPreference email = (EditTextPreference) settings.findPreference(settings.getString(R.string.key_email));
		assertEquals("Add Your Email", email.getSummary().toString());

		// Calling the listener directly skips Preference's own saving, which happens only after a
		// listener accepts the change. So the stored value checked next can only have been written
		// by the listener itself.
		email.getOnPreferenceChangeListener().onPreferenceChange(email, "kitty@example.com");
		assertEquals("kitty@example.com", email.getSummary().toString());
		assertEquals("kitty@example.com", PreferenceManager.getDefaultSharedPreferences(app)
				.getString(settings.getString(R.string.key_email), null));

		// Building a separate screen proves the summary comes from the stored preference and not
		// from state left in the first screen.
		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals("kitty@example.com",
				again.findPreference(again.getString(R.string.key_email)).getSummary().toString());
	}
}
