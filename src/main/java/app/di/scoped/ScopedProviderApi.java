package app.di.scoped;

/**
 * Declares no members of its own; it only extends x8.a_2.
 */
public interface ScopedProviderApi extends x8.a_2 {
}
