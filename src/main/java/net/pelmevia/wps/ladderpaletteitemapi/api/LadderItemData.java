/*
 * The description of one ladder item (a palette block), read from the properties of its
 * .ladderitem file: "id", "displayname", the intermediate-code template "icode", the arguments
 * "arg0", "arg1" ... (space-separated "key:value" tokens, among them "type" and "default"), the
 * checks "restriction0", "restriction1" ... (space-separated words, for example
 * "ISEQUAL arg1 arg2 constraint") and the entries that the ST compiler reads itself (insttab,
 * inst0 ..., connecttab, stresult).
 */
package net.pelmevia.wps.ladderpaletteitemapi.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.pelmevia.wps.ladderpaletteitemapi.structs.IecStruct;
import net.pelmevia.wps.xmleqmtapi.controller.EqmtInfo;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.Exceptions;

public class LadderItemData {

    private static final String LADDERITEM_EXT = "ladderitem";

    private final Properties props;
    private final int argumentSize;

    public LadderItemData(Properties props) {
        this.props = props;
        int count = 0;
        while (props.getProperty("arg" + count) != null) {
            count++;
        }
        this.argumentSize = count;
    }

    /**
     * The same item called on a user function block: its arguments are those of the block's
     * struct.
     */
    public LadderItemData(LadderItemData ladderItemData, IecStruct iecStruct) {
        this.props = ladderItemData.props;
        this.argumentSize = iecStruct.getLastArgNumber() + 1;
    }

    /**
     * @return the DataObject of every .ladderitem file in the shared Device/FunctionBlocks folder,
     * by file name
     */
    public static Map<String, DataObject> getFunctionBlockData() {
        Map<String, DataObject> map = new LinkedHashMap<>();
        FileObject folder = EqmtInfo.functionBlocks();
        if (folder != null) {
            for (FileObject file : folder.getChildren()) {
                if (LADDERITEM_EXT.equals(file.getExt())) {
                    try {
                        map.put(file.getName(), DataObject.find(file));
                    } catch (DataObjectNotFoundException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                }
            }
        }
        return map;
    }

    public String getId() {
        return props.getProperty("id");
    }

    public String getDisplayName() {
        return props.getProperty("displayname", getId());
    }

    /**
     * @return the intermediate-code template, null for an item without code
     */
    public String getIntermediateCode() {
        return props.getProperty("icode");
    }

    public int getArgumentSize() {
        return argumentSize;
    }

    /**
     * @return the words of restriction index, null past the last one
     */
    public List<String> getRestriction(int index) {
        String restriction = props.getProperty("restriction" + index);
        return restriction == null ? null : new ArrayList<>(Arrays.asList(restriction.trim().split("\\s+")));
    }

    public Properties getProps() {
        return props;
    }

    /**
     * @return the "type" token of each argument, keyed "arg" plus its number
     */
    public Map<String, String> getArgumentTypes() {
        return argumentTokens("type");
    }

    /**
     * @return the "default" token of each argument, keyed "arg" plus its number
     */
    public Map<String, String> getArgumentDefaults() {
        return argumentTokens("default");
    }

    private Map<String, String> argumentTokens(String token) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; props.getProperty("arg" + i) != null; i++) {
            for (String part : props.getProperty("arg" + i).split(" ")) {
                String[] pair = part.split(":");
                if (pair.length == 2 && pair[0].equals(token)) {
                    map.put("arg" + i, pair[1]);
                }
            }
        }
        return map;
    }
}
