package lookup;

/**
 * Stateless singleton. The private constructor leaves INSTANCE as the only object.
 */
final class ThreadLookup extends LookupBase {

    /** The instance. */
    static final ThreadLookup INSTANCE = new ThreadLookup();

    /**
     * Constructs a new instance.
     */
    private ThreadLookup() {
    }

}
