/*
 * Assigns every PLC variable of a resource a CODEVARV3 descriptor (byte offset, memory-base index
 * and a type code that also carries a bit position) and turns those descriptors into the
 * little-endian byte images of initial values and POU argument records. buildVar is the entry
 * point: it analyses global, ladder-local and user-FB variables and fills globalVarMap and
 * localVarMap, keyed by ladder file. getMapVarCodevar and getFinalCodeVar then resolve tags,
 * including array elements and struct members, against those maps. createGlobalVarMap must run
 * before createVarDataFile, because it sets glbVolStaticOfs, which shifts addressed globals in the
 * data image. Output bytes collect in mapVars and mapParamInner, keyed by generated file name.
 */
package net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.parts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.pelmevia.wps.ladderpaletteitemapi.LadderIecStructProvider;
import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.IecStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.IecStructUtils;
import net.pelmevia.wps.ladderpaletteitemapi.structs.IecValue;
import net.pelmevia.wps.wpscompiler.extra.DeleteUnusedVariablesOutputListener;
import net.pelmevia.wps.wpscompiler.intermediatecode.WpsCompilerIntermediateCode;
import net.pelmevia.wps.wpscompiler.parts.AbstractCompilerVariables;
import net.pelmevia.wps.wpscompiler.parts.CompiledFileType;
import net.pelmevia.wps.wpscompiler.parts.CompilerVar;
import net.pelmevia.wps.wpscompiler.parts.ICode;
import net.pelmevia.wps.wpscompiler.parts.PouInstanceList;
import net.pelmevia.wps.wpscompiler.parts.VariablesOutputLink;
import net.pelmevia.wps.wpscompilerapi.analiser.CompilationAnaliser;
import net.pelmevia.wps.wpscompilerapi.analiser.WpsCompilerException;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceDevice;
import net.pelmevia.wps.wpsutilities.Log;
import net.pelmevia.wps.wpsutilities.iec61131.ConverterIEC61131;
import net.pelmevia.wps.xmleqmtapi.controller.Iec61131Constants;
import net.pelmevia.wps.xmleqmtapi.xmlclasses.device.Range;
import net.pelmevia.wps.xmlladderapi.enums.EnumGroup;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmltagsandvariablesapi.GlobalVariables;
import net.pelmevia.wps.xmltagsandvariablesapi.LocalVariables;

import org.apache.commons.lang.mutable.MutableInt;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

/**
 * Several maps hold CODEVARV3 objects behind a generic T and are cast back, so these casts only
 * hold while every producer stores CODEVARV3 values.
 */
@SuppressWarnings("unchecked")
public class WpsCompilerVariables_CFW300 extends AbstractCompilerVariables<CodeStruct.CODEVARV3>
{

    /**
     * Supplies the lookup for the global variable store, the struct provider and the folder path
     * passed to every analysis step.
     */
    private final Resource resource;
    /**
     * Device description that supplies the datatype keywords and the per-group address ranges used
     * to rebase declared addresses.
     */
    private final ResourceDevice equipment;
    /**
     * Filled by buildVar and generateVx. Keys are the VARIABLE objects themselves, so lookups
     * depend on VARIABLE equality.
     */
    private final Map<VARIABLE, CodeStruct.CODEVARV3> globalVarMap;
    /**
     * One map per ladder or user-FB file. User-FB files share this map with ladder files, so a
     * file listed in both would have its ladder entry overwritten.
     */
    private final Map<FileObject, Map<VARIABLE, CodeStruct.CODEVARV3>> localVarMap;
    private final List<FileObject> ladderFiles;
    private final List<FileObject> userfbFiles;
    /**
     * Cache filled by makeMapOfInstanceTagCodeVarUserFB: user-FB struct to member tag to
     * descriptor, read back by getUserFBCodeVar.
     */
    private final Map<IecStruct, Map<String, CodeStruct.CODEVARV3>> mapUserFBCodeVar;
    protected final CompilationAnaliser analiser = new CompilationAnaliser();
    private final GlobalVariables userGlobalVariables;
    protected final PouInstanceList pouInstanceList;
    /**
     * Data images built by createVarDataFile, keyed by file name. The getter hands out this same
     * map rather than a copy.
     */
    protected Map<String, ByteArrayOutputStream> mapVars = new HashMap<>();
    /**
     * POU argument record images built by generateParamInner, keyed by file name.
     */
    protected Map<String, ByteArrayOutputStream> mapParamInner = new HashMap<>();
    /**
     * glbVolStaticOfs is the 4-byte-rounded size of the block of globals that have no address.
     * createVarDataFile adds it to addressed GLOBAL and GLOBAL_RETAIN variables, so it stays 0
     * until createGlobalVarMap has run.
     */
    private long glbVolStaticOfs = 0, glbRetStaticOfs = 0;
    /**
     * Built lazily on the first call to getKeywordSet and then reused.
     */
    private Set<String> keywordSet;

    public CompilationAnaliser getAnaliser()
    {
        return analiser;
    }

    /**
     * The ordinal of each constant is what goes into CODEVARV3.ibase, so inserting or reordering
     * constants changes the encoded base of every variable.
     */
    public static enum CodeStructVarIBaseCFW300
    {
        LOCAL_VOLATILE,
        LOCAL_USERFB,
        TASK,
        GLOBAL_CONSTANT,
        /**
         * Global Volatile Without Address
         */
        GLOBAL_VOLATILE,
        /**
         * Global Volatile Variables with Address
         */
        GLOBAL_VOLATILE_WITH_ADDRESS,
        GLOBAL_INPUT,
        GLOBAL_SYSTEM,
        GLOBAL_PARAMETER,
    }

    /**
     * The ladder and user-FB file lists are kept as given and are only read when buildVar runs.
     */
    public WpsCompilerVariables_CFW300(Resource resource, List<FileObject> ladderFiles, List<FileObject> userfbFiles, ResourceDevice equipment, WpsCompilerIntermediateCode icodeCompiler, PouInstanceList pouInstanceList)
    {
        super(icodeCompiler, 0x0080);
        this.resource = resource;
        this.equipment = equipment;
        this.ladderFiles = ladderFiles;
        this.userfbFiles = userfbFiles;
        this.pouInstanceList = pouInstanceList;
        this.userGlobalVariables = resource.getLookup().lookup(GlobalVariables.class);
        mapUserFBCodeVar = new HashMap<>();
        globalVarMap = new HashMap<>();
        localVarMap = new HashMap<>();
    }

