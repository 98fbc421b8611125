/*
 * Builds the variable maps used for communication with the device from the compiler's per-variable
 * memory records. It keeps two in-memory trees read once from the resource's VarmapController: a
 * full temp varmap and a light varmap. addGlobal fills the global variables file node. addFile
 * walks the called POU instances and sends ordinary POUs to addLocal and user function block
 * instances to addUserFb, or raises warning W0020 when an instance index does not fit the pou call
 * field. Entries are found or created by relative path, then filename, then tag, each memory
 * record packs instance index with ibase through getPouCallIndex, and save writes the temp varmap
 * back once filling is done.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.wpscompiler.parts.CompilerVar;
import net.pelmevia.wps.wpscompiler.parts.PouInstance;
import net.pelmevia.wps.wpscompilerapi.analiser.CompilationAnaliser;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsCompilerVariables_PLC300;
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
 * Subclasses may override addFile and getPouCallIndex to change the width of the pou call field;
 * the add methods and the path and tag helpers are shared.
 */
public class CommunicationVarMapManager_PLC300 {

    protected final Resource resource;
    private final VarmapController controller;
    private final WpsCompilerVariables_PLC300 compilerVaribles;
    /**
     * Full map: addGlobal puts every global here, including the groups it leaves out of
     * lightVarmap.
     */
    private final Varmap tempVarmap;
    /**
     * Subset map; for locals and user FB members it receives the very same VarmapVariable objects
     * as tempVarmap, so memory set on an entry later shows in both trees.
     */
    private final Varmap lightVarmap;
    protected final CompilationAnaliser analiser;

    public CommunicationVarMapManager_PLC300(final Resource resource, final WpsCompilerVariables_PLC300 compilerVaribles, final CompilationAnaliser analiser) {
        this.resource = resource;
        this.compilerVaribles = compilerVaribles;
        this.analiser = analiser;

        // Both varmaps are read once here and afterwards changed only in memory until save is
        // called.
        this.controller = resource.getLookup().lookup(VarmapController.class);
        this.tempVarmap = controller.readTempVarmap();
        this.lightVarmap = controller.readLightVarmap();
    }

    /**
     * For every called instance whose ladder source has an entry in localVarMap, maps its
     * variables when the instance index fits the eight bits the pou call field gives it; otherwise
     * nothing is mapped for that instance and a W0020 warning names where it lives. Instances
     * whose source has no map are skipped silently.
     */
    public void addFile(Map<FileObject, Map<VARIABLE, CodeStruct.CODEVAR>> localVarMap, List<PouInstance> called) {		//Generate Variable Maps for local variables

        for (PouInstance pouInstance : called) {
            final FileObject ladderFile = pouInstance.getLadderSource();
            final Map<VARIABLE, CodeStruct.CODEVAR> map = localVarMap.get(ladderFile);
            if (map == null) {
                continue;
            }

            final int pouCallIndex = pouInstance.getInstanceIndex();
            // Example: index 255 (0xFF) is mapped while 256 is reported, since getPouCallIndex
            // keeps only eight bits of index.
            if (pouCallIndex <= 0xFF) {		//Check if PouCallIdex is lower than PouCallMaxId
                if (pouInstance.isUserFbInstance()) {
                    addUserFb(pouInstance, map);
                } else {
                    addLocal(pouInstance, map);		//Add local variables
                }
            } else {
                String relativePath, filename, extension;
                // Resolves the outermost POU the user FB chain sits in; its source decides whether
                // the warning points at an xdd file or at the global variables file.
                PouInstance pouInstanceBase = getPouInstanceParent(pouInstance);
                if (pouInstance.isUserFbInstance()) {
                 	// ".xdd".substring(1) yields "xdd", which is compared with the extension as
                 	// FileObject gives it, without the dot.
                 	if(".xdd".substring(1).equals(pouInstanceBase.getLadderSource().getExt())){		//XDD
                        relativePath = pouInstanceBase.getLadderSource().getParent().getName();		//Relative Path on Varmap
                        filename = pouInstanceBase.getLadderSource().getName();		//Filename on Varmap
                        extension = pouInstanceBase.getLadderSource().getExt();
                    }else{		//XTG
                        relativePath = resource.getResourcePropertiesFolder().getName();
                        // The name is split at its first dot, giving "Global Variables" and "xtg"
                        // as separate warning arguments.
                        final String nameAndExt = "Global Variables.xtg";
                        final int index = nameAndExt.indexOf('.');
                        filename = nameAndExt.substring(0, index);
                        extension = nameAndExt.substring(index + 1);
                    }
                } else {		//Ladder File
                    final String resourcePath = resource.getResourceFolder().getPath();
                    // Assumes the ladder file sits below the resource folder; cutting the resource
                    // path plus one character also drops the separator, so a folder two levels
                    // below the resource yields a path like "ladder/sub".
                    relativePath = pouInstance.getLadderSource().getParent().getPath().substring(resourcePath.length() + 1);
                    filename = pouInstance.getLadderSource().getName();
                    extension = pouInstance.getLadderSource().getExt();
                }

                // The warning arguments are the index in upper-case hex (300 gives "0x12C"), the
                // limit, the chain of instance tags, and the location split into folder, name and
                // extension.
                List<String> tags = getTags(pouInstance);
                //Instance index exceeds the maximum pou call index
                analiser.add(CompilationAnaliser.Code.W0020, new String[]{"0x" + Integer.toHexString(pouCallIndex).toUpperCase(), "0xFF", tags.toString(), relativePath, filename, extension});
            }
        }
    }
    
