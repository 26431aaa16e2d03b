/*
 * Authenticates with an auth key from the command line, prints the signed-in user's username and
 * full name, then prints the id and name of each project returned for the organization given by
 * its slug.
 */
package sdk.innoslate;

import sdk.innoslate.db.Auth;
import sdk.innoslate.db.AuthFactory;
import sdk.innoslate.db.DatabaseService;
import sdk.innoslate.db.impl.DatabaseServiceImpl;
import sdk.innoslate.db.impl.models.OrganizationImpl;
import sdk.innoslate.db.models.InnoProject;
import sdk.innoslate.db.models.InnoUser;

public class Main {

    /**
     * Prints the current user and the organization's projects.
     *
     * @param args domain, auth key and organization slug
     */
    public static void main(String[] args) {
        // Fewer than three arguments ends the run with exit status 2 before any network request is
        // made.
        if (args.length < 3) {
            System.err.println("Usage: Main <domain> <authKey> <orgSlug>");
            System.exit(2);
        }
        // No API key is passed here, so the factory rejects any domain containing
        // rest.innoslate.com with an IllegalArgumentException.
        Auth auth = AuthFactory.withAuthenticationKey(args[0], args[1], null);
        InnoUser user = auth.getCurrentUser();
        System.out.println("User: " + user.getUsername() + " (" + user.getFirstName() + " " + user.getLastName() + ")");

        OrganizationImpl org = new OrganizationImpl();
        org.setSlug(args[2]);
        DatabaseService db = new DatabaseServiceImpl(auth, org);
        for (InnoProject project : db.projects().findMyProjects()) {
            System.out.println("Project " + project.getId() + ": " + project.getName());
        }
    }
}
