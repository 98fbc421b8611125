/*
 * Builds communication variable-map entries for the variables of a user function block instance.
 * For each variable it finds or creates a chain of nodes in the shared tempVarmap tree: relative
 * path, then file name, then nested dotted tags. It then stores the variable's memory location:
 * POU call index, offset, bit and bit size. Paths starting with "ladderdiagram" are split into a
 * folder, an .xdd file name and tags. All other paths go under the resource properties folder name
 * and the fixed file "Global Variables.xtg". LOCAL_USERFB offsets are converted to volatile
 * addresses relative to the outermost parent instance.
 */
package net.pelmevia.wps.wpsresourceprojectcfw300extension.compile;

import java.util.Map;

import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.wpscompiler.parts.PouInstance;
import net.pelmevia.wps.wpscompiler.parts.PouInstanceList;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.parts.WpsCompilerVariables_CFW300_120;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmlvarmap.xmlclasses.VarmapFilename;
import net.pelmevia.wps.xmlvarmap.xmlclasses.VarmapMemory;
import net.pelmevia.wps.xmlvarmap.xmlclasses.VarmapRelativePath;
import net.pelmevia.wps.xmlvarmap.xmlclasses.VarmapVariable;

/**
 * Specialises the variable-map manager by overriding how user function block variables are placed
 * in the map.
 */
public class CommunicationVarMapManager_CFW300_420 extends CommunicationVarMapManager {
    public CommunicationVarMapManager_CFW300_420(Resource resource, WpsCompilerVariables_CFW300_120 compilerVaribles, PouInstanceList pouInstanceList) {
        super(resource, compilerVaribles, pouInstanceList);
    }

    /**
     * Returns the node for tags[index..end] beneath varmapVariable, creating any missing nodes
     * along the way, so it never returns null. For example, with tags {"fb","x","y"} and index 1,
     * it looks for child "x" and then recurses for "y". Callers must pass index < tags.length.
     */
    private VarmapVariable getVarmapVariable(String[] tags, int index, VarmapVariable varmapVariable) {
        VarmapVariable result = null;
        for (VarmapVariable child : varmapVariable.getVariable()) {
            if (child.getTag().equals(tags[index])) {
                // Only the first child with a matching tag is followed; duplicate tags under one
                // parent are never reached.
                index++;
                if (index < tags.length) {
                    result = getVarmapVariable(tags, index, child);
                } else result = child;
                break;
            }
        }
        // No child matched, so a new node is appended and, if tags remain, the rest of the chain
        // is built beneath it.
        if (result == null) {
            result = new VarmapVariable();
            result.setTag(tags[index]);
            varmapVariable.getVariable().add(result);
            index++;
            if (index < tags.length) {
                result = getVarmapVariable(tags, index, result);
            }
        }
        return result;
    }

