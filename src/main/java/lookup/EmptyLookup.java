package lookup;

/**
 * Singleton typed as LookupBase. The private constructor leaves INSTANCE as the only object.
 */
final class EmptyLookup extends LookupBase {

    /** The instance. */
    static final LookupBase INSTANCE = new EmptyLookup();

    /**
     * Constructs a new instance.
     */
    private EmptyLookup() {
    }

}
