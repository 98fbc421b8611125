/*
 * The IEC 61131-3 elementary datatypes known to the compilers and editors, each with its size in
 * bits. The constant names are the datatype names used in the variable files, so valueOf turns a
 * variable's datatype text into its constant; STRING counts one byte per character.
 */
package net.pelmevia.wps.xmleqmtapi.controller;

public class Iec61131Constants {

    public enum DATATYPES {
        BOOL(1), BYTE(8), WORD(16), DWORD(32), LWORD(64),
        SINT(8), INT(16), DINT(32), LINT(64),
        USINT(8), UINT(16), UDINT(32), ULINT(64),
        REAL(32), LREAL(64),
        STRING(8);

        private final int bitsize;

        DATATYPES(int bitsize) {
            this.bitsize = bitsize;
        }

        public int getBitsize() {
            return bitsize;
        }

        /**
         * True for the floating point types REAL and LREAL.
         */
        public boolean isReal() {
            return this == REAL || this == LREAL;
        }

        /**
         * True when the name is exactly one of the constant names, so structure and function
         * block type names give false.
         */
        public static boolean contains(String name) {
            for (DATATYPES datatype : values()) {
                if (datatype.name().equals(name)) {
                    return true;
                }
            }
            return false;
        }
    }
}
