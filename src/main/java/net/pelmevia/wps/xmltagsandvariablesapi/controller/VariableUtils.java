/*
 * Helpers on variable names and on the names the user gives to files and resources.
 */
package net.pelmevia.wps.xmltagsandvariablesapi.controller;

import java.util.ArrayList;
import java.util.List;

import net.pelmevia.wps.ladderpaletteitemapi.structs.IecStruct;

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

    /**
     * @param name a variable reference such as "tag[3]" or "tag.member[3]"
     * @return the index between the last brackets, 0 when there is none
     */
    public static int getVariableArrayIndex(String name) {
        int open = name.lastIndexOf('[');
        int close = name.lastIndexOf(']');
        if (open < 0 || close < open) {
            return 0;
        }
        return Integer.parseInt(name.substring(open + 1, close).trim());
    }

    /**
     * @return {@code true} for a reference that ends with an index, as "tag[3]"
     */
    public static boolean isVariableArray(String name) {
        return name.matches(".+\\[[^\\[\\]]+\\]");
    }

    /**
     * @return the reference without its index: "tag" for "tag[3]", the name itself when it has none
     */
    public static String getVariableArrayString(String name) {
        int open = name.indexOf('[');
        return open < 0 ? name : name.substring(0, open);
    }

    /**
     * @return {@code true} for a reference to a member, as "tag.member"
     */
    public static boolean isVariableStructure(String name) {
        return name.indexOf('.') > 0;
    }

    /**
     * @return the variable part of a member reference: "tag" for "tag.member"
     */
    public static String getVariableStructureString(String name) {
        int dot = name.indexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * @return the member part of a member reference: "member" for "tag.member", the name itself when
     * it has no member
     */
    public static String getVariableStructureChild(String name) {
        int dot = name.indexOf('.');
        return dot < 0 ? name : name.substring(dot + 1);
    }

    /**
     * @return the arguments of the struct in argument order, an array argument (other than a
     * STRING) as one "name$index" entry per element: "ARR$0", "ARR$1" ...
     */
    public static List<String> getIECArgList(IecStruct iecStruct) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i <= iecStruct.getLastArgNumber(); i++) {
            String name = iecStruct.getArgumentName(i);
            int size = iecStruct.getArgumentSize(name);
            if (size > 0 && !"STRING".equals(iecStruct.getMemberDataType(name))) {
                for (int index = 0; index < size; index++) {
                    list.add(name + "$" + index);
                }
            } else {
                list.add(name);
            }
        }
        return list;
    }

}
