/*
 * Converts the intermediate instruction text of each POU into two object-code byte streams: a
 * parameter stream and a signature stream. build visits the POUs called from tasks and hands each
 * file to buildObjFile. buildObjFile feeds the file's text to translateICode, which splits it into
 * atoms and, for every block, resolves its item data, firmware address, code struct, instance and
 * arguments before writing them out. A user FB instance whose source is not yet built is compiled
 * on the spot through translateInstance, and the shared compilingList and sourceObjCodeMap carry
 * state across that recursion. Problems are collected in a CompilationAnaliser, and the fatal ones
 * throw a WpsCompilerException that carries it. Subclasses supply the byte encoding through the
 * abstract hooks.
 */
package net.pelmevia.wps.wpscompiler.parts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.pelmevia.wps.ladderpaletteitemapi.LadderItemListProvider;
import net.pelmevia.wps.ladderpaletteitemapi.api.LadderItemData;
import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FbSignature;
import net.pelmevia.wps.ladderpaletteitemapi.structs.IecStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.IecStructUtils;
import net.pelmevia.wps.wpscompiler.intermediatecode.WpsCompilerIntermediateCode;
import net.pelmevia.wps.wpscompilerapi.analiser.CompilationAnaliser;
import net.pelmevia.wps.wpscompilerapi.analiser.OutputLinkProvider;
import net.pelmevia.wps.wpscompilerapi.analiser.WpsCompilerException;
import net.pelmevia.wps.wpsprojectapi.ResourceDevice;
import net.pelmevia.wps.wpsutilities.iec61131.ConverterIEC61131;
import net.pelmevia.wps.xmlladderapi.enums.EnumGroup;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.Exceptions;

/**
 * Keeps only the item provider, the device and a lazily loaded firmware index map as instance
 * state. Everything else about a compilation is passed through method parameters, so one object
 * can compile several POU files in turn.
 */
public abstract class AbstractCompilerCode {

   /**
    * Atom that marks a block the intermediate code could not convert. translateICode reports E0080
    * with the current file and rung, then keeps going instead of stopping.
    */
   public static final String MARK_FBNULL = "FB_UNCONVERTED";
   /**
    * Inserted by getInstructionList in front of every rung header. The header itself is removed
    * later as a comment, so this atom is what tells translateICode to advance its rung counter.
    */
   public static final String MARK_NEWRUNG = "__RUNG__";
   /**
    * Opening text of a rung header comment. For a header such as "(*** BEGIN RUNG 3 ***)", only
    * the inserted "__RUNG__" survives the split, because the whole comment is a separator.
    */
   public static final String FIND_STARTRUNG = "(*** BEGIN RUNG";

   public static final String POU_CALL_SIZE = "SIZE";
   public static final String POU_CALL_INDEX = "PouCallIndex";
   public static final String POU_INSTANCE_INDEX = "POU";

   /**
    * Name of the object inside a block's code struct that receives the instance code var in
    * translateInstance. If a struct lacks it, translateInstance reports E0024 and stops.
    */
   public static final String INSTANCE = "Instance";
   /**
    * Code struct name compared case-insensitively in analiseDataOnArgument to pick the user FB
    * rule for output arguments.
    */
   public static final String USERFB_BLOCK = "USERFB";

   public static final String FB_ADDRESS = "FB";

   //Lista PLUGINS MESCLADA coma a ladderitemlist do Manager
   protected final LadderItemListProvider globalLadderItemListProvider;
   //Ferramenta
   private final ResourceDevice equipment;
   //Lista de blocos com indices
   private Map<String, Integer> firmMap;

//------------------------------------------------------------------------------
//Inicialização
//------------------------------------------------------------------------------   
   public AbstractCompilerCode(ResourceDevice equipment, LadderItemListProvider globalLadderItemListProvider) {

      // The firmware index map is not read here; getFunctionBlockAddress loads it on first use.
      this.globalLadderItemListProvider = globalLadderItemListProvider;
      this.equipment = equipment;
   }

   /**
    * Builds only POUs reachable from tasks, and each source file only once. A file already present
    * in sourceObjCodeMap is skipped, including files built earlier by recursion from
    * translateInstance. Files with no intermediate code get no map entry, so they are looked at
    * again on each visit but produce nothing.
    */
   protected final void build(Map<FileObject, List<ByteArrayOutputStream>> sourceObjCodeMap,
                              WpsCompilerIntermediateCode icodeCompiler,
                              AbstractCompilerVariables variablesCompiler,
                              Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars,
                              PouInstanceList pouInstanceList,
                              CompilationAnaliser analiser,
                              AbstractBlockAnaliser.FirmwareRestrictions firmwareRestrictions) throws WpsCompilerException {

      // Holds the files currently being compiled. It is passed down through buildObjFile and
      // translateInstance, so nested builds share it.
      ArrayList<FileObject> compilingList = new ArrayList<>();

      //Compila somente os OBJs diretamente usados por task
      for (PouInstance pou : pouInstanceList.listOfCalledFromTasks()) {
         // Several instances can point at the same source file; the map check below keeps the work
         // to one build per file.
         FileObject pouFile = pou.getSourceFile();

         // A null entry means the file has not produced object code yet, either because it was
         // never built or because it has no intermediate code.
         if (sourceObjCodeMap.get(pouFile) == null) {
            //Verifica se entrou em LOOP
            if (compilingList.contains(pouFile)) {
               // The link stays null if the DataObject cannot be found; the error is still
               // recorded, just without a link.
               OutputLinkProvider link = null;

               try {
                  DataObject dataobject = DataObject.find(pouFile);
                  link = (OutputLinkProvider) dataobject.getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);
               }
               catch (DataObjectNotFoundException ex) {
                  Exceptions.printStackTrace(ex);
               }

               // A file that is already being compiled and is reached again forms a call cycle.
               // This is reported with the file's name and extension, and compilation stops.
               analiser.add(link, CompilationAnaliser.Code.E0016, new String[]{pouFile.getNameExt()});
               throw new WpsCompilerException(analiser);
            }
            else {
               // The file is pushed before its code is built, so any nested attempt to build the
               // same file on this path is detected.
               compilingList.add(pouFile);
            }

            //Gera o código obj dos POUs
            buildObjFile(sourceObjCodeMap, icodeCompiler, variablesCompiler, pouFile, remainingVars, pouInstanceList, analiser, compilingList, firmwareRestrictions);

            // Popped after the build, so a later, unrelated path may still reach the file without
            // being reported as a loop.
            compilingList.remove(pouFile);
         }
      }

