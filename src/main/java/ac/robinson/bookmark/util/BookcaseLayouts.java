/*
 * Static lookup tables of Slot values keyed first by an outer number from 1 to 4 and then by an
 * inner number, each mapping to an ordered array of Slots. The tables are built once in the static
 * initialiser, which runs when the class is first used. Slot compares and hashes by floor and id,
 * so Slots read from these arrays can be compared with or used as keys alongside newly created
 * ones.
 */
package ac.robinson.bookmark.util;

import android.util.SparseArray;

public abstract class BookcaseLayouts {

    /**
     * Immutable value with equality by floor and id, so it can be a hash key. For example,
     * Slot(3,15) hashes to 31*(31+15)+3 = 1429.
     */
    public static class Slot {
        /**
         * Final fields keep equals and hashCode stable once a Slot is stored in a hash-based
         * collection.
         */
        public final int floor;
        public final int id;

        public Slot(int floor, int id) {
            this.floor = floor;
            this.id = id;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;
            Slot other = (Slot) obj;
            // Exact class comparison, so Slot never equals a subclass instance or a
            // BookRecord.Position with the same numbers.
            if (id != other.id) return false;
            if (floor != other.floor) return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + id;
            result = prime * result + floor;
            return result;
        }
    }

    /**
     * The final modifier fixes only the reference, and the maps themselves stay mutable.
     */
    public static final SparseArray<SparseArray<Slot[]>> layouts = new SparseArray<>();

    /**
     * Slot(3,15) is not an inner key of any table here, so it cannot be looked up through
     * layouts.get(3).
     */
    public static final Slot defaultSlot = new Slot(3, 15);

    /**
     * Every slot in the tables has positive numbers, so -1,-1 never equals any of them.
     */
    public static final Slot emptySlot = new Slot(-1, -1);

    static {
        // Each inner key maps to a fixed array; the order of Slots within an array is kept as
        // written.
        SparseArray<Slot[]> level1 = new SparseArray<>();

        level1.put(1, new Slot[]{new Slot(2, 2), new Slot(3, 1), new Slot(4, 1)});
        level1.put(2, new Slot[]{new Slot(2, 1), new Slot(3, 9)});
        level1.put(3, new Slot[]{new Slot(2, 6), new Slot(3, 4)});
        level1.put(4, new Slot[]{new Slot(2, 14), new Slot(3, 11)});
        level1.put(5, new Slot[]{new Slot(2, 7)});
        level1.put(6, new Slot[]{new Slot(2, 8)});
        level1.put(7, new Slot[]{new Slot(2, 9), new Slot(2, 10), new Slot(2, 4), new Slot(1, 7)});
        level1.put(8, new Slot[]{new Slot(2, 12), new Slot(3, 5)});
        level1.put(9, new Slot[]{new Slot(2, 11)});
        level1.put(10, new Slot[]{new Slot(2, 10), new Slot(2, 9), new Slot(2, 4), new Slot(1, 7)});
        level1.put(11, new Slot[]{new Slot(2, 15), new Slot(3, 13)});
        level1.put(12, new Slot[]{new Slot(2, 16), new Slot(3, 14)});

        layouts.put(1, level1);

        SparseArray<Slot[]> level2 = new SparseArray<>();

        level2.put(1, new Slot[]{new Slot(1, 2), new Slot(3, 9)});
        level2.put(2, new Slot[]{new Slot(1, 1), new Slot(3, 1), new Slot(4, 1)});
        level2.put(3, new Slot[]{new Slot(3, 11)});
        level2.put(4, new Slot[]{new Slot(1, 7), new Slot(1, 10), new Slot(2, 9), new Slot(2, 10)});
        level2.put(5, new Slot[]{new Slot(3, 10)});
        level2.put(6, new Slot[]{new Slot(1, 3), new Slot(3, 4)});
        level2.put(7, new Slot[]{new Slot(1, 5)});
        level2.put(8, new Slot[]{new Slot(1, 6)});
        level2.put(9, new Slot[]{new Slot(1, 7), new Slot(1, 10), new Slot(2, 10), new Slot(2, 4)});
        level2.put(10, new Slot[]{new Slot(1, 10), new Slot(1, 7), new Slot(2, 9), new Slot(2, 4)});
        level2.put(11, new Slot[]{new Slot(1, 9)});
        level2.put(12, new Slot[]{new Slot(1, 8), new Slot(3, 5)});
        level2.put(13, new Slot[]{new Slot(3, 12)});
        level2.put(14, new Slot[]{new Slot(1, 4)});
        level2.put(15, new Slot[]{new Slot(1, 11), new Slot(3, 13)});
        level2.put(16, new Slot[]{new Slot(1, 12), new Slot(3, 14)});

        layouts.put(2, level2);

        SparseArray<Slot[]> level3 = new SparseArray<>();

        level3.put(1, new Slot[]{new Slot(1, 1), new Slot(2, 2), new Slot(4, 1)});
        level3.put(2, new Slot[]{new Slot(4, 6)});
        // Keys given an empty array return a zero-length array, whereas keys never put return null
        // from SparseArray.get.
        level3.put(3, new Slot[]{});
        level3.put(4, new Slot[]{new Slot(1, 3), new Slot(2, 6)});
        level3.put(5, new Slot[]{new Slot(1, 8), new Slot(2, 12)});
        level3.put(6, new Slot[]{new Slot(4, 5)});
        level3.put(7, new Slot[]{});
        level3.put(8, new Slot[]{});
        level3.put(9, new Slot[]{new Slot(1, 2), new Slot(2, 1)});
        level3.put(10, new Slot[]{new Slot(2, 5)});
        level3.put(11, new Slot[]{new Slot(1, 4), new Slot(2, 3)});
        level3.put(12, new Slot[]{new Slot(2, 13)});
        level3.put(13, new Slot[]{new Slot(1, 11), new Slot(2, 15)});
        level3.put(14, new Slot[]{new Slot(1, 12), new Slot(2, 16)});

        layouts.put(3, level3);

        SparseArray<Slot[]> level4 = new SparseArray<>();

        level4.put(1, new Slot[]{new Slot(1, 1), new Slot(2, 2), new Slot(3, 1)});
        // Inner keys 2 to 4 and 7 to 9 here all map to empty arrays.
        level4.put(2, new Slot[]{});
        level4.put(3, new Slot[]{});
        level4.put(4, new Slot[]{});
        level4.put(5, new Slot[]{new Slot(3, 6)});
        level4.put(6, new Slot[]{new Slot(3, 2)});
        level4.put(7, new Slot[]{});
        level4.put(8, new Slot[]{});
        level4.put(9, new Slot[]{});

        layouts.put(4, level4);
    }
}
