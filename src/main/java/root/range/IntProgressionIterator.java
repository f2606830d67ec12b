/*
 * Iterates an arithmetic progression of ints from a first value toward an inclusive end by a fixed
 * step. It stops once the end value itself has been returned.
 */
package root.range;

import java.util.NoSuchElementException;

import root.collections.IntIterator;

public final class IntProgressionIterator extends IntIterator {
    public final int step;
    public boolean hasMore;
    public int nextValue;
    public final int end;

    @Override
    public boolean hasNext() {
        return this.hasMore;
    }

    @Override
    public int nextInt() {
        int value = this.nextValue;
        // Reaching end clears hasMore instead of advancing. For first 1, last 3, step 1 the calls
        // return 1, 2, 3, and a fourth call throws.
        if (value != this.end) {
            this.nextValue += this.step;
        } else if (this.hasMore) {
            this.hasMore = false;
        } else {
            throw new NoSuchElementException();
        }
        return value;
    }

    public IntProgressionIterator(int first, int last, int step) {
        boolean hasElements;
        this.step = step;
        this.end = last;
        // A non-positive step counts down and needs first >= last, while a positive step needs
        // first <= last. For example (5, 1, -2) has elements and (1, 5, -1) has none.
        if (step <= 0 ? first >= last : first <= last) {
            hasElements = true;
        } else {
            hasElements = false;
        }
        this.hasMore = hasElements;
        // With no elements nextValue is last, which equals end, so the first nextInt call throws
        // because hasMore is already false.
        this.nextValue = hasElements ? first : last;
    }
}
