/*
 * Wraps one or two arrays as read-only List views without copying. viewOf keeps a reference to the
 * given array, and concat chains two arrays end to end. Empty inputs fall back to the shared empty
 * list or to a single-array view, so later writes into the arrays show through the returned lists.
 */
package me.dalriria.tradeManager.TradeManager.util.Object.collections.views;

import java.util.AbstractList;
import java.util.Collections;
import java.util.List;

public class ArrayViews {
    private ArrayViews() {
    }

    public static <E> List<E> viewOf(E[] array) {
        return array.length == 0 ? Collections.emptyList() : new SingleArrayList<>(array);
    }

    public static <E> List<E> concat(E[] first, E[] second) {
        if (first.length == 0) {
            return viewOf(second);
        } else if (second.length == 0) {
            return viewOf(first);
        } else {
            // Reached only when both arrays are non-empty, so every index maps to exactly one of
            // the two arrays.
            return new ConcatArrayList<>(first, second);
        }
    }

    private static class SingleArrayList<E> extends AbstractList<E> {
        private final E[] array;

        SingleArrayList(E[] array) {
            this.array = array;
        }

        public E get(int index) {
            // Checked here so the exception message reports the list size; the list inherits
            // AbstractList, which offers no set or add, so it cannot be modified through the list.
            if (index >= this.array.length) {
                throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.size());
            } else {
                return this.array[index];
            }
        }

        public int size() {
            return this.array.length;
        }
    }

    private static class ConcatArrayList<E> extends AbstractList<E> {
        private final E[] first;
        private final E[] second;

        ConcatArrayList(E[] first, E[] second) {
            this.first = first;
            this.second = second;
        }

        public E get(int index) {
            if (index < this.first.length) {
                return this.first[index];
            } else {
                // Indices past the first array are shifted down by its length; with lengths 3 and
                // 2, index 4 reads second[1], and index 5 gives 5 - 3 = 2 >= 2 and throws.
                if (index - this.first.length >= this.second.length) {
                    throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.size());
                }

                return this.second[index - this.first.length];
            }
        }

        /**
         * The size is recomputed from both array lengths on every call.
         */
        public int size() {
            return this.first.length + this.second.length;
        }
    }
}
