/*
 * Declares a source of the cam profile list, plus the shared folder, file and extension names used
 * for that list and its binary files.
 */
package net.pelmevia.wps.xmlcamprofileapi;

import net.pelmevia.wps.xmlcamprofileapi.xmlclasses.PROFILELIST;

public interface CamProfileListProvider {

    public final static String CAM_PROFILE_FOLDER = "camprofile";
    public final static String CAM_PROFILE_LIST_FILE = "profile_list.xpl";
    /**
     * The same extension appears with the leading dot here and without it in the next constant.
     */
    public final static String CAM_PROFILE_LIST_EXTENSION = ".xpl";
    public final static String CAM_PROFILE_LIST_EXT = "xpl";
    public final static String CAM_PROFILE_FIX_BIN = "camprofiles_fix.bin";
    public final static String CAM_PROFILE_CALC_BIN = "camprofiles_calc.bin";

    public PROFILELIST getProfileList();

    public void openProfileList();

}
