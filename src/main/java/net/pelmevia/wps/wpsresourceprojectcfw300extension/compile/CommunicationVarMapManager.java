/*
 * Builds the variable map of a compiled CFW300 resource: for each global or POU-local variable it
 * records a tag path (relative folder, file, nested tags) and a memory location (packed POU call
 * index and memory base, byte offset, bit position and bit size). Two varmaps are read from the
 * resource's VarmapController at construction and filled in place: tempVarmap receives every
 * entry, while lightVarmap receives only some global variables plus whatever sits under
 * relative-path nodes the two maps share. Callers pass addGlobal the global variables and addFile
 * the per-ladder-file locals. addFile walks the called POU instances, sending function block
 * instances to addUserFb and other POUs to addLocal. save then writes the temporary map back.
 */
package net.pelmevia.wps.wpsresourceprojectcfw300extension.compile;

import java.util.Map;

import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct.CODEVARV3;
import net.pelmevia.wps.wpscompiler.parts.PouInstance;
import net.pelmevia.wps.wpscompiler.parts.PouInstanceList;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.parts.WpsCompilerVariables_CFW300;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.parts.WpsCompilerVariables_CFW300.CodeStructVarIBaseCFW300;
import net.pelmevia.wps.xmlladderapi.enums.EnumGroup;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmlvarmap.VarmapController;
import net.pelmevia.wps.xmlvarmap.xmlclasses.Varmap;
import net.pelmevia.wps.xmlvarmap.xmlclasses.VarmapFilename;
import net.pelmevia.wps.xmlvarmap.xmlclasses.VarmapMemory;
import net.pelmevia.wps.xmlvarmap.xmlclasses.VarmapRelativePath;
import net.pelmevia.wps.xmlvarmap.xmlclasses.VarmapVariable;

import org.openide.filesystems.FileObject;

/**
 * Relative paths and filenames are matched by exact string before being created, so repeated calls
 * extend the existing tree; addGlobal and addLocal append a fresh variable per entry without
 * checking whether one with the same tag already exists.
 */
public class CommunicationVarMapManager {

    protected final Resource resource;
    /**
     * Must be registered in the resource's lookup, because the constructor dereferences it
     * straight away to read both maps.
     */
    private final VarmapController controller;

    protected final WpsCompilerVariables_CFW300 compilerVaribles;
    /**
     * Full map: every variable handled by this class is added to it.
     */
    protected final Varmap tempVarmap;
    /**
     * Reduced map; where a node object is added to both maps, later changes to that node show in
     * both.
     */
    protected final Varmap lightVarmap;

    /**
     * Supplies the called POU instances, their super parents and the dotted tags used as variable
     * paths.
     */
    protected final PouInstanceList pouInstanceList;

    public CommunicationVarMapManager(Resource resource, WpsCompilerVariables_CFW300 compilerVaribles, PouInstanceList pouInstanceList) {
        this.resource = resource;
        this.compilerVaribles = compilerVaribles;
        this.pouInstanceList = pouInstanceList;
        // The controller and both varmaps are fixed here, so each instance works on the maps as
        // they were read at construction.
        this.controller = resource.getLookup().lookup(VarmapController.class);
        this.tempVarmap = controller.readTempVarmap();
        this.lightVarmap = controller.readLightVarmap();
    }

