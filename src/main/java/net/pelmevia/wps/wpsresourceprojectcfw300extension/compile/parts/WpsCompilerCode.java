/*
 * Turns the intermediate code of each ladder program and user function block into CFW300 object
 * code, then links it into POU images. buildObjFile walks the POU instances called from tasks.
 * Each file's instruction tokens become a stream of filled function block parameter structs and a
 * stream of function block signatures. Called user function blocks are translated first, and every
 * problem goes to one shared CompilationAnaliser. buildPouCodeStruct runs next, giving each built
 * file a header whose size fields match the pieces makePou concatenates. buildPous and
 * buildPouArgs come last, joining the binaries and argument tables into pous.lps and
 * pouArgTable.arg and recording each piece's offset.
 */
package net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.parts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import net.pelmevia.wps.ladderpaletteitemapi.LadderItemListProvider;
import net.pelmevia.wps.ladderpaletteitemapi.api.LadderItemData;
import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct.ARGMODE;
import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct.CODEVARV3;
import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct.POUARGINNERV3;
import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct.POUARGV3;
import net.pelmevia.wps.ladderpaletteitemapi.structs.FbSignature;
import net.pelmevia.wps.ladderpaletteitemapi.structs.IecStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.IecStructUtils;
import net.pelmevia.wps.wpscompiler.AbstractCompiler;
import net.pelmevia.wps.wpscompiler.intermediatecode.WpsCompilerIntermediateCode;
import net.pelmevia.wps.wpscompiler.parts.AbstractCompilerVariables;
import net.pelmevia.wps.wpscompiler.parts.AbstractWpsCompilerCode;
import net.pelmevia.wps.wpscompiler.parts.CmpInfo;
import net.pelmevia.wps.wpscompiler.parts.CompiledFileType;
import net.pelmevia.wps.wpscompiler.parts.PouInstance;
import net.pelmevia.wps.wpscompiler.parts.PouInstanceList;
import net.pelmevia.wps.wpscompilerapi.analiser.CompilationAnaliser;
import net.pelmevia.wps.wpscompilerapi.analiser.OutputLinkProvider;
import net.pelmevia.wps.wpscompilerapi.analiser.WpsCompilerException;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceDevice;
import net.pelmevia.wps.wpsprojectapi.project.utils.ConfigurationUtil;
import net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.struct.PouCodeStruct;
import net.pelmevia.wps.wpsutilities.Log;
import net.pelmevia.wps.wpsutilities.iec61131.ConverterIEC61131;
import net.pelmevia.wps.xmlladderapi.enums.EnumGroup;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

/**
 * Compiler code for the CFW300 target device.
 *
 */
public class WpsCompilerCode extends AbstractWpsCompilerCode {

    //<editor-fold defaultstate="collapsed" desc="constants">
    public static final String POUCALL_SIZE = "SIZE";
    /**
     * Key of the CodeStruct field that translateInstance fills with a user function block call's
     * instance index minus one; a block without this field cannot call a user function block.
     */
    public static final String POU_INDEX = "PouCallIndex";
    public static final String FB_ADDRESS = "FB";
    /**
     * Key of the CodeStruct entry holding the CODEVARV3 that translateInstance points at the
     * instance variable of a standard block call.
     */
    public static final String INSTANCE = "Instance";
    public static final String USERFB_BLOCK = "USERFB"; //name of user fb block 
    
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="private variables">
    private final Resource resource;
    /**
     * Supplies each file's intermediate code, the IecStruct of each user function block and the
     * instance lookups that translateICode and generateVarTable read.
     */
    protected final WpsCompilerIntermediateCode icodeCompiler;
    /**
     * Resolves tag names to VARIABLE and CODEVARV3 entries. It also holds the .vii volatile-init
     * buffers and param-inner buffers that generatePouCodeStruct measures and makePou appends,
     * looked up by file name.
     */
    protected final WpsCompilerVariables_CFW300 varCompiler;
    /**
     * Filled by generateBlockHeader once a file finishes building. Values start at 1 and rise by
     * one, so a callee that finishes before its caller gets the lower index.
     */
    private final Map<FileObject, Long> userFbPouIndexMap = new HashMap<>();
    /**
     * Next index to hand out; it is never reset, so indexes stay distinct for the lifetime of this
     * object.
     */
    private long userFbPouHeaderFreeIndex = 1;
    /**
     * A file is added before its translation and removed after it, so meeting the file here again
     * means it reaches itself through user function block calls.
     */
    private final List<FileObject> userFbCompilingList = new ArrayList<>(); //carries userfb files to detect recursive calls
    /**
     * Header bytes per built file, keyed like the ladder file; written by generatePouCodeStruct
     * and read by makePou for the same file.
     */
    protected final Map<FileObject, ByteArrayOutputStream> pouCodeStructMap = new HashMap<>();
    /**
     * Complete POU binaries produced by makePou; its keys are what getPouNames reports.
     */
    private final Map<FileObject, ByteArrayOutputStream> pouMap = new HashMap<>();
    /**
     * Byte offset of each POU inside pous.lps, filled by buildPous as a running sum.
     */
    private final Map<FileObject, Integer> pouOffsetMap = new HashMap<>();
    /**
     * Per file, the array returned by translateICode. Index 0 is the .lpc name and 1 its parameter
     * stream; index 2 is the .lfs name and 3 its signature stream. Presence here marks the file as
     * translated.
     */
    protected final Map<FileObject, Object[]> sourceObjCodeMap = new HashMap<>();
    /**
     * Keyed by the .lpc file name; holds the CODEVARV3 entries of that object file that lie in a
     * CFW300 IO base.
     */
    private final Map<String, Set<CODEVARV3>> objFileImageMap = new HashMap<>();
    private final FileObject workDir;
    private final List<FileObject> ladderFiles;
    
    public static final String POUS_FILE_NAME = "pous.lps";
    public static final String POUARG_TABLE_FILE_NAME = "pouArgTable.arg";
    /**
     * Shared with the caller. It tracks which files are built, the call tree between instances and
     * their indexes, plus the binaries, code offsets and argument tables assigned here.
     */
    protected PouInstanceList pouInstanceList;
    /**
     * Holds both the .lpcn name bytes and the .lpa padding bytes, each keyed by its own file name.
     */
    private Map<String, ByteArrayOutputStream> mapPouName= new HashMap();
    /**
     * Password bytes keyed by '<name>.lpcp', read back by makePou.
     */
    private Map<String, ByteArrayOutputStream> mapPouPassword = new HashMap();
    /**
     * Collects every error and warning of this compilation. translateICode and buildObjFile test
     * its total error count, so an error in one file also stops later steps.
     */
    private CompilationAnaliser analiser = new CompilationAnaliser();
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="getters / setters">
    /**
     * Get the compilation analiser
     *
     * @return the analiser
     */
    public CompilationAnaliser getAnaliser() {
        return analiser;
    }

    private FileObject getWorkDirectory() {
        return workDir;
    }

    /**
     * Get the POU index table of the user function blocks
     *
     * @return the POU index table
     */
    public Map<FileObject, Long> getUserFbPouIndexMap() {
        return userFbPouIndexMap;
    }

