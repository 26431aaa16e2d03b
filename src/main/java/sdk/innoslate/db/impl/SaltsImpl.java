package sdk.innoslate.db.impl;

import sdk.innoslate.db.Salts;

/**
 * The Salts Implementation.  See: sdk.innoslate.db.Salts
 */
public class SaltsImpl implements Salts {
    /** The salt of the auth key */
    private String authSalt;
    /** The salt of the API key */
    private String apiSalt;

    /**
     * Constructs the salts; either may be null.
     *
     * @param authSalt The salt of the auth key
     * @param apiSalt The salt of the API key
     */
    public SaltsImpl(String authSalt, String apiSalt) {
        // Either or both salts may be null; containsSalts is false only when both are, and a
        // single salt is enough to make it true.
        this.authSalt = authSalt;
        this.apiSalt = apiSalt;
    }

    /** {@inheritDoc} */
    @Override
    public boolean containsSalts() {
        return authSalt != null || apiSalt != null;
    }

    /** {@inheritDoc} */
    @Override
    public String getAuthSalt() {
        return authSalt;
    }

    /** {@inheritDoc} */
    @Override
    public String getAPISalt() {
        return apiSalt;
    }
}
