/*
 * Opens a Modbus TCP profile file: the controller of its node fills its editor panel from the file,
 * the panel is shown in a dialog, and OK stores the panel into the model and saves the file.
 */
package net.pelmevia.wps.xmlmodbustcpfilesupport.file.support;

import net.pelmevia.wps.xmlmodbustcpapi.AbstractModbusTcpProfileController;
import net.pelmevia.wps.xmlmodbustcpfilesupport.file.ModbusTcpProfileDataObject;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.cookies.OpenCookie;

public class ModbusTcpProfileOpenSupport implements OpenCookie {

    private final ModbusTcpProfileDataObject dataObject;

    public ModbusTcpProfileOpenSupport(ModbusTcpProfileDataObject dataObject) {
        this.dataObject = dataObject;
    }

    @Override
    public void open() {
        AbstractModbusTcpProfileController controller = dataObject.getNodeDelegate().getLookup().lookup(AbstractModbusTcpProfileController.class);
        controller.load();
        DialogDescriptor descriptor = new DialogDescriptor(controller.getComponent(), dataObject.getPrimaryFile().getNameExt());
        if (DialogDisplayer.getDefault().notify(descriptor) == DialogDescriptor.OK_OPTION) {
            controller.store();
            controller.save();
        }
    }
}
