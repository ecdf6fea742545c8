package O8;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Encoder;

/**
 * Counterpart of a_2: serialize writes the given value out through the encoder argument.
 */
public interface c_2 {
    public SerialDescriptor getDescriptor();

    public void serialize(Encoder encoder, Object value);
}
