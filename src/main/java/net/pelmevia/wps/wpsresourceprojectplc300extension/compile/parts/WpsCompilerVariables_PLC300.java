/*
 * Assigns memory offsets to a PLC300 resource's global, local (ladder and ST) and user function
 * block variables, then writes their initial values into byte images kept in mapVars. buildVar is
 * the entry point: it gathers the variables, runs the inherited analyses, and builds the layouts
 * into globalVarMap and localVarMap, throwing if any analysis error was recorded. The overrides of
 * the inherited hooks supply the PLC300 layout rules: 4-byte alignment for globals,
 * alignment-sorted packing for locals, and struct member offsets for user FB instances.
 * getFinalCodeVar and codeVarOf later resolve a tag, with its array index or struct member, to a
 * final offset, bit position, type and length.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts;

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
import java.util.stream.Collectors;
import java.util.stream.Stream;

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
import net.pelmevia.wps.xmlladderapi.xmlclasses.ELEMENT;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmltagsandvariablesapi.GlobalVariables;
import net.pelmevia.wps.xmltagsandvariablesapi.LocalVariables;
import net.pelmevia.wps.xmltaskapi.controller.TaskConfigProvider;

import org.apache.commons.lang.mutable.MutableInt;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

public class WpsCompilerVariables_PLC300 extends AbstractCompilerVariables<CodeStruct.CODEVAR> {

    private final Resource resource;
    private final ResourceDevice equipment;
    /**
     * Looked up once in the constructor; buildVar, getKeywordSet and analyzeUsedVars all read this
     * same instance.
     */
    private final GlobalVariables userGlobalVariables;
    protected final Map<VARIABLE, CodeStruct.CODEVAR> globalVarMap;
    /**
     * Keyed by source file; ladder/ST files and user FB files share this one map, filled by
     * createLocalVar and createUserFbVar.
     */
    private final Map<FileObject, Map<VARIABLE, CodeStruct.CODEVAR>> localVarMap;
    /**
     * Member tag to CODEVAR for each user FB struct, filled by makeMapOfInstanceTagCodeVarUserFB
     * and read by getUserFBCodeVar.
     */
    private final Map<IecStruct, Map<String, CodeStruct.CODEVAR>> mapUserFBCodeVar;
    protected final CompilationAnaliser analiser;
    protected final PouInstanceList pouInstanceList;
    /**
     * File name to finished byte image; createVarDataFile writes one entry per call and replaces
     * any earlier entry with the same name.
     */
    private final Map<String, ByteArrayOutputStream> mapVars;
    /**
     * Capacity of the scratch buffer in createVarDataFile; an offset larger than this makes
     * ByteBuffer.position throw, so every variable image must fit below it.
     */
    public static int MAX_BUFFER_SIZE = 1500000;
    protected final List<FileObject> ladderFiles;
    protected final List<FileObject> stFiles;
    protected final List<FileObject> userfbFiles;
    /**
     * Built lazily by getKeywordSet and cached for the life of this object.
     */
    private Set<String> keywordSet;

    public WpsCompilerVariables_PLC300(Resource resource, List<FileObject> ladderFiles, List<FileObject> userfbFiles, List<FileObject> stFiles, ResourceDevice equipment, WpsCompilerIntermediateCode icodeCompiler, PouInstanceList pouInstanceList) {
        super(icodeCompiler, 1024);
        this.resource = resource;
        this.ladderFiles = ladderFiles;
        this.userfbFiles = userfbFiles;
        this.stFiles = stFiles;
        this.equipment = equipment;
        this.pouInstanceList = pouInstanceList;
        globalVarMap = new HashMap<>();
        localVarMap = new HashMap<>();
        mapUserFBCodeVar = new HashMap<>();
        mapVars = new HashMap<>();
        analiser = new CompilationAnaliser();
        // The instance is captured here, so later changes to the lookup are not seen through this
        // field.
        this.userGlobalVariables = resource.getLookup().lookup(GlobalVariables.class);
    }

    public CompilationAnaliser getAnaliser() {
        return analiser;
    }

    public Map<String, ByteArrayOutputStream> getMapVars() {
        return mapVars;
    }

    /**
     * Adds the stack area for a source file, but only when the intermediate code holds a stack
     * size for that file's first icode entry; otherwise the list and add stay unchanged.
     */
    private void makeStack(FileObject ladderFile, List<VARIABLE> variables, MutableInt add) {
        Map<FileObject, String[]> sourceICodeMap = icodeCompiler.getSourceICodeMap();
        Integer stackSize = null;
        if (sourceICodeMap.containsKey(ladderFile)) {
            String[] icodeFile = icodeCompiler.getSourceICodeMap().get(ladderFile);
            if (icodeFile != null) {
                stackSize = icodeCompiler.getIcodeStackMap().get(icodeFile[0]);
            }
        }
        if (stackSize != null) {
            // Moves an odd address up to even so the WORD indexer is 2-byte aligned: add 5 becomes
            // 6, the indexer takes 6 to 7, and the stack bytes start at 8.
            if (add.intValue() % 2 != 0) {
                add.increment();
            }
            VARIABLE variable = new VARIABLE();
            variable.setTag("$STACK_INDEXER");
            variable.setInitialvalue("0");
            variable.setAddress(String.valueOf(add));
            // The indexer is a WORD, so the next free address is two bytes on.
            add.add(2);
            variable.setDatatype(CodeStruct.DATATYPE.WORD.name());
            variable.setGroup(EnumGroup._STACK.name());
            variables.add(variable);
            // Each stack slot is one BYTE at consecutive addresses; a stack size of 3 starting at
            // 8 gives $STACK_0..$STACK_2 at 8, 9 and 10.
            for (int i = 0; i < stackSize; i++) {
                variable = new VARIABLE();
                variable.setTag("$STACK_" + i);
                variable.setInitialvalue("0");
                variable.setAddress(String.valueOf(add));
                add.increment();
                variable.setDatatype(CodeStruct.DATATYPE.BYTE.name());
                variable.setGroup(EnumGroup._STACK.name());
                variables.add(variable);
            }
        }
    }

    /**
     * Adds one BOOL $VX_n variable per VX count found for the file's first icode entry; nothing is
     * added when the file or its count is missing.
     */
    private void makeVx(FileObject ladderFile, List<VARIABLE> variables, MutableInt add) {
        Map<FileObject, String[]> sourceICodeMap = icodeCompiler.getSourceICodeMap();
        Map<String, Integer> icodeVxMap = icodeCompiler.getIcodeVxMap();
        Integer vxSize = null;
        if (sourceICodeMap.containsKey(ladderFile)) {
            String[] icodeFile = icodeCompiler.getSourceICodeMap().get(ladderFile);
            if (icodeFile != null && icodeVxMap.containsKey(icodeFile[0])) {
                vxSize = icodeCompiler.getIcodeVxMap().get(icodeFile[0]);
                for (int i = 0; i < vxSize; i++) {
                    VARIABLE variable = new VARIABLE();
                    variable.setTag("$VX_" + i);
                    variable.setInitialvalue("0");
                    variable.setAddress(String.valueOf(add));
                    // Each BOOL takes a whole address step rather than a bit: three VX starting at
                    // 10 land at 10, 11 and 12.
                    add.increment();
                    variable.setDatatype(CodeStruct.DATATYPE.BOOL.name());
                    variable.setGroup(EnumGroup._VX.name());
                    variables.add(variable);
                }
            }
        }
    }

    /**
     * Returns a copy of the list with the 13 instance-control entries appended, so the caller's
     * list is untouched while baseAddress still advances.
     */
    List<VARIABLE> makeInstance(List<VARIABLE> variables, MutableInt baseAddress) {
        variables = new ArrayList<>(variables);
        for (AbstractMap.SimpleEntry<String, CodeStruct.DATATYPE> entry : Arrays.asList(
                new AbstractMap.SimpleEntry<>("$POUCALLINDEX", CodeStruct.DATATYPE.DWORD),
                new AbstractMap.SimpleEntry<>("$PC", CodeStruct.DATATYPE.DWORD),
                new AbstractMap.SimpleEntry<>("$USERSTACK", CodeStruct.DATATYPE.DWORD),
                new AbstractMap.SimpleEntry<>("$LRETOFFSET", CodeStruct.DATATYPE.DWORD),
                new AbstractMap.SimpleEntry<>("$LVOLOFFSET", CodeStruct.DATATYPE.DWORD),
                new AbstractMap.SimpleEntry<>("$LVOLZEROINITOFFSET", CodeStruct.DATATYPE.DWORD),
                new AbstractMap.SimpleEntry<>("$LUSERFBOFFSET", CodeStruct.DATATYPE.DWORD),
                new AbstractMap.SimpleEntry<>("$USERFBCALLED", CodeStruct.DATATYPE.BYTE),
                new AbstractMap.SimpleEntry<>("EN", CodeStruct.DATATYPE.BOOL),
                new AbstractMap.SimpleEntry<>("ENO", CodeStruct.DATATYPE.BOOL),
                new AbstractMap.SimpleEntry<>("PREVEN", CodeStruct.DATATYPE.BOOL),
                new AbstractMap.SimpleEntry<>("$_NU1", CodeStruct.DATATYPE.BYTE),
                new AbstractMap.SimpleEntry<>("$_NU2", CodeStruct.DATATYPE.BYTE))) {
            VARIABLE variable = new VARIABLE();
            variable.setTag(entry.getKey());
            variable.setInitialvalue("0");
            variable.setAddress(String.valueOf(baseAddress));
            variable.setBit("0");
            variable.setDatatype(entry.getValue().name());
            variable.setGroup(EnumGroup._INSTANCECTRL.name());
            variables.add(variable);
            // Every entry is 4 bytes apart whatever its datatype, so the 13 entries move
            // baseAddress by 52; starting from 0 they cover 0 to 48.
            baseAddress.add(4);
        }
        return variables;
    }

    @Override
    public Set<String> getKeywordSet() {
        // Device datatype names plus the user FB and struct type names are collected on the first
        // call only; later calls return the cached set.
        if (keywordSet == null) {
            keywordSet = new HashSet<>();
            keywordSet.addAll(equipment.getDeviceInfo().getDatatypeListNames());
            keywordSet.addAll(Arrays.asList(userGlobalVariables.getFBDatatypeNames()));
            keywordSet.addAll(Arrays.asList(userGlobalVariables.getStructDatatypeNames()));
        }
        return keywordSet;
    }

    /**
     * Performs a fresh lookup on every call instead of returning the field captured in the
     * constructor.
     */
    public GlobalVariables getUserGlobalVariables() {
        return resource.getLookup().lookup(GlobalVariables.class);
    }

    /**
     * Phases run in a fixed order: the global, local and user FB analyses all run first, and each
     * layout is built only if its own analysis passed. Errors are thrown together at the end.
     */
    public void buildVar() throws WpsCompilerException {
        List<VARIABLE> globalVariables = new ArrayList<>();
        globalVariables.addAll(userGlobalVariables.getVARIABLE());
        globalVariables.addAll(userGlobalVariables.getInitialvalueVARIABLE());
        globalVariables.addAll(taskDisableVariables());
        Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_BUILD_GLOBALVAR"));
        // Shared by all three analyses, so a tag seen in the globals is visible when the local and
        // user FB tags are checked.
        Set<String> tagDataSet = new HashSet<>();
        boolean globalVarAnalysis = analiseGlobalVar(tagDataSet, globalVariables, equipment.getDeviceInfo(), analiser, resource.getResourceFolder().getPath());
        Map<FileObject, List<VARIABLE>> localVariablesMap = new HashMap<>();
        boolean localVarAnalysis = true;
        // ST files are collected only inside this branch, so a resource with no ladder files gets
        // no local layouts for its ST files either.
        if (ladderFiles.size() > 0) {
            Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_BUILD_LOCALVAR"));
            Stream.concat(ladderFiles.stream(), stFiles.stream()).forEach(sourceFile -> {
                try {
                    DataObject sourceDataObject = DataObject.find(sourceFile);
                    LocalVariables sourceVarsController = sourceDataObject.getNodeDelegate().getLookup().lookup(LocalVariables.class);
                    localVariablesMap.put(sourceFile, sourceVarsController.getVARIABLE());
                } catch (DataObjectNotFoundException ex) {
                    // A file whose DataObject cannot be found is reported and left out of the map,
                    // so it gets no local layout.
                    Exceptions.printStackTrace(ex);
                }
            });
            Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_BUILD_LOCALVAR"));
            localVarAnalysis = analiseLocalVar(localVariablesMap, tagDataSet, analiser, resource.getResourceFolder().getPath());
        }
        Map<FileObject, List<VARIABLE>> userfbVariablesMap = new HashMap<>();
        boolean userFbVarAnalysis = true;
        if (userfbFiles.size() > 0) {
            Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_BUILD_USERFBVAR"));
            for (FileObject file : userfbFiles) {
                try {
                    DataObject dataObject = DataObject.find(file);
                    LocalVariables localVarsController = dataObject.getNodeDelegate().getLookup().lookup(LocalVariables.class);
                    userfbVariablesMap.put(file, localVarsController.getVARIABLE());
                } catch (DataObjectNotFoundException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
            Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_BUILD_USERFBVAR"));
            userFbVarAnalysis = analiseLocalVar(userfbVariablesMap, tagDataSet, analiser, resource.getResourceFolder().getPath());
        }
        // Layouts are built only for the kinds whose analysis passed, but the exception below
        // still covers errors from every analysis.
        if (globalVarAnalysis) {
            Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_BUILD_GLOBALVAR"));
            createGlobalVar(globalVariables, globalVarMap);
        }
        if (localVarAnalysis) {
            Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_BUILD_LOCALVAR"));
            createLocalVar(localVariablesMap, localVarMap);
        }
        if (userFbVarAnalysis) {
            Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_BUILD_USERFBVAR"));
            createUserFbVar(userfbVariablesMap, localVarMap);
        }
        // Raised after the layouts are built, so the maps may already be partly filled when the
        // exception reaches the caller.
        if (analiser.getNumberOfErrors() > 0) {
            throw new WpsCompilerException(analiser);
        }
    }

    /**
     * The device's system variables that disable a task, as the task editor offers them (the
     * resource's TaskConfigProvider): one BOOL each in the system area, from %SX0.0 on in the
     * order interval, single, external event, count, system. The places are this project's own
     * (the device's document is not at hand).
     */
    private List<VARIABLE> taskDisableVariables() {
        TaskConfigProvider provider = resource.getLookup().lookup(TaskConfigProvider.class);
        List<VARIABLE> variables = new ArrayList<>();
        Stream.of(provider.intervalTask(), provider.singleTask(), provider.extEventTask(), provider.countTask(), provider.systemTask()).flatMap(Arrays::stream).forEach(tag -> {
            VARIABLE variable = new VARIABLE();
            variable.setTag(tag);
            variable.setDatatype(CodeStruct.DATATYPE.BOOL.name());
            variable.setGroup(EnumGroup.GLOBAL_SYSTEM.name());
            variable.setAt("%SX");
            variable.setAddress(String.valueOf(variables.size() / 8));
            variable.setBit(String.valueOf(variables.size() % 8));
            variable.setInitialvalue("0");
            variables.add(variable);
        });
        return variables;
    }

    public Map<VARIABLE, CodeStruct.CODEVAR> getGlobalVarMap() {
        return globalVarMap;
    }

    public Map<FileObject, Map<VARIABLE, CodeStruct.CODEVAR>> getLocalVarMap() {
        return localVarMap;
    }

    /**
     * Builds the variable view for one source file: globals first, then that file's locals, in a
     * fresh map each call.
     */
    public Map<VARIABLE, CodeStruct.CODEVAR> getMapVarCodevar(FileObject ladderFile) {
        Map<VARIABLE, CodeStruct.CODEVAR> mapVarCodevar = new HashMap<>();
        mapVarCodevar.putAll(globalVarMap);
        Map<VARIABLE, CodeStruct.CODEVAR> mapVarCodeVarLocal = localVarMap.get(ladderFile);
        if (mapVarCodeVarLocal != null) {
            // Locals are added after globals, so a local key equal to a global key replaces the
            // global entry.
            mapVarCodevar.putAll(mapVarCodeVarLocal);
        }
        return mapVarCodevar;
    }

    public final Map<VARIABLE, Map.Entry<String, FileObject>> getUsedVars() {
        return getUsedVars(pouInstanceList, globalVarMap, localVarMap, userfbFiles);
    }
    /**
     * Set by analiseDeviceDatatype once any datatype starting with ETH_WEB_SERVICE is seen; it is
     * never reset.
     */
    private boolean addFunctionBlockBuffer = false;

    @Override
    protected boolean analiseDeviceDatatype(String datatype) {
        // Once set, the flag stays true for later datatypes; the method accepts every datatype
        // regardless.
        if (addFunctionBlockBuffer == false) {
            if (datatype.startsWith("ETH_WEB_SERVICE")) {
                addFunctionBlockBuffer = true;
            }
        }
        return true;
    }
    private Map<EnumGroup, Integer> globalWithAddress;
    private Map<FileObject, List<ELEMENT>> callFiles;

    @Override
    protected final void allocMonitoringArea(VARIABLE v) {
        // Records E0107 when the variable, counted from bit 0, needs more than 1024 bytes; the
        // variable is still accepted.
        if (bytesAllocation(v, 0) > 1024) {
            analiser.add(CompilationAnaliser.Code.E0107, new String[]{String.valueOf(1024), v.getTag(), v.getGroup()});
        }
    }

    @Override
    protected boolean isValidIO(VARIABLE var, Range rangeGroup, CompilationAnaliser analiser) {
        // Input addresses (%I) are checked against offsets 0..43 and their excluded bits, all
        // others against offsets 0..15. Both branches return true, so a failed check only leaves a
        // W0036 warning in the analiser.
        if (var.getAt().startsWith("%I")) {
            //Valid Ranges
            int[][] validRangeOffset = {
                {0, 43},};
            //Excluded bit ranges
            int[][] excludedBitRange = {
                {0, 11, 15}, {28, 10, 15}, //Segundo elemento: Bit Inicial; Terceiro Elemento: Bit Final.
            };
            // The warning has already been added inside the helper; the result is true either way.
            if (!isValidIO(var, validRangeOffset, excludedBitRange)) {
                return true;
            }
        } else {
            //Valid Ranges
            int[][] validRangeOffset = {
                {0, 15},};
            //Excluded bit ranges
            int[][] excludedBitRange = {
                {0, 10, 15},//Segundo elemento: Bit Inicial; Terceiro Elemento: Bit Final.
            };
            if (!isValidIO(var, validRangeOffset, excludedBitRange)) {
                return true;
            }
        }
        return true;
    }

    /**
     * Returns false after adding W0036 when the offset is outside a valid range or when a BOOL
     * touches an excluded bit range. Each excluded row is {offset, first bit, last bit}. An
     * address that does not parse as a number passes with no warning.
     */
    private boolean isValidIO(VARIABLE var, int[][] validRangeOffset, int[][] excludedBitRange) {
        try {
            int ofs = Integer.parseInt(ConverterIEC61131.fromIecFormat(var.getAddress()));
            for (int[] validRange : validRangeOffset) {
                if (ofs < validRange[0] || ofs > validRange[1]) {
                    analiser.add(new VariablesOutputLink(), CompilationAnaliser.Code.W0036, var.getGroup(), var.getTag());
                    return false;
                }
                // A size of 0 means a single element, so it counts as 1 when the last bit is
                // computed.
                int size = Integer.parseInt(ConverterIEC61131.fromIecFormat(var.getSize()));
                if (size == 0) {
                    size = 1;
                }
                if (var.getDatatype().equalsIgnoreCase(CodeStruct.DATATYPE.BOOL.name())) {
                    int bit = Integer.parseInt(ConverterIEC61131.fromIecFormat(var.getBit()));
                    if (ofs % 2 != 0) {//Caso impar, adiar o offset e somar 8 bits
                        ofs--;
                        bit += 8;
                    }
                    // Only the even offset named in a row is tested; a BOOL at any other offset
                    // passes the bit test.
                    for (int[] excludedRange : excludedBitRange) {
                        //verificar se é inicio do byte, onde é o local dos bits excluídos.
                        if (ofs == excludedRange[0]) {
                            if (bit >= excludedRange[1] && bit <= excludedRange[2]) {
                                analiser.add(new VariablesOutputLink(), CompilationAnaliser.Code.W0036, var.getGroup(), var.getTag());
                                return false;
                            } else {
                                // A BOOL run that starts below the excluded bits but reaches them
                                // also fails: bit 5 with size 8 ends at bit 12, which is at least
                                // 11.
                                int last = bit + size - 1;//Calcula o ultimo bit
                                if (last >= excludedRange[1]) {//Verificar se o ultimo bit cai dentro do bit excluído
                                    analiser.add(new VariablesOutputLink(), CompilationAnaliser.Code.W0036, var.getGroup(), var.getTag());
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
            return true;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * Bytes needed to hold the variable when it starts at the given bit, rounded up. A BOOL at bit
     * 7 needing 1 bit fits in 1 byte, while needing 2 bits (7 + 2 = 9) takes 2 bytes.
     */
    protected int bytesAllocation(VARIABLE v, int bitposition) {
        int bits = bitsAllocation(v);
        // A non-positive bit count gives 0 bytes, so such a variable never exceeds the limit in
        // allocMonitoringArea.
        if (bits <= 0) {
            return 0;//bit size eh invalido devido as variaveis bits
        }
        if (v.getDatatype().equals(CodeStruct.DATATYPE.BOOL.toString())) {
            try {
                // A positive bitposition argument replaces the variable's own bit; with 0 the bit
                // comes from the variable, and an unparsable bit adds nothing.
                if (bitposition > 0) {
                    bits += bitposition;
                } else {
                    bits += Long.parseLong(ConverterIEC61131.fromIecFormat(v.getBit()));
                }
            } catch (NumberFormatException e) {
            }
        }
        int bytes = bits / 8;
        if (bits % 8 != 0) {
            bytes++;
        }
        return bytes;
    }

    /**
     * Per-group base added to addressed GLOBAL and GLOBAL_RETAIN offsets in createVarDataFile.
     * Both start at 0 here, and the returned map is the live one, so a caller's changes affect
     * later files.
     */
    public Map<EnumGroup, Integer> getGlobalWithAddress() {
        if (this.globalWithAddress == null) {
            this.globalWithAddress = new HashMap<>(2);
            this.globalWithAddress.put(EnumGroup.GLOBAL, 0);
            this.globalWithAddress.put(EnumGroup.GLOBAL_RETAIN, 0);
        }
        return globalWithAddress;
    }

    /**
     * Addressed variables get their offset from the user address relative to the group range;
     * unaddressed ones are placed after the highest addressed byte, grouped by bit size with
     * larger sizes first. CONSTANT and GLOBAL_LITERAL keep their raw address and do not move the
     * end mark.
     */
    @Override
    protected <T> Map<VARIABLE, T> createGlobalVarMap(List<VARIABLE> listVar) {
        Map<VARIABLE, T> mapVarCodevar = new HashMap<>();
        /*Variaveis devem ficar alinhadas em 4
         * - get offset
         * - get bit position
         * 
         */
        Map<Integer, List<VARIABLE>> dinamics = new HashMap<>();
        // Highest end byte of the addressed, non-constant variables; it is the base for the
        // unaddressed area.
        int end = 0;
        for (VARIABLE variable : listVar) {
            // An empty address marks a variable to be placed automatically; it is bucketed by its
            // bit allocation and laid out after the loop.
            if (variable.getAddress().isEmpty()) {
                int size = bitsAllocation(variable);
                if (!dinamics.containsKey(size)) {
                    dinamics.put(size, new ArrayList<>());
                }
                dinamics.get(size).add(variable);
            } else {
                CodeStruct.CODEVAR codevar = new CodeStruct.CODEVAR();
                codevar.ibase.set((short) CompilerVar.toCodeVarIBase(variable, false).ordinal());
                codevar.type.set((short) CompilerVar.toCodeVarType(variable).ordinal());
                codevar.len.set(toCodeVarLength(variable));
                long add;
                EnumGroup enumGroup = EnumGroup.valueOf(variable.getGroup());
                // Only grouped memory goes through getGlobalWithAddressOffset and range checking;
                // constants take Integer.valueOf of the address as it stands.
                if (enumGroup != EnumGroup.CONSTANT && enumGroup != EnumGroup.GLOBAL_LITERAL) {
                    add = getGlobalWithAddressOffset(variable);
                    if (variable.getDatatype().equals(CodeStruct.DATATYPE.BOOL.name())) {
                        codevar.position.set(Short.valueOf(variable.getBit()));
                    } else {
                        codevar.position.set((short) 0);
                    }
                    int newEnd = (int) (add + bytesAllocation(variable, 0));
                    if (newEnd > end) {
                        end = newEnd;
                    }
                } else {
                    // Parsed as a plain decimal integer, unlike the other groups, which go through
                    // ConverterIEC61131.
                    add = Integer.valueOf(variable.getAddress());
                    codevar.position.set((short) 0);
                }
                codevar.offset.set(add);
                mapVarCodevar.put(variable, (T) codevar);
            }
        }
        //final  OF END OF VARIABLES
        end += 4 - end % 4;
        for (Map.Entry<Integer, List<VARIABLE>> entry : dinamics.entrySet()) {
            int bitOffset = 0;
            // Each bucket starts after the areas of all larger-size buckets, each area rounded up
            // to 32 bits. With three 32-bit and five 1-bit variables, the 1-bit bucket skips 96
            // bits, so it starts at end + 12 and the 32-bit bucket at end.
            for (Integer key : dinamics.keySet()) {
                if (key > entry.getKey()) {
                    int areaSize = key * dinamics.get(key).size();
                    int remaining = areaSize % 32;
                    if (remaining > 0) {
                        bitOffset += areaSize + 32 - remaining;
                    } else {
                        bitOffset += areaSize;
                    }
                }
            }
            // Every bucket starts on a byte boundary because bitOffset is always a multiple of 32.
            int add = end + bitOffset / 8;
            short bitPos = 0;//Não tem mais uma posição anterior a ser usada
            for (VARIABLE variable : entry.getValue()) {
                CodeStruct.CODEVAR codevar = new CodeStruct.CODEVAR();
                codevar.ibase.set((short) CompilerVar.toCodeVarIBase(variable, false).ordinal());
                codevar.type.set((short) CompilerVar.toCodeVarType(variable).ordinal());
                codevar.len.set(toCodeVarLength(variable));

                codevar.offset.set(add);
                codevar.position.set(bitPos);
                // BOOLs are packed 8 to a byte, moving to the next byte after bit 7; other types
                // advance by their size in bytes, so 16-bit variables are 2 bytes apart.
                if (variable.getDatatype().equals(CodeStruct.DATATYPE.BOOL.name())) {
                    bitPos += entry.getKey();
                    add += bitPos / 8;
                    bitPos %= 8;
                } else {
                    add += entry.getKey() / 8;
                }
                mapVarCodevar.put(variable, (T) codevar);
            }
        }
        return mapVarCodevar;
    }

    @Override
    protected void createGlobalVarDataFile(CompiledFileType.FileType fileType, CompilerVar.DirectTypeLoc directType, Set<Map.Entry<VARIABLE, CodeStruct.CODEVAR>> mapVarCodevar) throws WpsCompilerException {
        String fileName = formatFileName("global_" + directType.name(), fileType);
        createVarDataFile(fileName, mapVarCodevar, null);
    }

    /**
     * Adds the inherited generateGlobalVar result into the given map, so earlier entries with
     * equal keys are replaced.
     */
    void createGlobalVar(List<VARIABLE> globalVariables, Map<VARIABLE, CodeStruct.CODEVAR> globalMap) throws WpsCompilerException {
        globalMap.putAll(generateGlobalVar(globalVariables));
    }

    /**
     * Each file's layout starts at address 0, with the stack entries before the VX entries; both
     * are appended after the user's variables in a copy of the list.
     */
    void createLocalVar(Map<FileObject, List<VARIABLE>> variablesMap, Map<FileObject, Map<VARIABLE, CodeStruct.CODEVAR>> localMap) throws WpsCompilerException {
        for (Map.Entry<FileObject, List<VARIABLE>> entry : variablesMap.entrySet()) {
            MutableInt add = new MutableInt(0);
            List<VARIABLE> variables = new ArrayList<>(entry.getValue());
            makeStack(entry.getKey(), variables, add);
            makeVx(entry.getKey(), variables, add);
            localMap.put(entry.getKey(), generateLocalVar(entry.getKey(), variables));
        }
    }

    /**
     * Lays out each user FB file like createLocalVar, except that the addresses start after the 52
     * bytes that makeInstance steps over.
     */
    void createUserFbVar(Map<FileObject, List<VARIABLE>> variablesMap, Map<FileObject, Map<VARIABLE, CodeStruct.CODEVAR>> localMap) throws WpsCompilerException {
        for (Map.Entry<FileObject, List<VARIABLE>> entry : variablesMap.entrySet()) {
            MutableInt add = new MutableInt(0);
            // Only the advance of add matters here: stack and VX entries then begin at 52, and the
            // indexer lands at 52 since 52 is already even.
            makeInstance(entry.getValue(), add);
            List<VARIABLE> variables = new ArrayList<>(entry.getValue());
            makeStack(entry.getKey(), variables, add);
            makeVx(entry.getKey(), variables, add);
            localMap.put(entry.getKey(), generateLocalVarUserFB(entry.getKey(), variables));
        }
    }

    /**
     * Sorts the list in place by descending bit alignment, and by descending getOrder on ties,
     * then packs variables back to back from offset 0. The sort changes the caller's list order.
     */
    @Override
    protected <T> Map<VARIABLE, T> createLocalVarMap(List<VARIABLE> listVar) {
        // Returns size2 - size1, so larger alignments come first and the smallest, such as BOOLs,
        // end up packed at the end.
        Comparator<VARIABLE> comparator = (VARIABLE t, VARIABLE t1) -> {
            int size1 = getBitAlign(t);
            int size2 = getBitAlign(t1);
            int dif = size2 - size1;
            if (dif == 0) {
                dif = getOrder(t1) - getOrder(t);
            }
            return dif;
        };
        Collections.sort(listVar, comparator);
        Map<VARIABLE, T> mapVarCodevar = new HashMap<>();
        int offset = 0;
        short bitoffset = 0;
        for (VARIABLE variable : listVar) {
            CodeStruct.CODEVAR codevar = new CodeStruct.CODEVAR();
            codevar.position.set(bitoffset);
            codevar.offset.set(offset);
            codevar.ibase.set((short) CompilerVar.toCodeVarIBase(variable, true).ordinal());
            codevar.type.set((short) CompilerVar.toCodeVarType(variable).ordinal());
            codevar.len.set(toCodeVarLength(variable));
            long bitsAllocation = bitsAllocation(variable);
            // BOOL bit counts accumulate into the running bit offset, carrying whole bytes into
            // offset: bitoffset 7 plus 1 becomes offset + 1 and bit 0. Other types move offset by
            // whole bytes, and the bit offset carries over as it is.
            if (variable.getDatatype().equals(CodeStruct.DATATYPE.BOOL.name())) {
                bitoffset += bitsAllocation;
                offset += bitoffset / 8;
                bitoffset %= 8;
            } else {
                offset += bitsAllocation / 8;
            }
            mapVarCodevar.put(variable, (T) codevar);
        }
        return mapVarCodevar;
    }

    @Override
    public CodeStruct.CODEVAR getUserFBCodeVar(IecStruct iecUserFB, String tag) {
        // Returns null when the struct was never laid out or the tag is not one of its members.
        CodeStruct.CODEVAR cv = null;
        Map<String, CodeStruct.CODEVAR> mapVar = mapUserFBCodeVar.get(iecUserFB);
        if (mapVar != null) {
            cv = mapVar.get(tag);
        }
        return cv;
    }

    /**
     * Takes each member's offset, bit index and bit length from the struct layout instead of
     * packing them, and keeps only the members that have a VARIABLE with the same tag. The tag map
     * is saved for getUserFBCodeVar.
     */
    @Override
    protected <T> Map<VARIABLE, T> makeMapOfInstanceTagCodeVarUserFB(List<VARIABLE> variables, IecStruct iecStruct, FileObject ladderFile) {
        Map<VARIABLE, T> varMap = new HashMap<>();
        Map<String, CodeStruct.CODEVAR> mapTagCv = new HashMap<>();
        for (String tag : iecStruct.getVariableNameList()) {
            VARIABLE variable = null;
            // Linear search by exact, case-sensitive tag; a member with no matching VARIABLE gets
            // no CODEVAR.
            for (VARIABLE v : variables) {
                if (v.getTag().equals(tag)) {
                    variable = v;
                    break;
                }
            }
            if (variable != null) {
                CodeStruct.CODEVAR codevar = new CodeStruct.CODEVAR();
                // Narrowed to short before use, so lengths above 32767 bits wrap.
                short size = (short) iecStruct.getMemberBitLength(tag);
                int offset = iecStruct.getMemberOffset(tag);
                short bitoffset = (short) iecStruct.getMemberBitIndex(tag);
                codevar.offset.set(offset);
                codevar.position.set(bitoffset);
                codevar.ibase.set((short) CompilerVar.CodeStructVarIBase.LOCAL_USERFB.ordinal());
                codevar.type.set((short) CompilerVar.toCodeVarType(variable).ordinal());

                String memberDataType = iecStruct.getMemberDataType(tag);
                // STRING lengths are stored in bytes (for example 648 bits gives 81) and all other
                // types in bits.
                if (memberDataType.contentEquals("STRING")) {
                    codevar.len.set((short) (size / 8));
                } else {
                    codevar.len.set(size);
                }

                //Verifica Instancia
                IecStruct instance = icodeCompiler.getInstanceIecStruct(variable.getDatatype());
                // Nested user FB instances are registered with the POU instance list at their
                // member offset; other composite types are only mapped.
                if (!CompilerVar.isDataTypePrimitive(variable)) {
                    if (variable.getDatatype().startsWith(IecStructUtils.USERFB_PREFIX)) {
                        FileObject ladderSource = icodeCompiler.getInstanceLadderFile(instance);
                        pouInstanceList.addUserfbOrCall(variable, codevar, instance, ladderSource, ladderFile);
                    }
                }
                mapTagCv.put(tag, codevar);
                varMap.put(variable, (T) codevar);
            }
        }
        // Replaces any earlier map for an equal struct key.
        mapUserFBCodeVar.put(iecStruct, mapTagCv);
        return varMap;
    }

    /**
     * Resolves a tag to a new CODEVAR, leaving the stored one unchanged. Returns null when the tag
     * is unknown, when a struct's layout or member type cannot be found, or when the struct type
     * is not known to the provider.
     */
    @Override
    public Map.Entry<VARIABLE, CodeStruct.CODEVAR> getFinalCodeVar(String varTag, Map<VARIABLE, CodeStruct.CODEVAR> map, LadderIecStructProvider iecProv) {
        CodeStruct.CODEVAR cv = getCODEVAR(varTag, map);
        if (cv == null) {
            return null;
        }
        // Index of the first tag part; it selects an element of an array of structs or of a
        // primitive array.
        int varIndex = ICode.getVectorIndex(varTag, 0);
        CodeStruct.CODEVAR cvRet = new CodeStruct.CODEVAR();
        long offsetDst;
        short positionDst;
        VARIABLE var;
        // Struct access is resolved only when a provider is given; otherwise the tag goes through
        // the plain path below.
        if (ICode.isStruct(varTag) && iecProv != null) {
            String memberName = ICode.getTag(varTag, 1);
            int memberIndex = ICode.getVectorIndex(varTag, 1);
            String tag = ICode.getTag(varTag, 0);
            var = getVARIABLE(tag, map);
            IecStruct struct = iecProv.getInstanceIecStruct(var.getDatatype());
            if (struct == null) {
                return null;
            }
            // Element base plus member offset: base 100, struct.size() 8, index 2 and member
            // offset 4 give 100 + 16 + 4 = 120.
            offsetDst = cv.offset.get() + (struct.size() * varIndex) + struct.getMemberOffset(memberName);
            positionDst = (short) struct.getMemberBitIndex(memberName);
            short bitLenDst = (short) struct.getMemberBitLength(memberName);
            // An index on the member itself: bit members move by bits, for example bit 6 with
            // index 3 gives bit 9, so the offset grows by 1 and the bit becomes 1; wider members
            // move by their byte size times the index.
            if (memberIndex > 0) {
                if (bitLenDst == 1) {
                    positionDst += memberIndex;
                    if (positionDst >= 8) {
                        offsetDst += positionDst / 8;
                        positionDst %= 8;
                    }
                } else {
                    offsetDst += memberIndex * (bitLenDst / 8);
                }
            }
            cvRet.offset.set(offsetDst);
            cvRet.ibase.set(cv.ibase.get());
            cvRet.position.set(positionDst);
            String memberDataType = struct.getMemberDataType(memberName);
            if (memberDataType == null) {
                return null;
            }
            // The type comes from the member's IEC type name here, while the plain path copies the
            // stored type code.
            cvRet.type.set((short) (byte) IecValue.IECType.valueOf(memberDataType).ordinal());
            if (memberDataType.equals("STRING")) {
                bitLenDst /= 8;
            }
            cvRet.len.set(bitLenDst);
        } else {
            offsetDst = cv.offset.get();
            positionDst = cv.position.get();
            short bitLenDst = cv.len.get();
            var = getVARIABLE(varTag, map);
            // Index 0 means the base element. An index at or beyond the declared size, or an
            // unparsable size, leaves the base offset unchanged.
            if (varIndex > 0) {
                try {
                    int elements = Integer.parseInt(ConverterIEC61131.fromIecFormat(var.getSize()));
                    // A WORD array (16 bits) at index 3 moves 6 bytes; a BOOL array at bit 2 with
                    // index 7 moves to bit 1 of the next byte.
                    if (varIndex < elements) {
                        if (bitLenDst == 1) {                    //must watch for bit vector
                            positionDst += varIndex;
                            if (positionDst >= 8) {
                                offsetDst += positionDst / 8;
                                positionDst %= 8;
                            }
                        } else {
                            offsetDst += varIndex * (bitLenDst / 8);
                        }
                    }
                } catch (NumberFormatException ex) {
                }
            }
            cvRet.offset.set(offsetDst);
            cvRet.ibase.set(cv.ibase.get());
            cvRet.position.set(positionDst);
            cvRet.type.set(cv.type.get());
            cvRet.len.set(bitLenDst);
        }
        return new AbstractMap.SimpleEntry<>(var, cvRet);
    }

    /**
     * Call elements of the ladder files are collected on the first use and cached for later CALL
     * lookups.
     */
    private Map<FileObject, List<ELEMENT>> getCallFiles() {
        if (callFiles == null) {
            callFiles = getCallFiles(ladderFiles);
        }
        return callFiles;
    }

    /**
     * Writes every variable's initial bytes at its offset in a little-endian scratch buffer. The
     * image is cut at the highest written position rounded up to 4 bytes, and bytes that no
     * variable covers stay 0.
     */
    @Override
    protected <T> void createVarDataFile(String fileName, Set<Map.Entry<VARIABLE, T>> mapVarCodevar, FileObject ladderFile) {
        ArrayList<Map.Entry<VARIABLE, T>> arrVarCodevar = new ArrayList<>(mapVarCodevar);
        // A fresh buffer is allocated for each file, so images never share bytes.
        ByteBuffer buffer = ByteBuffer.allocate(MAX_BUFFER_SIZE);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        int maxPosition = 0;
        for (Map.Entry<VARIABLE, T> entryVarCodevar : arrVarCodevar) {
            CodeStruct.CODEVAR codevar = (CodeStruct.CODEVAR) entryVarCodevar.getValue();
            long offset = codevar.offset.get();
            VARIABLE variable = entryVarCodevar.getKey();
            EnumGroup group = EnumGroup.valueOf(variable.getGroup());
            // Only addressed GLOBAL and GLOBAL_RETAIN entries get the per-group base;
            // automatically placed globals already hold their final offset.
            if (!variable.getAddress().isEmpty() && (group == EnumGroup.GLOBAL || group == EnumGroup.GLOBAL_RETAIN)) {
                offset += getGlobalWithAddress().get(group);
            }
            buffer.position((int) offset);
            // Composite types are written as the struct's aligned image; a type with no struct is
            // skipped and writes nothing.
            if (!CompilerVar.isDataTypePrimitive(variable)) {
                IecStruct iecStruct = icodeCompiler.getInstanceIecStructPublic(variable.getDatatype());
                if (iecStruct != null) {
                    // The initial values are set on the struct instance returned for this
                    // datatype, and its image is copied right after.
                    iecStruct.setInitialValues(variable.getInitialvalue());
                    ByteBuffer src = iecStruct.getAlignedByteBuffer();
                    src.rewind();
                    buffer.put(src);
                    IecStruct instance = icodeCompiler.getInstanceIecStruct(variable.getDatatype());
                    // Writing the data also registers user FB instances, and CALL variables whose
                    // source ladder file can be found, with the POU instance list at this offset.
                    if (variable.getDatatype().startsWith(IecStructUtils.USERFB_PREFIX)) {
                        FileObject ladderSource = icodeCompiler.getInstanceLadderFile(instance);
                        pouInstanceList.addUserfbOrCall(variable, codevar, instance, ladderSource, ladderFile);
                    } else if (variable.getDatatype().equals("CALL")) {
                        FileObject ladderSource = findByCallTagName(getCallFiles(), ladderFiles, ladderFile, variable.getTag());
                        if (ladderSource != null) {
                            pouInstanceList.addUserfbOrCall(variable, codevar, instance, ladderSource, ladderFile);
                        }
                    }
                }
            } else {
                int elements;
                try {

                    elements = Integer.parseInt(ConverterIEC61131.fromIecFormat(variable.getSize()));
                    // A size of 0 marks a scalar, so one element is written.
                    if (elements == 0) {//Caso simples
                        elements = 1;
                    }
                    int bitLen = getBitsOfDataType(variable);
                    int bitPos = codevar.position.get();
                    String strDatatype = variable.getDatatype();
                    if (strDatatype.contentEquals("STRING")) {
                        long bitsAllocation = bitsAllocation(variable);
                        int bytesAllocation = (int) (bitsAllocation / 8);

                        String initialvalue = variable.getInitialvalue();
                        // Both 'text' and STRING#'text' are taken as literals; any other initial
                        // value produces a zero-filled string of the full allocation.
                        if (initialvalue.matches("STRING#\\'.*\\'$") || initialvalue.matches("^\\'.*\\'$")) {
                            //LITERAL INITIAL VALUE
                            String strLiteralValue;
                            if (initialvalue.matches("^\\'.*\\'$")) {
                                strLiteralValue = initialvalue.substring(1, initialvalue.length() - 1);
                            } else {
                                strLiteralValue = initialvalue.substring(initialvalue.indexOf('#') + 2, initialvalue.length() - 1);
                            }

                            //IF STRING IS BEYOND LENGTH (STRING VARIABLE DECLARATION)
                            if (strLiteralValue.length() > bytesAllocation - 1) {
                                strLiteralValue = strLiteralValue.substring(0, bytesAllocation - 1);
                            }
                            IecValue value = new IecValue(strLiteralValue, Integer.parseInt(variable.getSize()));
                            byte[] bytes = value.getBytes();
                            // Writes exactly bytesAllocation bytes, the last always 0, so the
                            // string fills its whole slot.
                            for (int i = 0; i < bytesAllocation; i++) {
                                if (i < bytesAllocation - 1) {
                                    buffer.put(bytes[i]); //If above length, truncate.
                                } else {
                                    buffer.put((byte) 0); //End of string NULL
                                }
                            }
                        } else {
                            //EMPTY STRING
                            for (int i = 0; i < bytesAllocation; i++) {
                                buffer.put((byte) 0);
                            }
                        }
                    } else {
                        //for each value separeted by ";"
                        String[] values = (variable.getInitialvalue()).split(";");
                        // Initial values are separated by ';' and match elements in order; missing
                        // ones are 0, so "1;2" for 4 elements writes 1, 2, 0, 0.
                        for (int i = 0; i < elements; i++) {
                            double d;
                            if (i < values.length) {
                                d = Double.parseDouble(ConverterIEC61131.valueFromIecFormat(variable.getDatatype(), values[i]));
                            } else {
                                d = 0.0D;
                            }
                            IecValue value = new IecValue(d, strDatatype);
                            ByteBuffer bytes = value.getByteBuffer();
                            // BOOLs share bytes, so the existing byte is read and the new bit
                            // merged in: value 1 at bitPos 3 ORs in 0x08, and a 0 value leaves the
                            // byte as it was read.
                            if (bitLen == 1) {
                                // correct bit offset position
                                byte original = buffer.get((int) offset);
                                byte shiftedByte = (byte) (bytes.get(0) << (bitPos % 8));

                                if (shiftedByte != 0) {
                                    bytes.put(0, (byte) (original | shiftedByte));
                                } else {
                                    bytes.put(0, (byte) (original & ~shiftedByte));
                                }
                                // Rewinds to the same byte so the merged byte overwrites it; the
                                // offset only moves on after bit 7.
                                buffer.position((int) offset);
                                bitPos++;
                                if (bitPos >= 8) {
                                    bitPos = 0;
                                    offset++;
                                }
                            }
                            buffer.put(bytes);
                        }
                    }
                } catch (IOException | NumberFormatException e) {

                }
            }
            // Tracks the furthest byte written, which fixes the image length however the variables
            // are ordered.
            if (buffer.position() > maxPosition) {
                maxPosition = buffer.position();
            }

        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Pads the length to a multiple of 4, for example 13 to 16; the padding bytes are 0 from
        // the fresh buffer.
        int remainder = maxPosition % 4;
        if (remainder > 0) {
            maxPosition += (4 - remainder);
        }
        output.write(buffer.array(), 0, maxPosition);
        mapVars.put(fileName, output);
    }

    /**
     * Converts a user address into an offset from the start of the group's device range: start 100
     * and address 104 give 4.
     */
    protected final long getGlobalWithAddressOffset(VARIABLE variable) {
        assert (!variable.getAddress().isEmpty());
        Range range = equipment.getDeviceInfo().getRangeGroup(variable.getGroup());
        assert (range != null);
        long start = range.getOffset().intValue();
        long realOffset = 0;
        long userOffset = Long.parseLong(ConverterIEC61131.fromIecFormat(variable.getAddress()));
        // An address below the range start records E0043 and yields offset 0.
        if (userOffset < start) {
            analiser.add(new VariablesOutputLink(), CompilationAnaliser.Code.E0043, String.valueOf(start), variable.getGroup(), variable.getTag(), "???");
        } else {
            realOffset = userOffset - start;
        }
        return realOffset;
    }

    //sem bitfield
    @Override
    protected short toCodeVarLength(VARIABLE variable) {
        // Composite types get length 0, STRING gets its length in bytes, and every other type gets
        // its bit size.
        if (!CompilerVar.isDataTypePrimitive(variable)) {
            return 0;//se for composto não inicializa len
        }
        if (variable.getDatatype().contentEquals("STRING")) {
            return (short) (bitsAllocation(variable) / 8);
        }
        return (short) getBitsOfDataType(variable);
    }

    /**
     * Reports unused variables with a listener that can delete them. W0120 is used when hot
     * download is enabled and W0119 otherwise, and nothing is logged when all variables are used.
     */
    @Override
    public void analyzeUsedVars(Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars) throws WpsCompilerException {
        Map<VARIABLE, FileObject> unusedMap = analyzeUsedVars(remainingVars, pouInstanceList, Stream.concat(ladderFiles.stream(), userfbFiles.stream()).collect(Collectors.toList()), userGlobalVariables, analiser, resource.getResourceFolder().getPath());
        if (unusedMap.keySet().size() > 0) {
            if (resource.getProperties().isHotDownloadEnabled()) {
                Log.putWarning(CompilationAnaliser.Code.W0120.getCodeNumber(), CompilationAnaliser.Code.W0120.getBundleMessage(), new DeleteUnusedVariablesOutputListener(unusedMap, userGlobalVariables));
            } else {
                Log.putWarning(CompilationAnaliser.Code.W0119.getCodeNumber(), CompilationAnaliser.Code.W0119.getBundleMessage(), new DeleteUnusedVariablesOutputListener(unusedMap, userGlobalVariables));
            }

        }
    }

    /**
     * Composite sizes are rounded up to 4 bytes before conversion to bits: a 10-byte struct counts
     * as 12 bytes, or 96 bits.
     */
    @Override
    public int getBitsOfDataType(VARIABLE variable) {
        int bitsize = 0;
        if (!CompilerVar.isDataTypePrimitive(variable)) {
            int sizeBytes;
            try {
                // An unknown struct type, or a StackOverflowError while sizing it, gives 0 bits
                // instead of failing.
                IecStruct iecStruct = icodeCompiler.getInstanceIecStructPublic(variable.getDatatype());
                if (iecStruct == null) {
                    return bitsize;
                }
                sizeBytes = iecStruct.size();
                if (sizeBytes % 4 != 0) {
                    sizeBytes = sizeBytes + (4 - (sizeBytes % 4));
                }
            } catch (StackOverflowError e) {
                return bitsize;
            }

            return sizeBytes * 8;
        } else {
            bitsize = Iec61131Constants.DATATYPES.valueOf(variable.getDatatype()).getBitsize();
        }
        return bitsize;
    }

    /**
     * Looked up from the resource on every call, not cached.
     */
    @Override
    public LadderIecStructProvider getStructProvider() {
        return resource.getLookup().lookup(LadderIecStructProvider.class);
    }

    /**
     * Combines getMapVarCodevar and getFinalCodeVar, so globals and the file's locals are both
     * searched, with locals taking precedence; null for a tag that resolves to nothing.
     */
    @Override
    public <T> T codeVarOf(String tag, FileObject ladderFile) {
        Map.Entry<VARIABLE, CodeStruct.CODEVAR> entry = getFinalCodeVar(tag, getMapVarCodevar(ladderFile), getStructProvider());
        return entry == null ? null : (T) entry.getValue();
    }

    /**
     * Picks the output image for a variable from its group. Groups not listed here return null.
     */
    public CompiledFileType.FileType getFileType(VARIABLE variable) {
        switch (EnumGroup.valueOf(variable.getGroup())) {
            case GLOBAL_RETAIN:
                return CompiledFileType.FileType.VAR_RETAIN_GLOBAL;
            case GLOBAL:
                return CompiledFileType.FileType.VAR_VOLINIT_GLOBAL;
            case GLOBAL_PARAMETER:
                return CompiledFileType.FileType.VAR_PARAMETER;
            case GLOBAL_SYSTEM:
                return CompiledFileType.FileType.VAR_SYSTEM;
            case GLOBAL_IO:
                return CompiledFileType.FileType.VAR_GLOBAL_IO;
            case GLOBAL_NETWORK:
                return CompiledFileType.FileType.VAR_GLOBAL_NETWORK;
            case LOCAL_RETAIN:
                return CompiledFileType.FileType.VAR_RETAIN_POUINST;
            case _STACK:
            case _VX:
                return CompiledFileType.FileType.VAR_VOL0_POUINST;
            case VAR_IN_OUT:
            case VAR_IN:
            case VAR_OUT:
            case LOCAL:
                // User FB instances always go to the initialised image, whatever their initial
                // values.
                if (variable.getDatatype().startsWith(IecStructUtils.USERFB_PREFIX)) {
                    return CompiledFileType.FileType.VAR_VOLINIT_POUINST;
                }
                // One non-zero element is enough for the initialised image: "0;0;5" goes there and
                // "0;0" goes to the zero image. An empty quoted string '' does not match '.+', so
                // it counts as zero.
                String[] initials = variable.getInitialvalue().split(";");
                for (String initVal : initials) {
                    if (variable.getDatatype().contentEquals("STRING")) {
                        if (initVal.matches("STRING#\\'.+\\'") || initVal.matches("\\'.+\\'")) {
                            return CompiledFileType.FileType.VAR_VOLINIT_POUINST;
                        }
                    } else if (variable.isSetVarStruct() && initVal.startsWith("'") && initVal.endsWith("'") && initVal.length() >= 2) {
                        if (initVal.matches("\\'.+\\'")) {
                            return CompiledFileType.FileType.VAR_VOLINIT_POUINST;
                        }
                    } else if (Double.valueOf(ConverterIEC61131.valueFromIecFormat(variable.getDatatype(), initVal)) != 0) {
                        return CompiledFileType.FileType.VAR_VOLINIT_POUINST;
                    }
                }
                return CompiledFileType.FileType.VAR_VOL0_POUINST;
            case CONSTANT:
            case GLOBAL_LITERAL:
                return CompiledFileType.FileType.LDD_CONSTANTS;

        }
        return null;
    }
}
