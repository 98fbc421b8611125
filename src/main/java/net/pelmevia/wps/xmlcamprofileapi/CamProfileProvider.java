/*
 * Declares a source of one cam profile, plus its file extension with and without the dot.
 */
package net.pelmevia.wps.xmlcamprofileapi;

import net.pelmevia.wps.xmlcamprofileapi.xmlclasses.PROFILE;

public interface CamProfileProvider {

    public static final String CAM_PROFILE_EXTENSION = ".xcp";
    public final static String CAM_PROFILE_EXT = "xcp";

    public PROFILE getProfile();


}