    /**
     * Looked up again on every call and may be null; getFinalCodeVar then treats struct member
     * tags as plain variable access.
     */
    public LadderIecStructProvider getStructProvider()
    {
        return resource.getLookup().lookup(LadderIecStructProvider.class);
    }

    /**
     * Resolves the tag against the globals merged with that file's locals and returns only the
     * descriptor half of the resolved entry; null for a tag that resolves to nothing.
     */
    @Override
    public <T> T codeVarOf(String tag, FileObject ladderFile)
    {
        Map.Entry<VARIABLE, CodeStruct.CODEVARV3> entry = getFinalCodeVar(tag, getMapVarCodevar(ladderFile), getStructProvider());
        return entry == null ? null : (T) entry.getValue();
    }

    public long getVolGlobalStaticOffset()
    {
        return glbVolStaticOfs;
    }

    public long getGblRetStaticBufferOffset()
    {
        return glbRetStaticOfs;
    }

    /**
     * Returns the live map, so callers see records added later and can change it.
     */
    public Map<String, ByteArrayOutputStream> getMapParamInner()
    {
        return mapParamInner;
    }

    public Map<String, ByteArrayOutputStream> getMapVars()
    {
        return mapVars;
    }

    /**
     * <p>
     * Adiciona as variáveis necessárias para uma instância de POU.
     *
     * @param variables variáveis da POU
     * @param baseAddress endereço inicial das variáveis de controle
     * @return cópia da lista com as variáveis de controle adicionadas
     */
    List<VARIABLE> makeInstance(List<VARIABLE> variables, MutableInt baseAddress)
    {
        variables = new ArrayList<>(variables);
        for (AbstractMap.SimpleEntry<String, CodeStruct.DATATYPE> entry : Arrays.asList(
                new AbstractMap.SimpleEntry<>("EN", CodeStruct.DATATYPE.BOOL),
                new AbstractMap.SimpleEntry<>("ENO", CodeStruct.DATATYPE.BOOL),
                new AbstractMap.SimpleEntry<>("INIT", CodeStruct.DATATYPE.BOOL),
                new AbstractMap.SimpleEntry<>("NU", CodeStruct.DATATYPE.BYTE)))
        {
            VARIABLE variable = new VARIABLE();
            variable.setTag(entry.getKey());
            variable.setInitialvalue("0");
            // MutableInt's toString yields the current number, so each address is the counter
            // value before that variable's increment.
            variable.setAddress(String.valueOf(baseAddress));
            variable.setBit("0");
            variable.setDatatype(entry.getValue().name());
            variable.setGroup(EnumGroup._INSTANCECTRL.name());
            {
                variables.add(variable);
            }
            baseAddress.increment();
        }
        return variables;
    }

    /**
     * Combines device datatype names with user FB and struct type names. The set is cached on the
     * first call, so types added later to the global store are not reflected.
     */
    public Set<String> getKeywordSet()
    {
        if (keywordSet == null)
        {
            keywordSet = new HashSet<>();
            keywordSet.addAll(equipment.getDeviceInfo().getDatatypeListNames());
            keywordSet.addAll(Arrays.asList(userGlobalVariables.getFBDatatypeNames()));
            keywordSet.addAll(Arrays.asList(userGlobalVariables.getStructDatatypeNames()));
        }
        return keywordSet;
    }

    /**
     * Order matters. All three analyses share dataSet, so names already seen in globals are known
     * when locals and user-FB variables are checked. Descriptors are only generated for a category
     * whose analysis returned true. Any error recorded by the analiser, from any step, raises the
     * exception at the end, after the maps are partly filled.
     */
    public void buildVar() throws WpsCompilerException
    {
        List<VARIABLE> globalVariables = new ArrayList<>();
        // The global list is the concatenation of plain, parameter and initial-value variables, in
        // that order.
        globalVariables.addAll(userGlobalVariables.getVARIABLE());
        globalVariables.addAll(userGlobalVariables.getParameterVARIABLE());
        globalVariables.addAll(userGlobalVariables.getInitialvalueVARIABLE());
        Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_BUILD_GLOBALVAR"));
        Set<String> dataSet = new HashSet<>();
        boolean globalVarAnalysis = analiseGlobalVar(dataSet, globalVariables, equipment.getDeviceInfo(), analiser, resource.getResourceFolder().getPath());
        Map<FileObject, List<VARIABLE>> localVariablesMap = new HashMap<>();
        boolean localVarAnalysis = true;
        // With no ladder files, localVarAnalysis stays true and the later createLocalVar call
        // iterates an empty map.
        if (ladderFiles.size() > 0)
        {
            Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_BUILD_LOCALVAR"));
            for (FileObject file : ladderFiles)
            {
                try
                {
                    DataObject dataObject = DataObject.find(file);
                    LocalVariables localVarsController = dataObject.getNodeDelegate().getLookup().lookup(LocalVariables.class);
                    localVariablesMap.put(file, localVarsController.getVARIABLE());
                } catch (DataObjectNotFoundException ex)
                {
                    Exceptions.printStackTrace(ex);
                }
            }
            Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_BUILD_LOCALVAR"));
            localVarAnalysis = analiseLocalVar(localVariablesMap, dataSet, analiser, resource.getResourceFolder().getPath());
        }
        // User-FB files go through the same local analysis but are turned into descriptors by
        // createUserFbVar instead of createLocalVar.
        Map<FileObject, List<VARIABLE>> userfbVariablesMap = new HashMap<>();
        boolean userFbVarAnalysis = true;
        if (userfbFiles.size() > 0)
        {
            Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_BUILD_USERFBVAR"));
            for (FileObject file : userfbFiles)
            {
                try
                {
                    DataObject dataObject = DataObject.find(file);
                    LocalVariables localVarsController = dataObject.getNodeDelegate().getLookup().lookup(LocalVariables.class);
                    userfbVariablesMap.put(file, localVarsController.getVARIABLE());
                } catch (DataObjectNotFoundException ex)
                {
                    Exceptions.printStackTrace(ex);
                }
            }
            Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_BUILD_USERFBVAR"));
            userFbVarAnalysis = analiseLocalVar(userfbVariablesMap, dataSet, analiser, resource.getResourceFolder().getPath());
        }
        if (globalVarAnalysis)
        {
            Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_BUILD_GLOBALVAR"));
            createGlobalVar(globalVariables, globalVarMap);
        }
        if (localVarAnalysis)
        {
            Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_BUILD_LOCALVAR"));
            createLocalVar(localVariablesMap, localVarMap);
        }
        if (userFbVarAnalysis)
        {
            Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_BUILD_USERFBVAR"));
            createUserFbVar(userfbVariablesMap, localVarMap);
        }
        if (analiser.getNumberOfErrors() > 0)
        {
            throw new WpsCompilerException(analiser);
        }
    }

