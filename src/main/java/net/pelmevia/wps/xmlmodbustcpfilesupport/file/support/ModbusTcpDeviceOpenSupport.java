/*
 * Opens a Modbus TCP device file: the controller of its node fills its editor panel from the file,
 * the panel is shown in a dialog, and OK stores the panel into the model and saves the file.
 */
package net.pelmevia.wps.xmlmodbustcpfilesupport.file.support;

import net.pelmevia.wps.xmlmodbustcpapi.AbstractModbusTcpDeviceController;
import net.pelmevia.wps.xmlmodbustcpfilesupport.file.ModbusTcpDeviceDataObject;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.cookies.OpenCookie;

public class ModbusTcpDeviceOpenSupport implements OpenCookie {

    private final ModbusTcpDeviceDataObject dataObject;

    public ModbusTcpDeviceOpenSupport(ModbusTcpDeviceDataObject dataObject) {
        this.dataObject = dataObject;
    }

    @Override
    public void open() {
        AbstractModbusTcpDeviceController controller = dataObject.getNodeDelegate().getLookup().lookup(AbstractModbusTcpDeviceController.class);
        controller.load();
        DialogDescriptor descriptor = new DialogDescriptor(controller.getComponent(), dataObject.getPrimaryFile().getNameExt());
        if (DialogDisplayer.getDefault().notify(descriptor) == DialogDescriptor.OK_OPTION) {
            controller.store();
            controller.save();
        }
    }
}
