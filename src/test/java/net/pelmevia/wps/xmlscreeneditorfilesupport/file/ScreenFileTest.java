/*
 * Each test builds a fresh plant, and line1() adds the globals SPEED and MOTOR to its Line1
 * resource. mainScreen() creates screen "Main" through ScreenSupport, places a numeric input and
 * an F1 bit key through the editor's own dialog on the event thread, then saves through the
 * SaveCookie. read() unmarshals the file itself, so the assertions check what reached disk rather
 * than the controller's in-memory model. Swing work runs inside EventQueue.invokeAndWait, so
 * assertions made there run on the event thread and the test waits for them.
 */
package net.pelmevia.wps.xmlscreeneditorfilesupport.file;

import java.awt.EventQueue;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

import net.pelmevia.wps.wpsprojectapi.ConfigurationFixture;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.SearchProvider;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.Screen;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.DefaultComponent;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.NumericInputComponent;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.Plc300Constants;
import net.pelmevia.wps.xmlscreeneditorfilesupport.file.support.ScreenSupport;
import net.pelmevia.wps.xmlscreeneditorfilesupport.project.ScreenNodeFactory;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.controller.NumericInputController;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.panel.DisplayPanel;
import net.pelmevia.wps.xmltagsandvariablesapi.GlobalVariables;

import org.junit.Test;
import org.openide.cookies.SaveCookie;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;

import static org.junit.Assert.*;

/**
 * Screens of a PLC300 resource: a screen edited through the component dialogs is saved and read
 * back, a bad binding is refused, search and a variable rename find the bindings, and an old SVG
 * screen is converted.
 */
public class ScreenFileTest {

    /**
     * Registers SPEED as INT and MOTOR as BOOL. These are the only tags the bindings, the dialog
     * checks and the search below refer to.
     */
    private static Resource line1() throws Exception {
        Resource line1 = Resource.getDefault(ConfigurationFixture.createPlant().getFileObject("Line1"));
        GlobalVariables variables = line1.getLookup().lookup(GlobalVariables.class);
        variables.addVariableAll(Arrays.asList(variable("SPEED", "INT"), variable("MOTOR", "BOOL")));
        return line1;
    }

    private static VARIABLE variable(String tag, String datatype) {
        VARIABLE variable = new VARIABLE();
        variable.setTag(tag);
        variable.setDatatype(datatype);
        variable.setGroup("GLOBAL");
        return variable;
    }

    /**
     * The screen controller is reached through the lookup of the file's node delegate, so every
     * helper and test that calls this with the same file works on the controller DataObject.find
     * gives for it.
     */
    private static ScreenDataNode.ScreenController controller(FileObject file) throws Exception {
        return DataObject.find(file).getNodeDelegate().getLookup().lookup(ScreenDataNode.ScreenController.class);
    }

    private static Screen read(FileObject file) throws Exception {
        // createJAXB is called first so that the static unmarshal field is set up before it is
        // used. The stream is closed by try-with-resources even when unmarshalling throws.
        ScreenDataNode.createJAXB();
        try (InputStream in = file.getInputStream()) {
            return (Screen) ScreenDataNode.unmarshal.unmarshal(in);
        }
    }

    /** A numeric input placed through its dialog, on a screen numbered after Home. */
    private static FileObject mainScreen(Resource line1) throws Exception {
        ScreenSupport support = new ScreenNodeFactory().createNodes(line1).getLookup().lookup(ScreenSupport.class);
        FileObject file = support.createScreen("Main");
        ScreenDataNode.ScreenController controller = controller(file);
        assertEquals(1, controller.getModel().getNumber());
        // The panel, the display and the dialog are Swing objects, so they are built and edited on
        // the event thread.
        EventQueue.invokeAndWait(() -> {
            controller.load();
            DisplayPanel panel = controller.getComponent();
            // The input is five cells wide at column 8. That column is what the read-back asserts,
            // and what the second test's overlap check collides with.
            NumericInputComponent input = new NumericInputComponent(new DefaultComponent.Builder(Plc300Constants.plc300DisplayFactory())
                    .xCells(5).coordinate(8, 1).build());
            // The dialog edits the copy returned by newInstance(), and store() hands back the
            // component that is then added to the display.
            NumericInputController dialog = new NumericInputController(panel.getDisplay(), input, input.newInstance());
            dialog.load(line1.getLookup().lookup(GlobalVariables.class));
            dialog.getNumericInputPanel().getVariablesEditPanel().setSelectedVariable("SPEED");
            dialog.getNumericInputPanel().setMaximum("500");
            assertTrue(dialog.isValid());
            // The function key is set after the component is added; both changes belong to the
            // same model that the save below writes.
            panel.getDisplay().addScreenComponent(dialog.store());
            panel.getFunctionKeys().get(0).setTypeF1("BIT");
            panel.getFunctionKeys().get(0).setBitVariableF1("MOTOR");
        });
        DataObject dataObject = DataObject.find(file);
        // The file is marked modified before its SaveCookie is looked up, and that lookup result
        // is used without a null check.
        dataObject.setModified(true);
        dataObject.getLookup().lookup(SaveCookie.class).save();
        return file;
    }

