package at.apa.pdfwlclient.util;

/**
 * This class provides base 64 encoding capabilities.
 */
public final class Base64Encoder {

	private static final String lineSeparator = System.getProperty("line.separator");
	/**
	 * Filled below in index order: A-Z is 0-25, a-z is 26-51, 0-9 is 52-61, '+' is 62 and '/' is
	 * 63.
	 */
	private static char[] alphabet = new char[64];

	static {
		int i = 0;

		for (char c = 'A'; c <= 'Z'; c++) {
			alphabet[i++] = c;
		}

		for (char c = 'a'; c <= 'z'; c++) {
			alphabet[i++] = c;
		}

		for (char c = '0'; c <= '9'; c++) {
			alphabet[i++] = c;
		}
		alphabet[i++] = '+';
		alphabet[i++] = '/';
	}

	/**
	 * Indexed by ASCII code. -1 marks characters outside the alphabet.
	 */
	private static byte[] decodeTable = new byte[128];

	static {
		for (int i = 0; i < decodeTable.length; i++) {
			decodeTable[i] = -1;
		}

		for (byte i = 0; i < 64; i++) {
			decodeTable[alphabet[i]] = i;
		}
	}

	/**
	 * Encodes a string using base 64 encoding.
	 *
	 * @param s            string to be encoded in base 64
	 * @return             encoded base 64 string
	 */
	public static String encode(String s) {
		// getBytes uses the platform default charset, so non-ASCII text may encode differently
		// between devices.
		byte[] data = s.getBytes();

		return new String(encodeBytes(data, 0, data.length));
	}

	/**
	 * Performs base 64 encoding of a byte array.
	 *
	 * @param data         the array of bytes to be encoded
	 * @param off          index for first byte of array to encode
	 * @param len          number of bytes to encode
	 * @return             char array of encoded bytes
	 */
	private static char[] encodeBytes(byte[] data, int off, int len) {
		// number of output characters without padding
		int oDataLen = (len * 4 + 2) / 3;
		// The output is padded to a multiple of 4. For len 4, oDataLen is 6 and out has 8
		// characters, the last two being '='.
		char[] out = new char[((len + 2) / 3) * 4];
		int ix = 0;
		int end = off + len;
		int ox = 0;

		for (ix = off; ix < end;) {
			/*
			 * first byte
			 */
			int i0 = data[ix++] & 0xff;

			/*
			 * second byte (not yet in buffer)
			 */
			int i1 = 0;

			if (ix < end) {
				i1 = data[ix++] & 0xff;
			}

			/*
			 * third byte (not yet in buffer)
			 */
			int i2 = 0;

			if (ix < end) {
				i2 = data[ix++] & 0xff;
			}

			int o0 = i0 >>> 2;
			int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
			int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
			int o3 = i2 & 0x3f;

			out[ox++] = alphabet[o0];
			out[ox++] = alphabet[o1];

			// Slots at or past oDataLen carry no data bits and get '='.
			if (ox < oDataLen) {
				out[ox] = alphabet[o2];
			} else {
				out[ox] = '=';
			}
			ox++;

			if (ox < oDataLen) {
				out[ox] = alphabet[o3];
			} else {
				out[ox] = '=';
			}
			ox++;
		}

		return out;
	}
}
