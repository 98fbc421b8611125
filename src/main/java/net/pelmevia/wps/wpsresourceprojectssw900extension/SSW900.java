/*
 * The SSW900 soft starter device: its ladder header revision, chosen from the firmware version's number format
 * (revision 1 before firmware 2.00, revision 2 from it).
 */
package net.pelmevia.wps.wpsresourceprojectssw900extension;

public final class SSW900 {

    private SSW900() {
    }

    public static int getLadderHeaderRevision(float versionNumberFormat) {
        return versionNumberFormat < 2.0f ? 1 : 2;
    }
}
