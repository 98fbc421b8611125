/*
 * Turns the intermediate code of each compiled ladder into one binary POU image, then links those
 * images and their argument tables into two output files in the work directory. build first runs
 * the inherited build, which fills sourceObjCodeMap, and then calls three steps in a fixed order.
 * buildPouCodeStruct works out a header for each built ladder and creates its password, name and
 * align sections as side effects. makePou then joins the header and those sections and stores the
 * result in the shared pouInstanceList. buildPous and buildPouArgs read those binaries and
 * argument files back, record each instance's byte offset, and write pous.lps and pouArgTable.arg.
 */
package net.pelmevia.wpsresourceprojectdrive.cfw300.parts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.pelmevia.wps.ladderpaletteitemapi.LadderItemListProvider;
import net.pelmevia.wps.ladderpaletteitemapi.api.LadderItemData;
import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.IecStruct;
import net.pelmevia.wps.wpscompiler.AbstractCompiler;
import net.pelmevia.wps.wpscompiler.intermediatecode.WpsCompilerIntermediateCode;
import net.pelmevia.wps.wpscompiler.parts.AbstractBlockAnaliser;
import net.pelmevia.wps.wpscompiler.parts.AbstractCompilerCode;
import net.pelmevia.wps.wpscompiler.parts.AbstractCompilerVariables;
import net.pelmevia.wps.wpscompiler.parts.CmpInfo;
import net.pelmevia.wps.wpscompiler.parts.CompiledFileType;
import net.pelmevia.wps.wpscompiler.parts.PouInstance;
import net.pelmevia.wps.wpscompiler.parts.PouInstanceList;
import net.pelmevia.wps.wpscompilerapi.analiser.CompilationAnaliser;
import net.pelmevia.wps.wpscompilerapi.analiser.OutputLinkProvider;
import net.pelmevia.wps.wpscompilerapi.analiser.WpsCompilerException;
import net.pelmevia.wps.wpsprojectapi.ResourceDevice;
import net.pelmevia.wps.wpsutilities.Log;
import net.pelmevia.wps.xmlladderapi.enums.EnumGroup;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wpsresourceprojectdrive.cfw300.struct.PouCodeStruct;

import org.openide.filesystems.FileObject;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

/**
 * Works with the V3 code structures: argument and variable handling casts generic values to
 * CODEVARV3 and POUARGV3, so it fails with a ClassCastException if other struct types are passed
 * in.
 */
public class WpsCompilerCode extends AbstractCompilerCode {

    protected final WpsCompilerIntermediateCode icodeCompiler;
    protected final WpsCompilerVariables_CFW300 variablesCompiler;
    /**
     * Filled by the inherited build, keyed by ladder file; index 0 of each list is read as the FB
     * parameter section and index 1 as the FB signature section.
     */
    protected final Map<FileObject, List<ByteArrayOutputStream>> sourceObjCodeMap;
    private final FileObject workDir;
    public static final String POUS_FILE_NAME = "pous.lps";
    public static final String POUARG_TABLE_FILE_NAME = "pouArgTable.arg";
    protected PouInstanceList pouInstanceList;
    /**
     * Holds both the name streams (".lpcn") and the align streams (".lpa"), keyed by file name;
     * makePou looks up both kinds here.
     */
    private final Map<String, ByteArrayOutputStream> mapPouName;
    /**
     * Password streams keyed by "<ladder>.lpcp", written by generatePouPasswordFile and read back
     * by makePou.
     */
    private final Map<String, ByteArrayOutputStream> mapPouPassword;
    private final CompilationAnaliser analiser;

    public CompilationAnaliser getAnaliser() {
        return analiser;
    }

    private FileObject getWorkDirectory() {
        return workDir;
    }

