/*
 * Base of the variables compilers: checks the global, local and user function block variables of
 * a resource, recording every problem in the analiser handed in, and lays them out through the
 * hooks of the device's compiler, which gives the code variable records CV of its object-code
 * generation (their offsets, bases and types) and writes their initial images. Globals are laid
 * out per output image (getFileType) and direct-address location, locals per POU and image; a
 * user function block's variables take their place in its instance struct. The base also resolves
 * the tags of the intermediate code to variables and records, and finds the variables that no
 * code uses.
 */
package net.pelmevia.wps.wpscompiler.parts;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.pelmevia.wps.ladderpaletteitemapi.LadderIecStructProvider;
import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.IecStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.IecStructUtils;
import net.pelmevia.wps.wpscompiler.intermediatecode.WpsCompilerIntermediateCode;
import net.pelmevia.wps.wpscompiler.parts.CompiledFileType.FileType;
import net.pelmevia.wps.wpscompiler.parts.CompilerVar.DirectTypeLoc;
import net.pelmevia.wps.wpscompilerapi.analiser.CompilationAnaliser;
import net.pelmevia.wps.wpscompilerapi.analiser.CompilationAnaliser.Code;
import net.pelmevia.wps.wpscompilerapi.analiser.WpsCompilerException;
import net.pelmevia.wps.wpsutilities.Log;
import net.pelmevia.wps.wpsutilities.iec61131.ConverterIEC61131;
import net.pelmevia.wps.wpsutilities.iec61131.VerifyIEC61131;
import net.pelmevia.wps.xmleqmtapi.DeviceWrapper;
import net.pelmevia.wps.xmleqmtapi.xmlclasses.device.Range;
import net.pelmevia.wps.xmlladderapi.LadderActiveProvider;
import net.pelmevia.wps.xmlladderapi.LadderProvider;
import net.pelmevia.wps.xmlladderapi.enums.EnumGroup;
import net.pelmevia.wps.xmlladderapi.xmlclasses.ELEMENT;
import net.pelmevia.wps.xmlladderapi.xmlclasses.LADDER;
import net.pelmevia.wps.xmlladderapi.xmlclasses.RUNG;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmltagsandvariablesapi.GlobalVariables;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

public abstract class AbstractCompilerVariables<CV>
{
  public static final String VAR_CONST_FILE_NAME = "const.lc";

  protected final WpsCompilerIntermediateCode icodeCompiler;
  /**
   * Largest variable, in bytes, that the monitoring of the device can show.
   */
  protected final int monitoringLimit;

  // State of one analysis, set by analiseGlobalVar and analiseLocalVar from their arguments.
  private Set<String> dataSet;
  private CompilationAnaliser analiser;
  private DeviceWrapper deviceInfo;
  private String resPath;

  public AbstractCompilerVariables(WpsCompilerIntermediateCode icodeCompiler, int monitoringLimit)
  {
    this.icodeCompiler = icodeCompiler;
    this.monitoringLimit = monitoringLimit;
  }

  // Hooks of the device's compiler.

  public abstract Set<String> getKeywordSet();

  /**
   * Device-specific check of a datatype that the keywords accept.
   */
  protected abstract boolean analiseDeviceDatatype(String datatype);

  protected abstract void allocMonitoringArea(VARIABLE v);

  protected abstract boolean isValidIO(VARIABLE var, Range rangeGroup, CompilationAnaliser analiser);

  protected abstract <T> Map<VARIABLE, T> createGlobalVarMap(List<VARIABLE> listVar);

  protected abstract void createGlobalVarDataFile(FileType fileType, DirectTypeLoc directType, Set<Map.Entry<VARIABLE, CV>> mapVarCodevar) throws WpsCompilerException;

  protected abstract <T> Map<VARIABLE, T> createLocalVarMap(List<VARIABLE> listVar);

  public abstract CV getUserFBCodeVar(IecStruct iecUserFB, String tag);

