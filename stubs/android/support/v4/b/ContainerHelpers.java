/*
 * Stand-in for the support library's array helpers that l uses: its empty arrays and the binary
 * search over its sorted hashes. The library's own class is package-private in
 * android.support.v4.util, out of l's reach.
 */
package android.support.v4.b;

final class ContainerHelpers {
    static final int[] EMPTY_INTS = new int[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    /**
     * Searches the first count entries of the sorted hashes for hash. Returns its index, or the
     * complement of the index where it would go.
     */
    static int binarySearch(int[] hashes, int count, int hash) {
        int low = 0;
        int high = count - 1;
        while (low <= high) {
            int middle = (low + high) >>> 1;
            if (hashes[middle] < hash) {
                low = middle + 1;
            } else if (hashes[middle] > hash) {
                high = middle - 1;
            } else {
                return middle;
            }
        }
        return ~low;
    }
}
