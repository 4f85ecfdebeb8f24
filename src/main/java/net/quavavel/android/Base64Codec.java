/*
 * Provides byte-array and stream Base64 conversion on top of Base64OutputStream and
 * Base64InputStream. The array methods wrap in-memory streams and call the stream methods, which
 * pump the data through copy in 1024-byte reads.
 */
package net.quavavel.android;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class Base64Codec {

	public static byte[] encode(byte[] plain) {
		return encode(plain, 0);
	}

	/**
	 * chunkSize is the line length at which a CRLF is inserted, and 0 means no line breaks. A
	 * break is written only when the column count equals it exactly, so only multiples of 4 such
	 * as 76 ever produce breaks.
	 */
	public static byte[] encode(byte[] plain, int chunkSize) {
		InputStream plainIn = new ByteArrayInputStream(plain);
		ByteArrayOutputStream encodedOut = new ByteArrayOutputStream();
		try {
			encode(plainIn, encodedOut, chunkSize);
		} catch (IOException ioe) {
			// This should never happen so wrap in a runtime exception
			throw new RuntimeException("Unexpected I/O error", ioe);
		} finally {
			try {
				plainIn.close();
			} catch (Throwable tr) {
			}
			try {
				encodedOut.close();
			} catch (Throwable tr) {
			}
		}
		// Reading after close is valid, because closing a ByteArrayOutputStream has no effect on
		// its contents.
		return encodedOut.toByteArray();
	}

	public static byte[] decode(byte[] encoded) {
		InputStream encodedIn = new ByteArrayInputStream(encoded);
		ByteArrayOutputStream plainOut = new ByteArrayOutputStream();
		try {
			decode(encodedIn, plainOut);
		} catch (IOException ioe) {
			// This should never happen so wrap in a runtime exception
			throw new RuntimeException("Unexpected I/O error", ioe);
		} finally {
			try {
				encodedIn.close();
			} catch (Throwable tr) {
			}
			try {
				plainOut.close();
			} catch (Throwable tr) {
			}
		}
		return plainOut.toByteArray();
	}

	public static void encode(InputStream in, OutputStream out, int chunkSize)
			throws IOException {
		Base64OutputStream b64out = new Base64OutputStream(out, chunkSize);
		copy(in, b64out);
		// Writes the final one- or two-byte group with padding. The underlying stream is not
		// closed here, so callers keep ownership of it.
		b64out.flushBlock();
	}

	public static void decode(InputStream in, OutputStream out)
			throws IOException {
		Base64InputStream b64in = new Base64InputStream(in);
		copy(b64in, out);
	}

	static void copy(InputStream in, OutputStream out)
			throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
}
