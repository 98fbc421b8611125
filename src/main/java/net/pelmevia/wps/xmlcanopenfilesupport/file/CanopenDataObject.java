/*
 * A CANopen file of a resource's canopen folder (.bcn, and the older .xcn). Its lookup holds the
 * MainCanopenProvider of the resource that owns it, so "Set as Main CANopen File" finds it in the
 * global context while the file's node is selected; its node shows whether it is the main one.
 */
package net.pelmevia.wps.xmlcanopenfilesupport.file;

import java.io.IOException;

import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.xmlcanopenfilesupport.project.MainCanopenProviderImpl;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionReferences;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.MIMEResolver;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;
import org.openide.nodes.Node;
import org.openide.util.Lookup;

@MIMEResolver.ExtensionRegistration(displayName = "#LBL_Canopen_LOADER", mimeType = CanopenDataObject.MIME_TYPE, extension = {"bcn", "xcn"})
@DataObject.Registration(mimeType = CanopenDataObject.MIME_TYPE, displayName = "#LBL_Canopen_LOADER", position = 340)
@ActionReferences({
    @ActionReference(path = "Loaders/" + CanopenDataObject.MIME_TYPE + "/Actions", id = @ActionID(category = "Edit", id = "org.openide.actions.DeleteAction"), position = 200),
    @ActionReference(path = "Loaders/" + CanopenDataObject.MIME_TYPE + "/Actions", id = @ActionID(category = "System", id = "org.openide.actions.RenameAction"), position = 300)
})
public class CanopenDataObject extends MultiDataObject {

    public static final String MIME_TYPE = "application/x-wps-canopen";

    public CanopenDataObject(FileObject pf, MultiFileLoader loader) throws DataObjectExistsException, IOException {
        super(pf, loader);
        Resource resource = Resource.fileOwnerQuery(pf);
        if (resource != null) {
            getCookieSet().assign(MainCanopenProviderImpl.class, new MainCanopenProviderImpl(resource));
        }
    }

    @Override
    protected Node createNodeDelegate() {
        return new CanopenDataNode(this, getLookup());
    }

    @Override
    public Lookup getLookup() {
        return getCookieSet().getLookup();
    }
}
