/*
 * Helpers for the editors of device screens: the "save changes?" question (Yes, No, Cancel) that
 * an editor asks when a modified file is closed, and the check that a text holds only characters
 * the device's character display can show (printable ASCII).
 */
package net.pelmevia.wps.wpsutilities.display;

import org.openide.DialogDescriptor;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;

public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static DialogDescriptor saveDialog(String fileName) {
        DialogDescriptor descriptor = new DialogDescriptor(
                NbBundle.getMessage(DisplayUtils.class, "DisplayUtils.saveDialog.message", fileName),
                NbBundle.getMessage(DisplayUtils.class, "DisplayUtils.saveDialog.title"),
                true, DialogDescriptor.YES_NO_CANCEL_OPTION, DialogDescriptor.YES_OPTION, null);
        descriptor.setMessageType(NotifyDescriptor.QUESTION_MESSAGE);
        return descriptor;
    }

    public static boolean validity(char[] text) {
        for (char c : text) {
            if (c < ' ' || c > '~') {
                return false;
            }
        }
        return true;
    }
}
