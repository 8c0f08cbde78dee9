/*
 * Implements a map whose entries sit in two parallel arrays: f holds each key's hash code in
 * sorted order, g holds the key at slot 2i and the value at slot 2i+1, and h counts the live
 * entries. Lookups go through a() for a null key or a(key, hash) otherwise, and put and d shift
 * both arrays together so each hash stays paired with its key and value. Storage changes go
 * through e, which reuses cached arrays, and replaced arrays are handed back through the static
 * a(int[], Object[], int). The caches b and d and their counts c_3 and e are shared by every
 * instance under a lock on a_2.class.
 */
package android.support.v4.c;

import java.util.Map;

/**
 * Key/value map kept in two arrays: a sorted array of key hash codes and an
 * array of the key/value pairs. Arrays of size 4 and 8 are cached for reuse.
 */
public class g {
    /**
     * Head of the cache chain for hash arrays of length 4; each cached pair array links to the
     * next one through slot 0 and carries its hash array in slot 1.
     */
    static Object[] b;
    /**
     * Number of arrays currently chained from b, capped at 10 by the static a method.
     */
    static int c_3;
    /**
     * Head of the cache chain for hash arrays of length 8, linked the same way as b.
     */
    static Object[] d;
    /**
     * Number of arrays chained from d, also capped at 10.
     */
    static int e;
    int[] f;
    Object[] g;
    int h;

    public g() {
        f = c.a;
        g = c.c;
        h = 0;
    }

    /**
     * Caches a replaced pair of arrays when the hash array has length 4 or 8 and that cache holds
     * fewer than 10; any other length, or a full cache, leaves them for the garbage collector. i
     * is the number of entries that were in use, so only their slots need clearing.
     */
    private static void a(int[] indices, Object[] array, int i) {
        if (indices.length == 8) {
            synchronized (a_2.class) {
                if (e < 10) {
                    array[0] = d;
                    array[1] = indices;
                    // Clears slots 2 through 2i-1, the used pairs past the two link slots; for i =
                    // 3 that is slots 5 down to 2. Slots 0 and 1 were already overwritten with the
                    // link and the hash array.
                    i = (i << 1) - 1;
                    while (i >= 2) {
                        array[i] = null;
                        i--;
                    }
                    d = array;
                    e++;
                }
            }
        } else if (indices.length == 4) {
            synchronized (a_2.class) {
                if (c_3 < 10) {
                    array[0] = b;
                    array[1] = indices;
                    i = (i << 1) - 1;
                    while (i >= 2) {
                        array[i] = null;
                        i--;
                    }
                    b = array;
                    c_3++;
                }
            }
        }
    }

    /**
     * Points f and g at storage for arraySize entries, popping a cached pair from d or b when
     * arraySize is 8 or 4 and one is available, and allocating otherwise. Old contents are not
     * copied, so callers hold the old arrays and copy from them.
     */
    private void e(int arraySize) {
        if (arraySize == 8) {
            synchronized (a_2.class) {
                if (d != null) {
                    Object[] array = d;
                    this.g = array;
                    d = (Object[]) array[0];
                    f = (int[]) array[1];
                    // Unlinks the reused array from the chain before it becomes this map's
                    // storage.
                    array[1] = null;
                    array[0] = null;
                    e--;
                    return;
                }
            }
        } else if (arraySize == 4) {
            synchronized (a_2.class) {
                if (b != null) {
                    Object[] array = b;
                    this.g = array;
                    b = (Object[]) array[0];
                    f = (int[]) array[1];
                    array[1] = null;
                    array[0] = null;
                    c_3--;
                    return;
                }
            }
        }
        f = new int[arraySize];
        g = new Object[(arraySize << 1)];
    }

    /**
     * Finds the slot of the null key, which is stored with hash 0. A non-negative result is the
     * slot found; a negative one comes straight from c.a or is ~end, and put turns it back into
     * the slot for a new entry.
     */
    int a() {
        int N = h;
        if (N == 0) {
            return -1;
        }
        int index = c.a(f, N, 0);
        if (index < 0 || g[index << 1] == null) {
            return index;
        }
        int end;
        // Scans forward through the run of entries whose hash is also 0, since non-null keys can
        // hash to 0 too; end finishes one past that run.
        for (end = index + 1; end < N && f[end] == 0; end++) {
            if (g[end << 1] == null){
                return end;
            }
        }
        /* It's possible that there's a collision with 0 resulting in multiple
           non-contiguous 0 elements. */
        index--;
        while (index >= 0 && f[index] == 0) {
            if (g[index << 1] == null) {
                return index;
            }
            index--;
        }
        // Not found: ~end places a new null key right after the run of zero hashes, keeping f
        // sorted.
        return ~end;
    }

