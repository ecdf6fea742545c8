/*
 * Shared singleton lookup with no behavior of its own beyond LookupBase.
 */
package lookup;

final class TypeLookup extends LookupBase {

    static final TypeLookup INSTANCE = new TypeLookup();

}
