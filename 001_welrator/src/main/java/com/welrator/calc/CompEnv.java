/*
 * Converts values between Boolean, the numeric wrappers, Character and String for an expression
 * calculator, and holds compile-time scope state. Each castTo* method tries a built-in shortcut,
 * then walks the value's class and its superclasses asking the operator factory for a "cast"
 * operator to the target type. Only when no operator answers does it fall back along a fixed
 * chain: Integer to Short to Byte to Boolean, Long to Integer, Double to Long then Float, Float to
 * Long, and Character to Short. Most convertTo* methods map null to zero or false, try the cast,
 * then lossy numeric narrowing, then "convert" operators. A stack of StackFrame objects and a
 * lazily created static namespace answer name lookups, top frame first.
 */
package com.welrator.calc;

import com.welrator.calc.op.BaseOperatorFactory;
import com.welrator.calc.op.OperatorBinary;
import com.welrator.calc.op.OperatorFactoryIface;
import com.welrator.calc.op.OperatorUnary;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Acts as its own operator factory by delegating to operatorFactory, so every operator evaluated
 * here receives this environment as its first argument and can call back into these conversions.
 */
public class CompEnv implements OperatorFactoryIface {

    /**
     * Starts as the shared BaseOperatorFactory instance and is replaced only through
     * setOperatorFactory.
     */
    OperatorFactoryIface operatorFactory = BaseOperatorFactory.getInstance();
    /**
     * Cached boxed zero and one values, returned for null input and for the boolean branches of
     * the convertTo* methods.
     */
    protected static final Integer INT_ZERO = new Integer(0);
    protected static final Integer INT_ONE = new Integer(1);
    protected static final Long LONG_ZERO = new Long(0);
    protected static final Long LONG_ONE = new Long(1);
    protected static final Short SHORT_ZERO = new Short((short) 0);
    protected static final Short SHORT_ONE = new Short((short) 1);
    protected static final Byte BYTE_ZERO = new Byte((byte) 0);
    protected static final Byte BYTE_ONE = new Byte((byte) 1);
    protected static final Float FLOAT_ZERO = new Float(0.0f);
    protected static final Float FLOAT_ONE = new Float(1.0f);
    protected static final Double DOUBLE_ZERO = new Double(0.0);
    protected static final Double DOUBLE_ONE = new Double(1.0);
    /**
     * Compile-time scope stack whose last element is the top; frames are added and removed only at
     * the tail.
     */
    LinkedList<StackFrame> compStack = new LinkedList<StackFrame>();
    /**
     * Global namespace, null until it is set or until the first declareStaticVar(String, Expr)
     * creates it; the lookups treat null as empty.
     */
    SimpleNamespace statics = null;

    /**
     * A null argument is ignored, so the current factory stays in place.
     */
    public void setOperatorFactory(OperatorFactoryIface operatorFactory) {
        if ( operatorFactory != null ) {
            this.operatorFactory = operatorFactory;
        }
    }

    /**
     * Both find overloads are final and only forward, so replacing operatorFactory changes which
     * operators every cast and convert method sees.
     */
    @Override
    public final OperatorBinary find(String name, Class operand1Type, Class operand2Type) {
        return operatorFactory.find(name, operand1Type, operand2Type);
    }

    @Override
    public final OperatorUnary find(String name, Class operandType) {
        return operatorFactory.find(name, operandType);
    }

    /**
     * Returns a Boolean as is; otherwise asks for a "cast" operator from the value's class, then
     * from each superclass in turn, ending with one query whose operand type is null; for a null
     * value only that null query runs. An operator that throws CalcException or yields null does
     * not stop the walk, and null is returned when nothing succeeds.
     */
    public final Boolean castToBoolean(Object o) {
        if (o instanceof Boolean) {
            return (Boolean) o;
        }
        Class oc = (o != null) ? (o.getClass()) : null;
        OperatorBinary op = null;
        Boolean res;
        while (true) {
            op = find("cast", oc, Boolean.class);
            if (op != null) {
                res = null;
                try {
                    // The target Class is passed as the second operand, matching the second type
                    // given to find.
                    res = (Boolean) op.evaluate(this, o, Boolean.class);
                } catch (CalcException ex) {
                    // ignore, returns null
                }
                if (res != null) {
                    return res;
                }
            }
            if (oc == null) {
                break;
            }
            // Array classes are matched only exactly; their superclass Object is never tried.
            if (oc.isArray()) {
                break;
            }
            oc = oc.getSuperclass();
        }
        return null;
    }

