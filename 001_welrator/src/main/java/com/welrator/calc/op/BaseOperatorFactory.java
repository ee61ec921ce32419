/*
 * Answers an operator lookup by name and operand classes with an operator object, or null when the
 * combination is not supported. find sorts the operand classes into a kind, such as the wider
 * numeric kind of the two, two Booleans, two Strings or any values, and returns a Typed operator
 * that carries the kind and does the work when evaluated, converting numbers with the
 * environment's castToLong or castToDouble. Unary minus and complement reuse Typed by supplying 0
 * or -1 as the left operand. One shared instance is handed out, and no operator holds mutable
 * state.
 */
package com.welrator.calc.op;

import com.welrator.calc.CalcException;
import com.welrator.calc.CompEnv;

import java.util.Arrays;
import java.util.List;

/**
 * The operators of the base types. Numbers follow Java's binary promotion (Byte, Short, Character
 * and Integer compute as int, then long, float, double), a String on either side of "+"
 * concatenates, and "convert" parses a String into a number or a Boolean. No "cast" operators are
 * defined: CompEnv's own widening rules cover the value-keeping casts of the base types.
 */
public class BaseOperatorFactory implements OperatorFactoryIface {

    private static final BaseOperatorFactory INSTANCE = new BaseOperatorFactory();

    /**
     * The numeric kinds are ordered by width, so Math.max of two kinds is the promoted kind: Short
     * and Float give FLOAT, Integer and Long give LONG.
     */
    private static final int INT = 0;
    private static final int LONG = 1;
    private static final int FLOAT = 2;
    private static final int DOUBLE = 3;
    private static final int BOOLEAN = 4;
    private static final int STRING = 5;
    private static final int ANY = 6;

    private static final List<String> ARITHMETIC = Arrays.asList("+", "-", "*", "/", "%");
    private static final List<String> COMPARISON = Arrays.asList("<", "<=", ">", ">=", "==", "!=");
    private static final List<String> BITWISE = Arrays.asList("&", "|", "^", "<<", ">>");
    /**
     * Booleans take only these three of the bitwise operators; shifts need integer operands.
     */
    private static final List<String> LOGICAL = Arrays.asList("&", "|", "^");

    public static OperatorFactoryIface getInstance() {
        return INSTANCE;
    }

    /**
     * Numeric kind of a class, -1 for a class that is not a number.
     */
    private static int kind(Class c) {
        if (c == Double.class) {
            return DOUBLE;
        }
        if (c == Float.class) {
            return FLOAT;
        }
        if (c == Long.class) {
            return LONG;
        }
        // Character counts as a number, so a char plus an int gives an Integer.
        if (c == Integer.class || c == Short.class || c == Byte.class || c == Character.class) {
            return INT;
        }
        return -1;
    }

    @Override
    public OperatorBinary find(String name, Class operand1Type, Class operand2Type) {
        // PARSE reads its second operand as the target class, so only the first operand's class
        // decides here.
        if ("convert".equals(name)) {
            return (operand1Type == String.class) ? PARSE : null;
        }
        // Concatenation is chosen before the numeric checks, so a String with any other value,
        // even null, picks concatenation.
        if ("+".equals(name) && (operand1Type == String.class || operand2Type == String.class)) {
            return CONCAT;
        }
        int k1 = kind(operand1Type);
        int k2 = kind(operand2Type);
        if (k1 >= 0 && k2 >= 0) {
            int k = Math.max(k1, k2);
            // Bitwise operators need both kinds at LONG or below, so 1.5 & 1 finds no operator and
            // the caller reports it as undefined.
            if (ARITHMETIC.contains(name) || COMPARISON.contains(name) || (k <= LONG && BITWISE.contains(name))) {
                return new Typed(name, k);
            }
            return null;
        }
        if (operand1Type == Boolean.class && operand2Type == Boolean.class && LOGICAL.contains(name)) {
            return new Typed(name, BOOLEAN);
        }
        // Numeric pairs never reach this point, so 1 == 1L compares values and is true, whereas
        // equals on an Integer and a Long would give false; any other pair, including nulls,
        // compares with equals.
        if ("==".equals(name) || "!=".equals(name)) {
            return new Typed(name, ANY);
        }
        // Strings are ordered only for < <= > >=; == and != on two Strings were taken by the check
        // above and use equals.
        if (operand1Type == String.class && operand2Type == String.class && COMPARISON.contains(name)) {
            return new Typed(name, STRING);
        }
        return null;
    }

    @Override
    public OperatorUnary find(String name, Class operandType) {
        // ! accepts a value of any class and leaves the boolean test to the environment at
        // evaluation.
        if ("!".equals(name)) {
            return NOT;
        }
        int k = kind(operandType);
        if (("-".equals(name) && k >= 0) || ("~".equals(name) && k >= 0 && k <= LONG)) {
            // -x is computed as 0 - x and ~x as -1 ^ x
            final boolean negate = "-".equals(name);
            final Typed op = new Typed(negate ? "-" : "^", k);
            return new OperatorUnary() {
                @Override
                public Object evaluate(CompEnv env, Object operand) throws CalcException {
                    // The constant is an Integer, so the kind alone decides the result type: -x
                    // for a Byte 5 gives Integer -5, and ~5 gives -1 ^ 5 = -6.
                    return op.evaluate(env, negate ? 0 : -1, operand);
                }
            };
        }
        return null;
    }

