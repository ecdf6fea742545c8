package O8;

import R8.e_2;

/**
 * Implementations build and return a plain Object from what the decoder argument supplies.
 */
public interface a_2 {
    public Q8.e_2 getDescriptor();

    public Object deserialize(e_2 decoder);
}
