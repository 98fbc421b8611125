/*
 * Turns a Modbus TCP device file into a data object whose cookie set carries an open support and
 * whose node delegate is a ModbusTcpDeviceDataNode. getLookup is overridden to return the cookie
 * set's lookup, and createNodeDelegate passes that lookup to the node, so the node's merged lookup
 * offers both the open support and the node's controller.
 */
package net.pelmevia.wps.xmlmodbustcpfilesupport.file;

import java.io.IOException;

import net.pelmevia.wps.xmlmodbustcpapi.AbstractModbusTcpDeviceController;
import net.pelmevia.wps.xmlmodbustcpfilesupport.file.support.ModbusTcpDeviceOpenSupport;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionReferences;
import org.openide.cookies.SaveCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.MIMEResolver;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;
import org.openide.nodes.CookieSet;
import org.openide.nodes.Node;
import org.openide.util.Lookup;

/**
 * The class manage a modbus tcp device file.
 */
@MIMEResolver.ExtensionRegistration(displayName = "#LBL_ModbusTcpDevice_LOADER", mimeType = ModbusTcpDeviceDataObject.MIME_TYPE, extension = {"xmd"})
@DataObject.Registration(mimeType = ModbusTcpDeviceDataObject.MIME_TYPE, displayName = "#LBL_ModbusTcpDevice_LOADER", position = 331)
@ActionReferences({
    @ActionReference(path = "Loaders/" + ModbusTcpDeviceDataObject.MIME_TYPE + "/Actions", id = @ActionID(category = "System", id = "org.openide.actions.OpenAction"), position = 100, separatorAfter = 150),
    @ActionReference(path = "Loaders/" + ModbusTcpDeviceDataObject.MIME_TYPE + "/Actions", id = @ActionID(category = "Edit", id = "org.openide.actions.DeleteAction"), position = 200),
    @ActionReference(path = "Loaders/" + ModbusTcpDeviceDataObject.MIME_TYPE + "/Actions", id = @ActionID(category = "System", id = "org.openide.actions.RenameAction"), position = 300)
})
public class ModbusTcpDeviceDataObject extends MultiDataObject {

    public static final String MIME_TYPE = "text/x-wps-modbustcp-device+xml";

    /**
     * Default constructor.
     * @param pf
     * @param loader
     * @throws DataObjectExistsException
     * @throws IOException 
     */
    public ModbusTcpDeviceDataObject(FileObject pf, MultiFileLoader loader) throws DataObjectExistsException, IOException {
        super(pf, loader);
        final CookieSet cookie = getCookieSet();
        cookie.add(new ModbusTcpDeviceOpenSupport(this));
        // Saves what the node's controller holds, as the New file wizard asks once it has stored
        // its settings into the new file's controller.
        cookie.add((SaveCookie) () -> {
            getNodeDelegate().getLookup().lookup(AbstractModbusTcpDeviceController.class).save();
            setModified(false);
        });
    }

    @Override
    protected Node createNodeDelegate() {
        return new ModbusTcpDeviceDataNode(this, getLookup());
    }

    @Override
    public Lookup getLookup() {
        return getCookieSet().getLookup();
    }

}
