/*
 * Closed int range with step 1, built on IntProgression. Equality, hashing and text use only first
 * and last, and any two empty ranges count as equal.
 */
package root.range;

public final class IntRange extends IntProgression {
    public static final IntRange Companion;
    public static final IntRange EMPTY;

    @Override
    public boolean equals(Object other) {
        if (other instanceof IntRange) {
            if (isEmpty() && ((IntRange) other).isEmpty()) {
                return true;
            }
            IntRange intRange = (IntRange) other;
            if (this.first == intRange.first && this.last == intRange.last) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Every empty range hashes to -1, which matches equals treating them all alike. For
        // example 1..0 and 5..2 both give -1, while 2..3 gives 2*31+3 = 65.
        int hash = -1;
        if (!isEmpty()) {
            hash = (this.first * 31) + this.last;
        }
        return hash;
    }

    @Override
    public boolean isEmpty() {
        return this.first > this.last;
    }

    @Override
    public String toString() {
        return this.first + ".." + this.last;
    }

    public IntRange(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }

    static {
        Companion = null;
        // 1..0 is empty because first > last.
        EMPTY = new IntRange(1, 0);
    }
}
