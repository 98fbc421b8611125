/*
 * Helpers on variable names and on the names the user gives to files and resources.
 */
package net.pelmevia.wps.xmltagsandvariablesapi.controller;

public class VariableUtils {

    /** Characters that no file name may hold on the systems the program runs on. */
    private static final String INVALID_FILE_NAME_CHARACTERS = "\\/:*?\"<>|";

    private VariableUtils() {
    }

    /**
     * @param name a name typed by the user
     * @return {@code true} if it can name a file or folder
     */
    public static boolean isValidFileName(String name) {
        if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")) {
            return false;
        }
        for (char c : name.toCharArray()) {
            if (c < ' ' || INVALID_FILE_NAME_CHARACTERS.indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }

}