    @Test
    public void aScreenEditedThroughTheDialogsIsSavedAndReadBack() throws Exception {
        Resource line1 = line1();
        FileObject file = mainScreen(line1);

        Screen saved = read(file);
        assertEquals(1, saved.getNumber());
        assertEquals(1, saved.getComponent().size());
        assertEquals("SPEED", saved.getComponent().get(0).getNumericInput().getVariable());
        assertEquals(500.0, saved.getComponent().get(0).getNumericInput().getMaximum(), 0);
        assertEquals(8, saved.getComponent().get(0).getColumn());
        assertEquals("MOTOR", saved.getButton().get(0).getBitF1().getVariable());
        // A fresh ScreenSupport on the screen's folder scans what is there. Main took number 1, so
        // the next free one is 2.
        assertEquals("the next screen gets the next number", 2,
                new ScreenSupport(org.openide.loaders.DataFolder.findFolder(file.getParent())).nextFreeNumber());
    }

    @Test
    public void theNumericInputDialogRefusesAnUnknownVariableAndAnEmptyRange() throws Exception {
        Resource line1 = line1();
        // The screen returned here already holds the saved input at column 8.
        DisplayPanel panel = controller(mainScreen(line1)).getComponent();
        EventQueue.invokeAndWait(() -> {
            NumericInputComponent input = new NumericInputComponent(new DefaultComponent.Builder(Plc300Constants.plc300DisplayFactory())
                    .xCells(5).coordinate(0, 3).build());
            NumericInputController dialog = new NumericInputController(panel.getDisplay(), input, input.newInstance());
            dialog.load(line1.getLookup().lookup(GlobalVariables.class));
            // A tag that GlobalVariables does not hold makes the dialog invalid.
            dialog.getNumericInputPanel().getVariablesEditPanel().setSelectedVariable("NOSUCH");
            assertFalse("no such variable", dialog.isValid());
            dialog.getNumericInputPanel().getVariablesEditPanel().setSelectedVariable("SPEED");
            assertTrue(dialog.isValid());
            // The maximum is left at the dialog's default here. A minimum of 100 is expected not
            // to be below it, so the dialog is refused.
            dialog.getNumericInputPanel().setMinimum("100");
            assertFalse("the maximum is not above the minimum", dialog.isValid());
            dialog.getNumericInputPanel().setMinimum("0");
            // Column 10 lies inside columns 8 to 12, which are covered by the five-cell input
            // saved at column 8.
            dialog.getComponentPositionPanel().setComponentRow(2);
            dialog.getComponentPositionPanel().setComponentColumn(10);
            assertFalse("on top of the other input", dialog.isValid());
        });
    }

    @Test
    public void searchFindsABindingAndARenameRewritesIt() throws Exception {
        FileObject file = mainScreen(line1());
        ScreenDataNode.ScreenController controller = controller(file);
        EventQueue.invokeAndWait(() -> {
            // The pattern SPE.* with only the VARIABLE type matches the SPEED binding and not
            // MOTOR, so exactly one hit is counted.
            controller.search("SPE.*", new HashSet<>(Arrays.asList(SearchProvider.Types.VARIABLE)));
            assertEquals(1, controller.countFound());
            controller.doRename("SPEED", "RPM");
        });
        // There is no explicit save after doRename, so the file is expected to hold RPM once the
        // rename returns.
        assertEquals("RPM", read(file).getComponent().get(0).getNumericInput().getVariable());
    }

    @Test
    public void anOldSvgScreenIsConvertedWithItsMessageTable() throws Exception {
        Resource line1 = line1();
        FileObject folder = line1.getResourceFolder().createFolder("screeneditor");
        FileObject file = folder.createData("Old", "xse");
        try (java.io.OutputStream out = file.getOutputStream()) {
            // The file is written as raw SVG in the screeneditor folder with the xse extension, so
            // it is read in the old format when its controller is first asked for the model.
            out.write(("<?xml version=\"1.0\"?>\n"
                    + "<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:wps=\"http://www.pelmevia.net/wps\">\n"
                    + "  <wps:properties number=\"3\" password-level=\"1\" autologoff=\"true\"/>\n"
                    + "  <g transform=\"translate(17.74,13.37)\" wps:row=\"1\" wps:column=\"6\" wps:name=\"Message\" wps:globalVariable=\"SPEED\" wps:refresh=\"200\">\n"
                    + "    <wps:table>\n"
                    + "      <wps:row VALUE=\"0\" TEXT=\"STOP\"/>\n"
                    + "      <wps:row VALUE=\"1\" TEXT=\"RUN\"/>\n"
                    + "    </wps:table>\n"
                    + "  </g>\n"
                    + "</svg>\n").getBytes("UTF-8"));
        }
        ScreenDataNode.ScreenController controller = controller(file);
        EventQueue.invokeAndWait(() -> {
            Screen model = controller.getModel();
            assertEquals(3, model.getNumber());
            // The SVG gives wps:column 6 but the converted model expects column 2, so the
            // conversion does not copy that attribute as it stands.
            assertEquals(2, model.getComponent().get(0).getColumn());
            assertEquals(2, model.getComponent().get(0).getMessage().getMessageTable().size());
            assertEquals("RUN", model.getComponent().get(0).getMessage().getMessageTable().get(1).getText());
        });
        // the converted screen is saved once the conversion is done
        EventQueue.invokeAndWait(() -> {
        });
        assertEquals("SPEED", read(file).getComponent().get(0).getMessage().getVariable());
    }
}