    /**
     * Linear scan of the value slots at odd indices, using equals, or an identity test for null;
     * slot i maps to entry i >> 1, so slot 5 gives entry 2. Returns -1 when no value matches.
     */
    int a(Object value) {
        int N = h * 2;
        Object[] array = g;
        if (value == null) {
            for (int i = 1; i < N; i += 2) {
                if (array[i] == null) {
                    return i >> 1;
                }
            }
        } else {
            for (int i = 1; i < N; i += 2) {
                if (value.equals(array[i])) {
                    return i >> 1;
                }
            }
        }
        return -1;
    }

    /**
     * Same search as a() for a non-null key, comparing with equals across the whole run of equal
     * hashes on both sides of the first hit.
     */
    int a(Object key, int hash) {
        int N = h;
        if (N == 0) {
            return -1;
        }
        int index = c.a(f, N, hash);
        if (index < 0 || key.equals(g[index << 1])) {
            return index;
        }
        int end;
        for (end = index + 1; end < N && f[end] == hash; end++) {
            if (key.equals(g[end << 1])){
                return end;
            }
        }
        index--;
        while (index >= 0 && f[index] == hash) {
            if (key.equals(g[index << 1])) {
                return index;
            }
            index--;
        }
        return ~end;
    }

    public boolean isEmpty() {
        return h <= 0;
    }

    /**
     * Replaces the value of entry index and returns the previous one; key and hash stay, so the
     * sort order holds.
     */
    public Object a(int index, Object value) {
        int index2 = (index << 1) + 1;
        Object old = this.g[index2];
        g[index2] = value;
        return old;
    }

    /**
     * Grows the storage to at least minimumCapacity entries, copying the h live entries across
     * before offering the old arrays to the cache. Requests not above the current length do
     * nothing, so this never shrinks.
     */
    public void a(int minimumCapacity) {
        if (f.length < minimumCapacity) {
            int[] ohashes = f;
            Object[] oarray = g;
            e(minimumCapacity);
            if (h > 0) {
                System.arraycopy(ohashes, 0, f, 0, h);
                System.arraycopy(oarray, 0, g, 0, h << 1);
            }
            // Must follow the copy, because caching clears the old pair array.
            a(ohashes, oarray, h);
        }
    }

    /**
     * Does nothing when h is 0; otherwise caches the current arrays and resets to the same c
     * arrays the constructor uses.
     */
    public void clear() {
        if (h != 0) {
            a(f, g, h);
            f = c.a;
            g = c.c;
            h = 0;
        }
    }

    public boolean containsKey(Object key) {
        // A null key is looked up through a(), which searches hash 0.
        return key == null ? a() >= 0 : a(key, key.hashCode()) >= 0;
    }

    public boolean containsValue(Object value) {
        return a(value) >= 0;
    }

    public Object get(Object key) {
        int index;
        if (key == null) {
            index = a();
        } else {
            index = a(key, key.hashCode());
        }
        if (index >= 0) {
            return g[(index << 1) + 1];
        }
        return null;
    }

    public Object b(int index) {
        return g[index << 1];
    }

    public Object c(int index) {
        return g[(index << 1) + 1];
    }

    /**
     * Replaces the value and returns the old one when the key is found; otherwise inserts at the
     * slot ~index, growing first when full, and returns null.
     */
    public Object put(Object key, Object value) {
        int index;
        final int hash;
        if (key == null) {
            hash = 0;
            index = a();
        } else {
            hash = key.hashCode();
            index = a(key, hash);
        }
        if (index >= 0) {
            int index2 = (index << 1) + 1;
            Object old = g[index2];
            g[index2] = value;
            return old;
        }
        // Turns the negative search result back into the insertion slot.
        index = ~index;
        if (h >= f.length) {
            // New capacity is 4 when h is under 4, 8 when h is 4 to 7, and h plus half of h from 8
            // up; h = 8 gives 12 and h = 12 gives 18.
            int n = h >= 8 ? h + (h >> 1) : h >= 4 ? 8 : 4;
            int[] ohashes = f;
            Object[] oarray = g;
            e(n);
            if (f.length > 0) {
                System.arraycopy(ohashes, 0, f, 0, ohashes.length);
                System.arraycopy(oarray, 0, g, 0, oarray.length);
            }
            // The old arrays are offered to the cache only after the copy above, because caching
            // clears them.
            a(ohashes, oarray, h);
        }
        if (index < h) {
            // Shifts entries index to h-1 one place right in both arrays to open the slot; g moves
            // two slots per entry.
            System.arraycopy(f, index, f, index + 1, h - index);
            System.arraycopy(g, index << 1, g, (index + 1) << 1, (h - index) << 1);
        }
        f[index] = hash;
        g[index << 1] = key;
        g[(index << 1) + 1] = value;
        h++;
        return null;
    }

