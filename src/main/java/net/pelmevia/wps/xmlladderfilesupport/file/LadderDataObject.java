/*
 * Ladder diagram file (.xdd) of a resource's ladderdiagram folder: a LADDER document marshalled by
 * JAXB. The node delegate is a LadderDataNode.
 */
package net.pelmevia.wps.xmlladderfilesupport.file;

import java.io.IOException;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.MIMEResolver;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;
import org.openide.nodes.Node;
import org.openide.util.Lookup;

/**
 * The resolver gives files ending in .xdd or .XDD this MIME type, and the data object registration
 * under the same type makes them LadderDataObjects.
 */
@MIMEResolver.ExtensionRegistration(
        displayName = "#LBL_Ladder_LOADER",
        mimeType = LadderDataObject.MIME_TYPE,
        extension = {"xdd", "XDD"})
@DataObject.Registration(
        mimeType = LadderDataObject.MIME_TYPE,
        displayName = "#LBL_Ladder_LOADER")
public class LadderDataObject extends MultiDataObject {

    // Shared by both registrations; if the two names differ, resolved ladder files no longer open
    // as this data object.
    static final String MIME_TYPE = "text/x-ladder+xml";

    public LadderDataObject(FileObject pf, MultiFileLoader loader) throws DataObjectExistsException, IOException {
        super(pf, loader);
    }

    @Override
    protected Node createNodeDelegate() {
        // The node gets this object's lookup and adds its own LadderController to it.
        return new LadderDataNode(this, getLookup());
    }

    @Override
    public Lookup getLookup() {
        // The cookie set's lookup, so cookies added to the set show in lookups of this object and
        // its node.
        return getCookieSet().getLookup();
    }
}
