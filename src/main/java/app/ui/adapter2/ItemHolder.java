/*
 * Holds an untyped list of items in one public field, with no behavior.
 */
package app.ui.adapter2;

import java.util.List;

public class ItemHolder {
    public List items;
}