    public WpsCompilerCode(ResourceDevice equipment, WpsCompilerIntermediateCode icodeCompiler, WpsCompilerVariables_CFW300 variablesCompiler,
            LadderItemListProvider globalLadderItemListProvider, FileObject workDir, PouInstanceList pouInstanceList) {
        super(equipment, globalLadderItemListProvider);
        this.icodeCompiler = icodeCompiler;
        this.variablesCompiler = variablesCompiler;
        this.workDir = workDir;
        this.pouInstanceList = pouInstanceList;
        this.sourceObjCodeMap = new HashMap<>();
        this.mapPouName = new HashMap<>();
        this.mapPouPassword = new HashMap<>();
        this.analiser = new CompilationAnaliser();
    }

    /**
     * The order matters: the inherited build must fill sourceObjCodeMap before the headers are
     * built, and buildPous reads the binaries that buildPouCodeStruct stores.
     */
    public void build(Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars, AbstractBlockAnaliser.FirmwareRestrictions firmwareRestrictions)
            throws WpsCompilerException {
        super.build(sourceObjCodeMap, icodeCompiler, variablesCompiler, remainingVars, pouInstanceList, analiser, firmwareRestrictions);
        buildPouCodeStruct();
        buildPous();
        buildPouArgs();
    }

    /**
     * Build pou code struct and their respective files
     *
     * @throws WpsCompilerException
     */
    public void buildPouCodeStruct() throws WpsCompilerException {
        Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_BUILD_HEADERPROGRAM"));
        for (FileObject ladderFile : pouInstanceList.listOfLadderBuilt()) {
            List<ByteArrayOutputStream> icodeOutputStreams = sourceObjCodeMap.get(ladderFile);
            // Ladders with an empty intermediate code list get no header and no binary, so
            // buildPous later counts them as contributing zero bytes.
            if (!icodeOutputStreams.isEmpty()) {
                ByteBuffer poucode = generatePouCodeStruct(ladderFile, icodeOutputStreams);
                // The ".lpch" name is only logged; the header bytes reach the pou instance list
                // through makePou, not through a file of that name.
                String filename = ladderFile.getName() + ".lpch";
                Log.Item.CREATED.putItem(filename);
                makePou(ladderFile, poucode);
            }
        }
    }

    /**
     * Generates pou code struct for that ladderFile and their respective files
     *
     * @param ladderFile, file used to generate pou code struct
     * @param icodeOutputStreams, pou code struct binary files
     * @return pou code struct
     */
    protected ByteBuffer generatePouCodeStruct(FileObject ladderFile, List<ByteArrayOutputStream> icodeOutputStreams) {
        final PouCodeStruct poucode = new PouCodeStruct();
        // Each count is the size of that group's variable list in the ladder's IecStruct, or 0
        // when the ladder has none; the short cast keeps only the low 16 bits.
        short numVarIn = (short) generateVarTable(ladderFile, EnumGroup.VAR_IN);
        poucode.varInTabCount.set(numVarIn);
        short numVarInOut = (short) generateVarTable(ladderFile, EnumGroup.VAR_IN_OUT);
        poucode.varInOutTabCount.set(numVarInOut);
        short numVarOut = (short) generateVarTable(ladderFile, EnumGroup.VAR_OUT);
        poucode.varOutTabCount.set(numVarOut);
        // Each counted variable takes one POUARGINNERV3 entry in the inner parameter table, which
        // is why the total is multiplied by that entry size below.
        short paramInnerTabCount = (short) (numVarIn + numVarInOut + numVarOut);
        String name = ladderFile.getName().concat(".vii");
        // The ".vii" lookup matches the one in makePou, so a missing initial-value buffer adds 0
        // here and is also skipped there.
        ByteArrayOutputStream localVolIni = variablesCompiler.getMapVars().get(name);
        if (localVolIni != null) {
            poucode.volInitValBufSize.set(localVolIni.size());
        } else {
            poucode.volInitValBufSize.set(0);
        }
        poucode.fbParamBufSize.set(icodeOutputStreams.get(0).size());
        poucode.fbSignatureBufSize.set(icodeOutputStreams.get(1).size());

        // The password and name sections are created now because their lengths belong in the
        // header; makePou later reads the same streams back from the maps.
        short pouPasswordSize = (short) generatePouPasswordFile(ladderFile);
        poucode.passwordLen.set(pouPasswordSize);
        short pouNameSize = (short) generatePouNameFile(ladderFile);
        poucode.nameLen.set(pouNameSize);
        poucode.tempVarSize.set((short) (int) pouInstanceList.getVxSizeOf(ladderFile));

        // The total is header plus inner table plus every section, in the same order in which
        // makePou writes them.
        int size = poucode.size();
        size += paramInnerTabCount * new CodeStruct.POUARGINNERV3().size();
        size += poucode.volInitValBufSize.get();
        size += poucode.fbParamBufSize.get();
        size += poucode.fbSignatureBufSize.get();
        size += poucode.passwordLen.get();
        size += poucode.nameLen.get();

        // Padding has to be added last because it depends on the final unpadded total; the stored
        // size therefore always ends up a multiple of 4.
        size += generateAlignFile(ladderFile, size);
        poucode.size.set(size);

        return poucode.getByteBuffer();
    }