    /**
     * Cria os vx-s necessários
     *
     * @param maxVx número máximo de vx-s necessários
     * @throws WpsCompilerException
     */
    public void generateVx(long maxVx) throws WpsCompilerException
    {
        for (int offset = 0; offset < maxVx; offset++)
        {
            VARIABLE v = new VARIABLE();
            v.setTag("$VX_" + offset);
            v.setInitialvalue("0");
            v.setAddress(String.valueOf(offset));
            v.setDatatype(CodeStruct.DATATYPE.BOOL.name());
            v.setGroup(EnumGroup._VX.name());
            {
                CodeStruct.CODEVARV3 cv = new CodeStruct.CODEVARV3();
                cv.offset.set(offset);
                cv.ibase.set((short) CodeStructVarIBaseCFW300.TASK.ordinal());
                cv.type.set((short) CodeStruct.CODEVARV3.toType(toVarTypeCFW300(v).ordinal(), 0));
                globalVarMap.put(v, cv);
            }
        }
    }

    /**
     * Replaces any existing entry for the same file with the freshly generated map.
     */
    void createLocalVar(Map<FileObject, List<VARIABLE>> variablesMap, Map<FileObject, Map<VARIABLE, CodeStruct.CODEVARV3>> localMap) throws WpsCompilerException
    {
        for (Map.Entry<FileObject, List<VARIABLE>> entry : variablesMap.entrySet())
            localMap.put(entry.getKey(), generateLocalVar(entry.getKey(), entry.getValue()));
    }

    /**
     * Each user-FB file's variables go through generateLocalVarUserFB, and the result is stored in
     * the same localVarMap used for ladder files.
     */
    void createUserFbVar(Map<FileObject, List<VARIABLE>> variablesMap, Map<FileObject, Map<VARIABLE, CodeStruct.CODEVARV3>> localMap) throws WpsCompilerException
    {
        for (Map.Entry<FileObject, List<VARIABLE>> entry : variablesMap.entrySet())
        {
            MutableInt add = new MutableInt(0);
            this.makeInstance(entry.getValue(), add);
            localMap.put(entry.getKey(), generateLocalVarUserFB(entry.getKey(), entry.getValue()));
        }
    }

    public Map<VARIABLE, CodeStruct.CODEVARV3> getGlobalVarMap()
    {
        return globalVarMap;
    }

    public Map<FileObject, Map<VARIABLE, CodeStruct.CODEVARV3>> getLocalVarMap()
    {
        return localVarMap;
    }

    /**
     * Builds a new map on each call. Globals go in first, and the file's locals are put
     * afterwards, so a local key equal to a global key replaces it. A file with no locals yields
     * just the globals.
     */
    public Map<VARIABLE, CodeStruct.CODEVARV3> getMapVarCodevar(FileObject ladderFile)
    {
        Map<VARIABLE, CodeStruct.CODEVARV3> mapVarCodevar = new HashMap<>();
        mapVarCodevar.putAll(globalVarMap);
        Map<VARIABLE, CodeStruct.CODEVARV3> mapVarCodeVarLocal = localVarMap.get(ladderFile);
        if (mapVarCodeVarLocal != null)
            mapVarCodevar.putAll(mapVarCodeVarLocal);
        return mapVarCodevar;
    }

    /**
     * Only POUs reported as called by pouInstanceList are passed on, together with both descriptor
     * maps and the user-FB files.
     */
    public Map<VARIABLE, Map.Entry<String, FileObject>> getUsedVars()
    {
        return getUsedVars(pouInstanceList, globalVarMap, localVarMap, userfbFiles);
    }

    /**
     * One image per output file type and direct location, such as global_M.vig, which the
     * variables linker reads back.
     */
    @Override
    protected void createGlobalVarDataFile(CompiledFileType.FileType fileType, CompilerVar.DirectTypeLoc directType, Set<Map.Entry<VARIABLE, CodeStruct.CODEVARV3>> mapVarCodevar) throws WpsCompilerException
    {
        createVarDataFile(formatFileName("global_" + directType.name(), fileType), mapVarCodevar, null);
    }

    void createGlobalVar(List<VARIABLE> globalVariables, Map<VARIABLE, CodeStruct.CODEVARV3> globalMap) throws WpsCompilerException
    {
        globalMap.putAll(generateGlobalVar(globalVariables));
    }

    /**
     * Two-phase layout. Addressed variables get their offset from their declared address rebased
     * to the group range. Variables with an empty address are collected and then packed from
     * offset 0. The size of that packed block, rounded up to 4 bytes, becomes glbVolStaticOfs.
     */
    protected <T> Map<VARIABLE, T> createGlobalVarMap(List<VARIABLE> listVar)
    {
        Map<VARIABLE, T> mapVarCodevar = new HashMap<>();
        ArrayList<VARIABLE> dinamics = new ArrayList<>();
        long endAdd = 0;
        for (VARIABLE variable : listVar)
        {
            CodeStruct.CODEVARV3 codevar = new CodeStruct.CODEVARV3();
            long add = getGlobalCodeVarOffset(variable);
            // Offsets are stored through a short cast, so a rebased address beyond the short range
            // wraps.
            codevar.offset.set((short) add);
            codevar.ibase.set((short) toCodeVarIBaseCFW300(variable, true));
            {
                short bit = 0;
                // A bit field that is not numeric after IEC conversion is ignored and bit 0 is
                // used.
                if (!variable.getBit().isEmpty())
                    try
                    {
                        bit = Short.parseShort(ConverterIEC61131.fromIecFormat(variable.getBit()));
                    } catch (NumberFormatException e)
                    {
                    }
                codevar.type.set((short) CodeStruct.CODEVARV3.toType(toVarTypeCFW300(variable).ordinal(), bit));
            }
            mapVarCodevar.put(variable, (T) codevar);
            // At this point an unaddressed variable holds offset 0 from getGlobalCodeVarOffset.
            // That offset is overwritten below once the packing order is known.
            if (variable.getAddress().isEmpty())
                dinamics.add(variable);
            else
            {
                long end = add + bytesAllocation(variable, 0);
                if (end > endAdd)
                    endAdd = end;
            }
        }
        long saveEndAdd = endAdd;
        if (dinamics.size() > 0)
        {
            // Sorts by getBitAlign descending, so variables with larger alignment are laid out
            // first and smaller ones follow at the tail.
            Comparator<VARIABLE> comparator = (VARIABLE v1, VARIABLE v2) ->
            {
                int size1 = getBitAlign(v1);
                int size2 = getBitAlign(v2);
                return size2 - size1;
            };
            Collections.sort(dinamics, comparator);
            endAdd = 0;
            {
                short bitpos = 0;
                for (VARIABLE v : dinamics)
                {
                    CodeStruct.CODEVARV3 cv = (CodeStruct.CODEVARV3) mapVarCodevar.get(v);
                    cv.offset.set((short) endAdd);
                    // For a type value of at most 0x80, the stored type is replaced by a one-bit
                    // mask for the current bit position.
                    if (cv.type.get() <= 0x80)
                        cv.type.set((short) (byte) (1 << bitpos));
                    long bitsAllocation = bitsAllocation(v);
                    // BOOLs share bytes. The bit position grows by the variable's bit count and
                    // carries whole bytes into endAdd. Any other type advances endAdd by its bit
                    // count divided by 8, so a 32-bit variable moves endAdd by 4.
                    if (v.getDatatype().equals(CodeStruct.DATATYPE.BOOL.name()))
                    {
                        bitpos += bitsAllocation;
                        endAdd += (bitpos / 8);
                        bitpos %= 8;
                    }
                    else
                        endAdd += bitsAllocation / 8;
                }
                // A partly used last byte still counts. For example, three 1-bit BOOLs leave
                // bitpos 3 and endAdd 0, which becomes 1 here and then 4 after rounding, so
                // glbVolStaticOfs is 4.
                if (bitpos != 0)
                    ++endAdd;
                if (endAdd % 4 != 0)
                    endAdd += 4 - (endAdd % 4);
                glbVolStaticOfs = endAdd;
            }
        }
        endAdd += saveEndAdd;
        return mapVarCodevar;
    }

