/*
 * The actions of a parameter file's node: print the file, and make it the main parameter file of
 * its resource (the one shown bold, which other parts of the program use).
 */
package net.pelmevia.wps.xmlparametersfilesupport.file;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.pelmevia.wps.wpsprojectapi.Resource;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
import org.openide.loaders.DataObject;
import org.openide.util.NbBundle;

/**
 * Labels of the two actions, found through the #CTL_ keys of their registrations.
 */
@NbBundle.Messages({
    "CTL_PrintParameterAction=Print...",
    "CTL_SetMainParameterAction=Set as Main Parameter File"
})
public final class ParameterActions {

    private ParameterActions() {
    }

    // Both actions reach the file's controller through the node delegate's lookup, not the data
    // object's, so they depend on the node having put the controller there.
    private static ParameterDataNode.UserParameterController controller(DataObject dataObject) {
        return dataObject.getNodeDelegate().getLookup().lookup(ParameterDataNode.UserParameterController.class);
    }

    // Position 900 in the parameter MIME type's menu puts Print below Rename and the separator
    // after 800 declared by ParameterDataObject.
    @ActionID(category = "File", id = "net.pelmevia.wps.xmlparametersfilesupport.file.PrintParameterAction")
    @ActionRegistration(displayName = "#CTL_PrintParameterAction")
    @ActionReference(path = "Loaders/" + ParameterDataObject.MIME_TYPE + "/Actions", position = 900)
    public static final class PrintParameterAction implements ActionListener {

        private final DataObject context;

        /**
         * The context-aware registration passes the selected data object in here.
         */
        public PrintParameterAction(DataObject context) {
            this.context = context;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Printing is left wholly to the controller's print controller.
            controller(context).getPrintController().print();
        }
    }

    // Position 150 places this action right below Open at 100 and above the separator after 200.
    @ActionID(category = "File", id = "net.pelmevia.wps.xmlparametersfilesupport.file.SetMainParameterAction")
    @ActionRegistration(displayName = "#CTL_SetMainParameterAction")
    @ActionReference(path = "Loaders/" + ParameterDataObject.MIME_TYPE + "/Actions", position = 150)
    public static final class SetMainParameterAction implements ActionListener {

        private final DataObject context;

        public SetMainParameterAction(DataObject context) {
            this.context = context;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The resource that owns the file is the one whose main parameter file changes.
            Resource resource = Resource.fileOwnerQuery(context.getPrimaryFile());
            DataObject old = null;
            try {
                // The previous main file is looked up before setMainParameter so its node is known
                // and can be repainted after the switch; with no main file set, old stays null.
                old = resource.getMainParameter() == null ? null : DataObject.find(resource.getMainParameter());
            } catch (org.openide.loaders.DataObjectNotFoundException ex) {
                // the old main file is gone: only the new one is repainted
            }
            // The switch goes through the controller rather than straight through the resource.
            controller(context).setMainParameter(context.getPrimaryFile());
            // Both nodes are refreshed by setting their display name again from their own name;
            // old is skipped when null, and if the file was already the main one its node is
            // refreshed twice.
            for (DataObject d : new DataObject[]{old, context}) {
                if (d != null && d.getNodeDelegate() instanceof ParameterDataNode) {
                    ((ParameterDataNode) d.getNodeDelegate()).updateDisplayName(d.getNodeDelegate().getName());
                }
            }
        }
    }
}