    /**
     * Generates align file
     *
     * @param ladderFile, file used to generate align file
     * @param size, current struct size
     * @return align file size
     */
    protected int generateAlignFile(FileObject ladderFile, int size) {
        String filename = ladderFile.getName() + ".lpa";
        // For example, a total of 102 gives 102 % 4 = 2 and so 2 padding bytes, making 104; a
        // total of 100 gives 4, which is reset to 0.
        int align = 4 - (size % 4);
        if (align == 4) {
            align = 0;
        }
        byte[] zeros = new byte[align];
        try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            output.write(zeros);
            // The align stream is stored in mapPouName under "<ladder>.lpa", which is where
            // makePou looks for it.
            mapPouName.put(filename, output);
            net.pelmevia.wps.wpsutilities.Log.Item.CREATED.putItem(filename);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        return align;
    }

    /**
     * Generates pou name file
     *
     * @param ladderFile, file used to generate pou name file
     * @return pou name file size
     */
    protected int generatePouNameFile(FileObject ladderFile) {
        // The bytes come from the platform default charset and are cut to at most 64 bytes, so the
        // returned length always equals the bytes stored.
        byte[] pouName = ladderFile.getName().getBytes();
        if (pouName.length > 64) {
            pouName = Arrays.copyOf(pouName, 64);
        }
        String filename = ladderFile.getName() + ".lpcn";
        try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            output.write(pouName);
            mapPouName.put(filename, output);
            net.pelmevia.wps.wpsutilities.Log.Item.CREATED.putItem(filename);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        return pouName.length;
    }

    /**
     * Generates pou password file
     *
     * @param ladderFile, file used to generate pou password file
     * @return pou password file size
     */
    protected int generatePouPasswordFile(FileObject ladderFile) {
        byte[] password = "".getBytes();
        String filename = ladderFile.getName() + ".lpcp";
        // The stored bytes and the returned length come from the same array, so passwordLen in the
        // header always matches the section that makePou appends.
        try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            output.write(password);
            mapPouPassword.put(filename, output);
            Log.Item.CREATED.putItem(filename);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        return password.length;
    }

    /**
     * Counts the pou variables of the given group
     *
     * @param ladderFile, file whose variables are counted
     * @param group, variable type
     * @return number of variables
     */
    protected int generateVarTable(FileObject ladderFile, EnumGroup group) {
        IecStruct instanceStruct = icodeCompiler.getUserFbIecStructMap().get(ladderFile);
        // A ladder without an IecStruct in the user FB map has no variables in any group.
        if (instanceStruct == null) {
            return 0;
        }
        List<String> variables = instanceStruct.getVarListByType(group);
        if (variables.isEmpty()) {
            return 0;
        }
        return variables.size();
    }

