package lookup;

/**
 * Stateless singleton. The private constructor leaves INSTANCE as the only object.
 */
final class ClassLookup extends LookupBase {

    /** The instance. */
    static final ClassLookup INSTANCE = new ClassLookup();

    /**
     * Constructs a new instance.
     */
    private ClassLookup() {
    }

}
