/*
 * The memory of a controller's application, split into areas (AREAS): each area with its default
 * size, header size, largest size, binary file in the work folder, memory section, address in the
 * section and place in the download order. A device's subclass registers its areas and the total
 * size and gives the layout struct of filesystem.bin. The sizes that the user picks in the
 * memory-area dialog (getComponent, load, store, save) are kept per resource in the file
 * memoryarea.properties of its properties folder; an area without one has its default size. The
 * sizes are valid while each lies between the area's header size and its largest size and all
 * fit the total size.
 */
package net.pelmevia.wps.xmlmemoryareaapi.controller;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

import org.openide.filesystems.FileObject;
import org.openide.util.ChangeSupport;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

public abstract class AbstractControllerMemoryArea implements PropertyChangeListener {

    /** The areas, in the order of the memory layout. */
    public enum AREAS {
        INFO, VOLATILE, RETAIN, LADDER, SOURCE, RECIPE, VARMAP, SCREEN, CANOPEN
    }

    /** Bytes that the CANopen configuration takes from a drive's memory. */
    public static int CANOPEN_AREA = 0;

    private static final String FILE_NAME = "memoryarea.properties";

    protected FileObject memoryAreaFolder;
    protected FileObject workFolder;

    private final Map<AREAS, MemoryArea> mapMemoryArea = new EnumMap<>(AREAS.class);
    private final Map<AREAS, Integer> sizes = new EnumMap<>(AREAS.class);
    private final ChangeSupport changeSupport = new ChangeSupport(this);
    private int totalSize;
    private int maxAddress;
    private int headerOffset;
    private DefaultTableModel model;
    private JPanel component;

    /**
     * @return the layout of filesystem.bin for the device's memory, a FilesystemStruct of the
     * compiler (wpscompiler.struct) that each device's subclass names
     */
    public abstract Object struct();

    public Map<AREAS, MemoryArea> getMapMemoryArea() {
        return mapMemoryArea;
    }

    /** @return the areas of the device, in layout order */
    public EnumSet<AREAS> getAreas() {
        return mapMemoryArea.isEmpty() ? EnumSet.noneOf(AREAS.class) : EnumSet.copyOf(mapMemoryArea.keySet());
    }

    /** @return the size of an area: the one picked for the resource, else its default */
    public int getSize(AREAS area) {
        readSizes();
        Integer size = sizes.get(area);
        return size != null ? size : mapMemoryArea.get(area).getSize();
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public void setMaxAddress(int maxAddress) {
        this.maxAddress = maxAddress;
    }

    /** @return the address where the first area starts; the areas follow each other from it */
    public int getBaseAddress() {
        return 0;
    }

    /** Bytes of the header of filesystem.bin before the area table. */
    public void setHeaderOffset(int headerOffset) {
        this.headerOffset = headerOffset;
    }

    /** A change of the resource's properties may come with other sizes: they are read again. */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        sizes.clear();
    }

    private void readSizes() {
        FileObject file = memoryAreaFolder == null ? null : memoryAreaFolder.getFileObject(FILE_NAME);
        if (sizes.isEmpty() && file != null) {
            Properties properties = new Properties();
            try (InputStream in = file.getInputStream()) {
                properties.load(in);
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
            for (String name : properties.stringPropertyNames()) {
                sizes.put(AREAS.valueOf(name), Integer.valueOf(properties.getProperty(name)));
            }
        }
    }

    /** @return the dialog's table of the areas and their sizes (the size column is edited) */
    public JPanel getComponent() {
        if (component == null) {
            model = new DefaultTableModel(new Object[]{
                NbBundle.getMessage(AbstractControllerMemoryArea.class, "LBL_Area"),
                NbBundle.getMessage(AbstractControllerMemoryArea.class, "LBL_Size"),
                NbBundle.getMessage(AbstractControllerMemoryArea.class, "LBL_MaxSize")}, 0) {
                @Override
                public boolean isCellEditable(int row, int column) {
                    return column == 1;
                }

                @Override
                public Class<?> getColumnClass(int column) {
                    return column == 0 ? String.class : Integer.class;
                }
            };
            model.addTableModelListener(e -> changeSupport.fireChange());
            component = new JPanel(new java.awt.BorderLayout());
            component.add(new JScrollPane(new JTable(model)));
        }
        return component;
    }

    /** Puts the areas and their sizes into the dialog. */
    public void load() {
        getComponent();
        model.setRowCount(0);
        for (AREAS area : getAreas()) {
            model.addRow(new Object[]{mapMemoryArea.get(area).displayName(), getSize(area), mapMemoryArea.get(area).getMaxSize()});
        }
    }

    /** Takes the sizes of the dialog. */
    public void store() {
        int row = 0;
        for (AREAS area : getAreas()) {
            sizes.put(area, (Integer) model.getValueAt(row++, 1));
        }
    }

    /** Writes the sizes taken to the resource's memoryarea.properties. */
    public void save() {
        Properties properties = new Properties();
        sizes.forEach((area, size) -> properties.setProperty(area.name(), String.valueOf(size)));
        try {
            FileObject file = memoryAreaFolder.getFileObject(FILE_NAME);
            if (file == null) {
                file = memoryAreaFolder.createData(FILE_NAME);
            }
            try (OutputStream out = file.getOutputStream()) {
                properties.store(out, null);
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /** @return whether the sizes of the dialog are valid */
    public boolean isValid() {
        // the dialog is being filled row by row: not valid until every area has its row
        if (model.getRowCount() < getAreas().size()) {
            return false;
        }
        int total = 0;
        int row = 0;
        for (AREAS area : getAreas()) {
            Object size = model.getValueAt(row++, 1);
            MemoryArea memoryArea = mapMemoryArea.get(area);
            if (!(size instanceof Integer) || (Integer) size < memoryArea.getHeaderSize() || (Integer) size > memoryArea.getMaxSize()) {
                return false;
            }
            total += (Integer) size;
        }
        return total <= totalSize && getBaseAddress() + total <= maxAddress;
    }

    public void addChangeListener(ChangeListener listener) {
        changeSupport.addChangeListener(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        changeSupport.removeChangeListener(listener);
    }

    /** One area of the memory. */
    public static class MemoryArea {

        private final String name;
        private final int size;
        private final int headerSize;
        private final int maxSize;
        private final String binFile;
        private final int section;
        private final int address;
        private final int downloadOrder;

        /**
         * @param size the default size in bytes
         * @param headerSize the bytes of the area's header, its least size
         * @param maxSize the largest size
         * @param binFile the area's binary in the work folder ("" for none)
         * @param section the memory section of the device that holds the area
         * @param address the area's address in its section
         * @param downloadOrder the area's place in a download (lower first)
         */
        public MemoryArea(AbstractControllerMemoryArea owner, String name, int size, int headerSize, int maxSize,
                String binFile, int section, int address, int downloadOrder) {
            this.name = name;
            this.size = size;
            this.headerSize = headerSize;
            this.maxSize = maxSize;
            this.binFile = binFile;
            this.section = section;
            this.address = address;
            this.downloadOrder = downloadOrder;
        }

        public String displayName() {
            return NbBundle.getMessage(AbstractControllerMemoryArea.class, "AREA_" + name);
        }

        public int getSize() {
            return size;
        }

        public int getHeaderSize() {
            return headerSize;
        }

        public int getMaxSize() {
            return maxSize;
        }

        public String getBinFile() {
            return binFile;
        }

        public int getSection() {
            return section;
        }

        public int getAddress() {
            return address;
        }

        public int getDownloadOrder() {
            return downloadOrder;
        }
    }
}
