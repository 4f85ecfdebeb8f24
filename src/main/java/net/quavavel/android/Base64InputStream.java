/*
 * Decodes a Base64 character stream one byte at a time. Each refill reads one 4-character group,
 * skipping CR and LF, and turns it into 1 to 3 bytes held in buffer.
 */
package net.quavavel.android;

import java.io.IOException;
import java.io.InputStream;

class Base64InputStream extends InputStream {

	private InputStream source;
	private int bufferPos = 0;
	private int[] buffer;
	private boolean endReached = false;

	public Base64InputStream(InputStream in) {
		this.source = in;
	}

	@Override
	public int read() throws IOException {
		// The buffer is refilled only when it is exhausted; an empty decoded group marks a clean
		// end of input.
		if (this.buffer == null || this.bufferPos == this.buffer.length) {
			if (this.endReached) {
				return -1;
			}
			decodeChunk();
			if (this.buffer.length == 0) {
				this.buffer = null;
				return -1;
			}
			this.bufferPos = 0;
		}
		return this.buffer[this.bufferPos++];
	}

	/**
	 * Any character outside the alphabet other than CR or LF throws. A trailing group of 1 to 3
	 * characters also throws, as does a non-pad character after a pad.
	 */
	private void decodeChunk() throws IOException {
		char[] base64buffer = new char[4];
		int charsRead = 0;
		int i;
		while (true) {
			i = this.source.read();
			if (i == -1) {
				break;
			}
			char c = (char) i;
			if (Base64Constants.alphabet.indexOf(c) != -1
					|| c == Base64Constants.padChar) {
				base64buffer[charsRead++] = c;
			} else if (c != '\r' && c != '\n') {
				throw new IOException("Bad base64 stream");
			}
			if (charsRead == 4) {
				break;
			}
		}
		if (charsRead == 0) {
			this.buffer = new int[0];
			this.endReached = true;
			return;
		} else if (charsRead != 4) {
			throw new IOException("Bad base64 stream");
		}
		boolean paddingStarted = false;
		for (int j = 0; j < 4; j++) {
			if (base64buffer[j] == Base64Constants.padChar) {
				if (!paddingStarted) {
					paddingStarted = true;
				}
			} else if (paddingStarted) {
				throw new IOException("Bad base64 stream");
			}
		}
		int byteCount;
		if (base64buffer[3] == Base64Constants.padChar) {
			// A padded group must be the last input, so even a trailing newline after it is
			// rejected.
			if (this.source.read() != -1) {
				throw new IOException("Bad base64 stream");
			}
			this.endReached = true;
			byteCount = base64buffer[2] == Base64Constants.padChar ? 1 : 2;
		} else {
			byteCount = 3;
		}
		// Packs four 6-bit indices into 24 bits. For "TWE=" the indices 19, 22 and 4 give 5071104,
		// whose top two bytes are 77 and 97, that is "Ma".
		int base64value = 0;
		for (int k = 0; k < 4; k++) {
			if (base64buffer[k] != Base64Constants.padChar) {
				int index = Base64Constants.alphabet.indexOf(base64buffer[k]);
				base64value |= (index << (6 * (3 - k)));
			}
		}
		this.buffer = new int[byteCount];
		for (int b = 0; b < byteCount; b++) {
			this.buffer[b] = ((base64value >>> (8 * (2 - b))) & 0xFF);
		}
	}

	@Override
	public void close() throws IOException {
		this.source.close();
	}
}
