/*
 * Contract for animating a view in and out, reporting its state and accepting a target direction
 * and a progress value.
 */
package ui.animation;

public interface VisibilityController {
    void setProgress(float progress);
    void setTargetState(int state);
    void hide();
    int getState();
    void show();
}
