package pip;

/**
 * Marks an activity that may enter picture-in-picture mode when the user leaves it.
 */
public interface PipActivity {
}
