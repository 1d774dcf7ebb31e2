/*
 * Round-trips bytes through CipherHelper's encrypting output stream and decrypting input stream
 * with the same salt, and checks that the stored bytes do not start with the plain text.
 */
package app.gameutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;

public class CipherHelperTest {

	@Test
	public void streamWrittenEncryptedReadsBack() throws Exception {
		byte[] plain = "G1722472589253.sav holds two entries".getBytes("UTF-8");
		byte[] salt = "salt".getBytes("UTF-8");
		ByteArrayOutputStream sink = new ByteArrayOutputStream();
		// The stream is closed before toByteArray, so whatever it writes on close is in stored.
		try (OutputStream out = new CipherHelper(salt, null).encryptStream(sink)) {
			out.write(plain);
		}
		byte[] stored = sink.toByteArray();
		// Only the first plain.length bytes are compared, as stored may be longer than the input.
		assertFalse(Arrays.equals(plain, Arrays.copyOf(stored, plain.length)));
		try (InputStream in = new CipherHelper(salt, null).decryptStream(new ByteArrayInputStream(stored))) {
			assertArrayEquals(plain, in.readAllBytes());
		}
	}
}
