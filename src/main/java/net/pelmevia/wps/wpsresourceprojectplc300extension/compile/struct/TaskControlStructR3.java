/*
 * Task control block from firmware 2.1 on: the scan times, the watchdog counter and the time of
 * the next activation.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct;

public class TaskControlStructR3 extends TaskControlStruct {

    @Override
    protected int counters() {
        return 5;
    }
}
