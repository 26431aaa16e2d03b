/*
 * Checks the entity model end to end in the first project the user sees. New entities get class
 * defaults, and attributes of many types survive save and get. Relationships show their inverse on
 * the target, and labels, diagrams and simulation data round-trip. find honours each
 * EntityFetchOptions flag, search pages matches in any case while skipping archived entities, and
 * bad classes or values are refused. The helpers build entities in that project and compare
 * results as sets of ids, so result order never matters.
 */
package sdk.innoslate;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import sdk.innoslate.db.data.ControlBranch;
import sdk.innoslate.db.data.ControlStep;
import sdk.innoslate.db.data.ControlStepType;
import sdk.innoslate.db.data.Diagram;
import sdk.innoslate.db.data.DiagramType;
import sdk.innoslate.db.data.Duration;
import sdk.innoslate.db.data.GeoPoint;
import sdk.innoslate.db.data.Quality;
import sdk.innoslate.db.data.UserTeam;
import sdk.innoslate.db.impl.DatabaseServiceImpl;
import sdk.innoslate.db.impl.models.EntityImpl;
import sdk.innoslate.db.models.InnoEntity;
import sdk.innoslate.db.models.InnoEntity.EntityRelationship;
import sdk.innoslate.db.models.InnoLabel;
import sdk.innoslate.db.options.EntityFetchOptions;

class EntityServiceTest extends StubServerTest {

    private DatabaseServiceImpl db;
    private int projectId;

    @BeforeEach
    void connect() {
        db = db(alice(), "acme");
        // Tests share the first listed project instead of making a fresh one, so checks go by the
        // ids each test creates.
        projectId = db.projects().findMyProjects().get(0).getId();
    }

    private InnoEntity entity(String className, String name) {
        InnoEntity entity = db.entities().create(1).get(0);
        entity.setProjectId(projectId);
        return entity.setInnoClass(className).setName(name);
    }

    private static Set<Integer> ids(Collection<? extends InnoEntity> entities) {
        // As a Set, neither order nor repeated entries in a result affect the comparisons.
        return entities.stream().map(InnoEntity::getId).collect(Collectors.toSet());
    }

    private Set<Integer> found(InnoEntity entity, EntityFetchOptions options) {
        // Starts from a single id and reports every id that came back, the start included.
        return ids(db.entities().find(asList(entity.getId()), options));
    }

    @Test
    void entityGetsItsClassDefaultsAndAttributesOfEachTypeAreSavedAndReadBack() {
        InnoEntity action = entity("Action", "Fly");
        // create already assigns an id, 1000 or higher, before any save.
        assertTrue(action.getId() >= 1000);
        // Class defaults arrive with setInnoClass: an Action starts with a one-hour Duration and
        // Percent Complete of 0.
        assertEquals(new Duration(1, Duration.DurationUnits.HOURS), action.attributes().get("Duration"));
        assertEquals(0, action.attributes().get("Percent Complete"));
        // The double 0.5 replaces the integer default and reads back as 0.5 after the round trip.
        action.attributes().set("Percent Complete", 0.5);
        action.attributes().set("Start", new Date(86400000L));
        action.attributes().set("Assigned To", asList(new UserTeam("alice", "USER")));
        InnoEntity fuel = entity("Resource", "Fuel");
        assertEquals(false, fuel.attributes().get("Critical"));
        // Each set returns the entity, so attributes() is called again to chain the next set.
        fuel.attributes().set("Location", new GeoPoint("38.9", "-77.0")).attributes().set("Website", URI.create("https://example.org/fuel"))
                .attributes().set("Attachment", "file-key").attributes().set("Amount", 5.5).attributes().set("Units", "kg");
        InnoEntity requirement = entity("Requirement", "Safe");
        requirement.attributes().set("Notes", "notes").attributes().set("Details", "<b>details</b>").attributes().set("Priority", "High")
                .attributes().set("Clear", new Quality(true, asList("clear"))).attributes().set("Quality Score", 75.0)
                .attributes().set("Tags", asList("a", "b")).attributes().set("Cardinality", "1..n");
        db.entities().save(asList(action, fuel, requirement));
        // save sets the version to 1 and records the creator on the objects passed in, not only in
        // storage.
        assertEquals(1, action.getVersion());
        assertEquals("alice", fuel.getCreatedById());

        InnoEntity.EntityAttributes read = db.entities().get(action.getId()).attributes();
        // The one-hour default reads back equal to a Duration built from 1.0 hours.
        assertEquals(new Duration(1.0, Duration.DurationUnits.HOURS), read.get("Duration"));
        assertEquals(0.5, read.get("Percent Complete"));
        assertEquals(new Date(86400000L), read.get("Start"));
        assertEquals(asList(new UserTeam("alice", "USER")), read.get("Assigned To"));
        read = db.entities().get(fuel.getId()).attributes();
        assertEquals(new GeoPoint("38.9", "-77.0"), read.get("Location"));
        assertEquals(URI.create("https://example.org/fuel"), read.get("Website"));
        assertEquals(5.5, read.get("Amount"));
        assertEquals("kg", read.get("Units"));
        read = db.entities().get(requirement.getId()).attributes();
        assertEquals(new Quality(true, asList("clear")), read.get("Clear"));
        assertEquals(asList("a", "b"), read.get("Tags"));
        assertEquals("Requirement", db.entities().get(requirement.getId()).getInnoClass().getName());
    }

