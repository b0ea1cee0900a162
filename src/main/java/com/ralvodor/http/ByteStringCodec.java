/*
 * Converts byte arrays to and from standard Base64 text with '=' padding, using two lookup tables
 * filled once in the static block. encode packs each 3 bytes into four 6-bit table indexes and
 * pads a short final group. decode first strips spaces, tabs and line breaks in place, then
 * reverses the mapping, and returns null rather than throwing on malformed input. Both methods
 * return null for null input.
 */
package com.ralvodor.http;

public final class ByteStringCodec {
	private static final int TABLE_SIZE = 128;
	private static final int ALPHABET_SIZE = 64;
	private static final int BITS_PER_GROUP = 24;
	private static final int BITS_PER_BYTE = 8;
	private static final int BITS_PER_HALF_GROUP = 16;
	private static final int CHARS_PER_QUANTUM = 4;
	/**
	 * ANDing a byte with this is nonzero only for negative bytes, whose right shift fills the top
	 * with ones.
	 */
	private static final int HIGH_BIT_MASK = -128;
	private static final char PAD_CHAR = '=';
	private static final boolean URL_SAFE = false;
	private static final byte[] DECODE_TABLE = new byte[TABLE_SIZE];
	private static final char[] ENCODE_TABLE = new char[ALPHABET_SIZE];

	static {
		int i;
		for (i = 0; i < TABLE_SIZE; i++) {
			// Every slot starts at -1, so any character outside the alphabet, including '=', is
			// rejected by isBase64Char.
			DECODE_TABLE[i] = -1;
		}

		for (i = 'Z'; i >= 'A'; i--) {
			DECODE_TABLE[i] = (byte)(i - 65);
		}

		for (i = 'z'; i >= 'a'; i--) {
			DECODE_TABLE[i] = (byte)(i - 97 + 26);
		}

		for (i = '9'; i >= '0'; i--) {
			DECODE_TABLE[i] = (byte)(i - 48 + 52);
		}

		// 43 and 47 are the ASCII codes of '+' and '/', matching ENCODE_TABLE entries 62 and 63.
		DECODE_TABLE[43] = 62;
		DECODE_TABLE[47] = 63;

		for (i = 0; i <= 25; i++) {
			ENCODE_TABLE[i] = (char)('A' + i);
		}

		i = 0;

		for (int j = 26; i <= 25; j++) {
			ENCODE_TABLE[j] = (char)('a' + i);
			i++;
		}

		i = 0;

		for (int j = 52; i <= 9; j++) {
			ENCODE_TABLE[j] = (char)('0' + i);
			i++;
		}

		ENCODE_TABLE[62] = '+';
		ENCODE_TABLE[63] = '/';
	}

	private static boolean isWhitespace(char c) {
		return c == ' ' || c == '\r' || c == '\n' || c == '\t';
	}

	private static boolean isPadChar(char c) {
		return c == PAD_CHAR;
	}

	private static boolean isBase64Char(char c) {
		return c < TABLE_SIZE && DECODE_TABLE[c] != -1;
	}

