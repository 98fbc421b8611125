/*
 * The controller of one screen file: it reads the file into a Screen model, fills the editing
 * component with it (load) and writes the component back into the model (store).
 */
package net.pelmevia.wps.xmlscreeneditorapi.controller;

import javax.swing.JComponent;

import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.Screen;

public abstract class AbstractScreenController implements ButtonTypes {

    public abstract JComponent getComponent();

    /**
     * @return the model of the file, or null when the file could not be read as a screen
     */
    public abstract Screen getModel();

    public abstract void load();

    public abstract void store();

    /**
     * False when the file gave no model (an old screen that was not converted): such a screen is
     * shown with the old-model icon and offers no actions.
     */
    public boolean isValidModel() {
        return getModel() != null;
    }
}
