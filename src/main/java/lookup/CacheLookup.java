package lookup;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Lookup backed by a static concurrent cache.
 */
class CacheLookup extends LookupBase {

    /**
     * Static, so every CacheLookup instance shares one map. Keys and values are untyped.
     */
    private static final ConcurrentHashMap cache = new ConcurrentHashMap<>();

    /** The instance. */
    static final CacheLookup INSTANCE = new CacheLookup();

    /**
     * Constructs a new instance.
     */
    CacheLookup() {
    }

}
