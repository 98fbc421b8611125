/*
 * Compiles the intermediate-code instruction lists of ladder programs and user function blocks
 * into PLC object bytes, then wraps each result in a POU header and links everything into two
 * output files in workDir. buildObjFile starts from the POUs called by tasks and walks each
 * instruction list. A user FB is compiled recursively when a block first refers to one of its
 * instances, and a list of files being compiled catches call loops. buildPouCodeStruct then needs
 * the object code held in sourceObjCodeMap, and buildPous and buildPouArgs concatenate the
 * binaries and argument tables stored in pouInstanceList. Errors and warnings for all files gather
 * in one shared CompilationAnaliser, whose error count decides whether a step fails.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.pelmevia.wps.ladderpaletteitemapi.LadderItemListProvider;
import net.pelmevia.wps.ladderpaletteitemapi.api.LadderItemData;
import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.IecStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.IecStructUtils;
import net.pelmevia.wps.wpscompiler.AbstractCompiler;
import net.pelmevia.wps.wpscompiler.intermediatecode.WpsCompilerIntermediateCode;
import net.pelmevia.wps.wpscompiler.parts.AbstractWpsCompilerCode;
import net.pelmevia.wps.wpscompiler.parts.CmpInfo;
import net.pelmevia.wps.wpscompiler.parts.CompilerVar;
import net.pelmevia.wps.wpscompiler.parts.ICode;
import net.pelmevia.wps.wpscompiler.parts.PouInstance;
import net.pelmevia.wps.wpscompiler.parts.PouInstanceList;
import net.pelmevia.wps.wpscompiler.parts.WpsCompilerVerifyVariables;
import net.pelmevia.wps.wpscompilerapi.analiser.CompilationAnaliser;
import net.pelmevia.wps.wpscompilerapi.analiser.OutputLinkProvider;
import net.pelmevia.wps.wpscompilerapi.analiser.WpsCompilerException;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceDevice;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct.PouStruct;
import net.pelmevia.wps.wpsutilities.Log;
import net.pelmevia.wps.wpsutilities.iec61131.ConverterIEC61131;
import net.pelmevia.wps.xmlladderapi.enums.EnumGroup;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmllogeventapi.controller.AbstractLogEventController;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

/**
 * Subclasses can change the POU header through makePouCodeStruct and setPouStructVx, and add
 * per-block data through fillCodeStruct. The rest of the pipeline stays final or private.
 */
public class WpsCompilerCode_PLC300 extends AbstractWpsCompilerCode {

	public static final String POUCALL_SIZE = "SIZE";
	public static final String POU_INDEX = "POU";
	/**
	 * FB, POU and Instance name fields of a block's CodeStruct: FB gets the block address, POU
	 * gets the callee's instance index, and Instance gets a copy of the instance variable's
	 * location.
	 */
	public static final String FB_ADDRESS = "FB";
    public static final String INSTANCE = "Instance";
	/**
	 * Compared ignoring case with the CodeStruct name to tell a user-FB call block apart in
	 * analiseDataOnArgument.
	 */
	public static final String USERFB_BLOCK = "USERFB";
	public static final String POUS_FILE_NAME = "pous.lps"; //nome do arquivo lps
	public static final String POUARG_TABLE_FILE_NAME = "pouArgTable.arg"; //tabela pouArg
	
	protected final Resource resource;
	protected final WpsCompilerIntermediateCode icodeCompiler;
	protected final WpsCompilerVariables_PLC300 variablesCompiler;
	/**
	 * Names of the ladders that got a POU header, in the order of
	 * pouInstanceList.listOfLadderBuilt().
	 */
	private final List<String> pouNames = new ArrayList<>();
	/**
	 * Maps each compiled ladder or user-FB file to its .lpc file name and its object bytes. An
	 * entry is only added after translateICode succeeds, so a failed file has no entry and a later
	 * call may translate it again.
	 */
	private final Map<FileObject, AbstractMap.SimpleEntry<String, ByteArrayOutputStream>> sourceObjCodeMap = new HashMap<>();
	protected final FileObject workDir;
	protected final List<FileObject> ladderFiles;
	private final List<FileObject> userfbFiles;
	/**
	 * Extra bytes written right after the current block's CodeStruct, such as recipe file names.
	 * translateICode resets it to null before each block.
	 */
	protected byte[] bufferAfterStruct = null;
	
	private final WpsCompilerRecipe recipeCompiler;
	private final Collection<? extends AbstractLogEventController> logEvents;
	protected final PouInstanceList pouInstanceList;
	protected final FirmwareRestrictions fwRestrictions;

   /**
    * Shared by every file compiled through this object, so its error count includes errors from
    * files translated earlier.
    */
   protected final CompilationAnaliser analiser = new CompilationAnaliser();
   
   public CompilationAnaliser getAnaliser() {
       return analiser;
   }

    /**
    *Compilador de codigo - define a struct do arquivo objeto
    * @param resource driver real ao qual a aplicacao esta associada (alvo)
    * @param ladderFiles lista de ladders que deverao ser compilados
    * @param userfbFiles lista de UserFB que deverao ser compilados
    * @param equipment drive do projeto wps3
    * @param icodeCompiler recurso para obter o codigo intermediario compilado
    * @param variablesCompiler recurso para obter variaveis compiladas
    * @param globalLadderItemListProvider Tabela de LadderItemData
    * @param workDir Diretorio ondes estao os temporarios e a saida
    * @param pouInstanceList recurso que guarda o agrupamento de objetos (FB/POU) das intancias em ordem de inclusão (index)
    */
    public WpsCompilerCode_PLC300(
				Resource resource, 
				List<FileObject> ladderFiles, 
				List<FileObject> userfbFiles, 
				ResourceDevice equipment, 
				WpsCompilerIntermediateCode icodeCompiler,
				WpsCompilerVariables_PLC300 variablesCompiler,
				WpsCompilerRecipe recipeCompiler,
				Collection<? extends AbstractLogEventController> logEvents,
				LadderItemListProvider globalLadderItemListProvider,
				FileObject workDir,
				PouInstanceList pouInstanceList,
				FirmwareRestrictions fwRestrictions) {

        super(equipment, globalLadderItemListProvider);
        this.resource = resource;
        this.ladderFiles = ladderFiles;
        this.userfbFiles = userfbFiles;
        this.icodeCompiler = icodeCompiler;
        this.variablesCompiler = variablesCompiler;
		this.recipeCompiler = recipeCompiler;
		this.logEvents = logEvents;
		this.workDir = workDir;
		this.pouInstanceList = pouInstanceList;
		this.fwRestrictions = fwRestrictions;
    }

