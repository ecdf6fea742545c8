package callback;

/**
 * Called with the item that the user picked from a list.
 */
public interface OnItemSelectListener<T> {
    void onItemSelected(T item);
}
