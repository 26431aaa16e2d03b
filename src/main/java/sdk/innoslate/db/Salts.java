package sdk.innoslate.db;

/**
 * The salts that the auth key and the API key were encrypted with.
 */
public interface Salts {

    /**
     * @return true if either salt is set
     */
    boolean containsSalts();

    /**
     * @return The salt of the auth key, or null
     */
    String getAuthSalt();

    /**
     * @return The salt of the API key, or null
     */
    String getAPISalt();
}
