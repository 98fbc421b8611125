/*
 * Header of one POU in the drive's program (ladder file .lpch): the total size of the POU, the
 * counts of its input, in-out and output argument records, its temporary variable size, then the
 * sizes of the buffers that follow it in this order (volatile initial values, block parameters,
 * block signatures, password, name). Packed little-endian, as every code struct.
 */
package net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.struct;

import net.pelmevia.wps.wpscompilerapi.struct.BaseCodeStruct;

public class PouCodeStruct extends BaseCodeStruct {

    public final DWORD size = new DWORD(this);
    public final WORD varInTabCount = new WORD(this);
    public final WORD varInOutTabCount = new WORD(this);
    public final WORD varOutTabCount = new WORD(this);
    public final WORD tempVarSize = new WORD(this);
    public final DWORD volInitValBufSize = new DWORD(this);
    public final DWORD fbParamBufSize = new DWORD(this);
    public final DWORD fbSignatureBufSize = new DWORD(this);
    public final WORD passwordLen = new WORD(this);
    public final WORD nameLen = new WORD(this);
}
