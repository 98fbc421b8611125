/*
 * Checks and lays out the variables of a PLC resource for compilation, recording every problem in
 * one CompilationAnaliser. buildVar drives the work in two phases. First it analyses the global
 * variables, then each ladder file's locals, then each user function block file's variables; all
 * of these share dataSet to catch repeated tags. Then it builds CODEVARV3 descriptors (offset,
 * ibase, type) into globalVarMap and localVarMap, and throws WpsCompilerException if any error was
 * recorded. buildVar must run before generateVx, getMapVarCodevar, getUsedVars and
 * analyzeUsedVars, because they read the maps it creates. The size, alignment and little-endian
 * buffer helpers shared by these steps turn datatypes, array sizes and bit positions into byte
 * layouts.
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
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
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
import net.pelmevia.wps.wpscompiler.parts.CompiledFileType.FileType;
import net.pelmevia.wps.wpscompiler.parts.CompilerVar;
import net.pelmevia.wps.wpscompiler.parts.CompilerVar.DirectTypeLoc;
import net.pelmevia.wps.wpscompiler.parts.PouInstance;
import net.pelmevia.wps.wpscompiler.parts.PouInstanceList;
import net.pelmevia.wps.wpscompiler.parts.VariablesOutputLink;
import net.pelmevia.wps.wpscompilerapi.analiser.CompilationAnaliser;
import net.pelmevia.wps.wpscompilerapi.analiser.CompilationAnaliser.Code;
import net.pelmevia.wps.wpscompilerapi.analiser.WpsCompilerException;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceDevice;
import net.pelmevia.wps.wpsprojectapi.project.utils.ConfigurationUtil;
import net.pelmevia.wps.wpsutilities.Log;
import net.pelmevia.wps.wpsutilities.iec61131.ConverterIEC61131;
import net.pelmevia.wps.wpsutilities.iec61131.VerifyIEC61131;
import net.pelmevia.wps.xmleqmtapi.controller.Iec61131Constants;
import net.pelmevia.wps.xmleqmtapi.xmlclasses.device.Range;
import net.pelmevia.wps.xmlladderapi.LadderProvider;
import net.pelmevia.wps.xmlladderapi.enums.EnumGroup;
import net.pelmevia.wps.xmlladderapi.xmlclasses.ELEMENT;
import net.pelmevia.wps.xmlladderapi.xmlclasses.LADDER;
import net.pelmevia.wps.xmlladderapi.xmlclasses.RUNG;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmltagsandvariablesapi.GlobalVariables;
import net.pelmevia.wps.xmltagsandvariablesapi.LocalVariables;
import net.pelmevia.wps.xmltagsandvariablesapi.controller.VariablesController;

import org.apache.commons.lang.mutable.MutableInt;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

/**
 * Each instance holds state for one build of one resource: dataSet, the cached keywordSet, and the
 * lazily built usedVars and remainingVars. A second analysis on the same object would therefore
 * see the tags of the first as duplicates.
 */
@Deprecated
public class WpsCompilerVariables
{
  public static final String VAR_GLOBAL_FILE_NAME_PREFIX = "global_";
  public static final String VAR_CONST_FILE_NAME = "const.lc";

  // Parâmetros
  private final Resource resource;

  /**
   * Device description that supplies the datatype names, direct-type names and per-group address
   * ranges used to validate addresses and compute offsets.
   */
  private final ResourceDevice equipment;
  /**
   * Source of IecStruct layouts for structured and user function block types, looked up by
   * datatype name.
   */
  private final WpsCompilerIntermediateCode icodeCompiler;

  /**
   * Created by buildVar, so it is null until buildVar runs; getMapVarCodevar and getUsedVars test
   * for null before reading it.
   */
  private Map<VARIABLE, CodeStruct.CODEVARV3> globalVarMap;
  /**
   * Holds one map per file, with ladder locals and user function block variables in the same map,
   * keyed by the FileObject they came from.
   */
  private Map<FileObject, Map<VARIABLE, CodeStruct.CODEVARV3>> localVarMap;

  /**
   * Set to 128 by the constructor; allocMonitoringArea only ever raises it, to the byte size of
   * the largest single variable analysed.
   */
  private int monitoringAreaSize = 0;

  private final List<FileObject> ladderFiles;
  private final List<FileObject> userfbFiles;
  /**
   * Filled by makeMapOfInstanceTagCodeVarUserFB with one tag-to-descriptor map per user function
   * block structure, and read back by getUserFBCodeVar.
   */
  private final Map<IecStruct, Map<String, CodeStruct.CODEVARV3>> mapUserFBCodeVar;

  // Variáveis de análise
  private final CompilationAnaliser analiser = new CompilationAnaliser();
  /**
   * Registry of tags seen during analysis: global tags are stored as they are, local tags as
   * "file:tag". A tag already present here is reported as a duplicate by analiseTag.
   */
  public Set<String> dataSet = new HashSet<>();
  private GlobalVariables userGlobalVariables;

  /**
   * Built once by getUsedVars. Each value pairs the tag with the file the variable belongs to, or
   * null for a global.
   */
  private Map<VARIABLE, Map.Entry<String, FileObject>> usedVars;
  /**
   * Starts as a copy of usedVars. analyzeUsedVars removes every variable it finds referenced, so
   * what remains is treated as unused.
   */
  private Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars;

  private final PouInstanceList pouInstanceList;

  /**
   * Output buffers keyed by file name; createVarDataFile stores each finished, 4-byte-padded data
   * image here.
   */
  private Map<String, ByteArrayOutputStream> mapVars = new HashMap();
  private Map<String, ByteArrayOutputStream> mapParamInner = new HashMap();
  /**
   * Size in bytes of the global variables placed without an explicit address, rounded up to a
   * multiple of 4; set by createGlobalVarMap(List).
   */
  private long glbVolStaticOfs = 0;

  public CompilationAnaliser getAnaliser()
  {
    return analiser;
  }

  /**
   * The ordinal of each constant is what gets stored in CODEVARV3.ibase, and isIoBaseCFW300
   * indexes values() by that number, so reordering or inserting constants changes the emitted
   * codes.
   */
  public enum CodeStructVarIBaseCFW300
  {
    LOCAL_VOLATILE,
    LOCAL_USERFB,
    TASK,
    GLOBAL_CONSTANT,
    GLOBAL_VOLATILE,
    GLOBAL_VOLATILE_WITH_ADDRESS,
    GLOBAL_INPUT,
    GLOBAL_SYSTEM,
    GLOBAL_PARAMETER
  }

  /**
   * Takes the files to compile and the collaborators. It fetches GlobalVariables from the resource
   * lookup once; getKeywordSet and buildVar read that object later.
   */
  public WpsCompilerVariables(Resource resource, List<FileObject> ladderFiles, List<FileObject> userfbFiles, ResourceDevice equipment, WpsCompilerIntermediateCode icodeCompiler, PouInstanceList pouInstanceList)
  {
    this.resource = resource;
    this.equipment = equipment;
    this.icodeCompiler = icodeCompiler;
    this.ladderFiles = ladderFiles;
    this.userfbFiles = userfbFiles;
    this.pouInstanceList = pouInstanceList;
    this.userGlobalVariables = resource.getLookup().lookup(GlobalVariables.class);

    this.monitoringAreaSize = 128;
    this.mapUserFBCodeVar = new HashMap<>();
  }

  public long getVolGlobalStaticOffset()
  {
    return glbVolStaticOfs;
  }

  public Map<String, ByteArrayOutputStream> getMapParamInner()
  {
    return mapParamInner;
  }

  public Map<String, ByteArrayOutputStream> getMapVars()
  {
    return this.mapVars;
  }

  /**
   * Returns a copy of the list with four instance control variables appended: EN, ENO and INIT as
   * BOOL and NU as BYTE, each taking a 4-byte step. baseAddress is advanced as a side effect;
   * starting from 0 the entries land at 0, 4, 8 and 12 and baseAddress ends at 16. The list passed
   * in is left unchanged, so only the returned list holds the extra entries.
   */
  List<VARIABLE> makeInstance(List<VARIABLE> variables, MutableInt baseAddress)
  {
    // Copy first, so adding the control variables does not alter the caller's list.
    variables = new ArrayList<>(variables);

    // Variáveis de controle da instância, cada uma ocupando 4 posições
    for (AbstractMap.SimpleEntry<String, CodeStruct.DATATYPE> entry : Arrays.asList(
            new AbstractMap.SimpleEntry<>("EN", CodeStruct.DATATYPE.BOOL),
            new AbstractMap.SimpleEntry<>("ENO", CodeStruct.DATATYPE.BOOL),
            new AbstractMap.SimpleEntry<>("INIT", CodeStruct.DATATYPE.BOOL),
            new AbstractMap.SimpleEntry<>("NU", CodeStruct.DATATYPE.BYTE)))
    {
      VARIABLE instanceVar = new VARIABLE();
      instanceVar.setTag(entry.getKey());
      instanceVar.setInitialvalue("0");
      // The current MutableInt value becomes the address text, so each entry gets the address
      // reached before the add below.
      instanceVar.setAddress(String.valueOf(baseAddress));
      instanceVar.setBit("0");
      instanceVar.setDatatype(entry.getValue().name());
      instanceVar.setGroup(EnumGroup._INSTANCECTRL.name());
      variables.add(instanceVar);
      baseAddress.add(4);
    }
    return variables;
  }
  private Set<String> keywordSet;

