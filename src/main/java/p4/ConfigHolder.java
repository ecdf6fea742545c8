/*
 * Immutable wrapper around a single Range, created through a Builder. The Builder's config starts
 * as null, and build wraps whichever Range was set last, null included.
 */
package p4;

public final class ConfigHolder {
    private final Range config;
    /**
     * Created during class initialization from an empty builder, so its config is null.
     */
    private static final ConfigHolder DEFAULT_INSTANCE = builder().build();

    ConfigHolder(Range range) {
        this.config = range;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Range getConfig() {
        return this.config;
    }

    public static final class Builder {
        private Range config = null;

        Builder() {
        }

        /**
         * Each call makes a new ConfigHolder from the current config, so one builder can produce
         * several holders.
         */
        public ConfigHolder build() {
            return new ConfigHolder(this.config);
        }

        public Builder config(Range range) {
            this.config = range;
            return this;
        }
    }
}
