/*
 * Tests the EntityService members beyond plain save and get: tallies by class, label, attribute
 * value and diagram, class transformation, following, archive and restore, and reverting to
 * revisions. It also checks Hook's event flags. Each test runs in a fresh project made by
 * newProject, so counts cover only the entities that test saves. The schema service for that
 * project supplies class, label and property ids.
 */
package sdk.innoslate;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.common.collect.Table;

import sdk.innoslate.db.DatabaseService;
import sdk.innoslate.db.data.Diagram;
import sdk.innoslate.db.data.DiagramType;
import sdk.innoslate.db.data.Hook;
import sdk.innoslate.db.models.InnoEntity;
import sdk.innoslate.db.models.InnoProject;

class EntityServiceMembersTest extends StubServerTest {

    private DatabaseService db;
    private DatabaseService.SchemaService schema;
    private int projectId;

    @BeforeEach
    void newProject() {
        db = db(alice(), "acme");
        InnoProject project = db.projects().create();
        project.setName("Members");
        db.projects().save(project);
        // The id is read after save and is used for every entity, count and schema lookup in the
        // test.
        projectId = project.getId();
        schema = db.getSchema(projectId);
    }

    private InnoEntity entity(String className, String name) {
        // create(1) gives a list holding one new entity. It is placed in this test's project
        // before its class is set by name.
        InnoEntity entity = db.entities().create(1).get(0);
        entity.setProjectId(projectId);
        return entity.setInnoClass(className).setName(name);
    }

    private int classId(String name) {
        return schema.classes().getByName(name).getId();
    }

    @Test
    void countsTallyTheProjectsEntities() {
        int key = schema.labels().getByName("Key").getId();
        // Fly and Fuel carry the Key label, only Fly has a diagram, and Fuel and Oil both set
        // Amount to 5.0, so each tally below has a known answer.
        InnoEntity fly = entity("Action", "Fly").labels().addById(key).diagrams().put(DiagramType.ACTION, new Diagram("{}"));
        InnoEntity land = entity("Action", "Land");
        InnoEntity fuel = entity("Resource", "Fuel").labels().addById(key).attributes().set("Amount", 5.0);
        InnoEntity oil = entity("Resource", "Oil").attributes().set("Amount", 5.0);
        db.entities().save(asList(fly, land, fuel, oil));

        Map<Integer, Integer> classes = new HashMap<>();
        classes.put(classId("Action"), 2);
        classes.put(classId("Resource"), 2);
        // Class tally keyed by class id: two Actions and two Resources.
        assertEquals(classes, db.entities().countClasses(projectId));
        // Label tally keyed by label id: Fly and Fuel carry Key, giving 2.
        assertEquals(Collections.singletonMap(key, 2), db.entities().countLabels(projectId));
        int amount = schema.classes().getByName("Resource").getPropertyByName("Amount").getId();
        // Attribute tally is keyed by the value's text, so the double 5.0 appears as "5.0",
        // counted once for Fuel and once for Oil.
        assertEquals(Collections.singletonMap("5.0", 2), db.entities().countAttributes(projectId, amount));
        // Diagram tally is keyed by type name, and only Fly has one.
        assertEquals(Collections.singletonMap("ACTION", 1), db.entities().countDiagrams(projectId));
        // The table holds one cell per class and label pair that occurs: (Action, Key) is 1 for
        // Fly and (Resource, Key) is 1 for Fuel. Land and Oil carry no label, so the size is 2.
        Table<Integer, Integer, Integer> table = db.entities().countClassesAndLabels(projectId);
        assertEquals(1, table.get(classId("Action"), key));
        assertEquals(1, table.get(classId("Resource"), key));
        assertEquals(2, table.size());
    }

    @Test
    void transformSetsTheNewClassWithItsDefaultsAndSaves() {
        InnoEntity entity = entity("Statement", "Be safe");
        db.entities().save(asList(entity));
        // transform also saves: the read-back version is 2, one from save and one from transform,
        // and Rationale holds the Requirement default.
        db.entities().transform(asList(entity), schema.classes().getByName("Requirement"));
        InnoEntity read = db.entities().get(entity.getId());
        assertEquals("Requirement", read.getInnoClass().getName());
        assertEquals(2, read.getVersion());
        assertEquals("", read.attributes().get("Rationale"));
    }

    @Test
    void followAndUnfollowSaveTheCurrentUserAmongTheFollowers() {
        InnoEntity entity = entity("Action", "Watched");
        DatabaseService.EntityService entities = db.entities();
        // follow returns the service itself and saves the entity even though it was never saved,
        // since get then finds it with alice among the followers.
        assertSame(entities, entities.follow(asList(entity)));
        assertTrue(db.entities().get(entity.getId()).getFollowers().contains("alice"));
        assertSame(entities, entities.unfollow(asList(entity)));
        assertFalse(db.entities().get(entity.getId()).getFollowers().contains("alice"));
    }

    @Test
    void restoreBringsArchivedEntitiesBack() {
        InnoEntity entity = entity("Action", "Archived");
        db.entities().save(asList(entity));
        db.entities().remove(asList(entity));
        // remove archives rather than deletes: get returns null, yet restore brings the same id
        // back.
        assertNull(db.entities().get(entity.getId()));
        db.entities().restore(asList(entity));
        assertEquals("Archived", db.entities().get(entity.getId()).getName());
    }

    @Test
    void revertSetsEachEntityBackToItsRevision() {
        InnoEntity first = entity("Action", "First v1");
        InnoEntity second = entity("Action", "Second v1");
        db.entities().save(asList(first, second));
        first.setName("First v2");
        second.setName("Second v2");
        db.entities().save(asList(first, second));
        second.setName("Second v3");
        db.entities().save(asList(second));

        // Revisions pair with entities by position: first goes back to its version 1 and second to
        // its version 2.
        db.entities().revert(asList(first, second), asList(1, 2));
        assertEquals("First v1", db.entities().get(first.getId()).getName());
        InnoEntity read = db.entities().get(second.getId());
        assertEquals("Second v2", read.getName());
        // Reverting writes a new version instead of rewinding: second had versions 1 to 3, so
        // after the revert it is at 4.
        assertEquals(4, read.getVersion());
    }

    @Test
    void hookKeepsItsFlagsAsEvents() {
        Hook hook = new Hook("http://127.0.0.1/hook", true, false, true, false, false, true);
        // Three of the six flags are true, and exactly the create, delete and shared events report
        // true.
        assertTrue(hook.hasEvent("create") && hook.hasEvent("delete") && hook.hasEvent("shared"));
        assertFalse(hook.hasEvent("update") || hook.hasEvent("comment") || hook.hasEvent("schema"));
        // With the single-flag constructor, true turns on at least the schema event and false
        // leaves create off.
        assertTrue(new Hook("http://127.0.0.1/hook", true).hasEvent("schema"));
        assertFalse(new Hook("http://127.0.0.1/hook", false).hasEvent("create"));
    }
}