    /**
     * Get the ladder file given the index in the POU index table
     *
     * @param ufbCallIndex - index for the ladder program
     * @return the ladder FileObject
     */
    public FileObject getLadderFile(int ufbCallIndex) {
        
        // Linear search by value over the indexes from generateBlockHeader: if main calls A, index
        // 1 gives A and index 2 gives main. Returns null when no file has that index; each stored
        // Long is unboxed for the comparison with the int.
        for (FileObject ladderFile : userFbPouIndexMap.keySet()) {
            if (userFbPouIndexMap.get(ladderFile) == ufbCallIndex) {
                return ladderFile;
            }
        }
        
        return null;
    }

    /**
     * Get the code offset of each POU
     *
     * @return Map<FileObject, Integer> pouOffsetMap
     */
    public Map<FileObject, Integer> getPouOffsetMap() {
        return pouOffsetMap;
    }

    /**
     * Get the source object code map given the file
     *
     * @return Map<FileObject, Object[]> sourceObjCodeMap
     */
    public Map<FileObject, Object[]> getSourceObjCodeMap() {
        return sourceObjCodeMap;
    }

    /**
     * Returns the set of IO image CODEVARV3 objects for each object file.
     *
     * @return Map<String, Set<CODEVARV3>> objFileImageMap
     */
    public Map<String, Set<CODEVARV3>> getObjFileImageMap() {
        return objFileImageMap;
    }

    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="constructor and build public methods">
    /**
     * Initialize the WpsCompilerCODE FOR the CFW300 target device.
     *
     * @param resource
     * @param equipment
     * @param icodeCompiler - intermediate code created by the compiler
     * @param variablesCompiler - variable translation for the CFW300
     * @param globalLadderItemListProvider
     * @param workDir
     * @param ladderFiles
     * @param pouInstanceList
     */
    public WpsCompilerCode(Resource resource, ResourceDevice equipment, WpsCompilerIntermediateCode icodeCompiler, WpsCompilerVariables_CFW300 variablesCompiler, LadderItemListProvider globalLadderItemListProvider, FileObject workDir, List<FileObject> ladderFiles, PouInstanceList pouInstanceList) {
        super(equipment, globalLadderItemListProvider);
        this.resource = resource;
        this.icodeCompiler = icodeCompiler;
        this.varCompiler = variablesCompiler;
        // The ladder file list is only used to warn, with W0065, about programs that are never
        // built.
        this.ladderFiles = ladderFiles;
        this.workDir = workDir;
        this.pouInstanceList = pouInstanceList;
    }

    /**
     * Build the object file <br>
     * using the data of the intermediate code <br>
     * storing the result in internal data structure <br>
     * the next step is to generate the object file
     * @param remainingVars
     * @throws net.pelmevia.wps.wpscompilerapi.analiser.WpsCompilerException
     */
    public void buildObjFile(Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars) throws WpsCompilerException {
        // Errors found while translating are only collected here; the check below turns them into
        // one exception carrying the whole analiser.
        buildLaddersCalled(remainingVars);

        if (analiser.getNumberOfErrors() > 0) {

            throw new WpsCompilerException(analiser);

        }
        
        // Reached only when no error was recorded.
        pouInstanceList.validateUsed();
    }

    //<editor-fold defaultstate="collapsed" desc="private methods">
    /**
     * Iterates through the ladder file call list and builds it
     *
     * @param remainingVars
     */
    private void buildLaddersCalled(Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars) {

        Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_BUILD_PROGRAM"));

        // Only instances reachable from tasks are built here. Each build also pulls in the user
        // function blocks it calls, through translateInstance.
        for (PouInstance pi : pouInstanceList.listOfCalledFromTasks()) {
            
            // Skipping built instances keeps a file from being translated twice when several tasks
            // or callers reach it; translateICode marks a file built before translating it.
            if (!pi.isBuilt()) {
                
                buildObjFileUserFB(pi.getLadderSource(), remainingVars);
                
            }
            
        }
        
        // Every .xfb in the resource's userfunctionblock folder that no call reached is reported
        // with warning W0075, not an error.
        FileObject userfb_folder = resource.getResourceFolder().getFileObject("userfunctionblock");
        
        List<FileObject> files = ConfigurationUtil.getFilesByExtension(userfb_folder, ".xfb");
        
        for (FileObject ladderFile : files) {
            if (!pouInstanceList.isBuilt(ladderFile)) {
                analiser.add(CompilationAnaliser.Code.W0075, ladderFile.getNameExt());
            }
        }

        // Likewise, W0065 is reported for each listed ladder program never reached from a task.
        for (FileObject ladderFile : ladderFiles) {
            if (!pouInstanceList.isBuilt(ladderFile)) {
                analiser.add(CompilationAnaliser.Code.W0065, ladderFile.getNameExt());
            }
        }
        
    }