    /**
     * Finds or creates the relative-path node and, under it, the filename node, by exact string
     * match with linear searches, so repeated calls with the same path and name return the same
     * node and add nothing.
     */
    private VarmapFilename setVarmapPath(final Varmap varmap, final String relativePath, final String filename) { 
    	// Adiciona no Varmap Local o caminho
        VarmapRelativePath varmapRelativePath = null;
        for (final VarmapRelativePath rp : varmap.getRelativePath()) {	//Checks if there is Varmaps with RelativePath
            if (rp.getRelativePath().equals(relativePath)) {
                varmapRelativePath = rp;
                break;
            }
        }
        if (varmapRelativePath == null) {
            varmapRelativePath = new VarmapRelativePath();
            varmapRelativePath.setRelativePath(relativePath);
            varmap.getRelativePath().add(varmapRelativePath);
        }

        VarmapFilename varmapFilename = null;
        for (final VarmapFilename fn : varmapRelativePath.getFilename()) {	//Check if there is Filename
            if (fn.getFilename().equals(filename)) {
                varmapFilename = fn;
                break;
            }
        }
        if (varmapFilename == null) {
            varmapFilename = new VarmapFilename();
            varmapFilename.setFilename(filename);
            varmapRelativePath.getFilename().add(varmapFilename);
        }

        return varmapFilename;
    }

    /**
     * Returns the top-level variable with the given tag in the temp file node, creating it when
     * that node has none. A new variable is added to both file nodes as one shared object; an
     * existing one is returned without looking at the light file, so the light list gets an entry
     * only when the tag is first seen in the temp file.
     */
    private VarmapVariable setVarmapVariable(final VarmapFilename varmapFilename, final VarmapFilename varmapLightFilename, final String tag) { 	//Add Varmap varibles lists
        VarmapVariable varmapVariable = null;
        for (final VarmapVariable vv : varmapFilename.getVariable()) {	//check if tag exists
            if (vv.getTag().equals(tag)) {
                varmapVariable = vv;
                break;
            }
		}
        if (varmapVariable == null) {	//tag not exist
            varmapVariable = new VarmapVariable();

            varmapVariable.setTag(tag);     //inseri a tag
			
            varmapFilename.getVariable().add(varmapVariable);
			varmapLightFilename.getVariable().add(varmapVariable);

        }

        return varmapVariable;
    }	//verifica se a tag já exisite / lista as vaiaveis 

