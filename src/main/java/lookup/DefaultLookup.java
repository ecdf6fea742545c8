package lookup;

/**
 * Stateless singleton. The private constructor leaves INSTANCE as the only object.
 */
final class DefaultLookup extends LookupBase {

    /** The instance. */
    static final DefaultLookup INSTANCE = new DefaultLookup();

    /**
     * Constructs a new instance.
     */
    private DefaultLookup() {
    }

}
