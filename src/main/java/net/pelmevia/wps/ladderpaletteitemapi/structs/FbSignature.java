/*
 * Signature record of one block in the third object-code generation: the firmware address of the
 * block's function (16 bits), written to the signature stream of the POU in call order, beside
 * the block's argument record, which has no address field of its own.
 */
package net.pelmevia.wps.ladderpaletteitemapi.structs;

import net.pelmevia.wps.wpscompilerapi.struct.BaseCodeStruct;

public class FbSignature extends BaseCodeStruct {

    public final WORD fbAddress = new WORD(this);

    public void set(int address) {
        fbAddress.set(address);
    }
}