    /**
     * Maps every entry of the global variable map into the "Global Variables.xtg" node under the
     * resource properties folder name, in both varmaps. Unlike setVarmapVariable, it creates a new
     * entry for every map entry without looking for an existing tag.
     */
    public void addGlobal(final Map<VARIABLE, CodeStruct.CODEVAR> map) { // Adiciona no Varmap Local as Variaveis
        final String relativePath = resource.getResourcePropertiesFolder().getName();
        final String filename = "Global Variables.xtg";

        final VarmapFilename varmapFilename = setVarmapPath(tempVarmap, relativePath, filename);
        final VarmapFilename varmapLightFilename = setVarmapPath(lightVarmap, relativePath, filename);

        for (final Map.Entry<VARIABLE, CodeStruct.CODEVAR> entry : map.entrySet()) {
            final VARIABLE variable = entry.getKey();

            final VarmapVariable varmapVariable = new VarmapVariable();
            varmapVariable.setTag(variable.getTag());

            final CodeStruct.CODEVAR cv = entry.getValue();
            long offset = cv.offset.get();
            short bitsize = (short) compilerVaribles.getBitsOfDataType(variable);

            varmapVariable.setMemory(new VarmapMemory());
            // The raw ibase is stored as the pou call index; it is not combined with an instance
            // index through getPouCallIndex.
            varmapVariable.getMemory().setPoucallindex((int) cv.ibase.get());
            varmapVariable.getMemory().setOffset(offset);
            varmapVariable.getMemory().setBit(cv.position.get());
            // Same rule as arraySize: an empty size counts as one element, a size below one is
            // raised to one, and STRING adds one element, so a STRING of size 20 gives 21 times
            // the type bits. Integer.valueOf throws NumberFormatException on a non-numeric size.
            int arraySize = 1;
            if (variable.getSize() != null && !variable.getSize().isEmpty()) {
                final int size = Integer.valueOf(variable.getSize());
                arraySize = size < 1 ? 1 : size;
            }
            if (variable.getDatatype().contentEquals("STRING")) {	//Ger STRING size
                arraySize++;
            }
            varmapVariable.getMemory().setBitsize((short) (arraySize * bitsize));

            // EnumGroup.valueOf throws IllegalArgumentException when the group text names no
            // constant.
            final EnumGroup enumGroup = EnumGroup.valueOf(variable.getGroup());
            varmapFilename.getVariable().add(varmapVariable);
            // System, constant, IO, stack and VX groups, the $DUMMY tag and tags starting with
            // $LITERAL stay in tempVarmap only.
            if (enumGroup == EnumGroup.GLOBAL_SYSTEM
                    || enumGroup == EnumGroup.CONSTANT
                    || enumGroup == EnumGroup.GLOBAL_IO
                    || enumGroup == EnumGroup._STACK
                    || enumGroup == EnumGroup._VX
                    || variable.getTag().equals("$DUMMY")
                    || variable.getTag().startsWith("$LITERAL")) {
                continue;
            }

            varmapLightFilename.getVariable().add(varmapVariable);
        }

        // Sorted once after all globals are added; the temp list keeps the map's iteration order.
        Collections.sort(varmapLightFilename.getVariable(), VarmapVariableComparable.VARMAP_COMPARABLE);
    }

    /**
     * Walks a tag path below varmapVariable starting at tags[index], following the matching child
     * or creating it, and returns the node for the last tag. Example: tags [A, B, x] from index 1
     * under A finds or adds B, then x under B. Each level's children are re-sorted by tag before
     * returning, so new nodes end up in order.
     */
    private VarmapVariable getVarmapVariable(final String[] tags, int index, final VarmapVariable varmapVariable) {
        VarmapVariable found = null;
        for (final VarmapVariable child : varmapVariable.getVariable()) {
            if (child.getTag().equals(tags[index])) {
                index++;
                if (index < tags.length) {
                    found = getVarmapVariable(tags, index, child);
                } else {
                    found = child;
                }
                break;
            }
        }
        // Reached when no child matched; the new node is created and, if tags remain, the rest of
        // the path is built beneath it through the same recursion.
        if (found == null) {
            found = new VarmapVariable();
            found.setTag(tags[index]);
            varmapVariable.getVariable().add(found);

            index++;
            if (index < tags.length) {
                found = getVarmapVariable(tags, index, found);
            }
        }

        Collections.sort(varmapVariable.getVariable(), VarmapVariableComparable.VARMAP_COMPARABLE);

        return found;
    }

