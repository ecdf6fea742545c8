package lookup;

/**
 * Stateless singleton. The private constructor leaves INSTANCE as the only object.
 */
final class ArgumentLookup extends LookupBase {

    /** The instance. */
    static final ArgumentLookup INSTANCE = new ArgumentLookup();

    /**
     * Constructs a new instance.
     */
    private ArgumentLookup() {
    }

}
