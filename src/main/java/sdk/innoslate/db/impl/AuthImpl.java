package sdk.innoslate.db.impl;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import sdk.innoslate.db.Auth;
import sdk.innoslate.db.Salts;
import sdk.innoslate.db.models.InnoUser;
import sdk.innoslate.db.security.EncryptionFactory;

/**
 * The Authentication Implementation.  See: sdk.innoslate.db.Auth
 */
public class AuthImpl implements Auth {
    /** The Encrypted Map of Salts */
    private Salts salts;
    /** The Domain */
    private String domain;
    /** The Cookie Session */
    private String cookies;
    /** The User object */
    private InnoUser user;
    /** If this instance is the Cloud instance or an On-Premise system */
    private boolean isCloud;
    /** A map of the Headers */
    private HashMap<String, String> headers;

    /**
     * Constructs an AuthImpl with the given domain, cookies, headers and salts.
     *
     * @param domain The Domain of the system
     * @param isCloud If this is the cloud system being connected to, or a
     *                on-premise system
     * @param cookies The cookies that represent the user session.
     * @param headers The headers which contain the Authentication information
     * @param salts The Encrypted Map of Salts
     *
     * @throws IOException
     */
    public AuthImpl(String domain, boolean isCloud, String cookies,
                    HashMap<String, String> headers, Salts salts)
            throws IOException {
        // The headers map is kept as given, not copied, so getHeaders without salts hands back
        // this same instance.
        this.domain = domain;
        this.isCloud = isCloud;
        this.cookies = cookies;
        this.headers = headers;
        this.salts = salts;
    }

    /**
     * Sets the current authenticated user.
     *
     * @param user The User.
     *
     * @return This for chaining.
     */
    public AuthImpl setUser(InnoUser user) {
        this.user = user;
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public InnoUser getCurrentUser() {
        return user;
    }

    /** {@inheritDoc} */
    @Override
    public String getDomain() {
        return domain;
    }

    /** {@inheritDoc} */
    @Override
    public String getCookies() {
        return cookies;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isCloud() {
        return isCloud;
    }

    /** {@inheritDoc} */
    @Override
    public HashMap<String, String> getHeaders()
            throws NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException,
            IOException, InvalidKeySpecException, BadPaddingException, InvalidKeyException {
        // With no salts, or salts holding none, the stored headers are returned as they are, still
        // in whatever form they were stored.
        if (salts != null && salts.containsSalts()) {
            // Get the salts
            String authSalt = salts.getAuthSalt();
            String apiSalt = salts.getAPISalt();

            // Create the headers to return
            HashMap<String, String> secureHeaders = new HashMap<>();

            // Iterate over the keys.
            for(String key : headers.keySet()){
                // Get the value
                String value = headers.get(key);

                // For decryptable ones, run the decryption program
                switch (key) {
                    // Only x-api-key and Authorization are decrypted. Every other header is copied
                    // through unchanged.
                    case "x-api-key":
                        // A missing API salt leaves the stored value in place rather than failing.
                        if (Objects.nonNull(apiSalt))
                            value = EncryptionFactory.decrypt(value, apiSalt);
                        break;
                    case "Authorization":
                        // The "basic " prefix is added only when a value is decrypted. Without an
                        // auth salt the stored Authorization value passes through with no prefix.
                        if (Objects.nonNull(authSalt))
                            value = "basic " + EncryptionFactory.decrypt(value, authSalt);
                        break;
                    default:
                        break;
                }


                // Place on the secure header list.
                secureHeaders.put(key, value);
            }


            // A new map is built on every call, so decryption runs each time and the stored
            // headers keep their encrypted values.
            return secureHeaders;
        } else {
            return headers;
        }
    }
}
