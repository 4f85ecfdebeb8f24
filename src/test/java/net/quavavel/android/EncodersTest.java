/*
 * Checks the encoders the jobs rely on. Base64Codec must match the JDK encoder and decode back,
 * and CipherHelper output must open only under the same package name and salt. Md5Utils must give
 * hex digests, and UrlEncoder must write spaces as %20.
 */
package net.quavavel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** The encoders that the jobs rest on. */
public class EncodersTest {
	@Test
	public void base64RoundTripsWithEachPaddingAndRejectsABadCharacter() {
		// Lengths 0 to 4 cover every padding case: "a" needs two '=', "ab" needs one, "abc" needs
		// none, and "abcd" needs two again.
		for (String plain : new String[] { "", "a", "ab", "abc", "abcd" }) {
			byte[] bytes = plain.getBytes(StandardCharsets.UTF_8);
			byte[] encoded = Base64Codec.encode(bytes);
			assertEquals(Base64.getEncoder().encodeToString(bytes), new String(encoded, StandardCharsets.US_ASCII));
			assertEquals(plain, new String(Base64Codec.decode(encoded), StandardCharsets.UTF_8));
		}
		// '*' lies outside the Base64 alphabet, so decoding must throw instead of skipping it.
		assertThrows(RuntimeException.class, () -> Base64Codec.decode("YW*j".getBytes()));
	}

	@Test
	public void encryptedValueOpensOnlyUnderItsPackageName() {
		byte[] salt = { 1, 2, 3, 4, 5, 6, 7, 8 };
		String encrypted = CipherHelper.encryptString("app-key", "net.quavavel.host", salt);
		assertEquals("app-key", CipherHelper.decryptString(encrypted, "net.quavavel.host", salt));
		// Under another package name the same ciphertext and salt must not give the key back.
		assertNotEquals("app-key", CipherHelper.decryptString(encrypted, "net.quavavel.other", salt));
	}

	@Test
	public void md5HashesEachByteAndIgnoresCaseAndUrlEncodingWritesSpacesAsPercent20() throws Exception {
		File f = File.createTempFile("md5", ".txt");
		f.deleteOnExit();
		java.nio.file.Files.write(f.toPath(), "abc".getBytes());
		// The expected digest is written in uppercase, so the check must ignore case.
		assertTrue(Md5Utils.verifyMd5(f, "900150983CD24FB0D6963F7D28E17F72"));
		assertEquals("d37d724017aa2283221c22028e7978c7", Md5Utils.md5("米掌柜"));
		// A space becomes %20 rather than '+', and a literal '+' is escaped as %2B.
		assertEquals("a%20b%2Bc", UrlEncoder.encode("a b+c"));
	}
}
