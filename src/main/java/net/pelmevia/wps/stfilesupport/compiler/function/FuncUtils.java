/*
 * Collects the ST-callable blocks available to a POE file and picks the block that performs an
 * assignment. Palette files of the file's resource device are turned into StFunctionBlock or
 * StFunctionalBlock objects by createFunction, which caches them by palette id in CACHE, a map
 * shared by every call. User function blocks from the resource's LadderItemListProvider are
 * wrapped as StUserFunction around the device's cached FB_USERFB block, so a device lookup must
 * have filled CACHE first. Name lookups uppercase the name and try the internal, device and user
 * maps in that order. STACK holds fixed stack-operation templates built once when the class loads.
 * The package-private helpers parse the space-separated key:value property strings of palette
 * items.
 */
package net.pelmevia.wps.stfilesupport.compiler.function;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.pelmevia.wps.ladderpaletteitemapi.IecStructData;
import net.pelmevia.wps.ladderpaletteitemapi.LadderItemListProvider;
import net.pelmevia.wps.ladderpaletteitemapi.api.LadderItemData;
import net.pelmevia.wps.ladderpaletteitemapi.structs.IecStruct;
import net.pelmevia.wps.stfilesupport.compiler.VarAccess;
import net.pelmevia.wps.stfilesupport.parser.data.DataType;
import net.pelmevia.wps.stfilesupport.parser.stmt.VarResult;
import net.pelmevia.wps.stfilesupport.utils.StUtils;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceDevice;
import net.pelmevia.wps.xmleqmtapi.controller.EqmtInfo;

import org.openide.filesystems.FileObject;
import org.openide.util.Lookup;

public class FuncUtils {

    /**
     * Maps a palette item id to the StFunction built from it. Only createFunction fills it and
     * nothing clears it, so an id seen once keeps its first instance for every later file and
     * device.
     */
    private static final Map<String, StFunction> CACHE;
    /**
     * Stack-operation functions keyed by getKey. They are built in the static initializer and
     * exposed read-only through getByStack.
     */
    private static final Map<String, StFunction> STACK;

    private FuncUtils() {
    }

    /**
     * Resolves the file's Resource, then its ResourceDevice, then the palette files for the
     * INTERNAL POE, and turns each file into a cached function. Unlike getByDevice it keeps every
     * file, with no connecttab filter. Collectors.toConcurrentMap throws IllegalStateException if
     * two files yield the same key.
     */
    public static Map<String, StFunction> getInternalsByDevice(FileObject poeFileObject) {
        Resource resource = Resource.fileOwnerQuery(poeFileObject);
        ResourceDevice resourceDevice = resource.getLookup().lookup(ResourceDevice.class);
        Set<FileObject> paletteFiles = resourceDevice.paletteData(EqmtInfo.ActivePoe.INTERNAL);
        return paletteFiles.stream()
                .map(file -> createFunction(file))
                .collect(
                        Collectors.toConcurrentMap(
                                func -> func.getKey(),
                                Function.identity()));
    }

    /**
     * Works like getInternalsByDevice, but for the POE returned by StUtils.getActivePoe, and keeps
     * only palette files whose properties define connecttab. Each call returns a new mutable
     * concurrent map, which getAll relies on when it adds the user entries.
     */
    public static Map<String, StFunction> getByDevice(FileObject poeFileObject) {
        Resource resource = Resource.fileOwnerQuery(poeFileObject);
        EqmtInfo.ActivePoe activePoe = StUtils.getActivePoe(poeFileObject);
        ResourceDevice resourceDevice = resource.getLookup().lookup(ResourceDevice.class);
        Set<FileObject> paletteFiles = filterPaletteFilesToSt(resourceDevice.paletteData(activePoe));
        return paletteFiles.stream()
                .map(file -> createFunction(file))
                .collect(
                        Collectors.toConcurrentMap(
                                func -> func.getKey(),
                                Function.identity()));
    }

