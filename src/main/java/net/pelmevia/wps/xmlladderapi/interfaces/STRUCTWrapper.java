/*
 * Wraps an existing STRUCT and forwards its accessors to that instance, so reads and writes
 * through the wrapper land on the wrapped object. It adds getStructSize, which lays out the
 * VARIABLE members in list order to compute the struct's byte size.
 */
package net.pelmevia.wps.xmlladderapi.interfaces;

import java.util.List;

import net.pelmevia.wps.xmlladderapi.xmlclasses.ELEMENT;
import net.pelmevia.wps.xmlladderapi.xmlclasses.STRUCT;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;

public class STRUCTWrapper extends STRUCT {
    /**
     * Delegation target that every overridden accessor reads from and writes to.
     */
    private final STRUCT struct;

    public STRUCTWrapper(STRUCT struct) {
        this.struct = struct;
    }

    public String getDatatype() {
        return this.struct.getDatatype();
    }

    public List<ELEMENT> getELEMENT() {
        return this.struct.getELEMENT();
    }

    public List<VARIABLE> getVARIABLE() {
        return this.struct.getVARIABLE();
    }

    public boolean isEdit() {
        return this.struct.isEdit();
    }

    public boolean isSetDatatype() {
        return this.struct.isSetDatatype();
    }

    public boolean isSetELEMENT() {
        return this.struct.isSetELEMENT();
    }

    public boolean isSetEdit() {
        return this.struct.isSetEdit();
    }

    public boolean isSetVARIABLE() {
        return this.struct.isSetVARIABLE();
    }

    public void setDatatype(String value) {
        this.struct.setDatatype(value);
    }

    public void setEdit(boolean value) {
        this.struct.setEdit(value);
    }

    public void unsetELEMENT() {
        this.struct.unsetELEMENT();
    }

    public void unsetEdit() {
        this.struct.unsetEdit();
    }

    public void unsetVARIABLE() {
        this.struct.unsetVARIABLE();
    }
    
    /**
     * Computes the aligned size of the struct; BOOL members are packed
     * eight to a two-byte word and the total is padded to a multiple of four.
     */
    public int getStructSize() {
        // bit counts the BOOLs pending in the current two-byte word, and structSize is the running
        // byte offset.
        int bit = 0;
        int structSize = 0;
        
        for (int structIndex = 0; structIndex < this.getVARIABLE().size(); structIndex++) {
            VARIABLE v = this.getVARIABLE().get(structIndex);
            if (v.getDatatype().equals("BOOL")) {
                // A positive size makes the BOOL an array of that many bits, while zero or a
                // negative size counts as one bit. A non-numeric size makes parseInt throw
                // NumberFormatException.
                int size = Integer.parseInt(v.getSize());
                if (size > 0) {
                    for (int j = 0; j < size; j++) {
                        bit++;
                        if (bit == 8) {
                            bit = 0;
                            structSize += 2;
                        }
                    }
                } else {
                    bit++;
                    if (bit == 8) {
                        bit = 0;
                        structSize += 2;
                    }
                }
            } else {
                // A partly filled BOOL word is closed before any non-BOOL member. For example,
                // three BOOLs followed by an INT take 2 bytes for the bits and then 2 for the INT.
                if (bit > 0){
                    bit = 0;
                    structSize += 2;
                }
                switch (v.getDatatype()) {
                    case "BYTE":
                    case "USINT":
                    case "SINT":
                        structSize += 2;
                        break;
                    case "WORD":
                    case "UINT":
                    case "INT":
                        // Every step adds an even count, so structSize is always even here and
                        // structSize % 2 is 0, which means an INT adds exactly 2.
                        structSize += (structSize % 2) + 2;
                        break;
                    case "DWORD":
                    case "UDINT":
                    case "DINT":
                    case "REAL":
                        // Pads to the next multiple of four before the four-byte value. At offset
                        // 6 this adds 8-2=6, ending at 12.
                        structSize += (structSize % 4 == 0) ? 4 : 8 - (structSize % 4);
                        break;
                    case "LREAL":
                        // Same rule with eight bytes: at offset 4 it adds 16-4=12, ending at 16.
                        structSize += (structSize % 8 == 0) ? 8 : 16 - (structSize % 8);
                        break;
                    // Data types not listed add nothing to the size, though they have already
                    // closed any pending BOOL word.
                    default:
                        break;
                }
            }
        }
        
        // Trailing BOOLs still occupy a word. For example, nine BOOLs reach 2 bytes after the
        // eighth, and the ninth adds 2 more, for a total of 4.
        if (bit > 0) {
            bit = 0;
            structSize += 2;
        }
        
        // Final padding to a multiple of four; an empty struct stays at 0.
        structSize += (structSize % 4 == 0) ? 0 : 4 - (structSize % 4);
        
        return structSize;
    }
}