    /**
     * Maps the variables of one user function block instance under the file of its outermost POU,
     * nesting each variable under the chain of instance tags. Before storing, the compiler offset
     * is shifted by region offsets of the instance and of that base POU, and parameter ibases are
     * rewritten to the region they live in.
     */
    protected final void addUserFb(PouInstance pouInstance, final Map<VARIABLE, CodeStruct.CODEVAR> map) {		//UserFB
        for (Map.Entry<VARIABLE, CodeStruct.CODEVAR> variableEntry : map.entrySet()) {
            String relativePath, filename;
            VARIABLE variable = variableEntry.getKey();
            PouInstance pouInstanceBase = getPouInstanceParent(pouInstance);

            // The chain runs from the outermost FB instance down and then gets the variable's own
            // tag, e.g. [A, B, x] for variable x in FB B inside FB A.
            List<String> tags = getTags(pouInstance);
            tags.add(variable.getTag());

            CodeStruct.CODEVAR cv = variableEntry.getValue();
            short ibase = cv.ibase.get();
            long offset = cv.offset.get();

            // xdd sources keep their folder name and full file name with extension; any other base
            // source maps into the global variables file.
            if(".xdd".substring(1).equals(pouInstanceBase.getLadderSource().getExt())){		//XDD
                relativePath = pouInstanceBase.getLadderSource().getParent().getName();		//Relative Path on Varmap
                filename = pouInstanceBase.getLadderSource().getNameExt();		//Filename on Varmap
            }else{		//XTG
                relativePath = resource.getResourcePropertiesFolder().getName();		//Relative Path on Varmap
                filename = "Global Variables.xtg";		//Filename on Varmap
            }

            // Parameter and FB-local ibases are rewritten to the retain or volatile region the
            // instance was placed in, and the instance's access offset is added. For a nested
            // instance the parent's region offset minus the base's is also added; example: access
            // offset 4, parent retain offset 40 and base retain offset 16 add 28.
            if (ibase == CompilerVar.CodeStructVarIBase.LOCAL_USERFB.ordinal() || ibase == CompilerVar.CodeStructVarIBase.VAR_IN.ordinal()
                    || ibase == CompilerVar.CodeStructVarIBase.VAR_IN_OUT.ordinal() || ibase == CompilerVar.CodeStructVarIBase.VAR_OUT.ordinal()) {
                if(pouInstance.isInstanceRetentive()){
                    ibase = (short) CompilerVar.CodeStructVarIBase.LOCAL_RETAIN.ordinal();
                    if(pouInstance == pouInstanceBase){
                        offset += pouInstance.getAccess().getOffset();
                    }else{
                        offset += pouInstance.getAccess().getOffset() + pouInstance.getParent().getLocalRetOffset() - pouInstanceBase.getLocalRetOffset();
                    }
                }else{
                    ibase = (short) CompilerVar.CodeStructVarIBase.LOCAL_VOLATILE.ordinal();
                    if(pouInstance == pouInstanceBase){
                        offset += pouInstance.getAccess().getOffset();
                    }else{
                        offset += pouInstance.getAccess().getOffset() + pouInstance.getParent().getLocalVolIniOffset() - pouInstanceBase.getLocalVolIniOffset();
                    }
                }
            } else if (ibase == CompilerVar.CodeStructVarIBase.LOCAL_VOLATILE.ordinal()) {
                // Plain local regions are shifted by the distance between this instance's region
                // start and the base POU's; starts 120 and 100 add 20. Other ibase values keep
                // their offset unchanged.
                final int importOffset = pouInstance.getLocalVolIniOffset();
                final int parentOffset = pouInstanceBase.getLocalVolIniOffset();
                offset += (importOffset - parentOffset);
            } else if (ibase == CompilerVar.CodeStructVarIBase.LOCAL_VOLATILE_ZEROINIT.ordinal()) {
                final int importOffset = pouInstance.getLocalVol0Offset();
                final int parentOffset = pouInstanceBase.getLocalVol0Offset();
                offset += (importOffset - parentOffset);
            } else if (ibase == CompilerVar.CodeStructVarIBase.LOCAL_RETAIN.ordinal()) {
                final int importOffset = pouInstance.getLocalRetOffset();
                final int parentOffset = pouInstanceBase.getLocalRetOffset();
                offset += (importOffset - parentOffset);
            }

            // Looked up per variable; repeated calls with the same path and name find the same
            // nodes.
            final VarmapFilename varmapFilename = setVarmapPath(tempVarmap, relativePath, filename);
            final VarmapFilename varmapLightFilename = setVarmapPath(lightVarmap, relativePath, filename);

            // The first tag, the outermost FB instance, is placed at file level; the remaining
            // tags, ending with the variable's own, become nested children.
            VarmapVariable varmapVariable = setVarmapVariable(varmapFilename, varmapLightFilename, tags.get(0));  //add all tags
            if (tags.size() > 1) {
                varmapVariable = getVarmapVariable(tags.toArray(new String[tags.size()]), 1, varmapVariable);
            }

            // Packs the base POU's instance index with the rewritten ibase; the casts to short and
            // byte feed getPouCallIndex, which keeps only the bits its layout uses.
            int poucallIndex = getPouCallIndex((short) pouInstanceBase.getInstanceIndex(), (byte) ibase);
            varmapVariable.setMemory(new VarmapMemory());
            varmapVariable.getMemory().setPoucallindex(poucallIndex);
            varmapVariable.getMemory().setOffset(offset);
            varmapVariable.getMemory().setBit(cv.position.get());
            final int bitsize = compilerVaribles.getBitsOfDataType(variable);
            varmapVariable.getMemory().setBitsize((short) (arraySize(variable) * bitsize));

            Collections.sort(varmapLightFilename.getVariable(), VarmapVariableComparable.VARMAP_COMPARABLE);
        }
    }