    /**
     * Builds one StUserFunction per user FB struct, all sharing the cached device block whose id
     * starts with FB_USERFB. That entry exists only after getByDevice or getInternalsByDevice has
     * created it with an IecStruct; otherwise the map is empty.
     */
    public static Map<String, StFunction> getByUser(FileObject poeFileObject) {
        Resource resource = Resource.fileOwnerQuery(poeFileObject);
        LadderItemListProvider ladderItemListProvider = resource.getLookup().lookup(LadderItemListProvider.class);
        Map<String, StFunction> collect1 = new ConcurrentHashMap<>();
        // Without the device's user function block item, or a provider of user blocks, there is
        // nothing to wrap.
        StFunction deviceUserFB = CACHE.keySet()
                .stream()
                .filter(key -> key.startsWith("FB_USERFB"))
                .findFirst()
                .map(CACHE::get)
                .orElse(null);
        if (ladderItemListProvider == null || !(deviceUserFB instanceof StFunctionBlock)) {
            return collect1;
        }
        Collection<IecStructData> iecStructDataList = ladderItemListProvider.getUserFbIecStructDataList();
                
        for(IecStructData iecStructData : iecStructDataList){
            IecStruct iecStruct = iecStructData.getIecStruct();
            StUserFunction stUserFunction = new StUserFunction((StFunctionBlock) deviceUserFB, iecStruct);
            // putIfAbsent keeps the first struct when two structs produce the same key.
            collect1.putIfAbsent(stUserFunction.getKey(), stUserFunction);
        }
        
        return collect1;
    }

    /**
     * Tries the INTERNAL palette before the normal device and user search, so internal blocks such
     * as FB_STR_COPY resolve even when the active POE's palette has no such block.
     */
    public static StFunction findIncludingInternals(FileObject fileObject, String name) {
        String key = name.toUpperCase();
        Map<String, StFunction> deviceMap = getInternalsByDevice(fileObject);
        if (deviceMap.containsKey(key)) {
            return deviceMap.get(key);
        } else {
            return find(fileObject, name);
        }
    }

    /**
     * Uppercasing makes the search case-insensitive: "fb_store" is looked up as "FB_STORE". The
     * user map is built only when the device map misses, so a device block hides a user block with
     * the same key. Returns null when neither map has the key.
     */
    public static StFunction find(FileObject fileObject, String name) {
        String key = name.toUpperCase();

        Map<String, StFunction> deviceMap = getByDevice(fileObject);

        if (deviceMap.containsKey(key)) {
            return deviceMap.get(key);
        } else {
            Map<String, StFunction> userMap = getByUser(fileObject);
            if (userMap.containsKey(key)) {
                return userMap.get(key);
            }
        }

        return null;
    }

    /**
     * Maps a type to the family used in conversion block names. Signed, unsigned and bit-string
     * types of one size share a family, so DINT, UDINT and DWORD all give "DWORD". Any type not
     * listed gives an empty string, which findCompatible reads as "no conversion block".
     */
    private static String findConversionBlockDataType(DataType datatype) {
        String datatypeName;

        switch (datatype) {
            case REAL:
                datatypeName = DataType.REAL.name();
                break;
            case DINT:
            case UDINT:
            case DWORD:
                datatypeName = DataType.DWORD.name();
                break;
            case INT:
            case UINT:
            case WORD:
                datatypeName = DataType.WORD.name();
                break;
            case SINT:
            case USINT:
            case BYTE:
                datatypeName = DataType.BYTE.name();
                break;
            case BOOL:
                datatypeName = DataType.BOOL.name();
                break;
            default:
                datatypeName = "";
                break;
        }

        return datatypeName;
    }

