package lookup;

/**
 * Stateless singleton. The private constructor leaves INSTANCE as the only object.
 */
final class LocaleLookup extends LookupBase {

    /** The instance. */
    static final LocaleLookup INSTANCE = new LocaleLookup();

    /**
     * Constructs a new instance.
     */
    private LocaleLookup() {
    }

}