    @Override
    protected void addUserFb(PouInstance pouInstance, Map<VARIABLE, CodeStruct.CODEVARV3> map) {
        // Every variable of this instance reports the outermost parent's instance index, so nested
        // blocks share their top-level parent's call slot.
        PouInstance superParent = pouInstanceList.getSuperParent(pouInstance);
        int pouCallIndex;
        if (superParent != null) {
            pouCallIndex = superParent.getInstanceIndex();
        } else {
            pouCallIndex = pouInstance.getInstanceIndex();
        }
        if (map == null) {
            return;
        }
        for (Map.Entry<VARIABLE, CodeStruct.CODEVARV3> variableEntry : map.entrySet()) {
            VARIABLE variable = variableEntry.getKey();
            // The variable tag is appended to the instance tag with a dot, so its segments become
            // the last tags of the chain.
            String path = pouInstanceList.getTag(pouInstance, resource.getResourceFolder()) + "." + variable.getTag();
            if (path.startsWith("ladderdiagram")) {
                // For a path such as "ladderdiagram/Main.xdd.fb1.x", the relative path is
                // "ladderdiagram", the file name is "Main.xdd" and the tags are {"fb1","x"}.
                int relativePathIndex = path.indexOf('/');
                String relativePath = path.substring(0, relativePathIndex);
                VarmapRelativePath varmapRelativePath = null;
                for (VarmapRelativePath relPath : tempVarmap.getRelativePath()) {
                    if (relPath.getRelativePath().equals(relativePath)) {
                        varmapRelativePath = relPath;
                        break;
                    }
                }
                if (varmapRelativePath == null) {
                    varmapRelativePath = new VarmapRelativePath();
                    varmapRelativePath.setRelativePath(relativePath);
                    tempVarmap.getRelativePath().add(varmapRelativePath);
                    lightVarmap.getRelativePath().add(varmapRelativePath); // adiciona tambem na lista de relativePath da versao "light" do varmap
                }
                int filenameIndex = path.indexOf(".xdd");
                // The file name runs from just after the first '/' through the end of the first
                // ".xdd".
                String filename = path.substring(relativePathIndex + 1, filenameIndex + ".xdd".length());
                VarmapFilename varmapFileName = null;
                for (VarmapFilename filenameItem : varmapRelativePath.getFilename()) {
                    if (filenameItem.getFilename().equals(filename)) {
                        varmapFileName = filenameItem;
                        break;
                    }
                }
                if (varmapFileName == null) {
                    varmapFileName = new VarmapFilename();
                    varmapFileName.setFilename(filename);
                    varmapRelativePath.getFilename().add(varmapFileName);
                }
                // The extra 1 skips the dot that follows ".xdd", leaving only the tag segments.
                String[] tags = path.substring(filenameIndex + ".xdd".length() + 1).split("\\.");
                VarmapVariable varmapVariable = null;
                for (VarmapVariable variableItem : varmapFileName.getVariable()) {
                    if (variableItem.getTag().equals(tags[0])) {
                        varmapVariable = variableItem;
                        break;
                    }
                }
                if (varmapVariable == null) {
                    varmapVariable = new VarmapVariable();
                    varmapVariable.setTag(tags[0]);
                    varmapFileName.getVariable().add(varmapVariable);
                }
                // Deeper segments are resolved by the recursive helper; a single segment stays on
                // the file-level node.
                if (tags.length > 1) {
                    varmapVariable = getVarmapVariable(tags, 1, varmapVariable);
                }
                CodeStruct.CODEVARV3 codeVar = variableEntry.getValue();
                short ibase = codeVar.ibase.get();
                long offset = codeVar.offset.get();
                PouInstance pouBase = pouInstance;
                boolean recalc = true;
                // LOCAL_USERFB variables are remapped to GLOBAL_VOLATILE or LOCAL_VOLATILE,
                // depending on whether the instance is global. Their offset is shifted by the
                // instance's own access offset.
                if (ibase == WpsCompilerVariables_CFW300_120.CodeStructVarIBaseCFW300V120.LOCAL_USERFB.ordinal()) {
                    if (pouInstance.isInstanceGlobal()) {
                        ibase = (short) WpsCompilerVariables_CFW300_120.CodeStructVarIBaseCFW300V120.GLOBAL_VOLATILE.ordinal();
                    } else {
                        ibase = (short) WpsCompilerVariables_CFW300_120.CodeStructVarIBaseCFW300V120.LOCAL_VOLATILE.ordinal();
                    }
                    offset += pouInstance.getAccess().getOffset();
                    // If the direct parent is the outermost parent, the offset is already in the
                    // right frame, so the later rebase is skipped. Otherwise that parent's
                    // volatile start is used for the rebase.
                    if (pouInstance.getParent() != superParent) {
                        pouBase = pouInstance.getParent();
                    } else {
                        recalc = false;
                    }
                }
                // Rebases a local volatile offset into the outermost parent's frame. For example,
                // if pouBase starts at 40 and superParent at 16, the offset grows by 24. This
                // never applies to top-level instances, whose superParent is null.
                if (superParent != null && recalc && ibase == WpsCompilerVariables_CFW300_120.CodeStructVarIBaseCFW300V120.LOCAL_VOLATILE.ordinal()) {
                    offset += pouBase.getLocalVolIniOffset() - superParent.getLocalVolIniOffset();
                }
                // Converts the instance index into the call index that matches the final memory
                // base.
                short poucallIndex = getPouCallIndex(pouCallIndex, ibase);
                // A fresh memory object replaces any earlier one, so the last variable written to
                // the same path wins.
                varmapVariable.setMemory(new VarmapMemory());
                varmapVariable.getMemory().setPoucallindex((int) poucallIndex);
                varmapVariable.getMemory().setOffset(offset);
                // The bit position is derived from the variable's encoded type, and the bit size
                // from its data type times its array size, as in addGlobal and addLocal.
                varmapVariable.getMemory().setBit((short) CodeStruct.CODEVARV3.bitPosition(codeVar.type.get()));
                varmapVariable.getMemory().setBitsize((short) (arraySize(variable) * compilerVaribles.getBitsOfDataType(variable)));
            } else {
                // Non-ladder variables are grouped under the name of the resource properties
                // folder. Unlike the ladder branch, this relative path is not added to
                // lightVarmap.
                String relativePath = resource.getResourcePropertiesFolder().getName();
                VarmapRelativePath varmapRelativePath = null;
                for (VarmapRelativePath relPath : tempVarmap.getRelativePath()) {
                    if (relPath.getRelativePath().equals(relativePath)) {
                        varmapRelativePath = relPath;
                        break;
                    }
                }
                if (varmapRelativePath == null) {
                    varmapRelativePath = new VarmapRelativePath();
                    varmapRelativePath.setRelativePath(relativePath);
                    tempVarmap.getRelativePath().add(varmapRelativePath);
                }
                // All non-ladder variables share this single file node.
                String filename = "Global Variables.xtg";
                VarmapFilename varmapFileName = null;
                for (VarmapFilename filenameItem : varmapRelativePath.getFilename()) {
                    if (filenameItem.getFilename().equals(filename)) {
                        varmapFileName = filenameItem;
                        break;
                    }
                }
                if (varmapFileName == null) {
                    varmapFileName = new VarmapFilename();
                    varmapFileName.setFilename(filename);
                    varmapRelativePath.getFilename().add(varmapFileName);
                }
                // Here the whole path is split on dots, because it has no folder or file part to
                // strip.
                String[] tags = path.split("\\.");
                VarmapVariable varmapVariable = null;
                for (VarmapVariable variableItem : varmapFileName.getVariable()) {
                    if (variableItem.getTag().equals(tags[0])) {
                        varmapVariable = variableItem;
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
                CodeStruct.CODEVARV3 codeVar = variableEntry.getValue();
                short ibase = codeVar.ibase.get();
                long offset = codeVar.offset.get();
                PouInstance pouBase = pouInstance;
                boolean recalc = true;
                // This offset and base conversion repeats the ladder branch exactly, so a change
                // to one branch needs the same change in the other.
                if (ibase == WpsCompilerVariables_CFW300_120.CodeStructVarIBaseCFW300V120.LOCAL_USERFB.ordinal()) {
                    if (pouInstance.isInstanceGlobal()) {
                        ibase = (short) WpsCompilerVariables_CFW300_120.CodeStructVarIBaseCFW300V120.GLOBAL_VOLATILE.ordinal();
                    } else {
                        ibase = (short) WpsCompilerVariables_CFW300_120.CodeStructVarIBaseCFW300V120.LOCAL_VOLATILE.ordinal();
                    }
                    offset += pouInstance.getAccess().getOffset();
                    if (pouInstance.getParent() != superParent) {
                        pouBase = pouInstance.getParent();
                    } else {
                        recalc = false;
                    }
                }
                if (superParent != null && recalc && ibase == WpsCompilerVariables_CFW300_120.CodeStructVarIBaseCFW300V120.LOCAL_VOLATILE.ordinal()) {
                    offset += pouBase.getLocalVolIniOffset() - superParent.getLocalVolIniOffset();
                }
                // Memory is filled the same way as in the ladder branch, using the converted base
                // and offset.
                short poucallIndex = getPouCallIndex(pouCallIndex, ibase);
                varmapVariable.setMemory(new VarmapMemory());
                varmapVariable.getMemory().setPoucallindex((int) poucallIndex);
                varmapVariable.getMemory().setOffset(offset);
                varmapVariable.getMemory().setBit((short) CodeStruct.CODEVARV3.bitPosition(codeVar.type.get()));
                // Arrays get element bits times size, as in addGlobal and addLocal.
                varmapVariable.getMemory().setBitsize((short) (arraySize(variable) * compilerVaribles.getBitsOfDataType(variable)));
            }
        }
    }
}