    /**
     * The result of a comparison operator for cmp below, at or above zero.
     */
    private static Boolean relation(String name, int cmp) {
        switch (name) {
            case "<":
                return cmp < 0;
            case "<=":
                return cmp <= 0;
            case ">":
                return cmp > 0;
            case ">=":
                return cmp >= 0;
            case "==":
                return cmp == 0;
            default:
                return cmp != 0;
        }
    }

    private static final OperatorBinary CONCAT = new OperatorBinary() {
        @Override
        public Object evaluate(CompEnv env, Object operand1, Object operand2) {
            return env.convertToString(operand1) + env.convertToString(operand2);
        }
    };

    /**
     * Parses the trimmed text, e.g. " 12" gives 12 for Integer; "true" and "false" (any case)
     * give Booleans. Text that does not parse, or a number out of the target's range, fails.
     */
    private static final OperatorBinary PARSE = new OperatorBinary() {
        @Override
        public Object evaluate(CompEnv env, Object operand1, Object operand2) throws CalcException {
            // find hands PARSE only String first operands, so this cast cannot fail.
            String s = ((String) operand1).trim();
            try {
                if (operand2 == Integer.class) {
                    return Integer.valueOf(s);
                }
                if (operand2 == Long.class) {
                    return Long.valueOf(s);
                }
                if (operand2 == Short.class) {
                    return Short.valueOf(s);
                }
                if (operand2 == Byte.class) {
                    return Byte.valueOf(s);
                }
                if (operand2 == Double.class) {
                    return Double.valueOf(s);
                }
                if (operand2 == Float.class) {
                    return Float.valueOf(s);
                }
            } catch (NumberFormatException ex) {
                throw new CalcException(null, "Cannot convert \"" + s + "\" to " + ((Class) operand2).getSimpleName());
            }
            // Boolean text is checked after the try; any other target class, or text other than
            // true or false for Boolean, gives null.
            if (operand2 == Boolean.class && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false"))) {
                return Boolean.valueOf(s);
            }
            return null;
        }
    };

    private static final OperatorUnary NOT = new OperatorUnary() {
        @Override
        public Object evaluate(CompEnv env, Object operand) throws CalcException {
            Boolean b = env.convertToBoolean(operand);
            if (b == null) {
                throw new CalcException(null, "Not a boolean value: " + operand);
            }
            return !b;
        }
    };

    /**
     * An operator on two values of the given kind: numbers, two Booleans (&amp;, |, ^ with both
     * sides evaluated), two Strings (compared by their char codes) or any values (== and !=,
     * two nulls being equal).
     */
    private static class Typed extends OperatorBinary {
        final String name;
        final int kind;

        Typed(String name, int kind) {
            this.name = name;
            this.kind = kind;
        }

        @Override
        public Object evaluate(CompEnv env, Object operand1, Object operand2) throws CalcException {
            if (kind == ANY) {
                // Two nulls are equal and null against a value is unequal; != flips the equality
                // result.
                return "!=".equals(name) != ((operand1 == null) ? (operand2 == null) : operand1.equals(operand2));
            }
            if (kind == STRING) {
                // compareTo orders by UTF-16 char codes, so "B" < "a" is true.
                return relation(name, ((String) operand1).compareTo((String) operand2));
            }
            if (kind == BOOLEAN) {
                // The casts cannot fail: find makes the BOOLEAN kind only for two Booleans.
                boolean a = (Boolean) operand1;
                boolean b = (Boolean) operand2;
                return "&".equals(name) ? a & b : ("|".equals(name) ? a | b : a ^ b);
            }
            if (kind >= FLOAT) {
                double a = env.castToDouble(operand1);
                double b = env.castToDouble(operand2);
                if (COMPARISON.contains(name)) {
                    // NaN compares unequal to everything, as in Java
                    if (Double.isNaN(a) || Double.isNaN(b)) {
                        return "!=".equals(name);
                    }
                    return relation(name, (a < b) ? -1 : ((a > b) ? 1 : 0));
                }
                double r = "+".equals(name) ? a + b : "-".equals(name) ? a - b : "*".equals(name) ? a * b : "/".equals(name) ? a / b : a % b;
                // Float operands are computed in double and narrowed afterwards; division by zero
                // here gives an infinity or NaN, not an error.
                return (kind == FLOAT) ? (Object) (float) r : (Object) r;
            }
            // Integer kinds compute in long and box narrows INT results, so Integer.MAX_VALUE + 1
            // wraps to Integer.MIN_VALUE as in Java.
            long a = env.castToLong(operand1);
            long b = env.castToLong(operand2);
            switch (name) {
                case "+":
                    return box(a + b);
                case "-":
                    return box(a - b);
                case "*":
                    return box(a * b);
                case "/":
                case "%":
                    // Only integer division and remainder fail on zero; the check comes before the
                    // operation, which would otherwise throw ArithmeticException.
                    if (b == 0) {
                        throw new CalcException(null, "Division by zero");
                    }
                    return box("/".equals(name) ? a / b : a % b);
                case "&":
                    return box(a & b);
                case "|":
                    return box(a | b);
                case "^":
                    return box(a ^ b);
                case "<<":
                    // An INT shift uses Java's int shift, whose distance is taken modulo 32, so 1
                    // << 33 gives 2; a LONG shift takes it modulo 64.
                    return (kind == INT) ? (Object) ((int) a << b) : (Object) (a << b);
                case ">>":
                    return (kind == INT) ? (Object) ((int) a >> b) : (Object) (a >> b);
                default:
                    return relation(name, Long.compare(a, b));
            }
        }

        private Object box(long v) {
            return (kind == INT) ? (Object) (int) v : (Object) v;
        }
    }
}