    /**
     * For each global variable, ensures the resource-properties-folder node and the "Global
     * Variables.xtg" file exist in both maps, then appends one new variable whose memory uses
     * instance index 0.
     */
    public void addGlobal(Map<VARIABLE, CODEVARV3> map) {
        for (Map.Entry<VARIABLE, CODEVARV3> variableEntry : map.entrySet()) {
            VARIABLE variable = variableEntry.getKey();
            // Same value on every iteration, so after the first variable the lookups below just
            // find the nodes created on the first pass.
            String relativePath = resource.getResourcePropertiesFolder().getName();
            //Get (or crate when not exixts) relativePath in Varmap structure
            VarmapRelativePath varmapRelativePath = null;
            // Here temp and light get separate VarmapRelativePath objects, unlike addLocal, where
            // one object is put into both maps.
            for (VarmapRelativePath rp : tempVarmap.getRelativePath()) {
                if (rp.getRelativePath().equals(relativePath)) {
                    varmapRelativePath = rp;
                    break;
                }
            }
            if (varmapRelativePath == null) {
                varmapRelativePath = new VarmapRelativePath();
                varmapRelativePath.setRelativePath(relativePath);
                tempVarmap.getRelativePath().add(varmapRelativePath);
            }
            //Get (or crate when not exixts) relativePath in Light Varmap structure
            VarmapRelativePath varmapLightRelativePath = null;
            for (VarmapRelativePath rp : lightVarmap.getRelativePath()) {
                if (rp.getRelativePath().equals(relativePath)) {
                    varmapLightRelativePath = rp;
                    break;
                }
            }
            if (varmapLightRelativePath == null) {
                varmapLightRelativePath = new VarmapRelativePath();
                varmapLightRelativePath.setRelativePath(relativePath);
                lightVarmap.getRelativePath().add(varmapLightRelativePath);
            }
            //Create (or crate when not exixts) global Variable filename in Varmap structure
            String filename = "Global Variables.xtg";
            VarmapFilename varmapFileName = null;
            for (VarmapFilename fn : varmapRelativePath.getFilename()) {
                if (fn.getFilename().equals(filename)) {
                    varmapFileName = fn;
                    break;
                }
            }
            if (varmapFileName == null) {
                varmapFileName = new VarmapFilename();
                varmapFileName.setFilename(filename);
                varmapRelativePath.getFilename().add(varmapFileName);
            }
            //Create (or crate when not exixts) global Variable filename in Light Varmap structure
            VarmapFilename varmapLightFileName = null;
            for (VarmapFilename fn : varmapLightRelativePath.getFilename()) {
                if (fn.getFilename().equals(filename)) {
                    varmapLightFileName = fn;
                    break;
                }
            }
            if (varmapLightFileName == null) {
                varmapLightFileName = new VarmapFilename();
                varmapLightFileName.setFilename(filename);
                varmapLightRelativePath.getFilename().add(varmapLightFileName);
            }
            //Set Variable in Varmap with relativePath >> Filename
            VarmapVariable varmapVariable = new VarmapVariable();
            varmapVariable.setTag(variable.getTag());
            CODEVARV3 cv = variableEntry.getValue();
            // Globals are not tied to a POU instance, so the high byte is 0; an ibase of 2, for
            // example, packs to 0x0002.
            short poucallIndex=getPouCallIndex(0, cv.ibase.get());
            long offset = cv.offset.get();
            short bitsize = (short)compilerVaribles.getBitsOfDataType(variable);
            
            varmapVariable.setMemory(new VarmapMemory());
            varmapVariable.getMemory().setPoucallindex((int)poucallIndex);
            varmapVariable.getMemory().setOffset(offset);
            // The bit position within the addressed unit comes from the variable's type code via
            // CODEVARV3.bitPosition.
            varmapVariable.getMemory().setBit((short) CODEVARV3.bitPosition(cv.type.get()));

            varmapVariable.getMemory().setBitsize((short) (arraySize(variable) * bitsize));
            // EnumGroup.valueOf throws IllegalArgumentException for a group string that names no
            // constant; because this runs before the add below, such a variable reaches neither
            // map and the loop ends.
            EnumGroup enumGroup = EnumGroup.valueOf(variable.getGroup());
            varmapFileName.getVariable().add(varmapVariable);
            // System, parameter, constant and IO globals stay out of the light map; all other
            // groups are added to both.
            if (!(enumGroup == EnumGroup.GLOBAL_SYSTEM
                    || enumGroup == EnumGroup.GLOBAL_PARAMETER
                    || enumGroup == EnumGroup.CONSTANT
                    || enumGroup == EnumGroup.GLOBAL_IO)) {
                varmapLightFileName.getVariable().add(varmapVariable);
            }
        }
    }

    /**
     * Only instances from listOfCalled are visited, so locals of POUs that are never called are
     * not mapped even if localVarMap holds them.
     */
    public void addFile(Map<FileObject, Map<VARIABLE, CODEVARV3>> localVarMap) {
        for (PouInstance pi : pouInstanceList.listOfCalled()) {
            FileObject ladderFile = pi.getLadderSource();
            // Null when the ladder file has no entry in localVarMap; addLocal returns early on
            // null after creating its path and file nodes.
            Map<VARIABLE, CODEVARV3> map = localVarMap.get(ladderFile);
            // Function block instances need their path built from the instance hierarchy, while
            // plain POUs are keyed by their ladder file location.
            if (pi.isInstance()) {
                addUserFb(pi, map);
            } else {
                addLocal(pi, map);
            }
        }
    }

