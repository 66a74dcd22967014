/*
 * Sorts eight names with AlphanumComparator wrapped around compareToIgnoreCase. It checks that
 * digit runs compare by value, so photo2 comes before photo10 and img_99 before IMG_123, that
 * letters ignore case, and that "photo" sorts before names that extend it.
 */
package com.zalvono.sylib;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** The natural name order that album sorting by name rests on (util/SortComparator). */
public class AlphanumComparatorTest {

    @Test
    public void numbersInNamesSortByValueAndLettersIgnoreCase() {
        List<String> names = Arrays.asList("photo10.jpg", "Photo2.jpg", "photo1.jpg", "photo",
                "IMG_123", "img_99", "b", "A");
        names.sort(new AlphanumComparator(String::compareToIgnoreCase));
        assertEquals(Arrays.asList("A", "b", "img_99", "IMG_123", "photo", "photo1.jpg",
                "Photo2.jpg", "photo10.jpg"), names);
    }
}
