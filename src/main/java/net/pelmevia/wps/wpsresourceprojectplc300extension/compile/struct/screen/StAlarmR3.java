/*
 * One alarm row of alarm.bin: the address of the marker variable that raises it, whether it is
 * raised on the falling edge, the two text lines shown (zero-padded UTF-8), and the variable shown
 * inside the second line (column, width, decimals, leading zeros and its address). Packed,
 * little-endian.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct.screen;

import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.wpscompilerapi.struct.BaseCodeStruct;

public class StAlarmR3 extends BaseCodeStruct {

    /**
     * Bytes of a text line: 20 characters of the display and the terminating zero, padded.
     */
    public static final int LINE_SIZE = 24;

    /**
     * The variable shown in the second line.
     */
    public static class ShowVar extends BaseCodeStruct {

        public final BYTE x = new BYTE(this);
        public final BYTE size = new BYTE(this);
        public final BYTE ndec = new BYTE(this);
        public final BYTE lead_zeros = new BYTE(this);
        public final CodeStruct.CODEVAR tVar = inner(new CodeStruct.CODEVAR());
    }

    public final CodeStruct.CODEVAR address = inner(new CodeStruct.CODEVAR());
    public final BYTE fallingedge = new BYTE(this);
    public final BYTE reserved = new BYTE(this);
    public final WORD reserved2 = new WORD(this);
    public final UTF8String line1 = new UTF8String(LINE_SIZE);
    public final UTF8String line2 = new UTF8String(LINE_SIZE);
    public final ShowVar showVar = inner(new ShowVar());
}
