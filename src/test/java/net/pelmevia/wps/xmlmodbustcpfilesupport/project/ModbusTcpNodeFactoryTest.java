/*
 * Exercises the node tree built by ModbusTcpNodeFactory for a plant resource, and the template
 * providers attached to its nodes' lookups, as the New File and New Folder actions would use them.
 * The profiles node and each client node carry a TemplateProvider. Using one follows a fixed
 * order: create the file from the provider's template, call putClientProperties on a new
 * WizardDescriptor, run the first panel's readSettings, edit and storeSettings on the event
 * thread, then call storeClientProperties with the created file, which writes the wizard's values
 * into it. The devices (Clients) node carries a FolderTemplateProvider, and a new client folder
 * must appear as a child node straight away.
 */
package net.pelmevia.wps.xmlmodbustcpfilesupport.project;

import java.awt.EventQueue;
import java.io.File;

import net.pelmevia.wps.wpsprojectapi.ConfigurationFixture;
import net.pelmevia.wps.wpsprojectapi.FolderTemplateProvider;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.TemplateProvider;
import net.pelmevia.wps.xmlmodbustcpapi.xmlclasses.device.ModbusTcpDevice;
import net.pelmevia.wps.xmlmodbustcpfilesupport.file.ModbusTcpDeviceDataNode;
import net.pelmevia.wps.xmlmodbustcpfilesupport.file.ModbusTcpProfileDataNode;

import org.junit.Test;
import org.openide.WizardDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;

import static org.junit.Assert.*;

/**
 * The Modbus TCP node of a PLC300 resource, and New profile and New device as the New file wizard
 * runs them through the template providers of the profiles folder and of a client folder.
 */
public class ModbusTcpNodeFactoryTest {

    /**
     * Compares getName exactly and passes true to getNodes so that lazily computed children are
     * present. It throws instead of returning null, so a missing node fails with a message naming
     * both the wanted name and the parent.
     */
    private static Node child(Node node, String name) {
        for (Node child : node.getChildren().getNodes(true)) {
            if (child.getName().equals(name)) {
                return child;
            }
        }
        throw new AssertionError(name + " not under " + node.getName());
    }

    /** Makes the file of the provider's template in the node's folder, as the New file wizard does. */
    private static DataObject create(Node node, String name) throws Exception {
        TemplateProvider provider = node.getLookup().lookup(TemplateProvider.class);
        // Only the first element of the first template path is used, so the provider must offer at
        // least one path.
        FileObject template = FileUtil.getConfigFile(provider.getTemplateFileSystemPath().get(0)[0]);
        // The DataFolder in the node's lookup is the target folder, and name is given without an
        // extension; the template supplies it, which is why the profile comes out as Drive.xmt.
        return DataObject.find(template).createFromTemplate(node.getLookup().lookup(DataFolder.class), name);
    }

    /**
     * Covers a profile under "profiles" and a device under the client "ClientA". The test expects
     * each file to contain what the wizard panel holds after storeSettings.
     */
    @Test
    public void newProfileAndDeviceKeepWhatTheirWizardsGet() throws Exception {
        FileObject plant = ConfigurationFixture.createPlant();
        // The modbustcp/devices/ClientA folders are created before createNodes so that the devices
        // node already has a ClientA child.
        plant.getFileObject("Line1").createFolder("modbustcp").createFolder("devices").createFolder("ClientA");
        Node modbusTcp = new ModbusTcpNodeFactory().createNodes(Resource.getDefault(plant.getFileObject("Line1")));

        Node profiles = child(modbusTcp, "profiles");
        TemplateProvider profileProvider = profiles.getLookup().lookup(TemplateProvider.class);
        DataObject profile = create(profiles, "Drive");
        WizardDescriptor profileWizard = new WizardDescriptor(new WizardDescriptor.Panel[]{});
        // putClientProperties has to run before the panel's readSettings, which reads its starting
        // state from the wizard.
        profileProvider.putClientProperties(profileWizard);
        ModbusTcpProfileDataNode.ModbusTcpWizardDescriptor profilePanel = (ModbusTcpProfileDataNode.ModbusTcpWizardDescriptor) profileProvider.getPanels().get(0);
        EventQueue.invokeAndWait(() -> {
            profilePanel.readSettings(profileWizard);
            profilePanel.getComponent().getModbusTcpProfileTypeWeg().setSelectedDevice("CFW300");
            profilePanel.storeSettings(profileWizard);
        });
        // storeClientProperties is what writes the wizard's values into the new file. The test
        // expects the firmware attribute to be filled in although only the device was chosen.
        profileProvider.storeClientProperties(profile.getPrimaryFile(), profileWizard);
        assertEquals("Drive.xmt", profile.getPrimaryFile().getNameExt());
        String saved = profile.getPrimaryFile().asText();
        assertTrue(saved, saved.contains("device=\"CFW300\"") && saved.contains("firmware=\"4.20\""));

        Node client = child(child(modbusTcp, "devices"), "ClientA");
        TemplateProvider deviceProvider = client.getLookup().lookup(TemplateProvider.class);
        DataObject device = create(client, "Pump");
        WizardDescriptor deviceWizard = new WizardDescriptor(new WizardDescriptor.Panel[]{});
        deviceProvider.putClientProperties(deviceWizard);
        ModbusTcpDeviceDataNode.ModbusTcpWizardDescriptor devicePanel = (ModbusTcpDeviceDataNode.ModbusTcpWizardDescriptor) deviceProvider.getPanels().get(0);
        // The device model is filled directly and loaded into the panel rather than typed field by
        // field. storeSettings then moves it into the wizard, and the name, address and unit id
        // must reach the file.
        ModbusTcpDevice typed = new ModbusTcpDevice();
        typed.setName("Pump 1");
        typed.setIpAddress("192.168.0.20");
        typed.setUnitId(7);
        EventQueue.invokeAndWait(() -> {
            devicePanel.readSettings(deviceWizard);
            devicePanel.getComponent().load(typed);
            devicePanel.storeSettings(deviceWizard);
        });
        deviceProvider.storeClientProperties(device.getPrimaryFile(), deviceWizard);
        saved = device.getPrimaryFile().asText();
        assertTrue(saved, saved.contains("name=\"Pump 1\"") && saved.contains("ip_address=\"192.168.0.20\"") && saved.contains("unit_id=\"7\""));
    }

    /** A client made through the Clients node's folder-template provider, as New Folder... does. */
    @Test
    public void aNewClientShowsAtOnce() throws Exception {
        FileObject plant = ConfigurationFixture.createPlant();
        Node clients = child(new ModbusTcpNodeFactory().createNodes(Resource.getDefault(plant.getFileObject("Line1"))), "devices");
        assertEquals(0, clients.getChildren().getNodes(true).length);
        File devices = FileUtil.toFile(clients.getLookup().lookup(DataFolder.class).getPrimaryFile());
        clients.getLookup().lookup(FolderTemplateProvider.class).createFolder(new File(devices, "ClientB"));
        assertNotNull(child(clients, "ClientB").getLookup().lookup(TemplateProvider.class));
    }
}
