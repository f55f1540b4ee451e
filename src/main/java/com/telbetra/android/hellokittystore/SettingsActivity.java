/*
 * Shows a settings screen whose only preference is an editable email address, placed in a layout
 * that also holds the app's bottom menu and a back button. The stored email, or the text "Add Your
 * Email" when none is saved yet, becomes the preference summary on creation. When the user edits
 * the preference, onPreferenceChange writes the value to the default shared preferences under the
 * key_email string and refreshes the summary. The menu buttons open the other screens and then
 * finish this one.
 */
package com.telbetra.android.hellokittystore;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;

public class SettingsActivity extends PreferenceActivity  implements Preference.OnPreferenceChangeListener {
	private SharedPreferences mDefaultPrefs;
	private EditTextPreference editTextPreference;
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// The custom layout is set before the preferences are added and before the findViewById
		// calls below, which look up the back and menu buttons in this layout.
		setContentView(R.layout.setting_layout);
		addPreferencesFromResource(R.xml.pref_email);
		mDefaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The same key_email string locates the preference and names the stored value, so the
		// preference's key in pref_email must match it; a null result would fail on the next line.
		editTextPreference = (EditTextPreference) findPreference(getString(R.string.key_email));
		editTextPreference.setOnPreferenceChangeListener(this);
		String textEmail = mDefaultPrefs.getString(getString(R.string.key_email), "Add Your Email");
		editTextPreference.setSummary(textEmail);
		
		setMainMenu();
		ImageButton btBack = (ImageButton) findViewById(R.id.btBack);
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Returning true in every case lets the framework accept the change too.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference == editTextPreference) {
			try {
				// A non-String value makes this cast throw; the catch then leaves the stored value
				// and summary as they were.
				String v = (String)newValue;
				SharedPreferences.Editor edit = mDefaultPrefs.edit();
				edit.putString(getString(R.string.key_email), v);
				edit.commit();
				editTextPreference.setText(v);
				// Updating the summary here makes the new email appear on screen without reopening
				// the activity.
				editTextPreference.setSummary(v);
			} catch (Exception e) {
				
			}

		}
		return true;
	}
	/**
	 * m5 stands for this screen, so it is only marked selected; m1 just finishes, going back to
	 * whatever activity lies beneath.
	 */
	private void setMainMenu() {
		ImageButton btM1 = (ImageButton) findViewById(R.id.m1);
		ImageButton btM2 = (ImageButton) findViewById(R.id.m2);
		ImageButton btM3 = (ImageButton) findViewById(R.id.m3);
		ImageButton btM4 = (ImageButton) findViewById(R.id.m4);
		ImageButton btM5 = (ImageButton) findViewById(R.id.m5);
		btM1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btM2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent itemintent = new Intent(SettingsActivity.this,HelloKittySticker.class);
				startActivity(itemintent);
				// Finishing after starting the target keeps menu switches from piling screens onto
				// the back stack.
				finish();
			}
		});
		
		btM3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent itemintent = new Intent(SettingsActivity.this,ThemeActivity.class);
				startActivity(itemintent);
				finish();
			}
		});
		
		btM4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent itemintent = new Intent(SettingsActivity.this,HelloKittyMyBox.class);
				startActivity(itemintent);
				finish();
			}
		});
		
		btM5.setSelected(true);
	}
}