    /**
     * Maps a ladder POU's own variables into a file node named with its extension, under its
     * folder path relative to the resource folder, in both varmaps.
     */
    protected final void addLocal(PouInstance pouInstance, final Map<VARIABLE, CodeStruct.CODEVAR> map) {
        // Checked only when assertions are enabled; addFile already skips null maps before
        // calling.
        assert map != null;

        final String resourcePath = resource.getResourceFolder().getPath();

        final String relativePath = pouInstance.getLadderSource().getParent().getPath().substring(resourcePath.length() + 1);
        final String filename = pouInstance.getLadderSource().getName() + '.' + pouInstance.getLadderSource().getExt();

        final VarmapFilename varmapFilename = setVarmapPath(tempVarmap, relativePath, filename);
        final VarmapFilename varmapLightFilename = setVarmapPath(lightVarmap, relativePath, filename);

        for (Map.Entry<VARIABLE, CodeStruct.CODEVAR> variableEntry : map.entrySet()) {
            VARIABLE variable = variableEntry.getKey();
            VarmapVariable varmapVariable = setVarmapVariable(varmapFilename, varmapLightFilename, variable.getTag());

            CodeStruct.CODEVAR cv = variableEntry.getValue();
            short ibase = cv.ibase.get();
            long offset = cv.offset.get();
            if (ibase == CompilerVar.CodeStructVarIBase.VX.ordinal() || ibase == CompilerVar.CodeStructVarIBase.STACK.ordinal()) {
                //VX and STACK variables are mapped as zero-initialised local volatile
                ibase = (short) CompilerVar.CodeStructVarIBase.LOCAL_VOLATILE_ZEROINIT.ordinal();
            }

            // Example with the eight-bit layout: instance index 31 and ibase 17 give 0x1F11.
            int pouCallWithIbase = getPouCallIndex((short) pouInstance.getInstanceIndex(), (byte) ibase);
            varmapVariable.setMemory(new VarmapMemory());
            varmapVariable.getMemory().setPoucallindex(pouCallWithIbase);
            varmapVariable.getMemory().setOffset(offset);
            varmapVariable.getMemory().setBit(cv.position.get());
            int bitsize = compilerVaribles.getBitsOfDataType(variable);

            varmapVariable.getMemory().setBitsize((short) (arraySize(variable) * bitsize));

            // Re-sorted after each variable so the light list stays ordered by tag.
            Collections.sort(varmapLightFilename.getVariable(), VarmapVariableComparable.VARMAP_COMPARABLE);
        }
    }

