/*
 * The ECMI device device: its ladder header revision, chosen from the firmware version's number format
 * (revision 1 before firmware 2.00, revision 2 from it).
 */
package net.pelmevia.wps.wpsresourceprojectecmiextension;

public final class ECMI {

    private ECMI() {
    }

    public static int getLadderHeaderRevision(float versionNumberFormat) {
        return versionNumberFormat < 2.0f ? 1 : 2;
    }
}
