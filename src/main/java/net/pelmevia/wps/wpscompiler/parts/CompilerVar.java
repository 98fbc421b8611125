/*
 * Codes of a variable in the object code of the controllers. CodeStructVarIBase is the memory
 * base a CODEVAR's offset counts from: its ordinal is written into the binaries (3 is the global
 * volatile area, 4 the global retain area, 11 the system area, 21 and 22 the global areas of the
 * variables with a fixed address). DirectTypeLoc is the location letter of a direct address
 * (%I input, %Q output, %M memory).
 */
package net.pelmevia.wps.wpscompiler.parts;

import java.nio.ByteBuffer;

import net.pelmevia.wps.ladderpaletteitemapi.structs.IecValue;
import net.pelmevia.wps.xmleqmtapi.controller.Iec61131Constants;
import net.pelmevia.wps.xmlladderapi.enums.EnumGroup;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;

public class CompilerVar {

    public enum CodeStructVarIBase {
        GLOBAL_INPUT,
        GLOBAL_OUTPUT,
        GLOBAL_CONSTANT,
        GLOBAL_VOLATILE,
        GLOBAL_RETAIN,
        LOCAL_VOLATILE,
        LOCAL_VOLATILE_ZEROINIT,
        LOCAL_RETAIN,
        LOCAL_USERFB,
        VAR_IN,
        VAR_OUT,
        GLOBAL_SYSTEM,
        VAR_IN_OUT,
        GLOBAL_PARAMETER,
        GLOBAL_INPUT_NET,
        GLOBAL_OUTPUT_NET,
        VX,
        STACK,
        LOCAL_CONSTANT,
        INSTANCE_CONTROL,
        TASK,
        GLOBAL_VOLATILE_WITH_ADDRESS,
        GLOBAL_RETAIN_WITH_ADDRESS
    }

    public enum DirectTypeLoc {
        I, Q, M
    }

    private CompilerVar() {
    }

    /**
     * Whether the variable's type is an elementary IEC 61131 type (not a structure, a function
     * block or a user function block).
     */
    public static boolean isDataTypePrimitive(VARIABLE variable) {
        String datatype = variable.getDatatype();
        return datatype != null && Iec61131Constants.DATATYPES.contains(datatype);
    }

    /**
     * The memory base of a variable from its group; for a global I/O or network variable its
     * direct address tells input from output. A local variable is volatile, zero-initialised or
     * retentive as its group says; VAR_IN, VAR_OUT and VAR_IN_OUT keep their own bases.
     */
    public static CodeStructVarIBase toCodeVarIBase(VARIABLE variable, boolean local) {
        EnumGroup group = EnumGroup.valueOf(variable.getGroup());
        switch (group) {
            case GLOBAL_IO:
                return getDirectTypeOf(variable) == DirectTypeLoc.Q ? CodeStructVarIBase.GLOBAL_OUTPUT : CodeStructVarIBase.GLOBAL_INPUT;
            case GLOBAL_NETWORK:
                return getDirectTypeOf(variable) == DirectTypeLoc.Q ? CodeStructVarIBase.GLOBAL_OUTPUT_NET : CodeStructVarIBase.GLOBAL_INPUT_NET;
            case GLOBAL_SYSTEM:
                return CodeStructVarIBase.GLOBAL_SYSTEM;
            case GLOBAL_PARAMETER:
                return CodeStructVarIBase.GLOBAL_PARAMETER;
            case GLOBAL_RETAIN:
                return variable.getAddress() != null && !variable.getAddress().isEmpty()
                        ? CodeStructVarIBase.GLOBAL_RETAIN_WITH_ADDRESS : CodeStructVarIBase.GLOBAL_RETAIN;
            case GLOBAL:
                return variable.getAddress() != null && !variable.getAddress().isEmpty()
                        ? CodeStructVarIBase.GLOBAL_VOLATILE_WITH_ADDRESS : CodeStructVarIBase.GLOBAL_VOLATILE;
            case GLOBAL_LITERAL:
                return CodeStructVarIBase.GLOBAL_CONSTANT;
            case CONSTANT:
                return local ? CodeStructVarIBase.LOCAL_CONSTANT : CodeStructVarIBase.GLOBAL_CONSTANT;
            case LOCAL_RETAIN:
                return CodeStructVarIBase.LOCAL_RETAIN;
            case VAR_IN:
                return CodeStructVarIBase.VAR_IN;
            case VAR_OUT:
                return CodeStructVarIBase.VAR_OUT;
            case VAR_IN_OUT:
                return CodeStructVarIBase.VAR_IN_OUT;
            case _VX:
                return CodeStructVarIBase.VX;
            case _STACK:
                return CodeStructVarIBase.STACK;
            case _INSTANCECTRL:
                return CodeStructVarIBase.INSTANCE_CONTROL;
            default:
                return isZeroInit(variable) ? CodeStructVarIBase.LOCAL_VOLATILE_ZEROINIT : CodeStructVarIBase.LOCAL_VOLATILE;
        }
    }

