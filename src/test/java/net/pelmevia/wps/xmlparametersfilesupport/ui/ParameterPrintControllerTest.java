/*
 * Checks that ParameterPrintController turns a group tree into printable lines and writes them out
 * as PostScript. The tree is built by hand: a root with a shown "Ramps" group holding one P0100
 * row and a "Speed limits" group passed false as its second argument. After load with the file and
 * the root, the controller must produce four lines, the fourth being the P0100 row. printToFile
 * writes a file that starts with the PostScript header "%!PS".
 */
package net.pelmevia.wps.xmlparametersfilesupport.ui;

import java.io.File;
import java.nio.file.Files;

import net.pelmevia.wps.xmlparametersfilesupport.ui.user.GroupNodeModel;
import net.pelmevia.wps.xmlparametersfilesupport.ui.user.ParameterRegistry;

import org.junit.Test;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;

import static org.junit.Assert.*;

/**
 * A parameter file prints its shown groups and rows; without a printer it prints to a PostScript
 * file.
 */
public class ParameterPrintControllerTest {

    @Test
    public void theShownGroupsArePrintedToAFile() throws Exception {
        GroupNodeModel root = new GroupNodeModel("G_ROOT", true, false, "Parameters", "");
        GroupNodeModel ramps = new GroupNodeModel("G_RAMPS", true, false, "Ramps", "");
        GroupNodeModel hidden = new GroupNodeModel("G_SPEED", false, false, "Speed limits", "");
        root.getChildren().add(ramps);
        root.getChildren().add(hidden);
        ParameterRegistry registry = new ParameterRegistry();
        // The user value is set through a device update to the raw value 125, which prints as
        // "12.5" at one decimal digit.
        registry.find("P0100", "P0100").setDeviceUpdate(125L);
        ramps.getTable().add(new GroupNodeModel.RowModel.Builder("P0100", "P0100", "P0100", "G_RAMPS_P0100", "P0100", "", 100,
                "Acceleration time", 1, 9999, 50, "s", "UINT", registry.find("P0100", "P0100"), registry.find("M", "M"), true)
                .decimalDigits(1).build());
        DataObject file = DataObject.find(FileUtil.createMemoryFileSystem().getRoot().createData("Motor", "xpr"));

        ParameterPrintController print = new ParameterPrintController();
        print.load(file, root);
        assertEquals(4, print.getLines().size());
        // Raw limits are printed scaled by one decimal digit: minimum 1 as "0.1", maximum 9999 as
        // "999.9", factory value 50 as "5.0" and user value 125 as "12.5".
        assertArrayEquals(new String[]{"P0100", "P0100", "UINT", "s", "0.1", "999.9", "5.0", "1", "12.5", "", "X"}, print.getLines().get(3));

        File out = Files.createTempFile("parameters", ".ps").toFile();
        print.printToFile(out);
        assertTrue(Files.readString(out.toPath()).startsWith("%!PS"));
    }
}