    /**
     * Build the user function block object file <br>
     * using the data of the intermediate code <br>
     * storing the result in internal data structure <br>
     * the next step is to generate the object file
     * 
     * @param ladderFile
     * @param remainingVars
     */
    private void buildObjFileUserFB(FileObject ladderFile, Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars) {
        
        // A file already in sourceObjCodeMap is reused as is. A file whose translation returned
        // null never enters the map, so a later call tries it again.
        boolean compiled = sourceObjCodeMap.get(ladderFile) != null;

        if (!compiled) {
            // Finding the file on the in-progress list means its translation led back to itself.
            // E0016 is recorded, with a link to the file's node when one can be found, and nothing
            // is built.
            if (userFbCompilingList.contains(ladderFile)) {                 //recursive call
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

            // Pushing before buildObjFile and popping after it brackets the whole nested build,
            // including callees built from translateInstance.
            userFbCompilingList.add(ladderFile);

            buildObjFile(ladderFile, remainingVars);

            // Runs even when translation failed, so every attempted file gets a call index;
            // callees finish first and get the lower numbers.
            generateBlockHeader(ladderFile);

            userFbCompilingList.remove(ladderFile);
        }

    }
    
    /**
     * Generate the block header file
     *
     * @param ladderFile
     */
    private void generateBlockHeader(FileObject ladderFile) {
        // Example: with the counter at 3, this file gets index 3 and the next file to finish gets
        // 4.
        userFbPouIndexMap.put(ladderFile, userFbPouHeaderFreeIndex);
        userFbPouHeaderFreeIndex++;
    }


    /**
     * Build the object file <br>
     * using the data of the intermediate code <br>
     * storing the result in internal data structure <br>
     * the next step is to generate the object file
     *
     * @param ladderFile
     * @param remainingVars
     */
    private void buildObjFile(FileObject ladderFile, Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars) {
        
        // Files without intermediate code produce nothing and stay out of sourceObjCodeMap.
        String[] icodeFile = icodeCompiler.getSourceICodeMap().get(ladderFile);

        if (icodeFile != null) {

            // A null result means translation hit an error, which the analiser already holds.
            Object[] objFile = translateICode(ladderFile, icodeFile, varCompiler, remainingVars);

            if (objFile != null) {
                sourceObjCodeMap.put(ladderFile, objFile);
            }
            
        }
        
    }

    //</editor-fold>
    
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="pou codestruct building">
    /**
     * Build the POU codestruct for the all the available object file on the
     * building process for the POU file
     */
    public void buildPouCodeStruct() {

        Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_BUILD_HEADERPROGRAM"));

        // The header and the POU binary are made per file in this order. makePou reads the header,
        // name, password and padding buffers that generatePouCodeStruct stores.
        for (FileObject ladderFile : pouInstanceList.listOfLadderBuilt()) {
            
            generatePouCodeStruct(ladderFile);
            
            makePou(ladderFile);
            
        }

    }

    /**
     * Generates the pou codestruct for the ladder source file
     *
     * @param ladderFile
     */
    protected void generatePouCodeStruct(FileObject ladderFile) {
        // Returns without a header for a file that has no object code.
        Object[] objFile = sourceObjCodeMap.get(ladderFile);
        if(objFile == null) return;
        PouCodeStruct poucode = new PouCodeStruct();

        //populate the variable tables of vars in vars out and in vars out
        short varInTabCount = (short) generateVarTable(ladderFile, EnumGroup.VAR_IN);
        poucode.varInTabCount.set(varInTabCount);
        short varInOutTabCount = (short) this.generateVarTable(ladderFile, EnumGroup.VAR_IN_OUT);
        poucode.varInOutTabCount.set(varInOutTabCount);
        short varOutTabCount = (short) this.generateVarTable(ladderFile, EnumGroup.VAR_OUT);
        poucode.varOutTabCount.set(varOutTabCount);
        // Each counted argument gets one POUARGINNERV3 entry in the param-inner table, so the
        // three counts add up to the table length; for example 2 inputs, 1 in-out and 3 outputs
        // give 6 entries.
        short paramInnerTabCount = (short) (varInTabCount + varInOutTabCount + varOutTabCount);

        //acquire the volile file size
        String name = ladderFile.getName() + ".vii";
        // Volatile initial values live in varCompiler under '<name>.vii'. A missing buffer counts
        // as size 0, and makePou then writes nothing for it.
        ByteArrayOutputStream localVolIni = varCompiler.getMapVars().get(name);
        if (localVolIni != null) {
            poucode.volInitValBufSize.set(localVolIni.size());
        } else {
            poucode.volInitValBufSize.set(0);
        }

        // Indexes 1 and 3 of the translateICode array are the parameter and signature streams.
        poucode.fbParamBufSize.set(((ByteArrayOutputStream) objFile[1]).size());
        poucode.fbSignatureBufSize.set(((ByteArrayOutputStream) objFile[3]).size());
        // Generating the password and name buffers here fixes their lengths in the header and also
        // stores the bytes makePou appends later.
        short pouPasswordSize = (short)generatePouPasswordFile(ladderFile);
        poucode.passwordLen.set( pouPasswordSize);
        short pouNameSize = (short)generatePouNameFile(ladderFile);
        poucode.nameLen.set(pouNameSize);
        // The temporary variable size from the instance list is narrowed to short by the casts.
        poucode.tempVarSize.set((short) (int) pouInstanceList.getVxSizeOf(ladderFile));
        
        //acquires the total size of the POU Codestruct
        int size = poucode.size();
        size += paramInnerTabCount * new POUARGINNERV3().size();
        size += poucode.volInitValBufSize.get();
        size += poucode.fbParamBufSize.get();
        size += poucode.fbSignatureBufSize.get();
        size += poucode.passwordLen.get();
        size += poucode.nameLen.get();
        // Padding is computed from the running total so the whole POU ends on a 4-byte boundary;
        // for example a total of 70 adds 2 bytes, giving 72.
        size += generateAlignFile(ladderFile, size);
        
        // The stored size includes the header itself and the padding.
        poucode.size.set(size);
        String filename = ladderFile.getName() + ".lpch";

        try {
            // The header is serialized only after size is set, so the written bytes carry the
            // final value. Closing a ByteArrayOutputStream has no effect, so the stored stream
            // keeps its bytes.
            try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                poucode.write(output);
                pouCodeStructMap.put(ladderFile, output);
            }
            Log.Item.CREATED.putItem(filename);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Generates the POU align file for 32 bits aligment
     *
     * @param ladderFile
     * @param size
     * @return
     */
    protected int generateAlignFile(FileObject ladderFile, int size) {
        String filename = ladderFile.getName() + ".lpa";
        // Bytes needed to reach the next multiple of 4: size 37 gives 4 - 1 = 3, while size 40
        // gives 4, which the next line turns into 0.
        int align = 4 - ( size % 4);
        if(align == 4) align = 0;
        try {
            // The pad bytes are zeros and go into mapPouName under '<name>.lpa', where makePou
            // looks them up.
            byte[] zeros = new byte[align];
            try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                output.write(zeros);
                mapPouName.put(filename, output);
            }
                Log.Item.CREATED.putItem(filename);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    
        return align;
    }
    
    /**
     * Generate the POU name file
     *
     * @param ladderFile
     * @return
     */
    protected int generatePouNameFile(FileObject ladderFile) {
        // getBytes uses the platform default charset, so the limit below applies to the byte
        // count, not the character count.
        byte[] pouName = ladderFile.getName().getBytes();
        // Names longer than 64 bytes are cut to their first 64 bytes. Shorter ones are kept
        // unpadded; 'Main' stays 4 bytes and nameLen becomes 4.
        if(pouName.length > 64){
            pouName = Arrays.copyOf(pouName, 64);
        }
        String filename = ladderFile.getName() + ".lpcn";
        try {
            try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                output.write(pouName);
                mapPouName.put(filename, output);
            }
            Log.Item.CREATED.putItem(filename);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        // The returned length becomes nameLen in the header and matches the bytes makePou appends.
        return pouName.length;
    }
    
    /**
     * Generate the POU password file (the password is empty)
     *
     * @param ladderFile
     * @return
     */
    protected int generatePouPasswordFile(FileObject ladderFile) {
        // The stored password bytes and the returned count feed passwordLen; makePou appends
        // exactly these bytes from mapPouPassword.
        byte[] password = "".getBytes();
        String filename = ladderFile.getName() + ".lpcp";
        try {
            try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                output.write(password);
                mapPouPassword.put(filename, output);
            }
            Log.Item.CREATED.putItem(filename);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        return password.length;
    }
    
    /**
     * Counts the POU args of the given group from the IEC struct formed on the ICODE generation
     *
     * @param ladderFile
     * @param group
     * @return
     */
    protected int generateVarTable(FileObject ladderFile, EnumGroup group) {

        // Counts come from the IecStruct kept by the intermediate code compiler. A file without
        // one counts 0 in every group, which also makes its header table counts 0.
        IecStruct instanceStruct = icodeCompiler.getUserFbIecStructMap().get(ladderFile);
        if (instanceStruct == null) {
            return 0;
        }

        List<String> variables = instanceStruct.getVarListByType(group);

        if (variables.isEmpty()) {
            return 0;
        }

        return variables.size();
    }

    //concatenates the parts of the POU binary of the ladder file
    private void makePou(FileObject ladderFile) {
        // Must run after generatePouCodeStruct for the same file. The header, password, name and
        // padding buffers are fetched from its maps and written without a null check.
        try {
            
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            
            ByteArrayOutputStream pouCodeStructFile = pouCodeStructMap.get(ladderFile);
                outputStream.write(pouCodeStructFile.toByteArray());

            // The param-inner table is optional; nothing is written when varCompiler holds none
            // for this file.
            String paramInnerFile = varCompiler.formatFileName(ladderFile.getName(), CompiledFileType.FileType.POU_PARAMINNER);
            ByteArrayOutputStream innerByte = varCompiler.getMapParamInner().get(paramInnerFile);

            if (innerByte != null) {
                outputStream.write(innerByte.toByteArray());
            }

            // Uses the same '<name>.vii' key that generatePouCodeStruct measured for
            // volInitValBufSize.
            String name = ladderFile.getName() + ".vii";
            ByteArrayOutputStream localVolIni = varCompiler.getMapVars().get(name);

            if (localVolIni != null) {
                outputStream.write(localVolIni.toByteArray());
            }


            // Parameter stream first, then signature stream, matching the order of fbParamBufSize
            // and fbSignatureBufSize in the size sum.
            ByteArrayOutputStream pouFbParamFile = (ByteArrayOutputStream) sourceObjCodeMap.get(ladderFile)[1];
                outputStream.write(pouFbParamFile.toByteArray());

                
                
            ByteArrayOutputStream pouFbSignatureFile = (ByteArrayOutputStream) sourceObjCodeMap.get(ladderFile)[3];
                outputStream.write(pouFbSignatureFile.toByteArray());

                
                
            ByteArrayOutputStream pouPasswordFile = mapPouPassword.get(ladderFile.getName() + ".lpcp");
                outputStream.write(pouPasswordFile.toByteArray());

                
                
            ByteArrayOutputStream pouNameFile = mapPouName.get(ladderFile.getName() + ".lpcn");  
                outputStream.write(pouNameFile.toByteArray());    

                
                
            // Padding comes last, so the POU ends on the 4-byte boundary the header size assumes.
            ByteArrayOutputStream pouAlignFile = mapPouName.get(ladderFile.getName() + ".lpa");  
                outputStream.write(pouAlignFile.toByteArray());
                
            // The binary goes both to pouMap and to the instance list; buildPous reads it back
            // through each PouInstance.
            pouMap.put(ladderFile, outputStream);
            pouInstanceList.setBinaryOf(ladderFile, outputStream);

        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Get the pou names previously build
     *
     * @return 
     */
    public List<String> getPouNames() {
        // The order follows HashMap iteration over pouMap, not build order.
        List<String> list = new ArrayList<>();
        for (FileObject file : pouMap.keySet()) {
            list.add(file.getName());
        }
        return list;
    }
    
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="pous.lps files building">
    /**
     * Builds the file POUS.LPS using the loaded and previously built files from
     * the POU list
     *
     * @param called the list of the calle ladder files
     */
    public void buildPous(List<PouInstance> called) {
        
        ArrayList<byte[]> files = new ArrayList<>();
        int ofs = 0;
        
        // Offsets are running sums of the binaries before each instance. Sizes 120 and 80 give
        // offsets 0 and 120, and a third instance starts at 200.
        for (PouInstance pouInstance : called) { //step 1: build pou information
            
            // The offset is recorded before the null check. An instance without a binary therefore
            // gets the same offset as the one after it and adds no bytes.
            pouOffsetMap.put(pouInstance.getLadderSource(), ofs);
            
            pouInstanceList.setCodeOffsetOf(pouInstance.getLadderSource(), ofs);
            
            ByteArrayOutputStream bin = pouInstance.getLadderBin();
            
            if (bin != null) {
                ofs += bin.size();
                files.add(bin.toByteArray());
            }
            
        }

        Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_LINK_PROGRAM"));

        // Concatenates the collected binaries, in list order, into pous.lps in the work directory.
        AbstractCompiler.concatAllToFile(files, POUS_FILE_NAME, getWorkDirectory());
        
    }

    /**
     * Builds the file POUARGTABLE.arg on the work directory
     *
     * @param called the list of the calle ladder files
     */
    public void buildPouArgs(List<PouInstance> called) {

        int offset = 0;
        List<byte[]> files = new ArrayList<>();
        // Only instances with an argument table get an offset. Tables of 24 and 36 bytes get
        // offsets 0 and 24, and instances between them without a table are skipped.
        for (PouInstance pou : called) {
            ByteArrayOutputStream pouArgFile = pou.getPouArgFile();
            if (pouArgFile != null) {
                pou.setPouArgOffset(offset);
                files.add(pouArgFile.toByteArray());
                offset += pouArgFile.size();
            }
        }

        Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_LINK_POUARG"));

        // Written in the same order the offsets were assigned, into pouArgTable.arg in the work
        // directory.
        AbstractCompiler.concatAllToFile(files, POUARG_TABLE_FILE_NAME, getWorkDirectory());

    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="private methods">
    //<editor-fold defaultstate="collapsed" desc="icode translation methods">    
    /**
     * Translates a the content of the codevar data in the intermediate code
     *
     * @param variablesCompiler
     * @param cmpInfo
     * @param data
     * @param cvDst
     * @param ioImageList
     * @return
     */
    private boolean translateCodeVar(OutputLinkProvider link, AbstractCompilerVariables variablesCompiler, FileObject ladderFile, CmpInfo cmpInfo, String data, CODEVARV3 cvDst, Set<CODEVARV3> ioImageList) {
        // The variable compiler resolves the tag text to its CODEVARV3 in the scope of this file.
        CODEVARV3 cvSrc = (CODEVARV3) variablesCompiler.codeVarOf(data, ladderFile);

        if (cvSrc != null && cvDst != null) {
            // Filling copies the resolved entry into the block's argument slot, which is
            // serialized later with the block parameters.
            cvDst.fill(cvSrc);
            // Entries in a CFW300 IO base are also collected for objFileImageMap.
            if (varCompiler.isIoBaseCFW300(cvDst.ibase.get()) ) {
                ioImageList.add(cvDst);
            }

            return true;
        } else {
            // An unresolved tag records E0020, and the false result makes translateICode drop the
            // whole file.
            analiser.add(link, CompilationAnaliser.Code.E0020, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), data);
        }

        return false;
    }
    
    private void translateEnum(CodeStruct code, String fbArgName, String data) {
        // Enumerated arguments arrive as text containing '='. Only the part before the first '='
        // is converted and parsed; for '2=STOP' only '2' is parsed.
        int n = data.indexOf('=');

        String valueText;

        if (n >= 0) {
            valueText = ConverterIEC61131.fromIecFormat(data.substring(0, n));
        } else {
            valueText = ConverterIEC61131.fromIecFormat(data);
        }

        // Float arguments are stored as float, all others as long. Text that does not parse stores
        // 0 without reporting an error.
        if (code.isFloat(fbArgName)) {
            double value;
            try {
                value = Double.parseDouble(valueText);
            } catch (NumberFormatException ex) {
                value = 0.0;
            }
            code.set(fbArgName, (float) value);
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
     * Translate the intermediate code file to object code file
     *
     * @param icodeFile
     * @param variablesCompiler
     * @param remainingVars
     * @return
     */
    private Object[] translateICode(FileObject ladderFile, String[] icodeFile, AbstractCompilerVariables variablesCompiler, Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars) {
        // The three lists run in parallel: entry i holds an instance tag used in this file and the
        // rung and block of its first use, for the E0028 duplicate message.
        ArrayList<String> tagInstanceUsed = new ArrayList<>();
        ArrayList<String> rungInstanceUsed = new ArrayList<>();
        ArrayList<String> blockInstanceUsed = new ArrayList<>();
        // One FbSignature is reused: each block sets its address and appends it to fosFbSignature,
        // so the stream holds one signature per block, in call order.
        FbSignature fbSignature = new FbSignature();
        ByteArrayOutputStream fosFbSignature = new ByteArrayOutputStream();
        ByteArrayOutputStream fosFbParam = new ByteArrayOutputStream();

        // Every instance of this ladder becomes a parent of each user function block instance it
        // calls.
        List<PouInstance> parents = pouInstanceList.listOfLadder(ladderFile);

        // The link lets analiser messages point at the file's node. When no DataObject is found it
        // stays null, and messages are still recorded.
        OutputLinkProvider link = null;
        try {
            DataObject dataobject = DataObject.find(ladderFile);
            link = dataobject.getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);
        } catch (DataObjectNotFoundException ex) {
            Exceptions.printStackTrace(ex);
        }

        CmpInfo cmpInfo = new CmpInfo();
        cmpInfo.setFileName(icodeFile[0]);
        // For 'main.icd', the name before '.icd' gives 'main.lfs' for signatures and 'main.lpc'
        // for parameters.
        String fileFbSignature = icodeFile[0].split(".icd")[0] + ".lfs";
        String fileFbParam = icodeFile[0].split(".icd")[0] + ".lpc";

        tagInstanceUsed.clear();
        rungInstanceUsed.clear();
        blockInstanceUsed.clear();

        Set<CODEVARV3> ioImageList = new HashSet<>();

        // The file is marked built before translating, even if translation later fails, so callers
        // that check isBuilt do not start it again.
        pouInstanceList.setBuilt(ladderFile);

        // A null instruction list ends translation with no object code.
        List<String> instructionList = getInstructionList(icodeFile[1]);

        if (instructionList == null) {
            return null;
        }

        Iterator<String> atomIL = instructionList.iterator();

        // Tokens are consumed in one pass: either a marker, or a block name followed by an
        // optional instance name and its argument tokens. Each case takes exactly its own tokens,
        // so the next iteration starts at a block name or marker.
        while (atomIL.hasNext()) {
            String fbName = atomIL.next();

            switch (fbName) {
                case "__RUNG__":
                    // Rung markers only advance the rung counter used in messages.
                    cmpInfo.nextRung();
                    break;
                case "FB_UNCONVERTED":
                    analiser.add(link, CompilationAnaliser.Code.E0080, cmpInfo.file(), cmpInfo.rung());
                    break;
                case "[Error]":
                    // The token after '[Error]' is the message text, and the whole file is
                    // abandoned.
                    analiser.add(link, CompilationAnaliser.Code.E0112, atomIL.next(),
                            cmpInfo.file(), cmpInfo.rung());
                    return null;
                default:
                    {
                        // The block name is looked up as a palette DataObject; an unknown name
                        // records E0017 and ends the file.
                        DataObject block = getDataObject(fbName);
                        
                        if (block == null) {
                            analiser.add(link, CompilationAnaliser.Code.E0017, cmpInfo.file(), cmpInfo.rung(), fbName);
                            return null;
                        }
                        
                        LadderItemData ladderItemData = block.getLookup().lookup(LadderItemData.class);
                        
                        cmpInfo.setBlockName(ladderItemData.getDisplayName());
                        
                        //function block address
                        fbSignature.set(getFunctionBlockAddress(ladderItemData.getId()));

                        // The block's CodeStruct holds its parameter fields; argument values are
                        // set into it below and then serialized.
                        CodeStruct fbParam = block.getLookup().lookup(CodeStruct.class);

                        if (fbParam == null) {
                            analiser.add(link, CompilationAnaliser.Code.E0023, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block());
                            return null;
                        }

                        PouInstance pouInstance = null;
                        IecStruct instancePublicUserFb = null;
                        String instanceName = null;
                        // A block whose lookup has an IecStruct takes an instance, and the next
                        // token names the instance variable.
                        IecStruct instance = block.getLookup().lookup(IecStruct.class);

                        if (instance != null) {
                            // A block expecting an instance at the end of the token list records
                            // E0017 and leaves the switch. The loop then ends without writing this
                            // block's parameters.
                            if (!atomIL.hasNext()) {
                                analiser.add(link, CompilationAnaliser.Code.E0017, cmpInfo.file(), cmpInfo.rung(), fbName);
                                break;
                            }

                            instanceName = atomIL.next();
                            boolean repeated = false;

                            // A tag reused as an instance in the same file records E0028 with both
                            // locations, but translation still goes on.
                            for (int i = 0; i < tagInstanceUsed.size(); i++) {
                                String tag = tagInstanceUsed.get(i);
                                if (tag.equals(instanceName)) {
                                    analiser.add(link, CompilationAnaliser.Code.E0028, cmpInfo.file(), instanceName,
                                            cmpInfo.rung(), cmpInfo.block(), rungInstanceUsed.get(i), blockInstanceUsed.get(i));
                                    repeated = true;
                                    break;
                                }
                            }

                            if (!repeated) {

                                // Using a tag as an instance removes it from remainingVars under
                                // this file's name.
                                removeVarUsed(remainingVars, instanceName, icodeFile[0].split(".icd")[0]);

                                tagInstanceUsed.add(instanceName);
                                rungInstanceUsed.add(cmpInfo.rung());
                                blockInstanceUsed.add(cmpInfo.block());
                            }

                            // The instance name must resolve to a VARIABLE; otherwise E0003 ends
                            // the file.
                            VARIABLE var = variablesCompiler.variableOf(instanceName, ladderFile);

                            if (var == null) {
                                analiser.add(link, CompilationAnaliser.Code.E0003, cmpInfo.file(), cmpInfo.rung(),
                                        cmpInfo.block(), instanceName);
                                return null;
                            }

                            // A datatype with the user FB prefix means this call runs another POU,
                            // tracked through pouInstanceList.
                            if (var.getDatatype().startsWith(IecStructUtils.USERFB_PREFIX)) {

                                // An existing child instance for this variable is reused. Its
                                // build order is updated, it is marked called and it becomes a kid
                                // of every parent instance of this file.
                                pouInstance = pouInstanceList.findKid(var);

                                if (pouInstance != null) {
                                    //update build order
                                    pouInstanceList.updateIndexOf(pouInstance);
                                    pouInstance.setCalled(true);
                                    for (PouInstance p : parents) {
                                        p.addKid(pouInstance);
                                    }

                                    // Further instances found by findNextKid for the same variable
                                    // get the same treatment.
                                    PouInstance next = pouInstance;//remain the jumping if it exist
                                    while ((next = pouInstanceList.findNextKid(var, next)) != null) {
                                        next.setCalled(true);
                                        for (PouInstance p : parents) {
                                            p.addKid(next);
                                        }
                                    }

                                } else { //create a new instance for the ladder

                                    // Without an existing instance, a new one is added, tied to
                                    // the user function block's ladder file and to this file as
                                    // caller. A null result records E0024 and ends the file.
                                    final IecStruct inst = icodeCompiler.getInstanceIecStruct(var.getDatatype());

                                    if (var.getDatatype().startsWith(IecStructUtils.USERFB_PREFIX)) {

                                        pouInstance = pouInstanceList.addUserfbOrCall(var, null, inst, icodeCompiler.getInstanceLadderFile(inst), ladderFile);
                                        for (PouInstance p : parents) {
                                            p.addKid(pouInstance);
                                        }

                                    } else {
                                        pouInstance = null;
                                    }
                                    
                                    if (pouInstance == null) {
                                        analiser.add(link, CompilationAnaliser.Code.E0024, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block());
                                        return null;
                                    }
                                    
                                }
                                
                                // From here the palette data is rebuilt from the user function
                                // block's public IecStruct, so the argument count and names below
                                // come from that block.
                                instancePublicUserFb = icodeCompiler.getInstanceIecStruct(var.getDatatype());
                                ladderItemData = new LadderItemData(ladderItemData, instancePublicUserFb);

                            }

                            // Fills the instance or POU index fields in the block's CodeStruct;
                            // for a user function block it also builds the callee first.
                            if (!this.translateInstance(block, instanceName, variablesCompiler, ladderFile, cmpInfo, var, pouInstance, link, remainingVars)) {
                                return null;
                            }
                            
                        }

                        // One BlockAnaliser per block call gathers its argument data, names and
                        // types and checks them in verify.
                        BlockAnaliser blockAnaliser = new BlockAnaliser(link, ladderItemData, varCompiler, ladderFile, cmpInfo);

                        // Arguments of a user function block call are all resolved as variables
                        // and collected as POUARGV3 entries for the instance's argument table.
                        if (instancePublicUserFb != null) { //userfb translation
                            fbParam = block.getLookup().lookup(CodeStruct.class);
                            
                            if (fbParam == null) {
                                analiser.add(link, CompilationAnaliser.Code.E0023, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block());
                                return null;
                            }

                            int numArgs = ladderItemData.getArgumentSize();
                            List<POUARGV3> paramOuter = new ArrayList<>();
                            
                            // The loop stops after numArgs tokens or at the end of the list, so
                            // the following token starts the next block.
                            for (int argnum = 0; argnum < numArgs && atomIL.hasNext(); argnum++) {
                                
                                String data = atomIL.next();
                                
                                blockAnaliser.addArgumentData(data);
                                
                                // Argument names come by position from the callee's IecStruct; a
                                // position with no name records E0002 and ends the file.
                                String fbArgName = instancePublicUserFb.getArgumentName(argnum);
                                
                                if (fbArgName == null) {
                                    analiser.add(link, CompilationAnaliser.Code.E0002, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block());
                                    return null;
                                }
                                
                                blockAnaliser.addArgumentName(fbArgName);
                                
                                removeVarUsed(remainingVars, data, icodeFile[0].split(".icd")[0]);

                                // Only arguments that pass verifyVariable enter the argument
                                // table.
                                if (blockAnaliser.verifyVariable(argnum, data)) {
                                    this.translateParamOuter(data, paramOuter, ioImageList, variablesCompiler, ladderFile, link, cmpInfo);
                                }

                                // User function block arguments are always typed 86, the code
                                // getArgumentType gives a CODEVARV3 argument.
                                blockAnaliser.addArgumentType((byte) 86);

                                // The last flag is true when the file being translated is itself a
                                // .xfb, which restricts the global groups an argument may use.
                                analiseDataOnArgument(fbParam, fbArgName, data, (byte) 86, variablesCompiler, ladderFile, link, cmpInfo, ladderFile.getNameExt().endsWith(".xfb"));

                            }

                            //generate PouArgFile
                            Entry< ByteArrayOutputStream, String> pouArgData = generatePouArgFile(ladderFile, instanceName, paramOuter);

                            // The table is attached to this instance. When the instance has a
                            // parent with a variable, it also goes to every further instance
                            // findNextKid returns for the same variable.
                            if (pouArgData != null && pouInstance != null) {

                                pouInstance.setPouArgFile(pouArgData.getKey());
                                pouInstance.setPouArgFileName(pouArgData.getValue());

                                if (pouInstance.getParent() != null && pouInstance.getParent().getVar() != null) {

                                    PouInstance next = pouInstance;//remain the jumping if it exists
                                    while ((next = pouInstanceList.findNextKid(pouInstance.getVar(), next)) != null) {
                                        next.setPouArgFile(pouArgData.getKey());
                                        next.setPouArgFileName( pouArgData.getValue());
                                    }
                                }
                            }

                        } else {

                            // Standard blocks take their argument names by position from their own
                            // CodeStruct.
                            int numArgs = ladderItemData.getArgumentSize();

                            for (int argnum = 0; argnum < numArgs && atomIL.hasNext(); argnum++) {
                                String data = atomIL.next();
                                
                                blockAnaliser.addArgumentData(data);
                                
                                String fbArgName = fbParam.getArgumentName(argnum);
                                
                                if (fbArgName == null) {
                                    analiser.add(link, CompilationAnaliser.Code.E0002, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block());
                                    return null;
                                }
                                
                                blockAnaliser.addArgumentName(fbArgName);
                                
                                // The type code picks the translation. 86 resolves a variable into
                                // the CODEVARV3 slot, 69 parses an enumerated value, 76 a literal,
                                // and anything else records E0077.
                                byte argtype = getArgumentType(fbParam, fbArgName, data);

                                switch (argtype) {
                                    case 86:
                                        
                                        removeVarUsed(remainingVars, data, icodeFile[0].split(".icd")[0]);
                                        
                                        if (blockAnaliser.verifyVariable(argnum, data)) {
                                            if (!translateCodeVar(link, variablesCompiler, ladderFile, cmpInfo, data, (CODEVARV3) fbParam.getObject(fbArgName),
                                                    ioImageList)) {
                                                return null;
                                            }
                                        }
                                        break;
                                    case 69:
                                        
                                        //translate enumerated
                                        if (blockAnaliser.verifyEnum(argnum, data)) {
                                            this.translateEnum(fbParam, fbArgName, data);
                                        }
                                        break;
                                    case 76:

                                        // The returned text replaces data for the check below; it
                                        // is null when the literal was out of range.
                                        data = translateLiteral(link, data, fbArgName, fbParam, cmpInfo);
                                        break;
                                    default:
                                        analiser.add(link, CompilationAnaliser.Code.E0077, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), fbArgName, data);
                                        break;
                                }
                                
                                blockAnaliser.addArgumentType(argtype);
                                
                                // Checks run for every argument, whatever its type, after the type
                                // code is recorded.
                                analiseDataOnArgument(fbParam, fbArgName, data, argtype, variablesCompiler, ladderFile, link, cmpInfo, ladderFile.getNameExt().endsWith(".xfb"));

                            }
                        }

                        // verify runs after all arguments are added, and its messages are merged
                        // into the shared analiser.
                        blockAnaliser.verify();
                        
                        analiser.append(blockAnaliser.getAnaliser());

                        try {
                            // The parameter struct is serialized right after its arguments are
                            // set, so the stream captures this call's values. Closing a
                            // ByteArrayOutputStream has no effect, so later blocks keep appending.
                            fbParam.write(fosFbParam);
                            fosFbParam.close();
                        } catch (IOException ex) {
                            Exceptions.printStackTrace(ex);
                            return null;
                        }

                        try {
                            // Signatures are appended in the same order, one per block call, so
                            // both streams line up block by block.
                            fbSignature.write(fosFbSignature);
                            fosFbSignature.close();
                        } catch (IOException ex) {
                            Exceptions.printStackTrace(ex);
                            return null;
                        }

                    }

            }

        }

        // The count covers the whole compilation, so an error from any earlier file also makes
        // this one return null.
        if (analiser.getNumberOfErrors() > 0) {
            return null;
        }

        //log the created FB signature and configuration outputs
        Log.Item.CREATED.putItem(fileFbSignature);
        Log.Item.CREATED.putItem(fileFbParam);

        // This layout is read by generatePouCodeStruct and makePou: names at indexes 0 and 2,
        // streams at 1 and 3.
        Object[] objFile = {fileFbParam, fosFbParam, fileFbSignature, fosFbSignature};

        if (objFile != null) {
            // Keyed by the .lpc name, matching what getObjFileImageMap callers look up.
            objFileImageMap.put(fileFbParam, ioImageList);
        }

        return objFile;
    }

    private void translateParamOuter(String data, List<POUARGV3> args, Set<CODEVARV3> ioImageList, AbstractCompilerVariables variablesCompiler, FileObject ladderFile, OutputLinkProvider link, CmpInfo cmpInfo) {
        // Each user function block argument becomes one POUARGV3 whose var copies the caller's
        // resolved CODEVARV3.
        POUARGV3 arg = new POUARGV3(); // create pou argument
        CODEVARV3 argOuter = (CODEVARV3) variablesCompiler.codeVarOf(data, ladderFile);

        // An unresolved tag records E0020.
        if (argOuter == null) {
            analiser.add(link, CompilationAnaliser.Code.E0020, cmpInfo.file(), 
                    cmpInfo.rung(), cmpInfo.block(), data);
        }

        arg.var.fill(argOuter);

        // IO-base arguments go to the file's IO image set, like standard block arguments.
        if (varCompiler.isIoBaseCFW300(arg.var.ibase.get()) ) {
            ioImageList.add(arg.var);
        }

        args.add(arg);
    }

    private Entry< ByteArrayOutputStream, String> generatePouArgFile(FileObject ladderFile, String instance, List<POUARGV3> args) {
        // No table is made without an instance name or when there are no arguments.
        if (instance == null) {
            return null;
        }

        //todo sanitize the file name acquired via instance
        String filename;
        // The file on disk is '<ladder>$<instance>.arg'; the name returned in the entry leaves off
        // '.arg'.
        filename = ladderFile.getName() + "$" + instance + ".arg";

        if (args.isEmpty()) {
            return null;
        }

        //allocate the arg bufffer
        ByteBuffer buffer = ByteBuffer.allocate(args.size() * new POUARGV3().size());

        //read and fill the arg file using the data from the POUARGV3
        for (POUARGV3 arg : args) {
            // The buffer holds args.size() fixed-size entries in argument order; 3 arguments take
            // 3 times the POUARGV3 size.
            if (arg != null) {
                buffer.put(arg.getByteBuffer());
            }
        }

        String fileName = ladderFile.getName() + "$" + instance;
        try {
            //write binary to file
            FileObject outputFileObject = FileUtil.createData(getWorkDirectory(), filename);
            try (OutputStream output = outputFileObject.getOutputStream()) {
                output.write(buffer.array());
            }
            try (ByteArrayOutputStream outputByteStream = new ByteArrayOutputStream()) {
                outputByteStream.write(buffer.array());
                Log.Item.CREATED.putItem(filename);
                return new AbstractMap.SimpleEntry<>(outputByteStream, fileName);
            }
        } catch (IOException ex) {
            // On a write failure the stack trace is printed, and the caller attaches no table.
            Exceptions.printStackTrace(ex);
            return null;
        }
    }

    private byte getArgumentType(CodeStruct code, String fbArgName, String data) {
        byte argtype;
        // data type verification

        //CODEVARV3 is the variable entry
        if (code.isCodeVarV3(fbArgName)) {
            // Any CODEVARV3 field takes a variable, whatever the text looks like.
            argtype = 86;
            
        } else {

            // Otherwise the text decides. '=' marks an enumerated value. Typed forms with '#',
            // text starting with a digit or one of + , - ., 0/1/TRUE/FALSE and dotted number
            // groups count as literals.
            if (data.lastIndexOf('=') >= 0) {
                argtype = 69;
                
            } else if (data.matches("[a-zA-Z]+#.*")) {
                argtype = 76;
                
            } else if (data.matches("^[0-9+-.].*")) {
                argtype = 76;
                
            } else if (data.matches("(0|1|TRUE|FALSE)")) {
                argtype = 76;
                
            } else if (data.matches("([0-9]{1,3}\\.){3}[0-9]{1,3}")) {
                argtype = 76;
                
            } else {
                // Anything else yields 0, which the caller reports as E0077.
                argtype = 0;
                
            }
        }
        return argtype;
    }

    /**
     * Checks whether the data can be used on the argument of the block
     *
     * @param code
     * @param fbArgName
     * @param data
     * @param argtype
     * @param variablesCompiler
     * @param ladderFile
     * @param link
     * @param cmpInfo
     * @param isUserFb
     */
    private void analiseDataOnArgument(CodeStruct code, String fbArgName, String data, byte argtype, AbstractCompilerVariables variablesCompiler, FileObject ladderFile, OutputLinkProvider link, CmpInfo cmpInfo, boolean isUserFb) {

        ARGMODE argMode = code.getArgMode(fbArgName);

        //check if the sources used on a User FB are valid
        boolean invalidType = false;

        // Inside a .xfb, a variable argument from a constant or global group records E0036; the
        // $DUMMY tag is exempt.
        if (isUserFb && argtype == 86) {

            VARIABLE var = variablesCompiler.variableOf(data, ladderFile);

            if (var != null && !var.getTag().equals("$DUMMY")) {

                // EnumGroup.valueOf throws IllegalArgumentException for a group name that is not
                // one of its constants.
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
                        break;
                    default:
                        break;
                }
            }

            if (invalidType) {

                analiser.add(link, CompilationAnaliser.Code.E0036, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), fbArgName, data);

            }
        }

        // Outputs and in-outs need a writable source. A variable is writable unless it is a
        // constant or literal, a system or parameter at %S, or an IO or network tag at %I.
        // Enumerated values count as writable, literals never; a failure records E0035.
        if (argMode == ARGMODE.ARG_IN_OUT || argMode == ARGMODE.ARG_OUT) {
            //check if the sources can be written

            boolean writable = false;

            if (argtype == 86) {

                VARIABLE var = variablesCompiler.variableOf(data, ladderFile);

                if (var != null) {

                    writable = true;
                    // the %S and %I areas cannot be written
                    EnumGroup group = EnumGroup.valueOf(var.getGroup());

                    if (group != null) {
                        switch (group) {
                            case CONSTANT:
                            case GLOBAL_LITERAL:
                                writable = false;
                                break;
                            case GLOBAL_SYSTEM:
                            case GLOBAL_PARAMETER:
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
                            default:
                                break;
                        }
                    }

                }

            } else if (argtype == 69) {
                writable = true;
            }

            if (!writable) {
                analiser.add(link, CompilationAnaliser.Code.E0035, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), fbArgName, data);

            }
        }
    }

    /**
     * Literal number converter
     *
     * @param base
     * @param value
     * @return
     */
    long convertFrom(int base, String value) {
        // Digits are read from the right, each adding its value shifted by the bits already
        // consumed: base 16 '1F' gives 15 + (1 << 4) = 31, and base 2 '101' gives 5.
        long result = 0;
        int shift = 0;

        for (int i = value.length() - 1; i >= 0; i--) {
            char c = value.charAt(i);

            // Bases other than 2, 8 and 16 leave the result at 0.
            switch (base) {
                case 2:   //binario
                    // In base 2 any character other than '1' counts as a zero digit and still
                    // advances the shift. In bases 8 and 16, characters outside the digit set are
                    // skipped without moving the shift.
                    if (c == '1') {
                        result += 1L << shift;
                        shift += 1;
                    } else {
                        shift += 1;
                    }
                    break;
                case 8:   //octal
                    if (c >= '0' && c <= '7') {
                        result += (long) (c - '0') << shift;
                        shift += 3;
                    }
                    break;
                case 16:   //hexadecimal
                    if (c >= '0' && c <= '9') {
                        result += (long) (c - '0') << shift;
                        shift += 4;
                    } else if (c >= 'a' && c <= 'f') {
                        result += (long) (c - 'a' + 10) << shift;
                        shift += 4;
                    } else if (c >= 'A' && c <= 'F') {
                        result += (long) (c - 'A' + 10) << shift;
                        shift += 4;
                    }

                    break;
            }
        }

        return result;
    }

    /**
     * translate the instance put on the call
     *
     * @param block
     * @param instanceName
     * @param variablesCompiler
     * @param ladderFile
     * @param cmpInfo
     * @param var
     * @param link
     * @return
     */
    private boolean translateInstance(DataObject block, String instanceName, AbstractCompilerVariables variablesCompiler, FileObject ladderFile, CmpInfo cmpInfo, VARIABLE var, PouInstance pouInstance, OutputLinkProvider link, Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars) {
        
        if (var == null) {
            
            analiser.add(link, CompilationAnaliser.Code.E0003, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), instanceName);
            
            return false;
        }
        
        //lookup for the block Instance in the CODESTRUCT definition

        if (pouInstance == null) {

            // Standard block: the variable's datatype must equal the block's IecStruct name, else
            // E0026 is recorded.
            IecStruct iecStruct = block.getLookup().lookup(IecStruct.class);

            if (!iecStruct.getName().equals(var.getDatatype())) {
                analiser.add(link, CompilationAnaliser.Code.E0026, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), instanceName);
                return false;
            }

            //CODEVARV3 with the correspondent info to the instance
            CODEVARV3 instanceVar = (CODEVARV3) variablesCompiler.codeVarOf(instanceName, ladderFile);
            CODEVARV3 instance = (CODEVARV3) block.getLookup().lookup(CodeStruct.class).getObject(INSTANCE);

            if (instanceVar == null || instance == null) {
                analiser.add(link, CompilationAnaliser.Code.E0003, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), instanceName);
                return false;
            }

