/*
 * Concrete step with kind 0 that keeps every StepBase hook as an empty no-op.
 */
package app.flow;

public class SimpleStep extends StepBase {
    public SimpleStep() {
        super(0);
    }
}
