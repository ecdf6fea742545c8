package O8;

import Q8.e_2;

import R8.f_2;

/**
 * Counterpart of a_2: serialize writes the given value out through the encoder argument.
 */
public interface c_2 {
    public e_2 getDescriptor();

    public void serialize(f_2 encoder, Object value);
}
