/*
 * Exercises each AuthFactory login path against the inherited server: plain authentication keys,
 * salted encrypted authentication and API keys, and username with password. The tests check the
 * current user, the session cookie and the HTTP codes returned on refusal. They also check that
 * cloud host URLs are refused when the API key is missing or a password is used. Finally, Main is
 * run with standard output captured.
 */
package sdk.innoslate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import sdk.innoslate.db.APIException;
import sdk.innoslate.db.Auth;
import sdk.innoslate.db.AuthFactory;
import sdk.innoslate.db.data.UserOrganization;
import sdk.innoslate.db.security.EncryptionFactory;

class AuthFactoryTest extends StubServerTest {

    @Test
    void authKeyGivesTheCurrentUserWithItsOrganizations() {
        Auth auth = alice();
        assertEquals("alice", auth.getCurrentUser().getUsername());
        assertEquals("Anders", auth.getCurrentUser().getLastName());
        assertFalse(auth.isCloud());
        // Sorting the slugs makes the joined text independent of the order the server lists
        // organizations in.
        assertEquals("acme,globex", auth.getCurrentUser().getOrganizations().stream()
                .map(UserOrganization::getSlug).sorted().collect(Collectors.joining(",")));
    }

    @Test
    void encryptedAuthKeyAndEncryptedApiKeyReachTheServerDecrypted() throws Exception {
        // The key is encrypted with one salt and the same salt is given to the factory. Getting
        // bob back as the user shows the server received the decrypted key.
        String secureAuthKey = EncryptionFactory.encrypt("bob-auth-key", "s1");
        Auth auth = AuthFactory.withSecureAuthAuthenticationKey(server.url(), secureAuthKey, null, "s1");
        assertEquals("bob", auth.getCurrentUser().getUsername());

        String secureApiKey = EncryptionFactory.encrypt("bob-api-key", "api-salt");
        // Here the authentication key is plain and only the API key is encrypted, under its own
        // salt.
        auth = AuthFactory.withSecureAPIAuthenticationKey(server.url(), "bob-auth-key", secureApiKey, "api-salt");
        assertEquals("bob", auth.getCurrentUser().getUsername());
    }

    @Test
    void usernameAndPasswordKeepTheSessionCookie() {
        Auth auth = AuthFactory.withUsernamePassword(server.url(), "bob", "bob-password", null);
        assertEquals("bob", auth.getCurrentUser().getUsername());
        assertTrue(auth.getCookies().startsWith("JSESSIONID="));
        // A request made after the login lists that organization's projects, so the session holds
        // beyond the first call.
        assertEquals("Monorail", db(auth, "globex").projects().findMyProjects().get(0).getName());
    }

    @Test
    void wrongKeyPasswordApiKeyOrOrganizationAreRefused() {
        // Refusals come back as APIException with the status code: 401 for an unknown key, a wrong
        // password, or an API key that belongs to another user.
        APIException e = assertThrows(APIException.class,
                () -> AuthFactory.withAuthenticationKey(server.url(), "no-such-key", null));
        assertEquals(401, e.getCode());
        e = assertThrows(APIException.class,
                () -> AuthFactory.withUsernamePassword(server.url(), "bob", "wrong", null));
        assertEquals(401, e.getCode());
        e = assertThrows(APIException.class,
                () -> AuthFactory.withAuthenticationKey(server.url(), "bob-auth-key", "alice-api-key"));
        assertEquals(401, e.getCode());
        Auth bob = AuthFactory.withAuthenticationKey(server.url(), "bob-auth-key", "bob-api-key");
        // A valid login still gets 403 when it asks for an organization it does not belong to.
        e = assertThrows(APIException.class, () -> db(bob, "acme").projects().findMyProjects());
        assertEquals(403, e.getCode());
    }

    @Test
    void cloudNeedsAnApiKeyAndNoPassword() {
        // These hosts are refused with IllegalArgumentException: a key login without an API key,
        // and a password login even when an API key is given.
        assertThrows(IllegalArgumentException.class,
                () -> AuthFactory.withAuthenticationKey("https://rest.innoslate.com", "alice-auth-key", null));
        assertThrows(IllegalArgumentException.class,
                () -> AuthFactory.withUsernamePassword("https://cloud.innoslate.com/", "alice", "alice-password", "k"));
    }

    @Test
    void mainPrintsTheUserAndTheOrganizationsProjects() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // System.out is swapped for a buffer and restored in finally, so a failing Main does not
        // leave later tests printing into the buffer.
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out));
        try {
            Main.main(new String[] {server.url(), "alice-auth-key", "acme"});
        } finally {
            System.setOut(stdout);
        }
        String printed = out.toString();
        // Passing printed as the message shows the captured output whenever an assertion fails.
        assertTrue(printed.startsWith("User: alice (Alice Anders)"), printed);
        assertTrue(printed.contains(": Rocket Sled") && printed.contains(": Anvil Drop"), printed);
    }
}
