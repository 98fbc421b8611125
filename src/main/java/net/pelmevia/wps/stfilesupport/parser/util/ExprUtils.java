/*
 * Operators of the ST expressions: the palette function that carries out each operator (the BOOL
 * operators also name the stack functions of FuncUtils: OR, XOR, AND, NOT, COMP_EQ, COMP_NE, as the device names its blocks), and the
 * folding of operations whose operands are all constants.
 */
package net.pelmevia.wps.stfilesupport.parser.util;

import java.util.EnumSet;
import java.util.Set;

import net.pelmevia.wps.stfilesupport.parser.data.Data;
import net.pelmevia.wps.stfilesupport.parser.data.DataNumber;
import net.pelmevia.wps.stfilesupport.parser.data.DataType;
import net.pelmevia.wps.stfilesupport.parser.data.DataUtils;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeOperation;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodePrimaryExpr;
import net.pelmevia.wps.stfilesupport.parser.jcc.StParserConstants;

/**
 * Implements StParserConstants only so that token kinds such as OR and PLUS can be used
 * unqualified in the switches. The class holds no state.
 */
public final class ExprUtils implements StParserConstants {

    private ExprUtils() {
    }

    /**
     * @return the name of the two-operand function of the operator, "" for none
     */
    public static String getCompoundExprFuncName(int tokenKind) {
        switch (tokenKind) {
            case OR:
                return "OR";
            case XOR:
                return "XOR";
            case AND:
            // & is the same operator as AND, so both map to one function and fold through the same
            // branch of calc.
            case AMPERSAND:
                return "AND";
            case EQ:
                return "COMP_EQ";
            case NE:
                return "COMP_NE";
            case LT:
                return "COMP_LT";
            case GT:
                return "COMP_GT";
            case LE:
                return "COMP_LE";
            case GE:
                return "COMP_GE";
            case PLUS:
                return "ADD";
            case MINUS:
                return "SUB";
            case STAR:
                return "MUL";
            case SLASH:
                return "DIV";
            case MOD:
                return "MOD";
            case POWER:
                return "EXPT";
            // Token kinds that are not binary operators, such as NOT, give the empty string
            // instead of throwing.
            default:
                return "";
        }
    }

    /**
     * @return the name of the one-operand function of the operator, "" for none (unary plus)
     */
    public static String getUnaryExprFuncName(int tokenKind) {
        switch (tokenKind) {
            case MINUS:
                return "NEG";
            case NOT:
                return "NOT";
            default:
                return "";
        }
    }

    /**
     * True when the subtree holds only constants and folds without error.
     */
    public static boolean canCalc(NodePrimaryExpr node) {
        // The structural check comes first, so calc() never runs on a subtree with a variable or a
        // call. A constant subtree can still fail, for example a number ordered against a STRING,
        // an integer 1 / 0, or a result outside its type.
        if (!constantsOnly(node)) {
            return false;
        }
        try {
            node.calc();
            return true;
        } catch (RuntimeException ex) {
            return false;
        }
    }

