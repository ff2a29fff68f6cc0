/*
 * Keeps key-value pairs in two parallel arrays, finding a key by binary search over the hash array
 * and then scanning the run of equal hashes for an equal key. put inserts where that search
 * points, shifting later entries up and growing the arrays when full; d shifts entries down and
 * moves them into smaller arrays when few slots are in use. Freed arrays of capacity 4 or 8 go
 * into static pools shared by all instances and guarded by a lock on the ArrayMap class, and
 * allocArrays takes from those pools first. equals, hashCode and toString walk the entries by
 * position through b and c.
 */
package android.support.v4.b;

import android.support.v4.util.ArrayMap;

import java.util.Map;

/**
 * Map-like store kept in parallel arrays: hashes holds one stored hash per entry, array holds the
 * key at 2i and the value at 2i+1, and size counts the entries in use. The lookups assume that
 * entries with equal hashes form one contiguous run.
 */
public class l {
    // freed arrays of capacity 4 and 8 are kept here for reuse
    static Object[] cache4;
    /**
     * Count of arrays chained from cache4; freeArrays adds to the chain only while this is below
     * 10, and allocArrays lowers it on each reuse.
     */
    static int cache4Size;
    /**
     * Like cache4, the head of a chain for capacity 8: in each pooled entry array, slot 0 links
     * the next pooled array and slot 1 holds its hash array.
     */
    static Object[] cache8;
    static int cache8Size;
    /**
     * hashes[i] is the hash stored for entry i, with 0 for the null key, so a null key shares a
     * run with keys whose hashCode is 0; its length is the entry capacity.
     */
    int[] hashes;
    /**
     * Holds two slots per entry, so its length is twice that of hashes.
     */
    Object[] array;
    /**
     * Entries occupy positions 0 to size - 1; later positions are spare capacity.
     */
    int size;

    /**
     * Allocates nothing; capacity comes later from the growth path in put or from a(int).
     */
    public l() {
        hashes = ContainerHelpers.EMPTY_INTS;
        array = ContainerHelpers.EMPTY_OBJECTS;
        size = 0;
    }

    /**
     * The byte argument only selects this overload; it allocates room for 10 entries up front,
     * which never comes from the pools since they hold only capacities 4 and 8.
     */
    public l(byte unused) {
        this.allocArrays(10);
        this.size = 0;
    }

    /**
     * Searches for hash 0, the value put stores for the null key, and returns the index of the
     * null key. When it is absent the result is negative: the raw search result when no hash-0 run
     * exists, or ~end when the run exists but holds no null key, and put decodes either with ~ as
     * the insertion point.
     */
    private int indexOfNull() {
        int count = this.size;
        int index;
        if (count != 0) {
            index = ContainerHelpers.binarySearch(this.hashes, count, 0);
            // The slot binarySearch reports may hold another key with hash 0, so the run of hash-0
            // entries is scanned after it and then before it.
            if (index >= 0 && this.array[index << 1] != null) {
                int end = index + 1;
                while (end < count) {
                    if (this.hashes[end] != 0) {
                        break;
                    }
                    if (this.array[end << 1] == null) {
                        return end;
                    }
                    end++;
                }
                int back = index - 1;
                while (back >= 0) {
                    if (this.hashes[back] != 0) {
                        break;
                    }
                    if (this.array[back << 1] == null) {
                        return back;
                    }
                    --back;
                }
                // No null key in the run: encode the slot after it as a negative insertion point,
                // so end 5 becomes -6.
                index = ~end;
            }
        } else {
            // -1 is ~0, so an empty store inserts at position 0.
            index = -1;
        }
        return index;
    }

    /**
     * Same scan as indexOfNull but compares with key.equals, so key must not be null; a(Object)
     * supplies key.hashCode() as hash, and put passes the hash it will store.
     */
    private int indexOf(Object key, int hash) {
        int count = this.size;
        int index;
        if (count != 0) {
            // A negative search result skips the scan and is returned unchanged as the encoded
            // insertion point.
            index = ContainerHelpers.binarySearch(this.hashes, count, hash);
            if (index >= 0 && !key.equals(this.array[index << 1])) {
                int end = index + 1;
                while (end < count) {
                    if (this.hashes[end] != hash) {
                        break;
                    }
                    if (key.equals(this.array[end << 1])) {
                        return end;
                    }
                    ++end;
                }
                int back = index - 1;
                while (back >= 0) {
                    if (this.hashes[back] != hash) {
                        break;
                    }
                    if (key.equals(this.array[back << 1])) {
                        return back;
                    }
                    --back;
                }
                index = ~end;
            }
        } else {
            index = -1;
        }
        return index;
    }

