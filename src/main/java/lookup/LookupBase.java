package lookup;

/**
 * Base class of {@link KeyLookup} implementations.
 */
abstract class LookupBase implements KeyLookup {

    /** The separator. */
    protected static final String SEPARATOR = String.valueOf(':');

}
