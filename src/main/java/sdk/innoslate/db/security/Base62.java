package sdk.innoslate.db.security;

import java.math.BigInteger;

/**
 * Base62 (0-9, A-Z, a-z) encoding of bytes. Each leading zero byte is written as a leading '0'.
 */
public class Base62 {

	private static final String ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

	private static final BigInteger BASE = BigInteger.valueOf(ALPHABET.length());

	/**
	 * Encodes the bytes as Base62 text.
	 */
	public static String encode(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		// Signum 1 reads the bytes as unsigned, so a first byte of 0x80 or more does not make the
		// value negative.
		BigInteger value = new BigInteger(1, bytes);
		while (value.signum() > 0) {
			BigInteger[] quotientAndRemainder = value.divideAndRemainder(BASE);
			// Digits come out least significant first; the reverse at the end puts them in order.
			sb.append(ALPHABET.charAt(quotientAndRemainder[1].intValue()));
			value = quotientAndRemainder[0];
		}
		// BigInteger drops leading zero bytes, so each is kept as a '0'. For example {0, 0, 1}
		// encodes to "001".
		for (int i = 0; i < bytes.length && bytes[i] == 0; i++) {
			sb.append(ALPHABET.charAt(0));
		}
		return sb.reverse().toString();
	}

	/**
	 * Decodes Base62 text back into its bytes.
	 * 
	 * @throws IllegalArgumentException for a character outside the alphabet
	 */
	public static byte[] decode(String text) {
		int zeros = 0;
		while (zeros < text.length() && text.charAt(zeros) == ALPHABET.charAt(0)) {
			zeros++;
		}
		BigInteger value = BigInteger.ZERO;
		for (char c : text.toCharArray()) {
			int digit = ALPHABET.indexOf(c);
			if (digit < 0) {
				throw new IllegalArgumentException("Not a Base62 character: " + c);
			}
			value = value.multiply(BASE).add(BigInteger.valueOf(digit));
		}
		byte[] magnitude = value.toByteArray();
		// toByteArray adds a 0 sign byte when the top bit is set, and gives {0} for zero. Both are
		// dropped here.
		int start = magnitude[0] == 0 ? 1 : 0;
		byte[] bytes = new byte[zeros + magnitude.length - start];
		System.arraycopy(magnitude, start, bytes, zeros, magnitude.length - start);
		return bytes;
	}
}
