/*
 * Tests the project found for a plant folder made by ConfigurationFixture. The first test checks
 * that the logical view lists one node per resource folder, each with child nodes from the
 * registered factories and a Resource in its lookup. The second opens the project and sets Line1
 * as main through MainResourceProvider. It then checks the property event, the selected main
 * resource and the HTML names of both nodes and editor windows: the main resource plain, the
 * others in grey.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.project;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import net.pelmevia.wps.wpsprojectapi.ConfigurationFixture;
import net.pelmevia.wps.wpsprojectapi.MainResourceComponentEnableName;
import net.pelmevia.wps.wpsprojectapi.MainResourceProvider;
import net.pelmevia.wps.wpsprojectapi.NotifyProperties;
import net.pelmevia.wps.wpsprojectapi.Resource;

import org.junit.Before;
import org.junit.Test;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectManager;
import org.netbeans.api.project.ui.OpenProjects;
import org.netbeans.spi.project.ui.LogicalViewProvider;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.nodes.Node;
import org.openide.windows.TopComponent;

import static org.junit.Assert.*;

/**
 * Opening a configuration and choosing its main resource, through the project factory as the
 * Projects window reaches it.
 */
public class ConfigurationProjectTest {

    private FileObject plant;

    private Project project;

    @Before
    public void openPlant() throws Exception {
        plant = ConfigurationFixture.createPlant();
        project = ProjectManager.getDefault().findProject(plant);
    }

    /**
     * Returns the children of the logical view root, one per resource; getNodes(true) waits until
     * the lazily computed children are ready.
     */
    private Node[] resourceNodes() {
        return project.getLookup().lookup(LogicalViewProvider.class).createLogicalView().getChildren().getNodes(true);
    }

    @Test
    public void openedConfigurationShowsOneNodePerResourceWithProviderNodes() {
        assertNotNull("a configuration folder is a project", project);
        Node[] resources = resourceNodes();
        // The fixture plant has two resources, listed with Drive1 first and then Line1.
        assertEquals(2, resources.length);
        assertEquals("Drive1", resources[0].getName());
        assertEquals("Line1", resources[1].getName());

        List<String> children = new ArrayList<>();
        for (Node child : resources[1].getChildren().getNodes(true)) {
            children.add(child.getDisplayName());
        }
        // The message includes the display names found, so a missing factory registration shows up
        // in the failure.
        assertTrue("the registered StpNodeFactory gives its node: " + children, children.contains("ST Programs"));

        Resource line1 = resources[1].getLookup().lookup(Resource.class);
        assertEquals("PLC300", line1.getProperties().getDeviceName());
        // The resource's lookup holds both its owning project and the main-resource provider.
        assertSame(project, line1.getLookup().lookup(Project.class));
        assertNotNull(line1.getLookup().lookup(MainResourceProvider.class));
    }

    @Test
    public void settingTheMainResourceNotifiesAndGreysTheOthers() throws Exception {
        // Opens the project and waits on the returned future, so that it is open when the main
        // resource is set.
        OpenProjects.getDefault().open(new Project[]{project}, false);
        OpenProjects.getDefault().openProjects().get();
        Resource line1 = Resource.getDefault(plant.getFileObject("Line1"));
        Resource drive1 = Resource.getDefault(plant.getFileObject("Drive1"));
        List<PropertyChangeEvent> events = new ArrayList<>();
        // Collects events as they fire; the first one must be resource.main.
        line1.getLookup().lookup(NotifyProperties.class).addPropertyChangeListener(events::add);

        // The main resource is chosen by its folder, not by the Resource object.
        project.getLookup().lookup(MainResourceProvider.class).setMainResource(line1.getResourceFolder());

        assertEquals("resource.main", events.get(0).getPropertyName());
        assertSame(line1, Resource.getSelectedMainResource(false));
        assertNull("the main resource is shown plainly", line1.getNodeDelegate().getHtmlDisplayName());
        // Non-main resources get an HTML display name with the #AAAAAA color, while the main one
        // returns null and shows its plain name.
        assertTrue(drive1.getNodeDelegate().getHtmlDisplayName().contains("#AAAAAA"));

        TopComponent line1Editor = new TopComponent();
        TopComponent drive1Editor = new TopComponent();
        // TopComponent work is done on the event queue, and invokeAndWait blocks until it is all
        // finished, so the assertions read the final names.
        EventQueue.invokeAndWait(() -> {
            try {
                line1Editor.setDisplayName("a");
                // componentChange wraps the window's display name in HTML: plain for the main
                // resource's properties file, and in a grey font for another resource's file.
                new MainResourceComponentEnableName(DataObject.find(line1.getResourcePropertiesFolder().getFileObject("resource.properties"))).componentChange(line1Editor);
                drive1Editor.setDisplayName("b");
                new MainResourceComponentEnableName(DataObject.find(drive1.getResourcePropertiesFolder().getFileObject("resource.properties"))).componentChange(drive1Editor);
            } catch (DataObjectNotFoundException ex) {
                // The checked exception from DataObject.find cannot leave the lambda, so it is
                // rethrown as an AssertionError to fail the test.
                throw new AssertionError(ex);
            }
        });
        assertEquals("<html>a</html>", line1Editor.getHtmlDisplayName());
        assertEquals("<html><font color='#AAAAAA'>b</font></html>", drive1Editor.getHtmlDisplayName());
    }
}
