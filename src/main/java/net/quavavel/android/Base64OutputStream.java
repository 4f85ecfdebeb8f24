/*
 * Encodes bytes written to it as Base64 on the wrapped stream. Up to three bytes are packed into
 * pending, and flushBlock emits four characters, padding them when fewer than three bytes were
 * collected.
 */
package net.quavavel.android;

import java.io.IOException;
import java.io.OutputStream;

class Base64OutputStream extends OutputStream {

	private OutputStream out = null;
	private int pending = 0;
	/**
	 * Counts the bytes packed since the last flush, from 0 to 3; the first byte lands in bits
	 * 23-16, the second in 15-8 and the third in 7-0.
	 */
	private int pendingCount = 0;
	private int columnCount = 0;
	private int lineLength = 0;

	public Base64OutputStream(OutputStream out, int lineLength) {
		this.out = out;
		this.lineLength = lineLength;
	}

	@Override
	public void write(int b) throws IOException {
		pending |= ((b & 0xff) << (16 - (pendingCount++ * 8)));
		if (pendingCount == 3)
			this.flushBlock();
	}

	@Override
	public void close() throws IOException {
		this.flushBlock();
		this.out.close();
	}

	protected void flushBlock() throws IOException {
		if (this.pendingCount > 0) {
			if (this.lineLength > 0) {
				// The line break goes before a block, so output never ends with a dangling CRLF.
				if (this.columnCount == this.lineLength) {
					this.out.write("\r\n".getBytes());
					this.columnCount = 0;
				}
			}

			// Shifting left by 8 drops the unused top byte, and >>> 26 then extracts one 6-bit
			// field; the later shifts of 14, 20 and 26 select the following fields.
			char char0 = Base64Constants.alphabet
					.charAt((this.pending << 8) >>> 26);
			char char1 = Base64Constants.alphabet
					.charAt((this.pending << 14) >>> 26);
			char char2 = (this.pendingCount < 2) ? Base64Constants.padChar
					: Base64Constants.alphabet
							.charAt((this.pending << 20) >>> 26);
			char char3 = (this.pendingCount < 3) ? Base64Constants.padChar
					: Base64Constants.alphabet
							.charAt((this.pending << 26) >>> 26);
			this.out.write(char0);
			this.out.write(char1);
			this.out.write(char2);
			this.out.write(char3);
			this.columnCount += 4;

			this.pendingCount = 0;
			this.pending = 0;
		}
	}

}