  protected abstract <T> Map<VARIABLE, T> makeMapOfInstanceTagCodeVarUserFB(List<VARIABLE> variables, IecStruct iecStruct, FileObject ladderFile);

  public abstract Map.Entry<VARIABLE, CV> getFinalCodeVar(String varTag, Map<VARIABLE, CV> map, LadderIecStructProvider iecProv);

  protected abstract <T> void createVarDataFile(String fileName, Set<Map.Entry<VARIABLE, T>> mapVarCodevar, FileObject ladderFile);

  protected abstract short toCodeVarLength(VARIABLE variable);

  public abstract void analyzeUsedVars(Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars) throws WpsCompilerException;

  public abstract int getBitsOfDataType(VARIABLE variable);

  public abstract LadderIecStructProvider getStructProvider();

  public abstract <T> T codeVarOf(String tag, FileObject ladderFile);

  /**
   * The output image of the variable, null for a variable that goes in none.
   */
  public abstract FileType getFileType(VARIABLE variable);

  /**
   * The globals and the locals of the file, the locals over globals of the same tag.
   */
  public abstract Map<VARIABLE, CV> getMapVarCodevar(FileObject ladderFile);

  // Analysis.

  /**
   * Checks the global variables; their tags go into dataSet. True when the analiser holds no
   * error.
   */
  public boolean analiseGlobalVar(Set<String> dataSet, List<VARIABLE> listVarGlobal, DeviceWrapper deviceInfo, CompilationAnaliser analiser, String resPath)
  {
    this.dataSet = dataSet;
    this.deviceInfo = deviceInfo;
    this.analiser = analiser;
    this.resPath = resPath;
    return analiseGlobalVarList(listVarGlobal);
  }

