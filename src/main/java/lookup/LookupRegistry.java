package lookup;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.Function;

/**
 * Registry of the shared lookup instances.
 */
public final class LookupRegistry {

    /**
     * Singleton instance.
     */
    public static final LookupRegistry INSTANCE = new LookupRegistry();

    /**
     * Converts a Base64-encoded string in the ISO 8859-1 charset to non-encoded one.
     *
     * @see StandardCharsets#ISO_8859_1
     */
    static final FunctionLookup base64DecodeLookup = FunctionLookup.of((Function<String, String>) LookupRegistry::base64Decode);

    /**
     * Converts a string (in the ISO 8859-1 charset) to a Base64-encoded one.
     *
     * @see StandardCharsets#ISO_8859_1
     */
    static final FunctionLookup base64EncodeLookup = FunctionLookup.of((Function<String, String>) LookupRegistry::base64Encode);

    /**
     * Looks up from {@link System#getenv(String)}.
     */
    static final FunctionLookup envLookup = FunctionLookup.of((Function<String, String>) System::getenv);

    /**
     * Returns null.
     */
    static final FunctionLookup nullLookup = FunctionLookup.of((Function<String, String>) LookupRegistry::returnNull);

    /**
     * Looks up from {@link System#getProperty(String)}.
     */
    static final FunctionLookup propertyLookup = FunctionLookup.of((Function<String, String>) System::getProperty);

    /**
     * ISO 8859-1 maps each byte to exactly one char, so any decoded bytes yield a string. For
     * example, "SGk=" decodes to "Hi". Invalid Base64 throws IllegalArgumentException, and a null
     * key throws NullPointerException.
     */
    private static String base64Decode(final String key) {
        return new String(Base64.getDecoder().decode(key), StandardCharsets.ISO_8859_1);
    }

    private static String base64Encode(final String key) {
        // Chars above U+00FF have no ISO 8859-1 byte and become '?' before encoding. For example,
        // "Hi" encodes to "SGk=".
        return Base64.getEncoder().encodeToString(key.getBytes(StandardCharsets.ISO_8859_1));
    }

    /**
     * The key is ignored, so every lookup through nullLookup yields null.
     */
    private static String returnNull(final String key) {
        return null;
    }

    /**
     * Private, so INSTANCE is the only registry.
     */
    private LookupRegistry() {
    }

    /**
     * Returns a lookup that converts a Base64-encoded string in the ISO 8859-1 charset to a non-encoded one.
     *
     * @return a lookup that converts a Base64-encoded string in the ISO 8859-1 charset to a non-encoded one
     */
    public KeyLookup getBase64Decoder() {
        // Every getter here returns a shared static instance, never a new object.
        return base64DecodeLookup;
    }

    /**
     * Returns a lookup that converts a string (in the ISO 8859-1 charset) to a Base64-encoded one.
     *
     * @return a lookup that converts a string (in the ISO 8859-1 charset) to a Base64-encoded one
     */
    public KeyLookup getBase64Encoder() {
        return base64EncodeLookup;
    }

    /**
     * Returns the shared cache lookup.
     *
     * @return the shared cache lookup
     */
    public KeyLookup getCacheLookup() {
        return CacheLookup.INSTANCE;
    }

    public KeyLookup getDefaultLookup() {
        return DefaultLookup.INSTANCE;
    }

    public KeyLookup getArgumentLookup() {
        return ArgumentLookup.INSTANCE;
    }

    /**
     * Returns a lookup that looks up from {@link System#getenv(String)}.
     *
     * @return a lookup that looks up from {@link System#getenv(String)}.
     */
    public KeyLookup getEnvLookup() {
        // An unset variable comes back as null from System.getenv. A null key throws
        // NullPointerException.
        return envLookup;
    }

    public KeyLookup getEmptyLookup() {
        return EmptyLookup.INSTANCE;
    }

    public KeyLookup getClassLookup() {
        return ClassLookup.INSTANCE;
    }

    public KeyLookup getPackageLookup() {
        return PackageLookup.INSTANCE;
    }

    public KeyLookup getThreadLookup() {
        return ThreadLookup.INSTANCE;
    }

    public KeyLookup getBundleLookup() {
        return BundleLookup.INSTANCE;
    }

    public KeyLookup getResourceLookup() {
        return ResourceLookup.INSTANCE;
    }

    /**
     * Returns a lookup that looks up from {@link System#getProperty(String)}.
     *
     * @return a lookup that looks up from {@link System#getProperty(String)}.
     */
    public KeyLookup getPropertyLookup() {
        // An unset property comes back as null. A null key throws NullPointerException.
        return propertyLookup;
    }

    public KeyLookup getTypeLookup() {
        return TypeLookup.INSTANCE;
    }

    public KeyLookup getModuleLookup() {
        return ModuleLookup.INSTANCE;
    }

    public KeyLookup getLocaleLookup() {
        return LocaleLookup.INSTANCE;
    }

    public KeyLookup getProcessLookup() {
        return ProcessLookup.INSTANCE;
    }
}
