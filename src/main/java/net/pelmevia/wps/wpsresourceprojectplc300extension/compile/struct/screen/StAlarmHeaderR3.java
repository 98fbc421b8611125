/*
 * Header of the alarm table in alarm.bin (revision 3 and 4): the number of alarm rows that follow
 * it, the number of rows kept in the alarm history, the general alarm setting, and the settings of
 * the alarm files (format, alarm type, file interval, number of files kept). Packed,
 * little-endian.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct.screen;

import net.pelmevia.wps.wpscompilerapi.struct.BaseCodeStruct;

public class StAlarmHeaderR3 extends BaseCodeStruct {

    public final WORD alarmCount = new WORD(this);
    public final WORD historyCount = new WORD(this);
    public final DWORD generalAlarms = new DWORD(this);
    public final BYTE extension = new BYTE(this);
    public final BYTE userOnly = new BYTE(this);
    public final BYTE intervalFile = new BYTE(this);
    public final BYTE reserved = new BYTE(this);
    public final WORD saveFiles = new WORD(this);
    public final WORD reserved2 = new WORD(this);
}
