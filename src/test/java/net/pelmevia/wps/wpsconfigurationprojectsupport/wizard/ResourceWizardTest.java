/*
 * Drives the configuration and resource wizard without its dialog. Each step's panel is taken from
 * the descriptor's private iterator, filled through its visual component, checked with isValid and
 * stored; the finishing code then builds the folders. Panels and descriptors are made and edited
 * on the event thread through onEdt, while ResourceWizardFinisher.finish runs on the test thread.
 * All tests share one temporary home and its WpsProjects folder, so each test uses its own
 * configuration name, since the first step refuses a configuration that already exists there.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.wizard;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComboBox;

import net.pelmevia.wps.wpsprojectapi.Resource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectManager;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.WizardDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.ContextGlobalProvider;
import org.openide.util.Lookup;
import org.openide.util.NbPreferences;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.ServiceProvider;

import static org.junit.Assert.*;

/**
 * The new configuration and new resource wizard, step by step through the descriptor's iterator,
 * then its finishing code.
 */
public class ResourceWizardTest {

    /**
     * Root under which the wizard creates the configuration folders; it is set once in home and
     * read by the tests to find the files they created.
     */
    private static File projects;

    @BeforeClass
    public static void home() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        // Pointing user.home at a fresh temporary folder keeps anything placed under the user's
        // home inside a folder made for this run.
        System.setProperty("user.home", home.getPath());
        projects = new File(home, "WpsProjects");
        // The folder exists before any wizard opens, since the preference below names it.
        projects.mkdirs();
        // the folder the wizard remembers from an earlier run
        NbPreferences.forModule(ResourceWizardDescriptor.class).put(ResourceWizardDescriptor.NEW_RESOURCE_PREFERENCE, projects.getPath());
    }

    /**
     * Runs the task synchronously on the AWT event thread and hands its value back. An Exception
     * thrown by the task is caught on that thread and rethrown here unchanged. An Error such as a
     * failed assertion is not caught, and invokeAndWait delivers it to the caller wrapped in an
     * InvocationTargetException.
     */
    private static <T> T onEdt(Callable<T> task) throws Exception {
        // These references carry the value and the failure back from the event thread;
        // invokeAndWait returns only after the task ends, so reading them afterwards sees what the
        // task set.
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        EventQueue.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception ex) {
                failure.set(ex);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    /**
     * Reads the descriptor's private field resourceWizDescIterator by reflection to reach the step
     * panels; renaming that field makes every test here fail with NoSuchFieldException.
     */
    private static WizardDescriptor.Iterator<?> iterator(ResourceWizardDescriptor wizard) throws Exception {
        Field field = ResourceWizardDescriptor.class.getDeclaredField("resourceWizDescIterator");
        field.setAccessible(true);
        return (WizardDescriptor.Iterator<?>) field.get(wizard);
    }

    /**
     * Searches the component tree depth first and sets the item on a combo box holding more than
     * one entry, so empty and single-entry boxes are passed over. On a non-editable box,
     * setSelectedItem keeps the current selection when the item is not in the list.
     */
    @SuppressWarnings("unchecked")
    private static void select(Container container, Object item) {
        for (Component c : container.getComponents()) {
            if (c instanceof JComboBox && ((JComboBox<Object>) c).getItemCount() > 1) {
                ((JComboBox<Object>) c).setSelectedItem(item);
                return;
            }
            if (c instanceof Container) {
                select((Container) c, item);
            }
        }
    }

    /** Steps 1 to 3 for a device resource on the event thread, then finish. */
    private static FileObject createResource(boolean inConfiguration, String configuration, String name, String device) throws Exception {
        // The descriptor is built and its steps are filled on the event thread; finishing then
        // happens on the test thread.
        ResourceWizardDescriptor wizard = onEdt(() -> {
            ResourceWizardDescriptor w = new ResourceWizardDescriptor(inConfiguration);
            fillSteps(w, configuration, name, device);
            return w;
        });
        // Returns the folder of the new resource; its parent is the configuration folder, which
        // the tests look up as the project.
        return ResourceWizardFinisher.finish(wizard);
    }

    /**
     * Walks the three device steps in the order the wizard needs: for each panel, readSettings
     * first, then the edits, then storeSettings, then nextPanel to reach the following one. A null
     * configuration leaves the name field as readSettings filled it, which is the case when adding
     * to a selected configuration.
     */
    private static void fillSteps(ResourceWizardDescriptor wizard, String configuration, String name, String device) throws Exception {
        WizardDescriptor.Iterator<?> it = iterator(wizard);
        ResourceWizardPanel1 names = (ResourceWizardPanel1) it.current();
        names.readSettings(wizard);
        if (configuration != null) {
            names.getComponent().setCfgName(configuration);
        }
        names.getComponent().setResourceName(name);
        assertTrue(names.isValid());
        names.storeSettings(wizard);
        // With the resource type left as read, the step after the names is the link panel cast
        // below.
        it.nextPanel();
        ResourceWizardPanel2 link = (ResourceWizardPanel2) it.current();
        link.readSettings(wizard);
        // The device picked here is the one that ends up in resource.properties, for example
        // PLC300 in the first test.
        select(link.getComponent(), device);
        link.storeSettings(wizard);
        it.nextPanel();
        ResourceWizardPanel3 identification = (ResourceWizardPanel3) it.current();
        identification.readSettings(wizard);
        // The identification step is accepted as readSettings fills it, with no edits.
        assertTrue(identification.isValid());
        identification.storeSettings(wizard);
    }

    @Test
    public void newConfigurationIsCreatedOpenedAndItsResourceIsMain() throws Exception {
        FileObject line1 = createResource(false, "Plant", "Line1", "PLC300");

        File plant = new File(projects, "Plant");
        // A resource's properties live in configuration/<resource name> under the configuration
        // folder, apart from the resource folder itself.
        String properties = Files.readString(new File(plant, "configuration/Line1/resource.properties").toPath());
        assertTrue(properties.contains("device.name=PLC300"));
        assertTrue("the newest version is offered first: " + properties, properties.contains("device.version=4.30"));
        assertTrue("the device template is copied", new File(plant, "Line1/ladderdiagram").isDirectory());
        Project project = ProjectManager.getDefault().findProject(line1.getParent());
        // Finishing opens the new configuration as the main project and makes its resource the
        // selected main resource.
        assertEquals(project.getProjectDirectory(), OpenProjects.getDefault().getMainProject().getProjectDirectory());
        assertEquals(Resource.getDefault(line1), Resource.getSelectedMainResource(false));
    }

    @Test
    public void newResourceIsAddedToTheSelectedConfiguration() throws Exception {
        FileObject line1 = createResource(false, "Mill", "Line1", "PLC300");
        Project mill = ProjectManager.getDefault().findProject(line1.getParent());
        // Putting the project into the global selection is how a wizard built with true finds the
        // configuration to add to. The finally block takes the project out again, so later tests
        // see an empty selection.
        Selection.CONTENT.add(mill);
        try {
            // null keeps the configuration name the wizard reads from the selection.
            FileObject drive = createResource(true, null, "Drive1", "CFW300");
            assertEquals(line1.getParent(), drive.getParent());
            assertEquals("CFW300", Resource.getDefault(drive).getProperties().getDeviceName());
        } finally {
            Selection.CONTENT.remove(mill);
        }
    }

    @Test
    public void applicationStepCreatesTheResourceFromTheChosenTemplate() throws Exception {
        ResourceWizardDescriptor appWizard = onEdt(() -> {
            ResourceWizardDescriptor wizard = new ResourceWizardDescriptor(false);
            WizardDescriptor.Iterator<?> it = iterator(wizard);
            ResourceWizardPanel1 names = (ResourceWizardPanel1) it.current();
            names.readSettings(wizard);
            names.getComponent().setCfgName("Pumps");
            names.getComponent().setResourceName("Station");
            // Choosing the application type and firing the panel's change event by hand makes the
            // second step the application panel instead of the link panel used by fillSteps.
            names.getComponent().setResourceType(ResourceWizardDescriptor.TYPE_APP);
            names.propertyChange(new java.beans.PropertyChangeEvent(this, ResourceVisualPanel1.PROP_CHANGED, null, ResourceWizardDescriptor.TYPE_APP));
            names.storeSettings(wizard);
            it.nextPanel();
            ApplicationWizardPanel1 application = (ApplicationWizardPanel1) it.current();
            application.readSettings(wizard);
            // Picking PLC300 stores the path of that device's Basic application template under the
            // key checked next.
            select(application.getComponent(), "PLC300");
            application.storeSettings(wizard);
            assertEquals("Device/PLC300/AppTemplates/Basic", wizard.getProperty("AppTemplateWizard_AppTemplate"));
            return wizard;
        });
        // Finishing copies the template's folders into the resource folder and records the device
        // picked on the application step.
        FileObject app = ResourceWizardFinisher.finish(appWizard);
        assertNotNull("the application template's folders are copied", app.getFileObject("st_program"));
        assertEquals("PLC300", Resource.getDefault(app).getProperties().getDeviceName());
    }

    @Test
    public void wrongNamesAreRefusedWithTheReason() throws Exception {
        // Swing components are edited here, so the whole check runs on the event thread; each
        // refusal stores its reason as the wizard's error message.
        onEdt(() -> {
            ResourceWizardDescriptor wizard = new ResourceWizardDescriptor(false);
            ResourceWizardPanel1 names = (ResourceWizardPanel1) iterator(wizard).current();
            names.readSettings(wizard);
            names.getComponent().setCfgName("Works");
            names.getComponent().setResourceName("");
            assertFalse(names.isValid());
            assertEquals("Type the name of the resource.", wizard.getProperty(WizardDescriptor.PROP_ERROR_MESSAGE));
            names.getComponent().setResourceName("a:b");
            assertFalse(names.isValid());
            assertEquals("The name holds characters that a file name may not hold.", wizard.getProperty(WizardDescriptor.PROP_ERROR_MESSAGE));
            // A leading space is refused too; its message is not checked.
            names.getComponent().setResourceName(" a");
            assertFalse(names.isValid());
            names.getComponent().setResourceName("configuration");
            assertFalse("the marker folder's name is taken", names.isValid());
            // Creating the Works folder by hand makes the configuration name taken, after which
            // even a valid resource name is refused.
            new File(projects, "Works").mkdirs();
            names.getComponent().setResourceName("Line1");
            assertFalse("the configuration exists already", names.isValid());
            return null;
        });
    }

    /** The selection of the Projects window, as the test sets it. */
    @ServiceProvider(service = ContextGlobalProvider.class, position = 1)
    public static final class Selection implements ContextGlobalProvider {

        /**
         * Shared by all tests: whatever is added here becomes the global selection at once, so
         * each add needs a matching remove.
         */
        public static final InstanceContent CONTENT = new InstanceContent();

        /**
         * Built once over CONTENT, so every call of createGlobalContext returns the same lookup,
         * and that lookup follows later changes to CONTENT.
         */
        private static final Lookup LOOKUP = new AbstractLookup(CONTENT);

        @Override
        public Lookup createGlobalContext() {
            return LOOKUP;
        }
    }
}
