/*
 * Log-event control block of the revision 3 images: the base block and the time of the last line
 * (32 bits).
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct;

public class LogEventControlStructR2 extends LogEventControlStruct {

    @Override
    public int size() {
        return 12;
    }
}
