/*
 * Editor window for a user parameter file, built around the UserParameterController from the data
 * object's node: the controller's component fills the window, and a fixed lookup exposes the
 * window, node, data object and controller. While the window is showing, it listens to the global
 * ConnectionProvider result and turns the controller's monitoring on or off according to whether
 * the file's resource has a connected AbstractConnection; hiding the window removes the listener
 * and stops monitoring. canClose asks about unsaved changes, and serialization is replaced by a
 * ResolvableHelper that holds the file path, so the persistent window can be restored.
 */
package net.pelmevia.wps.xmlparametersfilesupport.ui;

import java.awt.BorderLayout;
import java.beans.PropertyVetoException;
import java.io.IOException;

import net.pelmevia.wps.wpscommunicationsupport.AbstractConnection;
import net.pelmevia.wps.wpsprojectapi.ConnectionProvider;
import net.pelmevia.wps.wpsprojectapi.MainResourceComponentEnableIcon;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.project.utils.ResolvableHelper;
import net.pelmevia.wps.wpsutilities.display.DisplayUtils;
import net.pelmevia.wps.xmlparametersfilesupport.file.ParameterDataNode;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.cookies.SaveCookie;
import org.openide.loaders.DataObject;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.Utilities;
import org.openide.util.lookup.Lookups;
import org.openide.windows.CloneableTopComponent;

/**
 * Editor component for a user parameter file.
 */
public final class ParameterCloneable extends CloneableTopComponent implements LookupListener {

    private final Resource resource;
    private final DataObject dataObject;

    /**
     * Used only as a trigger: resultChanged reads the connection state of this file's own
     * resource, not the providers in the result.
     */
    private final Lookup.Result<ConnectionProvider> lookupResult;

    public ParameterCloneable(DataObject dataObject) {
        this.dataObject = dataObject;
        // isMonitoring depends on this resource's lookup holding an AbstractConnection.
        this.resource = Resource.fileOwnerQuery(dataObject.getPrimaryFile());
        this.lookupResult = Utilities.actionsGlobalContext().lookupResult(ConnectionProvider.class);
        initComponents();
        setToolTipText(Bundle.HINT_TreeAndTableTopComponent());
        // The same controller instance goes into this window's fixed lookup below, so
        // getUserParameterController and canClose both reach the object loaded here.
        ParameterDataNode.UserParameterController controller = dataObject.getNodeDelegate().getLookup().lookup(ParameterDataNode.UserParameterController.class);
        controller.load();
        add(controller.getComponent());
        setName(dataObject.getNodeDelegate().getDisplayName());
        // Lookups.fixed content cannot change afterwards, so the controller and component
        // registered now stay for the window's lifetime.
        associateLookup(Lookups.fixed(this,
                dataObject.getNodeDelegate(),
                dataObject,
                controller,
                controller.getComponent(),
                new MainResourceComponentEnableIcon(dataObject)));
    }

    private void initComponents() {
        setLayout(new BorderLayout());
    }

    public ParameterDataNode.UserParameterController getUserParameterController() {
        return getLookup().lookup(ParameterDataNode.UserParameterController.class);
    }

    private boolean isMonitoring() {
        // A resource without a connection in its lookup is never monitored.
        AbstractConnection connection = resource.getLookup().lookup(AbstractConnection.class);
        return connection != null && connection.isConnected();
    }

    private void stopMonitoring() {
        ParameterDataNode.UserParameterController controller = getUserParameterController();
        // The guard skips setMonitoring when monitoring is already off; startMonitoring uses the
        // opposite guard.
        if (controller.isMonitoringRunning()) {
            controller.setMonitoring(false);
        }
    }

    private void startMonitoring() {
        ParameterDataNode.UserParameterController controller = getUserParameterController();
        if (!controller.isMonitoringRunning()) {
            controller.setMonitoring(true);
        }
    }

    @Override
    public void componentClosed() {
        try {
            // Marks the data object invalid when the window closes; a veto is only logged and the
            // close still goes ahead.
            dataObject.setValid(false);
        } catch (PropertyVetoException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    @Override
    protected void componentShowing() {
        // The listener is attached only while the window is showing, so connection changes are
        // ignored for hidden editors.
        lookupResult.addLookupListener(this);
        if (isMonitoring()) {
            startMonitoring();
        }
    }

    @Override
    protected void componentHidden() {
        lookupResult.removeLookupListener(this);
        if (getUserParameterController().isMonitoringRunning()) {
            stopMonitoring();
        }
    }

    @Override
    public boolean canClose() {
        // Unmodified gives true. For OK the controller stores and the file is saved, giving true
        // unless save throws. NO discards changes and gives true. CANCEL, or any other dialog
        // value such as closing the dialog, gives false.
        boolean valid = true;
        if (dataObject.isModified()) {
            valid = false;
            DialogDescriptor saveDialog = DisplayUtils.saveDialog(dataObject.getPrimaryFile().getName());
            DialogDisplayer.getDefault().notify(saveDialog);
            if (saveDialog.getValue().equals(DialogDescriptor.OK_OPTION)) {
                // Storing first moves the controller's edits into the data object, so the save
                // below writes them.
                dataObject.getNodeDelegate().getLookup().lookup(ParameterDataNode.UserParameterController.class).store();
                valid = true;
                try {
                    // Relies on a modified data object offering a SaveCookie in its lookup.
                    dataObject.getLookup().lookup(SaveCookie.class).save();
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                    valid = false;
                }
            } else if (saveDialog.getValue().equals(DialogDescriptor.NO_OPTION)) {
                valid = true;
            } else if (saveDialog.getValue().equals(DialogDescriptor.CANCEL_OPTION)) {
                valid = false;
            }
        }
        return valid;
    }

    @Override
    public int getPersistenceType() {
        return PERSISTENCE_ALWAYS;
    }

    @Override
    protected String preferredID() {
        // The file path gives each file its own window ID.
        return dataObject.getPrimaryFile().getPath();
    }

    public Object writeReplace() {
        // Only the path is serialized; ParameterOpenSupport asks ResolvableHelper.findInstance for
        // an existing instance before it builds a new one.
        return new ResolvableHelper(dataObject.getPrimaryFile().getPath());
    }

    @Override
    public final void resultChanged(LookupEvent ev) {
        // Any change in the global ConnectionProvider result rechecks this resource's connection
        // and brings monitoring in line with it.
        if (isMonitoring()) {
            startMonitoring();
        } else {
            stopMonitoring();
        }
    }
}
