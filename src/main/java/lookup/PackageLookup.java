package lookup;

/**
 * Stateless singleton. The private constructor leaves INSTANCE as the only object.
 */
final class PackageLookup extends LookupBase {

    /** The instance. */
    static final PackageLookup INSTANCE = new PackageLookup();

    /**
     * Constructs a new instance.
     */
    private PackageLookup() {
    }

}