    /**
     * Pushes a capacity-4 or capacity-8 pair onto its pool unless that pool already holds 10;
     * pairs of other lengths are not kept. Slots 0 and 1 become the chain link and the hash array,
     * and slots 2 to 2*count - 1 are cleared, so count 3 clears slots 5 down to 2.
     */
    private static void freeArrays(int[] hashes, Object[] array, int count) {
        if (hashes.length == 8) {
            // Both pools share this lock with allocArrays, so any code touching cache4, cache8 or
            // their counts must hold it.
            synchronized (ArrayMap.class) {
                if (l.cache8Size < 10) {
                    array[0] = l.cache8;
                    array[1] = hashes;
                    int i = (count << 1) - 1;
                    while (i >= 2) {
                        array[i] = null;
                        --i;
                    }
                    l.cache8 = array;
                    l.cache8Size = l.cache8Size + 1;
                }
            }
        } else if (hashes.length == 4) {
            synchronized (ArrayMap.class) {
                if (l.cache4Size < 10) {
                    array[0] = l.cache4;
                    array[1] = hashes;
                    int i = (count << 1) - 1;
                    while (i >= 2) {
                        array[i] = null;
                        --i;
                    }
                    l.cache4 = array;
                    l.cache4Size = l.cache4Size + 1;
                }
            }
        }
    }

    /**
     * Installs arrays for the given entry capacity, reusing a pooled pair for 4 or 8. Old contents
     * are not kept, so callers must hold the previous arrays before calling. size is left
     * unchanged.
     */
    private void allocArrays(int capacity) {
        if (capacity == 8) {
            synchronized (ArrayMap.class) {
                if (l.cache8 != null) {
                    // Pop the head: take the next link and the hash array from slots 0 and 1, then
                    // null both so the reused array starts without them.
                    Object[] cached = l.cache8;
                    this.array = cached;
                    l.cache8 = (Object[]) cached[0];
                    this.hashes = (int[]) cached[1];
                    cached[1] = null;
                    cached[0] = null;
                    l.cache8Size = l.cache8Size - 1;
                    return;
                }
            }
        } else if (capacity == 4) {
            synchronized (ArrayMap.class) {
                if (l.cache4 != null) {
                    Object[] cached = l.cache4;
                    this.array = cached;
                    l.cache4 = (Object[]) cached[0];
                    this.hashes = (int[]) cached[1];
                    cached[1] = null;
                    cached[0] = null;
                    l.cache4Size = l.cache4Size - 1;
                    return;
                }
            }
        }
        // Any other capacity, or an empty pool, gets fresh arrays with two object slots per entry.
        this.hashes = new int[capacity];
        this.array = new Object[capacity << 1];
    }

    /**
     * Index of key, null included, or a negative encoded insertion point when absent.
     */
    public final int a(Object key) {
        return key == null ? this.indexOfNull() : this.indexOf(key, key.hashCode());
    }

    /**
     * Sets the value of entry index, which must be below size, and returns the value it replaced.
     */
    public final Object a(int index, Object value) {
        index = (index << 1) + 1;
        Object old = this.array[index];
        this.array[index] = value;
        return old;
    }

    /**
     * Grows to exactly minimumCapacity when the current capacity is smaller, and never shrinks;
     * live entries are copied into the new arrays.
     */
    public final void a(int minimumCapacity) {
        if (this.hashes.length < minimumCapacity) {
            int[] oldHashes = this.hashes;
            Object[] oldArray = this.array;
            this.allocArrays(minimumCapacity);
            if (this.size > 0) {
                System.arraycopy(oldHashes, 0, this.hashes, 0, this.size);
                System.arraycopy(oldArray, 0, this.array, 0, this.size << 1);
            }

            // Freed only after copying, since freeArrays overwrites slots 0 and 1 of the old
            // array.
            l.freeArrays(oldHashes, oldArray, this.size);
        }
    }

