/*
 * The setup image (setup.bin) of firmware 1.40 to 2.2x, revision 2: everything before lEquipNum is
 * written (the equipment number is kept by the controller). Packed, little-endian.
 */
package net.pelmevia.wps.xmlsetupconfigurationplc300.structs;

import net.pelmevia.wps.wpscompilerapi.struct.BaseCodeStruct;

public class SetupConfigurationStruct_PLC300_140 extends BaseCodeStruct {

    /**
     * Field initializers run in declaration order, so the fields are built with this struct from
     * lRevision to lEquipNum in the order listed.
     */
    public final BYTE lRevision = new BYTE(this);
    /**
     * Four separate BYTE fields, one per password position, in array order.
     */
    public final BYTE[] arcPwd = {new BYTE(this), new BYTE(this), new BYTE(this), new BYTE(this)};
    public final BYTE lLCDContrast = new BYTE(this);
    public final BYTE lKeyboardBeep = new BYTE(this);
    public final BYTE lAnalogInput = new BYTE(this);
    public final BYTE lEncoderSupply = new BYTE(this);
    public final BYTE lRS232Parity = new BYTE(this);
    public final BYTE lRS232BaudRate = new BYTE(this);
    public final BYTE lRS485Function = new BYTE(this);
    public final BYTE lRS485Parity = new BYTE(this);
    public final BYTE lRS485BaudRate = new BYTE(this);
    public final BYTE lRS485Address = new BYTE(this);
    public final BYTE lCANAddress = new BYTE(this);
    public final BYTE lCANBaudRate = new BYTE(this);
    public final BYTE lAOType_IOA_AO101 = new BYTE(this);
    public final BYTE lAOType_IOA_AO102 = new BYTE(this);
    public final BYTE lAOType_IOA_AO201 = new BYTE(this);
    public final BYTE lAOType_IOA_AO202 = new BYTE(this);
    /**
     * In the packed layout, taking BYTE, WORD and DWORD as 1, 2 and 4 bytes, this field starts at
     * offset 21 after 21 single bytes, and lEquipNum at 45, so 45 bytes are written.
     */
    public final DWORD lIPAddress = new DWORD(this);
    public final DWORD lNetMask = new DWORD(this);
    public final DWORD lDefaultGW = new DWORD(this);
    public final BYTE lSpeedDuplex = new BYTE(this);
    public final BYTE lDHCP = new BYTE(this);
    public final DWORD lIPAuth = new DWORD(this);
    public final WORD lPort = new WORD(this);
    public final BYTE lUnitID = new BYTE(this);
    public final WORD lTimeout = new WORD(this);
    public final BYTE lLanguage = new BYTE(this);
    public final DWORD lEquipNum = new DWORD(this);
}
