/*
 * Immutable pair of long start and end values, created through a Builder in which both default to
 * 0; it has the same shape as Range.
 */
package p4;

public final class Span {
    private final long end;
    private final long start;
    /**
     * Equals start 0, end 0.
     */
    private static final Span DEFAULT_INSTANCE = builder().build();

    /**
     * Values are stored without any ordering or sign check.
     */
    Span(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public static Builder builder() {
        return new Builder();
    }

    public long getEnd() {
        return this.end;
    }

    public long getStart() {
        return this.start;
    }

    public static final class Builder {
        private long start = 0;
        private long end = 0;

        Builder() {
        }

        /**
         * Example: builder().start(5).end(2).build() yields a Span with start 5 and end 2, left
         * unchecked.
         */
        public Span build() {
            return new Span(this.start, this.end);
        }

        public Builder end(long end) {
            this.end = end;
            return this;
        }

        public Builder start(long start) {
            this.start = start;
            return this;
        }
    }
}
