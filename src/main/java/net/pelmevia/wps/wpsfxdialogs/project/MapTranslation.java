/*
 * The settings of a device dialog (the attributes of its folder in the device catalogue: monitor,
 * save, assist, status1, status1_width, status2 ...), handed to the window and to its script.
 */
package net.pelmevia.wps.wpsfxdialogs.project;

import java.util.HashMap;

public class MapTranslation extends HashMap<String, String> {

    public boolean getCfgBool(String key) {
        return Boolean.parseBoolean(get(key));
    }

    public String getCfg(String key, String defaultValue) {
        return getOrDefault(key, defaultValue);
    }
}
