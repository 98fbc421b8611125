/*
 * Parameter record of one ladder block in the object code. A subclass declares the block's
 * arguments as public member fields, in image order, and marks them with @FieldArgMode and, for
 * the arguments taken from the ladder, @FieldArgNumber. The compilers find a field by its name or
 * by its argument number, fill it and write the record. The nested records describe a variable's
 * location in the device memory in each object-code generation (CODEVAR, CODEVARV2, CODEVARV3)
 * and the argument tables of user function block calls (POUARG, POUARGV3, POUARGINNERV3).
 */
package net.pelmevia.wps.ladderpaletteitemapi.structs;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;

import net.pelmevia.wps.wpscompilerapi.struct.BaseCodeStruct;
import net.pelmevia.wps.xmleqmtapi.controller.Iec61131Constants;

public abstract class CodeStruct extends BaseCodeStruct {

    public enum ARGMODE {
        ARG_FB, ARG_IN, ARG_OUT, ARG_IN_OUT
    }

    public enum DATATYPE {
        BOOL, BYTE, WORD, DWORD, REAL, LREAL
    }

    /**
     * Location of a variable: byte offset in its memory base, the base, the bit position, the
     * type code and the length (8 bytes).
     */
    public static class CODEVAR extends BaseCodeStruct {
        public DWORD offset = new DWORD(this);
        public BYTE ibase = new BYTE(this);
        public BYTE position = new BYTE(this);
        public BYTE type = new BYTE(this);
        public BYTE len = new BYTE(this);

        /**
         * Copies the location of the other record; a null record leaves this one unchanged.
         */
        public void fill(CODEVAR source) {
            if (source != null) {
                copyData(source);
            }
        }
    }

    /**
     * Location of a variable in the second object-code generation, with a 16-bit offset
     * (6 bytes).
     */
    public static class CODEVARV2 extends BaseCodeStruct {
        public WORD offset = new WORD(this);
        public BYTE ibase = new BYTE(this);
        public BYTE position = new BYTE(this);
        public BYTE type = new BYTE(this);
        public BYTE len = new BYTE(this);
    }

    /**
     * Location of a variable in the third object-code generation (4 bytes): 16-bit offset, base
     * and a type code. The type code of a BOOL is its bit mask (1 to 0x80); any other type is 0x80
     * plus its type number, so it is above 0x80.
     */
    public static class CODEVARV3 extends BaseCodeStruct {
        private static final int[] BITS = {1, 8, 16, 32, 64, 8, 16, 32, 64, 32, 64};

        public WORD offset = new WORD(this);
        public BYTE ibase = new BYTE(this);
        public BYTE type = new BYTE(this);

        public void fill(CODEVARV3 source) {
            if (source != null) {
                copyData(source);
            }
        }

        /**
         * Type code of the type number datatype (0 is BOOL) at the bit position bitPos.
         */
        public static int toType(int datatype, int bitPos) {
            return datatype == 0 ? 1 << bitPos : 0x80 | datatype;
        }

        public static int toDatatype(short type) {
            return type > 0x80 ? type & 0x7F : 0;
        }

        public static byte bitPosition(short type) {
            return type > 0 && type <= 0x80 ? (byte) Integer.numberOfTrailingZeros(type) : 0;
        }

        public static int bitSize(short type) {
            int datatype = toDatatype(type);
            return datatype < BITS.length ? BITS[datatype] : 0;
        }
    }

    /**
     * One argument of a user function block call: the caller's variable, the block's member and
     * the operand size.
     */
    public static class POUARG extends BaseCodeStruct {
        public CODEVAR var = inner(new CODEVAR());
        public CODEVAR inst = inner(new CODEVAR());
        public DWORD alloc = new DWORD(this);
    }

    public static class POUARGV3 extends BaseCodeStruct {
        public CODEVARV3 var = inner(new CODEVARV3());
    }

    /**
     * Element count, offset and type code of an inner parameter of a POU.
     */
    public static class POUARGINNERV3 extends BaseCodeStruct {
        public WORD count = new WORD(this);
        public WORD offset = new WORD(this);
        public BYTE type = new BYTE(this);
    }

    /**
     * Recipe argument: offset of the recipe, number of elements, length of the file name and
     * size of one element.
     */
    public static class CODERECIPE extends BaseCodeStruct {
        public DWORD dwOfsRecipe = new DWORD(this);
        public WORD wNIndex = new WORD(this);
        public WORD wSizeFileName = new WORD(this);
        public WORD wSizeStruct = new WORD(this);
    }

    public abstract String getName();

    /**
     * Name of the field whose argument number is argnum, or null.
     */
    public String getArgumentName(int argnum) {
        for (Field field : getClass().getFields()) {
            FieldArgNumber number = field.getAnnotation(FieldArgNumber.class);
            if (number != null && number.argnumber().equals(String.valueOf(argnum))) {
                return field.getName();
            }
        }
        return null;
    }

