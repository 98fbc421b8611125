/*
 * User function block file (.xfb) of a resource's userfunctionblock folder: a LADDER document
 * marshalled by JAXB. The node delegate is a UserFunctionBlockDataNode.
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
 * The xfb and XFB extensions resolve to MIME_TYPE, and the same constant registers this class for
 * that type, so both annotations always name one MIME type.
 */
@MIMEResolver.ExtensionRegistration(
        displayName = "#LBL_UserFunctionBlock_LOADER",
        mimeType = UserFunctionBlockDataObject.MIME_TYPE,
        extension = {"xfb", "XFB"})
@DataObject.Registration(
        mimeType = UserFunctionBlockDataObject.MIME_TYPE,
        displayName = "#LBL_UserFunctionBlock_LOADER")
public class UserFunctionBlockDataObject extends MultiDataObject {

    static final String MIME_TYPE = "text/x-userfb+xml";

    public UserFunctionBlockDataObject(FileObject pf, MultiFileLoader loader) throws DataObjectExistsException, IOException {
        super(pf, loader);
    }

    @Override
    protected Node createNodeDelegate() {
        // The node receives this object's lookup, which is the cookie set's lookup, and adds the
        // controller on top of it.
        return new UserFunctionBlockDataNode(this, getLookup());
    }

    @Override
    public Lookup getLookup() {
        // Anything put into the cookie set shows up here and, through the node's proxy lookup, on
        // the node as well.
        return getCookieSet().getLookup();
    }
}