    /**
     * Number of elements the type's bit size is multiplied by: an empty or unset size (the stack
     * variables of an ST program) gives 1, sizes below 1 become 1, and STRING adds one more, so a
     * STRING of size 10 counts 11 and a non-string
     * array of size 4 counts 4.
     */
    private int arraySize(final VARIABLE variable) {	//size = 1 and if STR size++
        int arraySize = 1;
        if (variable.getSize() != null && !variable.getSize().isEmpty()) {
            final int size = Integer.valueOf(variable.getSize());
            arraySize = size < 1 ? 1 : size;
        }
        if (variable.getDatatype().contentEquals("STRING")) {
            arraySize++;
        }
        return arraySize;
    }

    /**
     * Set the index and ibase to poucall index of Varmap
     *
     * @param index index of poucall
     * @param ibase tipo of Ibase
     * @return short that contains ibase and index of the variable in IBASE.
     */
    protected short getPouCallIndex(final short index, final byte ibase) {
        /* Example: 31 17 mean the index is 31 and the ibase 17 */
        return (short) (0xFF00 & ((index) << 8) | (0xFF & ibase));
    }

    /**
     * Appends the tags of user FB instances from the outermost down by recursing into the parent
     * before adding its own tag; it stops at the first instance that is not a user FB, whose tag
     * is not added. Example: program P calling FB A containing FB B gives [A, B] for B, and an
     * empty list for P.
     */
    private void getTags(List<String> list, PouInstance pouInstance) {
        if (pouInstance.isUserFbInstance()) {
            if (pouInstance.getParent() != null) {
                getTags(list, pouInstance.getParent());
            }
            list.add(pouInstance.getVar().getTag());
        }
    }

    protected final List<String> getTags(PouInstance pouInstance) {
        final List<String> list = new ArrayList<>();
        getTags(list, pouInstance);
        return list;
    }

    /**
     * Climbs parents while the instance is a user FB and has a parent, returning the first non-FB
     * ancestor or the top of the chain; for B inside A inside program P it returns P, and for P
     * itself it returns P.
     */
    protected final PouInstance getPouInstanceParent(PouInstance pouInstance) {
        if ((pouInstance.getParent() != null) && (pouInstance.isUserFbInstance())) {
            return getPouInstanceParent(pouInstance.getParent());
        }
        return pouInstance;
    }

    /**
     * Writes the temp varmap through the controller; call it after all add methods have run.
     */
    public void save() {
        controller.saveTempVarmap();
    }

    /**
     * Orders varmap entries by tag with String.compareTo, so the order is case-sensitive and
     * upper-case letters sort before lower-case ones.
     */
    private static final class VarmapVariableComparable implements Comparator<VarmapVariable> {

        /**
         * One shared instance is enough because the comparator keeps no state.
         */
        private static final VarmapVariableComparable VARMAP_COMPARABLE = new VarmapVariableComparable();

        @Override
        public int compare(VarmapVariable variable1, VarmapVariable variable2) {
            return variable1.getTag().compareTo(variable2.getTag());
        } 
    }

}