    @Test
    void originIdLinkedLabelAndQualityScore() {
        InnoEntity action = entity("Action", "Fly");
        String globalId = action.getGlobalId();
        // setByKey on Origin Id writes the entity's originId field and leaves getGlobalId
        // unchanged.
        action.attributes().setByKey("Origin Id", "origin-1");
        assertEquals("origin-1", ((EntityImpl) action).originId);
        assertEquals(globalId, action.getGlobalId());
        // setLinkedLabelId returns the entity, so setting 20 and then null ends with null.
        assertNull(action.setLinkedLabelId(20).setLinkedLabelId(null).getLinkedLabelId());
        // An Action with no quality attributes scores 0.0, while a Requirement whose one Clear
        // quality is marked true scores 100.0.
        assertEquals(0.0, action.attributes().getQualityScore());
        InnoEntity requirement = entity("Requirement", "Safe").attributes().set("Clear", new Quality(true, asList("clear")));
        assertEquals(100.0, requirement.attributes().getQualityScore());
    }

    @Test
    void mistakesAreRefused() {
        InnoEntity entity = db.entities().create(1).get(0).setProjectId(projectId);
        // An unknown class name is refused at once by setInnoClass.
        assertThrows(IllegalArgumentException.class, () -> entity.setInnoClass("Spaceship"));
        // A text value for Critical is accepted by set, and validate is what throws.
        entity.setInnoClass("Asset").attributes().set("Critical", "yes");
        assertThrows(IllegalArgumentException.class, entity::validate);
        // get with an unknown id returns null rather than throwing.
        assertNull(db.entities().get(999999));
    }

    @Test
    void findBringsTargetsChildrenNamedRelationsAndArchivedAsAsked() {
        InnoEntity parent = entity("Action", "Parent");
        InnoEntity child = entity("Action", "Child");
        InnoEntity grandchild = entity("Action", "Grandchild");
        InnoEntity pilot = entity("Asset", "Pilot");
        // Parent decomposes into Child, Child into Grandchild, and Pilot performs Parent, giving a
        // two-level chain plus one side target.
        parent.relationships().add("decomposed by", child);
        child.relationships().add("decomposed by", grandchild);
        parent.relationships().add("performed by", pilot);
        db.entities().save(asList(parent, child, grandchild, pilot));

        EntityFetchOptions options = EntityFetchOptions.withDefaults();
        // With default options, only the requested entity comes back.
        assertEquals(ids(asList(parent)), found(parent, options));
        // Each level adds targets of any relation one step further: level 1 adds Child and Pilot,
        // and level 2 adds Grandchild as well.
        assertEquals(ids(asList(parent, child, pilot)), found(parent, EntityFetchOptions.withDefaults().setLevels(1)));
        assertEquals(ids(asList(parent, child, pilot, grandchild)), found(parent, EntityFetchOptions.withDefaults().setLevels(2)));
        // includeChildren follows only decomposed by, one step deep: Child, but neither Pilot nor
        // Grandchild.
        assertEquals(ids(asList(parent, child)), found(parent, EntityFetchOptions.withDefaults().setIncludeChildren(true)));
        // Naming a relation limits the parent's returned relationships to that relation, so its
        // only target is Child.
        InnoEntity named = db.entities().find(asList(parent.getId()),
                EntityFetchOptions.withDefaults().setIncludedRelations(asList("decomposed by"))).get(0);
        assertEquals(asList(child.getId()), named.relationships().allTargetIds());
        // includeAllRelations keeps both decomposed by and performed by, giving two targets.
        InnoEntity all = db.entities().find(asList(parent.getId()), EntityFetchOptions.withDefaults().setIncludeAllRelations(true)).get(0);
        assertEquals(2, all.relationships().allTargetIds().size());

        db.entities().remove(asList(pilot));
        assertNull(db.entities().get(pilot.getId()));
        // The archived Pilot is hidden from get but returned by find once includeArchived is set.
        assertEquals(ids(asList(pilot)), found(pilot, EntityFetchOptions.withDefaults().setIncludeArchived(true)));
    }