    /**
     * The member or record held in the public field of that name, or null.
     */
    public Object getObject(String field) {
        try {
            return getClass().getField(field).get(this);
        } catch (NoSuchFieldException | IllegalAccessException | NullPointerException ex) {
            return null;
        }
    }

    public void set(String field, long value) {
        Object member = getObject(field);
        if (member instanceof BYTE) {
            ((BYTE) member).set((short) value);
        } else if (member instanceof WORD) {
            ((WORD) member).set((int) value);
        } else if (member instanceof DWORD) {
            ((DWORD) member).set(value);
        } else if (member instanceof Float32) {
            ((Float32) member).set(value);
        } else if (member instanceof Float64) {
            ((Float64) member).set(value);
        }
    }

    public void set(String field, float value) {
        Object member = getObject(field);
        if (member instanceof Float32) {
            ((Float32) member).set(value);
        } else if (member instanceof Float64) {
            ((Float64) member).set(value);
        } else {
            set(field, (long) value);
        }
    }

    public boolean isFloat(String field) {
        Object member = getObject(field);
        return member instanceof Float32 || member instanceof Float64;
    }

    public boolean isCodeVar(String field) {
        return getObject(field) instanceof CODEVAR;
    }

    public boolean isCodeVarV3(String field) {
        return getObject(field) instanceof CODEVARV3;
    }

    public boolean isCodeRecipe(String field) {
        return getObject(field) instanceof CODERECIPE;
    }

    /**
     * Mode named by the field's @FieldArgMode, or null.
     */
    public ARGMODE getArgMode(String field) {
        try {
            FieldArgMode mode = getClass().getField(field).getAnnotation(FieldArgMode.class);
            return mode == null ? null : ARGMODE.valueOf(mode.argmode());
        } catch (NoSuchFieldException | IllegalArgumentException | NullPointerException ex) {
            return null;
        }
    }

    /**
     * Data type of a plain member field (BYTE, WORD, DWORD, REAL, LREAL), or null.
     */
    public String getDataType(String field) {
        Object member = getObject(field);
        if (member instanceof BYTE) {
            return DATATYPE.BYTE.name();
        } else if (member instanceof WORD) {
            return DATATYPE.WORD.name();
        } else if (member instanceof DWORD) {
            return DATATYPE.DWORD.name();
        } else if (member instanceof Float32) {
            return DATATYPE.REAL.name();
        } else if (member instanceof Float64) {
            return DATATYPE.LREAL.name();
        }
        return null;
    }

    /**
     * Whether the decimal text fits the IEC 61131 data type. A 32-bit type also takes an IP
     * address a.b.c.d. Types with no range (structures, STRING, unknown names) accept any text.
     */
    public static boolean inRange(String datatype, String text) {
        if (datatype == null || text == null || !Iec61131Constants.DATATYPES.contains(datatype)) {
            return true;
        }
        Iec61131Constants.DATATYPES type = Iec61131Constants.DATATYPES.valueOf(datatype);
        if (type == Iec61131Constants.DATATYPES.STRING) {
            return true;
        }
        String value = text.trim();
        try {
            if (type.isReal()) {
                double number = Double.parseDouble(value);
                return !Double.isInfinite(number) && !Double.isNaN(number)
                        && (type == Iec61131Constants.DATATYPES.LREAL || Math.abs(number) <= Float.MAX_VALUE);
            }
            if (type.getBitsize() == 32 && value.matches("([0-9]{1,3}\\.){3}[0-9]{1,3}")) {
                for (String part : value.split("\\.")) {
                    if (Integer.parseInt(part) > 255) {
                        return false;
                    }
                }
                return true;
            }
            BigInteger number = new BigDecimal(value).toBigIntegerExact();
            int bits = type.getBitsize();
            BigInteger min;
            BigInteger max;
            switch (type) {
                case SINT:
                case INT:
                case DINT:
                case LINT:
                    min = BigInteger.ONE.shiftLeft(bits - 1).negate();
                    max = BigInteger.ONE.shiftLeft(bits - 1).subtract(BigInteger.ONE);
                    break;
                default:
                    min = BigInteger.ZERO;
                    max = BigInteger.ONE.shiftLeft(bits).subtract(BigInteger.ONE);
            }
            return number.compareTo(min) >= 0 && number.compareTo(max) <= 0;
        } catch (NumberFormatException | ArithmeticException ex) {
            return false;
        }
    }

    /**
     * Bit width of an IEC 61131 elementary data type, or 0 for any other name.
     */
    public static int getDataTypeSize(String datatype) {
        return datatype != null && Iec61131Constants.DATATYPES.contains(datatype)
                ? Iec61131Constants.DATATYPES.valueOf(datatype).getBitsize() : 0;
    }
}