	public static String encode(byte[] binaryData) {
		if (binaryData == null) {
			return null;
		} else {
			String sData = null;
			// The bit count is an int, so this sizing holds for arrays under about 268 million
			// bytes; fewerThan24bits is then 0, 8 or 16.
			int lengthDataBits = binaryData.length * BITS_PER_BYTE;
			int fewerThan24bits = lengthDataBits % BITS_PER_GROUP;
			int numberTriplets = lengthDataBits / BITS_PER_GROUP;

			if (lengthDataBits == 0) {
				sData = "";
			} else {
				int numberQuartet;
				// One extra quartet holds a trailing 1 or 2 bytes; for example 5 bytes give 40
				// bits, which is one full triplet plus a remainder of 16, so 2 quartets and 8
				// characters.
				if (fewerThan24bits != 0) {
					numberQuartet = numberTriplets + 1;
				} else {
					numberQuartet = numberTriplets;
				}

				char[] encodedData = new char[numberQuartet * CHARS_PER_QUANTUM];
				int encodedIndex = 0;
				int dataIndex = 0;
				for (int i = 0; i < numberTriplets; i++) {
					byte first = binaryData[dataIndex++];
					byte second = binaryData[dataIndex++];
					byte third = binaryData[dataIndex++];
					byte secondLow = (byte) (second & 15);
					byte firstLow = (byte) (first & 3);
					// XOR with 192 clears the two ones that the shift copied in from a negative
					// byte's sign, so 0xFF >> 2 becomes 0x3F, index 63; the 240 and 252 masks
					// below do the same after 4- and 6-bit shifts.
					byte b1 = (first & HIGH_BIT_MASK) == 0 ? (byte) (first >> 2) : (byte) (first >> 2 ^ 192);
					byte b2 = (second & HIGH_BIT_MASK) == 0 ? (byte) (second >> 4) : (byte) (second >> 4 ^ 240);
					byte b3 = (third & HIGH_BIT_MASK) == 0 ? (byte) (third >> 6) : (byte) (third >> 6 ^ 252);
					encodedData[encodedIndex++] = ENCODE_TABLE[b1];
					// The second index joins the low 2 bits of the first byte with the high 4 bits
					// of the second, and the third index joins the second byte's low 4 bits with
					// the third byte's high 2.
					encodedData[encodedIndex++] = ENCODE_TABLE[b2 | firstLow << 4];
					encodedData[encodedIndex++] = ENCODE_TABLE[b3 | secondLow << 2];
					encodedData[encodedIndex++] = ENCODE_TABLE[third & 63];
				}

				// A single leftover byte yields two characters, with its low 2 bits moved to the
				// top of the second index, followed by two pad characters.
				if (fewerThan24bits == BITS_PER_BYTE) {
					byte first = binaryData[dataIndex];
					byte firstLow = (byte) (first & 3);
					byte b1 = (first & HIGH_BIT_MASK) == 0 ? (byte) (first >> 2) : (byte) (first >> 2 ^ 192);
					encodedData[encodedIndex++] = ENCODE_TABLE[b1];
					encodedData[encodedIndex++] = ENCODE_TABLE[firstLow << 4];
					encodedData[encodedIndex++] = PAD_CHAR;
					encodedData[encodedIndex++] = PAD_CHAR;
				} else if (fewerThan24bits == BITS_PER_HALF_GROUP) {
					byte first = binaryData[dataIndex];
					byte second = binaryData[dataIndex + 1];
					byte secondLow = (byte) (second & 15);
					byte firstLow = (byte) (first & 3);
					byte b1 = (first & HIGH_BIT_MASK) == 0 ? (byte) (first >> 2) : (byte) (first >> 2 ^ 192);
					byte b2 = (second & HIGH_BIT_MASK) == 0 ? (byte) (second >> 4) : (byte) (second >> 4 ^ 240);
					encodedData[encodedIndex++] = ENCODE_TABLE[b1];
					encodedData[encodedIndex++] = ENCODE_TABLE[b2 | firstLow << 4];
					encodedData[encodedIndex++] = ENCODE_TABLE[secondLow << 2];
					encodedData[encodedIndex++] = PAD_CHAR;
				}

				sData = new String(encodedData);
			}

			return sData;
		}
	}