    /**
     * Scans the odd value slots from slot 1 and returns the first matching entry index, i >> 1, or
     * -1; a match in slot 5 is entry 2. Null matches by ==, other values by equals.
     */
    final int b(Object value) {
        int end = this.size * 2;
        Object[] array = this.array;
        int i = 1;
        if (value == null) {
            while (i < end) {
                if (array[i] == null) {
                    return i >> 1;
                }

                i += 2;
            }
        } else {
            while (i < end) {
                if (value.equals(array[i])) {
                    return i >> 1;
                }

                i += 2;
            }
        }

        return -1;
    }

    /**
     * Key of entry index, at slot 2*index.
     */
    public final Object b(int index) {
        return this.array[index << 1];
    }

    /**
     * Value of entry index, at slot 2*index + 1, so entry 3 reads slot 7.
     */
    public final Object c(int index) {
        return this.array[(index << 1) + 1];
    }

    /**
     * With size 0 nothing changes, even if arrays are allocated.
     */
    public void clear() {
        if (this.size != 0) {
            l.freeArrays(this.hashes, this.array, this.size);
            this.hashes = ContainerHelpers.EMPTY_INTS;
            this.array = ContainerHelpers.EMPTY_OBJECTS;
            this.size = 0;
        }
    }

    public boolean containsKey(Object key) {
        return this.a(key) >= 0;
    }

    public boolean containsValue(Object value) {
        return this.b(value) >= 0;
    }

    /**
     * Removes the entry at index and returns its value. With at most one entry, everything is
     * released without comparing index with size.
     */
    public final Object d(int index) {
        // Target capacity for the shrink branch when at most 8 entries were present.
        int newCapacity = 8;
        Object old = this.array[(index << 1) + 1];
        if (this.size <= 1) {
            l.freeArrays(this.hashes, this.array, this.size);
            this.hashes = ContainerHelpers.EMPTY_INTS;
            this.array = ContainerHelpers.EMPTY_OBJECTS;
            this.size = 0;
        } else if ((this.hashes.length <= 8) || (this.size >= this.hashes.length / 3)) {
            this.size = this.size - 1;
            if (index < this.size) {
                System.arraycopy(this.hashes, index + 1, this.hashes, index, this.size - index);
                // Shifts bind looser than + and -, so these read ((index + 1) << 1) and ((size -
                // index) << 1).
                System.arraycopy(this.array, index + 1 << 1, this.array, index << 1, this.size - index << 1);
            }

            // Clear the two slots vacated at the end so they hold no reference to a moved or
            // removed entry.
            this.array[this.size << 1] = null;
            this.array[(this.size << 1) + 1] = null;
        } else {
            // shrink the arrays when they are mostly empty
            if (this.size > 8) {
                // Uses size before the decrement: capacity 36 with size 11 (below 12) shrinks to
                // 11 + 5 = 16. At most 8 entries shrink to capacity 8.
                newCapacity = this.size + (this.size >> 1);
            }

            // allocArrays replaces both fields, so the old pair is held in locals to copy from.
            int[] oldHashes = this.hashes;
            Object[] oldArray = this.array;
            this.allocArrays(newCapacity);
            this.size = this.size - 1;
            // Entries before index copy over at the same positions, and entries after it copy one
            // position lower.
            if (index > 0) {
                System.arraycopy(oldHashes, 0, this.hashes, 0, index);
                System.arraycopy(oldArray, 0, this.array, 0, index << 1);
            }

            if (index < this.size) {
                System.arraycopy(oldHashes, index + 1, this.hashes, index, this.size - index);
                System.arraycopy(oldArray, index + 1 << 1, this.array, index << 1, this.size - index << 1);
            }
        }

        return old;
    }

    /**
     * Equal to any Map of the same size whose mappings match; a null value also needs the key
     * present in the other map. A NullPointerException or ClassCastException from the other map's
     * lookups counts as not equal.
     */
    @Override public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (other instanceof Map) {
            Map map = (Map) other;
            if (this.size() != map.size()) {
                return false;
            }

            try {
                for (int i = 0; i < this.size; i++) {
                    Object key = this.b(i);
                    Object value = this.c(i);
                    Object otherValue = map.get(key);
                    if (value == null) {
                        if (otherValue != null || !map.containsKey(key)) {
                            return false;
                        }
                    } else if (!value.equals(otherValue)) {
                        return false;
                    }
                }
            } catch (NullPointerException ex) {
                return false;
            } catch (ClassCastException ex) {
                return false;
            }

            return true;
        }

