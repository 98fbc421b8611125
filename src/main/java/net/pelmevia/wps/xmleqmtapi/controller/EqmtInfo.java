/*
 * Answers questions about installed equipment by reading the NetBeans configuration filesystem
 * under the Device folder, where each device folder holds nested Firmware, Voltage, Current and
 * Frequency folders, attributes, images and XML descriptors. Most lookups take a device name plus
 * optional version and electrical ranges and go through getFinalPath, which walks that nesting
 * down to the deepest folder that holds the wanted file. Version strings are turned into int
 * arrays, matched against the version folders that hold a device file, and turned back to strings
 * by getValidVersion, so a requested version that does not exist resolves to the nearest one
 * present. Folders can be replaced by ".shadow" files that point at a shared original through the
 * "originalFile" attribute, and several methods follow such links. The class holds no mutable
 * state of its own, apart from the public VERSION_COMPARATOR field, and every answer is read from
 * the configuration filesystem on each call.
 */
package net.pelmevia.wps.xmleqmtapi.controller;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import net.pelmevia.wps.xmlcanopenapi.CanopenSlavesWrapper;
import net.pelmevia.wps.xmleqmtapi.xmlclasses.device.Device;
import net.pelmevia.wps.xmleqmtapi.xmlclasses.initialvariable.Initialvariable;
import net.pelmevia.wps.xmleqmtapi.xmlclasses.initialvariable.InitialvariableList;
import net.pelmevia.wps.xmleqmtapi.xmlclasses.initialvariable.VariableTextAdapter;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.loaders.DataShadow;
import org.openide.util.Exceptions;

/**
 * Get the Information About Portal Equipment Structure.
 *
 */
public class EqmtInfo {

    public static final String DEVICE_FOLDER = "Device";

    /**
     * Attribute on the device folder holding the physical layers as one space-separated string,
     * split by getAvailablePhysicalLayers.
     */
    public static final String CONNECTION_PHYSICAL_LAYER = "physicalLayer";

    /**
     * Attribute on the device folder holding recipe options as one space-separated string, split
     * by getRecipeOptionsInLayer.
     */
    public static final String PLC_RECIPES_LAYER = "recipes";

    /**
     * Attribute on the device folder read as a String by getConnection.
     */
    public static final String CONNECTION_DEFAULT = "connection";

    public static final String FUNCTION_BLOCKS_FOLDER = "FunctionBlocks";

    public static final String USER_FUNCTION_BLOCKS_LIB_FOLDER = "UserFunctionBlockLib";

    public static final String FIRMWARE_FOLDER = "Firmware";

    public static final String VOLTAGE_FOLDER = "Voltage";

    public static final String CURRENT_FOLDER = "Current";

    public static final String FREQUENCY_FOLDER = "Frequency";

    /**
     * Child file names looked up directly under a device folder (image and icon) or under the
     * resolved Application folder (template).
     */
    private static final String IMAGE_FILE = "image";

    private static final String ICON_FILE = "imageIcon";

    private static final String TEMPLATE_FILE = "template";

    public static final String FIRMWARE_FILE = "firmware";

    /**
     * Marker file name: getFinalPath stops at the first level that holds it, and intVersions only
     * counts version folders that hold it.
     */
    public static final String DEVICE_FILE = "device";

    /**
     * Folder name for initialVariable
     *
     * <p>
     * The name of the initialvariable folder. Folder where initialVariable entities xmls
     * will be saved.
     */
    public static final String INITIALVARIABLE_FOLDER = "Initialvariables";

    private static final String DESCRIPTION_ATTRIBUTE = "description";
    
    /**
     * Attribute names below are read from device folders, the Firmware folder or the resolved
     * Application folder and cast to the types the getters expect (String booleans, Integer
     * numbers).
     */
    public final static String FUNCTION_BLOCK_INDEX_ATTRIBUTE = "firmware_sequence";
    
    public final static String FIRMWARE_SECTION_ATTRIBUTE = "section";
    
    public final static String FIRMWARE_ADDRESS_ATTRIBUTE = "address";

    public final static String FIRMWARE_ALLOW_DOWNLOAD = "firmwareAllowDownload";
    
    public final static String DEVICE_MAXIMUM_MULTIPLE_REGISTER_REQUEST = "maximumMultipleRegisterRequest";
    
    public final static String ALLOW_DISCOVERY_PROTOCOL = "allowDiscoveryProtocol";

    public static final String APPLICATION_FOLDER = "Application";

    public static final String CANOPEN_FOLDER = "CANopen";

    public static final String CUSTOMIZER_FOLDER = "Customizer";

    public static final String LOOKUP_FOLDER = "Lookup";

    public static final String ONLINE_FOLDER = "Online";

    public static final String NODES_FOLDER = "Nodes";

    public static final String NODES_GROUPLADDER_FOLDER = "GroupLadder";

    public static final String NODES_GROUPSCREEN_FOLDER = "GroupScreen";

    public static final String NODES_GROUPDIAGNOSTIC_FOLDER = "GroupDiagnostic";

    public static final String FXDIALOG_FOLDER = "FXDialog";

    public static final String INSTANCES_FOLDER = "Instances";

    public static final String PROGRAM_FOLDER = "Program";

    public static final String USERFB_FOLDER = "UserFB";

    public static final String PARAMETER_FILE = "parameter";

    /**
     * Attribute on a device folder listing other device names separated by single spaces;
     * devices(String) keeps only the names that exist as folders.
     */
    public static final String DEVICE_COMPATIBLE = "deviceCompatible";
    
    public static final String HAS_APPLICATION = "hasApp";

    public static final String APP_FOLDER = "App";

    public static final String APP_INSTANCE = "ApplicationWizardPresenter.instance";

    /**
     * Enumerator for each initialVariable folder.
     *
     * <p>
     * The names of the initial variable folders. Folders where are saved the initial
     * variable entities xmls.
     */
    public enum InitialVariableFolder {
        /**
         * The name of the initialvariable folder. Folder where initialVariable entities xml
         * will be saved.
         */
        INITIALVARIABLE_FOLDER("Initialvariables"),
        /**
         * The name of the initialvariableIO folder. Folder where initialVariableIO entities
         * xml will be saved.
         */
        INITIALVARIABLEIO_FOLDER("InitialvariablesIO");

