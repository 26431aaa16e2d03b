/*
 * Checks the schema model that SchemaServiceImpl builds from a fixed JSON schema, with no server
 * involved. The fixture is parsed with the SDK's Gson into DatabaseServiceImpl.RestSchema and then
 * linked into classes, properties, labels and relations. The tests cover property inheritance and
 * hiding, the class tree, labels, inherited target relations and relation inverses.
 */
package sdk.innoslate.db.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import sdk.innoslate.db.GsonFactory;
import sdk.innoslate.db.data.PropertyType;
import sdk.innoslate.db.data.TargetRelation;
import sdk.innoslate.db.models.InnoClass;
import sdk.innoslate.db.models.InnoObject;
import sdk.innoslate.db.models.InnoProperty;

class SchemaServiceImplTest {

    /**
     * In the fixture's tree, Action (1) stands alone and Asset (2) is the parent of Resource (3),
     * which is the parent of Fuel (7). Units is defined on Asset (21, TEXT) and again on Resource
     * (22, ENUMERATION) for the hiding test. Asset targets relation 12, Resource targets 15 and
     * Fuel targets none.
     */
    private static final String SCHEMA = "{"
            + "\"classes\":[{\"id\":2,\"name\":\"Asset\",\"localTargetRelations\":[{\"targetRelationId\":12,\"targetClassId\":1}]},"
            + "{\"id\":3,\"name\":\"Resource\",\"parentId\":2,\"localTargetRelations\":[{\"targetRelationId\":15,\"targetClassId\":1}]},"
            + "{\"id\":7,\"name\":\"Fuel\",\"parentId\":3},{\"id\":1,\"name\":\"Action\"}],"
            + "\"properties\":[{\"id\":20,\"name\":\"Critical\",\"classId\":2,\"type\":\"BOOLEAN\"},"
            + "{\"id\":21,\"name\":\"Units\",\"classId\":2,\"type\":\"TEXT\"},"
            + "{\"id\":22,\"name\":\"Units\",\"classId\":3,\"type\":\"ENUMERATION\"},"
            + "{\"id\":23,\"name\":\"Amount\",\"classId\":3,\"type\":\"NUMBER\"}],"
            + "\"labels\":[{\"id\":30,\"name\":\"Key\",\"classIds\":[2,3]}],"
            + "\"relations\":[{\"id\":14,\"name\":\"consumes\",\"inverseId\":15},{\"id\":15,\"name\":\"consumed by\",\"inverseId\":14}],"
            + "\"targetedRelationIds\":[12,15]}";

    /**
     * Each call parses a fresh instance, so the removeProperty in one test cannot affect another
     * test.
     */
    private static SchemaServiceImpl schema() {
        return new SchemaServiceImpl(null, 5, GsonFactory.getGson().fromJson(SCHEMA, DatabaseServiceImpl.RestSchema.class));
    }

    /**
     * Names are collected into a set, so the comparisons ignore the order in which properties or
     * classes come back.
     */
    private static Set<String> names(Iterable<? extends InnoObject<?>> objects) {
        Set<String> names = new HashSet<>();
        objects.forEach(o -> names.add(o.getName()));
        return names;
    }

    @Test
    void classInheritsItsParentsPropertiesAndALocalOneHidesTheParentsOfTheSameName() {
        InnoClass resource = schema().classes().getByName("Resource");
        // Resource gets Critical from Asset, its own Units and its own Amount, which gives three
        // names.
        assertEquals(new HashSet<>(Arrays.asList("Critical", "Units", "Amount")), names(resource.getProperties()));
        assertEquals(PropertyType.ENUMERATION, resource.getPropertyByName("Units").getType());
        // Id 20 belongs to Asset, so a lookup by id must also search the inherited properties.
        assertEquals(20, resource.getPropertyById(20).getId());
        assertNull(resource.getPropertyById(99));
        assertEquals(new HashSet<>(Arrays.asList("Units", "Amount")), names(resource.getLocalProperties()));

        InnoProperty units = resource.getPropertyByName("Units");
        // Removing Resource's own Units (22) uncovers Asset's Units (21), so the type found by
        // name falls back from ENUMERATION to TEXT.
        resource.removeProperty(units);
        assertEquals(PropertyType.TEXT, resource.getPropertyByName("Units").getType());
    }

    @Test
    void classHierarchyLabelsAndTargetRelations() {
        SchemaServiceImpl schema = schema();
        InnoClass asset = schema.classes().getByName("Asset");
        // getChildren returns only direct children, and Fuel, a grandchild, appears only in the
        // deep list.
        assertEquals(new HashSet<>(Arrays.asList("Resource")), names(asset.getChildren()));
        assertEquals(new HashSet<>(Arrays.asList("Resource", "Fuel")), names(asset.getDeepChildren()));
        assertEquals("Asset", schema.classes().getById(7).getParent().getParent().getName());
        assertEquals(new HashSet<>(Arrays.asList("Key")), names(schema.classes().getById(3).getLabels()));
        assertTrue(schema.classes().getByName("Action").getLabels().isEmpty());

        // Fuel has no target relations of its own. Relation 12 from Asset and relation 15 from
        // Resource reach it through its parents, which gives {12, 15}.
        Set<Integer> targeted = schema.classes().getById(7).getTargetRelations().stream()
                .map(TargetRelation::getTargetRelationId).collect(Collectors.toSet());
        assertEquals(new HashSet<>(Arrays.asList(12, 15)), targeted);
        // Asset reports only its own target 12 and nothing from its children.
        assertEquals(1, asset.getTargetRelations().size());
        assertEquals(new HashSet<>(Arrays.asList(12, 15)), schema.relations().getTargetedRelationIds());
        // The inverse is resolved through inverseId 15, which names "consumed by".
        assertEquals("consumed by", schema.relations().getByName("consumes").getInverse().getName());
    }
}