    /**
     * Sorts the caller's list in place: descending getBitAlign, then descending getOrder for equal
     * alignment. It then assigns offsets from 0 in that order. BOOLs are packed eight to a byte,
     * and each BOOL's bit position is stored inside its type code through toType.
     */
    protected <T> Map<VARIABLE, T> createLocalVarMap(List<VARIABLE> listVar)
    {
        Comparator<VARIABLE> comparator = (VARIABLE variable1, VARIABLE variable2) ->
        {
            int size1 = getBitAlign(variable1);
            int size2 = getBitAlign(variable2);
            int dif = (size2 - size1);
            if (dif == 0)
                dif = getOrder(variable2) - getOrder(variable1);
            return dif;
        };
        Collections.sort(listVar, comparator);
        Map<VARIABLE, T> mapVarCodevar = new HashMap<>();
        int offset = 0;
        short bitoffset = 0;
        for (VARIABLE variable : listVar)
        {
            CodeStruct.CODEVARV3 codevar = new CodeStruct.CODEVARV3();
            codevar.offset.set(offset);
            codevar.ibase.set((short) toCodeVarIBaseCFW300(variable, true));
            codevar.type.set((short) CodeStruct.CODEVARV3.toType(toVarTypeCFW300(variable).ordinal(), bitoffset));
            long bitsAllocation = bitsAllocation(variable);
            // Example: BOOL, BOOL, then a 16-bit INT gives the BOOLs offset 0 at bits 0 and 1. The
            // INT also gets offset 0 with bit offset 2, because only whole bytes were carried into
            // offset.
            if (variable.getDatatype().equals(CodeStruct.DATATYPE.BOOL.name()))
            {
                bitoffset += bitsAllocation;
                offset += (bitoffset / 8);
                bitoffset = (short) (bitoffset % 8);
            }
            else
                offset += bitsAllocation / 8;
            mapVarCodevar.put(variable, (T) codevar);
        }
        return mapVarCodevar;
    }

    /**
     * Returns null when the struct has not been processed by makeMapOfInstanceTagCodeVarUserFB
     * yet, or when the tag is not one of its matched members.
     */
    public CodeStruct.CODEVARV3 getUserFBCodeVar(IecStruct iecUserFB, String tag)
    {
        CodeStruct.CODEVARV3 cv = null;
        Map<String, CodeStruct.CODEVARV3> mapVar = mapUserFBCodeVar.get(iecUserFB);
        if (mapVar != null)
            cv = mapVar.get(tag);
        return cv;
    }

    /**
     * Copies offset and type from the descriptor. The element count comes from the variable's size
     * field after IEC conversion, and a non-numeric size throws NumberFormatException from
     * parseInt.
     */
    protected CodeStruct.POUARGINNERV3 createParamInner(VARIABLE var, CodeStruct.CODEVARV3 cv)
    {
        CodeStruct.POUARGINNERV3 in = new CodeStruct.POUARGINNERV3();
        in.offset.set(cv.offset.get());
        in.count.set((short) Integer.parseInt(ConverterIEC61131.fromIecFormat(var.getSize())));
        in.type.set(cv.type.get());
        return in;
    }

    /**
     * Walks the struct's member names in struct order and matches each to the first variable with
     * that tag. Offset and bit position come from the struct's own member layout, not from the
     * variable's address. Member names with no matching variable are skipped. The result is both
     * returned and cached per struct.
     */
    protected <T> Map<VARIABLE, T> makeMapOfInstanceTagCodeVarUserFB(List<VARIABLE> variables, IecStruct iecStruct, FileObject ladderFile)
    {
        Map<VARIABLE, T> varMap = new HashMap<>();
        Map<String, CodeStruct.CODEVARV3> mapTagCv = new HashMap<>();
        List<CodeStruct.POUARGINNERV3> listParamInner = new ArrayList<>();

        for (String tag : iecStruct.getVariableNameList())
        {
            VARIABLE varFound = null;
            for (VARIABLE v : variables)
                if (v.getTag().equals(tag))
                {
                    varFound = v;
                    break;
                }
            if (varFound != null)
            {
                CodeStruct.CODEVARV3 cv = new CodeStruct.CODEVARV3();
                int offset = iecStruct.getMemberOffset(tag);
                short bitoffset = (short) iecStruct.getMemberBitIndex(tag);
                cv.offset.set(offset);
                cv.ibase.set((short) CodeStructVarIBaseCFW300.LOCAL_USERFB.ordinal());
                cv.type.set((short) CodeStruct.CODEVARV3.toType(toVarTypeCFW300(varFound).ordinal(), bitoffset));
                // Only input, in-out and output members produce an argument record. Their order in
                // the record file follows the struct's member order.
                if (varFound.getGroup().equals(EnumGroup.VAR_IN.name()) || varFound.getGroup().equals(EnumGroup.VAR_IN_OUT.name()) || varFound.getGroup().equals(EnumGroup.VAR_OUT.name()))
                    listParamInner.add(createParamInner(varFound, cv));
                IecStruct instance = icodeCompiler.getInstanceIecStruct(varFound.getDatatype());
                // A member whose datatype starts with the user-FB prefix is itself an FB instance,
                // so it is registered as a nested instance, keyed to this ladder file.
                if (varFound.getDatatype().startsWith(IecStructUtils.USERFB_PREFIX))
                    pouInstanceList.addUserfbOrCall(varFound, cv, instance, icodeCompiler.getInstanceLadderFile(instance), ladderFile);
                mapTagCv.put(tag, cv);
                varMap.put(varFound, (T) cv);
            }
        }
        generateParamInner(ladderFile, listParamInner);
        mapUserFBCodeVar.put(iecStruct, mapTagCv);
        return varMap;
    }