        /**
         * Folder name handed to FileObject.getFileObject when initialVariableVersion looks up the
         * variable XML folder.
         */
        private final String folder;

        InitialVariableFolder(String folder) {
            this.folder = folder;
        }

        /**
         * Returns String with Name of folder.
         *
         */
        public String folder() {
            return folder;
        }
    }

    /**
     * Used to get the active folder to load the PoE Data.
     */
    public enum ActivePoe {
        /**
         * GLOBAL and NONE have an empty folder, so their shadow name is just ".shadow"; PROGRAM
         * and USERFB reuse the folder constants of the outer class.
         */
        GLOBAL(""), PROGRAM(PROGRAM_FOLDER), USERFB(USERFB_FOLDER), INTERNAL("Internal"), NONE("");
        private final String folder;

        private ActivePoe(String folder) {
            this.folder = folder;
        }

        /**
         * Retrieve the folder.
         *
         */
        public String getFolder() {
            return this.folder;
        }

        /**
         * Retrieve the shadow name ex: Program -> Program.shadow.
         *
         */
        public String getShadow() {
            // Builds the name of the link file used when the real folder is absent, for example
            // PROGRAM gives "Program.shadow"; paletteData looks this name up and follows its
            // "originalFile" attribute.
            return this.folder + ".shadow";
        }
    }

    /**
     * Load function Block Data From the <code>functionBlocks()</code> folder.
     *
     * @return T - (<code>Place for you Class Type, as "AtomData" or any other
     * desired class type</code>)
     */
    public static <T> T getAppFunctionBlock(Class<T> clazz, String functionBlockId) {
        T instance = null;
        // A bare id is prefixed so that "Motor" and "FB_Motor" both load the file
        // FB_Motor.ladderitem from the shared function blocks folder.
        if (!functionBlockId.startsWith("FB_")) {
            functionBlockId = "FB_" + functionBlockId;
        }
        FileObject fo = functionBlocks().getFileObject(functionBlockId, "ladderitem");
        assert (fo != null);
        try {
            // The object comes from the DataObject lookup of the file, so the result is whatever
            // instance of clazz that lookup offers; a DataObjectNotFoundException is printed and
            // leads to a null result.
            instance = DataObject.find(fo).getLookup().lookup(clazz);
        } catch (DataObjectNotFoundException ex) {
            Exceptions.printStackTrace(ex);
        }
        if (instance != null) {
            return instance;
        } else {
            return null;
        }
    }

    /**
     * Get the FXDialogs <code>FolderPath (devices,versions,).</code>
     *
     */
    public static FileObject getFXDialogsFolder(String device, String version) {
        // The version is replaced by the nearest existing firmware folder before the path is
        // built, so a caller may pass a version that has no folder of its own.
        version = getValidVersion(device, version);
        FileObject fob = FileUtil.getConfigFile(DEVICE_FOLDER + "/" + device + "/" + FIRMWARE_FOLDER + "/" + version);
        // Returns the FXDialog folder itself if present, else the original behind FXDialog.shadow,
        // else null.
        return loadFileOrFileShadow(fob, FXDIALOG_FOLDER);
    }

    /**
     * Get the Function Blocks folder.
     *
     * <br>Use <code>
     * functionBlocks().getFileObject(Name, "ladderitem");</code>
     * to load a function block file.<br>
     *
     * @return functionBlocks (<code>Function Blocks Folder</code>)
     */
    public static FileObject functionBlocks() {
        // Shared folder Device/FunctionBlocks, used by getAppFunctionBlock; it is not the
        // per-version folder returned by functionBlocksRoot.
        return FileUtil.getConfigFile(DEVICE_FOLDER + "/" + FUNCTION_BLOCKS_FOLDER);
    }

    /**
     * List the Folders on <code>Parent Folder</code>
     *
     * @deprecated use <b><code>list(FileObject, boolean)</code></b><br>
     * ex: <code>list(devices(),true);</code>
     *
     * @return folderList in (<code>String[] folder</code>) parent.<br> if no
     * folder found or the parent is <code>null</code>, the array is empty.
     */
    @Deprecated
    public static String[] list(FileObject folder, String ext) {
        // Only the exact string "VERSION" selects names with extension; any other value, including
        // null, selects plain names without the FunctionBlocks folder.
        return list(folder, (ext != null && ext.equals("VERSION")));
    }

    /**
     * List the Folders on <code>Parent Folder</code>
     *
     * @return folderList in (<code>String[] folder</code>) parent.<br> if no
     * folder found or the parent is <code>null</code>, the array is empty.
     */
    public static String[] list(FileObject folder, boolean ext) {
        List<String> list = new ArrayList<>();
        if (folder != null) {
            // Only direct subfolders are listed (false means no recursion); plain files in the
            // folder are ignored.
            Enumeration<? extends FileObject> folders = folder.getFolders(false);
            while (folders.hasMoreElements()) {
                FileObject nextElement = folders.nextElement();
                if (ext) {
                    // With ext true every folder is kept under its full name, so FunctionBlocks is
                    // not filtered out in this branch.
                    list.add(nextElement.getNameExt());
                } else {
                    if (!nextElement.getName().equals(FUNCTION_BLOCKS_FOLDER)) {
                        list.add(nextElement.getName());
                    }
                }
            }
            // Sorting is by String order, so "1.9" comes after "1.10"; the order of the version
            // list fed to getValidVersion comes from here.
            Collections.sort(list);
        }
        return list.toArray(new String[list.size()]);
    }
    
