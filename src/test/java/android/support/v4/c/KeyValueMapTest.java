/*
 * Tests drive g through put, get, remove and clear, and compare its answers with a
 * java.util.HashMap that holds the same entries, including equals, hashCode and toString. Key lets
 * a test choose hash codes, so several keys can share a hash and still stay unequal. Other tests
 * read the length of g's field f after inserts and removals, and one test checks the map after its
 * only entry is removed.
 */
package android.support.v4.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class KeyValueMapTest {

    /** A key with a chosen hash, equal only to itself. */
    static final class Key {
        final int hash;
        final String name;

        Key(int hash, String name) {
            this.hash = hash;
            this.name = name;
        }

        /**
         * Only hashCode is overridden, so equality stays Object identity: Key(7, "b") and Key(7,
         * "c") share a hash but are never equal.
         */
        @Override
        public int hashCode() {
            return hash;
        }

        /**
         * The name makes a Key readable in assertion failure messages.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Six keys k0..k5 go in; overwriting k0 returns its old value 0, and removing k3 returns 3,
     * which leaves five entries.
     */
    @Test
    public void mapsKeysToValuesLikeAMap() {
        g map = new g();
        Map<Object, Object> expected = new HashMap<>();
        for (int i = 0; i < 6; i++) {
            assertNull(map.put("k" + i, i));
            expected.put("k" + i, i);
        }
        assertEquals(0, map.put("k0", "zero"));
        expected.put("k0", "zero");
        assertEquals(3, map.remove("k3"));
        expected.remove("k3");
        // The assertion below expects f's length to equal the 20 passed here, while the five
        // entries stay unchanged.
        map.a(20);

        assertEquals(20, map.f.length);
        assertEquals(5, map.size());
        assertEquals("zero", map.get("k0"));
        assertNull(map.get("k3"));
        assertTrue(map.containsKey("k5") && !map.containsKey("k3"));
        assertTrue(map.containsValue(4) && !map.containsValue(3));
        // Equality and hashCode are compared with a HashMap that has the same entries, so both
        // sides must use the standard Map contracts.
        assertTrue(map.equals(expected));
        assertEquals(expected.hashCode(), map.hashCode());
        // The expected string lists the entries in the order k0, k1, k2, k4, k5, which matches
        // both insertion and sort order here.
        assertEquals("{k0=zero, k1=1, k2=2, k4=4, k5=5}", map.toString());
    }

    @Test
    public void nullKeyAndEqualHashesStayApart() {
        g map = new g();
        Key a = new Key(0, "a");
        Key b = new Key(7, "b");
        Key c = new Key(7, "c");
        map.put(a, "A");
        map.put(null, "null");
        map.put(b, "B");
        map.put(c, "C");
        // A fourth key with hash 7 and a null value puts three keys on one hash and makes
        // containsValue(null) true.
        map.put(new Key(7, "d"), null);

        assertEquals("null", map.get(null));
        assertEquals("A", map.get(a));
        assertEquals("C", map.get(c));
        assertTrue(map.containsValue(null));
        // Removing b from among the hash-7 keys must leave c readable, which the assertion after
        // the null removal checks.
        assertEquals("B", map.remove(b));
        assertEquals("null", map.remove(null));
        assertFalse(map.containsKey(null));
        assertEquals("C", map.get(c));
        assertEquals("A", map.get(a));
        // Map.of rejects null values, so e's null is added separately.
        Map<Object, Object> other = new HashMap<>(Map.of(a, "A", c, "C"));
        // other has the same size and values as map (a, c and a hash-7 key with null), but its key
        // e is not d, so the maps must differ.
        other.put(new Key(7, "e"), null);
        assertFalse(map.equals(other));
    }

    /**
     * capacities[i] holds f's length after i + 1 entries, e.g. 4 entries give 4, 5 give 8, 9 give
     * 12 and 13 give 18.
     */
    @Test
    public void growsShrinksAndReusesCachedArrays() {
        g map = new g();
        int[] capacities = new int[14];
        for (int i = 0; i < 14; i++) {
            map.put(i, "v" + i);
            capacities[i] = map.f.length;
        }
        assertEquals(4, capacities[3]);
        assertEquals(8, capacities[4]);
        assertEquals(12, capacities[8]);
        assertEquals(18, capacities[12]);
        // Removing keys 13 down to 4 leaves keys 0 to 3, and f's length is then expected to be 8,
        // not 4.
        for (int i = 13; i >= 4; i--) {
            map.remove(i);
        }
        assertEquals(8, map.f.length);
        for (int i = 0; i < 4; i++) {
            assertEquals("v" + i, map.get(i));
        }

        // Clearing the first map before filling a second checks that the second ends with exactly
        // its own eight entries, listed in key order.
        map.clear();
        g reused = new g();
        for (int i = 0; i < 8; i++) {
            reused.put(100 + i, i);
        }
        assertEquals(8, reused.size());
        assertEquals("{100=0, 101=1, 102=2, 103=3, 104=4, 105=5, 106=6, 107=7}", reused.toString());
    }

    /**
     * After its only entry is removed, the map must report empty, a zero-length f, "{}" and hash
     * 0, must return null on a repeated remove, and must accept new puts.
     */
    @Test
    public void removingTheLastEntryEmptiesTheMap() {
        g map = new g();
        map.put("only", 1);
        assertEquals(1, map.remove("only"));

        assertTrue(map.isEmpty());
        assertEquals(0, map.f.length);
        assertEquals("{}", map.toString());
        assertEquals(0, map.hashCode());
        assertNull(map.remove("only"));
        map.put("again", 2);
        assertEquals(2, map.get("again"));
    }
}
