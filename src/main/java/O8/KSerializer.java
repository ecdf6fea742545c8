package O8;

import kotlinx.serialization.descriptors.SerialDescriptor;

/**
 * Joins SerializationStrategy and DeserializationStrategy; both declare getDescriptor returning
 * SerialDescriptor, re-declared here once.
 */
public interface KSerializer extends SerializationStrategy, DeserializationStrategy {

    @Override
    public SerialDescriptor getDescriptor();
}
