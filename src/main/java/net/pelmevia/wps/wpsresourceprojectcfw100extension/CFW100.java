/*
 * The CFW100 drive device: its ladder header revision, chosen from the firmware version's number format
 * (revision 1 before firmware 2.00, revision 2 from it).
 */
package net.pelmevia.wps.wpsresourceprojectcfw100extension;

public final class CFW100 {

    private CFW100() {
    }

    public static int getLadderHeaderRevision(float versionNumberFormat) {
        return versionNumberFormat < 2.0f ? 1 : 2;
    }
}
