/*
 * The screens of a resource: the .xse files of its screeneditor folder. It keeps their numbers
 * unique (the Home screen, which is always there, has number 0, and a new screen gets the first
 * free number after it) and creates new screen files. It lies in the lookup of the screens' group
 * node, where the screen options dialog finds it.
 */
package net.pelmevia.wps.xmlscreeneditorfilesupport.file.support;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;

import net.pelmevia.wps.xmlscreeneditorapi.controller.AbstractScreenController;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.Screen;
import net.pelmevia.wps.xmlscreeneditorfilesupport.file.ScreenDataNode;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;

public class ScreenSupport {

    public static final String HOME = "Home";
    public static final String EXTENSION = "xse";

    private final DataFolder folder;

    public ScreenSupport(DataFolder folder) {
        this.folder = folder;
    }

    /**
     * The controllers of the screens that have a model.
     */
    public List<AbstractScreenController> getScreens() {
        List<AbstractScreenController> screens = new ArrayList<>();
        for (FileObject file : folder.getPrimaryFile().getChildren()) {
            if (EXTENSION.equals(file.getExt())) {
                try {
                    AbstractScreenController controller = DataObject.find(file).getNodeDelegate().getLookup().lookup(AbstractScreenController.class);
                    if (controller != null && controller.isValidModel()) {
                        screens.add(controller);
                    }
                } catch (DataObjectNotFoundException ex) {
                    // not a screen any more
                }
            }
        }
        return screens;
    }

    /**
     * The screen, other than the given one, that has the number, or null.
     */
    public AbstractScreenController findNumber(int number, AbstractScreenController except) {
        for (AbstractScreenController screen : getScreens()) {
            if (screen != except && screen.getModel().getNumber() == number) {
                return screen;
            }
        }
        return null;
    }

    public int nextFreeNumber() {
        int number = 1;
        while (findNumber(number, null) != null) {
            number++;
        }
        return number;
    }

    /**
     * Writes a new empty screen with the next free number (0 for Home).
     */
    public FileObject createScreen(String name) throws IOException {
        Screen screen = new Screen();
        screen.setNumber(HOME.equals(name) ? 0 : nextFreeNumber());
        FileObject file = folder.getPrimaryFile().createData(name, EXTENSION);
        ScreenDataNode.createJAXB();
        try (OutputStream out = file.getOutputStream()) {
            ScreenDataNode.marshal.marshal(screen, out);
        } catch (JAXBException ex) {
            throw new IOException(ex);
        }
        return file;
    }
}
