/*
 * Hashes a string's UTF-8 bytes with SHA-1 and returns the digest as lowercase hexadecimal, two
 * characters per byte, or an empty string if the algorithm or charset is unavailable.
 */
package au.com.selrenor.android.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Hasher {

	private static String toHex(byte[] buffer) {
		StringBuilder sb = new StringBuilder();

		for (byte b : buffer) {
			// The unsigned shift and the mask give 0 to 15 even for negative bytes: byte -1 (0xff)
			// yields high 15 and low 15, written "ff".
			int highNibble = (b >>> 4) & 0xf;
			int lowNibble = b & 0xf;

			for (int i = 0; i < 2; i += 1) {
				int code;

				switch (i == 0 ? highNibble : lowNibble) {
					case 0:
						code = '0';
						break;
					case 1:
						code = '1';
						break;
					case 2:
						code = '2';
						break;
					case 3:
						code = '3';
						break;
					case 4:
						code = '4';
						break;
					case 5:
						code = '5';
						break;
					case 6:
						code = '6';
						break;
					case 7:
						code = '7';
						break;
					case 8:
						code = '8';
						break;
					case 9:
						code = '9';
						break;
					case 10:
						code = 'a';
						break;
					case 11:
						code = 'b';
						break;
					case 12:
						code = 'c';
						break;
					case 13:
						code = 'd';
						break;
					case 14:
						code = 'e';
						break;
					case 15:
						code = 'f';
						break;
					// Unreachable, because both nibbles are masked to 0 to 15.
					default:
						code = 'x';
				}

				sb.append((char) code);
			}
		}

		return sb.toString();
	}

	public static String sha1(String s) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("SHA-1");
			byte[] buffer = s.getBytes("UTF-8");
			digest.update(buffer, 0, buffer.length);
			// A SHA-1 digest is 20 bytes, so the result is 40 characters.
			buffer = digest.digest();
			return toHex(buffer);
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			ErrorLogger.logException(e);
			return "";
		}
	}
}
