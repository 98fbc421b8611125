/*
 * Base of the compilers of a resource's application. buildAll, called when the user builds the
 * resource, takes the resource's properties, device, program files and ladder item providers,
 * then runs the subclass's build, which writes the binaries into the resource's work folder and
 * its messages into the Output window. The base also gives the stages that every compiler shares:
 * saving the modified files of the resource, the intermediate code, the source and varmap images,
 * the CANopen image of a resource without CANopen network and clean.
 */
package net.pelmevia.wps.wpscompiler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.pelmevia.wps.ladderpaletteitemapi.LadderIecStructProvider;
import net.pelmevia.wps.ladderpaletteitemapi.LadderItemListProvider;
import net.pelmevia.wps.stapi.StEnum;
import net.pelmevia.wps.wpscompiler.intermediatecode.WpsCompilerIntermediateCode;
import net.pelmevia.wps.wpscompiler.struct.SourceCodeStruct;
import net.pelmevia.wps.wpscompiler.struct.VarmapStruct;
import net.pelmevia.wps.wpscompilerapi.analiser.CompilationAnaliser;
import net.pelmevia.wps.wpscompilerapi.analiser.WpsCompilerException;
import net.pelmevia.wps.wpsprojectapi.CleanProvider;
import net.pelmevia.wps.wpsprojectapi.CompileResourceProvider;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceDevice;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.wpsprojectapi.ResourceProperties;
import net.pelmevia.wps.wpsprojectapi.project.utils.ConfigurationUtil;
import net.pelmevia.wps.wpsutilities.Log;

import org.openide.cookies.SaveCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.util.Exceptions;

public abstract class AbstractCompiler implements CompileResourceProvider, CleanProvider {

    public static final String LADDER_FOLDER = "ladderdiagram";
    public static final String USERFB_FOLDER = "userfunctionblock";
    public static final String SOURCE_FILE_NAME = "source.bin";
    public static final String VARMAP_FILE_NAME = "varmap.bin";
    public static final String VARMAP_XML_FILE_NAME = "varmap.xvm";
    public static final String CANOPEN_FILE_NAME = "canopen.bin";

    protected Resource resource;
    protected ResourceProperties properties;
    protected ResourceDevice equipment;
    protected List<FileObject> ladderFiles = Collections.emptyList();
    protected List<FileObject> userFbFiles = Collections.emptyList();
    protected List<FileObject> stFiles = Collections.emptyList();
    protected WpsCompilerIntermediateCode icodeCompiler;
    protected LadderItemListProvider globalLadderItemListProvider;
    protected LadderIecStructProvider globalLaddeISProvider;
    private CompilationAnaliser analiser = new CompilationAnaliser();

    protected abstract void build();

    protected abstract void buildCloudService();

    public abstract ResourceLookup createResourceLookup();

    public abstract void setResource(Resource resource);

    public CompilationAnaliser getAnaliser() {
        return analiser;
    }

    /**
     * Builds the resource with a fresh message count.
     */
    @Override
    public void buildAll() {
        analiser = new CompilationAnaliser();
        properties = resource.getLookup().lookup(ResourceProperties.class);
        equipment = resource.getLookup().lookup(ResourceDevice.class);
        globalLadderItemListProvider = resource.getLookup().lookup(LadderItemListProvider.class);
        globalLaddeISProvider = resource.getLookup().lookup(LadderIecStructProvider.class);
        ladderFiles = filesOf(LADDER_FOLDER, ".xdd");
        userFbFiles = filesOf(USERFB_FOLDER, ".xfb");
        stFiles = filesOf(StEnum.STP.getFolder(), StEnum.STP.getExtension());
        build();
    }

    private List<FileObject> filesOf(String folderName, String extension) {
        FileObject folder = resource.getResourceFolder().getFileObject(folderName);
        if (folder == null) {
            return new ArrayList<>();
        }
        folder.refresh();
        return ConfigurationUtil.getFilesByExtension(folder, extension);
    }

