/*
 * The structure types of the project that ST declarations may use: the composite types whose
 * struct the resource's global variables know (GlobalVariables.getStructMap) with their IecStruct, as StStructImpl keyed
 * by upper-case name.
 */
package net.pelmevia.wps.stfilesupport.compiler.function;

import java.util.HashMap;
import java.util.Map;

import net.pelmevia.wps.ladderpaletteitemapi.structs.IecStruct;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.xmltagsandvariablesapi.GlobalVariables;

import org.openide.filesystems.FileObject;

public final class StructUtils {

    private StructUtils() {
    }

    public static Map<String, StStruct> getAll(FileObject fileObject) {
        Map<String, StStruct> map = new HashMap<>();
        Resource resource = Resource.fileOwnerQuery(fileObject);
        GlobalVariables globalVariables = resource.getLookup().lookup(GlobalVariables.class);
        if (globalVariables == null) {
            return map;
        }
        for (String datatype : globalVariables.getStructMap().keySet()) {
            IecStruct iecStruct = globalVariables.getIecStruct(datatype);
            if (iecStruct != null) {
                StStruct struct = new StStructImpl(iecStruct);
                map.put(struct.getKey(), struct);
            }
        }
        return map;
    }
}