    /**
     * Walks down the child variables of varmapVariable, matching tags[index], tags[index+1] and so
     * on, and creates any missing levels, returning the node for the last tag. For tags
     * ["mctl","negEnbl"] with index 1 under the "mctl" node, it returns the existing "negEnbl"
     * child or a new one.
     */
    private VarmapVariable getVarmapVariable(String[] tags, int index, VarmapVariable varmapVariable) {
        VarmapVariable vv1 = null;
        for (VarmapVariable vv2 : varmapVariable.getVariable()) {
            if (!vv2.getTag().equals(tags[index])) {
                continue;
            }
            // Index is advanced only on a match, so the recursive call looks for the next tag one
            // level deeper.
            index++;
            if (index < tags.length) {
                vv1 = getVarmapVariable(tags, index, vv2);
            } else {
                vv1 = vv2;
            }
            break;
        }
        // No child matched: a node is created for the current tag, and any remaining tags are then
        // created beneath it by the recursion, since a fresh node has no children to match.
        if (vv1 == null) {
            vv1 = new VarmapVariable();
            vv1.setTag(tags[index]);
            varmapVariable.getVariable().add(vv1);
            index++;
            if (index < tags.length) {
                vv1 = getVarmapVariable(tags, index, vv1);
            }
        }
        return vv1;
    }