    @Test
    void searchMatchesNameNumberOrDescriptionInAnyCaseAPageAtATime() {
        // There is one match each by name, by number and by description. The archived entity also
        // contains the text, but it must not be returned.
        InnoEntity byName = entity("Action", "Lookup One");
        InnoEntity byNumber = entity("Action", "Other").setNumber("LOOKUP-2");
        InnoEntity byDescription = entity("Action", "Third").setDescription("to look up, see lookup");
        InnoEntity archived = entity("Action", "lookup archived");
        db.entities().save(asList(byName, byNumber, byDescription, archived));
        db.entities().remove(asList(archived));

        // The arguments after the text act as page size 2 with offset 0 and then 2. The first page
        // is full, and the two pages together must hold exactly the three live matches.
        List<? extends InnoEntity> first = db.entities().search("LookUp", 2, 0, projectId);
        List<? extends InnoEntity> second = db.entities().search("LookUp", 2, 2, projectId);
        assertEquals(2, first.size());
        Set<Integer> all = new HashSet<>(ids(first));
        all.addAll(ids(second));
        // Only the union of the pages is compared, not which match lands on which page.
        assertEquals(ids(asList(byName, byNumber, byDescription)), all);
    }

    @Test
    void relationshipAndItsAttributesAppearInverseOnTheTargetAndAreSavedAndReadBack() {
        InnoEntity burn = entity("Action", "Burn");
        InnoEntity fuel = entity("Resource", "Fuel");
        // add returns the new relationship, whose attributes then take Quantity 3.0.
        burn.relationships().add("consumes", fuel).attributes().set("Quantity", 3.0);
        // Before any save, the target already holds the inverse consumed by relationship with the
        // same Quantity.
        assertTrue(fuel.relationships().containsByName("consumed by", burn));
        assertEquals(3.0, fuel.relationships().get("consumed by", burn).attributes().get("Quantity"));
        db.entities().save(asList(burn, fuel));

        InnoEntity read = db.entities().get(burn.getId());
        assertTrue(read.relationships().containsAny("consumes"));
        // any gives the relationships of one relation, and the single consumes relationship is
        // taken with iterator().next().
        EntityRelationship consumes = read.relationships().any("consumes").iterator().next();
        assertEquals("Fuel", consumes.getTarget().getName());
        assertEquals("consumes", consumes.getRelation().getName());
        assertEquals(3.0, consumes.attributes().get("Quantity"));
        assertTrue(read.relationships().contains(consumes));
        assertEquals(asList(fuel.getId()), read.relationships().anyTargets("consumes").stream().map(InnoEntity::getId).collect(Collectors.toList()));
        assertEquals(1, read.relationships().anyLazy("consumes").size());
        assertTrue(read.relationships().any("performed by").isEmpty());

        // remove returns true when a relationship went away and false once none is left. It also
        // drops the inverse from Fuel.
        assertTrue(burn.relationships().remove("consumes", fuel));
        assertFalse(burn.relationships().remove("consumes", fuel));
        assertFalse(fuel.relationships().containsAnyByName("consumed by"));
        db.entities().save(asList(burn, fuel));
        // Saving both sides after the removal leaves Fuel with no relationships in storage.
        assertTrue(db.entities().get(fuel.getId()).relationships().allLazy().isEmpty());
    }

    @Test
    void labelsDiagramsAndSimulationAreSavedAndReadBack() {
        InnoEntity decision = entity("Action", "Decide");
        InnoLabel key = db.getSchema(projectId).labels().getByName("Key");
        // Labels are added as schema objects taken from this project's label list.
        decision.labels().add(key);
        decision.diagrams().put(DiagramType.ACTION, new Diagram("{\"steps\":[1,2]}"));
        ControlBranch yes = new ControlBranch("yes");
        ControlBranch no = new ControlBranch("no");
        // Step s1 is an OR step whose yes branch leads to a SERIAL step s2.
        ControlStep step = new ControlStep("s1", ControlStepType.OR).putBranch(yes, new ControlStep("s2", ControlStepType.SERIAL));
        decision.simulation().setControlType(ControlStepType.OR);
        // setControlStep returns the entity, so simulation() is called again to reach setScript.
        decision.simulation().setControlStep(step).simulation().setScript("print('decided')");
        // Adding yes and no and then removing no leaves only yes in the branch list.
        decision.simulation().addBranch(yes).simulation().addBranch(no).simulation().removeBranch(no);
        db.entities().save(asList(decision));

        InnoEntity read = db.entities().get(decision.getId());
        assertTrue(read.labels().containsByName("Key"));
        assertFalse(read.labels().containsByName("Draft"));
        // ids gives label ids, here just the id of Key.
        assertEquals(Collections.singleton(key.getId()), read.labels().ids());
        assertEquals("Key", read.labels().all().iterator().next().getName());
        assertEquals(new Diagram("{\"steps\":[1,2]}"), read.diagrams().get(DiagramType.ACTION));
        // contains is false for a diagram type that was never put.
        assertFalse(read.diagrams().contains(DiagramType.SEQUENCE));
        assertEquals(ControlStepType.OR, read.simulation().getControlType());
        // The control step, branch map included, must compare equal after the round trip.
        assertEquals(step, read.simulation().getControlStep());
        assertEquals(asList(yes), read.simulation().getBranches());
        assertEquals("print('decided')", read.simulation().getScript());
    }
}