    /**
     * List the Folders on <code>Parent Folder</code> that contain the given
     * <code>file</code> and <code>attr</code> children.
     *
     * @return folderList in (<code>String[] folder</code>) parent.<br> if no
     * folder found or the parent is <code>null</code>, the array is empty.
     */
    public static String[] listIfHas(FileObject folder, boolean ext, String file, String attr) {
        List<String> list = new ArrayList<>();
        if (folder != null) {
            Enumeration<? extends FileObject> folders = folder.getFolders(false);
            while (folders.hasMoreElements()) {
                FileObject nextElement = folders.nextElement();
                boolean fileFound = false;
                boolean attrFound = false;
                // A null file or attr means no requirement; both are tested as child entries of
                // the folder, not as FileObject attributes, and both must be found for the folder
                // to be listed.
                if (Objects.nonNull(file)) {
                    if (nextElement.getFileObject(file) != null) {
                        fileFound = true;
                    } 
                } else {
                    fileFound = true;
                }
                if (Objects.nonNull(attr)) {
                    if (nextElement.getFileObject(attr) != null) {
                        attrFound = true;
                    } 
                } else {
                    attrFound = true;
                }
                if (fileFound && attrFound) {
                    if (ext) {
                        list.add(nextElement.getNameExt());
                    } else {
                        if (!nextElement.getName().equals(FUNCTION_BLOCKS_FOLDER)) {
                            list.add(nextElement.getName());
                        }
                    }
                }
            }
            Collections.sort(list);
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * List the Files on <code>Parent Folder</code>
     *
     * @return fileList in (<code>FileObject</code>) parent; <br> if no file
     * found, return is null;
     */
    public static FileObject[] listFiles(FileObject folder, String extra) {
        if (folder != null) {
            // A null extra returns every child; otherwise only the first child whose name with
            // extension equals extra is returned, in a one-element array, and null when none
            // matches or the folder is null.
            if (extra == null) {
                return folder.getChildren();
            } else {
                for (FileObject fob : folder.getChildren()) {
                    if (extra.equals(fob.getNameExt())) {
                        return new FileObject[]{fob};
                    }
                }
            }
        }
        return null;
    }

    /**
     * Get the Devices compatible list as String Array
     *
     * @param device as String
     *
     * @return compatible <code>String List</code> <br>
     * leaf <code>String List</code> if no compatible devices.
     */
    public static List<? extends String> devices(String device) {
        // Passing nothing but nulls makes getFinalPath return the Device root folder; the named
        // device folder must exist there or getAttribute is called on null.
        FileObject devicesRoot = getFinalPath(null, null, null, null, null, false);
        Object compatibleDevicesAttr = devicesRoot.getFileObject(device).getAttribute(DEVICE_COMPATIBLE);
        List<String> devices;
        if (compatibleDevicesAttr != null) {
            // For attribute "B C Z" where only B and C are device folders, the result is [B, C,
            // device]; the requested device is always appended last.
            devices = Arrays.asList(((String) compatibleDevicesAttr).split(" ")).stream()
                    .filter(d -> (devicesRoot.getFileObject(d) != null)).collect(Collectors.toList());
            devices.add(device);
        } else {
            // Without the attribute the result is a one-element list that cannot be changed.
            devices = Collections.singletonList(device);
        }
        return devices;
    }

    /**
     * Gets the Devices Root <code>devices</code> folder
     *
     * @return devices (<code>Devices Folder</code>)
     */
    public static FileObject devices() {
        return getFinalPath(null, null, null, null, null, false);
    }

    /**
     * Get valid versions for that specific Device
     *
     * @param device as String
     *
     * @return versions (<code>Versions Folder</code>)
     */
    public static FileObject versions(String device) {
        // With version and ranges null getFinalPath stops at the device folder itself, so this is
        // Device/<device>/Firmware.
        return getFinalPath(device, null, null, null, null, false).getFileObject(FIRMWARE_FOLDER);
    }

    /**
     * Get PLC300 apps for that specific device and version
     *
     * @param device as String
     * @param version as String
     *
     * @return apps (<code>Apps Folder</code>)
     */
    public static FileObject apps(String device, String version) {
        // Version is resolved through getValidVersion inside getFinalPath; the App child is taken
        // from whatever folder the walk stops at, and a missing App folder gives null.
        return getFinalPath(device, version, null, null, null, false).getFileObject(APP_FOLDER);
    }

    /**
     * Gets the device and version voltage
     *
     * @param device as String
     * @param version as String
     *
     * @return voltages (<code>Voltages Folder</code>)
     */
    public static FileObject voltages(String device, String version) {
        // checkEmptyFolder true makes getFinalPath keep the deepest existing folder instead of
        // stopping at the one holding the device file; a missing version folder gives null and so
        // this method returns null.
        FileObject finalPath = getFinalPath(device, version, null, null, null, true);
        if (finalPath != null) {
            return finalPath.getFileObject(VOLTAGE_FOLDER);
        }
        return null;
    }

    /**
     * Get valid version for that specific Device and version string
     *
     * @param device as String
     * @param version as String
     *
     * @return validVersion (<code>FW VERSION</code>)
     */
    public static String getValidVersion(String device, String version) {
        // A string that does not match VERSION_PATTERN becomes an empty array; the device must
        // have at least one version folder with a device file or intVersions throws.
        int[] intVersion = versionStringToInt(version);
        return versionIntToString(getValidVersion(intVersions(device), intVersion));
    }

    /**
     * Get valid version from specific list of versions and a version.
     *
     * <b>This is a package only method, for general usage use
     * getValidVersion(String device, String version) instead.</b>
     *
     * @param intVersions A list of all valid versions
     * @param intVersion A version to be filtered, the method will always
     * highlight the version priority followed by the priority of the remaining
     * digits.
     * @return validVersion
     */
    static int[] getValidVersion(List<? extends int[]> intVersions, int[] intVersion) {
        // Picks from the listed versions the one closest to intVersion, trying the major number
        // first and then the minor number, so the result depends on list order. Example with list
        // [1,50], [1,60], [2,0] and target [1,52]: [1,50] is taken first; [1,60] is kept out
        // because 60 is not in 50's group of ten and 8 is farther than 2; [2,0] is kept out
        // because major 1 is already exact; result [1,50].
        assert (intVersions.size() > 0 && intVersion.length > 0);
        int[] validVersion = new int[0];
        for (int[] v : intVersions) {
            if (validVersion.length <= 0) {
                // The first entry is copied so that changes made below to validVersion never reach
                // the arrays held by intVersions.
                validVersion = Arrays.copyOf(v, v.length);
            } else {
                if (v[0] != intVersion[0]) {
                    // Only a strictly closer major number replaces the choice, so on equal
                    // distance the earlier entry in the list wins.
                    if (Math.abs(validVersion[0] - intVersion[0]) > Math.abs(v[0] - intVersion[0])) {
                        validVersion = Arrays.copyOf(v, v.length);
                    }
                } else {
                    // The major number now matches the target, so only the minor and bugfix
                    // numbers can still change the choice.
                    validVersion[0] = v[0];
                    if (v[1] != intVersion[1]) {
                        /*
                         * No bugfix was provided: minor numbers in the same group of
                         * ten (for example 1.50 and 1.51) count as the same version.
                         */
                        if ((intVersion.length < 3) && (((v[1] / 10) * 10) == ((intVersion[1] / 10) * 10))) {
                            // Only the minor number is overwritten in place, for example list
                            // [1,40], [1,51] with target [1,52] gives [1,51] since 51 and 52 share
                            // the group 50.
                            validVersion[1] = v[1];
                        } else if (Math.abs(validVersion[1] - intVersion[1]) > Math.abs(v[1] - intVersion[1])) {
                            validVersion = Arrays.copyOf(v, v.length);
                        }
                    } else {
                        validVersion[1] = v[1];
                        /*
                         * If the current version and selected valid versions have bugfixes, checks
                         * if they are the same, if not forces the custom bugfix to zero.
                         */
                        if (v.length > 2 && intVersion.length > 2) {
                            if (validVersion.length < v.length) {
                                validVersion = Arrays.copyOf(validVersion, v.length);
                            }
                            if (v[2] == intVersion[2]) {
                                validVersion[2] = v[2];
                                // An exact match on major, minor and bugfix ends the search at
                                // once.
                                break;
                            } else {
                                // Same major and minor but a different bugfix: the bugfix is
                                // forced to zero and the search goes on, so a later exact match
                                // can still be taken.
                                validVersion[2] = 0;
                            }
                        } else {
                            // Same major and minor with no bugfix on one side is taken as a match
                            // and ends the search.
                            break;
                        }
                    }
                }
            }
        }
        return validVersion;
    }

    /**
     * Major and minor are required and separated by a dot; the bugfix and its dot are optional, so
     * "1.50" and "1.50.3" match and the group bugfix is null for the first.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("(?<major>\\d+)\\.(?<minor>\\d+)[\\.]?(?<bugfix>\\d+)?");

    /**
     * Get higher available version for that specific Device
     *
     * @param device as String
     *
     * @return higherVersion (<code>FW VERSION</code>);
     */
    public static String getHigherAvailableVersion(String device) {
        return getHigherAvailableVersion(device, -1);
    }

    /**
     * Get higher available version for that specific Device
     *
     * @param device as String
     * @param plc300MajorVersion the major version to filter by; any version
     * is taken when it is not positive
     *
     * @return higherVersion (<code>FW VERSION</code>);
     */
    public static String getHigherAvailableVersion(String device, int plc300MajorVersion) {
        List<int[]> intVersions;
        if (plc300MajorVersion > 0) {
            // Only versions whose major number equals the filter are kept; if none are left, get
            // on the empty list below throws IndexOutOfBoundsException.
            intVersions = intVersions(device).stream().filter(i -> i[0] == plc300MajorVersion)
                    .collect(Collectors.toList());
        } else {
            intVersions = intVersions(device);
        }
        // The list is sorted in ascending order with VERSION_COMPARATOR, so the last element is
        // the highest version.
        intVersions.sort(VERSION_COMPARATOR);
        int[] higherVersion = intVersions.get(intVersions.size() - 1);
        return versionIntToString(higherVersion);
    }

    public static String getLowerVersion(String device, String version) {
        List<int[]> intVersions = intVersions(device);
        // After the ascending sort, element 0 is the lowest available version of the device.
        intVersions.sort(VERSION_COMPARATOR);
        int[] layerLowerVersion = intVersions.get(0);
        int[] strVersion = EqmtInfo.versionStringToInt(version);
        // Returns the lowest available version only when it is above the given version, for
        // example lowest [1,20] against "1.10" gives "1.20"; otherwise the empty string is
        // returned.
        if (EqmtInfo.VERSION_COMPARATOR.compare(layerLowerVersion, strVersion) > 0) {
            return EqmtInfo.versionIntToString(layerLowerVersion);
        }
        return "";
    }

    private static List<int[]> intVersions(String device) {
        // Only version folders that hold a device file count, and they come in the String order
        // given by listIfHas.
        String[] versions = listIfHas(EqmtInfo.versions(device), true, DEVICE_FILE, null);
        if (versions.length < 1) {
            // A device with no usable version folder raises this exception, which every caller of
            // intVersions passes on.
            throw new ArrayIndexOutOfBoundsException();
        }
        List<int[]> intVersions = new ArrayList<>();
        for (String v : versions) {
            intVersions.add(versionStringToInt(v));
        }
        return intVersions;
    }

    public static String versionIntToString(int[] version) {
        // Two parts print the minor number with two digits and three parts print it plainly: [1,5]
        // gives "1.05", while [1,5,2] gives "1.5.2".
        return version.length > 2 ? String.format("%d.%d.%d", version[0], version[1], version[2])
                : String.format("%d.%02d", version[0], version[1]);
    }

    public static int[] versionStringToInt(String version) {
        int[] intVersion = new int[]{};
        Matcher versionMatcher = VERSION_PATTERN.matcher(version);
        // The whole string must match; "1.50" gives [1,50], "1.50.3" gives [1,50,3], and "v1.50"
        // gives an empty array.
        if (versionMatcher.matches()) {
            intVersion = (versionMatcher.group("bugfix") == null)
                    ? new int[]{Integer.valueOf(versionMatcher.group("major")),
                            Integer.valueOf(versionMatcher.group("minor"))}
                    : new int[]{Integer.valueOf(versionMatcher.group("major")),
                            Integer.valueOf(versionMatcher.group("minor")),
                            Integer.valueOf(versionMatcher.group("bugfix"))};
        }
        return intVersion;
    }

    /**
     * Compares position by position over the length of the shorter array; the first differing number
     * decides, so [1,50] against [1,60] is -1, and equal leading numbers give 0.
     */
    public static Comparator<int[]> VERSION_COMPARATOR = (version1, version2) -> {
        int comparison = 0;
        for (int i = 0; i < Math.min(version1.length, version2.length); i++) {
            if (version1[i] < version2[i]) {
                comparison = -1;
                break;
            } else if (version1[i] > version2[i]) {
                comparison = 1;
                break;
            }
        }
        return comparison;
    };

    public static String getConnection(String device) {
        FileObject file = FileUtil.getConfigFile(DEVICE_FOLDER + "/" + device);
        // Returns the raw String attribute, or null when the device folder has no such attribute.
        return (String) file.getAttribute(CONNECTION_DEFAULT);
    }

    public static boolean getAvailableDiscoveryProtocol(String device) {
        // Null or empty device names give false here, while the similar getters below throw
        // IllegalArgumentException.
        if (device != null && !device.isEmpty()) {
            Object attr = (devices().getFileObject(device).getAttribute(EqmtInfo.ALLOW_DISCOVERY_PROTOCOL));
            if (attr == null) {
                return false;
            }
            // The attribute is stored as text; only a value equal to "true" ignoring case gives
            // true.
            return Boolean.valueOf((String) attr);
        }
        return false;
    }

    /**
     * Get the Physical Layer List for certain device.
     *
     * @param device as String
     *
     * @return List of String, Layers.
     */
    public static List<String> getAvailablePhysicalLayers(String device) {
        FileObject file = FileUtil.getConfigFile(DEVICE_FOLDER + "/" + device);
        // The attribute must be present, since split is called on it directly; a value like "A B"
        // gives the list [A, B].
        return Arrays.asList(((String) file.getAttribute(CONNECTION_PHYSICAL_LAYER)).split(" "));
    }

    public static List<String> getRecipeOptionsInLayer(String device) {
        FileObject file = FileUtil.getConfigFile(DEVICE_FOLDER + "/" + device);
        return Arrays.asList(((String) file.getAttribute(PLC_RECIPES_LAYER)).split(" "));
    }
    
    public static Boolean hasApplication(String device) {
        Boolean hasApp = false;
        FileObject file = FileUtil.getConfigFile(DEVICE_FOLDER + "/" + device);
        String hasAppAttr = (String) file.getAttribute(HAS_APPLICATION);
        // A missing attribute or any text other than "true" ignoring case leaves the result false.
        if (hasAppAttr != null && Boolean.parseBoolean(hasAppAttr)) {
            hasApp = true;
        }
        return hasApp;
    }

    /**
     * Load Image From Device.
     *
     * @param device as String
     *
     * @return image as Image.
     */
    public static Image getImage(String device) {
        Image image = null;
        try {
            // The device folder must exist; a missing image file gives null, and a read failure is
            // printed and also gives null.
            FileObject file = devices().getFileObject(device).getFileObject(IMAGE_FILE);
            if (file != null) {
                try (InputStream input = file.getInputStream()) {
                    image = ImageIO.read(input);
                }
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        return image;
    }

    /**
     * Load Icon from device.
     *
     * @param device as String
     *
     * @return icon as Image.
     */
    public static Image getDeviceIcon(String device) {
        Image image = null;
        try {
            // Same lookup as getImage but for the icon file of the device.
            FileObject file = devices().getFileObject(device).getFileObject(ICON_FILE);
            if (file != null) {
                try (InputStream input = file.getInputStream()) {
                    image = ImageIO.read(input);
                }
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        return image;
    }

    public static boolean getFirmwareAllowDownload(String device) {
        if (device != null && !device.isEmpty()) {
            // Unlike getAvailableDiscoveryProtocol, a null or empty device is rejected with
            // IllegalArgumentException.
            Object attr = (devices().getFileObject(device).getAttribute(EqmtInfo.FIRMWARE_ALLOW_DOWNLOAD));
            if (attr == null) {
                return false;
            }
            return Boolean.valueOf((String) attr);
        } else {
            throw new IllegalArgumentException();
        }
    }

    public static int getMaximumMultipleRegisterRequest(String device, String version) {
        int value = 1;
        try{
        // The version is used exactly as given, without getValidVersion, so a version with no
        // folder of its own fails here.
        FileObject fob = FileUtil.getConfigFile(DEVICE_FOLDER + "/" + device + "/" + FIRMWARE_FOLDER + "/" + version);
        FileObject application = loadFileOrFileShadow(fob, APPLICATION_FOLDER);
        Object attr = application.getAttribute(EqmtInfo.DEVICE_MAXIMUM_MULTIPLE_REGISTER_REQUEST);
            if (attr != null) {
                value = (Integer) attr;
            }
        }catch (Exception ex){
            value = 1;
        }
        return value;
    }  
    
    public static boolean getDeviceWithPlcFuntion(String device) {
        if (device != null && !device.isEmpty()) {
            // Looks at the Application folder directly under the device folder, not under a
            // firmware version.
            FileObject file = devices().getFileObject(device).getFileObject(APPLICATION_FOLDER);
            if (file != null) {
                FileObject[] application = file.getChildren();
                for (FileObject fo : application) {
                    // The device counts as having the PLC function as soon as one child of
                    // Application has Nodes/GroupLadder; every child is expected to have a Nodes
                    // folder.
                    Object ladder = fo.getFileObject(NODES_FOLDER).getFileObject(NODES_GROUPLADDER_FOLDER);
                    if (ladder != null)
                        return true;
                }
            }
            return false;
        } else {
            throw new IllegalArgumentException();
        }
    }

    public static int getFirmwareSection(String device) {
        if (device != null && !device.isEmpty()) {
            // The attribute on the device's Firmware folder is cast to Integer and unboxed, so it
            // must be present and be an Integer.
            return (Integer) (devices().getFileObject(device).getFileObject(FIRMWARE_FOLDER).getAttribute(EqmtInfo.FIRMWARE_SECTION_ATTRIBUTE));
        } else {
            throw new IllegalArgumentException();
        }
    }

    public static int getFirmwareAddress(String device) {
        if (device != null && !device.isEmpty()) {
            return (Integer) (devices().getFileObject(device).getFileObject(FIRMWARE_FOLDER).getAttribute(FIRMWARE_ADDRESS_ATTRIBUTE));
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Get Description of specific device
     *
     * @param device as String
     * @param version as String
     *
     * @return description of the device as String.
     */
    public static String getDescription(String device, String version) {
        if (device != null && !device.isEmpty() && version != null && !version.isEmpty()) {
            String fwVersion = getValidVersion(device, version);
            // The description of the resolved version folder is preferred; when that folder is
            // absent the device folder's description is used.
            String fwDesc = (versions(device).getFileObject(fwVersion) == null) ? 
                    (String) (devices().getFileObject(device).getAttribute(DESCRIPTION_ATTRIBUTE)) :
                    (String) (versions(device).getFileObject(fwVersion).getAttribute(DESCRIPTION_ATTRIBUTE)) ;
            // An empty or missing version description also falls back to the device folder, so the
            // result is null only if both lack the attribute.
            if (fwDesc == null || fwDesc.isEmpty()) {
                fwDesc = (String) (devices().getFileObject(device).getAttribute(DESCRIPTION_ATTRIBUTE));
            }
            return fwDesc;
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Get the Valid version folder of the current device
     *
     * @param device as String
     * @param version as String
     *
     * @return version Folder (<code>FileObject</code>);
     */
    public static FileObject getVersionFolder(String device, String version) {
        if (device != null && !device.isEmpty()) {
            // The nearest existing version is used, unlike getUpdateVersionFolder below, which
            // takes the version name exactly as given.
            version = getValidVersion(device, version);
            return FileUtil.getConfigFile(DEVICE_FOLDER + "/" + device + "/" + FIRMWARE_FOLDER + "/" + version);
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Get the device update version folder by name
     *
     * @param device as String
     * @param version as String
     *
     * @return version Folder (<code>FileObject</code>);
     */
    public static FileObject getUpdateVersionFolder(String device, String version) {
        if (device != null && !device.isEmpty()) {
            // The version name is used as is, so the result is null when no folder has exactly
            // that name.
            return FileUtil.getConfigFile(DEVICE_FOLDER + "/" + device + "/" + FIRMWARE_FOLDER + "/" + version);
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Get the device application folder by name
     *
     * @param device as String
     * @param version as String
     *
     * @return application Folder (<code>FileObject</code>);
     */
    public static FileObject getApplicationFolder(String device, String version) {
        if (device != null && !device.isEmpty()) {
            // The resolved version folder must hold Application.shadow; its "originalFile"
            // attribute is a config path that is resolved to the real Application folder.
            return FileUtil.getConfigFile((String) (getVersionFolder(device, version).getFileObject(APPLICATION_FOLDER, "shadow").getAttribute("originalFile")));
        } else {
            throw new IllegalArgumentException();
        }
    }

    public static FileObject getApplicationFolder(String device, String version, String voltage, String current, String frequency) {
        // Application.shadow is looked up at the folder where getFinalPath stops for this
        // selection, and then at the device folder when none is there.
        FileObject fileShadow = getFinalPath(device, version, voltage, current, frequency, false).getFileObject(APPLICATION_FOLDER, "shadow");
        if (Objects.isNull(fileShadow)) {
            fileShadow = getFinalPath(device, null, null, null, null, false).getFileObject(APPLICATION_FOLDER, "shadow");
        }
        return FileUtil.getConfigFile((String) fileShadow.getAttribute("originalFile"));
    }

    public static FileObject getCANopenFolder(String device, String version, String voltage, String current, String frequency) {
        if (device != null && !device.isEmpty()) {
            // Returns the CANopen folder at the resolved path, or the original behind
            // CANopen.shadow, or null when neither exists.
            return loadFileOrFileShadow(getFinalPath(device, version, voltage, current, frequency, false), CANOPEN_FOLDER);
        } else {
            throw new IllegalArgumentException();
        }
    }

    public static List<CanopenSlavesWrapper> getCANopenItems(String device, String version, String voltage, String current, String frequency, boolean onlyaxis) {
        List<CanopenSlavesWrapper> items = new ArrayList<>();
        FileObject canopenFolder = getCANopenFolder(device, version, voltage, current, frequency);
        // Both Devices/Axis and Devices/General must exist below the CANopen folder, because their
        // children are read without a null check.
        FileObject axisFolder = canopenFolder.getFileObject("Devices/Axis");
        FileObject generalFolder = canopenFolder.getFileObject("Devices/General");
        // Nodes are found two levels down, equipment folder then type folder, and only type
        // folders holding node.xcn give an item.
        for (FileObject foEquipment : axisFolder.getChildren()) {
            if (foEquipment.isFolder()) {
                for (FileObject foType : foEquipment.getChildren()) {
                    FileObject foNodeXcn = foType.getFileObject("node.xcn");
                    if (foNodeXcn != null) {
                        items.add(new CanopenSlavesWrapper(foNodeXcn));
                    }
                }
            }
        }
        // Axis nodes always come first in the result; general nodes are added after them only when
        // onlyaxis is false.
        if (!onlyaxis) {
            for (FileObject foEquipment : generalFolder.getChildren()) {
                if (foEquipment.isFolder()) {
                    for (FileObject foType : foEquipment.getChildren()) {
                        FileObject foNodeXcn = foType.getFileObject("node.xcn");
                        if (foNodeXcn != null) {
                            items.add(new CanopenSlavesWrapper(foNodeXcn));
                        }
                    }
                }
            }
        }
        return items;
    }

    /**
     * Get the device final path, looking for the default device file.
     *
     * @param deviceName Device Selected. When empty or <code>null</code> the
     * <b>Device</b> root folder is returned.
     * @param version Firmware version Selected. Can be empty or
     * <code>null</code>.
     * @param voltage Voltage range Selected. Can be empty or <code>null</code>.
     * @param current Current range selected. Can be empty or <code>null</code>.
     * @param frequency Frequency. Can be empty or <code>null</code>.
     * @param checkEmptyFolder when true, the deepest existing folder is taken
     * without looking for the device file.
     *
     * @return final path <code>FileObject</code>, or <code>null</code> if one
     * of the selected folders does not exist.
     *
     * @see #getFinalPath(String, String, String, String, String, String,
     * boolean)
     */
    public static FileObject getFinalPath(String deviceName, String version, String voltage, String current, String frequency, boolean checkEmptyFolder) {
        // Uses the device file as the marker that ends the walk.
        return getFinalPath(deviceName, version, voltage, current, frequency, DEVICE_FILE, checkEmptyFolder);
    }

    /**
     * Get the device final path.
     *
     * <p>
     * Walks the Firmware, Voltage, Current and Frequency folders. The walk
     * stops at the first empty value, returning the folder reached, or at the
     * first folder holding <code>filenameParam</code>. If a selected folder
     * does not exist, <code>null</code> is returned. If no folder holds the
     * file, the <b>Device</b> root folder is returned.
     *
     * @param deviceName String. When empty or <code>null</code> the
     * <b>Device</b> root folder is returned.
     * @param version String
     * @param voltage String Can be empty or <code>null</code>.
     * @param current String Can be empty or <code>null</code>.
     * @param frequency String Can be empty or <code>null</code>.
     * @param filenameParam String name of the file to look for
     * @param checkEmptyFolder boolean when true, the file is not looked for
     *
     * @return final path <code>FileObject</code>
     */
    public static FileObject getFinalPath(String deviceName, String version, String voltage, String current, String frequency, String filenameParam, boolean checkEmptyFolder) {
        // With no device name the walk is skipped and the Device root folder is returned.
        FileObject pathFolder = FileUtil.getConfigFile(DEVICE_FOLDER);
        FileObject finalPathFolder = pathFolder;
        if (Objects.nonNull(deviceName) && !deviceName.isEmpty()) {
            pathFolder = pathFolder.getFileObject(deviceName);
            // The version is replaced by the nearest existing one before the walk; an empty or
            // null version leaves the entry empty, so the walk stops at the device folder.
            String newVersion = (Objects.nonNull(version) && !version.isEmpty()) ? getValidVersion(deviceName, version) : null;
            List<AbstractMap.SimpleEntry<String, String>> list = List.of(
                    new AbstractMap.SimpleEntry<>(FIRMWARE_FOLDER, newVersion),
                    new AbstractMap.SimpleEntry<>(VOLTAGE_FOLDER, voltage),
                    new AbstractMap.SimpleEntry<>(CURRENT_FOLDER, current),
                    new AbstractMap.SimpleEntry<>(FREQUENCY_FOLDER, frequency)
            );
            for (Map.Entry<String, String> pathEntry : list) {
                if (Objects.nonNull(pathEntry.getValue()) && !pathEntry.getValue().isEmpty()) {
                    try{
                        // Each step goes two levels down, category folder then selected value; a
                        // missing device, category or value folder throws NullPointerException
                        // inside getFileObject chaining and is turned into a null folder here.
                        pathFolder = pathFolder.getFileObject(pathEntry.getKey()).getFileObject(pathEntry.getValue());
                    } catch (NullPointerException ex){
                        pathFolder = null;
                    }
                    if (Objects.nonNull(pathFolder)) {
                        if (checkEmptyFolder) {
                            finalPathFolder = pathFolder;
                        } else {
                            // Without checkEmptyFolder the walk ends at the first level holding
                            // the file; levels without it are passed through without being
                            // recorded.
                            if (Objects.nonNull(pathFolder.getFileObject(filenameParam))) {
                                finalPathFolder = pathFolder;
                                break;
                            }
                        }
                    } else {
                        // A selected folder that does not exist makes the whole result null, even
                        // if a higher level held the file.
                        finalPathFolder = null;
                        break;
                    }
                } else {
                    // The first empty value ends the walk at the current folder even if it lacks
                    // the file; for device X, version 1.50 and voltage 220 with no device file in
                    // either, the result is X/Firmware/1.50/Voltage/220. When all four values are
                    // set and no level holds the file, the Device root stays the result.
                    finalPathFolder = pathFolder;
                    break;
                }
            }
        }
        return finalPathFolder;
    }

    public static FileObject getAppPath(String deviceName, String version, String app, String voltage, String current, String frequency, boolean checkEmptyFolder) {
        // Same walk as getFinalPath but with an App level between Firmware and Voltage, and the
        // device file always used as the marker.
        FileObject pathFolder = FileUtil.getConfigFile(DEVICE_FOLDER);
        FileObject finalPathFolder = pathFolder;
        if (Objects.nonNull(deviceName) && !deviceName.isEmpty()) {
            pathFolder = pathFolder.getFileObject(deviceName);
            String newVersion = (Objects.nonNull(version) && !version.isEmpty()) ? getValidVersion(deviceName, version) : null;
            List<AbstractMap.SimpleEntry<String, String>> list = List.of(
                    new AbstractMap.SimpleEntry<>(FIRMWARE_FOLDER, newVersion),
                    new AbstractMap.SimpleEntry<>(APP_FOLDER, app),
                    new AbstractMap.SimpleEntry<>(VOLTAGE_FOLDER, voltage),
                    new AbstractMap.SimpleEntry<>(CURRENT_FOLDER, current),
                    new AbstractMap.SimpleEntry<>(FREQUENCY_FOLDER, frequency)
            );
            for (Map.Entry<String, String> pathEntry : list) {
                if (Objects.nonNull(pathEntry.getValue()) && !pathEntry.getValue().isEmpty()) {
                    try{
                        pathFolder = pathFolder.getFileObject(pathEntry.getKey()).getFileObject(pathEntry.getValue());
                    } catch (NullPointerException ex){
                        pathFolder = null;
                    }
                    
                    if(Objects.nonNull(pathFolder)){
                        if (checkEmptyFolder) {
                            finalPathFolder = pathFolder;
                        } else {
                            if (Objects.nonNull(pathFolder.getFileObject(DEVICE_FILE))) {
                                finalPathFolder = pathFolder;
                                break;
                            }
                        }
                    } else {
                        finalPathFolder = null;
                        break;
                    }
                } else {
                    finalPathFolder = pathFolder;
                    break;
                }
            }
        }
        return finalPathFolder;
    }

    /**
     * Get the template Object By Choosing the Files; <br>
     *
     * @param device
     * @param version as String
     * @param voltage as String
     * @param current as String
     * @param frequency as String
     *
     * @return Template <code>FileObject</code>;<br>
     * 
     */
    public static FileObject getTemplate(String device, String version, String voltage, String current, String frequency) {
        try {
            // Any missing level, including an absent Application.shadow or originalFile attribute,
            // raises NullPointerException, which is turned into a null result.
            FileObject appFolder = getApplicationFolder(device, version, voltage, current, frequency);
            return appFolder.getFileObject(TEMPLATE_FILE);
        } catch (NullPointerException ex) {
            return null;
        }
    }

    public static List<Initialvariable> initialVariableVersion(InitialVariableFolder initialVariableFolder,
            String device, String version, String voltage, String current, String frequency) {
        // Tries, in order, the chosen folder at the resolved path, the same folder at the device
        // folder, then Initialvariables.shadow at the resolved path and at the device folder.
        FileObject initialVariablePath = getFinalPath(device, version, voltage, current, frequency,
                false).getFileObject(initialVariableFolder.folder());
        Enumeration<? extends FileObject> data;
        if (initialVariablePath == null) {
            initialVariablePath = getFinalPath(device, null, null, null, null,
                    false).getFileObject(initialVariableFolder.folder());
        }
        // Fall back to the shadow of the initial variables folder
        if (initialVariablePath == null) {
            // The shadow fallbacks always use the Initialvariables name, whichever enum value was
            // passed in.
            initialVariablePath = getFinalPath(device, version, voltage, current, frequency,
                    false).getFileObject(INITIALVARIABLE_FOLDER,"shadow");
            if (Objects.isNull(initialVariablePath)) {
                initialVariablePath = getFinalPath(device, null, null, null, null,
                    false).getFileObject(INITIALVARIABLE_FOLDER,"shadow");
            }
        }
        List<Initialvariable> initialVariables = new ArrayList<>();
        // Only the files directly in the folder are read (false means no recursion), each as one
        // InitialvariableList XML document.
        data = initialVariablePath.getData(false);
        try {
            // One context and unmarshaller serve all files; a JAXBException stops the loop and
            // returns the variables read so far.
            JAXBContext initialVariableContext = JAXBContext.newInstance(InitialvariableList.class);
            Unmarshaller unmarshaller = initialVariableContext.createUnmarshaller();
            while (data.hasMoreElements()) {
                FileObject fo = data.nextElement();
                try (InputStream input = fo.getInputStream()) {
                    // The adapter is set before every unmarshal so that
                    // VariableTextAdapter.getDefault() handles the variable text of each file.
                    unmarshaller.setAdapter(VariableTextAdapter.getDefault());
                    InitialvariableList list = (InitialvariableList) unmarshaller.unmarshal(input);
                    initialVariables.addAll(list.getInitialvariable());
                } catch (IOException ex) {
                    // A file that cannot be read is printed and skipped; the other files still add
                    // their variables.
                    Exceptions.printStackTrace(ex);
                }
            }
        } catch (JAXBException ex) {
            Exceptions.printStackTrace(ex);
        }
        return initialVariables;
    }

    /**
     * Load Device Information from
     * <code>FolderPath (devices,versions,).</code>
     *
     * @param device
     * @param version as String
     * @param voltage
     * @param current
     * @param frequency
     *
     * @return Device Class.
     *
     */
    public static Device deviceVersion(String device, String version, String voltage, String current, String frequency) {
        Device deviceInfo = null;
        try {
            JAXBContext deviceContext = JAXBContext.newInstance(Device.class);
            Unmarshaller unmarshaller = deviceContext.createUnmarshaller();
            // The device file is taken from the folder where getFinalPath stops, then from the
            // device folder itself when absent there.
            FileObject devicePath = getFinalPath(device, version, voltage, current, frequency,
                    false).getFileObject(DEVICE_FILE);
            if (devicePath == null) {
                devicePath = getFinalPath(device, null, null, null, null,
                    false).getFileObject(DEVICE_FILE);
            }
            try (InputStream input = devicePath.getInputStream()) {
                deviceInfo = (Device) unmarshaller.unmarshal(input);
            }
        } catch (IOException | JAXBException ex) {
            // Read or parse failures are printed and the method returns null instead of throwing.
            Exceptions.printStackTrace(ex);
        }
        return deviceInfo;
    }

    /**
     * Get the Application function blocks folder <code>FunctionBlocks</code>
     * for the specified Device Folder;<br>
     *
     * @return the function blocks <code>FileObject</code>, or its shadow's
     * original.
     */
    public static FileObject functionBlocksRoot(String device, String version, String voltage, String current, String frequency) {
        // The FunctionBlocks folder or the original behind FunctionBlocks.shadow, taken at the
        // folder where getFinalPath stops for this selection.
        FileObject fbFolder = loadFileOrFileShadow(getFinalPath(device, version, voltage, current, frequency,
                false), FUNCTION_BLOCKS_FOLDER);
        return fbFolder;
    }

    /**
     * Load Function Blocks Data From
     * <code>FolderPath(device,version,).</code>
     *
     * @param device
     * @param version as String
     * @param voltage
     * @param current
     * @param frequency
     *
     * @param activePoe
     * @return PoE Data <code>Set</code> parent.
     */
    public static Set<FileObject> paletteData(String device, String version, String voltage, String current, String frequency, EqmtInfo.ActivePoe activePoe
    ) {
        FileObject fbFolder = EqmtInfo.functionBlocksRoot(device, version, voltage, current, frequency);
        Set<FileObject> paletteData = new HashSet<>();
        // The subfolder for the active PoE is looked up first; when absent, its ".shadow" link
        // must exist and point through "originalFile" to the real folder.
        FileObject versionFolder = fbFolder.getFileObject(activePoe.getFolder());
        Enumeration<? extends FileObject> children;
        if (versionFolder == null) {
            FileObject shadownFile = fbFolder.getFileObject(activePoe.getShadow());
            versionFolder = FileUtil.getConfigFile((String) shadownFile.getAttribute("originalFile"));
            // For a linked folder only data files are taken recursively, while for a real folder
            // all children, folders included, are taken recursively and filtered below.
            children = versionFolder.getData(true);
        } else {
            children = versionFolder.getChildren(true);
        }
        while (children.hasMoreElements()) {
            FileObject nextElement = children.nextElement();
            // Only ladderitem files and shadow links are kept; every other extension, including
            // folders, is skipped.
            switch (nextElement.getExt()) {
                case "ladderitem":
                    paletteData.add(nextElement);
                    break;
                case "shadow":
                    // A shadow link adds every data file found recursively under its original,
                    // whatever their extension.
                    FileObject configFile = FileUtil.getConfigFile((String) nextElement.getAttribute("originalFile"));
                    Enumeration<? extends FileObject> data = configFile.getData(true);
                    while (data.hasMoreElements()) {
                        paletteData.add(data.nextElement());
                    }
                    break;
            }
        }
        // The HashSet drops files reached twice, and the returned view cannot be changed by
        // callers.
        return Collections.unmodifiableSet(paletteData);
    }

    private static FileObject loadFileOrFileShadow(final FileObject currentPath, final String relativePath) {
        // Looks up the real entry first and falls back to the original behind relativePath +
        // ".shadow"; null is returned when neither exists or the shadow cannot be resolved.
        FileObject fileObj = currentPath.getFileObject(relativePath);
        if (fileObj == null) {
            try {
                FileObject tmpFile = currentPath.getFileObject(relativePath + ".shadow");
                if (tmpFile != null) {
                    fileObj = DataShadow.findOriginal(tmpFile);
                }
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return fileObj;
    }
}
