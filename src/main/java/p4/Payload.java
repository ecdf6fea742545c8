/*
 * Immutable-style pair of a name and an entry list, created through a Builder. The Builder
 * defaults the name to "" and the list to a new ArrayList.
 */
package p4;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Payload {
    private final List entries;
    private final String name;
    /**
     * Built from the defaults, so it has the name "" and an empty entry list.
     */
    private static final Payload DEFAULT_INSTANCE = builder().build();

    Payload(String name, List entries) {
        this.name = name;
        this.entries = entries;
    }

    public static Builder builder() {
        return new Builder();
    }

    public List getEntries() {
        return this.entries;
    }

    public String getName() {
        return this.name;
    }

    public static final class Builder {
        private List entries = new ArrayList();
        private String name = "";

        Builder() {
        }

        public Payload build() {
            // Wraps the builder's current list in an unmodifiable view, not a copy. Later changes
            // to that list, including a list passed to entries, show through in the built Payload.
            return new Payload(this.name, Collections.unmodifiableList(this.entries));
        }

        /**
         * Replaces the default list outright. If null is passed, build throws
         * NullPointerException, because Collections.unmodifiableList rejects null.
         */
        public Builder entries(List entries) {
            this.entries = entries;
            return this;
        }

        /**
         * A null name is stored as is; only the default is "".
         */
        public Builder name(String name) {
            this.name = name;
            return this;
        }
    }
}
