/*
 * Finds the registered DriveScanResourceNodeFactory among the ResourceNodeProvider services. It
 * checks that createNodes returns null for Drive1 until a DriveScan file exists in Drive1's
 * properties folder. After that, createNodes returns a node named DriveScan that carries the cloud
 * service wizard action and cannot be destroyed.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.wizard;

import net.pelmevia.wps.wpsprojectapi.ConfigurationFixture;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceNodeProvider;

import org.junit.Test;
import org.openide.filesystems.FileObject;
import org.openide.nodes.Node;
import org.openide.util.Lookup;

import static org.junit.Assert.*;

/**
 * The DriveScan node is offered by the registered provider only for a resource that has the file.
 */
public class DriveScanNodeTest {

    @Test
    public void nodeOnlyWithTheDriveScanFile() throws Exception {
        // Filters by type, since lookupAll can return several providers.
        ResourceNodeProvider provider = Lookup.getDefault().lookupAll(ResourceNodeProvider.class).stream()
                .filter(p -> p instanceof DriveScanResourceNodeFactory).findFirst().orElseThrow();
        FileObject plant = ConfigurationFixture.createPlant();
        Resource drive = Resource.getDefault(plant.getFileObject("Drive1"));
        assertNull(provider.createNodes(drive));

        // Creates an empty file; the node appears once the file exists.
        drive.getResourcePropertiesFolder().createData("DriveScan");
        Node node = provider.createNodes(drive);
        assertEquals("DriveScan", node.getDisplayName());
        assertNotNull(node.getLookup().lookup(CloudServiceWizardAction.class));
        assertFalse(node.canDestroy());
    }
}