	public static byte[] decode(String encoded) {
		if (encoded == null) {
			return null;
		} else {
			char[] base64Data = encoded.toCharArray();
			// Compacts the non-whitespace characters to the front of the array; only the first len
			// entries are read after this.
			int len = stripWhitespace(base64Data);

			// The length after stripping must be a multiple of 4; an empty or all-whitespace
			// string yields an empty array below.
			if (len % CHARS_PER_QUANTUM != 0) {
				return null;
			} else {
				int numberQuadruple = len / CHARS_PER_QUANTUM;

				if (numberQuadruple == 0) {
					return new byte[0];
				} else {
					byte[] decodedData = null;
					byte b1 = 0;
					byte b2 = 0;
					byte b3 = 0;
					byte b4 = 0;
					char d1 = 0;
					char d2 = 0;
					char d3 = 0;
					char d4 = 0;

					int encodedIndex = 0;
					int dataIndex = 0;
					decodedData = new byte[numberQuadruple * 3];
					int i;

					// Every quartet but the last is decoded here, and '=' fails isBase64Char, so
					// padding in any earlier quartet makes decode return null.
					for (i = 0; i < numberQuadruple - 1; i++) {
						if (!isBase64Char(d1 = base64Data[dataIndex++]) || !isBase64Char(d2 = base64Data[dataIndex++]) || !isBase64Char(d3 = base64Data[dataIndex++]) || !isBase64Char(d4 = base64Data[dataIndex++])) {
							return null;
						}

						b1 = DECODE_TABLE[d1];
						b2 = DECODE_TABLE[d2];
						b3 = DECODE_TABLE[d3];
						b4 = DECODE_TABLE[d4];
						decodedData[encodedIndex++] = (byte) (b1 << 2 | b2 >> 4);
						decodedData[encodedIndex++] = (byte) ((b2 & 15) << 4 | b3 >> 2 & 15);
						decodedData[encodedIndex++] = (byte) (b3 << 6 | b4);
					}

					// first digit, second digit
					if (!isBase64Char(d1 = base64Data[dataIndex++]) || !isBase64Char(d2 = base64Data[dataIndex++]))
						return null;

					b1 = DECODE_TABLE[d1];
					b2 = DECODE_TABLE[d2];
					d3 = base64Data[dataIndex++];
					d4 = base64Data[dataIndex++];

					if (!isBase64Char(d3) || !isBase64Char(d4)) {
						if (isPadChar(d3) && isPadChar(d4)) {
							// With 'xx==' only the top 2 bits of the second character's value are
							// used; nonzero low 4 bits would be lost, so such input is rejected.
							if ((b2 & 15) != 0) {
								return null;
							} else {
								// After the loop i is numberQuadruple - 1 and encodedIndex is i *
								// 3, so the copy keeps every full group and appends one byte.
								byte[] tmp = new byte[i * 3 + 1];
								System.arraycopy(decodedData, 0, tmp, 0, i * 3);
								tmp[encodedIndex] = (byte) (b1 << 2 | b2 >> 4);
								return tmp;
							}
						} else if (!isPadChar(d3) && isPadChar(d4)) {
							b3 = DECODE_TABLE[d3];

							// Example 'TWE=': indexes 19, 22 and 4 give 19<<2|22>>4 = 77 and
							// (22&15)<<4|4>>2 = 97, and 4&3 is 0, so those two bytes are returned.
							if ((b3 & 3) != 0) {
								return null;
							} else {
								byte[] tmp = new byte[i * 3 + 2];
								System.arraycopy(decodedData, 0, tmp, 0, i * 3);
								tmp[encodedIndex] = (byte) (b1 << 2 | b2 >> 4);
								tmp[encodedIndex + 1] = (byte) ((b2 & 15) << 4 | b3 >> 2 & 15);
								return tmp;
							}
						} else {
							// A '=' followed by a non-pad character, or an invalid fourth
							// character, ends here.
							return null;
						}
					} else {
						b3 = DECODE_TABLE[d3];
						b4 = DECODE_TABLE[d4];
						decodedData[encodedIndex++] = (byte) (b1 << 2 | b2 >> 4);
						decodedData[encodedIndex++] = (byte) ((b2 & 15) << 4 | b3 >> 2 & 15);
						decodedData[encodedIndex++] = (byte) (b3 << 6 | b4);
					}

					return decodedData;
				}
			}
		}
	}

	// remove WhiteSpace from MIME containing encoded Base64 data.
	private static int stripWhitespace(char[] data) {
		int size = 0;

		if (data != null) {
			int length = data.length;

			for (int i = 0; i < length; i++) {
				if (!isWhitespace(data[i])) {
					data[size++] = data[i];
				}
			}
		}

		return size;
	}
}
