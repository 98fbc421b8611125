/*
 * Builds the CANopen part of a resource from a plant fixture and checks how the node factory
 * handles CANopen files. A .bcn file left in the resource's properties folder is moved into the
 * resource's canopen folder when the nodes are created. A new file made from the node's template
 * lands there too. Setting the main file through any file's MainCanopenProvider changes what every
 * file's provider reports, and only the main file gets a bold display name. The second test drives
 * the download provider from the node's lookup and checks that only a true result marks CANopen as
 * downloaded.
 */
package net.pelmevia.wps.xmlcanopenfilesupport.project;

import net.pelmevia.wps.wpsprojectapi.ConfigurationFixture;
import net.pelmevia.wps.wpsprojectapi.DownloadProvider;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceProperties;
import net.pelmevia.wps.wpsprojectapi.TemplateProvider;
import net.pelmevia.wps.xmlcanopenapi.MainCanopenProvider;
import net.pelmevia.wps.xmlcanopenfilesupport.file.CanopenDataObject;

import org.junit.Test;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;

import static org.junit.Assert.*;

/**
 * The CANopen folder of a resource: an old file of the properties folder moves into it, a new
 * file comes from the folder's template, and the main file switches; a failed download leaves the
 * CANopen part built but not downloaded.
 */
public class CanopenNodeFactoryTest {

    @Test
    public void oldFileMovesInAndTheMainFileSwitches() throws Exception {
        FileObject plant = ConfigurationFixture.createPlant();
        // The file is placed in the resource's properties folder, the old location that
        // createNodes moves files out of.
        plant.getFileObject("configuration/Line1").createData("Network", "bcn");
        // Creating the nodes is what moves the file, as the next two assertions show.
        Node canopen = new CanopenNodeFactory().createNodes(Resource.getDefault(plant.getFileObject("Line1")));
        assertNull(plant.getFileObject("configuration/Line1/Network.bcn"));
        CanopenDataObject network = (CanopenDataObject) DataObject.find(plant.getFileObject("Line1/canopen/Network.bcn"));

        TemplateProvider template = canopen.getLookup().lookup(TemplateProvider.class);
        // The first template path's first entry names the template file in the configuration
        // filesystem, and it is instantiated into the node's folder as "Axes".
        DataObject axes = DataObject.find(FileUtil.getConfigFile(template.getTemplateFileSystemPath().get(0)[0]))
                .createFromTemplate(canopen.getLookup().lookup(DataFolder.class), "Axes");
        assertTrue(axes instanceof CanopenDataObject);
        // Instantiating the template adds the .bcn extension to the given name.
        assertEquals("Axes.bcn", axes.getPrimaryFile().getNameExt());

        MainCanopenProvider main = network.getLookup().lookup(MainCanopenProvider.class);
        // A resource starts with no main CANopen file.
        assertNull(main.getMainCanopen());
        main.setMainCanopen(network.getPrimaryFile());
        // The main file is shown in bold HTML, while other files have no HTML name.
        assertEquals("<b>Network.bcn</b>", network.getNodeDelegate().getHtmlDisplayName());
        assertNull(axes.getNodeDelegate().getHtmlDisplayName());

        // Setting the main file through the other file's provider is reported by network's
        // provider too, so the main file is held per resource and not per file.
        axes.getLookup().lookup(MainCanopenProvider.class).setMainCanopen(axes.getPrimaryFile());
        assertEquals(axes.getPrimaryFile(), main.getMainCanopen());
        assertNull(network.getNodeDelegate().getHtmlDisplayName());
    }

    @Test
    public void aFailedDownloadIsNoDownload() throws Exception {
        FileObject plant = ConfigurationFixture.createPlant();
        Resource line1 = Resource.getDefault(plant.getFileObject("Line1"));
        DownloadProvider download = new CanopenNodeFactory().createNodes(line1).getLookup().lookup(DownloadProvider.class);
        ResourceProperties properties = line1.getProperties();
        // download() alone does not mark the status, and only the result reported afterwards
        // decides it.
        download.download();
        // A failed result leaves the CANopen download key unset.
        download.downloadResult(false);
        assertFalse(properties.verifyKeys(ResourceProperties.STATUS.DOWNLOAD, ResourceProperties.KEY.CANOPEN));
        download.downloadResult(true);
        assertTrue(properties.verifyKeys(ResourceProperties.STATUS.DOWNLOAD, ResourceProperties.KEY.CANOPEN));
    }
}
