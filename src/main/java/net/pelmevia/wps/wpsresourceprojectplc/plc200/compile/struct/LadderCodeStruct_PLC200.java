/*
 * Ladder code structure for PLC200: an R6 structure built with a fixed version of 4.1 and a fixed
 * identifier constant.
 */
package net.pelmevia.wps.wpsresourceprojectplc.plc200.compile.struct;

import net.pelmevia.wps.wpsresourceprojectplc.plc300.compile.struct.LadderCodeStructR6;

public class LadderCodeStruct_PLC200 extends LadderCodeStructR6{
    
    public LadderCodeStruct_PLC200(float deviceVersion) {
        super(4.1f, 0x444C3250);
    }
    
}