      // Runs once, after every task-called POU has been translated, so all the called flags set
      // during translation are in place.
      pouInstanceList.validateUsed();

   }

   /**
    * Looks up the file's intermediate code entry, where index 0 is the name used in messages and
    * index 1 is the instruction text. It stores the parameter and signature streams under the
    * file. A file with no entry leaves the map untouched.
    */
   protected final void buildObjFile(Map<FileObject, List<ByteArrayOutputStream>> sourceObjCodeMap,
                                     WpsCompilerIntermediateCode icodeCompiler,
                                     AbstractCompilerVariables variablesCompiler,
                                     FileObject pouFile,
                                     Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars,
                                     PouInstanceList pouInstanceList,
                                     CompilationAnaliser analiser,
                                     List<FileObject> compilingList,
                                     AbstractBlockAnaliser.FirmwareRestrictions firmwareRestrictions) throws WpsCompilerException {
      //Obtem o lista icds do POU
      String[] icodeFile = icodeCompiler.getSourceICodeMap().get(pouFile);

      if (icodeFile != null) {
         //conver pala Ladder e compila arquivos obj
         List<ByteArrayOutputStream> icodeOutputStreams = translateICode(sourceObjCodeMap, pouFile, icodeFile, variablesCompiler, remainingVars, icodeCompiler, pouInstanceList, analiser, compilingList, firmwareRestrictions);

         // Storing the result is what lets build and later callers skip this file; the list holds
         // the parameter stream first and the signature stream second.
         sourceObjCodeMap.put(pouFile, icodeOutputStreams);
      }
   }

   /**
    * Linear scan over all function block data; the first item whose intermediate code names the
    * atom wins. A leading "CAL " is ignored. The code must equal the atom or start with the atom
    * followed by "(", so the atom "AB" matches "AB(x,y)" but not "ABC(x)". The result is whatever
    * the global provider returns as compatible for that item id, which may itself be null.
    */
   protected final DataObject getDataObject(String atom) {
      for (DataObject dataObject : LadderItemData.getFunctionBlockData().values()) {
         LadderItemData data = (LadderItemData) dataObject.getLookup().lookup(LadderItemData.class);
         // Items without intermediate code are never candidates.
         String intermediateCode = data.getIntermediateCode();

         if (intermediateCode != null) {
            if (intermediateCode.startsWith("CAL ")) {
               // Only the first "CAL " is removed, matching the prefix just tested.
               intermediateCode = intermediateCode.replaceFirst("CAL ", "");
            }

            //Verifica FB
            if (intermediateCode.startsWith(atom + "(") || intermediateCode.equals(atom)) {
               //Verifica FB existe na lista de blocos plugins + ladder
               return globalLadderItemListProvider.getCompatibleFunctionBlock(data.getId());
            }
         }
      }

      // Null tells translateICode that the block is unknown; it reports E0017.
      return null;
   }

   /*
   Captura o POU instance e update o index
    */
   protected final PouInstance getUserFbPouInstance(VARIABLE variable,
                                                    FileObject ladderOwner,
                                                    PouInstanceList pouInstanceList,
                                                    IecStruct instanceVariable,
                                                    FileObject ladderSource) {
      //Obtem o POU Instance da variavel
      PouInstance pouInstance = pouInstanceList.findPouInstanceFromVariable(variable);

      // On a hit, the index is refreshed and this instance, plus every later instance found for
      // the same variable, is marked called. On a miss, a USERFB-typed variable is registered
      // through addUserfbOrCall with ladderSource as its program file. The method still returns
      // null in that case, because it returns the lookup result.
      if (pouInstance != null) {
         //Atualiza o index da call pou e/ou userfb
         pouInstanceList.updateIndexOf(pouInstance);
         //Marca o POU Instance como USADO
         pouInstance.setCalled(true);

         // findNexPouInstance is fed the previous result each time, so the loop walks every
         // instance bound to the variable until it returns null.
         PouInstance next = pouInstance;
         while ((next = pouInstanceList.findNexPouInstance(variable, next)) != null) {
            //Marca o POU Instance como USADO
            next.setCalled(true);
         }
      }
      else if (variable.getDatatype().startsWith(IecStructUtils.USERFB_PREFIX)) {
         // The new entry gets no parent, and ladderOwner is passed as the owner.
         pouInstanceList.addUserfbOrCall(variable, null, instanceVariable, ladderSource, ladderOwner);
      }

      return pouInstance;
   }

   /*
   Verifica função na lista de blocos do firmware
    */
   protected final int getFunctionBlockAddress(String blockName) {
      // Loaded once per compiler object and reused for every later block.
      if (firmMap == null) {
         firmMap = equipment.getFirmwareIndexMap();
      }

      // The id must be a key of the firmware index map: a missing key gives null, and unboxing
      // that to int throws a NullPointerException.
      return firmMap.get(blockName);
   }

   /*
   Quebra o CÓDIGO ICI de cada RUNG em Atom
    */
   protected final List<String> getInstructionList(String instructionText) {
      // Works on a mutable copy so that rung markers can be inserted before the text is split.
      StringBuffer strBuffer = new StringBuffer(instructionText);

      int pos = 0;
      while (true) {
         // Searching resumes after the last inserted marker, so each header is marked exactly
         // once.
         pos = strBuffer.indexOf(FIND_STARTRUNG, pos);
         if (pos < 0) {
            break;
         }

         // With a header found at position 1, the marker fills positions 1 to 8 and the header
         // moves to 9.
         strBuffer = strBuffer.insert(pos, MARK_NEWRUNG);
         // Skips the 8-character marker and the 15-character header; in the example above, the
         // next search starts at 24.
         pos = pos + MARK_NEWRUNG.length() + FIND_STARTRUNG.length();
      }

      //Separadores dos atomos
      String regex = "";
      // Comments count as separators only when they close on the same line, since . does not match
      // a line break; the non-greedy form stops at the first closing *).
      regex += "(\\(\\*.*?\\*\\))|"; //Comentário rungs(* ... *)
      // Matches any single quote as well as the pairs '' and ' ', so quoted text leaves only its
      // inner content as an atom.
      regex += "(\\'?\\s?\\')|"; //Aspas ('' ou ' ')
      regex += "(\n)|"; //Enter
      regex += "(\\()|"; //Invocação de funcão ou comparação ( p1,  p2, ...)
      regex += "(\\))|"; //Invocação de funcão ou comparação ( p1,  p2, ...)
      // Removing "CAL " leaves the block name as the first atom of a call. For example, "CAL AB(x,
      // y)\n" splits into "", "AB", "x", " y", and after trimming and removing blanks the result
      // is AB, x, y.
      regex += "(CAL )|"; //Invocação de funcão ou comparação ( p1,  p2, ...)
      regex += "(,)";  //Invocação de funcão ou comparação ( p1,  p2, ...)

      // Wrapped in an ArrayList because Arrays.asList is fixed-size and blank atoms are removed
      // below.
      List<String> atomList = new ArrayList<>(Arrays.asList(strBuffer.toString().split(regex)));

      //Tratamento do código, para usar a mensagem do [ERROR]
      int errorPos = strBuffer.indexOf("[Error]");
      // The atom right after "[Error]" is replaced by the rest of that line, starting one
      // character past the marker. This way the message reaches translateICode whole, even when it
      // contains separators. The message ends at a line break or at the end of the text.
      if (errorPos > 0) {
         int errorEnd = strBuffer.indexOf("\n", errorPos);
         if (errorEnd < 0) {
            errorEnd = strBuffer.length();
         }
         atomList.set(atomList.indexOf("[Error]") + 1,
                      strBuffer.substring(errorPos + "[Error]".length() + 1, errorEnd));
      }

      /*Para cada atomo remove os espaços em branco*/
      atomList.replaceAll(String::trim);
      // remove(Object) drops one occurrence per call, so the loop repeats until no blank atom
      // remains.
      while (atomList.contains("")) {
         atomList.remove("");
      }

      // The list holds block names, instance names and arguments in source order, with rung
      // markers in between; translateICode consumes it in that order.
      return atomList;
   }

   /**
    * Removes at most one variable from the unused-variable map, the first entry whose tag matches
    * and whose owner fits. The match ignores case. Entries tied to a file must also match the file
    * name; entries with no file match on the tag alone. The map keeps the variables that have not
    * yet been seen in any instruction.
    */
   protected void removeVarUsed(Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars, String tag, String fileName) {
      tag = ICode.getTag(tag);
      VARIABLE found = null;

      // Only the part after the last '$' is compared, so "A$B" is matched as "B"; a name without
      // '$' is used as is.
      int pos = fileName.lastIndexOf('$');
      if (pos >= 0) {
         fileName = fileName.substring(pos + 1);
      }

      for (Map.Entry<VARIABLE, Map.Entry<String, FileObject>> entry : remainingVars.entrySet()) {
         Map.Entry<String, FileObject> variableData = entry.getValue();

         if (variableData.getValue() != null) {
            if (tag.equalsIgnoreCase(variableData.getKey()) && fileName.equals(variableData.getValue().getName())) {
               found = entry.getKey();
            }
         }
         else {
            if (tag.equalsIgnoreCase(variableData.getKey())) {
               found = entry.getKey();
            }
         }
         // Iteration stops at the first match, so a map holding both a file-bound and a file-less
         // entry for one tag loses whichever comes first in its iteration order.
         if (found != null) {
            break;
         }
      }

      // Called even when nothing matched, in which case found is null.
      remainingVars.remove(found);
   }

   /*
   Converte o Código Intermediário em código objeto
    */
   protected final List<ByteArrayOutputStream> translateICode(Map<FileObject, List<ByteArrayOutputStream>> sourceObjCodeMap,
                                                              FileObject programFile,
                                                              String[] icodeFile,
                                                              AbstractCompilerVariables variablesCompiler,
                                                              Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars,
                                                              WpsCompilerIntermediateCode icodeCompiler,
                                                              PouInstanceList pouInstanceList,
                                                              CompilationAnaliser analiser,
                                                              List<FileObject> compilingList,
                                                              AbstractBlockAnaliser.FirmwareRestrictions firmwareRestrictions) throws WpsCompilerException {

      // These three lists are parallel: index i holds the instance name, the rung and the block
      // where that instance was first used in this file. They feed the E0028 duplicate report.
      ArrayList<String> tagInstanceUsed = new ArrayList<>();
      ArrayList<String> rungInstanceUsed = new ArrayList<>();
      ArrayList<String> blockInstanceUsed = new ArrayList<>();
      // translateArgumentType may append bytes here that must follow the current block's code
      // struct; they are flushed and cleared after each block.
      ByteArrayOutputStream bufferAfterStruct = new ByteArrayOutputStream();

      // A single signature object is reused: it is set to each block's firmware address and then
      // written out.
      FbSignature fbSignature = new FbSignature();

      // Closing a ByteArrayOutputStream has no effect, so the streams returned below keep their
      // content after this block exits.
      try (ByteArrayOutputStream fosFbSignature = new ByteArrayOutputStream(); ByteArrayOutputStream fosFbParam = new ByteArrayOutputStream()) {
         // A DataObjectNotFoundException from this lookup is an IOException, so it ends in the
         // E0004 handler below.
         DataObject dataobject = DataObject.find(programFile);
         OutputLinkProvider link = (OutputLinkProvider) dataobject.getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);

         // Tracks the file, rung and block names that are quoted in every message raised while
         // translating.
         CmpInfo cmpInfo = new CmpInfo();
         cmpInfo.setFileName(icodeFile[0]);

         // Shared by every block in this file and filled only by the subclass hooks,
         // translateParamOuter and translateArgumentType.
         Set<? extends CodeStruct> ioImageList = new HashSet<>();

         // Marked before any atom is translated, so a nested reference whose instance already
         // reports isBuilt is not compiled again by translateInstance.
         pouInstanceList.setBuilt(programFile);

         // Null instruction text produces two empty streams.
         if (icodeFile[1] != null) {
            List<String> instructionList = getInstructionList(icodeFile[1]);

            Iterator<String> instruction = instructionList.iterator();
            while (instruction.hasNext()) {
               String fbName = instruction.next();

               // Every atom reached here is a block name or a marker; instance names and arguments
               // are pulled off the iterator inside the default branch.
               switch (fbName) {
                  case MARK_NEWRUNG:
                     // Advances the rung counter that later messages report.
                     cmpInfo.nextRung();
                     break;
                  case MARK_FBNULL:
                     // Reported but not fatal; the loop moves on to the next atom.
                     analiser.add(link, CompilationAnaliser.Code.E0080, new String[]{cmpInfo.file(), cmpInfo.rung()});

                     break;
                  case "[Error]":
                     // The following atom is taken as the error text, which getInstructionList has
                     // already joined into one piece. Compilation stops.
                     analiser.add(link, CompilationAnaliser.Code.E0112, new String[]{instruction.next(), cmpInfo.file(), cmpInfo.rung()});
                     throw new WpsCompilerException(analiser);

                  default:
                     //Checa se o FB existe
                     DataObject block = getDataObject(fbName);
                     if (block == null) {
                        analiser.add(link, CompilationAnaliser.Code.E0017, new String[]{cmpInfo.file(), cmpInfo.rung(), fbName});
                        throw new WpsCompilerException(analiser);
                     }

                     //Obtem ladderItemData
                     LadderItemData ladderItemData = (LadderItemData) block.getLookup().lookup(LadderItemData.class);

                     // The display name, not the id, is what the messages for this block show.
                     cmpInfo.setBlockName(ladderItemData.getDisplayName());

                     //Obtem o endereço da FB na lista de blocos do firmware
                     fbSignature.set(getFunctionBlockAddress(ladderItemData.getId()));

                     //Obtem FB code struct     
                     CodeStruct codeStruct = (CodeStruct) block.getLookup().lookup(CodeStruct.class);

                     // A block without a code struct cannot be encoded.
                     if (codeStruct == null) {
                        analiser.add(link, CompilationAnaliser.Code.E0023, new String[]{cmpInfo.file(), cmpInfo.rung(), cmpInfo.block()});
                        throw new WpsCompilerException(analiser);
                     }

                     //Preenche o codestruct com endereço do bloco
                     if (!fillCodeStructAddress(codeStruct, ladderItemData)) {
                        analiser.add(link, CompilationAnaliser.Code.E0024, new String[]{cmpInfo.file(), cmpInfo.rung(), cmpInfo.block()});
                        throw new WpsCompilerException(analiser);
                     }
                     //Instancia       
                     PouInstance pouInstance = null;
                     IecStruct instancePublicUserFb = null; //IecStruct do USER FB
                     String instanceName = null;

                     // An IecStruct on the block means it needs an instance, whose name is the
                     // next atom.
                     IecStruct instance = (IecStruct) block.getLookup().lookup(IecStruct.class);
                     if (instance != null) {
                        //Obtem o nome da instância do BLOCO
                        if (instruction.hasNext()) {
                           instanceName = instruction.next();

                           //verifica se instance já foi usado
                           boolean repeated = false;
                           // Linear scan of the names used so far in this file. A repeat is
                           // reported as E0028, naming the first use's rung and block, but
                           // translation goes on with the same instance.
                           for (int i = 0; i < tagInstanceUsed.size(); i++) {
                              String tag = tagInstanceUsed.get(i);
                              if (tag.equals(instanceName)) {
                                 analiser.add(link, CompilationAnaliser.Code.E0028, new String[]{cmpInfo.file(), instanceName, cmpInfo.rung(), cmpInfo.block(),
                                    rungInstanceUsed.get(i), blockInstanceUsed.get(i)});
                                 repeated = true;
                                 break;
                              }
                           }

                           if (!repeated) {
                              // Only the first use clears the variable from the unused list. The
                              // file name is the entry name up to its .icd part.
                              removeVarUsed(remainingVars, instanceName, icodeFile[0].split(".icd")[0]);
                              tagInstanceUsed.add(instanceName);
                              rungInstanceUsed.add(cmpInfo.rung());
                              blockInstanceUsed.add(cmpInfo.block());
                           }

                           // The returned array has a fixed order: POU instance, item data, public
                           // user FB struct, code struct. The item data and struct may be
                           // replacements for the ones looked up above.
                           Object[] translateInstance = translateInstance(sourceObjCodeMap, icodeCompiler,
                                                                          pouInstanceList, block, instanceName, variablesCompiler, programFile,
                                                                          cmpInfo, instance, codeStruct, ladderItemData, link, remainingVars, compilingList, analiser, firmwareRestrictions);

                           pouInstance = (PouInstance) translateInstance[0];
                           ladderItemData = (LadderItemData) translateInstance[1];
                           instancePublicUserFb = (IecStruct) translateInstance[2];
                           codeStruct = (CodeStruct) translateInstance[3];
                        }
                        else {
                           analiser.add(link, CompilationAnaliser.Code.E0017, new String[]{cmpInfo.file(), cmpInfo.rung(), fbName});
                           throw new WpsCompilerException(analiser);
                        }
                     }

                     //Inicializa o analizador de blocos
                     AbstractBlockAnaliser blockAnaliser = createBlockAnaliser(link, ladderItemData, variablesCompiler, programFile, cmpInfo);
                     int numArgs;
                     // A non-null public struct means a user FB call. Argument names come from its
                     // declaration, and arguments become outer POU parameters instead of code
                     // struct fields.
                     if (instancePublicUserFb != null) {
                        if (codeStruct == null) {
                           analiser.add(link, CompilationAnaliser.Code.E0023, new String[]{cmpInfo.file(), cmpInfo.rung(), cmpInfo.block()});
                           throw new WpsCompilerException(analiser);
                        }

                        //Obtem o número de argumentos
                        numArgs = ladderItemData.getArgumentSize();
                        // The raw List casts are needed because translateParamOuter returns a
                        // generic type.
                        List<? extends CodeStruct> paramOuter = new ArrayList<>();

                        for (int argnum = 0; argnum < numArgs; argnum++) {
                           if (instruction.hasNext()) {
                              //Obtem o texto do argumento
                              String data = instruction.next();
                              //Adiciona o argumento na analize do bloco
                              blockAnaliser.addArgumentData(data);
                              //Obtem o nome do argumento (da declaração do user FB)
                              String fbArgName = instancePublicUserFb.getArgumentName(argnum);
                              if (fbArgName == null) {
                                 analiser.add(link, CompilationAnaliser.Code.E0002, new String[]{cmpInfo.file(), cmpInfo.rung(), cmpInfo.block()});
                                 throw new WpsCompilerException(analiser);
                              }

                              //Adiciona Nome do argumento na analize do bloco
                              blockAnaliser.addArgumentName(fbArgName);
                              //Remove Variavel do map de Variavel não usado
                              removeVarUsed(remainingVars, data, icodeFile[0].split(".icd")[0]);

                              //Verifica Coerecia através da análise do bloco
                              if (blockAnaliser.verifyVariable(argnum, data)) {
                                 ((List) paramOuter).add(translateParamOuter(data, instancePublicUserFb, argnum, ioImageList, variablesCompiler, programFile, link, cmpInfo, analiser));
                              }

                              // Every user FB argument is recorded as type 'V', even when
                              // verifyVariable rejected it.
                              blockAnaliser.addArgumentType((byte) 'V');
                              //Valida o Paramtro IN_OUT WRITABLE and READABLE
                              analiseDataOnArgument(codeStruct, instancePublicUserFb, fbArgName, data, (byte) 'V', variablesCompiler, programFile, link, cmpInfo, programFile.getNameExt().endsWith(".xfb"), analiser);
                           }
                        }
                        //GERA ARQUIVO DE Interface de chamada OU arquivo dados não inicializado
                        Map.Entry<String, ByteArrayOutputStream> pouArgData = generatePouArgFile(programFile, instanceName, paramOuter);

                        //ADICIONA ATRIBUTOS PARA CRIADA PELA A CHAMADA OU REFERENCIA
                        if (pouArgData != null && pouInstance != null) {
                           // The same stream object is handed to every instance below, so they all
                           // share one set of bytes.
                           pouInstance.setPouArgFile(pouArgData.getValue());
                           pouInstance.setPouArgFileName(pouArgData.getKey());

                           // For an instance with a parent, every later instance of the same
                           // variable gets the same argument file and name.
                           if (pouInstance.getParent() != null && pouInstance.isInstance()) {
                              PouInstance next = pouInstance;
                              while ((next = pouInstanceList.findNexPouInstance(pouInstance.getVar(), next)) != null) {

                                 next.setPouArgFile(pouArgData.getValue());
                                 next.setPouArgFileName(pouArgData.getKey());
                              }
                           }
                        }
                     }
                     else {
                        // Argument names here come from the block's own code struct, and the
                        // subclass converts each argument into struct fields.
                        numArgs = ladderItemData.getArgumentSize();

                        for (int argnum = 0; argnum < numArgs; argnum++) {
                           if (instruction.hasNext()) {
                              String data = instruction.next();
                              //Adiciona o argumento na analize do bloco
                              blockAnaliser.addArgumentData(data);
                              //Obtem o nome do argumento (da code struct do bloco)
                              String fbArgName = codeStruct.getArgumentName(argnum);
                              if (fbArgName == null) {
                                 analiser.add(link, CompilationAnaliser.Code.E0002, new String[]{cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), data});
                                 throw new WpsCompilerException(analiser);
                              }

                              //Adiciona Nome do argumento na analize do bloco
                              blockAnaliser.addArgumentName(fbArgName);

                              //Checa tipo do argumento de acordo com o nome do argumento  
                              AbstractMap.SimpleEntry<Byte, String> argData = translateArgumentType(sourceObjCodeMap, icodeCompiler, pouInstanceList, programFile,
                                                                                                    blockAnaliser, variablesCompiler, icodeFile[0].split(".icd")[0], argnum, link, cmpInfo, ioImageList, codeStruct, fbArgName,
                                                                                                    data, compilingList, remainingVars, bufferAfterStruct, analiser, firmwareRestrictions);

                              //Adiciona o tipo do argumento na analize do bloco
                              blockAnaliser.addArgumentType(argData.getKey());
                              //Valida o Paramtro IN_OUT WRITABLE and READABLE
                              analiseDataOnArgument(codeStruct, null, fbArgName, data, (byte) 'V', variablesCompiler, programFile, link, cmpInfo, programFile.getNameExt().endsWith(".xfb"), analiser);

                           }
                        }
                        // Runs only in this branch, after all arguments are placed; the default
                        // does nothing.
                        fillCodeStruct(codeStruct, blockAnaliser, remainingVars);
                     }
                     // Checks the collected names, types and data against the firmware
                     // restrictions. Its findings are merged into the main analiser without
                     // stopping the translation.
                     blockAnaliser.verify(firmwareRestrictions);
                     analiser.append(blockAnaliser.getAnaliser());

                     //Grava a CodeStruct no buffer de parâmetros
                     codeStruct.write(fosFbParam);

                     //Grava os dados do bufferAfterStruct após a struct
                     if (bufferAfterStruct.size() > 0) {
                        fosFbParam.write(bufferAfterStruct.toByteArray());
                        //Limpa bufferAfterStruct
                        bufferAfterStruct.reset();
                     }

                     //Grava a assinatura do FB
                     fbSignature.write(fosFbSignature);
               }
            }
         }

         // Callers rely on this order: parameters first, signatures second.
         return List.of(fosFbParam, fosFbSignature);
      }
      catch (IOException ex) {
         Exceptions.printStackTrace(ex);
         // The whole intermediate code entry goes along as message arguments.
         throw new WpsCompilerException(CompilationAnaliser.Code.E0004, icodeFile);
      }
   }

   /**
    * Hook for subclasses that need every translated argument before the struct is written; the
    * default leaves the struct unchanged.
    */
   protected void fillCodeStruct(CodeStruct code, 
                                 AbstractBlockAnaliser blockAnaliser,
                                 Map<VARIABLE, Map.Entry<String, FileObject>> remaingVars) {
   }

   /**
    * Like the other overload when an instance is found. On a miss, it resolves the datatype's
    * IecStruct and looks up the program file that declares it. A new instance is registered and
    * returned only when the type passes one of the prefix tests and that file exists; otherwise it
    * returns null.
    */
   protected final PouInstance getUserFbPouInstance(PouInstanceList pouInstanceList, WpsCompilerIntermediateCode icodeCompiler, VARIABLE variable, FileObject ladderFile) {
      //Obtem o POU Instance da variavel
      PouInstance pouInstance = pouInstanceList.findPouInstanceFromVariable(variable);

      if (pouInstance != null) {
         //Atualiza o index da call pou e/ou userfb
         pouInstanceList.updateIndexOf(pouInstance);
         //Marca o POU Instance como USADO
         pouInstance.setCalled(true);

         PouInstance next = pouInstance;
         while ((next = pouInstanceList.findNexPouInstance(variable, next)) != null) {
            //Marca o POU Instance como USADO
            next.setCalled(true);
         }
      }
      else {
         // Looked up before the prefix test, because the program file lookup needs it.
         IecStruct instance = icodeCompiler.getInstanceIecStruct(variable.getDatatype());

         // The second test prefixes the datatype with "FB_" before comparing it to FB_CALL_PREFIX.
         if (variable.getDatatype().startsWith(IecStructUtils.USERFB_PREFIX)
             || ("FB_".concat(variable.getDatatype())).startsWith(WpsCompilerVerifyVariables.FB_CALL_PREFIX)) {
            //Obtem o arquivo do programa da instância
            Optional<FileObject> programFile = icodeCompiler.getUserFbInstanceProgramFile(instance);

            if (programFile.isPresent()) {
               // Unlike the first overload, the new entry is returned, so the caller can build it
               // and fill its index.
               pouInstance = pouInstanceList.addUserfbOrCall(variable, null, instance, programFile.get(), ladderFile);
            }
         }
      }

      return pouInstance;
   }

   /*
   Traduz o argumento do USER FB para o parâmetro externo do POU.
    */
   protected abstract <T, V> T translateParamOuter(String data, IecStruct instancePublicUserFb, int argnum, Set<V> ioImageList, AbstractCompilerVariables variablesCompiler, FileObject programFile, OutputLinkProvider link, CmpInfo cmpInfo, CompilationAnaliser analiser);

   /*
   Cria o analisador de blocos. Necessário para verificar
   inconsistência do tipo de dados do argumento.
    */
   protected abstract AbstractBlockAnaliser createBlockAnaliser(OutputLinkProvider link,
                                                                LadderItemData ladderItemData,
                                                                AbstractCompilerVariables variablesCompiler,
                                                                FileObject programFile,
                                                                CmpInfo cmpInfo);

   /*
   Valida o grupo da variável passada no argumento e se ela pode ser escrita.
    */
   protected void analiseDataOnArgument(CodeStruct code, IecStruct instance, String fbArgName, String data, byte argtype, AbstractCompilerVariables variablesCompiler, FileObject ladderFile, OutputLinkProvider link, CmpInfo cmpInfo, boolean isUserFb, CompilationAnaliser analiser) {
      // The first check applies only when compiling a .xfb with a variable argument: passing a
      // constant or any global group variable is reported as E0036. "$DUMMY" is exempt.
      boolean invalidType = false;
      if (isUserFb) {
         if (argtype == 'V') {
            VARIABLE var = variablesCompiler.variableOf(data, ladderFile);
            if (var != null && !var.getTag().equals("$DUMMY")) {
               EnumGroup group = EnumGroup.valueOf(var.getGroup());

               switch (group) {
                  case CONSTANT:
                  case GLOBAL_SYSTEM:
                  case GLOBAL_RETAIN:
                  case GLOBAL_IO:
                  case GLOBAL_NETWORK:
                  case GLOBAL:
                  case GLOBAL_PARAMETER:
                     invalidType = true;
               }
            }
            if (invalidType) {
               analiser.add(link, CompilationAnaliser.Code.E0036, new String[]{cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), fbArgName, data});
            }
         }
      }

      // The second check applies to output arguments. For a USERFB struct with a known instance,
      // those are names in the instance's VAR_IN_OUT or VAR_OUT lists; for other blocks, they are
      // arguments whose mode is ARG_OUT.
      boolean verifyAccess = false;

      if (code.getName().equalsIgnoreCase(USERFB_BLOCK) && instance != null) {
         List<String> varInOutList = instance.getVarListByType(EnumGroup.VAR_IN_OUT);
         varInOutList.addAll(instance.getVarListByType(EnumGroup.VAR_OUT));

         if (varInOutList.contains(fbArgName)) {
            verifyAccess = true;
         }
      }
      else {
         CodeStruct.ARGMODE argMode = code.getArgMode(fbArgName);
         if (argMode == CodeStruct.ARGMODE.ARG_OUT) {
            verifyAccess = true;
         }
      }

      // Only a resolved variable can be writable, so any argtype other than 'V' always reports
      // E0035 for an output.
      if (verifyAccess) {
         boolean writable = false;
         if (argtype == 'V') {
            VARIABLE var = variablesCompiler.variableOf(data, ladderFile);
            if (var != null) {
               writable = true;
               EnumGroup group = EnumGroup.valueOf(var.getGroup());
               if (group != null) {
                  switch (group) {
                     case GLOBAL_LITERAL:
                     case CONSTANT:
                        writable = false;
                        break;

                     case GLOBAL_SYSTEM:
                     case GLOBAL_PARAMETER:
                        // System and parameter variables are read-only only when their address
                        // starts with %S.
                        if (var.getAt().startsWith("%S")) {
                           writable = false;
                        }
                        break;

                     case GLOBAL_IO:
                     case GLOBAL_NETWORK:
                        if (var.getAt().startsWith("%I")) {
                           writable = false;
                        }
                        break;
                  }
               }
            }
         }

         if (!writable) {
            // Reported but not thrown, so every argument of the block is still checked.
            analiser.add(link, CompilationAnaliser.Code.E0035, new String[]{cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), fbArgName, data});
         }
      }
   }

   /**
    * The key is the file name, '$' and the instance name, such as "P$I1", or "P$null" for a null
    * instance. The value is set only when there is an instance and at least one argument.
    */
   protected final <T> AbstractMap.SimpleEntry<String, ByteArrayOutputStream> generatePouArgFile(FileObject ladderFile, String instance, List<T> args) {
      AbstractMap.SimpleEntry entry = new AbstractMap.SimpleEntry<>(ladderFile.getName() + '$' + instance, null);

      if (instance != null && !args.isEmpty()) {
         try (ByteArrayOutputStream outputByteStream = new ByteArrayOutputStream()) {
            //Relação entre o parametro do POU e o IN_OUT da UserFB
            outputByteStream.write(getPouArgBuffer(args).array());

            // The stream keeps its bytes after the try closes it, because closing has no effect on
            // a ByteArrayOutputStream.
            entry.setValue(outputByteStream);
         }
         catch (IOException ex) {
            // A write failure is only logged, and the entry goes back with a null value.
            Exceptions.printStackTrace(ex);
         }
      }

      return entry;
   }

   /**
    * Encodes the outer parameters produced by translateParamOuter; generatePouArgFile copies every
    * byte of its backing array.
    */
   protected abstract <T> ByteBuffer getPouArgBuffer(List<T> args);

   /*
   Captura o codeVariavel que eferenciada no arquivo ladder através do TAG do buffer.
   Retorno: false se não foi encontrado
   cvSrc: captura codeVar, caso adiconada ao ioImageList
   cvDst: codeVar que será preenchido na codeStruct
   ioImageList: lista de codevar de valor
    */
   protected <T> boolean translateCodeVar(OutputLinkProvider link,
                                          AbstractCompilerVariables variablesCompiler,
                                          FileObject ladderFile,
                                          CmpInfo cmpInfo,
                                          String data,
                                          T cvDst,
                                          Set<T> ioImageList,
                                          CompilationAnaliser analiser) {
      // Resolves the argument text to its code var in this file's scope. Both this code var and
      // cvDst must be present before the subclass copies it and records it in the IO image list.
      T cvSrc = variablesCompiler.codeVarOf(data, ladderFile);

      if (cvSrc != null && cvDst != null) {
         fillIoImageList(variablesCompiler, cvSrc, cvDst, ioImageList);
         return true;
      }
      else {
         // A missing destination is reported the same way as an unknown argument. The caller gets
         // false and decides whether to stop.
         analiser.add(link, CompilationAnaliser.Code.E0020, new String[]{cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), data});
         return false;
      }
   }

   /*
   Preenche a ioImageList
    */
   protected abstract <T> void fillIoImageList(AbstractCompilerVariables variablesCompiler, T cvSrc, T cvDst, Set<T> ioImageList);

   /*
   Preenche o valor da enumeração na code struct
    */
   protected final void translateEnum(CodeStruct code, String fbArgName, String data) {
      // Only the text before '=' is used, so for "2=X" only "2" is converted.
      int eqPos = data.indexOf('=');
      String valueText;
      if (eqPos >= 0) {
         valueText = ConverterIEC61131.fromIecFormat(data.substring(0, eqPos));
      }
      else {
         valueText = ConverterIEC61131.fromIecFormat(data);
      }

      // The argument's type decides float or integer storage. Text that does not parse stores 0
      // with no message.
      if (code.isFloat(fbArgName)) {
         double value;
         try {
            value = Double.parseDouble(valueText);
         }
         catch (NumberFormatException ex) {
            value = 0;
         }
         code.set(fbArgName, (float) value);
      }
      else {
         long value;
         try {
            value = Long.parseLong(valueText);
         }
         catch (NumberFormatException ex) {
            value = 0;
         }
         code.set(fbArgName, value);
      }
   }

   /*
   Preenche o valor do literal e retorna o texto convertido (null se fora da faixa)
    */
   protected final String translateLiteral(OutputLinkProvider link, String data, String fbArgName, CodeStruct code, CmpInfo cmpInfo, CompilationAnaliser analiser) {
      // Converted from IEC format first, so both the range check and the parsing see the plain
      // text.
      String dataText = ConverterIEC61131.fromIecFormat(data);

      /*Compara o valor da variavel para o tipo do ARG*/
      if (!CodeStruct.inRange(code.getDataType(fbArgName), dataText)) {
         // Out of range for the argument's data type: reported, nothing is written, and the caller
         // gets null.
         analiser.add(link, CompilationAnaliser.Code.E0031, new String[]{cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), fbArgName, dataText});
         return null;
      }

      if (code.isFloat(fbArgName)) {
         double value = 0;
         try {
            value = Double.parseDouble(dataText);
         }
         catch (NumberFormatException e) {
         }
         code.set(fbArgName, (float) value);
      }
      else {
         long value = 0;
         try {
            if (dataText.matches("([0-9]{1,3}\\.){3}[0-9]{1,3}")) {
               String[] strBytes = dataText.split("\\.");

               long b0 = Long.valueOf(strBytes[0]);
               long b1 = Long.valueOf(strBytes[1]);
               long b2 = Long.valueOf(strBytes[2]);
               long b3 = Long.valueOf(strBytes[3]);

               value = b0 << 24 | b1 << 16 | b2 << 8 | b3;
            }
            else {
               value = Long.parseLong(dataText);
            }
         }
         catch (NumberFormatException e) {
         }
         code.set(fbArgName, value);
      }

      // Returns the converted text, not the original argument.
      return dataText;
   }

   protected void translateStringArgument(Map<FileObject, List<ByteArrayOutputStream>> programOutputStreamMap, WpsCompilerIntermediateCode iciCompiler, AbstractCompilerVariables variablesCompiler, PouInstanceList pouInstanceList, OutputLinkProvider link, FileObject ladderOwner, String fbArgName, String filename, CodeStruct code, CmpInfo cmpInfo, List<FileObject> compilingList, Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars, CompilationAnaliser analiser, AbstractBlockAnaliser.FirmwareRestrictions firmwareRestrictions) throws WpsCompilerException {

      // The default rejects a string argument: it reports E0111 with the file name and always
      // stops compilation. Subclasses may override it.
      analiser.add(link, CompilationAnaliser.Code.E0111, new String[]{filename, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), fbArgName});
      throw new WpsCompilerException(analiser);
   }

   /**
    * Converts one argument of a non-user-FB block. It returns the type byte handed to the block
    * analiser and a text value. Bytes that must follow the code struct go into bufferAfterStruct,
    * which translateICode writes right after the struct.
    */
   protected abstract <T> AbstractMap.SimpleEntry<Byte, String> translateArgumentType(Map<FileObject, List<ByteArrayOutputStream>> sourceObjCodeMap,
                                                                                      WpsCompilerIntermediateCode icodeCompiler,
                                                                                      PouInstanceList pouInstanceList,
                                                                                      FileObject programFile,
                                                                                      AbstractBlockAnaliser blockAnaliser,
                                                                                      AbstractCompilerVariables variablesCompiler,
                                                                                      String sourceName, int argnum,
                                                                                      OutputLinkProvider link,
                                                                                      CmpInfo cmpInfo,
                                                                                      Set<T> ioImageList,
                                                                                      CodeStruct codeStruct,
                                                                                      String fbArgName,
                                                                                      String data,
                                                                                      List<FileObject> compilingList,
                                                                                      Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars,
                                                                                      ByteArrayOutputStream bufferAfterStruct,
                                                                                      CompilationAnaliser analiser,
                                                                                      AbstractBlockAnaliser.FirmwareRestrictions firmwareRestrictions) throws WpsCompilerException;

   protected <T> Object[] translateInstance(Map<FileObject, List<ByteArrayOutputStream>> sourceObjCodeMap,
                                            WpsCompilerIntermediateCode icodeCompiler,
                                            PouInstanceList pouInstanceList,
                                            DataObject block,
                                            String instanceName,
                                            AbstractCompilerVariables variablesCompiler,
                                            FileObject ladderFile,
                                            CmpInfo cmpInfo,
                                            IecStruct instance,
                                            CodeStruct codeStruct,
                                            LadderItemData ladderItemData,
                                            OutputLinkProvider link,
                                            Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars,
                                            List<FileObject> compilingList,
                                            CompilationAnaliser analiser, AbstractBlockAnaliser.FirmwareRestrictions firmwareRestrictions) throws WpsCompilerException {

      // The instance name must resolve to a variable in this file, or the error is fatal E0003.
      VARIABLE variable = variablesCompiler.variableOf(instanceName, ladderFile);
      PouInstance pouInstance = null;
      LadderItemData newLadderItemData = null;
      IecStruct instancePublicUserFb = null; //IecStruct do USER FB

      if (variable == null) {
         analiser.add(link, CompilationAnaliser.Code.E0003, new String[]{cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), instanceName});
         throw new WpsCompilerException(analiser);
      }

      // A primitive datatype cannot hold a block instance and is reported as a type mismatch.
      if (!CompilerVar.isDataTypePrimitive(variable)) {
         codeStruct = (CodeStruct) block.getLookup().lookup(CodeStruct.class);
         //Variável do Type USERFB
         if (variable.getDatatype().startsWith(IecStructUtils.USERFB_PREFIX)) {
            //Obtem o POU instance/call relacionando com a variável
            pouInstance = getUserFbPouInstance(pouInstanceList, icodeCompiler, variable, ladderFile);
            //IecStruct (OBJECT PUBLIC) das variaveis do USERFB
            instancePublicUserFb = icodeCompiler.getInstanceIecStructPublic(variable.getDatatype());
            //Gera um novo LadderItemData para variavel PUBLIC
            newLadderItemData = new LadderItemData(ladderItemData, instancePublicUserFb);

            if (pouInstance == null) {
               analiser.add(link, CompilationAnaliser.Code.E0024, new String[]{cmpInfo.file(), cmpInfo.rung(), cmpInfo.block()});
               throw new WpsCompilerException(analiser);
            }

            // Builds the callee on demand, recursing with the shared compilingList; setBuilt in
            // translateICode keeps the same file from being built twice.
            if (!pouInstance.isBuilt()) {
               buildObjFile(sourceObjCodeMap, icodeCompiler, variablesCompiler, pouInstance.getSourceFile(), remainingVars, pouInstanceList, analiser, compilingList, firmwareRestrictions);
            }

            //Preenche o codestruct com o índice do POU
            if (!fillPouIndex(codeStruct, pouInstance)) {
               analiser.add(link, CompilationAnaliser.Code.E0024, new String[]{cmpInfo.file(), cmpInfo.rung(), cmpInfo.block()});
               throw new WpsCompilerException(analiser);
            }
         }
         else {
            //Verifica o Type do variavel é igual ao nome do FB.
            if (!instance.getName().equals(variable.getDatatype())) {
               analiser.add(link, CompilationAnaliser.Code.E0026, new String[]{cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), instanceName});
               throw new WpsCompilerException(analiser);
            }

            // Blocks named with the FB call prefix also need a POU instance, which is built on
            // demand like a user FB.
            if (block.getName().startsWith(WpsCompilerVerifyVariables.FB_CALL_PREFIX)) {
               //verifica se userfb existe
               pouInstance = getUserFbPouInstance(pouInstanceList, icodeCompiler, variable, ladderFile);
            
               if (pouInstance == null) {
                  analiser.add(link, CompilationAnaliser.Code.E0002, new String[]{cmpInfo.file(), cmpInfo.rung(), instanceName, variable.getDatatype()});
                  throw new WpsCompilerException(analiser);
               }
               
               if (!pouInstance.isBuilt()) {
                  buildObjFile(sourceObjCodeMap, icodeCompiler, variablesCompiler, pouInstance.getSourceFile(), remainingVars, pouInstanceList, analiser, compilingList, firmwareRestrictions);
               }
            }
            
            //Obtem a Instancia (primitivo ou Userfb)
            T instanceCodevar = variablesCompiler.codeVarOf(instanceName, ladderFile);
            if (instanceCodevar == null) {
               analiser.add(link, CompilationAnaliser.Code.E0003, new String[]{cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), instanceName});
               throw new WpsCompilerException(analiser);
            }

            // The struct must have an INSTANCE object to receive the instance code var.
            if (codeStruct.getObject(INSTANCE) == null) {
               analiser.add(link, CompilationAnaliser.Code.E0024, new String[]{cmpInfo.file(), cmpInfo.rung(), cmpInfo.block()});
               throw new WpsCompilerException(analiser);
            }

            //Coloca a Instancia para dentro do block interface.
            fillInstance(codeStruct.getObject(INSTANCE), instanceCodevar);

            //Seta o ladderItemData pq não houve necessidade de criar um novo.
            newLadderItemData = ladderItemData;
         }
      }
      else {
         analiser.add(link, CompilationAnaliser.Code.E0026, new String[]{cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), instanceName});
         throw new WpsCompilerException(analiser);
      }

      return new Object[]{pouInstance, newLadderItemData, instancePublicUserFb, codeStruct};
   }

   /**
    * Places the instance code var into the INSTANCE object of the block's code struct.
    */
   protected abstract <T> void fillInstance(T instanceObject, T codeVar);

   /**
    * Writes the block's address into the struct; false makes translateICode report E0024 and stop.
    */
   protected abstract boolean fillCodeStructAddress(CodeStruct codeStruct, LadderItemData ladderItemData);

   /**
    * Writes the POU instance index into the struct; false makes translateInstance report E0024 and
    * stop.
    */
   protected abstract boolean fillPouIndex(CodeStruct codeStruct, PouInstance pouInstance);
}