        return false;
    }

    public Object get(Object key) {
        int index = this.a(key);
        return index < 0 ? null : this.array[(index << 1) + 1];
    }

    /**
     * Sums, per entry, the stored key hash XOR the value's hash, using 0 for a null value; key
     * hash 5 with value hash 3 adds 6.
     */
    @Override public int hashCode() {
        int[] hashes = this.hashes;
        Object[] array = this.array;
        int count = this.size;
        int valueIndex = 1;
        int i = 0;
        int result = 0;
        while (i < count) {
            Object value = array[valueIndex];
            int hash = hashes[i];
            int entryHash = (value == null ? 0 : value.hashCode()) ^ hash;
            ++i;
            result += entryHash;
            valueIndex += 2;
        }

        return result;
    }

    public boolean isEmpty() {
        return this.size <= 0;
    }

    /**
     * Replaces the value of an existing key and returns the old value; otherwise inserts at the
     * encoded position and returns null.
     */
    public Object put(Object key, Object value) {
        int index;
        int newCapacity = 8;
        int hash = 0;
        if (key == null) {
            index = this.indexOfNull();
        } else {
            hash = key.hashCode();
            index = this.indexOf(key, hash);
        }

        Object previous;
        if (index >= 0) {
            index = (index << 1) + 1;
            previous = this.array[index];
            this.array[index] = value;
        } else {
            // Decode the insertion point, so -4 becomes position 3.
            index = ~index;
            // Full: grow to 4 below 4 entries, to 8 from 4 to 7 entries, and to 1.5 times size
            // from 8 entries on, so 8 becomes 12 and 12 becomes 18.
            if (this.size >= this.hashes.length) {
                if (this.size >= newCapacity) {
                    newCapacity = this.size + (this.size >> 1);
                } else if (this.size < 4) {
                    newCapacity = 4;
                }

                int[] oldHashes = this.hashes;
                Object[] oldArray = this.array;
                this.allocArrays(newCapacity);
                // Both old arrays are copied in full before the old pair goes to freeArrays, which
                // overwrites their first two slots.
                if (this.hashes.length > 0) {
                    System.arraycopy(oldHashes, 0, this.hashes, 0, oldHashes.length);
                    System.arraycopy(oldArray, 0, this.array, 0, oldArray.length);
                }

                l.freeArrays(oldHashes, oldArray, this.size);
            }

            // Open a gap at index by shifting later entries up one position in both arrays.
            if (index < this.size) {
                System.arraycopy(this.hashes, index, this.hashes, index + 1, this.size - index);
                System.arraycopy(this.array, index << 1, this.array, index + 1 << 1, this.size - index << 1);
            }

            // hash is still 0 for the null key, matching the value indexOfNull searches for.
            this.hashes[index] = hash;
            this.array[index << 1] = key;
            this.array[(index << 1) + 1] = value;
            ++this.size;
            previous = null;
        }

        return previous;
    }

    /**
     * Returns the removed value, or null when the key is absent; a key stored with a null value
     * also gives null.
     */
    public Object remove(Object key) {
        int index = this.a(key);
        return index < 0 ? null : this.d(index);
    }

    public int size() {
        return this.size;
    }

    /**
     * Writes entries as {k=v, ...} in position order; a key or value that is this store prints as
     * (this Map) so printing never recurses into itself. The builder starts with room for 28
     * characters per entry.
     */
    @Override public String toString() {
        String result;
        if (!this.isEmpty()) {
            StringBuilder builder = new StringBuilder(this.size * 28);
            builder.append('{');
            int i;
            for (i = 0; i < this.size; ++i) {
                if (i > 0) {
                    builder.append(", ");
                }

                Object key = this.b(i);
                if (key != this) {
                    builder.append(key);
                } else {
                    builder.append("(this Map)");
                }

                builder.append('=');
                Object value = this.c(i);
                if (value != this) {
                    builder.append(value);
                } else {
                    builder.append("(this Map)");
                }
            }

            builder.append('}');
            result = builder.toString();
        } else {
            result = "{}";
        }

        return result;
    }
}