    /**
     * Concatenates the records into one little-endian buffer. Its size is the record count times
     * the size of the first record, so all records are assumed to be the same length. An empty
     * list writes nothing. A later call for the same ladder file replaces the earlier image.
     */
    private void generateParamInner(FileObject ladderFile, List<CodeStruct.POUARGINNERV3> listParamInner)
    {
        if (listParamInner.size() <= 0)
            return;
        String fileName = formatFileName(ladderFile.getName(), CompiledFileType.FileType.POU_PARAMINNER);
        ByteBuffer buffer = ByteBuffer.allocate(listParamInner.size() * listParamInner.get(0).size());
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        listParamInner.stream().forEach(ppi ->
        {
            buffer.put(ppi.getByteBuffer());
        });
        try
        {
            try (ByteArrayOutputStream output = new ByteArrayOutputStream())
            {
                output.write(buffer.array());
                mapParamInner.put(fileName, output);
            }
            Log.Item.CREATED.putItem(fileName);
        } catch (IOException ex)
        {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Resolves a tag that may carry a vector index and a struct member into a new descriptor,
     * leaving the stored one untouched. It returns null when the base tag is unknown, its struct
     * type cannot be found, or the member has no datatype. The returned VARIABLE is null for a
     * plain scalar reference, because it is only looked up for struct or indexed access.
     */
    public Map.Entry<VARIABLE, CodeStruct.CODEVARV3> getFinalCodeVar(String varTag,
            Map<VARIABLE, CodeStruct.CODEVARV3> map, LadderIecStructProvider iecProv)
    {
        CodeStruct.CODEVARV3 cv = getCODEVAR(varTag, map);
        if (cv == null)
            return null;
        String tag = ICode.getTag(varTag, 0);
        int varIndex = ICode.getVectorIndex(varTag, 0);
        VARIABLE var = null;
        CodeStruct.CODEVARV3 cvRet = new CodeStruct.CODEVARV3();

        if (ICode.isStruct(varTag) && iecProv != null)
        {
            // member access
            String memberName = ICode.getTag(varTag, 1);
            int memberIndex = ICode.getVectorIndex(varTag, 1);
            var = getVARIABLE(tag, map);
            IecStruct struct = iecProv.getInstanceIecStruct(var.getDatatype());
            if (struct == null)
                return null;

            // member addition
            long offsetDst = cv.offset.get() + (struct.size() * varIndex)
                    + struct.getMemberOffset(memberName);
            short positionDst = (short) struct.getMemberBitIndex(memberName);
            short bitLenDst = (short) struct.getMemberBitLength(memberName);

            // A BOOL member array advances by bits with carry. For example, bit index 6 plus
            // member index 3 gives 9, which becomes one byte further at bit 1. Wider members
            // advance by whole elements, so a 16-bit member at index 2 adds 4 bytes.
            if (memberIndex > 0)
            {
                if (bitLenDst == 1)
                {
                    positionDst += memberIndex;
                    if (positionDst >= 8)
                    {
                        offsetDst += (positionDst / 8);
                        positionDst %= 8;
                    }
                }
                else
                    offsetDst += memberIndex * (bitLenDst / 8);
            }

            cvRet.offset.set((short) offsetDst);
            cvRet.ibase.set(cv.ibase.get());
            String memberDataType = struct.getMemberDataType(memberName);
            if (memberDataType == null)
                return null;
            int dt = dtToVarTypeCFW300(memberDataType).ordinal();
            cvRet.type.set((short) CodeStruct.CODEVARV3.toType(dt, positionDst));
        }
        else
        {
            // variable access
            long offsetDst = cv.offset.get();
            short bitPositionDst = (short) CodeStruct.CODEVARV3.bitPosition(cv.type.get());
            long bitLenDst = CodeStruct.CODEVARV3.bitSize(cv.type.get());

            // Element addressing uses the bit size encoded in the stored type. For example, a
            // 16-bit array at offset 20 with index 3 resolves to offset 26. An index at or beyond
            // the declared element count, or a size that does not parse, leaves the base element's
            // address.
            if (varIndex > 0)
            {
                try
                {
                    var = getVARIABLE(varTag, map);
                    int elements = Integer.parseInt(ConverterIEC61131.fromIecFormat(var.getSize()));
                    if (varIndex < elements)
                    {
                        if (bitLenDst == 1)
                        {
                            bitPositionDst += varIndex;
                            if (bitPositionDst >= 8)
                            {
                                offsetDst += (bitPositionDst / 8);
                                bitPositionDst %= 8;
                            }
                        }
                        else
                            offsetDst += (varIndex * (bitLenDst / 8));
                    }
                } catch (NumberFormatException e)
                {
                }
            }

            // The result keeps the original base and datatype. Only the offset, which is cut to a
            // short, and the bit position are recomputed.
            cvRet.offset.set((short) offsetDst);
            cvRet.ibase.set(cv.ibase.get());
            cvRet.type.set((short) CodeStruct.CODEVARV3.toType(
                    CodeStruct.CODEVARV3.toDatatype(cv.type.get()), bitPositionDst));
        }
        return new AbstractMap.SimpleEntry<>(var, cvRet);
    }

    /**
     * Two passes over the same entries. The first finds the highest end address to size the
     * buffer. The second writes each variable's initial value at its offset. Addressed GLOBAL and
     * GLOBAL_RETAIN variables are shifted by glbVolStaticOfs in both passes, so they sit after the
     * packed block of unaddressed globals. An empty set produces no file.
     */
    protected <T> void createVarDataFile(String fileName, Set<Map.Entry<VARIABLE, T>> mapVarCodevar, FileObject ladder)
    {
        if (mapVarCodevar.isEmpty())
            return;
        ArrayList<Map.Entry<VARIABLE, T>> arrVarCodevars = new ArrayList<>(mapVarCodevar);
        long endVarAdd = 0;

        for (Map.Entry<VARIABLE, T> arrVarCodevar : arrVarCodevars)
        {
            VARIABLE v = arrVarCodevar.getKey();
            CodeStruct.CODEVARV3 cv = (CodeStruct.CODEVARV3) arrVarCodevar.getValue();
            EnumGroup group = EnumGroup.valueOf(v.getGroup());
            long add = cv.offset.get();
            if (!v.getAddress().isEmpty() && ((group == EnumGroup.GLOBAL) || (group == EnumGroup.GLOBAL_RETAIN)))
                add += glbVolStaticOfs;
            long end = add + bytesAllocation(v, cv.type.get());
            if (end > endVarAdd)
                endVarAdd = end;
        }

        int fileSize = (int) endVarAdd;
        // The end address is cast to int, so a total beyond the int range can turn negative. That
        // case is reported as E0044 and no file is stored.
        if (fileSize < 0)
        {
            analiser.add(CompilationAnaliser.Code.E0044, fileName);
            return;
        }

        ByteBuffer buffer = ByteBuffer.allocate(fileSize);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        for (Map.Entry<VARIABLE, T> entryVarCodevar : arrVarCodevars)
        {
            CodeStruct.CODEVARV3 codevar = (CodeStruct.CODEVARV3) entryVarCodevar.getValue();
            VARIABLE variable = entryVarCodevar.getKey();
            EnumGroup group = EnumGroup.valueOf(variable.getGroup());
            long offset = codevar.offset.get();
            if (!variable.getAddress().isEmpty() && ((group == EnumGroup.GLOBAL) || (group == EnumGroup.GLOBAL_RETAIN)))
                offset += glbVolStaticOfs;
            try
            {
                buffer.position((int) offset);
                if (!CompilerVar.isDataTypePrimitive(variable))
                {
                    // structured datatype: copy the initial image of the struct
                    IecStruct iecStruct = icodeCompiler.getInstanceIecStruct(variable.getDatatype());
                    if (iecStruct != null)
                    {
                        iecStruct.setInitialValues(variable.getInitialvalue());
                        ByteBuffer src = iecStruct.getAlignedByteBuffer();
                        src.rewind();
                        buffer.put(src);
                        IecStruct instance = icodeCompiler.getInstanceIecStruct(variable.getDatatype());
                        if (variable.getDatatype().startsWith(IecStructUtils.USERFB_PREFIX))
                            pouInstanceList.addUserfbOrCall(variable, codevar, instance, icodeCompiler.getInstanceLadderFile(instance), ladder);
                    }
                    continue;
                }
                try
                {
                    // A size of 0 is treated as one element. Initial values are separated by ';',
                    // and elements beyond the supplied values get 0.0. For a non-BOOL type, each
                    // put advances the buffer position, so consecutive elements follow each other
                    // without recomputing offset.
                    int elements = Integer.parseInt(ConverterIEC61131.fromIecFormat(variable.getSize()));
                    if (elements == 0)
                        elements = 1;
                    int bitLen = getBitsOfDataType(variable);
                    int bitPos = CodeStruct.CODEVARV3.bitPosition(codevar.type.get());
                    String[] values = variable.getInitialvalue().split(";");
                    for (int i = 0; i < elements; i++)
                    {
                        double d;
                        if (i < values.length)
                            d = Double.parseDouble(ConverterIEC61131.valueFromIecFormat(variable.getDatatype(), values[i]));
                        else
                            d = 0.0;
                        IecValue value = new IecValue(d, variable.getDatatype());
                        ByteBuffer bytes = value.getByteBuffer();
                        // BOOL elements are merged into the byte already in the buffer. For
                        // example, value 1 at bit 3 over 0x01 gives 0x09. A zero value leaves the
                        // existing byte as it is, since the AND mask is all ones. The position is
                        // reset so the merged byte overwrites that same byte, and the bit position
                        // carries into the next byte after bit 7.
                        if (bitLen == 1)
                        {
                            byte original = buffer.get((int) offset);
                            byte shiftedByte = (byte) (bytes.get(0) << (bitPos % 8));
                            if (shiftedByte != 0)
                                bytes.put(0, (byte) (original | shiftedByte));
                            else
                                bytes.put(0, (byte) (original & ~shiftedByte));
                            buffer.position((int) offset);
                            if (++bitPos >= 8)
                            {
                                bitPos = 0;
                                ++offset;
                            }
                        }
                        buffer.put(bytes);
                    }
                } catch (IOException | NumberFormatException e)
                {
                }
            } catch (StackOverflowError e)
            {
            }
        }
        buffer.rewind();
        try
        {
            try (ByteArrayOutputStream output = new ByteArrayOutputStream())
            {
                output.write(buffer.array());
                // The stored image is padded with zero bytes to a multiple of 4. For example, a
                // 10-byte buffer is written as 12 bytes.
                if ((buffer.array().length % 4) != 0)
                    output.write(new byte[4 - (buffer.array().length % 4)]);
                mapVars.put(fileName, output);
            }
            Log.Item.CREATED.putItem(fileName);
        } catch (IOException ex)
        {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Converts a declared address into an offset relative to the start of its group's device
     * range, or 0 when the group has no range. For example, range start 100 and address 104 give
     * 4. An empty or non-numeric address yields 0. An address below the range start is reported as
     * E0043 and also yields 0.
     */
    protected final long getGlobalCodeVarOffset(VARIABLE variable)
    {
        Range range = equipment.getDeviceInfo().getRangeGroup(variable.getGroup());
        long start = range == null ? 0 : range.getOffset().intValue();
        long offsetAdjusted = 0;
        try
        {
            if (!variable.getAddress().isEmpty())
            {
                long offset = Long.parseLong(ConverterIEC61131.fromIecFormat(variable.getAddress()));
                if (offset < start)
                    analiser.add(new VariablesOutputLink(), CompilationAnaliser.Code.E0043, String.valueOf(start), variable.getGroup(), variable.getTag(), "???");
                else
                    offsetAdjusted = offset - start;
            }
        } catch (NumberFormatException e)
        {
        }
        return offsetAdjusted;
    }

    /**
     * Any variable the base analysis returns as unused raises warning W0119, carrying a listener
     * that can delete those variables from the global store.
     */
    public void analyzeUsedVars(Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars) throws WpsCompilerException
    {
        Map<VARIABLE, FileObject> unusedMap = analyzeUsedVars(remainingVars, pouInstanceList, ladderFiles, userGlobalVariables, analiser, resource.getResourceFolder().getPath());
        if (unusedMap.keySet().size() > 0)
            Log.putWarning(CompilationAnaliser.Code.W0119.getCodeNumber(), CompilationAnaliser.Code.W0119.getBundleMessage(), new DeleteUnusedVariablesOutputListener(unusedMap, userGlobalVariables));
    }

    /**
     * Indexes the enum by ordinal, so a base outside its range, including the -1 returned by
     * toCodeVarIBaseCFW300 for unmapped groups, throws ArrayIndexOutOfBoundsException. Only
     * GLOBAL_INPUT counts as I/O.
     */
    public boolean isIoBaseCFW300(int base)
    {
        boolean result = false;
        switch (CodeStructVarIBaseCFW300.values()[base])
        {
            case GLOBAL_INPUT:
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Groups not listed return -1, which the callers cast to short and store as the base. GLOBAL
     * splits by address presence only when globalWithAddressSection is true, and every call in
     * this class passes true.
     */
    protected int toCodeVarIBaseCFW300(VARIABLE variable, boolean globalWithAddressSection)
    {
        EnumGroup group = EnumGroup.valueOf(variable.getGroup());
        switch (group)
        {
            case LOCAL:
                return CodeStructVarIBaseCFW300.LOCAL_VOLATILE.ordinal();
            case CONSTANT:
            case GLOBAL_LITERAL:
                return CodeStructVarIBaseCFW300.GLOBAL_CONSTANT.ordinal();
            case GLOBAL:
                if (globalWithAddressSection && !variable.getAddress().isEmpty())
                    return CodeStructVarIBaseCFW300.GLOBAL_VOLATILE_WITH_ADDRESS.ordinal();
                else
                    return CodeStructVarIBaseCFW300.GLOBAL_VOLATILE.ordinal();
            case GLOBAL_IO:
                return CodeStructVarIBaseCFW300.GLOBAL_INPUT.ordinal();
            case GLOBAL_SYSTEM:
                return CodeStructVarIBaseCFW300.GLOBAL_SYSTEM.ordinal();
            case GLOBAL_PARAMETER:
                return CodeStructVarIBaseCFW300.GLOBAL_PARAMETER.ordinal();
            default:
                return -1;
        }
    }

    /**
     * Ordinals are encoded into CODEVARV3 type codes through toType, so the constant order has to
     * stay fixed.
     */
    public static enum VarType
    {
        BOOL,
        USINT,
        UINT,
        UDINT,
        ULINT,
        SINT,
        INT,
        DINT,
        LINT,
        REAL,
        LREAL,
        STRING
    }

    /**
     * Every non-primitive datatype, such as a struct or FB instance, is encoded as UDINT.
     */
    protected final VarType toVarTypeCFW300(VARIABLE variable)
    {
        if (!CompilerVar.isDataTypePrimitive(variable))
            return VarType.UDINT;
        return dtToVarTypeCFW300(variable.getDatatype());
    }

    /**
     * The four bit-string types map to the unsigned integer of the same width. Any other name must
     * match a VarType constant exactly, or valueOf throws IllegalArgumentException.
     */
    public static VarType dtToVarTypeCFW300(String dt)
    {
        if (dt.contentEquals("BYTE"))
            dt = "USINT";
        else if (dt.contentEquals("WORD"))
            dt = "UINT";
        else if (dt.contentEquals("DWORD"))
            dt = "UDINT";
        else if (dt.contentEquals("LWORD"))
            dt = "ULINT";
        return VarType.valueOf(dt);
    }

    public short globalVolatileIbase()
    {
        return (short) CodeStructVarIBaseCFW300.GLOBAL_VOLATILE.ordinal();
    }

    public short localVolatileIbase()
    {
        return (short) CodeStructVarIBaseCFW300.LOCAL_VOLATILE.ordinal();
    }

    /**
     * Chooses which compiled image a variable belongs to by its group. Groups not listed return
     * null, and a group string that is not an EnumGroup name throws from valueOf.
     */
    public CompiledFileType.FileType getFileType(VARIABLE variable)
    {
        switch (EnumGroup.valueOf(variable.getGroup()))
        {
            case LOCAL:
            case _STACK:
            case _VX:
            case VAR_IN_OUT:
            case VAR_IN:
            case VAR_OUT:
                return CompiledFileType.FileType.VAR_VOLINIT_POUINST;
            case CONSTANT:
            case GLOBAL_LITERAL:
                return CompiledFileType.FileType.LDD_CONSTANTS;
            case GLOBAL:
                return CompiledFileType.FileType.VAR_VOLINIT_GLOBAL;
            case GLOBAL_IO:
                return CompiledFileType.FileType.VAR_GLOBAL_IO;
            case GLOBAL_SYSTEM:
                return CompiledFileType.FileType.VAR_SYSTEM;
            case GLOBAL_PARAMETER:
                return CompiledFileType.FileType.VAR_PARAMETER;
            case GLOBAL_RETAIN:
                return CompiledFileType.FileType.VAR_RETAIN_GLOBAL;
            case GLOBAL_NETWORK:
                return CompiledFileType.FileType.VAR_GLOBAL_NETWORK;
            case LOCAL_RETAIN:
                return CompiledFileType.FileType.VAR_RETAIN_POUINST;
            default:
                return null;
        }
    }

    /**
     * Bytes needed, rounded up. For a BOOL the starting bit is added first: it is taken from the
     * descriptor type when type > 0, otherwise from the Bit field. A BOOL array of size 10 starting
     * at bit 3 spans 13 bits and so needs 2 bytes; an INT array of size 3 needs 48 bits, or 6 bytes.
     */
    private int bytesAllocation(VARIABLE v, int type)
    {
        int bits = bitsAllocation(v);
        if (bits <= 0)
        {
            return 0;
        }
        if (v.getDatatype().equals(CodeStruct.DATATYPE.BOOL.toString()))
        {
            try
            {
                if (type > 0)
                {
                    bits += CodeStruct.CODEVARV3.bitPosition((short) type);
                }
                else
                {
                    bits += Long.parseLong(ConverterIEC61131.fromIecFormat(v.getBit()));
                }
            }
            catch (NumberFormatException e)
            {
            }
        }
        return (bits + 7) / 8;
    }

    /**
     * Primitive types take their size from the IEC table; structured ones their struct size rounded
     * up to 4 bytes (an unknown struct gives 0).
     */
    @Override
    public int getBitsOfDataType(VARIABLE variable)
    {
        if (CompilerVar.isDataTypePrimitive(variable))
        {
            return Iec61131Constants.DATATYPES.valueOf(variable.getDatatype()).getBitsize();
        }
        try
        {
            IecStruct iecStruct = icodeCompiler.getInstanceIecStructPublic(variable.getDatatype());
            if (iecStruct == null)
            {
                return 0;
            }
            int sizeBytes = iecStruct.size();
            if (sizeBytes % 4 != 0)
            {
                sizeBytes += 4 - sizeBytes % 4;
            }
            return sizeBytes * 8;
        }
        catch (StackOverflowError e)
        {
            return 0;
        }
    }

    /**
     * Length of a variable as the base declares it: bytes of a STRING, bits of any other type (the
     * drive's 4-byte record itself carries no length).
     */
    @Override
    protected short toCodeVarLength(VARIABLE variable)
    {
        if (variable.getDatatype().contentEquals("STRING"))
        {
            return (short) (bitsAllocation(variable) / 8);
        }
        return (short) getBitsOfDataType(variable);
    }

    /**
     * Largest variable, in bytes, that the monitoring area must hold: the device's limit, raised
     * by any larger variable.
     */
    private int monitoringAreaSize = monitoringLimit;

    public int getMonitoringAreaSize()
    {
        return monitoringAreaSize;
    }

    @Override
    protected void allocMonitoringArea(VARIABLE v)
    {
        int allocation = bytesAllocation(v, 0);
        if (monitoringAreaSize < allocation)
        {
            monitoringAreaSize = allocation;
        }
    }

    /**
     * The device takes every datatype of its keyword set.
     */
    @Override
    protected boolean analiseDeviceDatatype(String datatype)
    {
        return true;
    }

    /**
     * The address must lie in the group's range and in one of its sub-ranges of the variable's
     * direct type; a BOOL also within the bits of that sub-range.
     */
    @Override
    protected boolean isValidIO(VARIABLE var, Range rangeGroup, CompilationAnaliser analiser)
    {
        assert (var.getGroup() != null);
        assert (var.getAddress() != null);
        assert (var.getDatatype() != null);
        assert (var.getBit() != null);
        assert (var.getTag() != null);

        boolean done = false;
        CompilationAnaliser.Code code = null;
        String[] arguments = new String[0];
        try
        {
            int ofs = Integer.parseInt(ConverterIEC61131.fromIecFormat(var.getAddress()));
            assert (rangeGroup.getOffset() != null);
            assert (rangeGroup.getRange() != null);
            if ((rangeGroup.getOffset().intValue() <= ofs)
                            && (rangeGroup.getOffset().intValue() + rangeGroup.getRange().intValue() > ofs))
            {
                List<String> supportedDirectTypes = new ArrayList<>();
                for (int directTypeIndex = 0; directTypeIndex < rangeGroup.getRdirecttype().size() && !done; directTypeIndex++)
                {
                    Range.Rdirecttype directType = rangeGroup.getRdirecttype().get(directTypeIndex);
                    assert (directType.getOffset() != null);
                    assert (directType.getRange() != null);
                    if ((directType.getOffset().intValue() <= ofs)
                                    && (directType.getOffset().intValue() + directType.getRange().intValue() > ofs))
                    {
                        for (int dtIndex = 0; dtIndex < directType.getDirecttype().size() && !done; dtIndex++)
                        {
                            String dt = directType.getDirecttype().get(dtIndex);
                            if (dt.equals(var.getAt()))
                            {
                                if (var.getDatatype().equalsIgnoreCase(CodeStruct.DATATYPE.BOOL.name()))
                                {
                                    if (directType.getBits() == null)
                                    {
                                        code = CompilationAnaliser.Code.E0117;
                                        arguments = new String[]{var.getAt() + String.valueOf(ofs), var.getGroup(), var.getTag()};
                                        done = true;
                                        break;
                                    }

                                    int bit = Integer.parseInt(ConverterIEC61131.fromIecFormat(var.getBit()));
                                    // Turns the byte distance into bits by stepping down to the sub-range start.
                                    // With a sub-range at 10 defining 16 bits, a variable at 12 with bit 3 becomes
                                    // bit 19, so E0116 reports byte 2 bit 3 against the limit of byte 2 bit 0.
                                    while (ofs > directType.getOffset().intValue())
                                    {
                                        ofs--;
                                        bit += 8;
                                    }
                                    if (bit > directType.getBits().intValue())
                                    {
                                        code = CompilationAnaliser.Code.E0116;
                                        arguments = new String[]{
                                            var.getAt() + String.valueOf((bit / 8)),
                                            String.valueOf((bit % 8)),
                                            var.getAt() + String.valueOf((directType.getBits().intValue() / 8)),
                                            String.valueOf((directType.getBits().intValue() % 8)),
                                            var.getGroup(),
                                            var.getTag()
                                        };
                                        done = true;
                                        break;
                                    }
                                }
                                done = true;
                                break;
                            }
                        }
                        // Names are gathered from every containing sub-range, so E0115 can list all the direct
                        // types that cover the address.
                        supportedDirectTypes.addAll(directType.getDirecttype());
                        if (!done && directTypeIndex == rangeGroup.getRdirecttype().size() - 1)
                        {
                            code = CompilationAnaliser.Code.E0115;
                            arguments = new String[]{var.getAt() + String.valueOf(ofs), supportedDirectTypes.toString(), var.getGroup(), var.getTag()};
                            done = true;
                            break;
                        }
                    }
                }
                if (!done)
                {
                    code = CompilationAnaliser.Code.E0118;
                    arguments = new String[]{var.getAt() + String.valueOf(ofs), var.getGroup(), var.getTag()};
                }
            }
            else
            {
                code = CompilationAnaliser.Code.E0113;
                arguments = new String[]{
                    var.getAt() + String.valueOf(ofs),
                    var.getAt() + String.valueOf(rangeGroup.getOffset()),
                    var.getAt() + String.valueOf(rangeGroup.getOffset().intValue() + rangeGroup.getRange().intValue() - 1),
                    var.getGroup(), var.getTag()};
            }
        }
        catch (NumberFormatException ex)
        {
            code = CompilationAnaliser.Code.E0120;
            arguments = new String[]{var.getGroup(), var.getTag()};
        }
        if (code != null)
        {
            analiser.add(new VariablesOutputLink(), code, arguments);
            return false;
        }
        return true;
    }
}
