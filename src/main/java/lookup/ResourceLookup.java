package lookup;

/**
 * Stateless singleton. The private constructor leaves INSTANCE as the only object.
 */
final class ResourceLookup extends LookupBase {

    /** The instance. */
    static final ResourceLookup INSTANCE = new ResourceLookup();

    /**
     * Constructs a new instance.
     */
    private ResourceLookup() {
    }

}
