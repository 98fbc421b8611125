/*
 * Makes the CANopen file held by this listener the main one in the MainCanopenProvider found in
 * the global action context. It then refreshes the display names of the new main node and of the
 * previous main node, if there was one, so both labels show the change.
 */
package net.pelmevia.wps.xmlcanopenfilesupport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.pelmevia.wps.xmlcanopenapi.MainCanopenProvider;
import net.pelmevia.wps.xmlcanopenfilesupport.file.CanopenDataNode;
import net.pelmevia.wps.xmlcanopenfilesupport.file.CanopenDataObject;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.Exceptions;
import org.openide.util.Utilities;

@ActionID(category = "Build", id = "net.pelmevia.wps.xmlcanopenfilesupport.SetAsMainCanopenAction")
@ActionRegistration(displayName = "#CTL_SetAsMainCanopenAction")
@ActionReference(path = "Loaders/" + CanopenDataObject.MIME_TYPE + "/Actions", position = 100, separatorAfter = 150)
public final class SetAsMainCanopenAction implements ActionListener {

    private final CanopenDataObject canopen;

    public SetAsMainCanopenAction(CanopenDataObject canopen) {
        this.canopen = canopen;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        MainCanopenProvider provider = Utilities.actionsGlobalContext().lookup(MainCanopenProvider.class);

        // Read before the new main file is set, so the previous main node can still be found and
        // refreshed afterwards.
        FileObject oldMain = provider.getMainCanopen();
        provider.setMainCanopen(canopen.getPrimaryFile());

        CanopenDataNode delegate = (CanopenDataNode) canopen.getNodeDelegate();
        // The node is called with its own current display name after the switch, so its label is
        // rebuilt for its new main state.
        delegate.updateDisplayName(delegate.getDisplayName());

        // This is null when no main file was set before, and then only the new node is refreshed.
        if (oldMain != null) {

            try {

                CanopenDataNode oldDelegate = (CanopenDataNode) DataObject.find(oldMain).getNodeDelegate();
                oldDelegate.updateDisplayName(oldDelegate.getDisplayName());

            } catch (DataObjectNotFoundException ex) {
                Exceptions.printStackTrace(ex);
            }
        }

    }
}
