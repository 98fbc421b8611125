/*
 * Task control block below firmware 2.1: current, minimum and maximum scan time.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct;

public class TaskControlStructR2 extends TaskControlStruct {

    @Override
    protected int counters() {
        return 3;
    }
}
