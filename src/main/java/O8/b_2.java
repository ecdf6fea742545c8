package O8;

import Q8.e_2;

/**
 * Joins c_2 and a_2; both declare getDescriptor returning Q8.e_2, re-declared here once.
 */
public interface b_2 extends c_2, a_2 {

    @Override
    public e_2 getDescriptor();
}
