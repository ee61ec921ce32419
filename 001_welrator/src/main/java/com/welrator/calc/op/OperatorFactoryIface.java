package com.welrator.calc.op;

/**
 * Finds the operator for a name and the classes of its operands. A null operand class stands for
 * a null value. For "cast" and "convert" the second class is the target type. Null means the
 * operator is not defined for these classes.
 */
public interface OperatorFactoryIface {

    OperatorBinary find(String name, Class operand1Type, Class operand2Type);

    /**
     * The unary lookup. Null when the operator has no form for this operand class.
     */
    OperatorUnary find(String name, Class operandType);
}
