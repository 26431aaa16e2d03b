package sdk.innoslate.db;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import sdk.innoslate.db.models.InnoUser;

/**
 * An authenticated connection to an Innoslate server.  See: sdk.innoslate.db.AuthFactory
 */
public interface Auth {

    /**
     * Gets the authenticated user.
     *
     * @return The current user
     */
    InnoUser getCurrentUser();

    /**
     * Gets the domain, ending in a slash.
     *
     * @return The domain
     */
    String getDomain();

    /**
     * Gets the session cookies, or null when a key is used.
     *
     * @return The cookies
     */
    String getCookies();

    /**
     * Gets if this is the Innoslate Cloud.
     *
     * @return true for the cloud, false for an on-premise system
     */
    boolean isCloud();

    /**
     * Gets the headers to send with each request, with the keys decrypted.
     *
     * @return The headers
     */
    HashMap<String, String> getHeaders()
            throws NoSuchPaddingException, IllegalBlockSizeException, NoSuchAlgorithmException,
            IOException, InvalidKeySpecException, BadPaddingException, InvalidKeyException;
}
