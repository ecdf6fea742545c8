package lookup;

import java.util.function.Function;

/**
 * Lookup backed by a {@link Function}.
 */
final class FunctionLookup extends LookupBase {

    /**
     * Creates a new instance.
     *
     * @param function The source function
     * @return a new instance.
     */
    static FunctionLookup of(final Function<?, ?> function) {
        // The function is not checked, so a null function is stored as given.
        return new FunctionLookup(function);
    }

    /** The function to call. */
    private final Function<?, ?> function;

    /**
     * Constructs a new instance.
     *
     * @param function The source function
     */
    private FunctionLookup(final Function<?, ?> function) {
        this.function = function;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Appends the wrapped function's own toString, so debug output shows which function backs
        // this lookup.
        return super.toString() + " [function=" + function + "]";
    }
}
