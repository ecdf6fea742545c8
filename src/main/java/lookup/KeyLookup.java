package lookup;

/**
 * The type of the lookups that {@link LookupRegistry} hands out. It declares no method: the
 * lookups here keep their sources and look nothing up themselves.
 */
public interface KeyLookup {
}
