/*
 * Immutable request combining a Span, a list of Payload items, a ConfigHolder and a label,
 * assembled through a Builder. Its fields are read back only through getters. toByteArray passes
 * the whole object to ProtoEncoder.encode, so any field change must be matched there.
 */
package p4;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import m4.ProtoEncoder;

public final class Request2 {
    private final Span span;
    private final List items;
    private final ConfigHolder config;
    private final String label;
    /**
     * Built from the defaults: span and config are null, items is empty and label is "".
     */
    private static final Request2 DEFAULT_INSTANCE = builder().build();

    Request2(Span span, List items, ConfigHolder config, String label) {
        this.span = span;
        this.items = items;
        this.config = config;
        this.label = label;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getLabel() {
        return this.label;
    }

    public ConfigHolder getConfig() {
        return this.config;
    }

    public List getItems() {
        return this.items;
    }

    public Span getSpan() {
        return this.span;
    }

    /**
     * Serialization is delegated entirely, so the null span or config of an unset builder reaches
     * the encoder unchanged.
     */
    public byte[] toByteArray() {
        return ProtoEncoder.encode(this);
    }

    public static final class Builder {
        private ConfigHolder config = null;
        /**
         * Each Builder owns a fresh list. addItem appends to it in call order, keeping duplicates
         * and, since ArrayList allows them, nulls.
         */
        private List items = new ArrayList();
        private String label = "";
        private Span span = null;

        Builder() {
        }

        public Builder addItem(Payload payload) {
            this.items.add(payload);
            return this;
        }

        public Request2 build() {
            // The list is wrapped in an unmodifiable view rather than copied. Items added to the
            // same builder after build also appear in the Request2 already built.
            return new Request2(this.span, Collections.unmodifiableList(this.items), this.config, this.label);
        }

        public Builder label(String label) {
            this.label = label;
            return this;
        }

        public Builder config(ConfigHolder configHolder) {
            this.config = configHolder;
            return this;
        }

        public Builder span(Span span) {
            this.span = span;
            return this;
        }
    }
}
