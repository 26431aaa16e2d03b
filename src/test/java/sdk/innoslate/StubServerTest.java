/*
 * Keeps one in-memory server per test class and builds the SDK clients the tests use against it.
 */
package sdk.innoslate;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import innoslate.stub.InnoslateStubServer;
import sdk.innoslate.db.Auth;
import sdk.innoslate.db.AuthFactory;
import sdk.innoslate.db.impl.DatabaseServiceImpl;
import sdk.innoslate.db.impl.models.OrganizationImpl;

/**
 * Starts the stand-in Innoslate server of stubs/ on a free loopback port for the tests of a class.
 */
public abstract class StubServerTest {

    protected static InnoslateStubServer server;

    @BeforeAll
    static void startServer() {
        // Port 0 lets the server bind any free port, and url() then reports the port that was
        // actually bound.
        server = InnoslateStubServer.start(0);
    }

    @AfterAll
    static void stopServer() {
        // The field is static, so state that one test leaves on the server is visible to later
        // tests of the same class.
        server.stop();
    }

    protected static Auth alice() {
        // The server resolves this key to the user with the matching authKey, and that user's
        // username becomes createdBy.
        return AuthFactory.withAuthenticationKey(server.url(), "alice-auth-key", null);
    }

    protected static DatabaseServiceImpl db(Auth auth, String slug) {
        // The organization object carries only its slug.
        OrganizationImpl org = new OrganizationImpl();
        org.setSlug(slug);
        return new DatabaseServiceImpl(auth, org);
    }
}
