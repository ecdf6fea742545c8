package app.di.scoped;

import javax.inject.Provider;

/**
 * Declares no members of its own; it only extends Provider.
 */
public interface ScopedProviderApi extends Provider {
}
