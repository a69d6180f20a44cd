/*
 * Keeps a static, process-wide list of hash and name pairs, where each entry's position in
 * insertion order is its lookup key. add appends an entry, clear empties the list, and getHash and
 * getName return the entry at a given position. A negative or too-large key gives an empty string.
 */
package com.telsarix.enginesdk.mdti;

import com.telsarix.enginesdk.ItemIndex;

import java.util.ArrayList;

public abstract class SignatureIndex {
    private static class IndexEntry {
        long hash;
        String name;

        IndexEntry(long hash, String name) {
            this.hash = hash;
            this.name = name;
        }
    }

    private static final ArrayList entries = new ArrayList();

    @ItemIndex(index=158)
    public static boolean add(long hash, String name) {
        return entries.add(new IndexEntry(hash, name));
    }

    @ItemIndex(index=159)
    public static void clear() {
        entries.clear();
    }

    public static String getHash(int key) {
        if (key < entries.size() && key >= 0) {
            // Prints hex without leading zeros, so 255 gives "ff" and a negative hash gives 16 hex
            // digits.
            return Long.toHexString(((IndexEntry)entries.get(key)).hash);
        } else {
            return "";
        }
    }

    public static String getName(int key) {
        if (key < entries.size() && key >= 0) {
            return ((IndexEntry)entries.get(key)).name;
        } else {
            return "";
        }
    }
}
