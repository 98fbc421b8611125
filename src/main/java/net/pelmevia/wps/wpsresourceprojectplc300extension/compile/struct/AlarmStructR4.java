/*
 * The alarm image from firmware 2.3 on: the R3 layout under revision 4.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct;

public class AlarmStructR4 extends AlarmStructR3 {

    public AlarmStructR4() {
        super((short) 4);
    }
}
