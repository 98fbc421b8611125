/*
 * Builds the memory-area header file and checks the compiled binaries against the controller's
 * memory areas. update() picks a header revision from the device version, then updateR4 fills the
 * FilesystemStructR4 with area sizes and an optional SD card password. It writes filesystem.bin to
 * the resource work folder and records each area's address and size in the map that areasMap()
 * exposes. verifyAreas() then compares each area's binary file size with its limit and adds to the
 * error and warning counts. It relies on update() having run first. link() opens a dialog for
 * editing the controller's memory areas and saves the changes only on OK.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts;

import java.io.IOException;
import java.io.OutputStream;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import javax.swing.event.ChangeListener;

import net.pelmevia.wps.wpscompiler.struct.FilesystemStructR4;
import net.pelmevia.wps.wpscompilerapi.analiser.CompilationAnaliser.Code;
import net.pelmevia.wps.wpscompilerapi.analiser.OutputLinkProvider;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceDevice;
import net.pelmevia.wps.wpsprojectapi.ResourceProperties;
import net.pelmevia.wps.wpsutilities.Log;
import net.pelmevia.wps.xmlmemoryareaapi.controller.AbstractControllerMemoryArea;
import net.pelmevia.wps.xmlmemoryareaapi.controller.AbstractControllerMemoryArea.AREAS;
import net.pelmevia.wps.xmlmemoryareaapi.controller.AbstractControllerMemoryArea.MemoryArea;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.NbBundle;

public class WpsCompilerHeader implements OutputLinkProvider {

    /**
     * Written into the header's id field on every update.
     */
    protected int HEADER_ID = 0x53463350;
    /**
     * The error and warning counters are reset only by updateR4. verifyAreas adds to them without
     * resetting, so a call to update() must come before each verification pass.
     */
    protected int numOfErrors = 0;
    protected int numOfWarnings = 0;
    private final Resource resource;
    private final AbstractControllerMemoryArea controller;
    private final ResourceDevice device;
    /**
     * Set by updateR4. It stays null until update() runs, which is why verifyAreas asserts it.
     */
    private EnumSet<AREAS> areas;

    public WpsCompilerHeader(Resource resource) {
        this.resource = resource;
        this.controller = resource.getLookup().lookup(AbstractControllerMemoryArea.class);
        this.device = resource.getLookup().lookup(ResourceDevice.class);
    }

    /**
     * Maps each area to its (address, size) pair, read back from the struct after filesystem.bin
     * is written.
     */
    private final EnumMap<AREAS, Entry<Integer, Integer>> map = new EnumMap<>(AREAS.class);
    private DialogDescriptor descriptor;

    public EnumMap<AREAS, Entry<Integer, Integer>> areasMap() {
        return map;
    }

    /**
     * The exact versions 2.21 and 2.22 are tested before the ranges. So 2.22 gets revision 6, even
     * though the "< 2.3" range would give 5. Other examples: 1.5 gives 4, 2.25 gives 5, 2.5 gives
     * 6 and 3.0 or higher gives 7.
     */
    public void update() {

        if (device.getVersionNumberFormat() == 2.21f) {
            updateR4((short) 5);
        } else if (device.getVersionNumberFormat() == 2.22f) {
            updateR4((short) 6);
        } else if (device.getVersionNumberFormat() < 1.7f) {
            updateR4((short) 4);
        } else if (device.getVersionNumberFormat() < 2.3f) {
            updateR4((short) 5);
        } else if (device.getVersionNumberFormat() < 3.0f) {
            updateR4((short) 6);
        } else {
            updateR4((short) 7);
        }

    }

    public void verifyAreas() {
        Log.putTitle(NbBundle.getMessage(WpsCompilerHeader.class, "LBL_MEMORYAREASHOW"));

        assert (areas != null);
        int total = 0;
        for (AREAS enumArea : areas) {
            int areaSize = controller.getSize(enumArea);
            MemoryArea memoryArea = controller.getMapMemoryArea().get(enumArea);
            String name = memoryArea.displayName();

            total += areaSize;
            // An area with no bin file name is skipped, as is one whose file is missing. Its
            // configured size still counts toward the total.
            if (!memoryArea.getBinFile().isEmpty()) {
                FileObject fileObject = resource.getResourceWorkFolder().getFileObject(memoryArea.getBinFile());
                if (fileObject != null) {

                    long size = fileObject.getSize();
                    if (size > areaSize) {
                        // An oversized source or varmap file is logged only as a warning. Any
                        // other oversized file counts as an error.
                        if (fileObject.getName().equals("source") || fileObject.getName().equals("varmap")) {
                            Code.W9001.log(this, name, String.valueOf(areaSize), String.valueOf(size));
                            numOfWarnings++;
                        } else {
                            Code.E9001.log(this, name, String.valueOf(areaSize), String.valueOf(size));
                            numOfErrors++;
                        }
                    } else {
                        // Logs the percentage of the area used. For example, 600 bytes in a
                        // 1000-byte area is logged as "60.00".
                        Log.putString(Bundle.LBL_MEMORYAREACOMPILESUCESSFULL(name, size, String.format("%.2f", 100.0 * size / areaSize)));
                    }

                    int[] intVersion = resource.getProperties().getDeviceVersionNumber();
                    // Major and minor are joined with a two-digit minor, so [2, 5] becomes 2.05
                    // and [2, 30] becomes 2.30.
                    float floatVersionNumber = Float.valueOf(String.format("%d.%02d", intVersion[0], intVersion[1]));
                    // From version 2.3 on there are extra checks. An oversized varmap adds W4002
                    // on top of the W9001 above, so it counts as two warnings. A ladder file at
                    // half its area or more warns below version 4.0: for example, 500 bytes in a
                    // 1000-byte area warns.
                    if (floatVersionNumber >= 2.3f) {
                        // Log de erros e warnings
                        if (fileObject.getName().equals("varmap") && size > areaSize) {
                            Code.W4002.log(this, name, String.valueOf(areaSize), String.valueOf(size));
                            numOfWarnings++;
                        } else if (fileObject.getName().equals("ladder") && size >= 0.5f * areaSize && floatVersionNumber < 4.0f) {
                            Code.W4001.log(this, name, String.valueOf(areaSize), String.valueOf(size));
                            numOfWarnings++;
                        }
                    }
                }
            }
        }

        // Sums the configured sizes of all listed areas, whether or not a file exists, and checks
        // the sum against the controller's total capacity.
        if (total > controller.getTotalSize()) {
            Code.E9003.log(this, String.valueOf(controller.getTotalSize()), String.valueOf(total));
            numOfErrors++;
        }
    }

    /**
     * Resets both counters, so any count from an earlier verification is discarded.
     */
    private void updateR4(short revision) {
        numOfErrors = 0;
        numOfWarnings = 0;

        try {
            final FilesystemStructR4 struct = (FilesystemStructR4) controller.struct();

            areas = controller.getAreas();

            // EnumSet iterates in enum order, so index i here matches index i in the struct's
            // addresses and sizes when the map is built below.
            List<Integer> sizes = new ArrayList<>(areas.size());
            for (AREAS enumArea : areas) {
                int areaSize = controller.getSize(enumArea);
                sizes.add(areaSize);
            }

            struct.setSizes(sizes);

            ResourceProperties properties = resource.getLookup().lookup(ResourceProperties.class);
            String password = "";
            // Boolean.valueOf yields true only for "true", in any case. Any other value leaves the
            // password empty.
            boolean isPasswordEnabled = Boolean.valueOf(properties.getProperty("resource.sdCardPasswordEnabled", Boolean.FALSE.toString()));
            if (isPasswordEnabled) {
                password = properties.getProperty("resource.sdCardPassword", "");
            }

            struct.setPassword(password);

            FileObject binFile = FileUtil.createData(resource.getResourceWorkFolder(), "filesystem.bin");

            try (OutputStream outputStream = binFile.getOutputStream()) {

                // The header fields are set just before writeObject so they go out in the written
                // bytes. The stream closes even when the write fails.
                struct.getHeaderStruct().setId(HEADER_ID);
                struct.getHeaderStruct().setRevision(revision);
                struct.getHeaderStruct().setSize(struct.size());

                struct.writeObject(outputStream);

            }

            // The map is cleared only after a successful write. If the write or file creation
            // throws, the previous map contents remain.
            map.clear();

            int i = 0;
            for (AREAS enumArea : areas) {
                map.put(enumArea, new SimpleEntry<>(struct.getAddresses().get(i), struct.getSizes().get(i)));
                i++;
            }

        } catch (IOException | NumberFormatException ex) {
            // Any failure is logged as E9002 and counted as one error. It is not rethrown.
            Code.E9002.log(this, ex.getMessage());
            numOfErrors++;
        }
    }

    @Override
    public int getNumberOfErrors() {
        return numOfErrors;
    }

    @Override
    public int getNumberOfWarnings() {
        return numOfWarnings;
    }

    @Override
    public void link(Map<Log.Key, String> data) {
        // Display the dialog window
        descriptor = new DialogDescriptor(controller.getComponent(), NbBundle.getMessage(WpsCompilerHeader.class, "MemoryAreas.title"));
        // Keeps the dialog's validity in step with the controller, so OK is enabled only while the
        // controller reports valid areas.
        ChangeListener listener = e -> {
            descriptor.setValid(controller.isValid());
        };
        controller.addChangeListener(listener);
        controller.load();
        // Blocks until the dialog closes. The controller is stored and saved only on OK, and any
        // other choice leaves the loaded state unsaved.
        Object option;
        try {
            option = DialogDisplayer.getDefault().notify(descriptor);
        } finally {
            controller.removeChangeListener(listener);
        }
        if (option == DialogDescriptor.OK_OPTION) {
            controller.store();
            controller.save();
        }
    }

}