    /**
     * Concatenates all pou sections
     *
     * @param ladderFile, file used to concatenate sections
     * @param poucode, pou code struct used to concatenate
     */
    private void makePou(FileObject ladderFile, ByteBuffer poucode) {
        // The sections are written in the same order in which generatePouCodeStruct sums their
        // sizes, so the size field in the header matches the joined bytes.
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            WritableByteChannel channel = Channels.newChannel(outputStream);
            // Writing through the channel copies the header buffer's remaining bytes, from its
            // current position to its limit.
            channel.write(poucode);
            String paramInnerFile = variablesCompiler.formatFileName(ladderFile.getName(), CompiledFileType.FileType.POU_PARAMINNER);
            ByteArrayOutputStream innerByte = variablesCompiler.getMapParamInner().get(paramInnerFile);
            // A missing inner parameter stream is skipped rather than treated as an error; the
            // password, name and align streams are read without null checks because
            // generatePouCodeStruct has just created them.
            if (innerByte != null) {
                outputStream.write(innerByte.toByteArray());
            }
            String name = ladderFile.getName().concat(".vii");
            ByteArrayOutputStream localVolIni = variablesCompiler.getMapVars().get(name);
            if (localVolIni != null) {
                outputStream.write(localVolIni.toByteArray());
            }
            ByteArrayOutputStream pouFbParamFile = sourceObjCodeMap.get(ladderFile).get(0);
            outputStream.write(pouFbParamFile.toByteArray());
            ByteArrayOutputStream pouFbSignatureFile = sourceObjCodeMap.get(ladderFile).get(1);
            outputStream.write(pouFbSignatureFile.toByteArray());
            ByteArrayOutputStream pouPasswordFile = mapPouPassword.get(ladderFile.getName() + ".lpcp");
            outputStream.write(pouPasswordFile.toByteArray());
            ByteArrayOutputStream pouNameFile = mapPouName.get(ladderFile.getName() + ".lpcn");
            outputStream.write(pouNameFile.toByteArray());
            ByteArrayOutputStream pouAlignFile = mapPouName.get(ladderFile.getName() + ".lpa");
            outputStream.write(pouAlignFile.toByteArray());
            // The joined image is handed to the pou instance list, where buildPous reads it as the
            // instance's binary file.
            pouInstanceList.setBinaryOf(ladderFile, outputStream);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Returns the names of all built pous
     *
     * @return pou names
     */
    public List<String> getPouNames() {
        // Only ladders that have been built are listed, in the order the pou instance list returns
        // them.
        return pouInstanceList.listOfLadderBuilt()
                .stream()
                .map(f -> f.getName())
                .collect(Collectors.toList());
    }

    /**
     * Builds POUs file
     */
    public void buildPous() {
        ArrayList<byte[]> files = new ArrayList<>();
        int ofs = 0;
        // The offset is recorded before the binary's size is added, so each instance gets the
        // start of its own code. For example, binaries of 40 and 24 bytes get offsets 0 and 40,
        // and a following instance with no binary also gets 64 but adds no bytes.
        for (PouInstance pouInstance : pouInstanceList.listOfLadderCalled()) {
            pouInstanceList.setCodeOffsetOf(pouInstance.getSourceFile(), ofs);
            ByteArrayOutputStream bin = pouInstance.getBinaryFile();
            if (bin != null) {
                ofs += bin.size();
                files.add(bin.toByteArray());
            }
        }
        Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_LINK_PROGRAM"));
        AbstractCompiler.concatAllToFile(files, POUS_FILE_NAME, getWorkDirectory());
    }

    /**
     * Builds POU_ARG file
     */
    public void buildPouArgs() {
        int offset = 0;
        List<byte[]> files = new ArrayList<>();
        // An offset is given only to instances that have an argument file. With files of 12 and 8
        // bytes and an instance without a file between them, the offsets are 0 and 12, and the
        // middle instance keeps whatever offset it already had.
        for (PouInstance pou : pouInstanceList.listOfCalled()) {
            ByteArrayOutputStream pouArgFile = pou.getPouArgFile();
            if (pouArgFile != null) {
                pou.setPouArgOffset(offset);
                files.add(pouArgFile.toByteArray());
                offset += pouArgFile.size();
            }
        }
        Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_LINK_POUARG"));
        AbstractCompiler.concatAllToFile(files, POUARG_TABLE_FILE_NAME, getWorkDirectory());
    }

    /**
     * Copies the source variable into the destination and adds the destination to the IO image set
     * only when the variables compiler treats its ibase as an IO base.
     */
    protected <T> void fillIoImageList(AbstractCompilerVariables variablesCompiler, T cvSrc, T cvDst, Set<T> ioImageList) {
        CodeStruct.CODEVARV3 cvDestV3 = (CodeStruct.CODEVARV3) cvDst;
        cvDestV3.fill((CodeStruct.CODEVARV3) cvSrc);
        if (variablesCompiler.isIoBase(cvDestV3.ibase.get())) {
            ioImageList.add(cvDst);
        }
    }

    @Override
    protected BlockAnaliser createBlockAnaliser(OutputLinkProvider linkProvider, LadderItemData ladderItemData,
            AbstractCompilerVariables variablesCompiler, FileObject ladderFile, CmpInfo info) {
        return new BlockAnaliser(linkProvider, ladderItemData, variablesCompiler, ladderFile, info);
    }

    /**
     * Looks up the outer variable for the given text in this ladder and reports E0020 with file,
     * rung, block and text when the lookup returns null. The result is a new POUARGV3 whose var is
     * filled from that variable and is added to the IO image set when its ibase is an IO base.
     */
    protected final <T, V> T translateParamOuter(String data, IecStruct iecUserFB, int argnum,
            Set<V> ioImageList, AbstractCompilerVariables variablesCompiler,
            FileObject ladderFile, OutputLinkProvider link, CmpInfo cmpInfo,
            CompilationAnaliser analiser) {

        CodeStruct.POUARGV3 arg = new CodeStruct.POUARGV3();
        CodeStruct.CODEVARV3 argOuter = (CodeStruct.CODEVARV3) variablesCompiler.codeVarOf(data, ladderFile);
        if (argOuter == null) {
            analiser.add(link, CompilationAnaliser.Code.E0020, new String[]{cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), data});
            return null;
        }
        arg.var.fill(argOuter);

        if (variablesCompiler.isIoBase(arg.var.ibase.get())) {
            ioImageList.add(arg.var);
        }
        return (T) arg;
    }

