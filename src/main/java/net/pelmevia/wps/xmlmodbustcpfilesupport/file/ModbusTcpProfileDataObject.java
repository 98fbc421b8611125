/*
 * Turns a Modbus TCP profile file into a data object whose cookie set carries an open support and
 * whose node delegate is a ModbusTcpProfileDataNode. getLookup returns the cookie set's lookup,
 * and createNodeDelegate passes that same lookup to the node, so the node's merged lookup exposes
 * both the open support and the profile controller.
 */
package net.pelmevia.wps.xmlmodbustcpfilesupport.file;

import java.io.IOException;

import net.pelmevia.wps.xmlmodbustcpfilesupport.file.support.ModbusTcpProfileOpenSupport;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;
import org.openide.nodes.CookieSet;
import org.openide.nodes.Node;
import org.openide.util.Lookup;

/**
 * The class manage a modbus tcp profile file.
 */
public class ModbusTcpProfileDataObject extends MultiDataObject {

    /**
     * Default constructor.
     * @param pf
     * @param loader
     * @throws DataObjectExistsException
     * @throws IOException 
     */
    public ModbusTcpProfileDataObject(FileObject pf, MultiFileLoader loader) throws DataObjectExistsException, IOException {
        super(pf, loader);
        final CookieSet cookie = getCookieSet();
        cookie.add(new ModbusTcpProfileOpenSupport(this));
    }

    @Override
    protected Node createNodeDelegate() {
        return new ModbusTcpProfileDataNode(this, getLookup());
    }

    @Override
    public Lookup getLookup() {
        return getCookieSet().getLookup();
    }

}
