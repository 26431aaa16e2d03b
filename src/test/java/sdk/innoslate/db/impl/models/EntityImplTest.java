/*
 * Tests static helpers of EntityImpl directly: the sortable index built from dotted numbers, and
 * validateAttribute. validateAttribute is expected to turn JSON-shaped values (Doubles, Strings,
 * Maps, Lists) into the typed value classes of sdk.innoslate.db.data, or to reject them. The file
 * also checks that value objects built with no arguments can be hashed.
 */
package sdk.innoslate.db.impl.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import sdk.innoslate.db.data.Distribution;
import sdk.innoslate.db.data.Duration;
import sdk.innoslate.db.data.GeoPoint;
import sdk.innoslate.db.data.PropertyType;
import sdk.innoslate.db.data.Quality;
import sdk.innoslate.db.data.Script;
import sdk.innoslate.db.data.UserTeam;

class EntityImplTest {

    @Test
    void numberIndexSortsNumbersPartByPart() {
        List<String> numbers = Arrays.asList("10", "2.1", "1.10", "2", "1.2", "1");
        List<String> sorted = new ArrayList<>(numbers);
        // The indexes are compared as plain strings. A plain string sort of the numbers would give
        // 1, 1.10, 1.2, 10, 2, 2.1, so the expected order shows that each dotted part is compared
        // by its numeric value.
        sorted.sort((a, b) -> EntityImpl.createNumberIndex(a, 0).compareTo(EntityImpl.createNumberIndex(b, 0)));
        assertEquals(Arrays.asList("1", "1.2", "1.10", "2", "2.1", "10"), sorted);
        // A null number gives an empty string, whatever the second argument is.
        assertEquals("", EntityImpl.createNumberIndex(null, 5));
        // The second argument ends up as a final ".7" part of the index.
        assertTrue(EntityImpl.createNumberIndex("1", 7).endsWith(".7"));
    }

    private static Object validated(PropertyType type, Object value) {
        PropertyImpl property = new PropertyImpl();
        // The field is set directly from the same package. Any id works as long as it matches the
        // map key used below.
        property.id = 42;
        property.setType(type);
        HashMap<Integer, Object> attrs = new HashMap<>();
        attrs.put(42, value);
        // The helper returns what validateAttribute left in the map under id 42, so the test sees
        // any conversion done in place of the raw value.
        EntityImpl.validateAttribute(attrs, property, value);
        return attrs.get(42);
    }

    /**
     * The arguments alternate between keys and values. An odd count throws
     * ArrayIndexOutOfBoundsException at i + 1, and a key that is not a String throws
     * ClassCastException.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    void validateAttributeConvertsJsonValuesToTheirTypes() {
        // 1000.0 is a Double, as a JSON number read into an Object is with Gson, and it is
        // expected to become the Date 1000 ms after the epoch.
        assertEquals(new Date(1000L), validated(PropertyType.DATETIME, 1000.0));
        assertEquals(URI.create("https://example.org/a"), validated(PropertyType.URI, "https://example.org/a"));
        assertEquals(new GeoPoint("38.9", "-77.0"), validated(PropertyType.GEOPOINT, map("latitude", "38.9", "longitude", "-77.0")));
        assertEquals(Collections.singletonList(new UserTeam("alice", "USER")),
                validated(PropertyType.USER_TEAM, Collections.singletonList(map("id", "alice", "type", "USER"))));
        assertEquals(new Duration(2.0, Duration.DurationUnits.DAYS), validated(PropertyType.DURATION, map("units", "DAYS", "value", 2)));
        assertEquals(new Quality(true, Arrays.asList("ok")),
                validated(PropertyType.QUALITY, map("value", true, "suggestions", Arrays.asList("ok"))));
        // The Integer 3 is expected back as the Double 3.0, so NUMBER values are normalized to
        // double.
        assertEquals(3.0, validated(PropertyType.NUMBER, 3));
        // A NUMBER may also arrive as a map. A "script" key is expected to give a Script, and
        // "type" with "parameters" to give a Distribution.
        assertEquals(new Script("return 4;"), validated(PropertyType.NUMBER, map("script", "return 4;")));
        Distribution normal = (Distribution) validated(PropertyType.NUMBER, map("type", "NORMAL", "parameters", map("mean", 1.0)));
        assertEquals(Distribution.DistributionType.NORMAL, normal.getType());
        assertEquals(0.5, validated(PropertyType.PERCENT, 0.5));
    }

    @Test
    void valuesWithUnsetPartsCanBeHashed() {
        // Four values in two equal pairs give a set of size 2, and hashing must not fail when
        // nothing in the values is set.
        assertEquals(2, new HashSet<>(Arrays.asList(new Duration(), new GeoPoint(), new Duration(), new GeoPoint())).size());
    }

    @Test
    void validateAttributeRefusesAValueOfTheWrongType() {
        // Each case pairs a type with a value of another kind, and each is expected to be refused
        // with IllegalArgumentException rather than stored.
        assertThrows(IllegalArgumentException.class, () -> validated(PropertyType.TEXT, 5.0));
        assertThrows(IllegalArgumentException.class, () -> validated(PropertyType.BOOLEAN, "yes"));
        assertThrows(IllegalArgumentException.class, () -> validated(PropertyType.DATETIME, "today"));
        assertThrows(IllegalArgumentException.class, () -> validated(PropertyType.NUMBER, "five"));
        assertThrows(IllegalArgumentException.class, () -> validated(PropertyType.URI, "not a uri"));
        assertThrows(IllegalArgumentException.class, () -> validated(PropertyType.MULTISELECT, "a"));
    }
}