    /**
     * The type code of the variable: the IEC type of an elementary variable, BYTE for any composite
     * one.
     */
    public static IecValue.IECType toCodeVarType(VARIABLE variable) {
        try {
            return IecValue.IECType.valueOf(variable.getDatatype());
        } catch (IllegalArgumentException | NullPointerException ex) {
            return IecValue.IECType.BYTE;
        }
    }

    /**
     * The location of the variable's direct address (%IW3 is I), M when it has none.
     */
    public static DirectTypeLoc getDirectTypeOf(VARIABLE variable) {
        String at = variable.getAt();
        if (at != null && at.length() > 1 && at.charAt(0) == '%') {
            try {
                return DirectTypeLoc.valueOf(String.valueOf(at.charAt(1)));
            } catch (IllegalArgumentException ex) {
                return DirectTypeLoc.M;
            }
        }
        return DirectTypeLoc.M;
    }

    /**
     * Gives the unset text fields of a variable read from a file the empty text, so the checks can
     * read them.
     */
    public static void fillNullFields(VARIABLE variable) {
        if (variable.getTag() == null) {
            variable.setTag("");
        }
        if (variable.getDatatype() == null) {
            variable.setDatatype("");
        }
        if (variable.getInitialvalue() == null) {
            variable.setInitialvalue("");
        }
        if (variable.getAt() == null) {
            variable.setAt("");
        }
        if (variable.getAddress() == null) {
            variable.setAddress("");
        }
        if (variable.getGroup() == null) {
            variable.setGroup("");
        }
        if (variable.getBit() == null) {
            variable.setBit("");
        }
        if (variable.getSize() == null) {
            variable.setSize("");
        }
    }

    /**
     * Offset, at a multiple of align, where the bytes of value already stand among the written
     * bytes of constants (up to its position), or -1, so equal constants share their bytes.
     */
    public static int findInitialValue(ByteBuffer constants, ByteBuffer value, int align) {
        int written = constants.position();
        int length = value.limit();
        int step = align <= 0 ? 1 : align;
        for (int offset = 0; offset + length <= written; offset += step) {
            boolean match = true;
            for (int i = 0; i < length && match; i++) {
                match = constants.get(offset + i) == value.get(i);
            }
            if (match) {
                return offset;
            }
        }
        return -1;
    }

    private static boolean isZeroInit(VARIABLE variable) {
        String initial = variable.getInitialvalue();
        if (initial == null || initial.isEmpty()) {
            return true;
        }
        for (String value : initial.split(";")) {
            String text = value.trim();
            int hash = text.indexOf('#');
            if (hash >= 0) {
                text = text.substring(hash + 1);
            }
            if (!(text.isEmpty() || text.equals("''") || text.equalsIgnoreCase("FALSE") || text.matches("[+-]?0*(\\.0*)?"))) {
                return false;
            }
        }
        return true;
    }
}
