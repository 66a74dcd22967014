/*
 * Orders strings by splitting each into alternating runs of digits and non-digits and comparing
 * the runs pairwise from the start. Two digit runs compare by numeric value: leading zeros are
 * stripped, then the longer run is larger, then the first differing digit decides. Any other pair
 * of runs goes to a delegate comparator, which is case-insensitive by default. When no run pair
 * differs, the delegate compares the whole strings as a tiebreaker.
 */
package com.zalvono.sylib;

import java.util.Comparator;

public class AlphanumComparator implements Comparator<String>
{
    private Comparator<String> comparator = new NaturalComparator();


    public AlphanumComparator() {
        super();
    }
    
    public AlphanumComparator(Comparator<String> comparator) {
        this.comparator = comparator;
    }

    /**
     * Returns the longest run starting at marker whose characters are all digits or all
     * non-digits, matching the first character; marker must be below length. Callers advance by
     * the returned length, so each call consumes one run, e.g. "ab12c" at 2 gives "12".
     */
    private final String getChunk(String s, int length, int marker) {
        StringBuilder chunk = new StringBuilder();
        char c = s.charAt(marker);
        chunk.append(c);
        marker++;
        if (isDigit(c)) {
            while (marker < length) {
                c = s.charAt(marker);
                if (!isDigit(c))
                    break;
                chunk.append(c);
                marker++;
            }
        } else {
            while (marker < length) {
                c = s.charAt(marker);
                if (isDigit(c))
                    break;
                chunk.append(c);
                marker++;
            }
        }
        return chunk.toString();
    }
    
    /**
     * Makes digit runs of equal value have equal text, e.g. "0042" becomes "42", so the length
     * test below reflects magnitude.
     */
    private String getNonZeroStartNumber(String s) {
        int length = s.length();
        // An all-zero number strips down to the empty string
        int marker = length;
        for (int i = 0; i < length; ++i) {
            char ch = s.charAt(i);
            if ('0' != ch) {
                marker = i;
                break;
            }
        }
        return s.substring(marker);
    }

    /* (non-Javadoc)
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(String s, String t) {
        // Run-wise equality falls back to the delegate on the full strings, so "007" and "7" tie
        // as numbers and "007" then sorts first because '0' precedes '7'.
        int primaryResult = comparePrimary(s, t);
        if (0 == primaryResult) {
            return comparator.compare(s, t);
        } else
            return primaryResult;
    }

    private int comparePrimary(String s, String t) {
        if (s == null || t == null) {
            return 0;
        }
        int thisMarker = 0;
        int thatMarker = 0;
        int s1Length = s.length();
        int s2Length = t.length();

        // Stops once either string is used up, so a string that matches a prefix of the other
        // yields 0 here and compare's tiebreak decides, e.g. "a" before "a1".
        while (thisMarker < s1Length && thatMarker < s2Length) {
            String thisChunk = getChunk(s, s1Length, thisMarker);
            thisMarker += thisChunk.length();

            String thatChunk = getChunk(t, s2Length, thatMarker);
            thatMarker += thatChunk.length();

            // If both chunks contain numeric characters, sort them numerically
            int result = 0;
            if (isDigit(thisChunk.charAt(0)) && isDigit(thatChunk.charAt(0))) {
                // Simple chunk comparison by length.
                thisChunk = getNonZeroStartNumber(thisChunk);
                thatChunk = getNonZeroStartNumber(thatChunk);
                int thisChunkLength = thisChunk.length();
                // After stripping, the longer run is the larger number: "9" against "10" gives 1 -
                // 2 = -1, so "file9" sorts before "file10".
                result = thisChunkLength - thatChunk.length();
                // If equal, the first different number counts
                if (result == 0) {
                    for (int i = 0; i < thisChunkLength; i++) {
                        // Equal lengths make this a digit-by-digit comparison; only the sign of
                        // the character difference matters.
                        result = thisChunk.charAt(i) - thatChunk.charAt(i);
                        if (result != 0) {
                            return result;
                        }
                    }
                }
            } else {
                // Reached when at least one run is non-numeric, including a digit run against a
                // letter run.
                result = comparator.compare(thisChunk, thatChunk);
            }

            if (result != 0)
                return result;
        }

        return 0;
    }

    private final boolean isDigit(char ch) {
        // Accepts only the ASCII characters '0' to '9'; other Unicode digits count as non-digits.
        return ch >= 48 && ch <= 57;
    }

    private static class NaturalComparator implements Comparator<String> {
        @Override
        public int compare(String object1, String object2) {
            return object1.compareToIgnoreCase(object2);
        }
    }
}
