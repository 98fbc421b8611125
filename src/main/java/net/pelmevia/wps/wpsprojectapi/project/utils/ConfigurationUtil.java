/*
 * Helpers for the configuration folders: where the projects live on disk, how a new
 * configuration is laid out, and the files a folder or a paste holds.
 */
package net.pelmevia.wps.wpsprojectapi.project.utils;

import java.awt.datatransfer.Transferable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.pelmevia.wps.wpsprojectapi.Resource;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;
import org.openide.nodes.NodeTransfer;
import org.openide.util.Exceptions;

public class ConfigurationUtil {

    /** Name of the folder below the user's home that holds the configurations. */
    public static final String PROJECTS_ROOT_NAME = "WpsProjects";

    private ConfigurationUtil() {
    }

    /**
     * The folder that holds the user's configurations; it may not exist yet.
     *
     * @return the projects root folder
     */
    public static File getFileProjectsRoot() {
        return new File(System.getProperty("user.home"), PROJECTS_ROOT_NAME);
    }

    /**
     * @return the projects root folder, created when missing
     */
    public static FileObject getProjectsRoot() {
        try {
            return FileUtil.createFolder(getFileProjectsRoot());
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * Creates an empty configuration: its folder and the marker folder that holds the resources'
     * properties.
     *
     * @param parentPath the folder in which the configuration is made
     * @param name the configuration's name
     * @return the configuration folder, or {@code null} when the folders cannot be made
     */
    public static FileObject createConfiguration(String parentPath, String name) {
        try {
            FileObject configuration = FileUtil.createFolder(new File(parentPath, name));
            FileUtil.createFolder(configuration, Resource.CONFIGURATION_FOLDER);
            return configuration;
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
            return null;
        }
    }

    /**
     * @param folder a folder, may be {@code null}
     * @param extension the extension with its dot, such as ".xdd"
     * @return the files of the folder with that extension, in name order
     */
    public static List<FileObject> getFilesByExtension(FileObject folder, String extension) {
        List<FileObject> files = new ArrayList<>();
        if (folder != null) {
            for (FileObject file : folder.getChildren()) {
                if (file.isData() && file.getNameExt().endsWith(extension)) {
                    files.add(file);
                }
            }
            files.sort(Comparator.comparing(FileObject::getNameExt));
        }
        return files;
    }

    /**
     * @param transferable what is pasted or dropped
     * @param extension the extension with its dot
     * @return {@code true} only if every file pasted has that extension
     */
    public static boolean pasteExtensionFilter(Transferable transferable, String extension) {
        Node[] nodes = NodeTransfer.nodes(transferable, NodeTransfer.DND_COPY_OR_MOVE | NodeTransfer.CLIPBOARD_COPY | NodeTransfer.CLIPBOARD_CUT);
        if (nodes == null || nodes.length == 0) {
            return false;
        }
        for (Node node : nodes) {
            DataObject dataObject = node.getLookup().lookup(DataObject.class);
            if (dataObject == null || !dataObject.getPrimaryFile().getNameExt().endsWith(extension)) {
                return false;
            }
        }
        return true;
    }

}