    public Object remove(Object key) {
        int index;
        if (key == null) {
            index = a();
        } else {
            index = a(key, key.hashCode());
        }
        if (index >= 0) {
            return d(index);
        }
        return null;
    }

    /**
     * Removes entry index and returns its value. Removing the last entry resets to the c arrays;
     * otherwise later entries shift left, and a hash array longer than 8 and under a third full is
     * replaced by smaller storage.
     */
    public Object d(int index) {
        Object old = this.g[(index << 1) + 1];
        if (this.h <= 1) {
            a(this.f, this.g, h);
            this.f = c.a;
            this.g = c.c;
            this.h = 0;
        } else if (f.length <= 8 || h >= f.length / 3) {
            h--;
            if (index < h) {
                System.arraycopy(f, index + 1, f, index, h - index);
                System.arraycopy(g, (index + 1) << 1, g, index << 1, (h - index) << 1);
            }
            // Nulls the vacated last pair so the removed key and value are not kept reachable.
            g[h << 1] = null;
            g[(h << 1) + 1] = null;
        } else {
            // Shrink the arrays when they are mostly empty
            int n = h > 8 ? h + (h >> 1) : 8;
            // The size n above comes from h before the decrement below; h = 7 gives 8 and h = 12
            // gives 18.
            int[] ohashes = f;
            Object[] oarray = g;
            e(n);
            h--;
            // Copies the entries before and after index into the new arrays, skipping the removed
            // one.
            if (index > 0) {
                System.arraycopy(ohashes, 0, f, 0, index);
                System.arraycopy(oarray, 0, g, 0, index << 1);
            }
            if (index < h) {
                System.arraycopy(ohashes, index + 1, f, index, h - index);
                System.arraycopy(oarray, (index + 1) << 1, g, index << 1, (h - index) << 1);
            }
        }
        return old;
    }

    public int size() {
        return h;
    }

    /**
     * Equal to any Map of the same size with the same mappings. A null value matches only when the
     * other map also contains the key, and a NullPointerException or ClassCastException from the
     * other map's lookups counts as unequal.
     */
    @Override
    public boolean equals(Object object) {
        boolean result;
        if (this == object) {
            result = true;
        } else if (object instanceof Map) {
            Map map = (Map) object;
            if (size() != map.size()) {
                result = false;
            } else {
                int i = 0;
                while(true) {
                    try {
                        int N = h;
                        if (i >= N) {
                            result = true;
                            break;
                        }
                        Object key = b(i);
                        Object mine = c(i);
                        Object theirs = map.get(key);
                        if (mine == null) {
                            if (theirs != null || !map.containsKey(key)) {
                                result = false;
                                break;
                            }
                        } else if (!mine.equals(theirs)) {
                            result = false;
                            break;
                        }
                        i++;
                    } catch (NullPointerException | ClassCastException ignored) {
                        result = false;
                        break;
                    }
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Sums value hash XOR stored key hash over all entries, with 0 for a null value; the sum does
     * not depend on entry order.
     */
    @Override
    public int hashCode() {
        int[] hashes = this.f;
        Object[] array = this.g;
        int result = 0;
        int i = 0;
        int v = 1;
        int s = h;
        while (i < s) {
            Object value = array[v];
            result += (value == null ? 0 : value.hashCode()) ^ hashes[i];
            i++;
            v += 2;
        }
        return result;
    }

    /**
     * Prints entries in array order as {k=v, k=v}; a key or value that is this map prints as (this
     * Map) instead of recursing. The builder is presized at 28 characters per entry.
     */
    @Override
    public String toString() {
        if (isEmpty()) {
            return "{}";
        }
        StringBuilder buffer = new StringBuilder(h * 28);
        buffer.append('{');
        for (int i=0; i<h; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            Object key = b(i);
            if (key != this) {
                buffer.append(key);
            } else {
                buffer.append("(this Map)");
            }
            buffer.append('=');
            Object value = c(i);
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }
}