	/**
	 * Popula HashMap sourceObjCodeMap=String, ByteArrayOutputStream>
	 * 
	 * @param remainingVars a lista de todas as variáveis internas utilizadas que
	 * não são entradas ou saidas digitais, pois as mesmas já foram utilizadas
	 * @throws net.pelmevia.wps.wpscompilerapi.analiser.WpsCompilerException
	 */
	public void buildObjFile(Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars) throws WpsCompilerException {
		// Only POUs reachable from tasks are compiled directly. User FBs and other ladders are
		// reached through the calls found while translating them.
		Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_BUILD_PROGRAM"));
		// Acts as the call stack of files being translated, so that recursive FB calls can be
		// detected.
		List<FileObject> compilingList = new ArrayList<>();
		for (PouInstance pouInstance : pouInstanceList.listOfCalledFromTasks()) {
			if (!pouInstance.isBuilt()) {
				buildObjFile(pouInstance.getLadderSource(), compilingList, remainingVars);
			}
		}
		// Any user FB or ladder file that no call chain reached is reported with a warning rather
		// than an error.
		for (FileObject userfbFile : userfbFiles) {
			if (!pouInstanceList.isBuilt(userfbFile)) {
                analiser.add(CompilationAnaliser.Code.W0075, userfbFile.getNameExt());
			}
		}
		for (FileObject ladderFile : ladderFiles) {
			if (!pouInstanceList.isBuilt(ladderFile)) {
                analiser.add(CompilationAnaliser.Code.W0065, ladderFile.getNameExt());
			}
		}
        // Any error recorded so far, from any file, aborts the build with an exception carrying
        // the analiser. validateUsed is only reached on success.
        if (analiser.getNumberOfErrors()>0)
            throw new WpsCompilerException(analiser);
        pouInstanceList.validateUsed();
	}
	/**
	 * Translates one file at most once, since a file already in sourceObjCodeMap is skipped. The
	 * caller's compilingList holds the files whose translation is still in progress further up the
	 * recursion.
	 */
	protected final void buildObjFile(FileObject ladderFile, List<FileObject> userFbCompilingList, Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars){
		if (sourceObjCodeMap.get(ladderFile) == null) {
			// Finding the file already in progress means a call cycle. For example, A calls B and
			// B calls A, so A is seen a second time and E0016 is reported against A instead of
			// recursing without end.
			if (userFbCompilingList.contains(ladderFile)) {
				//Erro - loop de chamada de FBs
                OutputLinkProvider link = null;
                try {
                   DataObject dataobject = DataObject.find(ladderFile);
                   link = dataobject.getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);
                } catch (DataObjectNotFoundException ex) {
                  Exceptions.printStackTrace(ex);
                }
                analiser.add(link, CompilationAnaliser.Code.E0016, ladderFile.getNameExt());
				return;
			}
			userFbCompilingList.add(ladderFile);
			// The icode entry is a pair: element 0 is the .icd file name and element 1 is the
			// instruction text.
			String[] icodeFile = icodeCompiler.getSourceICodeMap().get(ladderFile);
			AbstractMap.SimpleEntry<String, ByteArrayOutputStream> iCodeData = translateICode(ladderFile, icodeFile, userFbCompilingList, remainingVars);
			if (iCodeData != null) {
                sourceObjCodeMap.put(ladderFile, iCodeData);
            }
			// Removing the file after its translation lets sibling blocks call the same FB again
			// without being reported as a loop.
			userFbCompilingList.remove(ladderFile);
		}
	}

	/**
	 * Must run after buildObjFile, because it reads the object bytes from sourceObjCodeMap.
	 * Ladders without an entry there, such as failed ones, get no header and no name in pouNames.
	 */
	public final void buildPouCodeStruct() {
		Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_BUILD_HEADERPROGRAM"));
		for (FileObject ladderFile : pouInstanceList.listOfLadderBuilt()) {
			AbstractMap.SimpleEntry<String, ByteArrayOutputStream> pouCodeMap = sourceObjCodeMap.get(ladderFile);
			if (pouCodeMap != null) {
				ByteArrayOutputStream pouCodeStruct = makePouCodeStruct(pouCodeMap.getValue(), ladderFile, variablesCompiler.getMapVarCodevar(ladderFile), icodeCompiler.getUserFbIecStructMap());
				pouNames.add(ladderFile.getName());
				pouInstanceList.setBinaryOf(ladderFile, pouCodeStruct);
			}
		}
	}

	protected ByteArrayOutputStream makePouCodeStruct(ByteArrayOutputStream pouCodeFile, FileObject ladderFile, Map<VARIABLE, CodeStruct.CODEVAR> mapCodeVar, Map<FileObject, IecStruct> userFbIecStructMap) {
		return makePouCodeStruct(new PouStruct(), pouCodeFile, ladderFile, mapCodeVar, userFbIecStructMap);
	}
	
	/**
	 * Lays out the argument tables of the POU in the order in/out, in, out, each entry one POUARG
	 * wide. For example, with 2 in/out, 3 in and 1 out variables and a POUARG size S, the offsets
	 * are 0, 2S and 5S.
	 */
	protected final ByteArrayOutputStream makePouCodeStruct(PouStruct pouStruct, ByteArrayOutputStream pouCodeFile, FileObject ladderFile, Map<VARIABLE, CodeStruct.CODEVAR> mapCodeVar, Map<FileObject, IecStruct> userFbIecStructMap) {
        try {
            pouStruct.setPouName(ladderFile.getName()); //Nome do POU
            // The POU name is the ladder file name without its extension.
            pouStruct.setPouPassword("123");
            pouStruct.setPouCodeFile(pouCodeFile.toByteArray());
            int ofsCaller = 0;
            int sizePouArg = new CodeStruct.POUARG().size();

            pouStruct.setTabVarInOutOffset((short) ofsCaller);
            byte numVarInOut = getVarCount(ladderFile, EnumGroup.VAR_IN_OUT, userFbIecStructMap);
            pouStruct.setNumVarInOut(getVarCount(ladderFile, EnumGroup.VAR_IN_OUT, userFbIecStructMap));
            if (numVarInOut > 0) {
               ofsCaller += numVarInOut * sizePouArg;
            }

            pouStruct.setTabVarInOffset((short) ofsCaller);
            byte numVarIn = getVarCount(ladderFile, EnumGroup.VAR_IN, userFbIecStructMap);
            pouStruct.setNumVarIn(numVarIn);
            if (numVarIn > 0) {
                ofsCaller += numVarIn * sizePouArg;
            }


            pouStruct.setTabVarOutOffset((short) ofsCaller);
            byte numVarOut = getVarCount(ladderFile, EnumGroup.VAR_OUT, userFbIecStructMap);
            pouStruct.setNumVarOut(numVarOut);
            if (numVarOut > 0) {
                ofsCaller += numVarOut * sizePouArg;
            }
            // The stack offsets must be set before writing, because writeObject serialises the
            // whole struct.
            setPouStructVx(pouStruct, ladderFile, mapCodeVar);
            try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream(pouStruct.size())) {
	            pouStruct.writeObject(outputStream);
	            return outputStream;
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        // Null means serialising failed, and buildPouCodeStruct then stores that null as the
        // ladder's binary.
        return null;
    }

	protected void setPouStructVx(PouStruct pouStruct, FileObject ladderFile,
                                        Map<VARIABLE, CodeStruct.CODEVAR> mapCodeVar) {
		// Both offsets come from the reserved variables $STACK_0 and $STACK_INDEXER of this
		// ladder. A missing variable gives offset 0.
		CodeStruct.CODEVAR stackVar = variablesCompiler.getCODEVAR("$STACK_0", mapCodeVar);
		long offset = stackVar == null ? 0 : stackVar.offset.get();
		pouStruct.setStackOffset((int)offset);
		stackVar = variablesCompiler.getCODEVAR("$STACK_INDEXER", mapCodeVar);
		offset = stackVar == null ? 0 : stackVar.offset.get();
		pouStruct.setStackIndexOffset((int)offset);
	}

    /**
     * Counts the variables of one group in the ladder's IecStruct. Files with no IecStruct, such
     * as plain ladders, count 0. The count is narrowed to a byte.
     */
    private byte getVarCount(FileObject ladderFile, EnumGroup group, Map<FileObject, IecStruct> userFbIecStructMap) {
        IecStruct instanceStruct = userFbIecStructMap.get(ladderFile);
        if (instanceStruct != null) {
			List<String> variables = instanceStruct.getVarListByType(group);
			if (!variables.isEmpty()) {
                return (byte) variables.size();
			}
        }
        return 0;
    }

	public List<String> getPouNames() {
		return pouNames;
	}

    /**
     * Gives each called ladder its byte offset inside pous.lps, as a running sum of the previous
     * binaries' sizes. For example, binaries of 100 and 40 bytes get offsets 0 and 100. A ladder
     * with no binary still gets the current offset but adds nothing.
     */
    public void buildPous() {
        List<byte[]> files = new ArrayList<>();
        int offset = 0;
        for (PouInstance pouInstance : pouInstanceList.listOfLadderCalled()) {
            pouInstanceList.setCodeOffsetOf(pouInstance.getLadderSource(), offset);
            ByteArrayOutputStream bin = pouInstance.getLadderBin();
            if (bin != null) {
                offset += bin.size();
                files.add(bin.toByteArray());
            }
        }
        // The file is written only when at least one binary exists.
        if (!files.isEmpty()) {
           Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_LINK_PROGRAM"));
           AbstractCompiler.concatAllToFile(files, POUS_FILE_NAME, workDir);
        }
    }

    /**
    *Processo final de geração da tabela de chamada de programas
    */
    public void buildPouArgs() {
        // Only POU instances that have an argument table receive an offset. For example, tables of
        // 24 and 48 bytes with a table-less instance between them get offsets 0 and 24.
        int offset = 0;
		List<byte[]> files = new ArrayList<>();
		for (PouInstance pou : pouInstanceList.listOfCalled()) {
			ByteArrayOutputStream pouArgFile = pou.getPouArgFile();
			if (pouArgFile != null) {
				pou.setPouArgOffset(offset);
				files.add(pouArgFile.toByteArray());
				offset += pouArgFile.size();
			}
		}
		
		if (!files.isEmpty()) {
			Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_LINK_POUARG"));
            AbstractCompiler.concatAllToFile(files, POUARG_TABLE_FILE_NAME, workDir);
		}
    }
	
	/**
	 * Grows bufferAfterStruct by appendSize bytes and returns the index where the new zero-filled
	 * space starts. For example, an 8-byte buffer extended by 12 becomes 20 bytes and returns 8.
	 * With no buffer it returns 0.
	 */
	private int appendBufferAfterStruct(int appendSize) {
		int start;
		if (bufferAfterStruct == null) {
			bufferAfterStruct = new byte[appendSize];
			start = 0;
		} else {
			byte[] newBuff = new byte[bufferAfterStruct.length + appendSize];
			for (start = 0; start < bufferAfterStruct.length; start++) {
				newBuff[start] = bufferAfterStruct[start];
			}
			bufferAfterStruct = newBuff;
		}
		return start;
	}

	/**
	 * @param link Classe para achar localização da falha
	 * @param ladderFile arquivo utilizado à gerar o icode e objeto
	 * @param cmpInfo dados sobre a geração de código (localização da falha)
	 * @param data Variável à ser convertida
	 * @param cvDst Destino do tipo CODEVAR
	 * @param ioImageList Lista de variáveis de imagem
	 * @return true se a conversão for correta
	 */	
	protected boolean translateCodeVar(
			OutputLinkProvider link,
			FileObject ladderFile,
			CmpInfo cmpInfo, 
			String data, 
			CodeStruct.CODEVAR cvDst,
			Set<CodeStruct.CODEVAR> ioImageList) {

		// Resolves the variable name in the scope of this ladder. cvDst is the CODEVAR field
		// inside the block's CodeStruct that receives the location.
		CodeStruct.CODEVAR cvSrc = (CodeStruct.CODEVAR)variablesCompiler.codeVarOf(data, ladderFile);

		if(cvSrc != null && cvDst != null) {
			cvDst.fill(cvSrc);
			// The ibase value is used as an ordinal of CodeStructVarIBase. Operands in the global
			// input, output or network image are gathered in ioImageList.
			switch(CompilerVar.CodeStructVarIBase.values()[(int)cvDst.ibase.get()])
			{
				case GLOBAL_INPUT:
				case GLOBAL_OUTPUT:
				case GLOBAL_INPUT_NET:
				case GLOBAL_OUTPUT_NET:
					ioImageList.add(cvDst);
					break;
			}
			return true;
		}
		//Não encontrou o CODEVAR, ou o destino não existe:
		analiser.add(link, CompilationAnaliser.Code.E0020, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), data);
		return false;
	}

	/**
	 * @param code ler o objeto de saida
	 * @param fbArgName argumento da função
	 * @param data Variável à ser convertida para enumerado
	 */	
	protected void translateEnum(CodeStruct code, String fbArgName, String data) {
		// Only the text before '=' is the value. For example, 3=Fast yields 3, and text with no
		// '=' is converted whole.
		String valueText;
		int separatorIndex = data.indexOf('=');
		if (separatorIndex >= 0) {
			valueText = ConverterIEC61131.fromIecFormat(data.substring(0, separatorIndex));
		}
		else
			valueText = ConverterIEC61131.fromIecFormat(data);
		// The argument's declared type picks float or integer parsing. Unparsable text silently
		// becomes 0 instead of raising an error.
		if (code.isFloat(fbArgName)) {
			double value;
			try {
				value = Double.parseDouble(valueText);
			} catch (NumberFormatException ex) {
				value = 0;
			}
			code.set(fbArgName, (float)value);
		} else {
			long value;
			try {
				value = Long.parseLong(valueText);
			} catch (NumberFormatException ex) {
				value = 0;
			}
			code.set(fbArgName, value);
		}
	}

    /**
     * Finds the POU instance already made for this variable, refreshes its index and marks it and
     * every later instance of the same variable as called. When none exists yet, a user-FB
     * variable is registered in pouInstanceList, but null is still returned for this call.
     */
    private PouInstance getUserFbPouInstance(VARIABLE variable, FileObject ladderFile) {
        PouInstance pouInstance = pouInstanceList.findKid(variable);
        if (pouInstance != null) {
            pouInstanceList.updateIndexOf(pouInstance);
            pouInstance.setCalled(true);
            PouInstance next = pouInstance;
            while((next = pouInstanceList.findNextKid(variable, next)) != null){
                next.setCalled(true);
            }
		} else {
            IecStruct instance = icodeCompiler.getInstanceIecStruct(variable.getDatatype());
            if (variable.getDatatype().startsWith(IecStructUtils.USERFB_PREFIX))
                pouInstanceList.addUserfbOrCall(variable, null, instance, icodeCompiler.getInstanceLadderFile(instance), ladderFile);
		}
		return pouInstance;
	}

	/**
	 * Função que cria objeto no formato lpc
	 * 
	 * @param ladderFile arquivo utilizado à gerar o icode e objeto
	 * @param icodeFile informações do arquivo icode temporórario
	 * @param compilingList Todos os UserFBs que estão sendo compilados ao mesmo tempo
	 * @param remainingVars a lista de todas as variáveis internas utilizadas que
	 * não são entradas ou saidas digitais, pois as mesmas já foram utilizadas
	 * @return Objeto .lpc
	 */
	protected AbstractMap.SimpleEntry<String, ByteArrayOutputStream> translateICode(
			FileObject ladderFile,
			String[] icodeFile,
			List<FileObject> compilingList, 
			Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars) {

		// These three lists run in parallel: index i holds a tag used as an instance, plus the
		// rung and block where it was first used, for the E0028 duplicate message.
		ArrayList<String> tagInstanceUsed = new ArrayList<>();
		ArrayList<String> rungInstanceUsed = new ArrayList<>();
		ArrayList<String> blockInstanceUsed = new ArrayList<>();

		ByteArrayOutputStream fos = new ByteArrayOutputStream();
		// split takes a regular expression. For main.icd the object file name becomes main.lpc.
		String filename = icodeFile[0].split(".icd")[0] + ".lpc";

		try {
			
			DataObject dataobject = DataObject.find(ladderFile);
			OutputLinkProvider link = dataobject.getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);

			CmpInfo cmpInfo = new CmpInfo();
			cmpInfo.setFileName(icodeFile[0]);

			Set<CodeStruct.CODEVAR> ioImageList = new HashSet<>();

			// The file is marked built before its instructions are walked.
			pouInstanceList.setBuilt(ladderFile);

			// A null list stops this file without creating any object code.
			List<String> instructionList = getInstructionList(icodeFile[1]);
			if (instructionList == null) {
				return null;
			}
			Iterator<String> atomIL = instructionList.iterator();
			while (atomIL.hasNext()) {

				// Each block starts with no trailing bytes, so recipe names from one block never
				// leak into the next.
				bufferAfterStruct = null;

				String fbName = atomIL.next();

				//Controle de flow - caso seja uma quebra de linha ou um erro
				switch (fbName) {
					// A rung marker only advances the rung counter used in messages.
					// FB_UNCONVERTED records an error but keeps going, while [Error] reads the
					// next token as its message and stops the file.
					case "__RUNG__": //Tipo de operação especial - (quebra de linha)
						cmpInfo.nextRung();
						continue;
					case "FB_UNCONVERTED":
						analiser.add(link, CompilationAnaliser.Code.E0080, cmpInfo.file(), cmpInfo.rung());
						continue;
					case "[Error]":
						analiser.add(link, CompilationAnaliser.Code.E0112, atomIL.next(), cmpInfo.file(), cmpInfo.rung());
						return null;
				}

				//Pega os CodeStruct dos blocos - procura tipo que tenha o name e o tag o tipo
				DataObject blockData = getDataObject(fbName);
				if (blockData == null) {
					analiser.add(link, CompilationAnaliser.Code.E0017, cmpInfo.file(), cmpInfo.rung(), fbName);
					return null;
				}
				LadderItemData ladderItemData = blockData.getLookup().lookup(LadderItemData.class);

				cmpInfo.setBlockName(ladderItemData.getDisplayName());

				CodeStruct codeStruct = blockData.getLookup().lookup(CodeStruct.class);
				if (codeStruct == null) {
					analiser.add(link, CompilationAnaliser.Code.E0023, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block());
					return null;
				} else if (codeStruct.getObject(FB_ADDRESS) == null) {
					analiser.add(link, CompilationAnaliser.Code.E0024, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block());
					return null;
				}

				// The block's numeric address is its function-block index times 4. For example,
				// index 5 is written as 20.
				int fbAdd = getFunctionBlockAddress(ladderItemData.getId()) * 4;
				codeStruct.set(FB_ADDRESS, fbAdd); //Grava o endereço do FB (utilizado pelo PLC)

				PouInstance pouInstance = null;
				IecStruct iecStructUserFb = null;
				String instanceName = null;

				
				IecStruct iecStruct = blockData.getLookup().lookup(IecStruct.class);

				// Only blocks that carry an IecStruct take an instance token right after the block
				// name.
				if (iecStruct != null) {
					//Verifica se há Instancia, pois nem todo Bloco possui
					if (atomIL.hasNext()) {
						instanceName = atomIL.next();
					} else {
						analiser.add(link, CompilationAnaliser.Code.E0017, cmpInfo.file(), cmpInfo.rung(), fbName);
						break;
					}

					//Verifica se o Tag utilizado esta invalido ou já utilizado
					boolean repeated = false;
					// A repeated instance tag is reported and the block is still translated, but
					// the tag is not recorded or removed from remainingVars a second time.
					for (int i = 0; i < tagInstanceUsed.size(); i++) {
						String tag = tagInstanceUsed.get(i);
						if (tag.equals(instanceName)) {
							analiser.add(link, CompilationAnaliser.Code.E0028, cmpInfo.file(), instanceName, cmpInfo.rung(), cmpInfo.block(), rungInstanceUsed.get(i), blockInstanceUsed.get(i));
							repeated = true;
							break;
						}
					}

					//Verifica se o TAG da instancia pertence à VARIABLES
					VARIABLE variable = variablesCompiler.variableOf(instanceName, ladderFile);

					if (variable == null) {
						analiser.add(link, CompilationAnaliser.Code.E0003, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), instanceName);
						return null;
					}
					// Non-primitive instance variables take one of two paths: user-FB types
					// (USERFB_PREFIX) are resolved through POU instances, and other types must
					// match the block's own IecStruct name.
					if (!CompilerVar.isDataTypePrimitive(variable)) { //USERFB
						if (variable.getDatatype().startsWith(IecStructUtils.USERFB_PREFIX)) {
                            pouInstance = getUserFbPouInstance(variable, ladderFile);
                            iecStructUserFb = icodeCompiler.getInstanceIecStructPublic(variable.getDatatype());
                            //Substitui o ladderItemData para o externo
                            ladderItemData = new LadderItemData(ladderItemData, iecStructUserFb);
							if (pouInstance == null) {
								analiser.add(link, CompilationAnaliser.Code.E0024, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block());
								return null;
							}
                            // A user FB that has not been compiled yet is translated now,
                            // depth-first, so its instance index is known before this caller is
                            // emitted.
                            if (!pouInstance.isBuilt()) //Remeter à função recursivamente pois USERFB ainda não foi compilado
                                buildObjFile(pouInstance.getLadderSource(), compilingList, remainingVars);

							if (codeStruct.getObject(POU_INDEX) == null) {
								analiser.add(link, CompilationAnaliser.Code.E0024, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block());
								return null;
							}
							// The POU field receives the callee's instance index.
							codeStruct.set(POU_INDEX, pouInstance.getInstanceIndex());
						} else {
							if (!iecStruct.getName().equals(variable.getDatatype())) {
								analiser.add(link, CompilationAnaliser.Code.E0026, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), instanceName);
								return null;
							}

							// Blocks named with FB_CALL_PREFIX also call a user function block, so
							// its POU instance must exist and be compiled first.
							if (blockData.getName().startsWith(WpsCompilerVerifyVariables.FB_CALL_PREFIX)) { //USERFUNCTIONBLOCK
								pouInstance = getUserFbPouInstance(variable, ladderFile);
                                if (pouInstance == null) {
                                    String data = atomIL.next();
                                    analiser.add(link, CompilationAnaliser.Code.E0002, cmpInfo.file(), cmpInfo.rung(), instanceName, data);
									return null;
								}
								if (!pouInstance.isBuilt()) //Remeter à função recursivamente pois USERFUNCTIONBLOCK ainda não foi compilado
                                    buildObjFile(pouInstance.getLadderSource(), compilingList, remainingVars);
                            }

							CodeStruct.CODEVAR instanceCodevar = (CodeStruct.CODEVAR)variablesCompiler.codeVarOf(instanceName, ladderFile);
							CodeStruct.CODEVAR instanceVar = (CodeStruct.CODEVAR)codeStruct.getObject(INSTANCE); //Campo "Instance"
							if (instanceCodevar == null || instanceVar == null) {
								analiser.add(link, CompilationAnaliser.Code.E0003, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), instanceName);
								return null;
							}
							// The Instance field gets the instance variable's full location:
							// offset, base, position, type and length.
							instanceVar.offset.set(instanceCodevar.offset.get());
							instanceVar.ibase.set(instanceCodevar.ibase.get());
							instanceVar.position.set(instanceCodevar.position.get());
							instanceVar.type.set(instanceCodevar.type.get());
							instanceVar.len.set(instanceCodevar.len.get());
						}
					}
					// Only the first use of a tag removes it from remainingVars and records where
					// it appeared.
					if (!repeated) {
						//Utilizou o TAG, remove do remaingVars
						removeVarUsed(remainingVars, instanceName, icodeFile[0].split(".icd")[0]);

						tagInstanceUsed.add(instanceName); //add o tag utilizado na lista
						rungInstanceUsed.add(cmpInfo.rung());
						blockInstanceUsed.add(cmpInfo.block());
					}
				}
				BlockAnaliser blockAnaliser = new BlockAnaliser(link, ladderItemData, variablesCompiler, ladderFile, cmpInfo);

				// A user-FB call builds a POUARG table instead of filling CodeStruct argument
				// fields. Each argument pairs the caller's variable with the FB's member.
				if (iecStructUserFb != null) {
					codeStruct = blockData.getLookup().lookup(CodeStruct.class); // TODO é redundante?
					if(codeStruct == null){
						analiser.add(link, CompilationAnaliser.Code.E0023, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block());
						return null;
					}

					int numArgs = ladderItemData.getArgumentSize();
                    List<CodeStruct.POUARG> args = new ArrayList<>();
                    // Arguments are read up to the declared count, or until the tokens run out,
                    // whichever comes first.
                    for (int argnum = 0; (argnum < numArgs) && (atomIL.hasNext()); argnum++) {
						String data = atomIL.next();
                        blockAnaliser.addArgumentData(data);

                        String fbArgName = iecStructUserFb.getArgumentName(argnum);
						if (fbArgName == null) {
                            analiser.add(link, CompilationAnaliser.Code.E0002, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block());
							return null;
						}
						blockAnaliser.addArgumentName(fbArgName);
						//Utilizou o TAG, remove do remaingVars
						removeVarUsed(remainingVars, data, icodeFile[0].split(".icd")[0]);
						if (blockAnaliser.verifyVariable(argnum, data)) {
							if (blockAnaliser.verifyLength(argnum, data, iecStructUserFb.getVarType(fbArgName))) {
								args.add(translateUserFbCaller(data, iecStructUserFb, argnum, ioImageList, ladderFile, link, cmpInfo));
							}
						}
						// User-FB arguments are always tagged with type code 86, the same code
						// translateArgumentType gives to CODEVAR operands. This makes
						// analiseDataOnArgument apply its variable checks.
						blockAnaliser.addArgumentType((byte) 86);
						analiseDataOnArgument(codeStruct, iecStructUserFb, fbArgName, data, (byte) 86, ladderFile, link, cmpInfo, ladderFile.getNameExt().endsWith(".xfb"));
					}
                    // The table file is named ladder$instance, and its stream is null when there
                    // is no instance or no argument.
                    AbstractMap.SimpleEntry<String, ByteArrayOutputStream> pouArgFile = generatePouArgFile(ladderFile, instanceName, args);
                    if ((pouArgFile != null) && (pouInstance != null)) {
						pouInstance.setPouArgFile(pouArgFile.getValue());
						pouInstance.setPouArgFileName(pouArgFile.getKey());
                        // Later POU instances of the same variable share this table, so each of
                        // them links to the same argument data.
                        if ((pouInstance.getParent() != null) && (pouInstance.isInstance())) {
                            PouInstance next = pouInstance;
					        while((next = pouInstanceList.findNextKid(pouInstance.getVar(), next)) != null){
                                next.setPouArgFile(pouArgFile.getValue());
                                next.setPouArgFileName(pouArgFile.getKey());
                            }
                        }
					}
				} else {
					//Todos os argumentos de entrada e saida (Dados utilizados (VAR, CONST, etc))
					int numArgs = ladderItemData.getArgumentSize();
					// For ordinary blocks, each argument is written into the CodeStruct field
					// named by its position.
					for (int argnum = 0; (argnum < numArgs) && (atomIL.hasNext()); argnum++) {
						String data = atomIL.next();
						blockAnaliser.addArgumentData(data);

						String fbArgName = codeStruct.getArgumentName(argnum);
						if (fbArgName == null) {
                            analiser.add(link, CompilationAnaliser.Code.E0002, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block());
							return null;
						}
						blockAnaliser.addArgumentName(fbArgName);

						AbstractMap.SimpleEntry<Byte, String> argData = translateArgumentType(ladderFile, blockAnaliser, icodeFile[0].split(".icd")[0], argnum, link, cmpInfo, ioImageList, codeStruct, fbArgName, data, compilingList, remainingVars);
						blockAnaliser.addArgumentType(argData.getKey());
						analiseDataOnArgument(codeStruct, null, fbArgName, argData.getValue(), argData.getKey(), ladderFile, link, cmpInfo, ladderFile.getNameExt().endsWith(".xfb"));
					}
					// This call does nothing here and gives subclasses a place to finish the
					// CodeStruct once all its arguments are set.
					fillCodeStruct(codeStruct, blockAnaliser, remainingVars);
				}
				// The block's own analysis is merged into the shared analiser, and the firmware
				// restrictions the block needs are recorded for this ladder.
				blockAnaliser.verify();
				analiser.append(blockAnaliser.getAnaliser());
                blockAnaliser.markRestrictions(fwRestrictions, ladderFile);
				try {
					// Le a struct em  bytes (na ordem que deve ser escrita no objeto)
					codeStruct.write(fos);
					if (bufferAfterStruct != null) {
						fos.write(bufferAfterStruct);
					}
					fos.close();
				} catch (IOException ex) {
					Exceptions.printStackTrace(ex);
					return null;
				}
			}
			// Object code is returned only when the shared analiser holds no errors at all,
			// including errors from earlier files or nested FBs.
			if (analiser.getNumberOfErrors()>0)
				return null;
			Log.Item.CREATED.putItem(filename);
		} catch (DataObjectNotFoundException ex) {
			Exceptions.printStackTrace(ex);
		}

		return new AbstractMap.SimpleEntry<>(filename, fos);
	}

    protected void fillCodeStruct(CodeStruct code, BlockAnaliser blockAnaliser, Map<VARIABLE, Map.Entry<String, FileObject>> remaingVars) {
    }

	/**
	 * Builds one POUARG: var is the caller's variable location, inst is the user FB member's
	 * location, and alloc is the operand size. Lookups that fail are reported with E0020.
	 */
	protected CodeStruct.POUARG translateUserFbCaller(String data, IecStruct iecUserFB, int argnum, Set<CodeStruct.CODEVAR> ioImageList, FileObject ladderFile, OutputLinkProvider link, CmpInfo cmpInfo){
        CodeStruct.POUARG arg = new CodeStruct.POUARG();
        CodeStruct.CODEVAR cvTemp = (CodeStruct.CODEVAR) variablesCompiler.codeVarOf(data, ladderFile);
        if (cvTemp == null)
            analiser.add(link, CompilationAnaliser.Code.E0020, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), data);
	    arg.var.fill(cvTemp);
        cvTemp = variablesCompiler.getUserFBCodeVar(iecUserFB, iecUserFB.getArgumentName(argnum));
        if (cvTemp == null)
            analiser.add(link, CompilationAnaliser.Code.E0020, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), data);
        arg.inst.fill(cvTemp);
        VARIABLE var = variablesCompiler.variableOf(data, ladderFile);
        if (var == null)
            analiser.add(link, CompilationAnaliser.Code.E0020, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), data);
        else {
            // STRING sizes come from the variable's allocation, and other types from their
            // data-type bit width.
            String datatype = var.getDatatype();
            long bits;
            if (datatype.contentEquals("STRING")){
                bits = variablesCompiler.bitsAllocation(var);
            } else {
                bits = variablesCompiler.getBitsOfDataType(var);
            }
            String member = ICode.getTag(data, 1);
            // For a structure member operand, the member's own bit length and data type replace
            // the whole variable's, whenever that length is positive.
            if (!member.isEmpty()) {
                IecStruct is = variablesCompiler.iecStructFrom(data, ladderFile);
                if (is != null){
                    long bits2 = is.getMemberBitLength(member);
                    if (bits2 > 0) {
                        if(bits != bits2)
                            bits = bits2;
                    }
                    datatype = is.getMemberDataType(member);
        		}
        	}
			// STRING operands store their size in bytes, for example 256 bits become 32, and all
			// other types store bits.
			if (datatype.contentEquals("STRING")){
                arg.alloc.set((short)(bits/8));
            } else {
                arg.alloc.set(bits);
            }

			switch (CompilerVar.CodeStructVarIBase.values()[(int)arg.var.ibase.get()]) {
				case GLOBAL_INPUT:
				case GLOBAL_OUTPUT:
				case GLOBAL_INPUT_NET:
				case GLOBAL_OUTPUT_NET:
					ioImageList.add(arg.var);
                    break;
            }
		}

		return arg;
	}

    /**
     * Gera arquivo binário com as descrições do UserFB da classe POUARG
     *
     * @return Nome e arquivo binário POUARG; o arquivo é null se não houver instância ou argumentos
     */
    protected AbstractMap.SimpleEntry<String, ByteArrayOutputStream> generatePouArgFile(FileObject ladderFile, String instance, List<CodeStruct.POUARG> args) {
        ByteArrayOutputStream outputByteStream = null;
        // The name is built even when no table is produced. For example, ladder Main with instance
        // Motor1 gives Main$Motor1.
        String filename = ladderFile.getName() + "$" + instance;
        if ((instance != null) && (!args.isEmpty())) { //Cria/incrementa o arquivo de chamada de paramentros caso seja uma instancia de fb com argumentos
            //TODO fazer uma estrutura para alocar as variaveis e inst em tempo de execucao (A criacao de uma struct nesta versao nao e recomendada)
            ByteBuffer buffer = ByteBuffer.allocate(args.size() * new CodeStruct.POUARG().size());
            for (CodeStruct.POUARG arg : args) {
                if (arg != null)
                    buffer.put(arg.getByteBuffer());
            }
            try {
                outputByteStream = new ByteArrayOutputStream();
                outputByteStream.write(buffer.array());
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return new AbstractMap.SimpleEntry<>(filename, outputByteStream);
    }

	/**
	 * Returns the argument type code together with the data as it should be checked afterwards.
	 * Each kind of operand has its own code: variable 86, recipe 82, log-file name 83, enumerated
	 * value 69, literal 76, and 0 for a rejected operand.
	 */
	protected AbstractMap.SimpleEntry<Byte, String> translateArgumentType(FileObject ladderFile, BlockAnaliser blockAnaliser, String icodeFile0, int argnum, OutputLinkProvider link, CmpInfo cmpInfo, Set<CodeStruct.CODEVAR> ioImageList, CodeStruct code, String fbArgName, String data, List<FileObject> compilingList, Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars)
	{
		byte argtype;
		// CODEVAR fields get a variable's location. The tag counts as used even when verification
		// fails.
		if (code.isCodeVar(fbArgName)) { //VAR do Tipo CODEVAR necessita inserir dados correspondentes à estrurura
			//Utilizou o TAG, remove do remaingVars
			removeVarUsed(remainingVars, data, icodeFile0);
			if (blockAnaliser.verifyVariable(argnum, data)) {
				if (!translateCodeVar(link, ladderFile, cmpInfo, data, (CodeStruct.CODEVAR)code.getObject(fbArgName), ioImageList))
					analiser.add(link, CompilationAnaliser.Code.E0077, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), fbArgName, data);
				argtype = 86;
			} else {
				argtype = 0;
			}
		} else if(code.isCodeRecipe(fbArgName)) {
			if (blockAnaliser.verifyRecipe(argnum, data)) {
				if (!translateRecipe(link, fbArgName, data, code, cmpInfo))
					analiser.add(link, CompilationAnaliser.Code.E0077, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), fbArgName, data);
			}
			argtype = 82;
		} else if (code.getName().equals("ReadLog") || code.getName().equals("CALL")){
			//Lista todos usersevents disponiveis
			translateStringArgument(link, ladderFile, fbArgName, data, code, cmpInfo, compilingList, remainingVars);
			argtype = 83;
		} else { 
			if (data.lastIndexOf('=') >= 0) { // Dados utilizados constantes ou variável que está relacionado para um valor
            	if (blockAnaliser.verifyEnum(argnum, data)) {
                	translateEnum(code, fbArgName, data);
            	}
            	argtype = 69;
			} else if(data.matches("[a-zA-Z]+#.*") //TYPED LITERAL TIME#XXX
					|| data.matches("^[0-9+-.].*") //INITIAL NUMBER -XX.X
					|| data.matches ("(0|1|TRUE|FALSE)") //BOOLEAN
					|| data.matches("([0-9]{1,3}\\.){3}[0-9]{1,3}")) { //IP ADDRESS XXX.XXX.XXX.XXX
				// The converted text replaces data, or null replaces it when the value is out of
				// range.
				data = translateLiteral(link, data, fbArgName, code, cmpInfo);
                argtype = 76;
            } else {
				analiser.add(link, CompilationAnaliser.Code.E0077, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), fbArgName, data);
				argtype = 0;
			}
		}
		return new AbstractMap.SimpleEntry<>(argtype, data);
	}

	protected void analiseDataOnArgument(CodeStruct code, IecStruct instance, String fbArgName, String data, byte argtype, FileObject ladderFile, OutputLinkProvider link, CmpInfo cmpInfo, boolean isUserFb) {
		//Verifica local das variáveis se estão consistente com a função
		boolean invalidType = false;
		// Inside a user FB (an .xfb file), a variable operand may not come from constant or global
		// groups. The $DUMMY tag is exempt.
		if (isUserFb && (argtype == 86)) {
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
			if (invalidType)
				analiser.add(link, CompilationAnaliser.Code.E0036, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), fbArgName, data);
		}
		boolean verifyAccess = false;
		// Outputs and in/out arguments must be writable. For user-FB calls these come from the
		// instance's VAR_IN_OUT and VAR_OUT lists, and for other blocks from the declared argument
		// mode.
		if (code.getName().equalsIgnoreCase(USERFB_BLOCK) && (instance != null)) {
			List<String> varInOutList = instance.getVarListByType(EnumGroup.VAR_IN_OUT);
			varInOutList.addAll(instance.getVarListByType(EnumGroup.VAR_OUT));
			if (varInOutList.contains(fbArgName)) {
				verifyAccess = true;
			}
		} else {
			CodeStruct.ARGMODE argMode = code.getArgMode(fbArgName);
			if ((argMode == CodeStruct.ARGMODE.ARG_IN_OUT) || (argMode == CodeStruct.ARGMODE.ARG_OUT)) {
				verifyAccess = true;
			}
		}
		if (verifyAccess) {
			boolean writable = false;
			if (argtype == 86) {
				VARIABLE var = variablesCompiler.variableOf(data, ladderFile);
				if (var != null) {
					writable = true;
					EnumGroup group = EnumGroup.valueOf(var.getGroup());
					if (group != null) {
						switch (group) {
							case CONSTANT:
							case GLOBAL_LITERAL:
								writable = false;
								break;
							case GLOBAL_SYSTEM:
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
				analiser.add(link, CompilationAnaliser.Code.E0035, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), fbArgName, data);
            }
		}
	}

	/**
	 * @param link Classe para achar localização da falha
	 * @param data Variável à ser convertida
	 * @param fbArgName Nome do argumento
	 * @param code Classe que será convertida
	 * @param cmpInfo dados sobre a geração de código do icode a entrar (compiler info - localização da falha)
	 * @return a string convertida, ou null se estiver fora da faixa
	 */
	protected String translateLiteral(OutputLinkProvider link, String data, String fbArgName, CodeStruct code, CmpInfo cmpInfo) {
		// The range check uses the field's declared data type before any value is stored.
		String dataText = ConverterIEC61131.fromIecFormat(data);
		//Verifica se está no range
		if (!CodeStruct.inRange(code.getDataType(fbArgName), dataText)) {
			analiser.add(link, CompilationAnaliser.Code.E0031, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), fbArgName, dataText);
			return null;
		}
		if (code.isFloat(fbArgName)) {
			double value = 0;
			try {
				value = Double.parseDouble(dataText);
			} catch (NumberFormatException ex) {}
			code.set(fbArgName, (float)value);
		} else {
			long value = 0;
			try {
				if (dataText.matches("([0-9]{1,3}\\.){3}[0-9]{1,3}")) { //STRING IP ADDRESS
					String[] strBytes = dataText.split("\\.");
					long b0 = Long.valueOf(strBytes[0]);
					long b1 = Long.valueOf(strBytes[1]);
					long b2 = Long.valueOf(strBytes[2]);
					long b3 = Long.valueOf(strBytes[3]);
					value = (b0 << 24) | (b1 << 16) | (b2 << 8) | b3;
				}
				else
					value = Long.parseLong(dataText);
			} catch (NumberFormatException ex) {}
			code.set(fbArgName, value);
		}
		return dataText;
	}

	/**
	 * @param link Classe para achar localização da falha
	 * @param fbArgName Nome do argumento
	 * @param fileName Variável à ser convertida
	 * @param code Classe que será convertida
	 * @param cmpInfo dados sobre a geração de código do icode a entrar (compiler info - localização da falha)
	 * @return false se a extensão do arquivo não for CSV
	 */
	protected boolean translateRecipe(OutputLinkProvider link, String fbArgName, String fileName, CodeStruct code, CmpInfo cmpInfo) {
        CodeStruct.CODERECIPE recipe = (CodeStruct.CODERECIPE)code.getObject(fbArgName);
		// An empty name leaves the recipe fields untouched and still returns true.
		if (!fileName.isEmpty()) {
			if(fileName.matches("\\'.+\\'")) //Remove aspas se existir
				fileName = fileName.substring(1, fileName.length() - 1);
			// len counts the name plus one terminating byte. It is measured after the outer quotes
			// are removed and before the default extension is added.
			int len = fileName.length() + 1;
			int pos = fileName.indexOf('\'');
			if (pos >= 0) {
				fileName = fileName.substring(pos+1);
			}
			pos = fileName.indexOf('\'');
			if (pos >= 0) {
				fileName = fileName.substring(0, pos);
			}

			String ext = "CSV";
			pos = fileName.lastIndexOf('.');
			// A name with no dot gets .CSV added. For example, 'mix' becomes mix.CSV, with len 4 +
			// 4 = 8.
			if (pos >= 0) {
				ext=fileName.substring(pos+1);
			} else {
				fileName += ".CSV";
				len += ".CSV".length();
			}
			// Tamanho do nome alinhado em 4 bytes
			int finalLen = len;
			// The stored name length is rounded up to a multiple of 4. For example, a.CSV has len
			// 6, and finalLen becomes 8.
			if (len % 4 != 0) {
				finalLen += 4 - (len % 4);
			}
			len = fileName.length();
			// The extension check is case-sensitive, so ab.csv is rejected with E0064, while the
			// file lookup below uses the upper-cased name.
			if (!"CSV".equals(ext)) {
				analiser.add(link, CompilationAnaliser.Code.E0064, ".CSV", cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), fbArgName);
				return false;
			}
			int iFile = recipeCompiler.findFile(fileName.toUpperCase());
			if (iFile >= 0) {
				int source = recipeCompiler.getSource(iFile);
				// When getSource is 0, the file name itself is stored after the struct with zero
				// padding, and the struct holds only its padded length. Otherwise the struct holds
				// the recipe's offset and element count, and no name.
				if (source == 0) {
					// Nome do arquivo gravado logo após a struct
					int start = appendBufferAfterStruct(finalLen);
					// Bytes past the name are zero. For example, a.CSV fills 5 bytes and pads 3.
					for (int j = 0; j < finalLen; j++) {
						bufferAfterStruct[start + j] = j < len ? (byte)fileName.charAt(j) : 0;
					}
					recipe.dwOfsRecipe.set(0L);
					recipe.wNIndex.set(0);
					recipe.wSizeFileName.set(finalLen);
				} else {
					recipe.dwOfsRecipe.set(recipeCompiler.getOffset(iFile));
					recipe.wNIndex.set(recipeCompiler.getElements(iFile));
					recipe.wSizeFileName.set(0);
				}
				recipe.wSizeStruct.set(recipeCompiler.getSizeStruct(iFile));
			} else {
				analiser.add(link, CompilationAnaliser.Code.E0020, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), fileName);
			}
		}
		return true;
	}

	/**
	 * @param link Classe para achar localização da falha
	 * @param fbArgName Nome do argumento
	 * @param filename Variável à ser convertida
	 * @param code Classe que será convertida
	 * @param cmpInfo dados sobre a geração de código do icode a entrar (compiler info - localização da falha)
	 * @param compilingList Todos os UserFBs que estão sendo compilados ao mesmo tempo
	 * @param remainingVars a lista de todas as variáveis internas utilizadas que
	 * não são entradas ou saidas digitais, pois as mesmas já foram utilizadas
	 * @return true se a operação estiver correta
	 */
    protected boolean translateStringArgument(OutputLinkProvider link, FileObject ladderOwner, String fbArgName, String filename, CodeStruct code, CmpInfo cmpInfo, List<FileObject> compilingList, Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars) {
        // The operand is resolved to the position of the first log-event controller whose log file
        // name matches, ignoring case. For example, a match on the third controller stores 2.
        if (!filename.isEmpty()) {
            if (filename.matches("\\'.+\\'")) { //Remove aspas se existir
                filename = filename.substring(1, filename.length() - 1);
            }
            int index = 0;
            for (AbstractLogEventController c : logEvents) {
                if (c.getLogFileName().equalsIgnoreCase(filename)) {
                    ((CodeStruct.WORD) code.getObject(fbArgName)).set(index);
                    return true;
		}
		index++;
            }
        }
        // Both an empty name and a name with no match end here with E0111.
        analiser.add(link, CompilationAnaliser.Code.E0111, filename, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), fbArgName);
        return false;
    }
}
