/*
 * The alarm table of a resource, "Alarm Config.xat" in its properties folder. Its cookie set holds
 * the open support (the alarm table window) and, while it is modified, the save cookie that writes
 * the editor back into the model and the model into the file. The node delegate is an
 * AlarmTableDataNode, whose lookup adds the table's controller.
 */
package net.pelmevia.wps.xmlscreeneditorfilesupport.file;

import java.io.IOException;

import net.pelmevia.wps.xmlscreeneditorapi.controller.AbstractAlarmController;
import net.pelmevia.wps.xmlscreeneditorfilesupport.file.support.AlarmOpenSupport;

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

@MIMEResolver.ExtensionRegistration(displayName = "#LBL_Alarm_LOADER", mimeType = AlarmTableDataObject.MIME_TYPE, extension = {"xat"})
@DataObject.Registration(mimeType = AlarmTableDataObject.MIME_TYPE, displayName = "#LBL_Alarm_LOADER", position = 320)
@ActionReferences(@ActionReference(path = "Loaders/" + AlarmTableDataObject.MIME_TYPE + "/Actions", id = @ActionID(category = "System", id = "org.openide.actions.OpenAction"), position = 100))
public class AlarmTableDataObject extends MultiDataObject {

    public static final String MIME_TYPE = "text/x-wps-alarm+xml";

    /** Name of the file in the resource's properties folder. */
    public static final String FILE_NAME = "Alarm Config.xat";

    private final SaveCookie saveCookie = new SaveCookie() {
        @Override
        public void save() throws IOException {
            AbstractAlarmController controller = getNodeDelegate().getLookup().lookup(AbstractAlarmController.class);
            controller.store();
            controller.save();
        }
    };

    public AlarmTableDataObject(FileObject pf, MultiFileLoader loader) throws DataObjectExistsException, IOException {
        super(pf, loader);
        getCookieSet().add(new AlarmOpenSupport(getPrimaryEntry()));
    }

    @Override
    protected Node createNodeDelegate() {
        return new AlarmTableDataNode(this, getLookup());
    }

    @Override
    public Lookup getLookup() {
        return getCookieSet().getLookup();
    }

    @Override
    public void setModified(boolean modified) {
        super.setModified(modified);
        if (modified) {
            getCookieSet().assign(SaveCookie.class, saveCookie);
        } else {
            getCookieSet().assign(SaveCookie.class);
        }
    }
}
