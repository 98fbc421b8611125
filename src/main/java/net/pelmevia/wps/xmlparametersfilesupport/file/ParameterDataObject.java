/*
 * A parameter file (.xpr) of a resource's properties folder. Its node (ParameterDataNode) holds
 * the controller of the file's values; opening it shows the parameter editor; while it has
 * unsaved changes a SaveCookie writes the controller's values back to the file.
 */
package net.pelmevia.wps.xmlparametersfilesupport.file;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import net.pelmevia.wps.xmlparametersapi.xmlclasses.user.ObjectFactory;
import net.pelmevia.wps.xmlparametersfilesupport.file.support.ParameterOpenSupport;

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
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

/**
 * Message keys for the loader name and for texts used elsewhere in the module;
 * LBL_Parameter_LOADER names the file type in both registrations below.
 */
@NbBundle.Messages({
    "LBL_Parameter_LOADER=Parameter files",
    "DEFAULT_PARAMETER_FILE=Parameters",
    "CTL_ConfigUserParameterApply=Apply the changes of the user parameters?",
    "CTL_ConfigUserParametersAction=User parameters",
    "CONFIG_USER_PARAMETERS=Configure user parameters",
    "READING_PARAMETERS=Reading parameters",
    "WRITING_PARAMETERS=Writing parameters",
    "ExportParameter.csvFileChooser.exportTitle=Export parameters",
    "ERROR_EXPORT_VARIABLES_1=The file could not be written.",
    "ERROR_EXPORT_VARIABLES_2=Choose a CSV file.",
    "INFO_EXPORT_VARIABLES_1=The parameters were exported. Open the file?",
    "INFO_EXPORT_VARIABLES_2=Export parameters"
})
@MIMEResolver.ExtensionRegistration(displayName = "#LBL_Parameter_LOADER", mimeType = ParameterDataObject.MIME_TYPE, extension = {"xpr", "XPR"})
@DataObject.Registration(mimeType = ParameterDataObject.MIME_TYPE, displayName = "#LBL_Parameter_LOADER", position = 300)
@ActionReferences({
    // Standard actions in the same menu as the two of ParameterActions; the positions interleave
    // with theirs, with separators after 200, 500 and 800.
    @ActionReference(path = "Loaders/" + ParameterDataObject.MIME_TYPE + "/Actions", id = @ActionID(category = "System", id = "org.openide.actions.OpenAction"), position = 100, separatorAfter = 200),
    @ActionReference(path = "Loaders/" + ParameterDataObject.MIME_TYPE + "/Actions", id = @ActionID(category = "Edit", id = "org.openide.actions.CutAction"), position = 300),
    @ActionReference(path = "Loaders/" + ParameterDataObject.MIME_TYPE + "/Actions", id = @ActionID(category = "Edit", id = "org.openide.actions.CopyAction"), position = 400, separatorAfter = 500),
    @ActionReference(path = "Loaders/" + ParameterDataObject.MIME_TYPE + "/Actions", id = @ActionID(category = "Edit", id = "org.openide.actions.DeleteAction"), position = 600),
    @ActionReference(path = "Loaders/" + ParameterDataObject.MIME_TYPE + "/Actions", id = @ActionID(category = "System", id = "org.openide.actions.RenameAction"), position = 700, separatorAfter = 800)
})
public class ParameterDataObject extends MultiDataObject {

    // One MIME type ties together the extension resolver for xpr and XPR, the data object
    // registration and every action path under Loaders.
    public static final String MIME_TYPE = "text/x-wps-parameter+xml";

    // A single cookie instance, put into the cookie set only while the object is modified, so Save
    // is offered only then.
    private final SaveCookie saveCookie = new SaveCookie() {
        @Override
        public void save() throws IOException {
            // The controller comes from the node delegate's lookup, so saving relies on the node
            // holding it.
            ParameterDataNode.UserParameterController controller = getNodeDelegate().getLookup().lookup(ParameterDataNode.UserParameterController.class);
            // store is called before marshalling so the tree written is the one the controller
            // holds after store.
            controller.store();
            try (OutputStream output = getPrimaryFile().getOutputStream()) {
                // A new JAXB context is built on each save from the user package's ObjectFactory,
                // which binds UserParameters as the root element.
                Marshaller marshaller = JAXBContext.newInstance(ObjectFactory.class).createMarshaller();
                marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                marshaller.marshal(controller.getUserParameters(), output);
            } catch (JAXBException ex) {
                // JAXB errors become an IOException, the checked exception save declares;
                // setModified(false) is then skipped, so the object stays modified and Save stays
                // available.
                throw new IOException(ex);
            }
            setModified(false);
        }

        @Override
        public String toString() {
            // The cookie's text is the file's name with its extension.
            return getPrimaryFile().getNameExt();
        }
    };

    public ParameterDataObject(FileObject pf, MultiFileLoader loader) throws DataObjectExistsException, IOException {
        super(pf, loader);
        // The open support added to the cookie set is what the OpenAction registered at 100 finds.
        getCookieSet().add(new ParameterOpenSupport(getPrimaryEntry()));
    }

    @Override
    protected int associateLookup() {
        // Level 1 makes MultiDataObject tie its lookup to the cookie set, which getLookup below
        // returns directly.
        return 1;
    }

    @Override
    protected Node createNodeDelegate() {
        // The node is handed this object's cookie set lookup.
        return new ParameterDataNode(this, getLookup());
    }

    @Override
    public Lookup getLookup() {
        // Because this is the cookie set's lookup, assigning or removing a cookie changes what
        // lookups on this object find.
        return getCookieSet().getLookup();
    }

    @Override
    public void setModified(boolean modified) {
        // The superclass keeps the modified flag and its events; the cookie set is then brought in
        // line with it.
        super.setModified(modified);
        if (modified) {
            // assign replaces any SaveCookie already in the set, so repeated calls still leave
            // exactly one.
            getCookieSet().assign(SaveCookie.class, saveCookie);
        } else {
            // assign with no instances removes the SaveCookie, so Save is unavailable until the
            // next change.
            getCookieSet().assign(SaveCookie.class);
        }
    }
}
