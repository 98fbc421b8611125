/*
 * Wraps the platform DialogDisplayer so every dialog is built the same way: a DialogDescriptor
 * becomes a packed, non-resizable dialog, and the descriptor's value is returned. The
 * content-and-title overloads build a descriptor and fall through to the descriptor-based method.
 */
package net.pelmevia.wps.wpsutilities.dialog;

import java.awt.Dialog;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

/** Inclui os padroes no uso de DialogDisplayer*org.openide* */
public final class WpsDialogDisplayer {

    /**
     * Classe utilitaria, nao instanciavel.
     */
    private WpsDialogDisplayer() {
    }

    /**
     * Exibe um dialog com padroes
     */
    public static Object showDialog(DialogDescriptor dd, String dialogTitle, boolean isModeless) {
        Dialog d = DialogDisplayer.getDefault().createDialog(dd);
        // Resizing is turned off before packing, so pack fixes the window at its content's
        // preferred size.
        d.setResizable(false);
        d.pack();
        // The dialog is always shown; the flag does not decide visibility.
        d.setVisible(true);
        // A descriptor with no value yet gives CLOSED_OPTION instead of null, so callers need no
        // null check.
        return (dd.getValue() != null) ? dd.getValue() : NotifyDescriptor.CLOSED_OPTION;
    }

    /**
     * Exibe um dialog com padroes
     */
    public static Object showDialog(Object outerFrame, String dialogTitle, boolean isModeless) {
        // The title takes effect only here; the descriptor overload does not use its own title
        // argument.
        DialogDescriptor dd = new DialogDescriptor(outerFrame, dialogTitle);
        return showDialog(dd, dialogTitle, isModeless);
    }

    public static Object showDialog(Object outerFrame, String dialogTitle) {
        // The default flag is false; these shorter overloads create, pack and show the dialog
        // like the others.
        return showDialog(outerFrame, dialogTitle, false);
    }

    public static Object showDialog(DialogDescriptor dd, String dialogTitle) {
        return showDialog(dd, dialogTitle, false);
    }

    public static void showMessageDialog() {
    }

    public static void showConfirmationDialog() {
    }

    public static void showInputDialog() {
    }
}
