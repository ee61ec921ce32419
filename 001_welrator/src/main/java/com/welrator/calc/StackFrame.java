package com.welrator.calc;

/**
 * A frame of local variables. A frame made with a parent also sees the parent's names, its own
 * names hiding the parent's.
 */
public class StackFrame extends SimpleNamespace {

    private final StackFrame parent;

    public StackFrame() {
        this(null);
    }

    public StackFrame(StackFrame parent) {
        this.parent = parent;
    }

    public void declareVar(String name, Class clazz, Object value) {
        // Dimension 0 marks a plain value, not an array.
        declareVar(name, new VariableSlot(name, clazz, 0, value));
    }

    @Override
    public Expr lookup(ExprName name) {
        Expr result = super.lookup(name);
        // The parent is asked only when this frame has no entry, so local names hide the parent's.
        if (result == null && parent != null) {
            return parent.lookup(name);
        }
        return result;
    }
}
