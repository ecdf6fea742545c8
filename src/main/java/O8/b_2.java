package O8;

import kotlinx.serialization.descriptors.SerialDescriptor;

/**
 * Joins c_2 and a_2; both declare getDescriptor returning SerialDescriptor, re-declared here once.
 */
public interface b_2 extends c_2, a_2 {

    @Override
    public SerialDescriptor getDescriptor();
}
