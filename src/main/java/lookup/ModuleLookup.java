/*
 * Shared singleton lookup with no behavior of its own beyond LookupBase.
 */
package lookup;

final class ModuleLookup extends LookupBase {

    /** The instance. */
    static final ModuleLookup INSTANCE = new ModuleLookup();

}
