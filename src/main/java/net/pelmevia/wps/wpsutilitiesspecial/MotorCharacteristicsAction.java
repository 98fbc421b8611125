/*
 * Opens a modal dialog with no option buttons that hosts the MotorCharacteristicsController panel,
 * so it can only be closed through the window. The close listener is attached and load is called
 * before setVisible, because setVisible blocks on a modal dialog. exit runs when the window
 * closes.
 */
package net.pelmevia.wps.wpsutilitiesspecial;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;

@ActionID(category = "Tools", id = "net.pelmevia.wps.wpsutilitiesspecial.MotorCharacteristicsAction")
@ActionRegistration(displayName = "#CTL_MotorCharacteristicsAction")
@ActionReference(path = "Menu/Tools", position = 110)
public class MotorCharacteristicsAction implements ActionListener {

    /**
     * Created once per action instance, so every opening of the dialog reuses the same controller
     * and its panel.
     */
    private MotorCharacteristicsController controller = new MotorCharacteristicsController();

    @Override
    public void actionPerformed(ActionEvent e) {
        // Modal dialog without any option buttons
        DialogDescriptor descriptor = new DialogDescriptor(
                controller.getComponent(),
                Bundle.CTL_MotorCharacteristicsAction(),
                true,
                new Object[0],
                null,
                0,
                null,
                null
        );

        Dialog dialog = DialogDisplayer.getDefault().createDialog(descriptor);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                controller.exit();
            }
        });

        controller.load();

        dialog.setVisible(true);
    }
}
