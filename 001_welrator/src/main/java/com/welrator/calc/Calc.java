/*
 * Turns a source string into a tree of expression nodes, wrapped in a CompiledExpr. compile primes
 * the scanner, then parseLevel recurses through LEVELS down to parseUnary and parsePrimary; every
 * parse step consumes tokens through next, which fills the shared token fields and advances pos.
 * Names known to the compile-time environment are bound while parsing, and others are resolved at
 * evaluation. The nested node classes evaluate against a CalcEnv and look their operators up by
 * the run-time classes of the operand values.
 */
package com.welrator.calc;

import com.welrator.calc.op.OperatorBinary;
import com.welrator.calc.op.OperatorUnary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Compiler of Calc expressions, a recursive-descent parser with Java's operator precedence:
 * <pre>
 *   ||   &amp;&amp;   |   ^   &amp;   == !=   &lt; &lt;= &gt; &gt;=   &lt;&lt; &gt;&gt;   + -   * / %
 *   unary - ! ~, a cast such as (byte) x, ( expr ), { expr, ... }
 * </pre>
 * Literals: 12, 0x1F (int, or long when larger or with an L suffix), 2.5, 1e3, "text", 'c' (with
 * the escapes of CompEnv.unescapeStringLiteral), true, false, null. Names, e.g. arg or
 * lights.kitchen, resolve through the CompEnv at compile time or the CalcEnv at run time.
 * Operators are found through the environment's operator factory by the classes of the values;
 * &amp;&amp; and || convert their operands to Boolean, a cast converts with CompEnv.convertTo, and
 * { ... } gives a Vector of its values.
 */
public final class Calc {

    /**
     * Precedence from loosest to tightest; the row index is parseLevel's argument, so moving a row
     * changes how expressions group, and each row's operators are left-associative.
     */
    private static final String[][] LEVELS = {
        {"||"}, {"&&"}, {"|"}, {"^"}, {"&"}, {"==", "!="}, {"<", "<=", ">", ">="}, {"<<", ">>"}, {"+", "-"}, {"*", "/", "%"}
    };
    /**
     * Every operator token the scanner accepts. next tries two characters before one, so <= is one
     * token, while a lone = or an unlisted character such as @ is a compile error.
     */
    private static final List<String> OPERATORS = Arrays.asList(
        "||", "&&", "==", "!=", "<=", ">=", "<<", ">>",
        "+", "-", "*", "/", "%", "<", ">", "!", "~", "&", "|", "^", "(", ")", "{", "}", ",");
    private static final Map<String, Class> TYPES = Map.of(
        "boolean", Boolean.class, "byte", Byte.class, "short", Short.class, "int", Integer.class,
        "long", Long.class, "float", Float.class, "double", Double.class, "char", Character.class,
        "String", String.class);

    private static final int EOF = 0;
    private static final int LITERAL = 1;
    private static final int NAME = 2;
    private static final int OPERATOR = 3;

    private final CompEnv env;
    private final String src;
    private int pos = 0;
    private int tokType;
    private int tokPos;
    private String tokText;
    private Object tokValue;

    private Calc(CompEnv env, String src) {
        this.env = env;
        this.src = src;
    }

    public static CompiledExpr compile(CompEnv env, String source) throws CompileException {
        Calc calc = new Calc(env, source);
        calc.next();
        Expr root = calc.parseLevel(0);
        // Text left after one full expression, such as the ) in 1 + 2), is an error instead of
        // being ignored.
        if (calc.tokType != EOF) {
            throw calc.error(calc.tokPos, "Unexpected '" + calc.tokText + "'");
        }
        return new CompiledExpr(source, root);
    }

    // parser

