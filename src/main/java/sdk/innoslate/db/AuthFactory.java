package sdk.innoslate.db;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import sdk.innoslate.db.impl.AuthImpl;
import sdk.innoslate.db.impl.FetchUtil;
import sdk.innoslate.db.impl.SaltsImpl;
import sdk.innoslate.db.impl.models.UserImpl;

/**
 * Builds an Auth from credentials. Every path fetches api/v4/user and attaches that user before
 * returning.
 */
public class AuthFactory {

    // ////////////////////////////////////////////////////////////////////////
    // Authentication key methods
    // ////////////////////////////////////////////////////////////////////////

    /**
     * Authenticate using a pre-generated Auth Key without needing a salt
     *
     * @param domain    The API domain. (Ex. https://rest.innoslate.com/)
     * @param authKey   The user's auth key
     * @param apiKey    The user's API key
     * @return  an Auth object
     */
    public static Auth withAuthenticationKey(String domain, String authKey, String apiKey) {
        return withSecureAuthenticationKey(domain, authKey, apiKey, null, null);
    }

    /**
     * Authenticate using a pre-generated Auth Key signed with an salt
     *
     * @param domain    The API domain. (Ex. https://rest.innoslate.com/)
     * @param authKey   The user's auth key
     * @param apiKey    The user's API key (required for Innoslate Cloud only)
     * @param authSalt  The authentication salt
     * @return  an Auth object
     */
    public static Auth withSecureAuthAuthenticationKey(String domain, String authKey, String apiKey, String authSalt) {
        return withSecureAuthenticationKey(domain, authKey, apiKey, authSalt, null);
    }

    /**
     * Authenticate using a Api key salt
     *
     * @param domain    The API domain. (Ex. https://rest.innoslate.com/)
     * @param authKey   The user's auth key
     * @param apiKey    The user's API key
     * @param apiSalt   The pre-generated API salt
     * @return  an Auth object
     */
    public static Auth withSecureAPIAuthenticationKey(String domain, String authKey, String apiKey, String apiSalt) {
        return withSecureAuthenticationKey(domain, authKey, apiKey,null,  apiSalt);
    }

    /**
     * Checked IOExceptions are rethrown wrapped in RuntimeException, so callers see only unchecked
     * exceptions.
     */
    public static Auth withSecureAuthenticationKey(String domain, String authKey, String apiKey, String authSalt, String apiSalt) {
        try {
            domain = cleanDomain(domain);

            // This is a plain substring match, so any domain containing this host counts as Cloud
            // and needs a non-empty API key.
            if (domain.contains("rest.innoslate.com")) {
                // API key is required for requests in Innoslate Cloud.
                if (apiKey == null || apiKey.isEmpty()) {
                    throw new IllegalArgumentException("An API Key is required for Innoslate Cloud customers");
                }
            }

            Salts salts = new SaltsImpl(authSalt, apiSalt);

            HashMap<String, String> headers = new HashMap<>();
            if (apiKey != null && !apiKey.isEmpty()) {
                headers.put("x-api-key", apiKey);
            }
            // With a non-empty authSalt the key is sent as is. Otherwise it is prefixed, e.g. key
            // "abc" becomes "basic abc".
            headers.put("Authorization", (Objects.nonNull(authSalt) && !authSalt.isEmpty()) ? authKey : "basic " + authKey);

            AuthImpl auth = new AuthImpl(domain, apiKey != null, null, headers, salts);

            String userJson = FetchUtil.getJson(auth, "api/v4/user");

            UserImpl user = GsonFactory.getGson().fromJson(userJson, UserImpl.class);

            return auth.setUser(user);

        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }

    }

    /**
     * Authenticates using the traditional username/password workflow and provides an authenticated
     * connection.
     * <p>
     * Note: DO NOT USE THIS METHOD FOR INNOSLATE CLOUD. You can generate an authentication key from the UI
     * and use the "withAuthenticationKey" method to authenticate.
     *
     * @param domain The URL to use.
     * @param username The user's username.
     * @param password The user's password.
     * @param apiKey The user's API key.
     * @return An Auth object which can be used to perform actions.
     */
    public static Auth withUsernamePassword(String domain, String username, String password, String apiKey) {
        try {
            domain = cleanDomain(domain);

            // Cloud domains are rejected before any connection is opened.
            if (domain.contains("rest.innoslate.com") || domain.contains("cloud.innoslate.com")) {
                // Session cookie authentication is not accepted for Innoslate Cloud customers.
                throw new IllegalArgumentException("Please use the method withAuthenticationKey instead for Innoslate Cloud.");
            }

            URL url = new URL(domain + "api/v4/auth/signin");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // Redirects are not followed, so a 3xx reply fails the 200 check below instead of
            // being chased.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);

            JsonObject body = new JsonObject();
            body.addProperty("username", username);
            body.addProperty("password", password);
            String payload = body.toString();
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(payload);
            wr.flush();
            wr.close();

            int responseCode = conn.getResponseCode();
            // Any status other than 200 raises APIException carrying the error body.
            if(responseCode != 200) {
                throw new APIException(responseCode, FetchUtil._getString(conn.getErrorStream()));
            }
            // The success body is read and discarded. Only the Set-Cookie headers are used.
            FetchUtil._getString(conn.getInputStream());

            String cookies = null;
            StringBuilder cookieBuilder = new StringBuilder();

            List<String> cookieList = conn.getHeaderFields().get("Set-Cookie");
            if(cookieList != null) {
                for (int i = 0; i < cookieList.size(); i++) {

                    // Only JSESSIONID cookies are kept, joined with "; ".
                    if(cookieList.get(i).startsWith("JSESSIONID")) {
                        cookieBuilder.append(cookieList.get(i));
                        if(i < cookieList.size() - 1) {
                            cookieBuilder.append("; ");
                        }
                    }
                }

                cookies = cookieBuilder.toString();
                // Cuts the first JSESSIONID cookie through its first ';', dropping attributes:
                // "JSESSIONID=abc; Path=/" becomes "JSESSIONID=abc;".
                int start = cookies.indexOf("JSESSIONID");
                cookies = cookies.substring(start, cookies.indexOf(";", start) + 1);
            }

            HashMap<String, String> headers = new HashMap<>();
            if (apiKey != null && !apiKey.isEmpty()) {
                headers.put("x-api-key", apiKey);
            }

            // No Authorization header or salts on this path; the session cookie string is passed
            // instead.
            AuthImpl auth = new AuthImpl(domain, apiKey != null, cookies, headers, null);

            String userJson = FetchUtil.getJson(auth, "api/v4/user");

            UserImpl user = GsonFactory.getGson().fromJson(userJson, UserImpl.class);

            return auth.setUser(user);

        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    private static String cleanDomain(String domain) {
        if(!domain.endsWith("/")) {
            domain += "/";
        }

        return domain;
    }
}
