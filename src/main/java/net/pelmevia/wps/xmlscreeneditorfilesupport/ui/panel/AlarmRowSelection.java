/*
 * Alarm table rows on the clipboard: one array per row, its cells in AlarmMainPanel.COLUMNS order.
 * The rows are held as objects of this program, so they paste only within it.
 */
package net.pelmevia.wps.xmlscreeneditorfilesupport.ui.panel;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

public class AlarmRowSelection implements Transferable {

    public static final DataFlavor ALARM_ROW_FLAVOR = createFlavor();

    private final Object[][] rows;

    public AlarmRowSelection(Object[][] rows) {
        this.rows = rows;
    }

    private static DataFlavor createFlavor() {
        try {
            return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=\"" + Object[][].class.getName() + "\"", "Alarm rows",
                    AlarmRowSelection.class.getClassLoader());
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[]{ALARM_ROW_FLAVOR};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return ALARM_ROW_FLAVOR.equals(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        return rows;
    }
}
