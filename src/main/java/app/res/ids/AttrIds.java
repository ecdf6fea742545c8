/*
 * Holds one raw attribute resource id as a named constant.
 */
package app.res.ids;

public abstract class AttrIds {
    public static final int ID_7F010026=2130772006;
}