    /**
     * Chooses the block that stores a value into varAccess: a string copy, a plain store or type
     * conversion, or an array copy. Returns null when the types have no conversion family or when
     * the named block is not found.
     */
    public static StFunction findCompatible(FileObject fileObject, VarAccess varAccess, VarResult varResult, List<DataType> value) {

        DataType destination = varAccess.type;
        // Sorts the caller's list in place and uses its first element after sorting as the source
        // type. An empty list makes get(0) throw IndexOutOfBoundsException.
        value.sort(DataType.DATATYPE_COMPARATOR);
        DataType minorDataType = value.get(0);

        String valueDataTypeName = findConversionBlockDataType(minorDataType);

        String dstDataTypeName = findConversionBlockDataType(destination);

        StFunction assignFunc;
        // A multi-element STRING target takes FB_STR_COPY, whatever the value types are. Both
        // names are looked up with internals included.
        if (varAccess.variable.length > 1 && varAccess.variable.type == DataType.STRING) {
            assignFunc = findIncludingInternals(fileObject, "FB_STR_COPY");
        } else if (varAccess.variable.length <= 1 && varResult.varAccess.variable.length <= 1) {
            if (!valueDataTypeName.isEmpty() && !dstDataTypeName.isEmpty()) {
                if (valueDataTypeName.equals(dstDataTypeName)) {
                    assignFunc = find(fileObject, "FB_STORE");
                } else {
                    // For example, an INT value stored into a DINT target gives WORD and DWORD, so
                    // the lookup is "FB_WORD_TO_DWORD". find returns null if no such block exists.
                    assignFunc = find(fileObject, "FB_" + valueDataTypeName + "_TO_" + dstDataTypeName);
                }
            } else {
                assignFunc = null;
            }

        } else {
            // Any other case, where either side is an array, takes the generic array copy block.
            assignFunc = findIncludingInternals(fileObject, "FB_ST_ARRAYCOPY");
        }

        return assignFunc;
    }

    /**
     * Device entries are loaded first and user entries then overwrite any device entry with the
     * same key. This is the reverse of find, where the device entry wins.
     */
    public static Map<String, StFunction> getAll(FileObject fileObject) {
        Map<String, StFunction> map = getByDevice(fileObject);
        map.putAll(getByUser(fileObject));
        return map;
    }

    public static Map<String, StFunction> getFunctionBlock(FileObject fileObject) {
        Map<String, StFunction> map = getAll(fileObject);
        return map.entrySet().stream()
                // Only `StFunctionBlock` & `StFunctionalBlock` instances
                .filter(f -> f.getValue() instanceof StFunctionBlock
                || f.getValue() instanceof StFunctionalBlock)
                .collect(Collectors.toConcurrentMap(
                        item -> item.getKey(),
                        item -> item.getValue()));
    }

    /**
     * Returns the same read-only map on every call; put on it throws
     * UnsupportedOperationException.
     */
    public static Map<String, StFunction> getByStack() {
        return STACK;
    }

    /**
     * A palette file counts as ST-callable only when its LadderItemData props have a connecttab
     * property, whatever that property's value is.
     */
    private static Set<FileObject> filterPaletteFilesToSt(Set<FileObject> paletteFiles) {
        return paletteFiles.stream()
                .filter(paletteFile -> {
                    Lookup lookup = paletteFile.getLookup();
                    LadderItemData ladderItemData = lookup.lookup(LadderItemData.class);
                    return ladderItemData.getProps().getProperty("connecttab") != null;
                }).collect(Collectors.toSet());
    }

    /**
     * Builds the function for a palette file once per LadderItemData id. A later file with the
     * same id gets the first instance, even if its IecStruct differs.
     */
    private static StFunction createFunction(FileObject paletteFile) {
        Lookup lookup = paletteFile.getLookup();
        LadderItemData ladderItemData = lookup.lookup(LadderItemData.class);
        String id = ladderItemData.getId();
        // computeIfAbsent keeps one instance per id when completion builds the maps from several
        // threads at once.
        return CACHE.computeIfAbsent(id, key -> {
            IecStruct iecStruct = lookup.lookup(IecStruct.class);
            // The presence of an IecStruct in the file's lookup decides the class: with one, the
            // block gets members and instance data; without one, it is a plain StFunctionalBlock.
            if (iecStruct != null) {
                return new StFunctionBlock(ladderItemData, iecStruct);
            } else {
                return new StFunctionalBlock(ladderItemData);
            }
        });
    }