    /**
     * Unlike the cast, null becomes false. A value with no Boolean cast but a Long cast is true
     * when non-zero: with no operators, Integer 5 casts to Long 5 and gives TRUE, Integer 0 gives
     * FALSE. Only after that are "convert" operators tried along the class chain, and null is
     * returned if none succeeds.
     */
    public final Boolean convertToBoolean(Object o) {
        if (o == null) {
            return Boolean.FALSE;
        }
        Boolean res = castToBoolean(o);
        if (res != null) {
            return res;
        }
        Long l = castToLong(o);
        if (l != null) {
            if (l.longValue() != 0) {
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }
        Class oc = (o != null) ? (o.getClass()) : null;
        OperatorBinary op = null;
        while (true) {
            op = find("convert", oc, Boolean.class);
            if (op != null) {
                try {
                    res = (Boolean) op.evaluate(this, o, Boolean.class);
                } catch (CalcException ex) {
                    // ignore, returns null
                }
                if (res != null) {
                    return res;
                }
            }
            if (oc == null) {
                return null;
            }
            if (oc.isArray()) {
                return null;
            }
            oc = oc.getSuperclass();
        }
    }

    /**
     * A Character gives its UTF-16 code, so 'A' gives 65. After the operator walk it falls back to
     * castToShort, which tries castToByte and then castToBoolean, so with no operators a Boolean
     * still casts, TRUE to 1 and FALSE to 0.
     */
    public final Integer castToInteger(Object o) {
        if (o instanceof Integer) {
            return (Integer) o;
        }
        if (o instanceof Character) {
            return new Integer((int) ((Character) o).charValue());
        }
        Class oc = (o != null) ? (o.getClass()) : null;
        OperatorBinary op = null;
        Integer res;
        while (true) {
            op = find("cast", oc, Integer.class);
            if (op != null) {
                res = null;
                try {
                    res = (Integer) op.evaluate(this, o, Integer.class);
                } catch (CalcException ex) {
                    // ignore, returns null
                }
                if (res != null) {
                    return res;
                }
            }
            if (oc == null) {
                break;
            }
            if (oc.isArray()) {
                break;
            }
            oc = oc.getSuperclass();
        }
        // Widening from Short is lossless; this chain never reaches Long, so a Long is not
        // narrowed by the cast.
        Short s = castToShort(o);
        if (s != null) {
            return new Integer((int) s.shortValue());
        }
        return null;
    }

    /**
     * Order matters: exact cast first, then Boolean as 1 or 0, then a Long narrowed to its low 32
     * bits (4294967297L becomes 1), then a Double truncated toward zero (3.9 becomes 3, -3.9
     * becomes -3, NaN becomes 0, 1e20 becomes Integer.MAX_VALUE), and only then "convert"
     * operators. Null becomes INT_ZERO.
     */
    public final Integer convertToInteger(Object o) {
        if (o == null) {
            return INT_ZERO;
        }
        Integer res = castToInteger(o);
        if (res != null) {
            return res;
        }
        Boolean b = castToBoolean(o);
        if (b != null) {
            return b.booleanValue() ? INT_ONE : INT_ZERO;
        }
        Long l = castToLong(o);
        if (l != null) {
            return new Integer((int) l.longValue());
        }
        Double d = castToDouble(o);
        if (d != null) {
            return new Integer((int) d.doubleValue());
        }
        Class oc = (o != null) ? (o.getClass()) : null;
        OperatorBinary op = null;
        while (true) {
            op = find("convert", oc, Integer.class);
            if (op != null) {
                try {
                    res = (Integer) op.evaluate(this, o, Integer.class);
                } catch (CalcException ex) {
                    // ignore, returns null
                }
                if (res != null) {
                    return res;
                }
            }
            if (oc == null) {
                return null;
            }
            if (oc.isArray()) {
                return null;
            }
            oc = oc.getSuperclass();
        }
    }

    /**
     * Falls back to castToInteger and widens, so anything castable to Integer, including a
     * Character ('A' to 65L), also casts to Long.
     */
    public final Long castToLong(Object o) {
        if (o instanceof Long) {
            return (Long) o;
        }
        Class oc = (o != null) ? (o.getClass()) : null;
        OperatorBinary op = null;
        Long res;
        while (true) {
            op = find("cast", oc, Long.class);
            if (op != null) {
                res = null;
                try {
                    res = (Long) op.evaluate(this, o, Long.class);
                } catch (CalcException ex) {
                    // ignore, returns null
                }
                if (res != null) {
                    return res;
                }
            }
            if (oc == null) {
                break;
            }
            if (oc.isArray()) {
                break;
            }
            oc = oc.getSuperclass();
        }
        Integer i = castToInteger(o);
        if (i != null) {
            return new Long((long) i.intValue());
        }
        return null;
    }

    /**
     * Null becomes LONG_ZERO. After the exact cast and the Boolean 1 or 0 step, a Double is
     * truncated toward zero (2.9 to 2, NaN to 0, values beyond the range clamp to Long.MIN_VALUE
     * or Long.MAX_VALUE), then "convert" operators are tried.
     */
    public final Long convertToLong(Object o) {
        if (o == null) {
            return LONG_ZERO;
        }
        Long res = castToLong(o);
        if (res != null) {
            return res;
        }
        Boolean b = castToBoolean(o);
        if (b != null) {
            return b.booleanValue() ? LONG_ONE : LONG_ZERO;
        }
        Double d = castToDouble(o);
        if (d != null) {
            return new Long((long) d.doubleValue());
        }
        Class oc = (o != null) ? (o.getClass()) : null;
        OperatorBinary op = null;
        while (true) {
            op = find("convert", oc, Long.class);
            if (op != null) {
                try {
                    res = (Long) op.evaluate(this, o, Long.class);
                } catch (CalcException ex) {
                    // ignore, returns null
                }
                if (res != null) {
                    return res;
                }
            }
            if (oc == null) {
                return null;
            }
            if (oc.isArray()) {
                return null;
            }
            oc = oc.getSuperclass();
        }
    }

    /**
     * Falls back to castToByte and widens; a Character is not handled directly, so it reaches
     * Short only through an operator.
     */
    public final Short castToShort(Object o) {
        if (o instanceof Short) {
            return (Short) o;
        }
        Class oc = (o != null) ? (o.getClass()) : null;
        OperatorBinary op = null;
        Short res;
        while (true) {
            op = find("cast", oc, Short.class);
            if (op != null) {
                res = null;
                try {
                    res = (Short) op.evaluate(this, o, Short.class);
                } catch (CalcException ex) {
                    // ignore, returns null
                }
                if (res != null) {
                    return res;
                }
            }
            if (oc == null) {
                break;
            }
            if (oc.isArray()) {
                break;
            }
            oc = oc.getSuperclass();
        }
        Byte b = castToByte(o);
        if (b != null) {
            return new Short((short) b.byteValue());
        }
        return null;
    }

    /**
     * Narrowing keeps the low 16 bits: Long 70000 becomes 4464 (70000 - 65536). A Double is first
     * truncated to an int and then narrowed, so 70000.9 also becomes 4464. Null gives SHORT_ZERO.
     */
    public final Short convertToShort(Object o) {
        if (o == null) {
            return SHORT_ZERO;
        }
        Short res = castToShort(o);
        if (res != null) {
            return res;
        }
        Boolean b = castToBoolean(o);
        if (b != null) {
            return b.booleanValue() ? SHORT_ONE : SHORT_ZERO;
        }
        Long l = castToLong(o);
        if (l != null) {
            return new Short((short) l.longValue());
        }
        Double d = castToDouble(o);
        if (d != null) {
            return new Short((short) d.doubleValue());
        }
        Class oc = (o != null) ? (o.getClass()) : null;
        OperatorBinary op = null;
        while (true) {
            op = find("convert", oc, Short.class);
            if (op != null) {
                try {
                    res = (Short) op.evaluate(this, o, Short.class);
                } catch (CalcException ex) {
                    // ignore, returns null
                }
                if (res != null) {
                    return res;
                }
            }
            if (oc == null) {
                return null;
            }
            if (oc.isArray()) {
                return null;
            }
            oc = oc.getSuperclass();
        }
    }

    /**
     * End of the integral fallback chain: with no Byte cast operator, a value castable to Boolean
     * becomes BYTE_ONE or BYTE_ZERO, which is how castToShort, castToInteger and castToLong also
     * accept Booleans.
     */
    public final Byte castToByte(Object o) {
        if (o instanceof Byte) {
            return (Byte) o;
        }
        Class oc = (o != null) ? (o.getClass()) : null;
        OperatorBinary op = null;
        Byte res;
        while (true) {
            op = find("cast", oc, Byte.class);
            if (op != null) {
                res = null;
                try {
                    res = (Byte) op.evaluate(this, o, Byte.class);
                } catch (CalcException ex) {
                    // ignore, returns null
                }
                if (res != null) {
                    return res;
                }
            }
            if (oc == null) {
                break;
            }
            if (oc.isArray()) {
                break;
            }
            oc = oc.getSuperclass();
        }
        Boolean b = castToBoolean(o);
        if (b != null) {
            if (b.booleanValue()) {
                return BYTE_ONE;
            } else {
                return BYTE_ZERO;
            }
        }
        return null;
    }

    /**
     * Long 300 keeps its low 8 bits and becomes 44; Double 300.7 truncates to 300 and then also
     * becomes 44; a Boolean gives 1 or 0 and null gives BYTE_ZERO.
     */
    public final Byte convertToByte(Object o) {
        if (o == null) {
            return BYTE_ZERO;
        }
        Byte res = castToByte(o);
        if (res != null) {
            return res;
        }
        Boolean b = castToBoolean(o);
        if (b != null) {
            return b.booleanValue() ? BYTE_ONE : BYTE_ZERO;
        }
        Long l = castToLong(o);
        if (l != null) {
            return new Byte((byte) l.longValue());
        }
        Double d = castToDouble(o);
        if (d != null) {
            return new Byte((byte) d.doubleValue());
        }
        Class oc = (o != null) ? (o.getClass()) : null;
        OperatorBinary op = null;
        while (true) {
            op = find("convert", oc, Byte.class);
            if (op != null) {
                try {
                    res = (Byte) op.evaluate(this, o, Byte.class);
                } catch (CalcException ex) {
                    // ignore, returns null
                }
                if (res != null) {
                    return res;
                }
            }
            if (oc == null) {
                return null;
            }
            if (oc.isArray()) {
                return null;
            }
            oc = oc.getSuperclass();
        }
    }

    /**
     * After the operator walk it tries castToLong before castToFloat, so integral and Boolean
     * values go through Long (Integer 7 becomes 7.0) and only values with no Long cast use the
     * Float path. A Long above 2^53 may lose precision, and Float 0.1f widens to
     * 0.10000000149011612.
     */
    public final Double castToDouble(Object o) {
        if (o instanceof Double) {
            return (Double) o;
        }
        Class oc = (o != null) ? (o.getClass()) : null;
        OperatorBinary op = null;
        Double res;
        while (true) {
            op = find("cast", oc, Double.class);
            if (op != null) {
                res = null;
                try {
                    res = (Double) op.evaluate(this, o, Double.class);
                } catch (CalcException ex) {
                    // ignore, returns null
                }
                if (res != null) {
                    return res;
                }
            }
            if (oc == null) {
                break;
            }
            if (oc.isArray()) {
                break;
            }
            oc = oc.getSuperclass();
        }
        Long l = castToLong(o);
        if (l != null) {
            return new Double((double) l.longValue());
        } else {
            Float f = castToFloat(o);
            if (f != null) {
                return new Double(f.floatValue());
            }
        }
        return null;
    }

    /**
     * No separate Long or Float step is needed because castToDouble already tries both; null gives
     * DOUBLE_ZERO.
     */
    public final Double convertToDouble(Object o) {
        if (o == null) {
            return DOUBLE_ZERO;
        }
        Double res = castToDouble(o);
        if (res != null) {
            return res;
        }
        Boolean b = castToBoolean(o);
        if (b != null) {
            return b.booleanValue() ? DOUBLE_ONE : DOUBLE_ZERO;
        }
        Class oc = (o != null) ? (o.getClass()) : null;
        OperatorBinary op = null;
        while (true) {
            op = find("convert", oc, Double.class);
            if (op != null) {
                try {
                    res = (Double) op.evaluate(this, o, Double.class);
                } catch (CalcException ex) {
                    // ignore, returns null
                }
                if (res != null) {
                    return res;
                }
            }
            if (oc == null) {
                return null;
            }
            if (oc.isArray()) {
                return null;
            }
            oc = oc.getSuperclass();
        }
    }

    /**
     * Falls back only to castToLong, so a Double reaches Float only through an operator, directly
     * or via a Long cast. Long 16777217 becomes 16777216.0f because a float keeps 24 significant
     * bits.
     */
    public final Float castToFloat(Object o) {
        if (o instanceof Float) {
            return (Float) o;
        }
        Class oc = (o != null) ? (o.getClass()) : null;
        OperatorBinary op = null;
        Float res;
        while (true) {
            op = find("cast", oc, Float.class);
            if (op != null) {
                res = null;
                try {
                    res = (Float) op.evaluate(this, o, Float.class);
                } catch (CalcException ex) {
                    // ignore, returns null
                }
                if (res != null) {
                    return res;
                }
            }
            if (oc == null) {
                break;
            }
            if (oc.isArray()) {
                break;
            }
            oc = oc.getSuperclass();
        }
        Long l = castToLong(o);
        if (l != null) {
            return new Float((float) l.longValue());
        }
        return null;
    }

    /**
     * When no Float cast exists, a Double cast is narrowed, so Double 0.1 becomes 0.1f and values
     * beyond the float range become infinity; null gives FLOAT_ZERO.
     */
    public final Float convertToFloat(Object o) {
        if (o == null) {
            return FLOAT_ZERO;
        }
        Float res = castToFloat(o);
        if (res != null) {
            return res;
        }
        Boolean b = castToBoolean(o);
        if (b != null) {
            return b.booleanValue() ? FLOAT_ONE : FLOAT_ZERO;
        }
        Double d = castToDouble(o);
        if (d != null) {
            return new Float((float) d.doubleValue());
        }
        Class oc = (o != null) ? (o.getClass()) : null;
        OperatorBinary op = null;
        while (true) {
            op = find("convert", oc, Float.class);
            if (op != null) {
                try {
                    res = (Float) op.evaluate(this, o, Float.class);
                } catch (CalcException ex) {
                    // ignore, returns null
                }
                if (res != null) {
                    return res;
                }
            }
            if (oc == null) {
                return null;
            }
            if (oc.isArray()) {
                return null;
            }
            oc = oc.getSuperclass();
        }
    }

    /**
     * Falls back to castToShort and reinterprets the 16 bits as a char, so Short 66 gives 'B' and
     * Short -1 gives the char 65535.
     */
    public final Character castToChar(Object o) {
        if (o instanceof Character) {
            return (Character) o;
        }
        Class oc = (o != null) ? (o.getClass()) : null;
        OperatorBinary op = null;
        Character res;
        while (true) {
            op = find("cast", oc, Character.class);
            if (op != null) {
                res = null;
                try {
                    res = (Character) op.evaluate(this, o, Character.class);
                } catch (CalcException ex) {
                    // ignore - return null
                }
                if (res != null) {
                    return res;
                }
            }
            if (oc == null) {
                break;
            }
            if (oc.isArray()) {
                break;
            }
            oc = oc.getSuperclass();
        }
        Short s = castToShort(o);
        if (s != null) {
            return (char) s.intValue();
        }
        return null;
    }

    /**
     * Has no null check of its own: null reaches convertToInteger, which maps it to 0, so the
     * result is the char 0 unless a cast operator answers first. Any value convertible to Integer
     * becomes the char of its low 16 bits; with no operators, Double 65.7 converts to 65 and then
     * to 'A'.
     */
    public final Character convertToChar(Object o) {
        Character res = castToChar(o);
        if (res != null) {
            return res;
        }
        // convertToInteger returns null only for a non-null value it cannot handle, and then the
        // "convert" operators for Character are tried.
        Integer i = convertToInteger(o);
        if (i != null) {
            return (char) i.intValue();
        }
        Class oc = (o != null) ? (o.getClass()) : null;
        OperatorBinary op = null;
        while (true) {
            op = find("convert", oc, Character.class);
            if (op != null) {
                try {
                    res = (Character) op.evaluate(this, o, Character.class);
                } catch (CalcException ex) {
                    // ignore, returns null
                }
                if (res != null) {
                    return res;
                }
            }
            if (oc == null) {
                return null;
            }
            if (oc.isArray()) {
                return null;
            }
            oc = oc.getSuperclass();
        }
    }

    /**
     * Null gives the four-letter text "null". String, Character, Number and Boolean values use
     * their standard text (Integer 42 gives "42", Double 1.0 gives "1.0") before any operator is
     * consulted, so cast operators cannot change how those types are rendered.
     */
    public final String castToString(Object o) {
        if (o == null) {
            return "null";
        }
        if (o instanceof String) {
            return (String) o;
        }
        if (o instanceof Character) {
            return String.valueOf(((Character) o).charValue());
        }
        if (o instanceof Number) {
            return String.valueOf(o);
        }
        if (o instanceof Boolean) {
            return String.valueOf(o);
        }
        Class oc = (o != null) ? (o.getClass()) : null;
        OperatorBinary op = null;
        String res;
        while (true) {
            op = find("cast", oc, String.class);
            if (op != null) {
                res = null;
                try {
                    res = (String) op.evaluate(this, o, String.class);
                } catch (CalcException ex) {
                    // ignore, returns null
                }
                if (res != null) {
                    return res;
                }
            }
            if (oc == null) {
                break;
            }
            if (oc.isArray()) {
                break;
            }
            oc = oc.getSuperclass();
        }
        return null;
    }

    /**
     * castToString returns "null" for a null value, so the walk below starts from a real class. If
     * no "convert" operator answers, o.toString() is returned, which for arrays is the default
     * Object form.
     */
    public final String convertToString(Object o) {
        String res = castToString(o);
        if (res != null) {
            return res;
        }
        Class oc = (o != null) ? (o.getClass()) : null;
        OperatorBinary op = null;
        while (true) {
            op = find("convert", oc, String.class);
            if (op != null) {
                try {
                    res = (String) op.evaluate(this, o, String.class);
                } catch (CalcException ex) {
                    // ignore, returns null
                }
                if (res != null) {
                    return res;
                }
            }
            if (oc == null) {
                return o.toString();
            }
            if (oc.isArray()) {
                return o.toString();
            }
            oc = oc.getSuperclass();
        }
    }

    /**
     * Returns o unchanged when it is already an instance of castTo, which is never true for null.
     * It sends the nine wrapper and String classes to their typed casts and otherwise walks o's
     * class chain for a generic "cast" operator. Primitive classes such as int.class are not equal
     * to the wrapper classes, so they reach the generic walk.
     */
    public final Object castTo(Class castTo, Object o) {
        if (castTo.isInstance(o)) {
            return o;
        }
        if (castTo.equals(Boolean.class)) {
            return castToBoolean(o);
        }
        if (castTo.equals(Integer.class)) {
            return castToInteger(o);
        }
        if (castTo.equals(Double.class)) {
            return castToDouble(o);
        }
        if (castTo.equals(String.class)) {
            return castToString(o);
        }
        if (castTo.equals(Byte.class)) {
            return castToByte(o);
        }
        if (castTo.equals(Character.class)) {
            return castToChar(o);
        }
        if (castTo.equals(Long.class)) {
            return castToLong(o);
        }
        if (castTo.equals(Short.class)) {
            return castToShort(o);
        }
        if (castTo.equals(Float.class)) {
            return castToFloat(o);
        }
        // A failing or null-returning operator moves the search on to the superclass; null input
        // gets a single lookup with a null operand type.
        Class oc = (o != null) ? (o.getClass()) : null;
        OperatorBinary op = null;
        Object res;
        while (true) {
            op = find("cast", oc, castTo);
            if (op != null) {
                res = null;
                try {
                    res = op.evaluate(this, o, castTo);
                } catch (CalcException ex) {
                    // ignore
                }
                if (res != null) {
                    return res;
                }
            }
            if (oc == null) {
                return null;
            }
            if (oc.isArray()) {
                return null;
            }
            oc = oc.getSuperclass();
        }
    }

    /**
     * Casts an array or List of dim levels so that its innermost elements are castTo instances.
     * dim must be at least 1, or a NullPointerException naming the arguments is thrown. If nothing
     * has to change, the original object is returned; otherwise the result is a new Vector, not an
     * array, built level by level. Null elements stay null, any non-null element that fails to
     * cast makes the whole call return null, and a value that is neither array nor List gives
     * null.
     */
    public final Object castArrayTo(Class castTo, int dim, Object o) {
        if (dim <= 0) {
            throw new NullPointerException("BUG! Array dimension cannot be zero or negative! castArrayTo( castTo=" + castTo + "; dim=" + dim + "; o=" + o + " )");
        }
        if (dim == 1) {
            // An array whose component type already fits, such as an Integer[] cast to Number, is
            // returned as is. An int[] cast to Integer is not, because int.class is not assignable
            // to Integer, so its boxed elements are copied. With no operators, Integer[]{1, null,
            // 3} cast to Long gives a Vector of 1L, null, 3L.
            if (o.getClass().isArray()) {
                if (castTo.isAssignableFrom(o.getClass().getComponentType())) {
                    return o;
                }
                // component type does not match - cast item by item
                Vector res = new Vector(Array.getLength(o));
                for (int i = 0; i < Array.getLength(o); i++) {
                    Object item = Array.get(o, i);
                    // item's may be null - do not attempt for nulls
                    if (item != null) {
                        item = castTo(castTo, item);
                        if (item == null) {
                            return null; // not working - failure
                        }
                    }
                    res.add(item);
                }
                return res;
            } else {
                // A List is returned unchanged only if every non-null element is already a castTo
                // instance; the first mismatch stops the scan and the list is rebuilt as a Vector
                // of cast elements.
                if (o instanceof List) {
                    boolean isOk = true;
                    for (Iterator iter = ((List) o).iterator(); iter.hasNext();) {
                        Object item = iter.next();
                        // items may be null - do not check them
                        if (item != null) {
                            if (!castTo.isInstance(item)) {
                                isOk = false;
                                break;
                            }
                        }
                    }
                    if (isOk) {
                        return o;
                    }
                    Vector res = new Vector(((List) o).size());
                    for (Iterator iter = ((List) o).iterator(); iter.hasNext();) {
                        Object item = iter.next();
                        // items may be null - do not cast them
                        if (item != null) {
                            item = castTo(castTo, item);
                            if (item == null) {
                                return null;
                            }
                        }
                        res.add(item);
                    }
                    return res;
                }
            }
        } else {
            // For dim above 1, each non-null element is cast again with one dimension less, so an
            // element that is neither array nor List makes the whole result null.
            if (o.getClass().isArray()) {
                Vector res = new Vector(Array.getLength(o));
                for (int i = 0; i < Array.getLength(o); i++) {
                    Object item = Array.get(o, i);
                    if (item != null) {
                        item = castArrayTo(castTo, dim - 1, item);
                        if (item == null) {
                            return null; // not working - failure
                        }
                    }
                    res.add(item);
                }
                return res;
            } else {
                if (o instanceof List) {
                    Vector res = new Vector(((List) o).size());
                    for (Iterator iter = ((List) o).iterator(); iter.hasNext();) {
                        Object item = iter.next();
                        if (item != null) {
                            item = castArrayTo(castTo, dim - 1, item);
                            if (item == null) {
                                return null; // not working - failure
                            }
                        }
                        res.add(item);
                    }
                    return res;
                }
            }
        }
        // Reached when o is neither an array nor a List, at any dimension.
        return null;
    }

    /**
     * Same dispatch as castTo, but to the convertTo* methods and "convert" operators, so null
     * becomes zero, false or the text "null" for the numeric, Boolean and String targets.
     */
    public final Object convertTo(Class convTo, Object o) {
        if (convTo.isInstance(o)) {
            return o;
        }
        if (convTo.equals(Boolean.class)) {
            return convertToBoolean(o);
        }
        if (convTo.equals(Integer.class)) {
            return convertToInteger(o);
        }
        if (convTo.equals(Double.class)) {
            return convertToDouble(o);
        }
        if (convTo.equals(String.class)) {
            return convertToString(o);
        }
        if (convTo.equals(Byte.class)) {
            return convertToByte(o);
        }
        if (convTo.equals(Character.class)) {
            return convertToChar(o);
        }
        if (convTo.equals(Long.class)) {
            return convertToLong(o);
        }
        if (convTo.equals(Short.class)) {
            return convertToShort(o);
        }
        if (convTo.equals(Float.class)) {
            return convertToFloat(o);
        }

        Class oc = (o != null) ? (o.getClass()) : null;
        OperatorBinary op = null;
        Object res;
        while (true) {
            op = find("convert", oc, convTo);
            if (op != null) {
                res = null;
                try {
                    res = op.evaluate(this, o, convTo);
                } catch (CalcException ex) {
                    // ignore - don't raise exception
                }
                if (res != null) {
                    return res;
                }
            }
            if (oc == null) {
                return null;
            }
            if (oc.isArray()) {
                return null;
            }
            oc = oc.getSuperclass();
        }
    }

    // compilation

    public StackFrame pushCompFrame() {
        // Defaults to inheriting from the current top frame.
        return pushCompFrame(true);
    }

    /**
     * With inherit true, the new frame is built from the current top frame, which is null when the
     * stack is empty; with false it uses the no-argument constructor.
     */
    public StackFrame pushCompFrame(boolean inherit) {
        if (inherit) {
            return pushCompFrame(new StackFrame(peekCompFrame()));
        }
        return pushCompFrame(new StackFrame());
    }

    /**
     * Returns the same frame so a caller can push it and keep a reference in one step;
     * popCompFrame removes the most recently pushed frame.
     */
    public StackFrame pushCompFrame(StackFrame frame) {
        compStack.addLast(frame);
        return frame;
    }

    public StackFrame peekCompFrame() {
        // Checked first because LinkedList.getLast throws NoSuchElementException on an empty list;
        // here an empty stack yields null instead.
        if (compStack.isEmpty()) {
            return null;
        }
        return compStack.getLast();
    }

    public StackFrame popCompFrame() {
        // A pop on an empty stack returns null rather than throwing.
        if (compStack.isEmpty()) {
            return null;
        }
        return compStack.removeLast();
    }

    /**
     * Replaces the whole namespace; null clears it, after which lookups return null until
     * declareStaticVar creates a new one.
     */
    public void setStaticNamespace(SimpleNamespace namespace) {
        statics = namespace;
    }

    public SimpleNamespace getStaticNamespace() {
        return statics;
    }

    /**
     * Make available a new global variable with the following name.
     *
     */
    public void declareStaticVar(String name, Expr expr) {
        // Lazy creation lets the first declaration work without a prior setStaticNamespace call.
        if (statics == null) {
            statics = new SimpleNamespace();
        }
        statics.declareVar(name,expr);
    }

    /**
     * Make available a new global variable with the following name.
     *
     */
    public VariableSlot declareStaticVar(String name, Class clazz, int dimension) {
        // Declares a slot with no initial value by passing null through the private overload.
        return declareStaticVar(name, clazz, dimension,null);
    }

    /**
     * Make available a new global variable with the following name.
     *
     */
    private VariableSlot declareStaticVar(String name, Class clazz, int dimension, Object value) {
        // The slot is handed to the (String, Expr) overload, so it is registered in the static
        // namespace, which is created if absent, and is also returned to the caller.
        VariableSlot slot = new VariableSlot(name, clazz, dimension, value);
        declareStaticVar(name, slot);
        return slot;
    }

    public Expr staticLookup(ExprName exprName) {
        // With no static namespace there is nothing to find, so both lookup overloads return null.
        if (statics != null) {
            return statics.lookup(exprName);
        }
        return null;
    }

    public Expr staticLookup(String name) {
        if (statics != null) {
            return statics.lookup(name);
        }
        return null;
    }

    /**
     * The top frame answers first, and only a null there falls through to the statics, so a frame
     * entry shadows a global of the same name. No other frame on compStack is queried here.
     */
    public Expr compLookup(ExprName exprName) {
        StackFrame topFrame = peekCompFrame();
        if (topFrame != null) {
            Expr result = topFrame.lookup(exprName);
            if (result != null) {
                return result;
            }
        }
        return staticLookup(exprName);
    }

    /**
     * Translates backslash escapes in a literal's text; surrounding quotes are not removed. For
     * the characters a, backslash, t, b the result is a, a tab, b. The supported escapes are
     * quote, apostrophe, backslash, b, f, n, r and t; any other throws NullPointerException naming
     * the character. A single trailing backslash sets the escape flag with no character left and
     * is dropped.
     */
    static protected String unescapeStringLiteral(String literal) {
        StringBuilder sb = new StringBuilder();
        boolean isEscape = false;
        for (int pos = 0; pos < literal.length(); pos++) {
            char ch = literal.charAt(pos);

            // In escape mode, ch is replaced by the character it names and escape mode ends before
            // the append below.
            if (isEscape) {
                switch (ch) {
                    case '"':
                        ch = '"';
                        isEscape = false;
                        break;
                    case '\'':
                        ch = '\'';
                        isEscape = false;
                        break;
                    case '\\':
                        ch = '\\';
                        isEscape = false;
                        break;
                    case 'b':
                        ch = '\b';
                        isEscape = false;
                        break;
                    case 'f':
                        ch = '\f';
                        isEscape = false;
                        break;
                    case 'n':
                        ch = '\n';
                        isEscape = false;
                        break;
                    case 'r':
                        ch = '\r';
                        isEscape = false;
                        break;
                    case 't':
                        ch = '\t';
                        isEscape = false;
                        break;
                    default:
                        throw new NullPointerException("String-Literal Escape character '\\" + ch + "' is not implemented!");
                }
            } else if (ch == '\\') {
                // The backslash itself is never appended; continue skips the append for it.
                isEscape = true;
                continue;
            }
            sb.append(ch);
        }
        return sb.toString();
    }
}
