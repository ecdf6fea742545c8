/*
 * Contract for decoding one value from a kotlinx Decoder, with getDescriptor giving the
 * SerialDescriptor of its shape.
 */
package O8;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;

public interface DeserializationStrategy {
    public SerialDescriptor getDescriptor();

    public Object deserialize(Decoder decoder);
}