    /**
     * Saves every modified file of the resource (its folder and its properties folder), so the
     * build reads what the user sees.
     */
    protected void saveAll() {
        for (DataObject dataObject : DataObject.getRegistry().getModifiedSet()) {
            FileObject file = dataObject.getPrimaryFile();
            if (FileUtil.isParentOf(resource.getResourceFolder(), file) || FileUtil.isParentOf(resource.getResourcePropertiesFolder(), file)) {
                SaveCookie save = dataObject.getLookup().lookup(SaveCookie.class);
                if (save != null) {
                    try {
                        save.save();
                    } catch (IOException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                }
            }
        }
    }

    protected void buildIntermediateCode() {
        icodeCompiler = new WpsCompilerIntermediateCode(resource, ladderFiles, userFbFiles);
        icodeCompiler.addStFiles(stFiles);
    }

    /**
     * The CANopen image of a resource without CANopen network: there is none, so an image of an
     * earlier build is removed.
     */
    public void buildCANopen() throws WpsCompilerException {
        FileObject old = resource.getResourceWorkFolder().getFileObject(CANOPEN_FILE_NAME);
        if (old != null) {
            try {
                old.delete();
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    /**
     * Writes the image of the application's source files (source.bin); a struct given no files
     * takes every file of the resource folder but its work folder.
     */
    protected void buildSource(SourceCodeStruct struct) {
        if (struct.getSourceCodeFiles().length == 0) {
            List<FileObject> files = ConfigurationUtil.listSourceCodeFiles(resource.getResourceFolder());
            struct.setSourceCodeFiles(files.toArray(new FileObject[0]));
        }
        try {
            FileObject file = FileUtil.createData(resource.getResourceWorkFolder(), SOURCE_FILE_NAME);
            try (OutputStream output = file.getOutputStream()) {
                struct.writeObject(output);
            }
            Log.Item.CREATED.putItem(file.getNameExt());
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Writes the image of the communication map (varmap.bin); a struct given no file takes the
     * varmap.xvm of the work folder.
     */
    protected void buildVarmap(VarmapStruct struct) {
        if (struct.getVarmapFile() == null) {
            struct.setVarmapFile(resource.getResourceWorkFolder().getFileObject(VARMAP_XML_FILE_NAME));
        }
        try {
            FileObject file = FileUtil.createData(resource.getResourceWorkFolder(), VARMAP_FILE_NAME);
            try (OutputStream output = file.getOutputStream()) {
                struct.writeObject(output);
            }
            Log.Item.CREATED.putItem(file.getNameExt());
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    @Override
    public boolean canClean() {
        FileObject work = resource.getResourceFolder().getFileObject(Resource.WORK_FOLDER);
        return work != null && work.getChildren().length > 0;
    }

    /**
     * Removes the build outputs of the work folder; the parts of the application are no longer
     * compiled.
     */
    @Override
    public void clean() {
        FileObject work = resource.getResourceFolder().getFileObject(Resource.WORK_FOLDER);
        if (work != null) {
            for (FileObject child : work.getChildren()) {
                try {
                    child.delete();
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
        ResourceProperties resourceProperties = properties != null ? properties : resource.getLookup().lookup(ResourceProperties.class);
        for (ResourceProperties.KEY key : ResourceProperties.KEY.values()) {
            if (resourceProperties.verifyKeys(ResourceProperties.STATUS.COMPILE, key)) {
                resourceProperties.setKey(key, ResourceProperties.STATUS.EDIT);
            }
        }
    }

    /**
     * Writes the byte arrays one after the other into the file of that name in the folder.
     */
    public static void concatAllToFile(List<byte[]> files, String name, FileObject folder) {
        try {
            FileObject file = FileUtil.createData(folder, name);
            try (OutputStream output = file.getOutputStream()) {
                for (byte[] bytes : files) {
                    output.write(bytes);
                }
            }
            Log.Item.CREATED.putItem(file.getNameExt());
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
}
