/*
 * Runs the SDK's project, schema and file services end to end against the in-memory server that
 * StubServerTest starts. One server serves the whole class, so whatever a test leaves behind is
 * still there for the next test. The schema tests drop the client caches before reading back, so
 * their assertions see what the server stored rather than the objects built locally. A not-found
 * answer from the server is expected to reach the test as an APIException with code 404.
 */
package sdk.innoslate;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import sdk.innoslate.db.APIException;
import sdk.innoslate.db.Auth;
import sdk.innoslate.db.DatabaseService;
import sdk.innoslate.db.data.PropertyType;
import sdk.innoslate.db.impl.DatabaseServiceImpl;
import sdk.innoslate.db.models.InnoClass;
import sdk.innoslate.db.models.InnoLabel;
import sdk.innoslate.db.models.InnoProject;
import sdk.innoslate.db.models.InnoProperty;
import sdk.innoslate.db.models.InnoRelation;
import sdk.innoslate.storage.ObjectStorageService;
import sdk.innoslate.storage.impl.ObjectStorageServiceImpl;

class ProjectSchemaFileTest extends StubServerTest {

    @Test
    void projectIsCreatedChangedReadListedAndRemoved() {
        // Every test here uses the same seeded user and organization slug, so they all work inside
        // one organization on the shared server.
        DatabaseService db = db(alice(), "acme");
        InnoProject project = db.projects().create();
        project.setName("Drone").setDescription("A delivery drone");
        db.projects().save(project);
        // When the server stores a new project, it keeps a positive unused id that was sent with
        // it or takes the next value from its counter, which starts at 1000. Either way a positive
        // id shows that the save reached the server.
        assertTrue(project.getId() > 0);
        // On creation the server sets version 1 and stores the caller's username as createdBy. It
        // finds that username by matching the authentication key from StubServerTest.
        assertEquals(1, project.getVersion());
        assertNotNull(project.getCreated());
        assertEquals("alice", project.getCreatedById());

        project.setName("Drone v2");
        db.projects().save(project);
        // An update on the server stores the old version plus one, so the second save moves the
        // version from 1 to 2.
        assertEquals(2, project.getVersion());
        // The project is read again by id from the server, so this checks that the rename was
        // stored and not only changed on the local object.
        assertEquals("Drone v2", db.projects().get(project.getId()).getName());
        assertTrue(db.projects().findMyProjects().stream().anyMatch(p -> p.getName().equals("Drone v2")));

        // Removing a project also drops its schema on the server, and a later lookup of that id
        // hits the server's not-found answer.
        db.projects().remove(project);
        APIException e = assertThrows(APIException.class, () -> db.projects().get(project.getId()));
        assertEquals(404, e.getCode());
    }

    @Test
    void schemaOfAProjectFindsItsObjectsByNameAndId() {
        DatabaseService db = db(alice(), "acme");
        // The server lists projects in insertion order, and the seeded projects are inserted when
        // it starts. Index 0 is therefore a seeded project whose schema is a copy of the seed's
        // default schema, which is where these class and relation names come from.
        DatabaseService.SchemaService schema = db.getSchema(db.projects().findMyProjects().get(0).getId());
        InnoClass requirement = schema.classes().getByName("Requirement");
        // The object found by name must equal the one found by its id, so both lookups resolve to
        // the same class.
        assertEquals(requirement, schema.classes().getById(requirement.getId()));
        assertEquals("Statement", requirement.getParent().getName());
        assertEquals(PropertyType.QUALITY, requirement.getPropertyByName("Clear").getType());
        assertNotNull(requirement.getPropertyByName("Notes"));
        // The label names are sorted and joined so the check does not depend on the order in which
        // getLabels returns them.
        assertEquals("Approved,Draft", requirement.getLabels().stream().map(InnoLabel::getName).sorted().collect(Collectors.joining(",")));
        InnoLabel key = schema.labels().getByName("Key");
        assertEquals(key, schema.labels().getById(key.getId()));
        InnoProperty amount = schema.classes().getByName("Resource").getPropertyByName("Amount");
        assertEquals(amount, schema.properties().getById(amount.getId()));
        InnoRelation decomposedBy = schema.relations().getByName("decomposed by");
        assertEquals("decomposes", decomposedBy.getInverse().getName());
        assertEquals(decomposedBy, schema.relations().getById(decomposedBy.getId()));
        // The server collects targetedRelationIds from the localTargetRelations of every class.
        // This holds only if some class in the default schema targets "decomposed by".
        assertTrue(schema.relations().getTargetedRelationIds().contains(decomposedBy.getId()));
    }