    /**
     * A node with no children counts as a literal. Every child must itself be a NodePrimaryExpr,
     * either directly or as the operand of a NodeOperation.
     */
    private static boolean constantsOnly(NodePrimaryExpr node) {
        if (node.jjtGetNumChildren() == 0) {
            // a literal
            return true;
        }
        for (int i = 0; i < node.jjtGetNumChildren(); i++) {
            Object child = node.jjtGetChild(i);
            if (child instanceof NodeOperation) {
                // An operation keeps its right operand as child 0, so the check looks through it
                // to that operand.
                child = ((NodeOperation) child).jjtGetChild(0);
            }
            // NodeVarAccess and NodeFuncCall are SimpleNodes but not NodePrimaryExprs, so either
            // one makes the whole subtree non-constant.
            if (!(child instanceof NodePrimaryExpr) || !constantsOnly((NodePrimaryExpr) child)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Applies a unary operator to a constant.
     */
    public static Data calc(int operator, Data value) {
        switch (operator) {
            case PLUS:
                return number(value);
            case MINUS:
                DataNumber n = number(value);
                // A REAL is negated in double. An integer goes through result, so negating a UINT
                // 5 gives -5, which lies outside UINT; convertTo then throws and the expression is
                // not folded.
                return n.isReal() ? new DataNumber(DataType.REAL, -n.doubleValue()) : result(-n.longValue(), n);
            case NOT:
                // BOOL is tested first because it is inverted as a truth value, not bit by bit.
                if (value.type == DataType.BOOL) {
                    return new Data(DataType.BOOL, !((Boolean) value.value));
                }
                DataNumber bits = number(value);
                // Signed types keep the plain complement, so NOT of INT 5 is -6. Other types are
                // masked to their width: NOT of BYTE 5 is 250 (0xFA), and NOT of WORD 0 is 65535.
                return new DataNumber(bits.type, bits.type == DataType.SINT || bits.type == DataType.INT || bits.type == DataType.DINT
                        ? ~bits.longValue() : ~bits.longValue() & mask(bits.type));
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Applies a binary operator to two constants: arithmetic on numbers (REAL when either is REAL),
     * comparisons to BOOL, logic on BOOL or bit by bit on integers.
     */
    public static Data calc(int operator, Data left, Data right) {
        switch (operator) {
            case OR:
            case XOR:
            case AND:
            case AMPERSAND:
                // When both sides are BOOL, plain logic applies. Otherwise both sides must be
                // integer numbers, so TRUE AND 5 throws and is not folded.
                if (left.type == DataType.BOOL && right.type == DataType.BOOL) {
                    boolean l = (Boolean) left.value;
                    boolean r = (Boolean) right.value;
                    // The nested conditional relies on AND and AMPERSAND being the only cases left
                    // after OR and XOR.
                    return new Data(DataType.BOOL, operator == OR ? l | r : operator == XOR ? l ^ r : l & r);
                }
                long l = integer(left);
                long r = integer(right);
                // Bitwise results also go through result, for example 16#0F OR 16#F0 = 255, which
                // keeps the one type shared by the typed operands.
                return result(operator == OR ? l | r : operator == XOR ? l ^ r : l & r, left, right);
            case EQ:
            case NE:
                // BOOL and STRING on the left compare with equals. Everything else compares as
                // double, so 1 = 1.0 is TRUE, while a number on the left against a STRING throws.
                boolean equal = left.type == DataType.BOOL || left.type == DataType.STRING
                        ? left.equals(right) : number(left).doubleValue() == number(right).doubleValue();
                return new Data(DataType.BOOL, operator == EQ ? equal : !equal);
            case LT:
            case GT:
            case LE:
            case GE:
                // Ordering needs two numbers; any other operand throws in number().
                int cmp = Double.compare(number(left).doubleValue(), number(right).doubleValue());
                return new Data(DataType.BOOL, operator == LT ? cmp < 0 : operator == GT ? cmp > 0 : operator == LE ? cmp <= 0 : cmp >= 0);
            case PLUS:
            case MINUS:
            case STAR:
            case SLASH:
            case MOD:
            case POWER:
                return arithmetic(operator, number(left), number(right));
            default:
                throw new UnsupportedOperationException();
        }
    }

    private static Data arithmetic(int operator, DataNumber left, DataNumber right) {
        // POWER always works in double, so 2 ** 3 gives REAL 8.0. The other operators use double
        // only when either side is REAL.
        if (left.isReal() || right.isReal() || operator == POWER) {
            double l = left.doubleValue();
            double r = right.doubleValue();
            double v = operator == PLUS ? l + r : operator == MINUS ? l - r : operator == STAR ? l * r
                    : operator == SLASH ? l / r : operator == MOD ? l % r : Math.pow(l, r);
            return new DataNumber(DataType.REAL, v);
        }
        long l = left.longValue();
        long r = right.longValue();
        // Integer division truncates toward zero and MOD takes the sign of the left operand: -7 /
        // 2 = -3 and -7 MOD 2 = -1. Dividing by zero throws ArithmeticException.
        long v = operator == PLUS ? l + r : operator == MINUS ? l - r : operator == STAR ? l * r
                : operator == SLASH ? l / r : l % r;
        return result(v, left, right);
    }

    /**
     * An integer result keeps the type of typed operands, an untyped result fits by its value.
     */
    private static Data result(long value, Data... operands) {
        Set<DataType> types = EnumSet.noneOf(DataType.class);
        for (Data operand : operands) {
            // Operands whose type set is empty or has several members add nothing.
            if (operand.types.size() == 1) {
                types.addAll(operand.types);
            }
        }
        // Example: an operand typed only INT, 3, plus an operand with no single type, 4, gives
        // {INT}, so 7 is converted to INT. INT plus DINT gives two types, so the value stays
        // untyped.
        if (types.size() == 1) {
            // out of the type's range: convertTo throws, and the expression is not folded
            return DataUtils.integer(Long.toString(value)).convertTo(types.iterator().next());
        }
        // With no single type, the value is rebuilt as a decimal literal, so its types come out
        // the way DataUtils.integer sets them for source text.
        return DataUtils.integer(Long.toString(value));
    }

    private static long mask(DataType type) {
        // The mask is 32 bits for DWORD, UDINT and DINT, 16 bits for WORD, UINT and INT, and 8
        // bits for every other type.
        return type == DataType.DWORD || type == DataType.UDINT || type == DataType.DINT ? 0xFFFFFFFFL
                : type == DataType.WORD || type == DataType.UINT || type == DataType.INT ? 0xFFFFL : 0xFFL;
    }

    private static DataNumber number(Data data) {
        if (data instanceof DataNumber) {
            return (DataNumber) data;
        }
        // Every operand check ends here, so a non-numeric constant surfaces as
        // UnsupportedOperationException.
        throw new UnsupportedOperationException(data + " is not a number.");
    }

    private static long integer(Data data) {
        DataNumber n = number(data);
        // REAL operands are refused for bit operations rather than truncated, so 1.5 OR 1 throws.
        if (n.isReal()) {
            throw new UnsupportedOperationException(data + " is not an integer.");
        }
        return n.longValue();
    }
}