    /**
     * Maps the members of a function block instance under its hierarchical tag path; unlike
     * addLocal, the leaf node is found or created, and its memory is replaced rather than
     * appended.
     */
    protected void addUserFb(PouInstance pi, Map<VARIABLE, CODEVARV3> map) {
        // When the instance sits inside another instance, the outermost one's index is used, so
        // nested members share their super parent's call index.
        PouInstance superParent = pouInstanceList.getSuperParent(pi);
        int pouCallIndex;
        if (superParent != null) {
            pouCallIndex = superParent.getInstanceIndex();
        } else {
            pouCallIndex = pi.getInstanceIndex();
        }
        if (map == null) {
            return;
        }
        for (Map.Entry<VARIABLE, CODEVARV3> variableEntry : map.entrySet()) {
            VARIABLE variable = variableEntry.getKey();
            // Dotted path of the instance plus the member tag; its layout decides which of the two
            // branches below applies.
            String path = pouInstanceList.getTag(pi, resource.getResourceFolder()) + "." + variable.getTag();
            //path=ladderdiagram/features/axis/axis.xdd.mctl.negEnbl
            if (path.startsWith("ladderdiagram")) {
                //Get (or crate when not exixts) relativePath in Varmap structure
                int relativePathIndex = path.indexOf('/');
                // With path "ladderdiagram/features/axis/axis.xdd.mctl.negEnbl", the text before
                // the first '/' is "ladderdiagram".
                String relativePath = path.substring(0, relativePathIndex);
                VarmapRelativePath varmapRelativePath = null;
                for (VarmapRelativePath rp : tempVarmap.getRelativePath()) {
                    if (rp.getRelativePath().equals(relativePath)) {
                        varmapRelativePath = rp;
                        break;
                    }
                }
                if (varmapRelativePath == null) {
                    varmapRelativePath = new VarmapRelativePath();
                    varmapRelativePath.setRelativePath(relativePath);
                    tempVarmap.getRelativePath().add(varmapRelativePath);
                    // One object goes into both maps, so every file and variable added under it
                    // later also appears in the light map.
                    lightVarmap.getRelativePath().add(varmapRelativePath);
                }
                //Get (or crate when not exixts) filename in Varmap structure
                int filenameIndex = path.indexOf(".xdd");
                // For the example path, this takes from just after the first '/' up to and
                // including ".xdd", giving "features/axis/axis.xdd".
                String filename = path.substring(relativePathIndex + 1, filenameIndex + ".xdd".length());
                VarmapFilename varmapFileName = null;
                for (VarmapFilename fn : varmapRelativePath.getFilename()) {
                    if (fn.getFilename().equals(filename)) {
                        varmapFileName = fn;
                        break;
                    }
                }
                if (varmapFileName == null) {
                    varmapFileName = new VarmapFilename();
                    varmapFileName.setFilename(filename);
                    varmapRelativePath.getFilename().add(varmapFileName);
                }
                //Get (or crate when not exixts) Variable in Varmap structure
                String[] tags = path.substring(filenameIndex + ".xdd".length() + 1).split("\\.");
                VarmapVariable varmapVariable = null;
                for (VarmapVariable vv : varmapFileName.getVariable()) {
                    if (vv.getTag().equals(tags[0])) {
                        varmapVariable = vv;
                        break;
                    }
                }
                if (varmapVariable == null) {
                    varmapVariable = new VarmapVariable();
                    varmapVariable.setTag(tags[0]);
                    varmapFileName.getVariable().add(varmapVariable);
                }
                // Only the first tag is handled above; deeper levels are found or created by the
                // recursive helper.
                if (tags.length > 1) {
                    varmapVariable = getVarmapVariable(tags, 1, varmapVariable);
                }
                //Set Variable in Varmap
                CODEVARV3 cv = variableEntry.getValue();
                //Correction TIPOVAR and OFFSET when used in USER FBS
                short ibase = cv.ibase.get();
                long offset = cv.offset.get();
                PouInstance pouBase = pi;
                boolean recalc = true;
                // Function block members are moved to a volatile base, global or local depending
                // on where the instance lives, with the instance's own access offset added.
                if (ibase == CodeStructVarIBaseCFW300.LOCAL_USERFB.ordinal()) {
                    if (pi.isInstanceGlobal()) {
                        ibase = (short) CodeStructVarIBaseCFW300.GLOBAL_VOLATILE.ordinal();
                    } else {
                        ibase = (short) CodeStructVarIBaseCFW300.LOCAL_VOLATILE.ordinal();
                    }
                    offset += pi.getAccess().getOffset();
                    // If the direct parent is the super parent, the access offset already places
                    // the member relative to it, so the second correction below is skipped.
                    if (pi.getParent() != superParent) {
                        pouBase = pi.getParent();
                    } else {
                        recalc = false;
                    }
                }
                // Example: a LOCAL_USERFB member at offset 4 in a non-global instance with access
                // offset 20, whose parent has local volatile start 40 and whose super parent has
                // 10, ends at 4 + 20 + (40 - 10) = 54.
                if (superParent != null) {
                    if (recalc) {
                        //If Local, correct offset when this POU or Function Block is instantiated in some other
                        //(with its own variables)
                        if (ibase == CodeStructVarIBaseCFW300.LOCAL_VOLATILE.ordinal()) {
                            offset += pouBase.getLocalVolIniOffset() - superParent.getLocalVolIniOffset();
                        }
                    }
                }

                // Packs the super parent's or the instance's own index with the corrected ibase.
                short poucallIndex= getPouCallIndex(pouCallIndex, ibase); 
                // A fresh memory object replaces any memory the reused node already held, so the
                // last instance processed wins for a shared path.
                varmapVariable.setMemory(new VarmapMemory());
                varmapVariable.getMemory().setPoucallindex((int)poucallIndex);
                varmapVariable.getMemory().setOffset(offset);
                varmapVariable.getMemory().setBit((short) CODEVARV3.bitPosition(cv.type.get()));
                // Arrays get element bits times size, as in addGlobal and addLocal.
                varmapVariable.getMemory().setBitsize((short) (arraySize(variable) * compilerVaribles.getBitsOfDataType(variable)));
            } else {
                //Get (or crate when not exixts) relativePath in Varmap structure
                String relativePath = resource.getResourcePropertiesFolder().getName();
                VarmapRelativePath varmapRelativePath = null;
                for (VarmapRelativePath rp : tempVarmap.getRelativePath()) {
                    if (rp.getRelativePath().equals(relativePath)) {
                        varmapRelativePath = rp;
                        break;
                    }
                }
                if (varmapRelativePath == null) {
                    varmapRelativePath = new VarmapRelativePath();
                    varmapRelativePath.setRelativePath(relativePath);
                    // Only tempVarmap is searched and extended in this branch, so these entries
                    // stay out of the light map unless the node found is one shared with it.
                    tempVarmap.getRelativePath().add(varmapRelativePath);
                }
                //Create (or crate when not exixts) global Variable filename in Varmap structure
                String filename = "Global Variables.xtg";
                VarmapFilename varmapFileName = null;
                for (VarmapFilename fn : varmapRelativePath.getFilename()) {
                    if (fn.getFilename().equals(filename)) {
                        varmapFileName = fn;
                        break;
                    }
                }
                if (varmapFileName == null) {
                    varmapFileName = new VarmapFilename();
                    varmapFileName.setFilename(filename);
                    varmapRelativePath.getFilename().add(varmapFileName);
                }
                //Get (or crate when not exixts) Variable in Varmap structure
                String[] tags = path.split("\\.");
                VarmapVariable varmapVariable = null;
                for (VarmapVariable vv : varmapFileName.getVariable()) {
                    if (vv.getTag().equals(tags[0])) {
                        varmapVariable = vv;
                        break;
                    }
                }
                if (varmapVariable == null) {
                    varmapVariable = new VarmapVariable();
                    varmapVariable.setTag(tags[0]);
                    varmapFileName.getVariable().add(varmapVariable);
                }
                if (tags.length > 1) {
                    varmapVariable = getVarmapVariable(tags, 1, varmapVariable);
                }
                //Set Variable in Varmap
                CODEVARV3 cv = variableEntry.getValue();
                //Correction TIPOVAR and OFFSET when used in USER FBS
                short ibase = cv.ibase.get();
                long offset = cv.offset.get();
                PouInstance pouBase = pi;
                boolean recalc = true;
                // Same ibase and offset correction as the ladderdiagram branch, so both branches
                // yield identical memory for identical instances.
                if (ibase == CodeStructVarIBaseCFW300.LOCAL_USERFB.ordinal()) {
                    if (pi.isInstanceGlobal()) {
                        ibase = (short) CodeStructVarIBaseCFW300.GLOBAL_VOLATILE.ordinal();
                    } else {
                        ibase = (short) CodeStructVarIBaseCFW300.LOCAL_VOLATILE.ordinal();
                    }
                    offset += pi.getAccess().getOffset();
                    if (pi.getParent() != superParent) {
                        pouBase = pi.getParent();
                    } else {
                        recalc = false;
                    }
                }
                if (superParent != null) {
                    if (recalc) {
                        //If Local, correct offset when this POU or Function Block is instantiated in some other
                        //(with its own variables)
                        if (ibase == CodeStructVarIBaseCFW300.LOCAL_VOLATILE.ordinal()) {
                            offset += pouBase.getLocalVolIniOffset() - superParent.getLocalVolIniOffset();
                        }
                    }
                }

                short poucallIndex = getPouCallIndex(pouCallIndex, ibase);
                varmapVariable.setMemory(new VarmapMemory());
                varmapVariable.getMemory().setPoucallindex((int)poucallIndex);
                varmapVariable.getMemory().setOffset(offset);
                varmapVariable.getMemory().setBit((short) CODEVARV3.bitPosition(cv.type.get()));
                // Arrays get element bits times size, as in addGlobal and addLocal.
                varmapVariable.getMemory().setBitsize((short) (arraySize(variable) * compilerVaribles.getBitsOfDataType(variable)));
            }

        }
    }

