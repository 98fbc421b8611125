/*
 * "Screen Options" on a screen node: the options dialog of the screen, the same one that a
 * double-click on the free display of the screen editor opens.
 */
package net.pelmevia.wps.xmlscreeneditorfilesupport.project.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;

import net.pelmevia.wps.xmlscreeneditorfilesupport.file.ScreenDataNode;

import org.openide.awt.ActionID;
import org.openide.awt.ActionRegistration;

@ActionID(category = "Edit", id = "net.pelmevia.wps.xmlscreeneditorfilesupport.project.action.ScreenOptionsAction")
@ActionRegistration(displayName = "#CTL_ScreenOptionsAction")
public final class ScreenOptionsAction implements ActionListener {

    private final ScreenDataNode.ScreenController context;

    public ScreenOptionsAction(ScreenDataNode.ScreenController context) {
        this.context = context;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        context.propertyChange(new PropertyChangeEvent(this, "PropDefaultScreenAction", false, true));
    }
}
