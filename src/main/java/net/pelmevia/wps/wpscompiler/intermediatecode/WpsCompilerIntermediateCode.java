/*
 * Turns the ladder diagrams (.xdd) and user function blocks (.xfb) of a resource into the
 * intermediate code that the object-code compilers read: per file the pair {"<name>.icd", text}.
 * The text holds, for every rung, a header comment "(*** BEGIN RUNG n *)" and then one line per
 * block of the rung, in the order the rung lists them (nested elements first, depth first):
 * "CAL <name>(<arguments>)", where the name is the one of the block's intermediate-code template
 * and the arguments are the element's own, in order. A block whose ladder item has no template
 * is written as FB_UNCONVERTED, a file that can't be read as "[Error] <message>". It also answers
 * the questions of the compilers about the composite types of the resource (structures, user
 * function blocks) through the resource's LadderIecStructProvider. An ST program (.stp) gives the
 * intermediate code of its StICodeProvider and its stack size; one with errors gives
 * "[Error],<first error>", which ends the object code of the file with that message.
 */
package net.pelmevia.wps.wpscompiler.intermediatecode;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.pelmevia.wps.ladderpaletteitemapi.LadderIecStructProvider;
import net.pelmevia.wps.ladderpaletteitemapi.ResourceLadderItemList;
import net.pelmevia.wps.ladderpaletteitemapi.api.LadderItemData;
import net.pelmevia.wps.ladderpaletteitemapi.structs.IecStruct;
import net.pelmevia.wps.stapi.StException;
import net.pelmevia.wps.stapi.StICodeProvider;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.xmlladderapi.LadderProvider;
import net.pelmevia.wps.xmlladderapi.xmlclasses.ELEMENT;
import net.pelmevia.wps.xmlladderapi.xmlclasses.LADDER;
import net.pelmevia.wps.xmlladderapi.xmlclasses.RUNG;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;

public class WpsCompilerIntermediateCode {

    /**
     * When set, a build with errors keeps its outputs for inspection.
     */
    public static boolean DEBUG = false;

    public static final String ICODE_EXT = ".icd";
    public static final String FUNCTION_ELEMENT = "FUNCTION";
    public static final String UNCONVERTED = "FB_UNCONVERTED";

    private final Resource resource;
    private final Map<FileObject, String[]> sourceICodeMap = new LinkedHashMap<>();
    private final Map<String, Integer> icodeStackMap = new HashMap<>();
    private final Map<String, Integer> icodeVxMap = new HashMap<>();
    private final Map<FileObject, IecStruct> userFbIecStructMap = new LinkedHashMap<>();
    private final Map<String, String> icodeNames = new HashMap<>();

    public WpsCompilerIntermediateCode(Resource resource, List<FileObject> ladderFiles, List<FileObject> userFbFiles) {
        this.resource = resource;
        for (DataObject block : LadderItemData.getFunctionBlockData().values()) {
            LadderItemData data = block.getLookup().lookup(LadderItemData.class);
            if (data != null && data.getIntermediateCode() != null) {
                icodeNames.put(data.getId(), nameOf(data.getIntermediateCode()));
            }
        }
        for (FileObject file : userFbFiles) {
            IecStruct struct = getInstanceIecStruct(ResourceLadderItemList.userFbName(file));
            if (struct != null) {
                userFbIecStructMap.put(file, struct);
            }
            sourceICodeMap.put(file, translate(file));
        }
        for (FileObject file : ladderFiles) {
            sourceICodeMap.put(file, translate(file));
        }
    }

    /**
     * Adds the intermediate code of the ST programs that the tasks may run.
     */
    public void addStFiles(List<FileObject> stFiles) {
        for (FileObject file : stFiles) {
            String icdName = file.getName() + ICODE_EXT;
            try {
                StICodeProvider provider = DataObject.find(file).getNodeDelegate().getLookup().lookup(StICodeProvider.class);
                if (provider == null) {
                    sourceICodeMap.put(file, new String[]{icdName, "(*** " + file.getNameExt() + " *)\n[Error]," + file.getNameExt() + "\n"});
                    continue;
                }
                sourceICodeMap.put(file, new String[]{icdName, provider.getICode()});
                icodeStackMap.put(icdName, provider.getStackSize());
            } catch (StException ex) {
                String first = ex.getErrors().isEmpty() ? file.getNameExt() : ex.getErrors().get(0).toString();
                sourceICodeMap.put(file, new String[]{icdName, "(*** " + file.getNameExt() + " *)\n[Error]," + first + "\n"});
            } catch (DataObjectNotFoundException ex) {
                sourceICodeMap.put(file, new String[]{icdName, "(*** " + file.getNameExt() + " *)\n[Error]," + file.getNameExt() + "\n"});
            }
        }
    }

