/*
 * Computes MD5 digests as lowercase hex and compares a file's digest with an expected value.
 */
package net.quavavel.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

class Md5Utils {
	static String md5(String msg) {
		try {
			String md5Value = null;
			// Returns null for null or empty input or when hashing fails, and returns an empty
			// string only if something outside that inner block throws.
			if (msg == null || msg.length() <= 0)
				return md5Value;
			try {
				MessageDigest m = MessageDigest.getInstance("MD5");
				m.update(msg.getBytes());
				// %032x keeps leading zeros, so the result is always 32 hex digits.
				md5Value = String.format("%032x",
						new BigInteger(1, m.digest()));
			} catch (Throwable ex) {

			}
			return md5Value;
		} catch (Throwable tr) {

		}
		return "";
	}

	static String md5(File f) {
		try {
			if (f == null)
				return null;
			if (!f.exists())
				return null;
		} catch (Throwable tr) {

		}

		// Reads the file in 1024-byte chunks, so it works for large files without loading them
		// whole; any read or digest error returns null.
		InputStream is = null;
		byte[] buffer = new byte[1024];
		int read = 0;
		try {
			is = new FileInputStream(f);
			MessageDigest digester = MessageDigest.getInstance("MD5");
			read = is.read(buffer);
			while (read > 0) {
				digester.update(buffer, 0, read);
				read = is.read(buffer);
			}
			return HexUtils.toHex(digester.digest());
		} catch (Throwable tr) {

		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Throwable tr) {

			}
		}
		return null;
	}

	/**
	 * The comparison ignores case, and a missing file or a null expected value gives false.
	 */
	static boolean verifyMd5(File f, String md5) {
		try {
			String actualMd5 = md5(f);
			if (actualMd5 == null)
				return false;
			actualMd5 = actualMd5.toLowerCase();
			if (md5 == null)
				return false;
			md5 = md5.toLowerCase();
			return actualMd5.equals(md5);
		} catch (Throwable tr) {

		}
		return false;
	}

}