    private Expr parseLevel(int level) throws CompileException {
        if (level == LEVELS.length) {
            return parseUnary();
        }
        Expr left = parseLevel(level + 1);
        // The loop builds left-associative trees: 8 - 3 - 2 becomes (8 - 3) - 2, giving 3 rather
        // than 7. Operators of tighter levels were already consumed by the recursive call.
        while (tokType == OPERATOR && Arrays.asList(LEVELS[level]).contains(tokText)) {
            String op = tokText;
            int at = tokPos;
            next();
            Expr right = parseLevel(level + 1);
            // The node is placed at its operator, so a fault in the operation points there and not
            // at the left operand.
            left = new Binary(op, left, right).at(src, at);
        }
        return left;
    }

    private Expr parseUnary() throws CompileException {
        int at = tokPos;
        // Prefix operators recurse, so they bind tighter than every binary operator: -a * b is
        // (-a) * b, and --x nests two nodes, since -- is not a token.
        if (isOperator("-") || isOperator("!") || isOperator("~")) {
            String op = tokText;
            next();
            return new Unary(op, null, parseUnary()).at(src, at);
        }
        if (isOperator("(")) {
            next();
            // A type name right after ( makes a cast, which applies only to the next unary
            // expression: (int) a + b casts a, not the sum.
            if (tokType == NAME && TYPES.containsKey(tokText)) {
                Class type = TYPES.get(tokText);
                next();
                expect(")");
                return new Unary(null, type, parseUnary()).at(src, at);
            }
            Expr inner = parseLevel(0);
            expect(")");
            return inner;
        }
        return parsePrimary();
    }

    private Expr parsePrimary() throws CompileException {
        int at = tokPos;
        if (tokType == LITERAL) {
            Object value = tokValue;
            next();
            return new Const(value).at(src, at);
        }
        // The compile-time environment is asked once here; a non-null answer stays bound for every
        // evaluation, while null leaves the name to the CalcEnv at run time.
        if (tokType == NAME && !TYPES.containsKey(tokText)) {
            ExprName name = new ExprName(tokText);
            name.at(src, at);
            name.bind(env.compLookup(name));
            next();
            return name;
        }
        if (isOperator("{")) {
            next();
            List<Expr> items = new ArrayList<Expr>();
            // Empty braces give an empty list. A trailing comma, as in {1,}, fails because
            // parseLevel then meets the closing brace.
            if (!isOperator("}")) {
                items.add(parseLevel(0));
                while (isOperator(",")) {
                    next();
                    items.add(parseLevel(0));
                }
            }
            expect("}");
            return new ArrayLit(items).at(src, at);
        }
        if (tokType == EOF) {
            throw error(at, "Unexpected end of expression");
        }
        throw error(at, "Unexpected '" + tokText + "'");
    }

    private boolean isOperator(String op) {
        return tokType == OPERATOR && tokText.equals(op);
    }

    private void expect(String op) throws CompileException {
        if (!isOperator(op)) {
            throw error(tokPos, "Expected '" + op + "'" + ((tokType == EOF) ? " at end of expression" : " instead of '" + tokText + "'"));
        }
        next();
    }

    private CompileException error(int at, String message) {
        // The Const node carries only the source and offset, so a compile error reports line and
        // column like an evaluation error.
        return new CompileException(new Const(null).at(src, at), message);
    }

    // scanner

    private void next() throws CompileException {
        while (pos < src.length() && Character.isWhitespace(src.charAt(pos))) {
            pos++;
        }
        tokPos = pos;
        tokValue = null;
        if (pos >= src.length()) {
            tokType = EOF;
            tokText = "";
            return;
        }
        char ch = src.charAt(pos);
        if (Character.isDigit(ch)) {
            scanNumber();
        } else if (ch == '"' || ch == '\'') {
            scanQuoted(ch);
        } else if (Character.isLetter(ch) || ch == '_') {
            scanName();
        } else {
            tokType = OPERATOR;
            String two = src.substring(pos, Math.min(pos + 2, src.length()));
            tokText = OPERATORS.contains(two) ? two : String.valueOf(ch);
            if (!OPERATORS.contains(tokText)) {
                throw error(pos, "Unexpected character '" + ch + "'");
            }
            pos += tokText.length();
        }
    }

