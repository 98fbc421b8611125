/*
 * The ST source files: programs (.stp), user function blocks (.stf) and global-variable files
 * (.stv), all of the MIME type text/x-st, opened in the text editor with the ST colouring and
 * completion. The node of a file holds its StEnum and its controller: the StICodeController of a
 * program or user function block (local variables, errors, intermediate code), the
 * StGlobalVariablesController of a global-variable file.
 */
package net.pelmevia.wps.stfilesupport.file;

import java.io.IOException;

import net.pelmevia.wps.stapi.StEnum;
import net.pelmevia.wps.stfilesupport.controller.StErrorMarks;
import net.pelmevia.wps.stfilesupport.controller.StGlobalVariablesController;
import net.pelmevia.wps.stfilesupport.controller.StICodeController;
import net.pelmevia.wps.stfilesupport.lexer.StLanguageHierarchy;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionReferences;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.MIMEResolver;
import org.openide.loaders.DataNode;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

/**
 * The six listed spellings cover the lower- and upper-case extensions, so a file named "main.STP"
 * resolves to the ST MIME type while a mixed-case "main.Stp" matches none of them.
 */
@MIMEResolver.ExtensionRegistration(
        displayName = "#LBL_STP_LOADER",
        mimeType = StLanguageHierarchy.MIME_TYPE,
        extension = {"stp", "STP", "stf", "STF", "stv", "STV"},
        position = 1510)
@DataObject.Registration(
        mimeType = StLanguageHierarchy.MIME_TYPE,
        iconBase = "net/pelmevia/wps/stfilesupport/resources/icon_arg_16.png",
        displayName = "#LBL_STP_LOADER",
        position = 1510)
@ActionReferences({
    // The node's context menu, ordered by position, is Open, a separator, Delete, Rename, a
    // separator and Properties.
    @ActionReference(path = "Loaders/text/x-st/Actions", id = @ActionID(category = "System", id = "org.openide.actions.OpenAction"), position = 100, separatorAfter = 200),
    @ActionReference(path = "Loaders/text/x-st/Actions", id = @ActionID(category = "Edit", id = "org.openide.actions.DeleteAction"), position = 300),
    @ActionReference(path = "Loaders/text/x-st/Actions", id = @ActionID(category = "System", id = "org.openide.actions.RenameAction"), position = 400, separatorAfter = 500),
    @ActionReference(path = "Loaders/text/x-st/Actions", id = @ActionID(category = "System", id = "org.openide.actions.PropertiesAction"), position = 600)
})
public class StDataObject extends MultiDataObject {

    // Fixed in the constructor from the file's extension and never changed afterwards.
    private final StEnum stEnum;

    // Stays null until the first getController call, which the node's constructor makes; its class
    // depends on stEnum.
    private Object controller;

    public StDataObject(FileObject pf, MultiFileLoader loader) throws DataObjectExistsException, IOException {
        super(pf, loader);
        // With false as the second argument the file opens in the plain editor for this MIME type
        // instead of a multiview editor.
        registerEditor(StLanguageHierarchy.MIME_TYPE, false);
        // STP is the fallback when no kind matches. For the extension "stf" the text ".stf" is
        // compared, ignoring case, with every kind's extension; the loop does not stop early, so
        // the last match wins.
        StEnum kind = StEnum.STP;
        for (StEnum e : StEnum.values()) {
            if (e.getExtension().equalsIgnoreCase("." + pf.getExt())) {
                kind = e;
            }
        }
        stEnum = kind;
    }

    public StEnum getStEnum() {
        return stEnum;
    }

    /**
     * @return the controller of the file, made with the node
     */
    private synchronized Object getController() {
        // Built only once under the object's lock. A global-variable file gets a
        // StGlobalVariablesController; every other kind gets a StICodeController, which is passed
        // to StErrorMarks before it is stored.
        if (controller == null) {
            if (stEnum == StEnum.STV) {
                controller = new StGlobalVariablesController(this);
            } else {
                StICodeController codeController = new StICodeController(this);
                StErrorMarks.attach(this, codeController);
                controller = codeController;
            }
        }
        return controller;
    }

    // The returned level selects how MultiDataObject builds getLookup(), and the node below starts
    // from that lookup.
    @Override
    protected int associateLookup() {
        return 1;
    }

    @Override
    protected Node createNodeDelegate() {
        // Creating this node also creates the controller, because the node's constructor asks for
        // it.
        return new StDataNode(this);
    }

    // A leaf node, so a file shows no children in the explorer.
    private static final class StDataNode extends DataNode {

        StDataNode(StDataObject dataObject) {
            // The node's lookup adds the file's kind and its controller to the data object's
            // lookup, so anything that looks up the node finds both.
            super(dataObject, Children.LEAF, new ProxyLookup(dataObject.getLookup(),
                    Lookups.fixed(dataObject.getStEnum(), dataObject.getController())));
        }
    }
}