    /**
     * Classifies an argument and returns its type code with its data: 'V' for a code variable, 'E'
     * for an enum, 'L' for a literal and 0 with E0077 for anything else. For a literal, the
     * returned data is whatever translateLiteral returns rather than the input text.
     */
    protected <T> AbstractMap.SimpleEntry<Byte, String> translateArgumentType(
            Map<FileObject, List<ByteArrayOutputStream>> sourceObjCodeMap,
            WpsCompilerIntermediateCode icodeCompiler,
            PouInstanceList pouInstanceList,
            FileObject ladderFile,
            AbstractBlockAnaliser blockAnaliser,
            AbstractCompilerVariables variablesCompiler,
            String icodeFile0,
            int argnum,
            OutputLinkProvider link,
            CmpInfo cmpInfo,
            Set<T> ioImageList,
            CodeStruct code,
            String fbArgName,
            String data,
            List<FileObject> compilingList,
            Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars,
            ByteArrayOutputStream bufferAfterStruct,
            CompilationAnaliser analiser,
            AbstractBlockAnaliser.FirmwareRestrictions firmwareRestrictions) {
        byte argtype;
        // The field type is checked before the data text, so an argument slot declared as a code
        // variable is always handled as a variable, even if its text contains '='.
        if (code.isCodeVarV3(fbArgName)) {
            // The variable is removed from remainingVars before verification, so it is removed
            // even when verifyVariable rejects it.
            removeVarUsed(remainingVars, data, icodeFile0);
            if (blockAnaliser.verifyVariable(argnum, data)) {
                if (!translateCodeVar(link, variablesCompiler, ladderFile, cmpInfo, data, code.getObject(fbArgName), ioImageList, analiser)) {
                    analiser.add(link, CompilationAnaliser.Code.E0077, new String[]{cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), fbArgName, data});
                }
            }
            argtype = 'V';

        } else if (data.lastIndexOf((int) '=') >= 0) {//enum
            if (blockAnaliser.verifyEnum(argnum, data)) {
                translateEnum(code, fbArgName, data);
            }
            argtype = 'E';
        } else if (data.matches("[a-zA-Z]+#.*") || data.matches("^[0-9+-.].*")
                || data.matches("(0|1|TRUE|FALSE)")
                || data.matches("([0-9]{1,3}\\.){3}[0-9]{1,3}")) {
            data = translateLiteral(link, data, fbArgName, code, cmpInfo, analiser);
            argtype = 'L';

        } else {
            analiser.add(link, CompilationAnaliser.Code.E0077, new String[]{cmpInfo.file(), cmpInfo.rung(), cmpInfo.block(), fbArgName, data});
            argtype = 0;
        }
        return new AbstractMap.SimpleEntry<>(argtype, data);
    }

    protected final <T> ByteBuffer getPouArgBuffer(List<T> args) {
        // Room is reserved for every argument, including null ones, but nulls are skipped, so with
        // three arguments and one null only the first two entry sizes are written and the buffer's
        // position stops there.
        final ByteBuffer buffer = ByteBuffer.allocate(args.size() * new CodeStruct.POUARGV3().size());
        args.stream()
                .filter(arg -> arg != null)
                .forEachOrdered(arg -> buffer.put(((CodeStruct.POUARGV3) arg).getByteBuffer()));
        return buffer;
    }

    /**
     * Converts a value written in the given base to decimal
     *
     * @param base
     * @param value
     * @return value in decimal
     */
    protected static long convertFrom(int base, String value) {
        // Digits are read from the right, each one raising the shift. In base 16 "1F" gives 15,
        // then 1 << 4 = 16, for 31. In base 2 any character other than '1' counts as a zero digit,
        // while bases 8 and 16 skip characters outside their digit set without shifting. Any other
        // base returns 0.
        long result = 0;
        int shift = 0;
        for (int i = value.length() - 1; i >= 0; i--) {
            char c = value.charAt(i);
            switch (base) {
                case 2:
                    if (c == '1') {
                        result += 1L << shift;
                        shift++;
                    } else {
                        shift++;
                    }
                    break;
                case 8:
                    if (c >= '0' && c <= '7') {
                        result += (long) (c - '0') << shift;
                        shift += 3;
                    }
                    break;
                case 16:
                    if (c >= '0' && c <= '9') {
                        result += (long) (c - '0') << shift;
                        shift += 4;
                    } else if (c >= 'a' && c <= 'f') {
                        result += (long) ((c - 'a') + 10) << shift;
                        shift += 4;
                    } else if (c >= 'A' && c <= 'F') {
                        result += (long) ((c - 'A') + 10) << shift;
                        shift += 4;
                    }
                    break;
            }
        }
        return result;
    }

    /**
     * Assigment instance variable to instance codevar
     *
     * @param <T>
     * @param tInstanceVar
     * @param tInstanceCodevar
     */
    protected <T> void fillInstance(T tInstanceVar, T tInstanceCodevar) {
        // Only offset, ibase and type are copied; the other fields of the instance variable keep
        // their values.
        CodeStruct.CODEVARV3 instanceVar = (CodeStruct.CODEVARV3) tInstanceVar;
        CodeStruct.CODEVARV3 instanceCodevar = (CodeStruct.CODEVARV3) tInstanceCodevar;
        instanceVar.offset.set(instanceCodevar.offset.get());
        instanceVar.ibase.set(instanceCodevar.ibase.get());
        instanceVar.type.set(instanceCodevar.type.get());
    }

    protected boolean fillPouIndex(CodeStruct codeStruct, PouInstance pouInstance) {
        // Returns false when the struct has no "PouCallIndex" field. Otherwise it stores the
        // instance index minus one, so instance index 1 becomes call index 0.
        if (codeStruct.getObject("PouCallIndex") == null) {
            return false;
        }
        int index = pouInstance.getInstanceIndex() - 1;
        codeStruct.set("PouCallIndex", index);
        return true;
    }

    protected boolean fillCodeStructAddress(CodeStruct codeStruct, LadderItemData ladderItemData) {
        // Always reports success and leaves the code struct unchanged.
        return true;
    }

}
