package lt.cyriza.manopiniginelt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of the stored PIN: AES with a key derived from the given text by SHA-256,
 * written as Base64 so that it fits a text column. An empty value stays empty.
 */
public class CipherHelper {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public static String cipher(String key, String plain) throws Exception {
		// An empty value is returned before any cipher work, so it is stored as "" and not as a
		// padded block. A null value throws.
		if (plain.isEmpty()) return "";
		Cipher c = Cipher.getInstance(TRANSFORMATION);
		c.init(Cipher.ENCRYPT_MODE, secretKey(key));
		return Base64.encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
	}

	public static String decipher(String key, String enc) throws Exception {
		if (enc.isEmpty()) return "";
		Cipher c = Cipher.getInstance(TRANSFORMATION);
		c.init(Cipher.DECRYPT_MODE, secretKey(key));
		return new String(c.doFinal(Base64.decode(enc, Base64.NO_WRAP)), StandardCharsets.UTF_8);
	}

	private static SecretKeySpec secretKey(String key) throws Exception {
		// The key is the first 16 bytes of the SHA-256 of the text, so AES-128. The same text
		// always gives the same key, so decipher needs only that text.
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(hash, 0, 16, "AES");
	}
}
