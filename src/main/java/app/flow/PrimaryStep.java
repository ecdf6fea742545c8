/*
 * Abstract step whose kind is always 1; subclasses supply behaviour by overriding the StepBase
 * hooks.
 */
package app.flow;

public abstract class PrimaryStep extends StepBase {
    public PrimaryStep() {
        super(1);
    }
}
