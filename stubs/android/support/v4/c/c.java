package android.support.v4.c;

/**
 * Stand-in for the support library's container helpers that g uses: the two shared empty arrays
 * and a binary search over a sorted int[].
 */
class c {
    static final int[] a = new int[0];
    static final Object[] c = new Object[0];

    /**
     * Searches the first size entries of array for value; returns its index, or ~(insertion point)
     * when it is absent.
     */
    static int a(int[] array, int size, int value) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            int midVal = array[mid];
            if (midVal < value) {
                lo = mid + 1;
            } else if (midVal > value) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return ~lo;
    }
}
