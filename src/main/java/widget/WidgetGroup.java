/*
 * Keeps an ordered child list for a constraint widget and keeps each child's parent link in step
 * with it. Subclasses supply layoutChildren.
 */
package widget;

import androidx.constraintlayout.solver.widgets.ConstraintWidget;

import java.util.ArrayList;

/**
 * Container widget. Children keep insertion order, and each child's parent link is set through setParent.
 */
public abstract class WidgetGroup extends ConstraintWidget {
    public ArrayList children = new ArrayList<>();

    public WidgetGroup() {
    }

    public ArrayList getChildren() {
        return this.children;
    }

    public abstract void layoutChildren();

    public void removeChild(ConstraintWidget widget) {
        this.children.remove(widget);
        widget.setParent(null);
    }

    /**
     * Empties only the list; the children's parent links are left unchanged.
     */
    public void removeAllChildren() {
        this.children.clear();
    }

    @Override // androidx.constraintlayout.solver.widgets.ConstraintWidget
    public void reset() {
        // The list is cleared before the base reset runs.
        this.children.clear();
        super.reset();
    }

    public void addChild(ConstraintWidget widget) {
        this.children.add(widget);
        // A child that already has a parent is removed from that parent's list first, and only
        // then is this group set as its parent. The old parent is cast to WidgetGroup.
        if (widget.getParent() != null) {
            ((WidgetGroup) widget.getParent()).removeChild(widget);
        }
        widget.setParent(this);
    }

    @Override // androidx.constraintlayout.solver.widgets.ConstraintWidget
    public void resetSolverVariables(androidx.constraintlayout.solver.Cache cache) {
        super.resetSolverVariables(cache);
        // Solver variables are reset on this widget and then on each child, in insertion order.
        int size = this.children.size();
        for (int i = 0; i < size; i++) {
            ((ConstraintWidget) this.children.get(i)).resetSolverVariables(cache);
        }
    }
}
