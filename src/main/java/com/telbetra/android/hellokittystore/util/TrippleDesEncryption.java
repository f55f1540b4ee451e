/*
 * Turns a store reply back into text: Base64 decoding first, then DESede decryption under a fixed
 * key with the PKCS5 padding removed, then UTF-8 decoding of the bytes.
 */
package com.telbetra.android.hellokittystore.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The store's replies are Base64 text of Triple DES (DESede) ciphertext under the app's key.
 */
public class TrippleDesEncryption {
	private static final String KEY = "HelloKittyStore-3DES-Key";
	private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

	/** Returns the plain text; throws on text that is not the key's ciphertext. */
	public String decrypt(String encryptedString) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "DESede"));
		// A wrong key or damaged ciphertext usually fails the padding check in doFinal and throws,
		// while text that is not Base64 makes Base64.decode throw IllegalArgumentException.
		byte[] plain = cipher.doFinal(Base64.decode(encryptedString, Base64.DEFAULT));
		return new String(plain, "UTF-8");
	}
}