    /**
     * Maps a non-instance POU's variables under the folder and file of its ladder source,
     * appending one new variable per entry.
     */
    private void addLocal(PouInstance pi, Map<VARIABLE, CODEVARV3> map) {
        // Strips the resource folder path and the following separator; a resource at "/p/res" with
        // ladder source "/p/res/ladderdiagram/main.ld" gives "ladderdiagram".
        String relativePath = pi.getLadderSource().getParent().getPath().substring(resource.getResourceFolder().getPath().length() + 1);
        VarmapRelativePath varmapRelativePath = null;
        for (VarmapRelativePath rp : tempVarmap.getRelativePath()) {
            if (rp.getRelativePath().equals(relativePath)) {
                varmapRelativePath = rp;
                break;
            }
        }
        if (varmapRelativePath == null) {
            varmapRelativePath = new VarmapRelativePath();
            varmapRelativePath.setRelativePath(relativePath);
            tempVarmap.getRelativePath().add(varmapRelativePath);
            // The same object goes into both maps, so files and variables added under it are in
            // the light map too.
            lightVarmap.getRelativePath().add(varmapRelativePath);
        }
        // Name plus extension of the ladder source, which is "main.ld" for the example above.
        String filename = pi.getLadderSource().getName() + "." + pi.getLadderSource().getExt();
        VarmapFilename varmapFileName = null;
        for (VarmapFilename fn : varmapRelativePath.getFilename()) {
            if (fn.getFilename().equals(filename)) {
                varmapFileName = fn;
                break;
            }
        }
        if (varmapFileName == null) {
            varmapFileName = new VarmapFilename();
            varmapFileName.setFilename(filename);
            varmapRelativePath.getFilename().add(varmapFileName);
        }
        PouInstance superParent = pouInstanceList.getSuperParent(pi);
        int pouCallIndex;
        if (superParent != null) {
            pouCallIndex = superParent.getInstanceIndex();
        } else {
            pouCallIndex = pi.getInstanceIndex();
        }
        // Returning here still leaves the folder and file nodes created above, so a called POU
        // without locals appears as an empty file.
        if (map == null) {
            return;
        }
        for (Map.Entry<VARIABLE, CODEVARV3> variableEntry : map.entrySet()) {
            CODEVARV3 cv = variableEntry.getValue();
            short ibase = cv.ibase.get();
            long offset = cv.offset.get();
            PouInstance pouBase = pi;
            boolean recalc = true;
            // pouBase is always pi and recalc is always true here, so the shift is pi's local
            // volatile start minus the super parent's; offset 8, starts 40 and 10 give 38.
            if (superParent != null) {
                if (recalc) {
                    //If Local, correct offset when this POU or Function Block is instantiated in some other
                    //(with its own variables)
                    if (ibase == CodeStructVarIBaseCFW300.LOCAL_VOLATILE.ordinal()) {
                        offset += pouBase.getLocalVolIniOffset() - superParent.getLocalVolIniOffset();
                    }
                }
            }
            // A new node every time, with no lookup by tag, so calling addLocal twice for the same
            // POU duplicates its variables.
            VarmapVariable varmapVariable = new VarmapVariable();
            VARIABLE variable = variableEntry.getKey();
            varmapVariable.setTag(variable.getTag());

            short poucallIndex = getPouCallIndex(pouCallIndex, ibase);
            varmapVariable.setMemory(new VarmapMemory());
            varmapVariable.getMemory().setPoucallindex((int)poucallIndex);
            varmapVariable.getMemory().setOffset(offset);
            varmapVariable.getMemory().setBit((short) CODEVARV3.bitPosition(cv.type.get()));
            int bitsize = compilerVaribles.getBitsOfDataType(variable);
            // Arrays get element bits times size.
            varmapVariable.getMemory().setBitsize((short) (arraySize(variable) * bitsize));
            varmapFileName.getVariable().add(varmapVariable);
        }
    }

    // Instance index in the high byte, ibase in the low byte
    protected final short getPouCallIndex(int index, short ibase) {
        // Because & binds tighter than |, each part is masked before the two are combined; index 3
        // with ibase 2 gives 0x0302. Only the low eight bits of index survive, so index 259 packs
        // the same as 3.
        return (short) (0xFF00 & (index << 8) | (0x00FF & (int)ibase));
    }

    /**
     * The number of elements that a variable's bit size is multiplied by. An empty size means a
     * scalar, and "0" or a negative size is clamped to 1; size "4" with a 16-bit type gives a
     * bitsize of 64. A non-numeric size makes Integer.valueOf throw NumberFormatException.
     */
    protected static int arraySize(VARIABLE variable) {
        int arraySize = 1;
        if (variable.getSize() != null && !variable.getSize().isEmpty()) {
            int size = Integer.valueOf(variable.getSize());
            arraySize = (size < 1 ? 1 : size);
        }
        return arraySize;
    }

    /**
     * Writes through controller.saveTempVarmap; call it after the add methods so that their
     * changes to tempVarmap are included.
     */
    public void save() {
        controller.saveTempVarmap();
    }
}
