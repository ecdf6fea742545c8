package widget;

import androidx.constraintlayout.solver.widgets.ConstraintWidget;

import java.util.ArrayList;

/**
 * Container widget. Children keep insertion order, and each child's parent link is set through x0.
 */
public abstract class WidgetGroup extends ConstraintWidget {
    public ArrayList children = new ArrayList<>();

    public WidgetGroup() {
    }

    public ArrayList getChildren() {
        return this.children;
    }

    public abstract void layoutChildren();

    /**
     * Detaches the child and clears its parent link by passing null.
     */
    public void removeChild(ConstraintWidget widget) {
        this.children.remove(widget);
        widget.x0(null);
    }

    public void removeAllChildren() {
        this.children.clear();
    }

    @Override // androidx.constraintlayout.solver.widgets.ConstraintWidget
    public void Z() {
        this.children.clear();
        super.Z();
    }

    /**
     * A widget that already has a parent is first removed from that group, so it sits in one group
     * at a time.
     */
    public void addChild(ConstraintWidget widget) {
        this.children.add(widget);
        if (widget.H() != null) {
            ((WidgetGroup) widget.H()).removeChild(widget);
        }
        widget.x0(this);
    }

    @Override // androidx.constraintlayout.solver.widgets.ConstraintWidget
    public void b0(androidx.constraintlayout.solver.c_2 cache) {
        super.b0(cache);
        int size = this.children.size();
        for (int i = 0; i < size; i++) {
            ((ConstraintWidget) this.children.get(i)).b0(cache);
        }
    }
}