  /**
   * Builds the keyword set lazily from the device datatype names, the user FB type names and the
   * user struct type names, then caches it. Types defined after the first call are not seen. The
   * same set serves two purposes: analiseTag rejects tags equal to a type name, and
   * isValidDataType accepts datatypes found in it.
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
   * The order matters. Globals are analysed first so their plain tags are already in dataSet when
   * locals are checked, and a local reusing a global tag is reported. Creation runs only for the
   * parts whose analysis passed. Any error recorded anywhere, in analysis or creation, ends with a
   * WpsCompilerException carrying the analiser.
   */
  public void buildVar() throws WpsCompilerException
  {
    // Coloca todas as variáveis no mesmo vetor para análise
    List<VARIABLE> globalVariables = new ArrayList();
    globalVariables.addAll(userGlobalVariables.getVARIABLE());
    globalVariables.addAll(userGlobalVariables.getParameterVARIABLE());
    globalVariables.addAll(userGlobalVariables.getInitialvalueVARIABLE());

    Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_BUILD_GLOBALVAR"));
    boolean globalVarAnalysis = analiseGlobalVar(globalVariables);

    Map<FileObject, List<VARIABLE>> localVariablesMap = new HashMap<>();
    boolean localVarAnalysis = true;
    if (ladderFiles.size() > 0)
    {
      Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_BUILD_LOCALVAR"));
      for (FileObject file : ladderFiles)
      {
        try
        {
          // A file whose DataObject cannot be found is logged and left out of the map; the loop
          // carries on with the remaining files.
          DataObject dataObject = DataObject.find(file);
          LocalVariables localVarsController = (LocalVariables) dataObject
                  .getNodeDelegate().getLookup().lookup(LocalVariables.class);
          localVariablesMap.put(file, localVarsController.getVARIABLE());
        }
        catch (DataObjectNotFoundException ex)
        {
          Exceptions.printStackTrace(ex);
        }
      }
      // Faz a análise das variáveis para verificar possíveis erros
      Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_BUILD_LOCALVAR"));
      localVarAnalysis = analiseLocalVar(localVariablesMap);
    }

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
          LocalVariables localVarsController = (LocalVariables) dataObject
                  .getNodeDelegate().getLookup().lookup(LocalVariables.class);
          userfbVariablesMap.put(file, localVarsController.getVARIABLE());
        }
        catch (DataObjectNotFoundException ex)
        {
          Exceptions.printStackTrace(ex);
        }
      }
      // Faz a análise das variáveis para verificar possíveis erros
      Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_BUILD_USERFBVAR"));
      userFbVarAnalysis = analiseLocalVar(userfbVariablesMap);
    }

    //Faz a criação das variáveis globais.
    globalVarMap = new HashMap<>();
    if (globalVarAnalysis)
    {
      Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_BUILD_GLOBALVAR"));
      createGlobalVar(globalVariables, globalVarMap);
    }
    //Faz a criação das variáveis locais se não houver erro temos valores para unidade de dados.
    localVarMap = new HashMap<>();
    // analiseLocalVar reports success only when the analiser holds no errors at all, so an error
    // in the globals also stops local and user FB variables from being created.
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
    // Creation steps can add errors of their own, such as E0067 or E0043, so the count is checked
    // once more after them.
    if (analiser.getNumberOfErrors() > 0)
    {
      throw new WpsCompilerException(analiser);
    }
  }

  /**
   * Returns false as soon as any file's analysis leaves an error. After that, the remaining files
   * are not analysed, so their own errors are not reported in this run. Files are visited in
   * HashMap order.
   */
  boolean analiseLocalVar(Map<FileObject, List<VARIABLE>> variablesMap)
  {
    boolean localVarAnalysis = true;
    for (Map.Entry<FileObject, List<VARIABLE>> entry : variablesMap.entrySet())
    {
      if (localVarAnalysis)
      {
        localVarAnalysis = analiseLocalVar(entry.getKey(), entry.getValue());
      }
    }
    return localVarAnalysis;
  }

  /**
   * Adds maxVx BOOL variables named "$VX_n" to globalVarMap. Variable n gets offset n, ibase TASK
   * and a BOOL type at bit 0; for maxVx 3 this gives "$VX_0" to "$VX_2" at offsets 0, 1 and 2.
   * globalVarMap must already exist, so buildVar has to run first.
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

      CodeStruct.CODEVARV3 cv = new CodeStruct.CODEVARV3();
      cv.offset.set(offset);
      cv.ibase.set((short) CodeStructVarIBaseCFW300.TASK.ordinal());
      cv.type.set((short) CodeStruct.CODEVARV3.toType(toVarTypeCFW300(v).ordinal(), 0));

      globalVarMap.put(v, cv);
    }
  }

  /**
   * Builds each ladder file's descriptor map and stores it under that file, replacing any earlier
   * entry for the same file.
   */
  void createLocalVar(Map<FileObject, List<VARIABLE>> variablesMap,
          Map<FileObject, Map<VARIABLE, CodeStruct.CODEVARV3>> localMap) throws WpsCompilerException
  {
    for (Map.Entry<FileObject, List<VARIABLE>> entry : variablesMap.entrySet())
    {
      localMap.put(entry.getKey(), generateLocalVar(entry.getKey(), entry.getValue()));
    }
  }

  /**
   * Turns each user function block file's variables into descriptors and stores them in the shared
   * local map under that file.
   */
  void createUserFbVar(Map<FileObject, List<VARIABLE>> variablesMap,
          Map<FileObject, Map<VARIABLE, CodeStruct.CODEVARV3>> localMap) throws WpsCompilerException
  {
    for (Map.Entry<FileObject, List<VARIABLE>> entry : variablesMap.entrySet())
    {
      MutableInt add = new MutableInt(0);
      makeInstance(entry.getValue(), add);
      localMap.put(entry.getKey(), generateLocalVarUserFB(entry.getKey(), entry.getValue()));
    }
  }

  Map<VARIABLE, CodeStruct.CODEVARV3> generateLocalVar(FileObject ladderFile, List<VARIABLE> listVar) throws WpsCompilerException
  {
    Map<VARIABLE, CodeStruct.CODEVARV3> mapVarCodevar = new HashMap<>();
    return mapVarCodevar;
  }

  /**
   * Derives the structure name from the file name: it is upper-cased, its whitespace is removed
   * and USERFB_PREFIX is added in front, so "My Block" becomes USERFB_PREFIX + "MYBLOCK". The
   * public instance structure yields descriptors for the instance members. The local structure
   * must exist, or E0067 is thrown. Its variable names pick the locals, in structure order, and
   * both results are merged.
   */
  Map<VARIABLE, CodeStruct.CODEVARV3> generateLocalVarUserFB(FileObject ladderFile, List<VARIABLE> variables) throws WpsCompilerException
  {
    String fileName = ladderFile.getName();
    fileName = fileName.toUpperCase();
    fileName = fileName.replaceAll("\\s+", "");

    String iecStructName = IecStructUtils.USERFB_PREFIX + fileName;

    // Mapa de instaceVars
    Map<VARIABLE, CodeStruct.CODEVARV3> instMap = this.makeMapOfInstanceTagCodeVarUserFB(variables, icodeCompiler.getInstanceIecStructPublic(iecStructName), ladderFile);

    // Lista de variaveis locais
    IecStruct iecStruct = icodeCompiler.getInstanceIecStructLocal(iecStructName);

    if (iecStruct == null)
    {
      throw new WpsCompilerException(Code.E0067, iecStructName);
    }
    // Working copy. Removing each match from it means that, when two variables share a tag, each
    // structure name claims only one of them; the caller's list is untouched.
    List<VARIABLE> clone = new ArrayList<>();
    for (VARIABLE v : variables)
    {
      clone.add(v);
    }
    List<VARIABLE> localVar = new ArrayList<>();
    for (String tag : iecStruct.getVariableNameList())
    {
      for (VARIABLE v : clone)
      {
        if (v.getTag().equals(tag))
        {
          localVar.add(v);
          // Removing inside the for-each is followed at once by break, so the loop never advances
          // its iterator after the change.
          clone.remove(v);
          break;
        }
      }
    }
    Map<VARIABLE, CodeStruct.CODEVARV3> varMap = this.generateLocalVar(ladderFile, localVar);
    // Instance descriptors are added last and replace any local descriptor for the same VARIABLE
    // key.
    varMap.putAll(instMap);
    return varMap;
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
   * Merges all global descriptors with those of one file; when both hold the same key, the
   * file-local one wins because it is added last. localVarMap must already exist, so buildVar has
   * to run first. An unknown file simply adds nothing.
   */
  public Map<VARIABLE, CodeStruct.CODEVARV3> getMapVarCodevar(FileObject ladderFile)
  {
    Map<VARIABLE, CodeStruct.CODEVARV3> mapVarCodevar = new HashMap<>();
    if (globalVarMap != null)
    {
      mapVarCodevar.putAll(globalVarMap);
    }
    Map<VARIABLE, CodeStruct.CODEVARV3> mapVarCodeVarLocal = localVarMap.get(ladderFile);
    if (mapVarCodeVarLocal != null)
    {
      mapVarCodevar.putAll(mapVarCodeVarLocal);
    }

    return mapVarCodevar;
  }

  /**
   * Built once and cached. It collects GLOBAL and GLOBAL_RETAIN globals with a null file; LOCAL
   * and LOCAL_RETAIN locals of every POU called from tasks, with their ladder file; and every
   * variable declared in the .xfb files of the "userfunctionblock" folder. Changes to the project
   * after the first call are not reflected.
   */
  public Map<VARIABLE, Map.Entry<String, FileObject>> getUsedVars()
  {
    if (usedVars == null)
    {
      if (globalVarMap != null)
      {
        usedVars = new HashMap<>();
        Set<VARIABLE> keySet = globalVarMap.keySet();
        Iterator<VARIABLE> iterator = keySet.iterator();
        while (iterator.hasNext())
        {
          VARIABLE next = iterator.next();
          EnumGroup valueOf = EnumGroup.valueOf(next.getGroup());
          if (valueOf != null)
          {
            // Only the GLOBAL and GLOBAL_RETAIN groups are collected; system, I/O, parameter,
            // constant and other groups never count as used-or-unused candidates.
            switch (valueOf)
            {
              case GLOBAL:
              case GLOBAL_RETAIN:
                usedVars.put(next, new AbstractMap.SimpleEntry<>(next.getTag(), null));
                break;
            }
          }
        }
      }
      // Only POUs reached from tasks contribute locals, so a ladder that no task calls adds
      // nothing here.
      for (PouInstance pouInstance : pouInstanceList.listOfCalledFromTasks())
      {
        FileObject ladderFile = pouInstance.getLadderSource();
        Map<VARIABLE, CodeStruct.CODEVARV3> mapLocal = localVarMap.get(ladderFile);
        if (mapLocal != null)
        {
          Set<VARIABLE> keySet = mapLocal.keySet();
          Iterator<VARIABLE> iterator = keySet.iterator();
          while (iterator.hasNext())
          {
            VARIABLE next = iterator.next();
            EnumGroup valueOf = EnumGroup.valueOf(next.getGroup());
            if (valueOf != null)
            {
              switch (valueOf)
              {
                case LOCAL:
                case LOCAL_RETAIN:
                  usedVars.put(next, new AbstractMap.SimpleEntry<>(next.getTag(), ladderFile));
                  break;
              }
            }
          }
        }
      }

      // User function block variables are read from the ladder model itself rather than from
      // localVarMap, so every .xfb file in the folder is included, whether or not it was compiled.
      FileObject userfb_folder = resource.getResourceFolder().getFileObject("userfunctionblock");
      List<FileObject> files = ConfigurationUtil.getFilesByExtension(userfb_folder, ".xfb");
      for (FileObject ladderFile : files)
      {
        DataObject lddDataObj;
        try
        {
          lddDataObj = DataObject.find(ladderFile);
          LadderProvider lddProv = lddDataObj.getNodeDelegate().getLookup().lookup(LadderProvider.class);
          if (lddProv == null)
          {
            continue;
          }
          LADDER ladder = lddProv.getLadder();
          if (ladder == null)
          {
            continue;
          }
          List<VARIABLE> variables = ladder.getVARIABLE();
          if (variables == null)
          {
            continue;
          }
          for (VARIABLE next : variables)
          {
            usedVars.put(next, new AbstractMap.SimpleEntry<>(next.getTag(), ladderFile));
          }
        }
        catch (DataObjectNotFoundException ex)
        {
          Exceptions.printStackTrace(ex);
        }
      }
    }
    return usedVars;
  }

  /**
   * Made once as a copy of getUsedVars; analyzeUsedVars removes entries from it while getUsedVars
   * keeps the full set.
   */
  public Map<VARIABLE, Map.Entry<String, FileObject>> getRemainingVars()
  {
    if (remainingVars == null)
    {
      remainingVars = new HashMap<>(getUsedVars());
    }
    return remainingVars;
  }

  /**
   * Checks a tag and, if it passes, registers it in dataSet. An empty tag or a bad first character
   * gives E0005/E0105, a type name gives E0060, and a repeat gives E0001/E0101. Example: the
   * global "Motor" is stored as "Motor", and "Speed" in file Main as "Main:Speed". A second
   * "Speed" in Main then fails, and so does a local "Motor" in any file, because the plain tag is
   * found.
   */
  private boolean analiseTag(VARIABLE v, int item, FileObject ladderFile)
  {
    String localTag;
    if (ladderFile == null)
    {
      localTag = v.getTag();
    }
    else
    {
      localTag = ladderFile.getName() + ":" + v.getTag();
    }

    if (v.getTag().isEmpty())
    {
      if (ladderFile == null)
      {
        analiser.add(new VariablesOutputLink(),
                Code.E0005, v.getGroup(), v.getTag(), String.valueOf(item));
      }
      else
      {
        // The folder path is made relative to the resource folder by cutting off its path and one
        // separator; with a resource at /p/res and a parent at /p/res/ladderdiagram,
        // "ladderdiagram" is reported.
        analiser.add(new VariablesOutputLink(),
                Code.E0105, ladderFile.getParent().getPath().substring(resource.getResourceFolder().getPath().length() + 1), ladderFile.getName(), ladderFile.getExt(), v.getGroup(), v.getTag(), String.valueOf(item));
      }
      return false;
    }
    // Only the first character is checked: it must be an ASCII letter, '_' or '$'. The remaining
    // characters are not examined here.
    char first = v.getTag().charAt(0);
    if (((first >= 'a') && (first <= 'z'))
            || ((first >= 'A') && (first <= 'Z')) || (first == '_')
            || (first == '$'))
    {
      if (getKeywordSet().contains(v.getTag()))
      {
        if (ladderFile == null)
        {
          analiser.add(new VariablesOutputLink(),
                  Code.E0060, null, null, null, v.getTag(), v.getGroup(), String.valueOf(item));
        }
        else
        {
          analiser.add(new VariablesOutputLink(),
                  Code.E0060, ladderFile.getParent().getPath().substring(resource.getResourceFolder().getPath().length() + 1), ladderFile.getName(), ladderFile.getExt(), v.getTag(), v.getGroup(), String.valueOf(item));
        }
        return false;
      }
      else if (dataSet.contains(v.getTag()))
      {
        if (ladderFile == null)
        {
          analiser.add(new VariablesOutputLink(),
                  Code.E0001, v.getGroup(), v.getTag());
        }
        else
        {
          analiser.add(new VariablesOutputLink(),
                  Code.E0101, ladderFile.getParent().getPath().substring(resource.getResourceFolder().getPath().length() + 1), ladderFile.getName(), ladderFile.getExt(), v.getGroup(), v.getTag());
        }
        return false;
      }
      else
      {
        // Registra a variável no dataSet
        if (ladderFile == null)
        {
          dataSet.add(v.getTag());
        }
        else
        {
          // The qualified "file:tag" is checked as well, which catches the same tag declared twice
          // in one file.
          if (dataSet.contains(localTag))
          {
            analiser.add(new VariablesOutputLink(),
                    Code.E0101, ladderFile.getParent().getPath().substring(resource.getResourceFolder().getPath().length() + 1), ladderFile.getName(), ladderFile.getExt(), v.getGroup(), v.getTag());
            return false;
          }
          else
          {
            dataSet.add(localTag);
          }
        }
      }
    }
    else
    {
      if (ladderFile == null)
      {
        analiser.add(new VariablesOutputLink(),
                Code.E0005, v.getGroup(), v.getTag(), String.valueOf(item));
      }
      else
      {
        analiser.add(new VariablesOutputLink(),
                Code.E0105, ladderFile.getParent().getPath().substring(resource.getResourceFolder().getPath().length() + 1), ladderFile.getName(), ladderFile.getExt(), v.getGroup(), v.getTag(), String.valueOf(item));
      }
      return false;
    }
    return true;
  }

  /**
   * A datatype is accepted only if it is non-empty and isValidDataType accepts it; both failures
   * report the same code, E0006 for globals or E0106 for file variables.
   */
  private boolean analiseDataType(VARIABLE v, int item, FileObject ladderFile)
  {
    if (v.getDatatype().isEmpty())
    {
      if (ladderFile == null)
      {
        analiser.add(new VariablesOutputLink(),
                Code.E0006, v.getGroup(), v.getTag(), String.valueOf(item));
      }
      else
      {
        analiser.add(new VariablesOutputLink(),
                Code.E0106, ladderFile.getParent().getPath().substring(resource.getResourceFolder().getPath().length() + 1), ladderFile.getName(), ladderFile.getExt(), v.getGroup(), v.getTag(), String.valueOf(item));
      }
      return false;
    }
    if (!isValidDataType(v.getDatatype()))
    {
      if (ladderFile == null)
      {
        analiser.add(new VariablesOutputLink(),
                Code.E0006, v.getGroup(), v.getTag(), String.valueOf(item));
      }
      else
      {
        analiser.add(new VariablesOutputLink(),
                Code.E0106, ladderFile.getParent().getPath().substring(resource.getResourceFolder().getPath().length() + 1), ladderFile.getName(), ladderFile.getExt(), v.getGroup(), v.getTag(), String.valueOf(item));
      }
      return false;
    }
    return true;
  }

  /**
   * An empty value is defaulted only for primitives: "0.0" for REAL and LREAL, "0" otherwise.
   * Structured variables stay empty. Otherwise the text is split on ';' and each element is
   * checked for IEC syntax (E0019/E0119), then for range (E0022/E0122). A primitive is checked
   * against its own type; a structured variable uses the public member type with the same index.
   * Every element is checked, so one call can report several errors.
   */
  private boolean analiseInitialValue(VARIABLE v, int item, FileObject ladderFile, boolean isPrimitive, IecStruct iecStruct)
  {
    boolean result = true;
    if (v.getInitialvalue().isEmpty())
    {
      if (isPrimitive)
      {
        if (v.getDatatype().equals(CodeStruct.DATATYPE.REAL.name())
                || v.getDatatype().equals(CodeStruct.DATATYPE.LREAL.name()))
        {
          v.setInitialvalue("0.0");
        }
        else
        {
          v.setInitialvalue("0");
        }
      }
    }
    else
    {
      String[] initials = v.getInitialvalue().split(";");
      for (int i = 0; i < initials.length; i++)
      {
        String initVal = initials[i];
        if (!VerifyIEC61131.isIecValueSintax(initVal))
        {
          if (ladderFile == null)
          {
            analiser.add(new VariablesOutputLink(),
                    Code.E0019, initVal, v.getGroup(), v.getTag(),
                    String.valueOf(item));
          }
          else
          {
            analiser.add(new VariablesOutputLink(),
                    Code.E0119, initVal, ladderFile.getParent().getPath().substring(resource.getResourceFolder().getPath().length() + 1), ladderFile.getName(), ladderFile.getExt(), v.getGroup(), v.getTag(), String.valueOf(item));
          }
          result = false;
        }
        else
        {
          String dt;
          if (!isPrimitive)
          {
            if (iecStruct != null)
            {
              dt = iecStruct.
                      getPublicMemberDataType(i);
              // Values past the last public member have no member type and skip the range check.
              if (dt == null)
              {
                continue;
              }
            }
            else
            {
              dt = "";
            }
          }
          else
          {
            dt = v.getDatatype();
          }
          if (!CodeStruct.
              inRange(dt, ConverterIEC61131.valueFromIecFormat(dt,
                      initVal)))
          {
            if (ladderFile == null)
            {
              analiser.add(new VariablesOutputLink(),
                      Code.E0022, v.getGroup(), v.getTag(),
                      String.valueOf(item));
            }
            else
            {
              analiser.add(new VariablesOutputLink(),
                      Code.E0122, ladderFile.getParent().getPath().substring(resource.getResourceFolder().getPath().length() + 1), ladderFile.getName(), ladderFile.getExt(), v.getGroup(), v.getTag(), String.valueOf(item));
            }
            result = false;
          }
        }
      }
    }
    return result;
  }

  /**
   * Keeps the largest single-variable size seen: starting at 128, a 200-byte array raises it to
   * 200 and a 4-byte DINT changes nothing.
   */
  private void allocMonitoringArea(VARIABLE v)
  {
    int allocation = bytesAllocation(v);
    if (monitoringAreaSize < allocation)
    {
      monitoringAreaSize = allocation;
    }
  }

  /**
   * item is the 1-based position used in messages. CONSTANT and GLOBAL_LITERAL variables skip the
   * datatype and address checks and go to makeCodeVarOfConstants. Every other variable must pass,
   * in order: datatype, AT location, BOOL bit, address and alignment, initial value and, for
   * GLOBAL_IO, the I/O range. Accepted variables are then checked pairwise for overlap. The result
   * is true only if the analiser holds no errors.
   */
  private boolean analiseGlobalVar(List<VARIABLE> listVarGlobal)
  {
    List<VARIABLE> listVarValid = new ArrayList<>();
    List<VARIABLE> listVarConst = new ArrayList<>();

    Set<String> directtypeListNames = equipment.getDeviceInfo().getDirecttypeListNames();

    int item = 0;
    for (VARIABLE v : listVarGlobal)
    {
      item++;
      CompilerVar.fillNullFields(v);

      // An unknown group gets E0014, and no other check is run for that variable.
      if (!EnumGroup.isGroup(v.getGroup()))
      {
        analiser.add(new VariablesOutputLink(),
                Code.E0014, v.getGroup());
        continue;
      }

      if (!analiseTag(v, item, null))
      {
        continue;
      }

      if ((v.getGroup().equals(EnumGroup.GLOBAL_LITERAL.name()))
              || (v.getGroup().equals(EnumGroup.CONSTANT.name())))
      {
        listVarConst.add(v);
        dataSet.add(v.getTag());
      }
      else
      {
        if (analiseDataType(v, item, null))
        {
          boolean isPrimitive = CompilerVar.isDataTypePrimitive(v);
          IecStruct iecStruct = null;
          String at = v.getAt();
          // Without an AT location, a primitive is rejected with E0007, while a structured
          // variable takes its layout from its struct type. With an AT location, the location must
          // be one of the device's direct types.
          if (at.isEmpty())
          {
            if (isPrimitive)
            {
              analiser.add(new VariablesOutputLink(),
                      Code.E0007, v.getGroup(), v.getTag(), String.valueOf(item));
              continue;
            }
            iecStruct = icodeCompiler.getInstanceIecStruct(v.getDatatype());
          }
          else if (!directtypeListNames.contains(at))
          {
            analiser.add(new VariablesOutputLink(),
                    Code.E0007, v.getGroup(), v.getTag(), String.valueOf(item));
            continue;
          }

          int bitsOfDatatype = getBitsOfDataType(v);
          // Only 1-bit types have a bit position. An empty one defaults to "0", and max is 8, so
          // positions 0 to 7 are accepted; a bit of "9" gives E0008.
          if (bitsOfDatatype == 1)
          {
            if (v.getBit().isEmpty())
            {
              v.setBit("0");
            }
            else
            {
              int pos;
              try
              {
                pos = Integer.parseInt(ConverterIEC61131.fromIecFormat(v.getBit()));
              }
              catch (NumberFormatException e)
              {
                analiser.add(new VariablesOutputLink(),
                        Code.E0008, v.getGroup(), v.getTag(), String.valueOf(item));
                continue;
              }
              int max = bitsOfDatatype < 8 ? 8 : bitsOfDatatype;
              if ((pos < 0) || (pos >= max))
              {
                analiser.add(new VariablesOutputLink(),
                        Code.E0008, v.getGroup(), v.getTag(), String.valueOf(item));
                continue;
              }
            }
          }

          // Verifica alinhamento dos espécificos dtesize
          if (!v.getAddress().isEmpty())
          {
            try
            {
              // The group's range offset is the lowest legal address, and negative offsets count
              // as 0. With an offset of 100, address 98 gives E0043.
              long start = equipment.getDeviceInfo().getRangeGroup(v.getGroup()).getOffset().intValue();
              start = (start < 0) ? 0 : start;

              int add = Integer.parseInt(ConverterIEC61131.fromIecFormat(v.getAddress()));
              if (add < start)
              {
                analiser.add(new VariablesOutputLink(),
                        Code.E0043, String.valueOf(start), v.getGroup(), v.getTag(), String.valueOf(item));
                continue;
              }

              // Alignment by width: INT at 3 reports E0011 but the variable is still accepted, and
              // GLOBAL_PARAMETER is exempt. DINT at 6 (E0012) and LREAL at 12 (E0013) are
              // rejected.
              switch (bitsOfDatatype)
              {
                case 16:
                  if ((add % 2 != 0) && (!v.getGroup().equals(EnumGroup.GLOBAL_PARAMETER.name())))
                  {
                    analiser.add(new VariablesOutputLink(),
                            Code.E0011, v.getGroup(), v.getTag(), String.valueOf(item));
                  }
                  break;
                case 32:
                  if (add % 4 != 0)
                  {
                    analiser.add(new VariablesOutputLink(),
                            Code.E0012, v.getGroup(), v.getTag(), String.valueOf(item));
                    continue;
                  }
                  break;
                case 64:
                  if (add % 8 != 0)
                  {
                    analiser.add(new VariablesOutputLink(),
                            Code.E0013, v.getGroup(), v.getTag(), String.valueOf(item));
                    continue;
                  }
                  break;
              }
            }
            catch (NumberFormatException e)
            {
              analiser.add(new VariablesOutputLink(),
                      Code.E0010, v.getGroup(), v.getTag(), String.valueOf(item));
              continue;
            }
          }

          if (!analiseInitialValue(v, item, null, isPrimitive, iecStruct))
          {
            continue;
          }

          if (v.getGroup().equals(EnumGroup.GLOBAL_IO.name()) && !isValidIO(v))
          {
            continue;
          }

          // Only variables that passed every check reach the overlap test and the monitoring-area
          // size.
          listVarValid.add(v);
          dataSet.add(v.getTag());

          allocMonitoringArea(v);
        }
      }
    }

    // Constants get their addresses after the loop, once all of them are known, because that
    // layout depends on the whole set.
    makeCodeVarOfConstants(listVarConst);

    // Verifica sobreposição de variáveis globais entradas/saídas
    for (int i = 0; i < listVarValid.size() - 1; i++)
    {
      VARIABLE v1 = listVarValid.get(i);
      if (!v1.getAddress().isEmpty())
      {
        for (int j = i + 1; j < listVarValid.size(); j++)
        {
          VARIABLE v2 = listVarValid.get(j);
          if (!v2.getAddress().isEmpty())
          {
            if (compareAddress(v1, v2))
            {
              analiser.add(new VariablesOutputLink(),
                      Code.W0015, v1.getGroup(), v1.getTag(), v2.getGroup(), v2.getTag());
            }
          }
        }
      }
    }
    return (analiser.getNumberOfErrors() == 0);
  }

  boolean isValidDataType(String dataType)
  {
    return (getKeywordSet().contains(dataType))
            || ((dataType.startsWith(IecStructUtils.USERFB_PREFIX))
            && (icodeCompiler.getInstanceIecStruct(dataType) != null));
  }

  /**
   * Validates a GLOBAL_IO address. The address must lie in the group range [offset, offset+range),
   * otherwise E0113. Then each direct-type sub-range containing it is searched for the variable's
   * AT. If the last such sub-range lacks it, E0115 is reported; if nothing matches, E0118. For
   * BOOL, the sub-range must define bits (E0117) and the bit counted from the sub-range start must
   * not exceed them (E0116). Unparsable text gives E0120. Only the first failure is reported.
   */
  public boolean isValidIO(VARIABLE var)
  {
    assert (var.getGroup() != null);
    assert (var.getAddress() != null);
    assert (var.getDatatype() != null);
    assert (var.getBit() != null);
    assert (var.getTag() != null);

    boolean done = false;
    Code code = null;
    String[] arguments = new String[0];
    Range rangeGroup = equipment.getDeviceInfo().getRangeGroup(var.getGroup());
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
                    code = Code.E0117;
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
                    code = Code.E0116;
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
              code = Code.E0115;
              arguments = new String[]{var.getAt() + String.valueOf(ofs), supportedDirectTypes.toString(), var.getGroup(), var.getTag()};
              done = true;
              break;
            }
          }
        }
        if (!done)
        {
          code = Code.E0118;
          arguments = new String[]{var.getAt() + String.valueOf(ofs), var.getGroup(), var.getTag()};
        }
      }
      else
      {
        code = Code.E0113;
        arguments = new String[]{
          var.getAt() + String.valueOf(ofs),
          var.getAt() + String.valueOf(rangeGroup.getOffset()),
          var.getAt() + String.valueOf(rangeGroup.getOffset().intValue() + rangeGroup.getRange().intValue() - 1),
          var.getGroup(), var.getTag()};
      }
    }
    catch (NumberFormatException ex)
    {
      code = Code.E0120;
      arguments = new String[]{var.getGroup(), var.getTag()};
    }
    if (code != null)
    {
      analiser.add(new VariablesOutputLink(), code, arguments);
      return false;
    }
    return true;
  }

  /**
   * Lays out the constants in one little-endian pool. They are sorted by descending alignment, and
   * the pool is sized as the sum of their byte sizes. Each encoded value is first searched for
   * among the bytes already in the pool, at its alignment, so identical values can share an
   * offset. Otherwise it is appended. The chosen offset becomes the constant's address. A constant
   * whose value cannot be encoded is skipped and keeps its old address.
   */
  private void makeCodeVarOfConstants(List<VARIABLE> listVarConst)
  {
    // Ordena do maior alinhamento para o menor
    Comparator<VARIABLE> comparator = (VARIABLE v1, VARIABLE v2) ->
    {
      int size1 = getBitAlign(v1);
      int size2 = getBitAlign(v2);
      return size2 - size1;
    };
    Collections.sort(listVarConst, comparator);
    int allocation = 0;
    for (VARIABLE c : listVarConst)
    {
      allocation += bytesAllocation(c);
    }

    ByteBuffer constants = ByteBuffer.allocate(allocation);
    constants.order(ByteOrder.LITTLE_ENDIAN);

    int count = 0;
    for (VARIABLE c : listVarConst)
    {
      ByteBuffer initialValue = prepareInitialValue(c, count++);

      if (initialValue == null)
      {
        continue;
      }

      // The alignment in bytes is the type width: 4 for a DINT, and 1 for a BOOL because 1/8
      // rounds down to 0.
      int align = getBitsOfDataType(c) / 8;
      if (align == 0)
      {
        align = 1;
      }

      int offset = CompilerVar.findInitialValue(constants, initialValue, align);

      if (offset == -1)
      {
        offset = constants.position();
        constants.put(initialValue);
      }
      else if (constants.position() < initialValue.limit())
      {
        constants.position(offset);
        constants.put(initialValue);
      }
      fillConstant(c, offset);
    }
  }

  /**
   * Encodes a constant's initial value little-endian into a buffer of bytesAllocation size. The
   * element count comes from Size, at least 1, and missing elements are padded with "0". BOOLs are
   * packed from bit 0 upward, eight per byte: size 3 with "1;0;1" gives the byte 5. Wider types
   * are written in sequence, and REAL/LREAL as float/double. A syntax error reports E0019 for that
   * element; a number that fails to parse makes the method return null.
   */
  private ByteBuffer prepareInitialValue(VARIABLE c, int index)
  {
    int elements;
    try
    {
      ByteBuffer valueBuffer = ByteBuffer.allocate(bytesAllocation(c));
      valueBuffer.order(ByteOrder.LITTLE_ENDIAN);

      int bits = getBitsOfDataType(c);
      boolean isReal = Iec61131Constants.DATATYPES.valueOf(c.getDatatype()).isReal();
      elements = (int) Long.parseLong(ConverterIEC61131.fromIecFormat(c.getSize()));
      elements = (elements > 0) ? elements : 1;

      int pos = 0;
      int bit = 0;
      String[] listVal = c.getInitialvalue().split(";");
      for (int i = 0; i < elements; i++)
      {
        String initVal = (i < listVal.length) ? listVal[i] : "0";
        if (!VerifyIEC61131.isIecValueSintax(initVal))
        {
          analiser.add(new VariablesOutputLink(),
                  Code.E0019, initVal, c.getGroup(), c.getTag(),
                  String.valueOf(index + 1));
          continue;
        }
        initVal = ConverterIEC61131.valueFromIecFormat(c.getDatatype(), initVal);
        byte src, dst;
        switch (bits)
        {
          case 1:
            src = (byte) Long.parseLong(initVal);
            dst = valueBuffer.get(pos);
            // Each BOOL is ORed into the current byte at the next bit; after eight bits the write
            // moves to the next byte.
            dst |= (src << bit++);
            valueBuffer.put(pos, dst);
            if (bit >= 8)
            {
              bit = 0;
              pos++;
            }
            break;
          case 8:
            valueBuffer.put((byte) Long.parseLong(initVal));
            break;
          case 16:
            valueBuffer.putShort((short) Long.parseLong(initVal));
            break;
          case 32:
            if (isReal)
            {
              valueBuffer.putFloat((float) Double.parseDouble(initVal));
            }
            else
            {
              valueBuffer.putInt((int) Long.parseLong(initVal));
            }
            break;
          case 64:
            if (isReal)
            {
              valueBuffer.putDouble(Double.parseDouble(initVal));
            }
            else
            {
              valueBuffer.putLong(Long.parseLong(initVal));
            }
            break;
        }
      }
      valueBuffer.rewind();
      return valueBuffer;
    }
    catch (NumberFormatException e)
    {
    }
    return null;
  }

  /**
   * -1 means no offset was found, and it is stored as address 0; the address is written as plain
   * decimal text.
   */
  private void fillConstant(VARIABLE c, int offset)
  {
    offset = (offset == -1) ? 0 : offset;
    c.setAddress(Integer.toString(offset));
  }

  /**
   * Total bits of the variable: the type's bits times the element count. Size text that does not
   * parse, or a count of 0 or less, counts as 1 element, so a DINT of size 10 gives 320 bits. A
   * type of unknown size gives 0.
   */
  private int bitsAllocation(VARIABLE v)
  {
    int bits = getBitsOfDataType(v);
    if (bits == 0)
    {
      return 0;
    }
    int elements;
    try
    {
      elements = Integer.parseInt(ConverterIEC61131.fromIecFormat(v.getSize()));
    }
    catch (NumberFormatException e)
    {
      elements = 1;
    }
    elements = (elements > 0) ? elements : 1;
    return bits * elements;
  }

  private int bytesAllocation(VARIABLE v)
  {
    return bytesAllocation(v, 0);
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
          byte bitposition = CodeStruct.CODEVARV3.bitPosition(type);
          bits += bitposition;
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
    int bytes = bits / 8;
    if (bits % 8 != 0)
    {
      bytes++;
    }
    return bytes;
  }

  /**
   * End byte of a placed variable: its descriptor offset plus its byte size, with the bit position
   * read from the descriptor type. A null entry gives 0.
   */
  private long endAddress(Map.Entry<VARIABLE, CodeStruct.CODEVARV3> entry)
  {
    if (entry == null)
    {
      return 0;
    }
    VARIABLE v = entry.getKey();
    CodeStruct.CODEVARV3 cv = entry.getValue();
    return cv.offset.get() + bytesAllocation(v, cv.type.get());
  }

  /**
   * Reports whether two addressed variables share bits. System and parameter variables, different
   * groups and different direct types never overlap. Each start is address*8, plus the bit for
   * BOOL, and the ranges are half-open. Example: a WORD at 10 covers bits 80 to 96, and a BOOL at
   * 11 bit 2 covers 90 to 91, so they overlap. Address text that does not parse counts as 0.
   */
  private boolean compareAddress(VARIABLE v1, VARIABLE v2)
  {
    // Se forem Sistema ou Parâmetros são desconsiderados
    if ((v1.getGroup().equals(EnumGroup.GLOBAL_SYSTEM.name()))
            || (v2.getGroup().equals(EnumGroup.GLOBAL_SYSTEM.name()))
            || (v1.getGroup().equals(EnumGroup.GLOBAL_PARAMETER.name()))
            || (v2.getGroup().equals(EnumGroup.GLOBAL_PARAMETER.name())))
    {
      return false;
    }

    // Se os DIRECTTYPE'S forem de grupos diferentes
    if (!v1.getGroup().equals(v2.getGroup()))
    {
      return false;
    }

    if (CompilerVar.getDirectTypeOf(v1) != CompilerVar.getDirectTypeOf(v2))
    {
      return false;
    }

    long bits1 = bitsAllocation(v1);
    if (bits1 <= 0)
    {
      return false;
    }
    long bits2 = bitsAllocation(v2);
    if (bits2 <= 0)
    {
      return false;
    }

    long start1;
    try
    {
      start1 = Long.parseLong(ConverterIEC61131.fromIecFormat(v1.getAddress())) * 8;
    }
    catch (NumberFormatException e)
    {
      start1 = 0;
    }

    long start2;
    try
    {
      start2 = Long.parseLong(ConverterIEC61131.fromIecFormat(v2.getAddress())) * 8;
    }
    catch (NumberFormatException e)
    {
      start2 = 0;
    }

    if (v1.getDatatype().equals(CodeStruct.DATATYPE.BOOL.name()))
    {
      try
      {
        start1 += Long.parseLong(ConverterIEC61131.fromIecFormat(v1.getBit()));
      }
      catch (NumberFormatException e)
      {
      }
    }

    if (v2.getDatatype().equals(CodeStruct.DATATYPE.BOOL.name()))
    {
      try
      {
        start2 += Long.parseLong(ConverterIEC61131.fromIecFormat(v2.getBit()));
      }
      catch (NumberFormatException e)
      {
      }
    }
    // Subtracting the smaller start from both keeps the comparison the same while moving the
    // values toward zero.
    long min = Math.min(start1, start2);
    start1 -= min;
    start2 -= min;
    long end1 = start1 + bits1;
    long end2 = start2 + bits2;
    return (start1 < end2) && (end1 > start2);
  }

  void createGlobalVar(List<VARIABLE> globalVariables,
          Map<VARIABLE, CodeStruct.CODEVARV3> globalMap) throws WpsCompilerException
  {
    globalMap.putAll(this.generateGlobalVar(globalVariables));
  }

  /**
   * Groups the globals per output file type and per direct-type location, assigns descriptors in
   * each group, hands the groups to createGlobalVarDataFiles, and flattens all the groups into one
   * map.
   */
  private Map<VARIABLE, CodeStruct.CODEVARV3> generateGlobalVar(List<VARIABLE> listVarGlobal) throws WpsCompilerException
  {
    //Cria intermediários.
    Map<FileType, Map<DirectTypeLoc, List<VARIABLE>>> mapFileMapAtListVar = new EnumMap<>(FileType.class);

    //Cria intermediário separando os Arquivos de variáveis.
    Map<FileType, Map<DirectTypeLoc, Map<VARIABLE, CodeStruct.CODEVARV3>>> mapFileMapAtMapVarCodevar = createGlobalVarMap(mapFileMapAtListVar);

    //Cria arquivos globais
    this.createGlobalVarDataFiles(mapFileMapAtMapVarCodevar);

    Map<VARIABLE, CodeStruct.CODEVARV3> mapVarCodevar = new HashMap<>();
    for (Map<DirectTypeLoc, Map<VARIABLE, CodeStruct.CODEVARV3>> mapFileMapVarCodevar : mapFileMapAtMapVarCodevar.values())
    {
      for (Map<VARIABLE, CodeStruct.CODEVARV3> varMap : mapFileMapVarCodevar.values())
      {
        mapVarCodevar.putAll(varMap);
      }
    }

    return mapVarCodevar;
  }

  /**
   * Keeps the file-type grouping and converts each direct-type group of variables into
   * descriptors.
   */
  private Map<FileType, Map<DirectTypeLoc, Map<VARIABLE, CodeStruct.CODEVARV3>>> createGlobalVarMap(Map<FileType, Map<DirectTypeLoc, List<VARIABLE>>> mapFileMapDirecttypeListVar)
  {
    Map<FileType, Map<DirectTypeLoc, Map<VARIABLE, CodeStruct.CODEVARV3>>> mapFileMapDirecttypeMapVarCodevar = new EnumMap<>(FileType.class);
    for (Map.Entry<FileType, Map<DirectTypeLoc, List<VARIABLE>>> val : mapFileMapDirecttypeListVar.entrySet())
    {
      Map<DirectTypeLoc, List<VARIABLE>> mapDirecttypeListVar = val.getValue();
      Map<DirectTypeLoc, Map<VARIABLE, CodeStruct.CODEVARV3>> mapDirecttypeMapVarCodevar = createGlobalVarMapByDirectType(mapDirecttypeListVar);

      mapFileMapDirecttypeMapVarCodevar.put(val.getKey(), mapDirecttypeMapVarCodevar);
    }

    return mapFileMapDirecttypeMapVarCodevar;
  }

  private Map<DirectTypeLoc, Map<VARIABLE, CodeStruct.CODEVARV3>> createGlobalVarMapByDirectType(Map<DirectTypeLoc, List<VARIABLE>> mapDirecttypeListVar)
  {
    Map<DirectTypeLoc, Map<VARIABLE, CodeStruct.CODEVARV3>> mapDirecttypeMapVarCodevar = new EnumMap<>(DirectTypeLoc.class);
    for (Map.Entry<DirectTypeLoc, List<VARIABLE>> val : mapDirecttypeListVar.entrySet())
    {
      List<VARIABLE> listVar = val.getValue();
      Map<VARIABLE, CodeStruct.CODEVARV3> varMap = createGlobalVarMap(listVar);

      mapDirecttypeMapVarCodevar.put(val.getKey(), varMap);
    }
    return mapDirecttypeMapVarCodevar;
  }

  /**
   * A variable with an address gets offset = address minus its range start, the ibase of its
   * group, and a type built from its datatype and Bit. One without an address is placed
   * afterwards. Those are sorted by descending alignment and packed from offset 0, with BOOLs
   * sharing bytes. For DINT, INT, BOOL, BOOL this gives DINT at 0, INT at 4, and both BOOLs at 6
   * (bits 0 and 1). The total, 6, is rounded up to 8 and stored in glbVolStaticOfs.
   */
  private Map<VARIABLE, CodeStruct.CODEVARV3> createGlobalVarMap(List<VARIABLE> listVar)
  {
    Map<VARIABLE, CodeStruct.CODEVARV3> mapVarCodevar = new HashMap<>();
    ArrayList<VARIABLE> dinamics = new ArrayList<>();
    long endAdd = 0;
    for (VARIABLE variable : listVar)
    {
      CodeStruct.CODEVARV3 codevar = new CodeStruct.CODEVARV3();

      long add = getGlobalCodeVarOffset(variable);

      // The offset is stored as a short, so offsets above 32767 do not keep their value.
      codevar.offset.set((short) add);
      codevar.ibase.set((short) toCodeVarIBaseCFW300(variable, true));
      short bit = 0;

      if (!variable.getBit().isEmpty())
      {
        try
        {
          bit = Short.parseShort(ConverterIEC61131.fromIecFormat(variable.getBit()));
        }
        catch (NumberFormatException e)
        {
        }
      }
      codevar.type.set((short) CodeStruct.CODEVARV3.toType(toVarTypeCFW300(variable).ordinal(), bit));

      mapVarCodevar.put(variable, codevar);

      // Only variables with an explicit address move the end of the addressed area; the others are
      // set aside for sequential placement.
      if (variable.getAddress().isEmpty())
      {
        dinamics.add(variable);
      }
      else
      {
        long end = add + bytesAllocation(variable);
        if (end > endAdd)
        {
          endAdd = end;
        }
      }
    }
    // Ordena do maior alinhamento para o menor
    Comparator<VARIABLE> comparator = (VARIABLE v1, VARIABLE v2) ->
    {
      int size1 = getBitAlign(v1);
      int size2 = getBitAlign(v2);
      return size2 - size1;
    };
    Collections.sort(dinamics, comparator);

    long saveEndAdd = endAdd;
    endAdd = 0;

    short bitpos = 0;
    for (VARIABLE v : dinamics)
    {
      CodeStruct.CODEVARV3 cv = mapVarCodevar.get(v);
      cv.offset.set((short) endAdd);
      if (cv.type.get() <= 128)
      {
        cv.type.set((short) (byte) (1 << bitpos));
      }
      long bitsAllocation = bitsAllocation(v);

      if (v.getDatatype().equals(CodeStruct.DATATYPE.BOOL.name()))
      {
        bitpos += bitsAllocation;
        // Whole bytes are advanced only once eight BOOL bits have accumulated; the remaining bit
        // count carries over to the next BOOL.
        endAdd += bitpos / 8;
        bitpos = (short) (bitpos % 8);
      }
      else
      {
        endAdd += bitsAllocation / 8;
      }
    }
    // Rounds up to a multiple of 4: 6 becomes 8, and 8 stays 8.
    if (endAdd % 4 != 0)
    {
      endAdd += 4 - endAdd % 4;
    }
    glbVolStaticOfs = endAdd;
    endAdd += saveEndAdd;

    return mapVarCodevar;
  }

  /**
   * Visits every file-type and direct-type group and passes each group's entries to
   * createGlobalVarDataFile.
   */
  private void createGlobalVarDataFiles(Map<FileType, Map<DirectTypeLoc, Map<VARIABLE, CodeStruct.CODEVARV3>>> mapFileMapDirecttypeMapVarCodevar) throws WpsCompilerException
  {
    for (Map.Entry<FileType, Map<DirectTypeLoc, Map<VARIABLE, CodeStruct.CODEVARV3>>> val : mapFileMapDirecttypeMapVarCodevar.entrySet())
    {
      Map<DirectTypeLoc, Map<VARIABLE, CodeStruct.CODEVARV3>> mapDirecttypeMapVarCodevar = val.getValue();
      for (DirectTypeLoc directType : mapDirecttypeMapVarCodevar.keySet())
      {
        createGlobalVarDataFile(val.getKey(), directType, mapDirecttypeMapVarCodevar.get(directType).entrySet());
      }
    }
  }

  private void createGlobalVarDataFile(FileType fileType, DirectTypeLoc directType, Set<Map.Entry<VARIABLE, CodeStruct.CODEVARV3>> mapVarCodevar) throws WpsCompilerException
  {
  }

  /**
   * Performs the same tag, datatype and initial-value checks as the global analysis, with tags
   * qualified by the file. It does not check addresses, AT locations, bits or I/O ranges. The
   * result is true only if the analiser holds no errors from any source.
   */
  private boolean analiseLocalVar(FileObject ladderFile, List<VARIABLE> variables)
  {
    int item = 0;
    for (VARIABLE v : variables)
    {
      item++;
      CompilerVar.fillNullFields(v);
      if (!EnumGroup.isGroup(v.getGroup()))
      {
        analiser.add(new VariablesOutputLink(),
                Code.E0014, v.getGroup());
        continue;
      }

      if (!analiseTag(v, item, ladderFile))
      {
        continue;
      }

      if (analiseDataType(v, item, ladderFile))
      {
        boolean isPrimitive = CompilerVar.isDataTypePrimitive(v);
        IecStruct iecStruct = null;
        if (!isPrimitive)
        {
          iecStruct = icodeCompiler.getInstanceIecStruct(v.getDatatype());
        }
        if (!analiseInitialValue(v, item, ladderFile, isPrimitive, iecStruct))
        {
          continue;
        }

        allocMonitoringArea(v);
      }
    }
    return (analiser.getNumberOfErrors() == 0);
  }

  /**
   * Converts each file type's variable list into descriptors, keeping the file-type key.
   */
  private Map<FileType, Map<VARIABLE, CodeStruct.CODEVARV3>> createLocalVarMap(Map<FileType, List<VARIABLE>> mapFileListVar)
  {
    Map<FileType, Map<VARIABLE, CodeStruct.CODEVARV3>> mapFileMapVarCodevar = new EnumMap<>(FileType.class);
    for (Map.Entry<FileType, List<VARIABLE>> val : mapFileListVar.entrySet())
    {
      List<VARIABLE> listVar = val.getValue();
      Map<VARIABLE, CodeStruct.CODEVARV3> mapVarCodevar = createLocalVarMap(listVar);

      mapFileMapVarCodevar.put(val.getKey(), mapVarCodevar);
    }
    return mapFileMapVarCodevar;
  }

  /**
   * Tie-breaker for variables of equal alignment, where a higher value is placed first: structured
   * types 3, _STACK 2, _VX 1, everything else 0.
   */
  protected final int getOrder(VARIABLE v)
  {
    int order;
    if (!CompilerVar.isDataTypePrimitive(v))
    {
      order = 3;
    }
    else if (v.getGroup().compareTo(EnumGroup._STACK.toString()) == 0)
    {
      order = 2;
    }
    else if (v.getGroup().compareTo(EnumGroup._VX.toString()) == 0)
    {
      order = 1;
    }
    else
    {
      order = 0;
    }

    return order;
  }

  /**
   * Sorts the caller's list in place, by descending alignment and then by getOrder. It then
   * assigns offsets one after another from 0 with no padding, so alignment comes from the order
   * alone. Runs of BOOLs share bytes through bitoffset, which is also encoded in each type. With
   * DINT, INT, BOOL and BOOL this gives DINT at 0, INT at 4, and the BOOLs at 6 bits 0 and 1.
   */
  protected Map<VARIABLE, CodeStruct.CODEVARV3> createLocalVarMap(List<VARIABLE> listVar)
  {
    // Ordena do maior alinhamento para o menor
    Comparator<VARIABLE> comparator = (VARIABLE variable1, VARIABLE variable2) ->
    {
      int size1 = getBitAlign(variable1);
      int size2 = getBitAlign(variable2);
      int dif = size2 - size1;

      if (dif == 0)
      {
        dif = getOrder(variable2) - getOrder(variable1);
      }

      return dif;
    };
    Collections.sort(listVar, comparator);
    Map<VARIABLE, CodeStruct.CODEVARV3> mapVarCodevar = new HashMap<>();
    int offset = 0;
    short bitoffset = 0;
    for (VARIABLE variable : listVar)
    {
      CodeStruct.CODEVARV3 codevar = new CodeStruct.CODEVARV3();
      codevar.offset.set(offset);
      codevar.ibase.set((short) toCodeVarIBaseCFW300(variable, true));
      codevar.
              type.set((short) CodeStruct.CODEVARV3.toType(toVarTypeCFW300(variable).ordinal(), bitoffset));

      long bitsAllocation = bitsAllocation(variable);

      if (variable.getDatatype().equals(CodeStruct.DATATYPE.BOOL.name()))
      {
        bitoffset += bitsAllocation;
        // Bits carry into whole bytes: after eight BOOLs, offset has grown by 1 and bitoffset is
        // back to 0.
        offset += bitoffset / 8;
        bitoffset = (short) (bitoffset % 8);
      }
      else
      {
        offset += bitsAllocation / 8;
      }
      mapVarCodevar.put(variable, codevar);
    }
    return mapVarCodevar;
  }

  /**
   * Passes each file type's entries of one file to createLocalVarDataFile.
   */
  private void createLocalVarDataFiles(FileObject ladderFile, Map<FileType, Map<VARIABLE, CodeStruct.CODEVARV3>> mapFileMapVarCodevar) throws WpsCompilerException
  {
    for (FileType fileType : mapFileMapVarCodevar.keySet())
    {
      createLocalVarDataFile(ladderFile, fileType, mapFileMapVarCodevar.get(fileType).entrySet());
    }
  }

  private void createLocalVarDataFile(FileObject ladderFile, FileType fileType, Set<Map.Entry<VARIABLE, CodeStruct.CODEVARV3>> mapVarCodevar) throws WpsCompilerException
  {
  }

  /**
   * Returns null when the structure has not been processed by makeMapOfInstanceTagCodeVarUserFB or
   * has no member with that tag.
   */
  public CodeStruct.CODEVARV3 getUserFBCodeVar(IecStruct iecUserFB, String tag)
  {
    CodeStruct.CODEVARV3 cv = null;
    Map<String, CodeStruct.CODEVARV3> mapVar = mapUserFBCodeVar.get(iecUserFB);
    if (mapVar != null)
    {
      cv = mapVar.get(tag);
    }
    return cv;
  }

  /**
   * Copies the member's offset and type. The count is the variable's Size parsed as a number and
   * narrowed to a short, so non-numeric Size text throws NumberFormatException.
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
   * For each member name of the structure, the first variable with that tag gets a descriptor. The
   * offset and bit index come from the structure layout, and the ibase is LOCAL_USERFB. VAR_IN,
   * VAR_IN_OUT and VAR_OUT members also become parameter entries. A member whose type starts with
   * USERFB_PREFIX is registered with pouInstanceList as a nested instance. Names with no matching
   * variable are skipped. The tag map is kept in mapUserFBCodeVar under the structure.
   */
  protected Map<VARIABLE, CodeStruct.CODEVARV3> makeMapOfInstanceTagCodeVarUserFB(List<VARIABLE> variables, IecStruct iecStruct, FileObject ladderFile)
  {
    Map<VARIABLE, CodeStruct.CODEVARV3> varMap = new HashMap<>();
    Map<String, CodeStruct.CODEVARV3> mapTagCv = new HashMap<>();
    List<CodeStruct.POUARGINNERV3> listParamInner = new ArrayList<>();
    for (String tag : iecStruct.getVariableNameList())
    {
      VARIABLE varFound = null;
      for (VARIABLE v : variables)
      {
        if (v.getTag().equals(tag))
        {
          varFound = v;
          break;
        }
      }
      if (varFound != null)
      {
        CodeStruct.CODEVARV3 cv = new CodeStruct.CODEVARV3();

        int offset = iecStruct.getMemberOffset(tag);
        short bitoffset = (short) iecStruct.getMemberBitIndex(tag);

        cv.offset.set(offset);
        cv.ibase.set((short) CodeStructVarIBaseCFW300.LOCAL_USERFB.ordinal());
        cv.
                type.set((short) CodeStruct.CODEVARV3.toType(toVarTypeCFW300(varFound).ordinal(), bitoffset));

        if (varFound.getGroup().equals(EnumGroup.VAR_IN.name())
                || varFound.getGroup().equals(EnumGroup.VAR_IN_OUT.name())
                || varFound.getGroup().equals(EnumGroup.VAR_OUT.name()))
        {
          listParamInner.add(createParamInner(varFound, cv));
        }

        IecStruct instance = icodeCompiler.getInstanceIecStruct(varFound.getDatatype());
        if (varFound.getDatatype().startsWith(IecStructUtils.USERFB_PREFIX))
        {
          pouInstanceList.addUserfbOrCall(varFound, cv, instance, icodeCompiler.getInstanceLadderFile(instance), ladderFile);
        }

        mapTagCv.put(tag, cv);
        varMap.put(varFound, cv);
      }
    }

    this.generateParamInner(ladderFile, listParamInner);

    mapUserFBCodeVar.put(iecStruct, mapTagCv);
    return varMap;
  }

  private void generateParamInner(FileObject ladderFile, List<CodeStruct.POUARGINNERV3> listParamInner)
  {
    if (listParamInner.size() <= 0)
    {
      return;
    }
  }

  public static Map.Entry<VARIABLE, CodeStruct.CODEVARV3> getFinalCodeVar(String varTag, Map<VARIABLE, CodeStruct.CODEVARV3> map, LadderIecStructProvider iecProv)
  {
    return new AbstractMap.SimpleEntry<>(null, null);
  }

  /**
   * Builds one little-endian data image. Its size is the highest end address among the entries,
   * and the buffer starts zero-filled. Each entry is written at its descriptor offset. A
   * structured variable gets its initial values applied to the structure, and the aligned bytes
   * are copied in; a user FB member is also registered as an instance. Primitives are encoded one
   * element at a time through IecValue. The image is padded to a multiple of 4 and stored in
   * mapVars under fileName.
   */
  private void createVarDataFile(String fileName, Set<Map.Entry<VARIABLE, CodeStruct.CODEVARV3>> mapVarCodevar, FileObject ladder)
  {
    if (mapVarCodevar.isEmpty())
    {
      return;
    }

    ArrayList<Map.Entry<VARIABLE, CodeStruct.CODEVARV3>> arrVarCodevars = new ArrayList<>(mapVarCodevar);

    long endVarAdd = 0;
    for (Map.Entry<VARIABLE, CodeStruct.CODEVARV3> arrVarCodevar : arrVarCodevars)
    {
      long end = endAddress(arrVarCodevar);
      if (end > endVarAdd)
      {
        endVarAdd = end;
      }
    }

    int fileSize = (int) endVarAdd;

    // Casting the long end address to int gives a negative size when it is too large for an int;
    // that case is reported as E0044 and no file is made.
    if (fileSize < 0)
    {
      analiser.add(Code.E0044, fileName);
      return;
    }

    ByteBuffer buffer = ByteBuffer.allocate(fileSize);
    buffer.order(ByteOrder.LITTLE_ENDIAN);

    for (Map.Entry<VARIABLE, CodeStruct.CODEVARV3> entryVarCodevar : arrVarCodevars)
    {
      CodeStruct.CODEVARV3 codevar = entryVarCodevar.getValue();
      VARIABLE variable = entryVarCodevar.getKey();
      long offset = codevar.offset.get();
      try
      {
        buffer.position((int) offset);
        if (!CompilerVar.isDataTypePrimitive(variable))
        {
          IecStruct iecStruct = icodeCompiler.getInstanceIecStruct(variable.getDatatype());
          if (iecStruct != null)
          {
            iecStruct.setInitialValues(variable.getInitialvalue());

            ByteBuffer src = iecStruct.getAlignedByteBuffer();
            src.rewind();
            buffer.put(src);
            IecStruct instance = icodeCompiler.getInstanceIecStruct(variable.getDatatype());
            if (variable.getDatatype().startsWith(IecStructUtils.USERFB_PREFIX))
            {
              pouInstanceList.addUserfbOrCall(variable, codevar,
                      instance, icodeCompiler.getInstanceLadderFile(instance),
                      ladder);
            }
          }
        }
        else
        {
          try
          {
            int elements = Integer.parseInt(ConverterIEC61131.fromIecFormat(variable.getSize()));
            if (elements == 0)
            {
              elements = 1;
            }
            int bitLen = getBitsOfDataType(variable);
            int bitPos = CodeStruct.CODEVARV3.bitPosition(codevar.type.get());

            String[] values = variable.getInitialvalue().split(";");

            for (int i = 0; i < elements; i++)
            {
              double d;
              if (i < values.length)
              {
                d = Double.parseDouble(ConverterIEC61131.valueFromIecFormat(variable.getDatatype(), values[i]));
              }
              else
              {
                d = 0;
              }

              IecValue value = new IecValue(d, variable.getDatatype());
              ByteBuffer bytes = value.getByteBuffer();

              // A BOOL is merged into the byte already there. A set bit is ORed in at bitPos; a
              // clear bit leaves the byte unchanged. The position is reset so the put below
              // rewrites that same byte, and after bit 7 the target moves to the next byte.
              if (bitLen == 1)
              {
                byte original = buffer.get((int) offset);
                byte shiftedByte = (byte) (bytes.get(0) << (bitPos % 8));

                if (shiftedByte != (byte) 0)
                {
                  bytes.put(0, (byte) (original | shiftedByte));
                }
                else
                {
                  bytes.put(0, (byte) (original & (~shiftedByte)));
                }
                buffer.position((int) offset);
                if (++bitPos >= 8)
                {
                  bitPos = 0;
                  offset++;
                }
              }
              buffer.put(bytes);
            }
          }
          catch (NumberFormatException e)
          {
          }
        }
      }
      catch (StackOverflowError e)
      {
      }
    }
    buffer.rewind();
    try (ByteArrayOutputStream output = new ByteArrayOutputStream())
    {
      output.write(buffer.array());
      // Pads to a multiple of 4: a 10-byte image gets 2 zero bytes.
      if (buffer.array().length % 4 != 0)
      {
        output.write(new byte[4 - buffer.array().length % 4]);
      }

      mapVars.put(fileName, output);
      Log.Item.CREATED.putItem(fileName);
    }
    catch (IOException ex)
    {
      Exceptions.printStackTrace(ex);
    }
  }

  /**
   * Offset of an addressed global relative to its group range: with a range offset of 100 and
   * address 108 the result is 8. With no range, the start is 0. An address below the start reports
   * E0043, with "???" as the item, and gives 0. An empty or unparsable address also gives 0.
   */
  protected final long getGlobalCodeVarOffset(VARIABLE variable)
  {
    Range range = equipment.getDeviceInfo().getRangeGroup(variable.getGroup());

    long start = (range == null) ? 0 : range.getOffset().intValue();
    long offsetAdjusted = 0;

    try
    {
      if (!variable.getAddress().isEmpty())
      {
        long offset = Long.parseLong(ConverterIEC61131.fromIecFormat(variable.getAddress()));

        if (offset < start)
        {
          analiser.add(new VariablesOutputLink(),
                  Code.E0043, String.valueOf(start), variable.getGroup(), variable.getTag(), "???");
        }
        else
        {
          offsetAdjusted = offset - start;
        }
      }
    }
    catch (NumberFormatException e)
    {
    }
    return offsetAdjusted;
  }

  /**
   * Alignment used by the sort comparators. For a primitive it is CodeStruct's size for the
   * datatype, for a known structure its own bit alignment, and for an unknown structure 0.
   */
  public int getBitAlign(VARIABLE variable)
  {
    if (!CompilerVar.isDataTypePrimitive(variable))
    {
      IecStruct iecStruct = icodeCompiler.getInstanceIecStruct(variable.getDatatype());
      if (iecStruct != null)
      {
        return iecStruct.getBitAlign();
      }
      else
      {
        return 0;
      }
    }
    else
    {
      return CodeStruct.getDataTypeSize(variable.getDatatype());
    }
  }

  /**
   * Primitive widths come from the IEC datatype table. A structure's size is rounded up to 4 bytes
   * and returned in bits, so 6 bytes become 8, or 64 bits. An unknown structure, or a
   * StackOverflowError during the lookup, gives 0.
   */
  public int getBitsOfDataType(VARIABLE variable)
  {
    int bitsize = 0;
    if (!CompilerVar.isDataTypePrimitive(variable))
    {
      try
      {
        IecStruct iecStruct = icodeCompiler.getInstanceIecStructPublic(variable.getDatatype());
        if (iecStruct == null)
        {
          return bitsize;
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
      }
    }
    else
    {
      bitsize = Iec61131Constants.DATATYPES.valueOf(variable.getDatatype()).getBitsize();
    }
    return bitsize;
  }

  /**
   * Collects the variable names referenced by a ladder. With a ladder it walks every rung's
   * elements; with an element it reads its argument strings and then recurses into child elements.
   * Each argument is cut before whichever of its first '.' or first '[' comes earlier. So
   * "Motor.Speed[2]" gives "Motor", and "Arr[3].x" gives "Arr".
   */
  private void getVars(LADDER ladder, ELEMENT element, ArrayList<String> vars)
  {
    if (ladder != null)
    {
      ladder.getRUNG().stream().forEach((RUNG rng) ->
      {
        rng.getELEMENT().stream().forEach((ELEMENT elm) ->
        {
          getVars(null, elm, vars);
        });
      });
    }
    else if (element != null)
    {
      element.getStrArguments().stream().forEach((String var) ->
      {
        int pos = var.indexOf(".");
        int pos2 = var.indexOf("[");
        if ((pos == -1) && (pos2 == -1))
        {
          vars.add(var);
        }
        else if ((pos != -1) && ((pos2 == -1) || (pos < pos2)))
        {
          vars.add(var.substring(0, pos));
        }
        else if (pos2 != -1)
        {
          vars.add(var.substring(0, pos2));
        }
      });
      element.getELEMENT().stream().forEach((ELEMENT e) ->
      {
        getVars(null, e, vars);
      });
    }
  }

  /**
   * Reports unused variables. It starts from getRemainingVars and removes every variable whose tag
   * is referenced by a ladder in "ladderdiagram" that is not yet built. It then warns for each
   * remaining variable that is global (W0018) or belongs to a built file (W0019). Recorded errors
   * end with a WpsCompilerException. Otherwise, any unused variables produce a warning, W0120 with
   * hot download enabled and W0119 without, which carries a listener able to delete them.
   */
  public void analyzeUsedVars() throws WpsCompilerException
  {
    Map<VARIABLE, FileObject> unusedVariablesMap = new HashMap<>();
    Log.putString("\n".concat(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_ANALISING_VAR")));
    FileObject userfb_folder = resource.getResourceFolder().getFileObject("ladderdiagram");
    List<FileObject> files = ConfigurationUtil.getFilesByExtension(userfb_folder, ".xdd");
    for (FileObject ladderFile : files)
    {
      if (pouInstanceList.isBuilt(ladderFile))
      {
        continue;
      }
      try
      {
        DataObject lddDataObj = DataObject.find(ladderFile);
        LadderProvider lddProv = lddDataObj.getNodeDelegate().getLookup().lookup(LadderProvider.class);
        if (lddProv == null)
        {
          break;
        }
        LADDER ladder = lddProv.getLadder();
        if (ladder != null)
        {
          ArrayList<String> allVariables = new ArrayList<>();
          getVars(ladder, null, allVariables);
          Set<VARIABLE> unused = getRemainingVars().keySet();
          ArrayList<VARIABLE> remove = new ArrayList<>();
          // Matching is by tag alone, so a reference to "X" removes every remaining variable
          // tagged "X", whether global or local in any file.
          allVariables.stream().forEach((String var) ->
          {
            Iterator<VARIABLE> it = unused.iterator();
            while (it.hasNext())
            {
              VARIABLE nextVar = it.next();
              if (nextVar.getTag().equals(var))
              {
                remove.add(nextVar);
              }
            }
          });
          // Removal is deferred to this second pass because the key set being iterated is a view
          // of the same remainingVars map.
          remove.stream().forEach((VARIABLE var) ->
          {
            getRemainingVars().remove(var);
          });
        }
        else
        {
          break;
        }
      }
      catch (Exception ex)
      {
        Exceptions.printStackTrace(ex);
      }
    }

    getRemainingVars().entrySet().stream().forEach((Map.Entry<VARIABLE, Map.Entry<String, FileObject>> entry) ->
    {
      VARIABLE v = entry.getKey();
      Map.Entry<String, FileObject> variableData = entry.getValue();
      if (pouInstanceList.isBuilt(variableData.getValue()) || (variableData.getValue() == null))
      {
        unusedVariablesMap.put(v, variableData.getValue());
        if (variableData.getValue() != null)
        {
          FileObject file = variableData.getValue();
          analiser.add(new VariablesOutputLink(),
                  Code.W0019, file.getParent().getPath().substring(resource.getResourceFolder().getPath().length() + 1), file.getName(), file.getExt(), v.getGroup(), variableData.getKey());
        }
        else
        {
          analiser.add(new VariablesOutputLink(),
                  Code.W0018, v.getGroup(), variableData.getKey());
        }
      }
    });

    if (analiser.getNumberOfErrors() > 0)
    {
      throw new WpsCompilerException(analiser);
    }

    if (unusedVariablesMap.keySet().size() > 0)
    {
      if (resource.getProperties().isHotDownloadEnabled())
      {
        Log.putWarning(Code.W0120.getCodeNumber(), Code.W0120.getBundleMessage(), new DeleteUnusedVariablesOutputListener(unusedVariablesMap, (VariablesController) resource.getLookup().lookup(GlobalVariables.class)));
      }
      else
      {
        Log.putWarning(Code.W0119.getCodeNumber(), Code.W0119.getBundleMessage(), new DeleteUnusedVariablesOutputListener(unusedVariablesMap, (VariablesController) resource.getLookup().lookup(GlobalVariables.class)));
      }
    }
  }

  /**
   * True only for GLOBAL_INPUT. A base outside 0 to 8, such as the -1 from toCodeVarIBaseCFW300,
   * throws ArrayIndexOutOfBoundsException.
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
    }
    return result;
  }

  /**
   * Maps a variable group to an ibase ordinal. A GLOBAL with an address gets
   * GLOBAL_VOLATILE_WITH_ADDRESS when globalWithAddressSection is set, and GLOBAL_VOLATILE
   * otherwise. GLOBAL_IO maps to GLOBAL_INPUT. Groups not listed, such as VAR_IN or GLOBAL_RETAIN,
   * give -1, which callers store as it is.
   */
  protected int toCodeVarIBaseCFW300(VARIABLE variable, boolean globalWithAddressSection)
  {
    switch (EnumGroup.valueOf(variable.getGroup()))
    {
      case GLOBAL:
        if (globalWithAddressSection && !variable.getAddress().isEmpty())
        {
          return CodeStructVarIBaseCFW300.GLOBAL_VOLATILE_WITH_ADDRESS.ordinal();
        }
        return CodeStructVarIBaseCFW300.GLOBAL_VOLATILE.ordinal();
      case LOCAL:
        return CodeStructVarIBaseCFW300.LOCAL_VOLATILE.ordinal();
      case CONSTANT:
      case GLOBAL_LITERAL:
        return CodeStructVarIBaseCFW300.GLOBAL_CONSTANT.ordinal();
      case GLOBAL_IO:
        return CodeStructVarIBaseCFW300.GLOBAL_INPUT.ordinal();
      case GLOBAL_SYSTEM:
        return CodeStructVarIBaseCFW300.GLOBAL_SYSTEM.ordinal();
      case GLOBAL_PARAMETER:
        return CodeStructVarIBaseCFW300.GLOBAL_PARAMETER.ordinal();
    }
    return -1;
  }

  /**
   * The ordinal is passed to CODEVARV3.toType as the type code, so the order of these constants is
   * part of the encoding.
   */
  public enum VarType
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
    LREAL;
  }

  /**
   * Every structured or user FB type is encoded as UDINT; primitives go through dtToVarTypeCFW300.
   */
  protected final VarType toVarTypeCFW300(VARIABLE variable)
  {
    if (!CompilerVar.isDataTypePrimitive(variable))
    {
      return VarType.UDINT;
    }

    return dtToVarTypeCFW300(variable.getDatatype());
  }

  /**
   * BYTE, WORD, DWORD and LWORD are mapped to USINT, UINT, UDINT and ULINT. Any other name must
   * equal a VarType constant exactly, or Enum.valueOf throws IllegalArgumentException; "TIME", for
   * one, is not in the list.
   */
  public static VarType dtToVarTypeCFW300(String dt)
  {
    if (dt.contentEquals("BYTE"))
    {
      dt = "USINT";
    }
    else if (dt.contentEquals("WORD"))
    {
      dt = "UINT";
    }
    else if (dt.contentEquals("DWORD"))
    {
      dt = "UDINT";
    }
    else if (dt.contentEquals("LWORD"))
    {
      dt = "ULINT";
    }

    return VarType.valueOf(dt);
  }

  public short globalVolatileIbase()
  {
    // GLOBAL_VOLATILE is the fifth constant, so this returns 4.
    return (short) CodeStructVarIBaseCFW300.GLOBAL_VOLATILE.ordinal();
  }

  public short localVolatileIbase()
  {
    // LOCAL_VOLATILE is the first constant, so this returns 0.
    return (short) CodeStructVarIBaseCFW300.LOCAL_VOLATILE.ordinal();
  }
}
