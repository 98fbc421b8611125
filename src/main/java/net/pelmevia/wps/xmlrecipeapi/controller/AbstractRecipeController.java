/*
 * Controller of one recipe file (CSV) of a resource, found in the resource node's lookup. Each line
 * of the file after its header line is one recipe element; each column one 32-bit field of the
 * element. A recipe is either compiled into the controller's recipe table or read by the
 * controller from its SD card by name (the file's attribute "source", 0 = SD card).
 */
package net.pelmevia.wps.xmlrecipeapi.controller;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;

public abstract class AbstractRecipeController {

    public static final String SOURCE_ATTRIBUTE = "source";

    private final DataObject dataObject;

    protected AbstractRecipeController(DataObject dataObject) {
        this.dataObject = dataObject;
    }

    public DataObject getDataObject() {
        return dataObject;
    }

    /**
     * The file's name with its extension, as the ladder's recipe blocks name it.
     */
    public String getRecipeFileName() {
        return dataObject.getPrimaryFile().getNameExt();
    }

    /**
     * 0 when the controller reads the recipe from its SD card, else 1 (compiled into the table).
     */
    public int getSource() {
        Object source = dataObject.getPrimaryFile().getAttribute(SOURCE_ATTRIBUTE);
        return source instanceof Number ? ((Number) source).intValue() : 1;
    }

    private List<String[]> rows() throws IOException {
        FileObject file = dataObject.getPrimaryFile();
        List<String[]> rows = new ArrayList<>();
        List<String> lines = file.asLines();
        for (int i = 1; i < lines.size(); i++) {
            if (!lines.get(i).trim().isEmpty()) {
                rows.add(lines.get(i).split("[;,]"));
            }
        }
        return rows;
    }

    /**
     * Number of elements (data lines).
     */
    public int getElements() throws IOException {
        return rows().size();
    }

    /**
     * Bytes of one element: 4 for each column of the header line.
     */
    public int getSizeStruct() throws IOException {
        List<String> lines = dataObject.getPrimaryFile().asLines();
        return lines.isEmpty() ? 0 : 4 * lines.get(0).split("[;,]").length;
    }

    /**
     * The elements one after the other, each field a little-endian 32-bit integer, or the bits of
     * a 32-bit float when it has a decimal point. A missing or empty field is 0.
     */
    public byte[] getData() throws IOException {
        int size = getSizeStruct();
        List<String[]> rows = rows();
        ByteBuffer buffer = ByteBuffer.allocate(size * rows.size()).order(ByteOrder.LITTLE_ENDIAN);
        for (String[] row : rows) {
            for (int col = 0; col < size / 4; col++) {
                String field = col < row.length ? row[col].trim() : "";
                if (field.isEmpty()) {
                    buffer.putInt(0);
                } else if (field.contains(".")) {
                    buffer.putFloat(Float.parseFloat(field));
                } else {
                    buffer.putInt((int) Long.parseLong(field));
                }
            }
        }
        return buffer.array();
    }
}
