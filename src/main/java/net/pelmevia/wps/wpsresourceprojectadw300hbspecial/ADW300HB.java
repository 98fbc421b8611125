/*
 * The ADW300HB drive device: its ladder header revision, chosen from the firmware version's number format
 * (revision 1 before firmware 2.00, revision 2 from it).
 */
package net.pelmevia.wps.wpsresourceprojectadw300hbspecial;

public final class ADW300HB {

    private ADW300HB() {
    }

    public static int getLadderHeaderRevision(float versionNumberFormat) {
        return versionNumberFormat < 2.0f ? 1 : 2;
    }
}