    private void scanNumber() throws CompileException {
        tokType = LITERAL;
        // After 0x the digits are scanned without the prefix; 0x with no hex digit leaves them
        // empty, and the parse below reports a malformed number.
        boolean hex = src.startsWith("0x", pos) || src.startsWith("0X", pos);
        int start = hex ? pos + 2 : pos;
        pos = start;
        boolean isDouble = false;
        while (pos < src.length()) {
            char ch = src.charAt(pos);
            if (Character.isDigit(ch) || (hex && Character.digit(ch, 16) >= 0)) {
                pos++;
            } else if (!hex && (ch == '.' || ch == 'e' || ch == 'E')) {
                isDouble = true;
                pos++;
                if ((ch == 'e' || ch == 'E') && pos < src.length() && (src.charAt(pos) == '+' || src.charAt(pos) == '-')) {
                    pos++;
                }
            } else {
                break;
            }
        }
        String digits = src.substring(start, pos);
        // An L suffix is taken only for integer literals; in 2.5L scanning stops at the L, which
        // the check below then refuses.
        boolean isLong = !isDouble && pos < src.length() && (src.charAt(pos) == 'L' || src.charAt(pos) == 'l');
        if (isLong) {
            pos++;
        }
        tokText = src.substring(tokPos, pos);
        // A letter, digit or underscore right after the literal, as in 12abc or 0x1G, is refused
        // rather than starting a new token.
        if (pos < src.length() && (Character.isLetterOrDigit(src.charAt(pos)) || src.charAt(pos) == '_')) {
            throw error(tokPos, "Malformed number '" + tokText + src.charAt(pos) + "'");
        }
        try {
            if (isDouble) {
                tokValue = Double.valueOf(digits);
                return;
            }
            // Up to 16 hex digits fit as an unsigned long; a larger value, or a decimal beyond the
            // long range, throws and becomes a malformed-number error.
            long value = hex ? Long.parseUnsignedLong(digits, 16) : Long.parseLong(digits);
            // like Java, hex up to 0xFFFFFFFF is an int, e.g. 0xFFFFFFFF gives -1
            boolean isInt = !isLong && (hex ? (value >>> 32) == 0 : (value == (int) value));
            // A decimal literal is an int only when it fits, so 3000000000 becomes a Long; with
            // the L suffix the literal is always a Long.
            tokValue = isInt ? (Object) (int) value : (Object) value;
        } catch (NumberFormatException ex) {
            throw error(tokPos, "Malformed number '" + tokText + "'");
        }
    }

    private void scanQuoted(char quote) throws CompileException {
        tokType = LITERAL;
        pos++;
        // A backslash skips the next character, so an escaped quote does not close the literal; a
        // backslash as the last character runs past the end and the literal is reported as
        // unterminated.
        while (pos < src.length() && src.charAt(pos) != quote) {
            pos += (src.charAt(pos) == '\\') ? 2 : 1;
        }
        if (pos >= src.length()) {
            throw error(tokPos, "Unterminated " + ((quote == '"') ? "string" : "character") + " literal");
        }
        tokText = src.substring(tokPos, ++pos);
        String text;
        try {
            text = CompEnv.unescapeStringLiteral(tokText.substring(1, tokText.length() - 1));
        } catch (NullPointerException ex) {
            // CompEnv reports an unknown escape this way
            throw error(tokPos, ex.getMessage());
        }
        // The quotes are stripped before unescaping; a character literal must unescape to exactly
        // one character, so '\n' passes while 'ab' and '' fail.
        if (quote == '"') {
            tokValue = text;
        } else if (text.length() == 1) {
            tokValue = text.charAt(0);
        } else {
            throw error(tokPos, "A character literal holds one character: " + tokText);
        }
    }

