/*
 * The file type of a PLC300 resource's setup configuration ("Setup Configuration.xsc" in its
 * properties folder). Its node holds the file's AbstractSetupConfiguration, which the build reads
 * for setup.bin. (The setup editor is not in this code.)
 */
package net.pelmevia.wps.xmlsetupconfigurationplc300.file;

import java.io.IOException;

import net.pelmevia.wps.xmlsetupconfigurationplc300.AbstractSetupConfiguration;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.MIMEResolver;
import org.openide.loaders.DataNode;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

@MIMEResolver.ExtensionRegistration(displayName = "#LBL_Setup_LOADER", mimeType = SetupConfigurationDataObject.MIME_TYPE, extension = {"xsc"})
@DataObject.Registration(mimeType = SetupConfigurationDataObject.MIME_TYPE, displayName = "#LBL_Setup_LOADER", position = 330)
public class SetupConfigurationDataObject extends MultiDataObject {

    public static final String MIME_TYPE = "text/x-wps-setup+xml";

    private final AbstractSetupConfiguration setup = new AbstractSetupConfiguration(this) {
    };

    public SetupConfigurationDataObject(FileObject pf, MultiFileLoader loader) throws DataObjectExistsException, IOException {
        super(pf, loader);
    }

    @Override
    public Lookup getLookup() {
        return getCookieSet().getLookup();
    }

    @Override
    protected Node createNodeDelegate() {
        return new DataNode(this, Children.LEAF, new ProxyLookup(getLookup(), Lookups.singleton(setup)));
    }
}
