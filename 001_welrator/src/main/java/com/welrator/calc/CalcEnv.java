package com.welrator.calc;

import java.util.ArrayList;
import java.util.List;

/**
 * Run-time environment of an evaluation: the operators, conversions and static namespace of a
 * CompEnv, plus a frame stack and the namespaces added by the caller.
 */
public class CalcEnv extends CompEnv {

    private StackFrame topFrame = null;
    private final List<NamespaceIface> namespaces = new ArrayList<NamespaceIface>();

    /**
     * A null namespace is ignored. Namespaces are asked in the order they were added.
     */
    public void addNamespace(NamespaceIface namespace) {
        if (namespace != null) {
            namespaces.add(namespace);
        }
    }

    /**
     * The new frame becomes the top and sees the names of the frame below it.
     */
    public StackFrame pushFrame() {
        // topFrame starts as null, so the first pushed frame has no parent.
        topFrame = new StackFrame(topFrame);
        return topFrame;
    }

    /**
     * The top frame is asked first, then the namespaces, then the static namespace.
     */
    public Expr lookup(ExprName name) {
        // Frame names hide namespace names, earlier namespaces hide later ones, and the static
        // namespace is asked last.
        if (topFrame != null) {
            Expr result = topFrame.lookup(name);
            if (result != null) {
                return result;
            }
        }
        for (NamespaceIface namespace : namespaces) {
            Expr result = namespace.lookup(name);
            if (result != null) {
                return result;
            }
        }
        // Null when no source knows the name; ExprName then reports it as unknown.
        return staticLookup(name);
    }
}