    // <editor-fold defaultstate="collapsed" desc="Stack Init Functions">
    // ---------- Start: Stack Init Functions ----------
    private static void initFuncStoreStack(Map<String, StFunction> funcMap) {
        // The store function takes no template here; its behaviour comes entirely from
        // StStackStoreFunction.
        StFunction func = new StStackStoreFunction();
        funcMap.put(func.getKey(), func);
    }

    private static void initFuncOrStack(Map<String, StFunction> funcMap) {
        // Each template line is one instruction. {0} and {1} are operand placeholders, and lines
        // are joined with the platform line separator.
        StringBuffer intermediateCode = new StringBuffer();
        intermediateCode.append("LD({0})").append(System.lineSeparator());
        intermediateCode.append("ORLD({1})");
        StFunction func = new StStackOperationFunction(
                true,
                "OR",
                intermediateCode.toString(),
                1);
        funcMap.put(func.getKey(), func);
    }

    private static void initFuncXorStack(Map<String, StFunction> funcMap) {
        StringBuffer intermediateCode = new StringBuffer();
        // f(0|1) = 1
        // Fmlae = {0}&!{1} | !{0}&{1}
        intermediateCode.append("LDN({0})").append(System.lineSeparator()); // !A
        intermediateCode.append("ANDLD({1})").append(System.lineSeparator()); // &B
        intermediateCode.append("LDN({1})").append(System.lineSeparator()); // !B
        intermediateCode.append("ANDLD({0})").append(System.lineSeparator()); // &A
        // ORS joins the two partial products. For A=1, B=0 the first product !A&B is 0 and the
        // second !B&A is 1, so the result is 1.
        intermediateCode.append("ORS"); // |
        StFunction func = new StStackOperationFunction(
                true,
                "XOR",
                intermediateCode.toString(),
                2);
        funcMap.put(func.getKey(), func);
    }

    private static void initFuncXnorStack(Map<String, StFunction> funcMap) {
        StringBuffer intermediateCode = new StringBuffer();
        // f(0|0) = 1
        // Fmlae = !{0}&!{1} | {1}&{0}
        intermediateCode.append("LDN({0})").append(System.lineSeparator()); // !A
        intermediateCode.append("ANDLDN({1})").append(System.lineSeparator()); // &!B
        intermediateCode.append("LD({1})").append(System.lineSeparator()); // B
        intermediateCode.append("ANDLD({0})").append(System.lineSeparator()); // &A
        // For A=0, B=0 the first product !A&!B is 1, so the result is 1. For A=1, B=0 both
        // products are 0.
        intermediateCode.append("ORS"); // |
        StFunction func = new StStackOperationFunction(
                true,
                "XNOR",
                intermediateCode.toString(),
                2);
        funcMap.put(func.getKey(), func);
    }

    private static void initFuncAndStack(Map<String, StFunction> funcMap) {
        StringBuffer intermediateCode = new StringBuffer();
        intermediateCode.append("LD({0})").append(System.lineSeparator());
        intermediateCode.append("ANDLD({1})");
        StFunction func = new StStackOperationFunction(
                true,
                "AND",
                intermediateCode.toString(),
                1);
        funcMap.put(func.getKey(), func);
    }

    /**
     * NOT needs a single operand, so its template is one LDN instruction.
     */
    private static void initFuncNotStack(Map<String, StFunction> funcMap) {
        StFunction func = new StStackOperationFunction(
                false,
                "NOT",
                "LDN({0})",
                1);
        funcMap.put(func.getKey(), func);
    }

    private static void initFuncCompEqStack(Map<String, StFunction> funcMap) {
        // Equality is the sum of A&B and !A&!B. For A=1, B=1 the first term is 1; for A=1, B=0
        // both terms are 0.
        StringBuffer intermediateCode = new StringBuffer();
        intermediateCode.append("LD({0})").append(System.lineSeparator());
        intermediateCode.append("ANDLD({1})").append(System.lineSeparator());
        intermediateCode.append("LDN({0})").append(System.lineSeparator());
        intermediateCode.append("ANDLDN({1})").append(System.lineSeparator());
        intermediateCode.append("ORS");
        StFunction func = new StStackOperationFunction(
                true,
                "COMP_EQ",
                intermediateCode.toString(),
                2);
        funcMap.put(func.getKey(), func);
    }

