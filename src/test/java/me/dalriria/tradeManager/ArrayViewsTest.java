/*
 * Checks that the views returned by ArrayViews reflect later writes to their backing arrays,
 * report out-of-range indexes, reject set, and reduce to a single side or the shared empty list
 * when an array is empty.
 */
package me.dalriria.tradeManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;
import java.util.List;

import me.dalriria.tradeManager.TradeManager.util.Object.collections.views.ArrayViews;

import org.junit.jupiter.api.Test;

/**
 * Read-only views that read through to the arrays.
 */
class ArrayViewsTest {

    @Test
    void viewsReadThroughAndRefuseWrites() {
        String[] first = {"a", "b"};
        String[] second = {"c", "d", "e"};
        List<String> both = ArrayViews.concat(first, second);
        assertEquals(List.of("a", "b", "c", "d", "e"), both);
        second[1] = "x";
        // Index 3 of the joined view is index 1 of the second array, because the first array has 2
        // elements.
        assertEquals("x", both.get(3));
        // The joined size is 2 + 3 = 5, so index 5 is one past the end.
        assertThrows(IndexOutOfBoundsException.class, () -> both.get(5));
        assertThrows(UnsupportedOperationException.class, () -> both.set(0, "z"));

        List<String> view = ArrayViews.viewOf(first);
        first[0] = "y";
        assertEquals("y", view.get(0));
        assertThrows(IndexOutOfBoundsException.class, () -> view.get(2));
    }

    @Test
    void anEmptySideGivesAViewOfTheOther() {
        String[] empty = {};
        String[] one = {"a"};
        assertEquals(List.of("a"), ArrayViews.concat(empty, one));
        assertEquals(List.of("a"), ArrayViews.concat(one, empty));
        // assertSame requires the very same empty-list instance, not only an equal list.
        assertSame(Collections.emptyList(), ArrayViews.viewOf(empty));
    }
}