  /**
   * Checks the variables of each file, their tags qualified by the file in dataSet. Returns false
   * as soon as a file's analysis leaves an error.
   */
  public boolean analiseLocalVar(Map<FileObject, List<VARIABLE>> variablesMap, Set<String> dataSet, CompilationAnaliser analiser, String resPath)
  {
    this.dataSet = dataSet;
    this.analiser = analiser;
    this.resPath = resPath;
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
                Code.E0105, ladderFile.getParent().getPath().substring(resPath.length() + 1), ladderFile.getName(), ladderFile.getExt(), v.getGroup(), v.getTag(), String.valueOf(item));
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
                  Code.E0060, ladderFile.getParent().getPath().substring(resPath.length() + 1), ladderFile.getName(), ladderFile.getExt(), v.getTag(), v.getGroup(), String.valueOf(item));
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
                  Code.E0101, ladderFile.getParent().getPath().substring(resPath.length() + 1), ladderFile.getName(), ladderFile.getExt(), v.getGroup(), v.getTag());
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
                    Code.E0101, ladderFile.getParent().getPath().substring(resPath.length() + 1), ladderFile.getName(), ladderFile.getExt(), v.getGroup(), v.getTag());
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
                Code.E0105, ladderFile.getParent().getPath().substring(resPath.length() + 1), ladderFile.getName(), ladderFile.getExt(), v.getGroup(), v.getTag(), String.valueOf(item));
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
                Code.E0106, ladderFile.getParent().getPath().substring(resPath.length() + 1), ladderFile.getName(), ladderFile.getExt(), v.getGroup(), v.getTag(), String.valueOf(item));
      }
      return false;
    }
    if (!isValidDataType(v.getDatatype()) || !analiseDeviceDatatype(v.getDatatype()))
    {
      if (ladderFile == null)
      {
        analiser.add(new VariablesOutputLink(),
                Code.E0006, v.getGroup(), v.getTag(), String.valueOf(item));
      }
      else
      {
        analiser.add(new VariablesOutputLink(),
                Code.E0106, ladderFile.getParent().getPath().substring(resPath.length() + 1), ladderFile.getName(), ladderFile.getExt(), v.getGroup(), v.getTag(), String.valueOf(item));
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
                    Code.E0119, initVal, ladderFile.getParent().getPath().substring(resPath.length() + 1), ladderFile.getName(), ladderFile.getExt(), v.getGroup(), v.getTag(), String.valueOf(item));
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
                      Code.E0122, ladderFile.getParent().getPath().substring(resPath.length() + 1), ladderFile.getName(), ladderFile.getExt(), v.getGroup(), v.getTag(), String.valueOf(item));
            }
            result = false;
          }
        }
      }
    }
    return result;
  }

  /**
   * item is the 1-based position used in messages. CONSTANT and GLOBAL_LITERAL variables skip the
   * datatype and address checks; their place is given with the other globals. Every other variable must pass,
   * in order: datatype, AT location, BOOL bit, address and alignment, initial value and, for
   * GLOBAL_IO, the I/O range. Accepted variables are then checked pairwise for overlap. The result
   * is true only if the analiser holds no errors.
   */
  private boolean analiseGlobalVarList(List<VARIABLE> listVarGlobal)
  {
    List<VARIABLE> listVarValid = new ArrayList<>();
    List<VARIABLE> listVarConst = new ArrayList<>();

    Set<String> directtypeListNames = deviceInfo.getDirecttypeListNames();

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
                pos = -1;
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
              long start = deviceInfo.getRangeGroup(v.getGroup()).getOffset().intValue();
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

          if (v.getGroup().equals(EnumGroup.GLOBAL_IO.name()) && !isValidIO(v, deviceInfo.getRangeGroup(v.getGroup()), analiser))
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

  /**
   * Total bits of the variable: the type's bits times the element count. Size text that does not
   * parse, or a count of 0 or less, counts as 1 element, so a DINT of size 10 gives 320 bits. A
   * type of unknown size gives 0.
   */
  public int bitsAllocation(VARIABLE v)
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
    int bits = bitsAllocation(v);
    if (bits <= 0)
    {
      return 0;
    }
    if (v.getDatatype().equals(CodeStruct.DATATYPE.BOOL.toString()))
    {
      try
      {
        bits += Long.parseLong(ConverterIEC61131.fromIecFormat(v.getBit()));
      }
      catch (NumberFormatException e)
      {
      }
    }
    return (bits + 7) / 8;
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

  // Layout.

  /**
   * Lays out the globals per output image and direct-address location, writes each group's image
   * and gives the records of all of them.
   */
  public Map<VARIABLE, CV> generateGlobalVar(List<VARIABLE> listVarGlobal) throws WpsCompilerException
  {
    Map<FileType, Map<DirectTypeLoc, List<VARIABLE>>> groups = new EnumMap<>(FileType.class);
    for (VARIABLE variable : listVarGlobal)
    {
      FileType fileType = getFileType(variable);
      if (fileType != null)
      {
        groups.computeIfAbsent(fileType, type -> new EnumMap<>(DirectTypeLoc.class))
                .computeIfAbsent(CompilerVar.getDirectTypeOf(variable), loc -> new ArrayList<>()).add(variable);
      }
    }
    Map<VARIABLE, CV> mapVarCodevar = new HashMap<>();
    for (Map.Entry<FileType, Map<DirectTypeLoc, List<VARIABLE>>> group : groups.entrySet())
    {
      for (Map.Entry<DirectTypeLoc, List<VARIABLE>> located : group.getValue().entrySet())
      {
        Map<VARIABLE, CV> varMap = createGlobalVarMap(located.getValue());
        createGlobalVarDataFile(group.getKey(), located.getKey(), varMap.entrySet());
        mapVarCodevar.putAll(varMap);
      }
    }
    return mapVarCodevar;
  }

  /**
   * Lays out the locals of the file per output image and writes each image, named after the file.
   */
  public Map<VARIABLE, CV> generateLocalVar(FileObject ladderFile, List<VARIABLE> listVar) throws WpsCompilerException
  {
    Map<FileType, List<VARIABLE>> groups = new EnumMap<>(FileType.class);
    for (VARIABLE variable : listVar)
    {
      FileType fileType = getFileType(variable);
      if (fileType != null)
      {
        groups.computeIfAbsent(fileType, type -> new ArrayList<>()).add(variable);
      }
    }
    Map<VARIABLE, CV> mapVarCodevar = new HashMap<>();
    for (Map.Entry<FileType, List<VARIABLE>> group : groups.entrySet())
    {
      Map<VARIABLE, CV> varMap = createLocalVarMap(group.getValue());
      createVarDataFile(formatFileName(ladderFile.getName(), group.getKey()), varMap.entrySet(), ladderFile);
      mapVarCodevar.putAll(varMap);
    }
    return mapVarCodevar;
  }

  /**
   * The variables of a user function block that are members of its instance struct take their
   * place there; the others (the compiler's own, such as the stack) are laid out as locals. The
   * struct is named after the file: "My Block" is USERFB_MYBLOCK.
   */
  public Map<VARIABLE, CV> generateLocalVarUserFB(FileObject ladderFile, List<VARIABLE> variables) throws WpsCompilerException
  {
    String iecStructName = IecStructUtils.USERFB_PREFIX + ladderFile.getName().toUpperCase().replaceAll("\\s+", "");
    IecStruct iecStruct = icodeCompiler.getInstanceIecStructPublic(iecStructName);
    if (iecStruct == null)
    {
      throw new WpsCompilerException(Code.E0067, iecStructName);
    }
    List<String> members = iecStruct.getVariableNameList();
    List<VARIABLE> instanceVars = new ArrayList<>();
    List<VARIABLE> localVars = new ArrayList<>();
    for (VARIABLE variable : variables)
    {
      (members.contains(variable.getTag()) ? instanceVars : localVars).add(variable);
    }
    Map<VARIABLE, CV> mapVarCodevar = new HashMap<>(makeMapOfInstanceTagCodeVarUserFB(instanceVars, iecStruct, ladderFile));
    mapVarCodevar.putAll(generateLocalVar(ladderFile, localVars));
    return mapVarCodevar;
  }

  /**
   * Name of an image file: the name with the image's extension; the constants of every POU share
   * the constants image.
   */
  public String formatFileName(String name, FileType fileType)
  {
    return fileType == FileType.LDD_CONSTANTS ? VAR_CONST_FILE_NAME : name + fileType.getExtension();
  }

  // Tags.

  /**
   * The record of the variable named by the tag (its index and member left out), null when the
   * map has none.
   */
  public <T> T getCODEVAR(String tag, Map<VARIABLE, T> map)
  {
    VARIABLE variable = getVARIABLE(tag, map);
    return variable == null ? null : map.get(variable);
  }

  public VARIABLE getVARIABLE(String tag, Map<VARIABLE, ?> map)
  {
    if (tag == null || map == null)
    {
      return null;
    }
    String name = ICode.getTag(tag);
    for (VARIABLE variable : map.keySet())
    {
      if (name.equals(variable.getTag()))
      {
        return variable;
      }
    }
    return null;
  }

  /**
   * The datatype of the variable, null for none.
   */
  public String getFinalDataType(VARIABLE variable)
  {
    return variable == null ? null : variable.getDatatype();
  }

  /**
   * The variable the tag names in the scope of the file (its locals, then the globals).
   */
  public VARIABLE variableOf(String tag, FileObject ladderFile)
  {
    return getVARIABLE(tag, getMapVarCodevar(ladderFile));
  }

  /**
   * The struct of the composite variable the tag names in the scope of the file, null for another.
   */
  public IecStruct iecStructFrom(String tag, FileObject ladderFile)
  {
    VARIABLE variable = variableOf(tag, ladderFile);
    return variable == null || CompilerVar.isDataTypePrimitive(variable) ? null : icodeCompiler.getInstanceIecStruct(variable.getDatatype());
  }

  /**
   * The CALL blocks of each file that has any, with their arguments.
   */
  public Map<FileObject, List<ELEMENT>> getCallFiles(List<FileObject> files)
  {
    Map<FileObject, List<ELEMENT>> callFiles = new LinkedHashMap<>();
    for (FileObject file : files)
    {
      try
      {
        LadderProvider provider = DataObject.find(file).getNodeDelegate().getLookup().lookup(LadderProvider.class);
        LADDER ladder = provider == null ? null : provider.getLadder();
        if (ladder != null)
        {
          List<ELEMENT> calls = new ArrayList<>();
          for (RUNG rung : ladder.getRUNG())
          {
            LadderActiveProvider.searchCallElements(calls, rung.getELEMENT());
          }
          if (!calls.isEmpty())
          {
            callFiles.put(file, calls);
          }
        }
      }
      catch (DataObjectNotFoundException ex)
      {
        Exceptions.printStackTrace(ex);
      }
    }
    return callFiles;
  }

  /**
   * The program that a CALL block of the file calls with the instance tag: the file named by the
   * block's second argument, among the given ones.
   */
  public FileObject findByCallTagName(Map<FileObject, List<ELEMENT>> callFiles, List<FileObject> files, FileObject ladderFile, String tag)
  {
    List<ELEMENT> calls = callFiles.get(ladderFile);
    if (calls != null)
    {
      for (ELEMENT call : calls)
      {
        List<String> arguments = call.getStrArguments();
        if (arguments.size() > 1 && tag.equals(arguments.get(0)))
        {
          for (FileObject file : files)
          {
            if (file.getName().equals(arguments.get(1)))
            {
              return file;
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * The variables whose use is checked: GLOBAL and GLOBAL_RETAIN globals with a null file; LOCAL
   * and LOCAL_RETAIN locals of every POU called from tasks, with their ladder file; and every
   * variable declared in the user function block files.
   */
  public Map<VARIABLE, Map.Entry<String, FileObject>> getUsedVars(PouInstanceList pouInstanceList, Map<VARIABLE, CV> globalVarMap, Map<FileObject, Map<VARIABLE, CV>> localVarMap, List<FileObject> files)
  {
    Map<VARIABLE, Map.Entry<String, FileObject>> usedVars = new HashMap<>();
      if (globalVarMap != null)
      {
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
        Map<VARIABLE, CV> mapLocal = localVarMap.get(ladderFile);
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
    return usedVars;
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
   * Reports unused variables. It starts from the variables no compiled block used and removes every
   * variable whose tag is referenced by one of the files that is not built. It then warns for each
   * remaining variable that is global (W0018) or belongs to a built file (W0019), and returns them
   * with their files (null for a global).
   */
  public Map<VARIABLE, FileObject> analyzeUsedVars(Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars, PouInstanceList pouInstanceList, List<FileObject> files, GlobalVariables globalVariables, CompilationAnaliser analiser, String resPath)
  {
    Map<VARIABLE, FileObject> unusedVariablesMap = new HashMap<>();
    Log.putString("\n".concat(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_ANALISING_VAR")));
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
          Set<VARIABLE> unused = remainingVars.keySet();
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
            remainingVars.remove(var);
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

    remainingVars.entrySet().stream().forEach((Map.Entry<VARIABLE, Map.Entry<String, FileObject>> entry) ->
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
                  Code.W0019, file.getParent().getPath().substring(resPath.length() + 1), file.getName(), file.getExt(), v.getGroup(), variableData.getKey());
        }
        else
        {
          analiser.add(new VariablesOutputLink(),
                  Code.W0018, v.getGroup(), variableData.getKey());
        }
      }
    });

    return unusedVariablesMap;
  }
}
