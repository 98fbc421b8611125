package net.pelmevia.wps.wpsfxdialogs.project;

import java.io.InputStream;
import java.util.Properties;

import net.pelmevia.wps.wpsprojectapi.ConfigurationFixture;
import net.pelmevia.wps.wpsprojectapi.Resource;

import org.junit.Test;
import org.openide.cookies.SaveCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;

import static org.junit.Assert.*;

/**
 * The device dialogs of the catalogue show under the resources of their device, with the screens
 * saved from them; a saved screen is written through its data object's save support.
 */
public class FXDialogNodeTest {

    @Test
    public void dialogsOfTheDeviceAndTheirSavedScreens() throws Exception {
        FileObject plant = ConfigurationFixture.createPlant();
        Resource drive = Resource.getDefault(plant.getFileObject("Drive1"));
        assertNull(new FXDialogNodeFactory().createNodes(Resource.getDefault(plant.getFileObject("Line1"))));

        FileObject saved = FileUtil.createData(drive.getResourceFolder(), "FXDialog/Speed_2026-01-01 10-00-00.fxdata");
        // a screen of another dialog whose name begins with this one's
        FileUtil.createData(drive.getResourceFolder(), "FXDialog/SpeedLimit_2026-01-02 10-00-00.fxdata");
        DataObject data = DataObject.find(saved);
        Properties values = new Properties();
        values.setProperty("reference", "1500");
        FXDialogUserDataSaveSupport save = (FXDialogUserDataSaveSupport) data.getLookup().lookup(SaveCookie.class);
        save.fireChange(values);
        assertTrue(data.isModified());
        save.save();
        Properties read = new Properties();
        try (InputStream in = saved.getInputStream()) {
            read.load(in);
        }
        assertEquals("1500", read.getProperty("reference"));

        Node dialogs = new FXDialogNodeFactory().createNodes(drive);
        Node speed = dialogs.getChildren().getNodes(true)[0];
        assertEquals("Speed", speed.getName());
        assertEquals(1, speed.getChildren().getNodes(true).length);
    }
}
