/*
 * Imports a firmware version's parameter file into the per-user configuration tree of a product.
 * execute checks the paths and version formats and picks a base version: the given one, or the
 * nearest listed version not above the target. insertFile then builds
 * Device/<product>/Firmware/<version> under the user data folder, copying the XML and seeding it
 * from the base version's folder. getProducts, getAllValidVersion and getInstalledVersions supply
 * the choices a form offers. The version token read in the constructor is shared state that both
 * execute and getInstalledVersions use to locate the user data folder.
 */
package net.pelmevia.wps.wpsdatabaseimportapi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.swing.JOptionPane;

import net.pelmevia.wps.wpsdatabaseimportapi.ui.FormInsertData;
import net.pelmevia.wps.xmleqmtapi.controller.EqmtInfo;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.modules.Places;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

public class PublisherController {

    public String getWPSVer = "";

    public PublisherController() {
        // Keeps only the last space-separated token, so "Name 1.2" gives "1.2". The property must
        // be set, or the split throws a NullPointerException and construction fails.
        getWPSVer = System.getProperty("netbeans.productversion").split(" ")[System.getProperty("netbeans.productversion").split(" ").length - 1];
    }

    /**
     * Always returns true when it completes; any failure surfaces as an IOException. It creates
     * appDataPath/config/Device/<prodName>/Firmware/<fwVersion> first, so the target folder exists
     * even when nothing else is copied.
     */
    private boolean insertFile(String appDataPath, String prodName, File path, String fwVersion, String selectedBaseVer) throws IOException {
        FileObject userVersionRoot = FileUtil.createFolder(new File(appDataPath.concat("/config/Device/")
                .concat(prodName)
                .concat("/Firmware/").concat(fwVersion)));

        // The comparison ignores case, so ".xml" and ".Xml" both match. The file is stored under
        // the extensionless name "parameter" and replaces any earlier copy; other extensions skip
        // the copy, but the steps below still run.
        if (getFileExtension(path).toUpperCase().equals(".XML")) {
            Path source = Paths.get(path.getPath());
            Files.copy(source, Paths.get(FileUtil.createData(userVersionRoot, "parameter").getPath()), StandardCopyOption.REPLACE_EXISTING);
        }

        // The base version folder is the template source for every copy below.
        FileObject versionFolder = getNearestValidVersion(fwVersion, prodName, selectedBaseVer);
        FileObject applicationFolderShadow = versionFolder.getFileObject("Application", "shadow");

        // Without an Application.shadow in the base folder, the import only creates the folder and
        // copies the XML.
        if (applicationFolderShadow != null) {
            // If the product dosen't yet have a device folder
            if (userVersionRoot.getFileObject("device") == null) {
                // An existing device folder is kept, so edits made in an earlier import survive.
                FileUtil.copyFile(versionFolder.getFileObject("device"), userVersionRoot, "device");
            }

            FileUtil.createData(userVersionRoot, "Application.shadow");
            // The .nbattrs file is only created here; the try block below overwrites its whole
            // content.
            Path nbAttrPath = Paths.get(userVersionRoot.getPath() + "/.nbattrs");
            File file = nbAttrPath.toFile();
            file.createNewFile();

            //Create FunctionBlocks.shadow file
            FileObject functionBlocks = versionFolder.getFileObject("FunctionBlocks", "shadow");
            // Gets the shadow's originalFile attribute, or else the path of a real FunctionBlocks
            // folder. An empty value drops the FunctionBlocks entry from the attributes file.
            String functionBlocksOriginalFile = "";
            if (functionBlocks != null) {
                functionBlocksOriginalFile = (String) functionBlocks.getAttribute("originalFile");
            } else if (versionFolder.getFileObject("FunctionBlocks") != null) {
                functionBlocksOriginalFile = versionFolder.getFileObject("FunctionBlocks").getPath();
            }

            FileUtil.createData(userVersionRoot, "FunctionBlocks.shadow");
            /**
             * Write the .nbattrs attributes for FunctionBlocks.shadow and Application.shadow
             */
            try (OutputStream output = new FileOutputStream(file)) {
                // Writes the originalFile attribute that links each shadow to its target. The
                // Application entry is always written; the FunctionBlocks entry appears only when
                // a target was found above.
                String builder = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                        + "<!DOCTYPE attributes PUBLIC \"-//NetBeans//DTD DefaultAttributes 1.0//EN\" \"http://www.netbeans.org/dtds/attributes-1_0.dtd\">\n"
                        + "<attributes version=\"1.0\">\n"
                        + "    <fileobject name=\"Application.shadow\">\n"
                        + "        <attr name=\"originalFile\" stringvalue=\"" + applicationFolderShadow.getAttribute("originalFile") + "\"/>\n"
                        + "    </fileobject>\n"
                        + (functionBlocksOriginalFile.isEmpty()
                                ? ""
                                : "    <fileobject name=\"FunctionBlocks.shadow\">\n"
                                + "        <attr name=\"originalFile\" stringvalue=\"" + functionBlocksOriginalFile + "\"/>\n"
                                + "    </fileobject>\n")
                        + "</attributes>";

                output.write(builder.getBytes(StandardCharsets.UTF_8));

            }

            // If the product dosen't yet have a initial variables folder
            FileObject initialVariablesFolder = FileUtil.createFolder(userVersionRoot, "Initialvariables");
            // The base folder must contain Initialvariables, or getChildren is called on null.
            // Only files missing from the user folder are copied. A failed copy prints its stack
            // trace and the loop goes on with the remaining files.
            Stream.of(versionFolder.getFileObject("Initialvariables").getChildren()).forEach(f -> {
                try {
                    // If the product dosen't yet have a file
                    if (initialVariablesFolder.getFileObject(f.getName()) == null) {
                        FileUtil.copyFile(f, initialVariablesFolder, f.getName());
                    }
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            });

            if (versionFolder.getFileObject("Actions") != null) {
                // An existing Actions folder is removed first, but only when it is backed by a
                // real disk file. The copy that follows therefore replaces the whole folder
                // instead of merging into it.
                if (userVersionRoot.getFileObject("Actions") != null && FileUtil.toFile(userVersionRoot.getFileObject("Actions")) != null) {
                    userVersionRoot.getFileObject("Actions").delete();
                }

                FileUtil.copyFile(versionFolder.getFileObject("Actions"), userVersionRoot, "Actions");
            }

            // A disk-backed Voltage folder is deleted when the base has one too, and it is not
            // copied back, so the base version's Voltage stays visible.
            if (versionFolder.getFileObject("Voltage") != null && userVersionRoot.getFileObject("Voltage") != null && FileUtil.toFile(userVersionRoot.getFileObject("Voltage")) != null) {
                userVersionRoot.getFileObject("Voltage").delete();
            }
        }
        return true;
    }

    /**
     * Keeps the last version, in list order, that compares less than or equal to fwVersion. With
     * the list 1.00, 1.10, 2.00 and fwVersion 1.50, the loop ends with 1.10. An empty list throws
     * before the loop. A non-empty selectedBaseVer overrides the loop's result.
     */
    private FileObject getNearestValidVersion(String fwVersion, String prodName, String selectedBaseVer) {
        int intVersion[] = EqmtInfo.versionStringToInt(fwVersion);
        int vv[] = new int[0];

        String[] versions = EqmtInfo.list(EqmtInfo.versions(prodName), true);
        if (versions.length < 1) {
            throw new ArrayIndexOutOfBoundsException();
        }
        for (String v : versions) {
            int compare[] = EqmtInfo.versionStringToInt(v);
            // the compare must be <= intVersion
            if (EqmtInfo.VERSION_COMPARATOR.compare(intVersion, compare) >= 0) {
                vv = compare;
            }
        }

        if (selectedBaseVer.isEmpty()) {
            return EqmtInfo.getVersionFolder(prodName, EqmtInfo.versionIntToString(vv));
        } else {
            return EqmtInfo.getVersionFolder(prodName, selectedBaseVer);
        }
    }

    //Used to return top version available for the given firmware version
    public String getNearestStrValidVersion(String fwVersion, String prodName) {
        // Unlike getNearestValidVersion, an empty list is not an error here.
        int intVersion[] = EqmtInfo.versionStringToInt(fwVersion);
        int vv[] = new int[0];

        String[] versions = EqmtInfo.list(EqmtInfo.versions(prodName), true);
        for (String v : versions) {
            int compare[] = EqmtInfo.versionStringToInt(v);
            // the compare must be <= intVersion and use the same version format
            if (versions.length >= 1 && (intVersion.length == compare.length && EqmtInfo.VERSION_COMPARATOR.compare(intVersion, compare) >= 0)) {
                vv = compare;
            }
        }

        // Returns "" when no version qualified, which makes checkVersionFormat report a missing
        // reference.
        return vv.length > 0 ? EqmtInfo.versionIntToString(vv) : "";
    }

    /**
     * Throws ArrayIndexOutOfBoundsException when the product has no versions, so callers must
     * catch it or first confirm the product exists.
     */
    public String[] getAllValidVersion(String prodName) {
        String[] versions = EqmtInfo.list(EqmtInfo.versions(prodName), true);
        if (versions.length < 1) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return versions;

    }

    private String getFileExtension(File file) {
        String name = file.getName();
        // The search starts from the last dot, so "data.v2.xml" gives ".xml", and a name without a
        // dot gives "".
        int lastIndexOf = name.lastIndexOf(".");
        if (lastIndexOf == -1) {
            return "";
        }
        return name.substring(lastIndexOf);
    }

    /**
     * Folders are created only for a missing path that ends in a separator; a missing file path
     * stays missing. Returns true when the path exists afterwards, and false on any exception.
     */
    private boolean checkWPSPath(String path) {
        try {
            File file = new File(path);
            if (!file.exists() && (path.endsWith("\\") || path.endsWith("/"))) {
                file.mkdirs();
            }
            return file.isDirectory() || file.isFile();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns an empty string when the versions are acceptable; otherwise it returns the message
     * of the last failed check. A valid version is digits followed by ".NN" (exactly two digits)
     * or ".N.N", such as "1.20" or "1.2.3".
     */
    public String checkVersionFormat(String txtVersion, String txtExistingVersion) {
        String displayMsg = "";
        //check if the reference version was set
        if (txtExistingVersion.isEmpty() || !txtExistingVersion.matches("^\\d+((\\.\\d{2})|(\\.\\d+\\.\\d+))$")) {
            displayMsg = NbBundle.getMessage(FormInsertData.class, "noReference");

        } else if (!txtVersion.matches("^\\d+((\\.\\d{2})|(\\.\\d+\\.\\d+))$") || !txtExistingVersion.matches("^\\d+((\\.\\d{2})|(\\.\\d+\\.\\d+))$")) {
            //check if target and reference version are the same
            if (!txtVersion.equals(txtExistingVersion)) {
                displayMsg = NbBundle.getMessage(FormInsertData.class, "mustSetValidVersion");
            }
        } else {
            // Both versions must use the same form. With reference "1.20" and target "1.2.3", the
            // result is mustSetN_NN.
            if (txtExistingVersion.split("\\.").length == 2 && !(txtVersion.split("\\.").length == 2)) {
                displayMsg = NbBundle.getMessage(FormInsertData.class, "mustSetN_NN", txtVersion);
            } else if (txtExistingVersion.split("\\.").length == 3 && !(txtVersion.split("\\.").length == 3)) {
                displayMsg = NbBundle.getMessage(FormInsertData.class, "mustSetN_N_N", txtVersion);
            }
        }
        //check if target and reference version are different
        if (txtVersion.equals(txtExistingVersion)) {
            displayMsg = NbBundle.getMessage(FormInsertData.class, "mustSetDifferent", txtVersion);
        }
        return displayMsg;
    }

    /**
     * Maps each product folder name to its direct children in a raw map. A product is listed only
     * when all five required entries are found.
     */
    public Map getProducts() {
        Map prodNames = new HashMap<>();

        FileObject[] foImportDevices = FileUtil.getConfigFile("Device").getChildren();
        //List all products that contains image, imageIcon, device folder, Application folder and Initialvariables folder
        for (FileObject f : foImportDevices) {
            Enumeration e, eChild, eGrandSon;
            FileObject fo, foChild, foGrandSon;
            // Each required name sets one bit: image 1, imageIcon 2, device 4, Application 8,
            // Initialvariables 16. All five together give 31.
            byte steps = 0;

            // getChildren(true) enumerates recursively, so a required name counts wherever it
            // appears under the product.
            e = f.getChildren(true);

            while (e.hasMoreElements()) {
                fo = (FileObject) e.nextElement();
                switch (fo.getName()) {
                    case "image":
                        steps |= 1;
                        break;
                    case "imageIcon":
                        steps |= 2;
                        break;
                    case "device":
                        steps |= 4;
                        break;
                    case "Application":
                        steps |= 8;
                        break;
                    case "Initialvariables":
                        steps |= 0x10;
                        break;
                    case "Firmware":
                        // Firmware children and grandchildren are scanned again with the same bit
                        // mapping; setting the same bits twice has no effect.
                        eChild = fo.getChildren(true);
                        while (eChild.hasMoreElements()) {
                            foChild = (FileObject) eChild.nextElement();
                            eGrandSon = foChild.getChildren(true);
                            while (eGrandSon.hasMoreElements()) {
                                foGrandSon = (FileObject) eGrandSon.nextElement();
                                switch (foGrandSon.getName()) {
                                    case "image":
                                        steps |= 1;
                                        break;
                                    case "imageIcon":
                                        steps |= 2;
                                        break;
                                    case "device":
                                        steps |= 4;
                                        break;
                                    case "Application":
                                        steps |= 8;
                                        break;
                                    case "Initialvariables":
                                        steps |= 0x10;
                                        break;
                                }
                            }
                        }
                        break;
                }

            }

            // Folders with empty names, or with "Blocks" in the name, are never listed even when
            // complete.
            if (!f.getName().isEmpty() && !f.getName().contains("Blocks") && steps == 31) {
                prodNames.put(f.getName(), f.getChildren());
            }
        }
        return prodNames;
    }

    /**
     * Returns true only after a successful import whose confirmation dialog was closed through an
     * option. The caller can use this to decide whether to close its form.
     */
    public boolean execute(String prodName, String xmlLocation, String fwVersion, String selectedBaseVer) {
        boolean autoClose = false;

        // Both paths end in a separator, so checkWPSPath creates them as folders when they are
        // missing. The user data folder is the program's user directory.
        String appDataPath = Places.getUserDirectory().getPath().concat(File.separator);
        String wpsPath = System.getProperty("user.dir").concat(File.separator);

        if (selectedBaseVer.trim().isEmpty()) {
            // A blank base version is replaced by the nearest listed version; that may be "",
            // which then fails the format check.
            selectedBaseVer = getNearestStrValidVersion(fwVersion, prodName);
        }

        // The XML path must already exist, since it has no trailing separator.
        if (checkWPSPath(wpsPath) && checkWPSPath(appDataPath) && checkWPSPath(xmlLocation) && checkVersionFormat(fwVersion, selectedBaseVer).isEmpty()) {
            try {

                if (insertFile(appDataPath, prodName, new File(xmlLocation), fwVersion, selectedBaseVer)) {
                    int showOptionDialog = JOptionPane.showOptionDialog(null, NbBundle.getMessage(FormInsertData.class, "import_success"),
                            NbBundle.getMessage(FormInsertData.class, "import_title"),
                            JOptionPane.DEFAULT_OPTION,
                            JOptionPane.PLAIN_MESSAGE,
                            null, null, null);
                    // showOptionDialog returns -1 when the dialog window is closed, which leaves
                    // autoClose false.
                    if (showOptionDialog > -1) {
                        autoClose = true;
                    }

                }
            } catch (IOException ex) {
                // The error is only logged, and the method returns false.
                Logger.getLogger(FormInsertData.class.getName()).log(Level.SEVERE, null, ex);
            }

        } else if (checkVersionFormat(fwVersion, selectedBaseVer).isEmpty() && !xmlLocation.isEmpty()) {
            if (!xmlLocation.isEmpty()) {
                JOptionPane.showMessageDialog(null, NbBundle.getMessage(FormInsertData.class, "import_failxml", xmlLocation).concat("\n").concat(checkVersionFormat(fwVersion, selectedBaseVer)), NbBundle.getMessage(FormInsertData.class, "import_title"), JOptionPane.ERROR_MESSAGE);
            }

        } else {
            // Reached when the versions are invalid or the XML path is empty.
            JOptionPane.showMessageDialog(null, checkVersionFormat(fwVersion, selectedBaseVer).concat("\n").concat(NbBundle.getMessage(FormInsertData.class, "import_notexec", xmlLocation)), NbBundle.getMessage(FormInsertData.class, "import_title"), JOptionPane.ERROR_MESSAGE);
            autoClose = false;
        }
        return autoClose;
    }

    /**
     * Returns the names of the folders under Firmware, each followed by a space, such as "1.00
     * 1.10 ". Returns "" when the folder is missing. The path is built from the program's user
     * directory, as in execute.
     */
    public String getInstalledVersions(String prodName) {
        //Get from local AppData
        String strRet = "";

        FileObject fo = FileUtil.toFileObject(new File(Places.getUserDirectory(), "config/Device/" + prodName + "/Firmware"));
        if (Objects.equals(null, fo)) {
            return strRet;
        }

        if (fo.getChildren().length > 0) {
            for (FileObject foSubFolder : fo.getChildren()) {
                strRet = strRet.concat(foSubFolder.getNameExt()).concat(" ");
            }
        }

        return strRet;
    }
}