    private static void initFuncCompNeStack(Map<String, StFunction> funcMap) {
        // Uses the same instruction sequence as the XOR template, true when the operands differ.
        // For A=0, B=1 the product !A&B is 1.
        StringBuffer intermediateCode = new StringBuffer();
        intermediateCode.append("LDN({0})").append(System.lineSeparator());
        intermediateCode.append("ANDLD({1})").append(System.lineSeparator());
        intermediateCode.append("LDN({1})").append(System.lineSeparator());
        intermediateCode.append("ANDLD({0})").append(System.lineSeparator());
        intermediateCode.append("ORS");
        StFunction func = new StStackOperationFunction(
                true,
                "COMP_NE",
                intermediateCode.toString(),
                2);
        funcMap.put(func.getKey(), func);
    }
    // ---------- End: Stack  Init Functions ----------
    // </editor-fold>

    static {
        // The static initializer runs before any static method of the class, so CACHE and STACK
        // are never null inside the methods. It sits after the field declarations, which Java
        // needs for the blank finals to be assigned here.
        CACHE = new ConcurrentHashMap<>();
        Map<String, StFunction> funcMap = new HashMap<>();
        initFuncStoreStack(funcMap);
        initFuncOrStack(funcMap);
        initFuncXorStack(funcMap);
        initFuncXnorStack(funcMap);
        initFuncAndStack(funcMap);
        initFuncNotStack(funcMap);
        initFuncCompEqStack(funcMap);
        initFuncCompNeStack(funcMap);
        STACK = Collections.unmodifiableMap(funcMap);
    }

    /**
     * Splits on single spaces, then splits each token on colons and keeps only tokens with exactly
     * two parts. For example, "pin:3 mode:IN name:a:b" gives {pin=3, mode=IN}. A null input gives
     * the shared empty map. A repeated key throws IllegalStateException from toConcurrentMap.
     */
    static Map<String, String> getLadderitemProps(String raw) {
        if (raw == null) {
            return Collections.EMPTY_MAP;
        }

        return Collections.unmodifiableMap(
                Stream.of(raw.split(" "))
                        .map(prop -> prop.split(":"))
                        .filter(prop -> prop.length == 2)
                        .collect(
                                Collectors.toConcurrentMap(
                                        prop -> prop[0],
                                        prop -> prop[1])));
    }

    /**
     * Reads the pin through two properties: the stresult property names another property in its
     * pinref token, and that property's pin token is the result. For example, stresult "pinref:p1"
     * with p1 "pin:4" returns 4. Any missing step returns null.
     */
    static Integer getLadderitemResultPin(LadderItemData ladderItemData) {
        // stresult (name, type, pinref)
        String resultRaw = ladderItemData.getProps().getProperty("stresult");
        if (resultRaw == null) {
            return null;
        }

        Map<String, String> resultProps = getLadderitemProps(resultRaw);

        String pinref = resultProps.get("pinref");
        if (pinref == null) {
            return null;
        }

        // pinref
        String pinrefRaw = ladderItemData.getProps().getProperty(pinref);
        if (pinrefRaw == null) {
            return null;
        }

        Map<String, String> pinrefProps = getLadderitemProps(pinrefRaw);

        String pinRaw = pinrefProps.get("pin");
        if (pinRaw == null) {
            return null;
        }

        // A pin value that is not numeric throws NumberFormatException.
        return Integer.valueOf(pinRaw);
    }

    /**
     * The type comes from the typedefault token of stresult, not from a token named type.
     */
    static DataType getLadderitemResultType(LadderItemData ladderItemData) {
        // stresult (name, type, pinref)
        String resultRaw = ladderItemData.getProps().getProperty("stresult");
        if (resultRaw == null) {
            return null;
        }

        Map<String, String> resultProps = getLadderitemProps(resultRaw);

        String typeRaw = resultProps.get("typedefault");
        if (typeRaw == null) {
            return null;
        }

        // A name that matches no DataType constant throws IllegalArgumentException.
        return DataType.valueOf(typeRaw);
    }
}
