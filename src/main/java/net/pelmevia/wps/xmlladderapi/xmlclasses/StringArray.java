/*
 * Converts a list of strings to one XML value and back, for Adapter2: the items are joined with
 * commas, and an empty value reads as an empty list.
 */
package net.pelmevia.wps.xmlladderapi.xmlclasses;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringArray {

    public static List<String> unmarshal(String value) {
        if (value == null || value.isEmpty()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(value.split(",", -1)));
    }

    public static String marshal(List<String> value) {
        if (value == null) {
            return null;
        }
        return String.join(",", value);
    }
}
