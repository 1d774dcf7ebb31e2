/*
 * Encrypts and decrypts byte arrays and streams with AES in CBC mode with PKCS5 padding. The
 * constructor turns a salt and password into a 256-bit key, using a password-based key factory
 * when one is available and otherwise repeating the password's characters. Every method
 * reinitialises the one shared Cipher with the same key and fixed IV, so a stream returned by one
 * call must be fully used before that instance is used again.
 */
package app.gameutil;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class CipherHelper {
	
	/**
	 * Shared by all four methods; each reinitialises it before use, which discards any state left
	 * by a previous operation.
	 */
	public final Cipher cipher;

	/**
	 * Sixteen bytes, the AES block size that CBC needs from IvParameterSpec; every operation of
	 * every instance uses this same IV.
	 */
	public static final byte[] iv = new byte[] { 0x10, 0x4A, 0x47, (byte) 0xB0, 0x20, 0x65, (byte) 0xD1, 0x48, 0x75, (byte) 0xF2, 0x00, (byte) 0xE3, 0x46, 0x41, (byte) 0xF4, 0x4A };
	public final SecretKeySpec key;

	/**
	 * A null password selects DEFAULT_PASSWORD; the salt only matters on the key-factory path,
	 * since the fallback ignores it.
	 */
	public CipherHelper(final byte[] paramSalt, char[] paramPassword) {
		
		if ( paramPassword == null )
			paramPassword = DEFAULT_PASSWORD;
		
		try {

			byte[] keyData;
			
			try {
				SecretKeyFactory factory = SecretKeyFactory.getInstance("PBEWITHSHAAND256BITAES-CBC-BC");
				// Requests 1024 iterations and a 256-bit key, which the AES key built below then
				// uses.
				KeySpec spec = new PBEKeySpec(paramPassword, paramSalt, 1024, 256);
				SecretKey tmpKey = factory.generateSecret(spec);
				keyData = tmpKey.getEncoded();
			} catch(Exception e) {
				// fall back to the password repeated to 32 bytes
				StringBuilder fabricate = new StringBuilder();
				// For a three-character password the loop appends it eleven times, reaching 33
				// characters, and the delete then trims it to exactly 32.
				while ( fabricate.length() < 32 )
					fabricate.append(paramPassword);
				fabricate.delete(32, fabricate.length());
				keyData = fabricate.toString().getBytes();
			}

			key = new SecretKeySpec(keyData, "AES");

			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

		} catch (GeneralSecurityException e) {
			throw new RuntimeException("InvalidEnvironment", e);
		}
	}

	public final byte[] encrypt(final String paramPlainText) {
		byte[] encrypted;
		// Uses the platform default charset, so decrypt returns raw bytes that callers must decode
		// with that same charset.
		byte[] plainBytes = paramPlainText.getBytes();
		Cipher cipher = this.cipher;
		try {
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			encrypted = cipher.doFinal(plainBytes);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("InvalidEnvironment", e);
		}
		return encrypted;
	}

	public final byte[] decrypt(final byte[] paramCipherText) {
		byte[] decrypted;
		Cipher cipher = this.cipher;
		try {
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
			decrypted = cipher.doFinal(paramCipherText);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("InvalidEnvironment", e);
		}
		return decrypted;
	}
	
	public final CipherInputStream decryptStream(final InputStream paramInputStream) {
		CipherInputStream inputStream;
		Cipher cipher = this.cipher;
		try {
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
			inputStream = new CipherInputStream(paramInputStream, cipher);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("InvalidEnvironment", e);
		}
		return inputStream;		
	}
	
	public final CipherOutputStream encryptStream(final OutputStream paramOutputStream) {
		CipherOutputStream outputStream;
		Cipher cipher = this.cipher;
		try {
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			outputStream = new CipherOutputStream(paramOutputStream, cipher);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("InvalidEnvironment", e);
		}
		return outputStream;
	}

	public static final char[] DEFAULT_PASSWORD = "PASSWORD_PLACEHOLDER".toCharArray(); 
	
}
