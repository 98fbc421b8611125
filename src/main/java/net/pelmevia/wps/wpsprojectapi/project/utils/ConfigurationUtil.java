/*
 * Helpers for the configuration folders: where the projects live on disk, how a new
 * configuration is laid out, the files a folder or a paste holds, the source files of a resource
 * and the zip archives of backups and exports.
 */
package net.pelmevia.wps.wpsprojectapi.project.utils;

import java.awt.datatransfer.Transferable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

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
            Exceptions.printStackTrace(ex);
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

    /**
     * Lists the source files of a resource, which go into the source image that the device keeps
     * of its application: every file below the resource folder but the build output of its work
     * folder.
     *
     * @param resourceFolder the folder of a resource
     * @return the files, in path order
     */
    public static List<FileObject> listSourceCodeFiles(FileObject resourceFolder) {
        FileObject workFolder = resourceFolder.getFileObject(Resource.WORK_FOLDER);
        List<FileObject> files = new ArrayList<>();
        Enumeration<? extends FileObject> data = resourceFolder.getData(true);
        while (data.hasMoreElements()) {
            FileObject file = data.nextElement();
            if (workFolder == null || !FileUtil.isParentOf(workFolder, file)) {
                files.add(file);
            }
        }
        files.sort(Comparator.comparing(FileObject::getPath));
        return files;
    }

    /**
     * Packs files into a zip archive, each entry named by its path relative to the base folder.
     *
     * @param baseDir the folder the entry names are relative to
     * @param zipPath the archive, replaced when it exists
     * @param filter the files and folders below the base folder to pack; {@code null} packs the
     * whole base folder
     * @param password the password of the archive, or {@code null} for none
     * @param recursive whether the sub-folders of a packed folder are packed too, or only its files
     * @throws IOException when a file cannot be read or the archive written
     */
    public static void zipPaths(String baseDir, String zipPath, File[] filter, String password, boolean recursive) throws IOException {
        Path base = Paths.get(baseDir).toAbsolutePath();
        Path zipFile = Paths.get(zipPath).toAbsolutePath();
        File[] paths = filter == null ? new File[]{base.toFile()} : filter;
        if (password != null) {
            // the same entries, each encrypted (AES) with the password
            ZipParameters parameters = new ZipParameters();
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(EncryptionMethod.AES);
            Files.deleteIfExists(zipFile);
            try (net.lingala.zip4j.ZipFile zip = new net.lingala.zip4j.ZipFile(zipFile.toFile(), password.toCharArray())) {
                for (File path : paths) {
                    List<Path> files;
                    try (Stream<Path> walk = Files.walk(path.toPath().toAbsolutePath(), recursive ? Integer.MAX_VALUE : 1)) {
                        files = walk.filter(Files::isRegularFile).filter(p -> !p.equals(zipFile)).sorted().collect(Collectors.toList());
                    }
                    for (Path file : files) {
                        parameters.setFileNameInZip(base.relativize(file).toString().replace(File.separatorChar, '/'));
                        zip.addFile(file.toFile(), parameters);
                    }
                }
            }
            return;
        }
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile.toFile()))) {
            for (File path : paths) {
                zipPath(zip, base, zipFile, path.toPath().toAbsolutePath(), recursive);
            }
        }
    }

    private static void zipPath(ZipOutputStream zip, Path base, Path zipFile, Path path, boolean recursive) throws IOException {
        String name = base.relativize(path).toString().replace(File.separatorChar, '/');
        if (Files.isDirectory(path)) {
            if (!name.isEmpty()) {
                zip.putNextEntry(new ZipEntry(name + "/"));
                zip.closeEntry();
            }
            List<Path> children;
            try (Stream<Path> list = Files.list(path)) {
                children = list.sorted().collect(Collectors.toList());
            }
            for (Path child : children) {
                if (recursive || !Files.isDirectory(child)) {
                    zipPath(zip, base, zipFile, child, recursive);
                }
            }
        } else if (!path.equals(zipFile)) {
            ZipEntry entry = new ZipEntry(name);
            entry.setTime(Files.getLastModifiedTime(path).toMillis());
            zip.putNextEntry(entry);
            Files.copy(path, zip);
            zip.closeEntry();
        }
    }

    /**
     * Unpacks a zip archive into a folder, with the folders its entries name.
     *
     * @param zip the archive, may be {@code null}
     * @param destPath the folder the entries are written to
     * @return {@code true} when all the archive is unpacked; {@code false} when there is no archive,
     * it cannot be read, a file cannot be written or an entry names a place outside the folder
     */
    public static boolean unPackFolder(FileObject zip, String destPath) {
        if (zip == null) {
            return false;
        }
        Path dest = Paths.get(destPath).toAbsolutePath().normalize();
        try (ZipInputStream in = new ZipInputStream(zip.getInputStream())) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                Path target = dest.resolve(entry.getName()).normalize();
                if (!target.startsWith(dest)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    Files.createDirectories(target.getParent());
                    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            return true;
        } catch (IOException ex) {
            Logger.getLogger(ConfigurationUtil.class.getName()).log(Level.WARNING, zip.getPath(), ex);
            return false;
        }
    }

    /**
     * Lists the files of a zip archive.
     *
     * @param input the archive; it is closed at the end
     * @param charset the charset of the entry names
     * @return for each file of the archive, in archive order, its name and its modification time
     * in milliseconds as text
     * @throws IOException when the archive cannot be read
     */
    public static List<String[]> readInternalZipFiles(InputStream input, Charset charset) throws IOException {
        List<String[]> files = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(input, charset)) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (!entry.isDirectory()) {
                    files.add(new String[]{entry.getName(), String.valueOf(entry.getTime())});
                }
            }
        }
        return files;
    }

}