            // The block's Instance entry takes the instance variable's offset, base and type, so
            // the serialized parameters refer to that variable.
            instance.offset.set(instanceVar.offset.get());
            instance.ibase.set(instanceVar.ibase.get());
            instance.type.set(instanceVar.type.get());
            
        } else {

            CodeStruct codeStruct = block.getLookup().lookup(CodeStruct.class);
            
            // User function block call: the block needs a PouCallIndex field, else E0024 is
            // recorded.
            if (codeStruct.getObject(POU_INDEX) == null) {
                
                analiser.add(link, CompilationAnaliser.Code.E0024, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block());
                
                return false;
            }

            if (!pouInstance.isBuilt()) {
                
                // The callee is built before its index is read, through buildObjFileUserFB, which
                // also catches recursive calls.
                buildObjFileUserFB(pouInstance.getLadderSource(), remainingVars);
                
            }
            
            // The stored index is the instance index minus one; instance index 3 is written as 2.
            codeStruct.set(POU_INDEX, pouInstance.getInstanceIndex() - 1);

        }

        return true;
    }

    /**
     * translate literal number variable to normalize the string sent
     *
     * @param data
     * @param fbArgName
     * @param cmpInfo
     */
    private String translateLiteral(OutputLinkProvider link, String data, String fbArgName, CodeStruct code, CmpInfo cmpInfo) {

        // The literal is converted from IEC form and range-checked against the argument's data
        // type. Out of range records E0031 and returns null without setting the field.
        String dataText = ConverterIEC61131.fromIecFormat(data);

        if (!CodeStruct.inRange(code.getDataType(fbArgName), dataText)) {
            analiser.add(link, CompilationAnaliser.Code.E0031, cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), fbArgName, dataText);

            return null;
        }

        if (code.isFloat(fbArgName)) {
            double value = 0;
            
            // A float that does not parse leaves 0.
            try {value = Double.parseDouble(dataText);} catch (NumberFormatException e) {}
            
            code.set(fbArgName, (float) value);
        } else {
            
            long value = 0;
            try {
                // Dotted four-part numbers pack into one long with the first part highest: parts
                // 1, 2, 3 and 4 give 16909060.
                if(dataText.matches("([0-9]{1,3}\\.){3}[0-9]{1,3}") ){
                    String[] strBytes = dataText.split("\\.");
                    long b0 = Long.valueOf(strBytes[0]);
                    long b1 = Long.valueOf(strBytes[1]);
                    long b2 = Long.valueOf(strBytes[2]);
                    long b3 = Long.valueOf(strBytes[3]);
                    
                    value = (b0 << 24)  | (b1 << 16) | (b2 << 8) | b3;
                }else{
                    // Any other text is parsed as a decimal long; a parse failure stores 0 without
                    // a message.
                    value = Long.parseLong(dataText);
                }
                
            } catch (NumberFormatException e) {}
            
            code.set(fbArgName, value);
        }
        
        return dataText;
    }
    //</editor-fold>
    
    
    //</editor-fold>
}
