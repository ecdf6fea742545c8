/*
 * Immutable pair of long start and end values, created through a Builder in which both default to
 * 0.
 */
package p4;

public final class Range {
    private final long end;
    private final long start;
    /**
     * Equals start 0, end 0.
     */
    private static final Range DEFAULT_INSTANCE = builder().build();

    /**
     * No ordering check is made, so negative values or a start after the end are stored exactly as
     * given.
     */
    Range(long start, long end) {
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
        private long end = 0;
        private long start = 0;

        Builder() {
        }

        /**
         * Example: builder().start(10).end(4).build() yields start 10, end 4, unchanged.
         */
        public Range build() {
            return new Range(this.start, this.end);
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
