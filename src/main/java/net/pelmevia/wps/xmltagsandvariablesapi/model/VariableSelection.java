/*
 * Carries one VARIABLE through the clipboard or a drag: as the variable itself to this program and
 * as its tag to any text receiver.
 */
package net.pelmevia.wps.xmltagsandvariablesapi.model;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;

public class VariableSelection implements Transferable {

    /** A flavor local to this program, so the system clipboard hands back the variable itself. */
    public static final DataFlavor VARIABLE_FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + VARIABLE.class.getName(), "VARIABLE");
    private static final DataFlavor[] FLAVORS = {VARIABLE_FLAVOR, DataFlavor.stringFlavor};

    private final VARIABLE variable;

    public VariableSelection(VARIABLE variable) {
        this.variable = variable;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return FLAVORS.clone();
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return VARIABLE_FLAVOR.equals(flavor) || DataFlavor.stringFlavor.equals(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (VARIABLE_FLAVOR.equals(flavor)) {
            return variable;
        }
        if (DataFlavor.stringFlavor.equals(flavor)) {
            return variable.getTag();
        }
        throw new UnsupportedFlavorException(flavor);
    }
}