    /**
     * A name is one or more identifiers joined by dots, e.g. lights.kitchen.
     */
    private void scanName() {
        while (pos < src.length()) {
            char ch = src.charAt(pos);
            // A dot continues the name only before a letter or underscore, so lights.kitchen is
            // one name, while in a.1 the name stops at a and the dot is then refused as an
            // operator.
            boolean dotted = ch == '.' && pos + 1 < src.length() && (Character.isLetter(src.charAt(pos + 1)) || src.charAt(pos + 1) == '_');
            if (!Character.isLetterOrDigit(ch) && ch != '_' && !dotted) {
                break;
            }
            pos++;
        }
        tokText = src.substring(tokPos, pos);
        tokType = NAME;
        if (tokText.equals("true") || tokText.equals("false") || tokText.equals("null")) {
            tokType = LITERAL;
            tokValue = tokText.equals("null") ? null : Boolean.valueOf(tokText);
        }
    }

    // expression nodes

    private static Class classOf(Object value) {
        return (value != null) ? value.getClass() : null;
    }

    private static String typeName(Object value) {
        return (value != null) ? value.getClass().getSimpleName() : "null";
    }

    private static class Const extends Expr {
        final Object value;

        Const(Object value) {
            this.value = value;
        }

        @Override
        public Object eval(CalcEnv env) {
            return value;
        }
    }

    /**
     * An operator on one value, or a cast when type is set.
     */
    private static class Unary extends Expr {
        final String op;
        final Class type;
        final Expr operand;

        Unary(String op, Class type, Expr operand) {
            this.op = op;
            this.type = type;
            this.operand = operand;
        }

        @Override
        public Object eval(CalcEnv env) throws CalcException {
            Object value = operand.eval(env);
            if (type != null) {
                Object result = env.convertTo(type, value);
                if (result == null) {
                    throw new CalcException(this, "Cannot convert " + typeName(value) + " to " + type.getSimpleName());
                }
                return result;
            }
            // Operators are chosen on each evaluation from the run-time class of the value, so the
            // same node can run different operators.
            OperatorUnary operator = env.find(op, classOf(value));
            if (operator == null) {
                throw new CalcException(this, "Operator '" + op + "' is not defined for " + typeName(value));
            }
            try {
                return operator.evaluate(env, value);
            } catch (CalcException ex) {
                throw new CalcException(this, ex.getMessage());
            }
        }
    }

    /**
     * An operator on two values. &amp;&amp; and || convert their sides to Boolean, and the right
     * side is evaluated only when the left side does not decide.
     */
    private static class Binary extends Expr {
        final String op;
        final Expr left;
        final Expr right;

        Binary(String op, Expr left, Expr right) {
            this.op = op;
            this.left = left;
            this.right = right;
        }

        @Override
        public Object eval(CalcEnv env) throws CalcException {
            Object a = left.eval(env);
            if (op.equals("&&") || op.equals("||")) {
                boolean isAnd = op.equals("&&");
                // For && a false left side returns false and for || a true one returns true,
                // without evaluating the right side; e.g. x != null && x > 0 skips the comparison
                // when x is null. The result is always a Boolean, never a raw operand.
                if (truth(env, a) != isAnd) {
                    return !isAnd;
                }
                return truth(env, right.eval(env));
            }
            Object b = right.eval(env);
            // Both sides are evaluated, left first, before the operator is looked up by both
            // run-time classes.
            OperatorBinary operator = env.find(op, classOf(a), classOf(b));
            if (operator == null) {
                throw new CalcException(this, "Operator '" + op + "' is not defined for " + typeName(a) + " and " + typeName(b));
            }
            try {
                return operator.evaluate(env, a, b);
            } catch (CalcException ex) {
                throw new CalcException(this, ex.getMessage());
            }
        }

        private boolean truth(CalcEnv env, Object value) throws CalcException {
            Boolean b = env.convertToBoolean(value);
            if (b == null) {
                throw new CalcException(this, "Not a boolean value: " + typeName(value));
            }
            return b;
        }
    }

    private static class ArrayLit extends Expr {
        final List<Expr> items;

        ArrayLit(List<Expr> items) {
            this.items = items;
        }

        @Override
        public Object eval(CalcEnv env) throws CalcException {
            Vector<Object> result = new Vector<Object>(items.size());
            for (Expr item : items) {
                result.add(item.eval(env));
            }
            return result;
        }
    }
}
