/*
 * Creates a new empty log file in the folder currently selected in the IDE, opens it, and starts
 * reading the device log into it. The selected DataFolder leads to its owning Resource, whose
 * lookup supplies both the connection and a log controller. When the connection is up, the
 * Resource's controller creates the file, and the controller found on the new file's node then
 * reads into it. When it is down, only an information dialog is shown.
 */
package net.pelmevia.wps.xmllogsfilesupport.action;

import java.awt.event.ActionEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractAction;

import net.pelmevia.wps.wpscommunicationsupport.AbstractConnection;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.xmllogsapi.controller.AbstractLogController;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;

public final class ReadLogFileAction extends AbstractAction {

    public ReadLogFileAction(String name) {
        putValue(AbstractAction.NAME, name);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A DataFolder must be in the global selection; its primary file is used both to find the
        // Resource and as the directory for the new log.
        DataFolder folder = Utilities.actionsGlobalContext().lookup(DataFolder.class);

        Resource resource = Resource.fileOwnerQuery(folder.getPrimaryFile());

        AbstractConnection conn = resource.getLookup().lookup(AbstractConnection.class);
        if (conn.isConnected()) {
            File file = null;
            boolean result = false;
            try {
                AbstractLogController logControllerResource = resource.getLookup().lookup(AbstractLogController.class);

                assert (logControllerResource != null);

                // Hyphens stand in for colons so the time can be part of a file name; at 13:04:09
                // the name ends in "13-04-09.log". Two runs within the same second produce the
                // same path.
                String pattern = "yyyy-MM-dd HH-mm-ss";
                SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);

                String name = "Log " + dateFormat.format(new Date());

                file = new File(folder.getPrimaryFile().getPath() + "/" + name + ".log");

                // If newEmpty throws IllegalArgumentException, result stays false and the
                // open-and-read step below is skipped.
                result = logControllerResource.newEmpty(file);

            } catch (IllegalArgumentException ex) {
                Exceptions.printStackTrace(ex);
            }

            if (result) {
                try {
                    // The new file is opened through its node so that the editor and the node's
                    // controller are tied to this data object.
                    FileObject fileObject = FileUtil.toFileObject(file);
                    Node nodeDelegate = DataObject.find(fileObject).getNodeDelegate();

                    OpenCookie openCookie = nodeDelegate.getLookup().lookup(OpenCookie.class);

                    if (openCookie != null) {
                        openCookie.open();
                    }

                    FileUtil.refreshAll();

                    // This controller comes from the node's lookup, where LogDataNode bound it to
                    // this data object with setDataObject, rather than from the Resource.
                    AbstractLogController logControllerNode = nodeDelegate.getLookup().lookup(AbstractLogController.class);
                    assert (logControllerNode != null);
                    // Auto refresh is turned off before starting a single read; readLog receives
                    // null.
                    logControllerNode.setAutoRefresh(false);
                    logControllerNode.readLog(null);

                } catch (DataObjectNotFoundException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        } else {
            //Message
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(NbBundle.getMessage(ReadLogFileAction.class, "INFO_CONNECT_DEVICE"), NotifyDescriptor.INFORMATION_MESSAGE));
        }
    }
}
