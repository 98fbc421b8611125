/*
 * Source image of the firmware versions with the 16-byte file header.
 */
package net.pelmevia.wps.wpscompiler.struct;

import net.pelmevia.wps.wpscompilerapi.struct.HeaderStructR2;

public class SourceCodeStructR2 extends SourceCodeStruct {

    public SourceCodeStructR2(HeaderStructR2 headerStruct) {
        super(headerStruct);
    }
}