    /**
     * The called name of an intermediate-code template: "CAL MUL(Value1,Value2,Result)" is MUL.
     */
    static String nameOf(String template) {
        String name = template.trim();
        if (name.startsWith("CAL ")) {
            name = name.substring(4).trim();
        }
        int bracket = name.indexOf('(');
        return bracket >= 0 ? name.substring(0, bracket).trim() : name;
    }

    private String[] translate(FileObject file) {
        String icdName = file.getName() + ICODE_EXT;
        StringBuilder text = new StringBuilder();
        LADDER ladder = null;
        try {
            LadderProvider provider = DataObject.find(file).getNodeDelegate().getLookup().lookup(LadderProvider.class);
            ladder = provider == null ? null : provider.getLadder();
        } catch (DataObjectNotFoundException ex) {
            ladder = null;
        }
        if (ladder == null) {
            text.append("[Error] ").append(file.getNameExt()).append('\n');
            return new String[]{icdName, text.toString()};
        }
        int number = 0;
        for (RUNG rung : ladder.getRUNG()) {
            number++;
            text.append("(*** BEGIN RUNG ").append(number).append(" *)\n");
            appendElements(text, rung.getELEMENT());
        }
        return new String[]{icdName, text.toString()};
    }

    private void appendElements(StringBuilder text, List<ELEMENT> elements) {
        for (ELEMENT element : elements) {
            appendElements(text, element.getELEMENT());
            if (FUNCTION_ELEMENT.equals(element.getStrElementType())) {
                String name = icodeNames.get(element.getStrLadderType());
                if (name == null) {
                    text.append(UNCONVERTED).append('\n');
                } else {
                    text.append("CAL ").append(name).append('(').append(String.join(",", element.getStrArguments())).append(")\n");
                }
            } else if (element.getELEMENT().isEmpty()) {
                text.append(UNCONVERTED).append('\n');
            }
        }
    }

    public Map<FileObject, String[]> getSourceICodeMap() {
        return sourceICodeMap;
    }

    /**
     * Stack bytes that each intermediate-code file needs, by .icd name; a file without entry needs
     * none.
     */
    public Map<String, Integer> getIcodeStackMap() {
        return icodeStackMap;
    }

    /**
     * Intermediate BOOL results (VX) that each intermediate-code file needs, by .icd name.
     */
    public Map<String, Integer> getIcodeVxMap() {
        return icodeVxMap;
    }

    public Map<FileObject, IecStruct> getUserFbIecStructMap() {
        return userFbIecStructMap;
    }

    /**
     * The struct of a composite data type of the resource, null for another type.
     */
    public IecStruct getInstanceIecStruct(String datatype) {
        LadderIecStructProvider provider = resource.getLookup().lookup(LadderIecStructProvider.class);
        return provider == null ? null : provider.getInstanceIecStruct(datatype);
    }

    /**
     * The struct of a user function block as its callers see it (its arguments are its VAR_IN,
     * VAR_OUT and VAR_IN_OUT variables).
     */
    public IecStruct getInstanceIecStructPublic(String datatype) {
        for (IecStruct struct : userFbIecStructMap.values()) {
            if (struct.getName().equals(datatype)) {
                return struct;
            }
        }
        return getInstanceIecStruct(datatype);
    }

    /**
     * The user function block file that declares the struct, null for another struct.
     */
    public FileObject getInstanceLadderFile(IecStruct struct) {
        for (Map.Entry<FileObject, IecStruct> entry : userFbIecStructMap.entrySet()) {
            if (entry.getValue().getName().equals(struct.getName())) {
                return entry.getKey();
            }
        }
        return null;
    }
}