    @Test
    void newSchemaObjectsAreSavedAndRemovedOnTheServer() {
        DatabaseServiceImpl db = db(alice(), "acme");
        int projectId = db.projects().findMyProjects().get(0).getId();
        DatabaseService.SchemaService schema = db.getSchema(projectId);
        // Each create(1) call returns a list holding one new object, and get(0) takes it.
        InnoClass drone = schema.classes().create(1).get(0);
        drone.setName("Drone").setParentId(schema.classes().getByName("Asset").getId());
        InnoProperty range = schema.properties().create(1).get(0);
        range.setName("Range").setType(PropertyType.NUMBER);
        drone.addProperty(range);
        InnoRelation pilots = schema.relations().create(1).get(0);
        pilots.setName("pilots").setInverse(pilots);
        InnoLabel prototype = schema.labels().create(1).get(0).setName("Prototype");
        // One save sends objects of all four kinds together. The server stamps projectId on each
        // object and gives version 1 to a new id, or the stored version plus one to an existing
        // id.
        schema.save(Arrays.asList(drone, range, pilots, prototype));

        // Without clearing the caches, the next getSchema could hand back the locally built
        // objects, and the checks below would not prove that anything was stored.
        db.clearCaches();
        DatabaseService.SchemaService saved = db.getSchema(projectId);
        InnoClass savedDrone = saved.classes().getByName("Drone");
        assertEquals(projectId, savedDrone.getProjectId());
        assertEquals("Asset", savedDrone.getParent().getName());
        assertEquals(PropertyType.NUMBER, savedDrone.getPropertyByName("Range").getType());
        // Drone was given only the Range property, so Critical is expected to come from its parent
        // Asset through inheritance.
        assertNotNull(savedDrone.getPropertyByName("Critical"));
        assertEquals("pilots", saved.relations().getByName("pilots").getInverse().getName());

        saved.remove(Arrays.asList(savedDrone, saved.labels().getByName("Prototype")));
        // This check runs before the caches are cleared, so it shows that the local schema drops
        // the removed class at once.
        assertNull(saved.classes().getByName("Drone"));
        db.clearCaches();
        assertNull(db.getSchema(projectId).classes().getByName("Drone"));
        assertNull(db.getSchema(projectId).labels().getByName("Prototype"));
        assertNotNull(db.getSchema(projectId).relations().getByName("pilots"));
    }

    @Test
    void fileIsStoredUpdatedServedAndDescribed() throws Exception {
        Auth auth = alice();
        int projectId = db(auth, "acme").projects().findMyProjects().get(0).getId();
        ObjectStorageService files = new ObjectStorageServiceImpl(auth, "acme");
        // The key that create returns is used by every later call on this file.
        String key = files.create(projectId, "notes.txt", new ByteArrayInputStream("first".getBytes(UTF_8)));
        assertArrayEquals("first".getBytes(UTF_8), files.getBytes(key));

        // On the server a file update keeps the key and the stored metadata and replaces only the
        // bytes, plus the name when one is sent.
        files.update(projectId, key, "notes.txt", new ByteArrayInputStream("second".getBytes(UTF_8)));
        assertArrayEquals("second".getBytes(UTF_8), files.getBytes(key));
        // The server serves the stored bytes for a preview as well, so the preview equals the
        // current content.
        assertArrayEquals("second".getBytes(UTF_8), files.getPreviewBytes(key));
        Map<String, Object> metadata = files.getMetadata(key);
        assertEquals("notes.txt", metadata.get("name"));
        // The projectId is expected here as text, although the server's metadata holds it as a
        // JSON number.
        assertEquals(String.valueOf(projectId), metadata.get("projectId"));

        // Unknown keys fail in the server's file lookup, which answers not found for both the
        // bytes call and the metadata call.
        assertEquals(404, assertThrows(APIException.class, () -> files.getBytes("no-such-key")).getCode());
        assertEquals(404, assertThrows(APIException.class, () -> files.getMetadata("no-such-key")).getCode());
    }
}
