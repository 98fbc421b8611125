/*
 * The linked program from firmware 2.3 on (revision 6): the R5 layout whose last section holds the
 * constant variables instead of the log events (those go to their own image). A device that reads
 * the same layout under another id gives it.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct;

public class LadderCodeStructR6 extends LadderCodeStructR5 {

    public LadderCodeStructR6(float deviceVersion) {
        this(deviceVersion, LADDER_ID);
    }

    public LadderCodeStructR6(float deviceVersion, int id) {
        super(deviceVersion, id, (short) 6);
    }

    public void setConstVariables(byte[] data) {
        sections[SECTIONS - 1] = data;
    }
}
