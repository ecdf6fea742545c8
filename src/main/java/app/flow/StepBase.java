/*
 * Base for steps tagged with an integer kind fixed at construction. Subclasses override empty
 * hooks, and the final methods decide which hooks run and in what order.
 */
package app.flow;

public abstract class StepBase {
    private final int kind;

    protected StepBase(int kind) {
        this.kind = kind;
    }

    public int getKind() {
        return kind;
    }

    protected void onPrepare() {}
    protected void onExit() {}
    protected void onExecute() {}

    public final void execute() {
        onExecute();
    }

    // Runs the preparation hook first, then the exit hook.
    public final void prepareAndExit() {
        onPrepare();
        onExit();
    }
}
