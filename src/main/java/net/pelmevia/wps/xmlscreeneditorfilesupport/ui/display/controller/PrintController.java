/*
 * Prints a screen on one page: the file's name, the display with its components as the editor
 * draws them, and the functions of the six function keys.
 */
package net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.controller;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.List;

import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.AbstractComponent;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.ButtonComponent;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.Display;

import org.openide.loaders.DataObject;

public class PrintController implements Printable {

    /**
     * load must be called before print, because both print methods read these fields.
     */
    private DataObject dataObject;
    private Display display;
    private List<ButtonComponent> functionKeys;

    public void load(DataObject dataObject, Display display, List<ButtonComponent> functionKeys) {
        this.dataObject = dataObject;
        this.display = display;
        this.functionKeys = functionKeys;
    }

    /**
     * Asks for a printer and prints the page; false when the user cancelled.
     */
    public boolean print() throws PrinterException {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setJobName(dataObject.getName());
        job.setPrintable(this);
        // printDialog returns false on cancel, and then nothing is printed.
        if (job.printDialog()) {
            job.print();
            return true;
        }
        return false;
    }

    @Override
    public int print(Graphics graphics, PageFormat pageFormat, int page) throws PrinterException {
        // Only page 0 exists, so the job prints a single page.
        if (page > 0) {
            return NO_SUCH_PAGE;
        }
        Graphics2D g = (Graphics2D) graphics;
        // The origin moves to the printable area's corner, so drawing starts inside the margins.
        g.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
        // The display is shrunk to fit the width and never enlarged. For example, a display 480
        // wide on a 451-wide area gives about 0.94, and one 240 wide gives 1.0.
        double scale = Math.min(1.0, pageFormat.getImageableWidth() / display.getWidth());
        g.setColor(Color.BLACK);
        g.drawString(dataObject.getName(), 0, 12);
        // The name's baseline is at 12, so moving down 24 puts the display below it.
        g.translate(0, 24);
        g.scale(scale, scale);
        g.drawRect(0, 0, display.getWidth(), display.getHeight());
        for (AbstractComponent component : display.getScreenComponents()) {
            component.paint(g, Color.BLACK);
        }
        // Undoing the scale makes the key lines print at normal size.
        g.scale(1 / scale, 1 / scale);
        // The key list starts 20 below the display's scaled height. For example, height 272 at
        // scale 0.5 gives y = 156.
        int y = (int) (display.getHeight() * scale) + 20;
        for (ButtonComponent key : functionKeys) {
            // A key with index 0 prints as F1 and F7, one with index 5 as F6 and F12.
            g.drawString("F" + (key.getIndex() + 1) + ": " + describe(key.getTypeF1(), key.getBitVariableF1(), key.getScreenNumberF1())
                    + "    F" + (key.getIndex() + 7) + ": " + describe(key.getTypeF2(), key.getBitVariableF2(), key.getScreenNumberF2()), 0, y);
            y += 14;
        }
        return PAGE_EXISTS;
    }

    /**
     * A BIT function is shown with its variable and a SCREEN function with its number, and any
     * other type shows only its name.
     */
    private static String describe(String type, String variable, int screen) {
        switch (type) {
            case "BIT":
                return type + " " + variable;
            case "SCREEN":
                return type + " " + screen;
            default:
                return type;
        }
    }
}
