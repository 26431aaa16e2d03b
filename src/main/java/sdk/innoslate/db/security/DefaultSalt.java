package sdk.innoslate.db.security;

/**
 * Makes a salt into DES key material: DES needs 8 bytes, so a short or missing salt
 * is filled up from the default salt.
 */
public class DefaultSalt {

	/** The default salt, 8 characters long */
	public static final String DEFAULT_SALT = "InnoSalt";

	/**
	 * Gets the salt as key material of at least 8 bytes.
	 * 
	 * @param salt the salt, may be null or short
	 */
	public static String getSalt(String salt) {
		if (salt == null) {
			return DEFAULT_SALT;
		}
		// Pads a short salt with the tail of the default salt up to 8 characters. For example "ab"
		// becomes "abnoSalt". Longer salts are kept whole.
		return salt.length() >= DEFAULT_SALT.length() ? salt : salt + DEFAULT_SALT.substring(salt.length());
	}
}
