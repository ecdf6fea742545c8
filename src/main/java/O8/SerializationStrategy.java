package O8;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Encoder;

/**
 * Counterpart of DeserializationStrategy: serialize writes the given value out through the encoder argument.
 */
public interface SerializationStrategy {
    public SerialDescriptor getDescriptor();

    public void serialize(Encoder encoder, Object value);
}
