/*
 * Checks l through its calls and through its fields hashes and array and its static caches. The
 * assertions cover lookups, puts, removes, equality with a java.util.HashMap, hash codes,
 * printing, growth, shrinking and array reuse. filled builds keys from k0 upward, and Same forces
 * hash collisions. The last test clears the static caches first, because static fields keep
 * whatever tests that ran earlier in the same JVM left in them.
 */
package android.support.v4.b;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class lTest {
    /** Keys that all share one hash code. */
    private static final class Same {
        final String name;

        Same(String name) {
            this.name = name;
        }

        @Override public int hashCode() {
            // All Same keys share hash 7, so only equals can tell x from y.
            return 7;
        }

        @Override public boolean equals(Object other) {
            return other instanceof Same && ((Same) other).name.equals(this.name);
        }
    }

    private static l filled(int count) {
        l map = new l();
        for (int i = 0; i < count; ++i) {
            // Each value is its key's number, so k3 maps to 3.
            map.put("k" + i, i);
        }
        return map;
    }

    @Test
    public void storesAndLooksUpNullAndCollidingKeys() {
        l map = new l();
        assertNull(map.get("a"));
        assertEquals(-1, map.a("a"));
        assertNull(map.put("b", 2));
        assertNull(map.put(null, 0));
        assertNull(map.put(new Same("x"), "x"));
        assertNull(map.put(new Same("y"), "y"));
        // Putting a key that is already there returns its old value, 2, and adds no entry, so the
        // count of 4 is b, null and the two Same keys.
        assertEquals(2, map.put("b", 3));
        assertEquals(4, map.size());
        assertEquals(0, map.get(null));
        assertEquals("x", map.get(new Same("x")));
        assertEquals("y", map.get(new Same("y")));
        assertFalse(map.containsKey(new Same("z")));
        assertTrue(map.containsKey(null));
        int index = map.a("b");
        assertEquals("b", map.b(index));
        assertEquals(3, map.c(index));
        assertEquals(3, map.a(index, 4));
        assertEquals(4, map.get("b"));
        assertEquals("x", map.remove(new Same("x")));
        assertEquals("y", map.get(new Same("y")));
        assertEquals(0, map.remove(null));
        assertFalse(map.containsKey(null));
    }

    @Test
    public void removesAtAndClearsAndShrinksWhenMostlyEmpty() {
        l map = filled(13);
        assertEquals(18, map.hashes.length);
        assertEquals(5, map.d(map.a("k5")));
        for (int i = 6; i < 13; ++i) {
            map.remove("k" + i);
        }
        // The count of 5 expects the d call above to have taken out k5 as well as k6 to k12; the
        // test wants no shrink at 5 entries in 18 slots, but a shrink to 8 at 4 entries.
        assertEquals(5, map.size());
        assertEquals(18, map.hashes.length);
        map.remove("k4");
        assertEquals(8, map.hashes.length);
        // The shrunk map must print like a fresh map of k0 to k3, in the same order.
        assertEquals(filled(4).toString(), map.toString());
        map.clear();
        assertTrue(map.isEmpty());
        assertNull(map.get("k0"));
        assertNull(map.remove("k0"));
    }

    @Test
    public void findsValuesNullIncluded() {
        l map = filled(3);
        map.put("n", null);
        assertTrue(map.containsValue(2));
        assertFalse(map.containsValue(9));
        // The Object cast selects the overload of b that takes a value; a bare 1 would bind to
        // b(int), which is used above with an index.
        assertEquals("k1", map.b(map.b((Object) 1)));
        assertEquals("n", map.b(map.b((Object) null)));
        assertEquals(-1, filled(2).b((Object) null));
    }

    @Test
    public void equalsAndHashCodeAgreeWithHashMap() {
        l map = filled(5);
        map.put(null, null);
        Map<Object, Object> other = new HashMap<Object, Object>();
        for (int i = 0; i < 5; ++i) {
            other.put("k" + i, i);
        }
        other.put(null, null);
        assertEquals(map, other);
        assertEquals(other.hashCode(), map.hashCode());
        other.remove(null);
        // The size is the same, but k9 holding a null value in place of the null key must not
        // compare equal.
        other.put("k9", null);
        assertNotEquals(map, other);
        other.remove("k9");
        other.put(null, 1);
        assertNotEquals(map, other);
        assertNotEquals(map, "k0");
    }

    @Test
    public void printsEmptyEntriesAndItself() {
        l map = new l();
        assertEquals("{}", map.toString());
        map.put("a", 1);
        map.put("self", map);
        // A map that holds itself prints (this Map) instead of recursing, as java.util.AbstractMap
        // does.
        assertEquals("{a=1, self=(this Map)}", map.toString());
    }

    @Test
    public void growsKeepingEntriesAndReusesFreedArrays() {
        assertEquals(10, new l((byte) 0).hashes.length);
        l map = filled(3);
        map.a(30);
        map.a(5);
        assertEquals(30, map.hashes.length);
        assertEquals(filled(3).toString(), map.toString());

        // Clearing the static caches means the reuse checked below depends only on arrays freed in
        // this test.
        l.cache4 = null;
        l.cache4Size = 0;
        l.cache8 = null;
        l.cache8Size = 0;
        l four = filled(4);
        Object[] fourArray = four.array;
        four.put("k4", 4);
        assertEquals(8, four.hashes.length);
        Object[] eightArray = four.array;
        four.clear();
        l reused = filled(1);
        assertSame(fourArray, reused.array);
        // The array freed when four grew comes back for a single entry, with only k0 and its value
        // set and the rest null.
        assertArrayEquals(new Object[] {"k0", 0, null, null, null, null, null, null}, reused.array);
        reused.a(8);
        assertSame(eightArray, reused.array);
        assertEquals(0, reused.get("k0"));
        // The test expects that growing reused to 8 took eightArray out of its cache and put the
        // old array back, which gives the counts 1 and 0.
        assertEquals(1, l.cache4Size);
        assertEquals(0, l.cache8Size);
    }
}
