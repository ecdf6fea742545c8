package lookup;

/**
 * Stateless singleton. The private constructor leaves INSTANCE as the only object.
 */
final class ProcessLookup extends LookupBase {

    /** The instance. */
    static final ProcessLookup INSTANCE = new ProcessLookup();

    /**
     * Constructs a new instance.
     */
    private ProcessLookup() {
    }

}
