package lookup;

/**
 * INSTANCE carries a null bundle name. Package code can create further instances with a name
 * through the constructors.
 */
final class BundleLookup extends LookupBase {

    /** The instance. */
    static final BundleLookup INSTANCE = new BundleLookup();

    /** The bundle name. */
    private final String bundleName;

    /**
     * Constructs a new instance without a bundle name.
     */
    BundleLookup() {
        // A null bundle name shows as "bundleName=null" in toString.
        this(null);
    }

    /**
     * Constructs a new instance.
     *
     * @param bundleName the bundle name
     */
    BundleLookup(final String bundleName) {
        this.bundleName = bundleName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return super.toString() + " [bundleName=" + bundleName + "]";
    }
}
