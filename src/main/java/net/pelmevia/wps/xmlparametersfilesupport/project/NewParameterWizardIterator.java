/*
 * The new parameter file wizard of a resource: the file's name, then the groups it shows. It
 * writes the new .xpr file, with the hidden groups chosen, into the resource's properties folder.
 */
package net.pelmevia.wps.xmlparametersfilesupport.project;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.user.ObjectFactory;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.user.UserParameters;

import org.openide.WizardDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;

final class NewParameterWizardIterator implements WizardDescriptor.InstantiatingIterator<WizardDescriptor> {

    /**
     * The extension is kept without a dot. It names the created file, drives the clash check in
     * NewFileWizardPanel1 and filters the Parameters node, where the match ignores case.
     */
    static final String EXTENSION = "xpr";

    private final WizardDescriptor.Panel<WizardDescriptor>[] panels;
    private int index;
    private WizardDescriptor wizard;

    @SuppressWarnings("unchecked")
    NewParameterWizardIterator(Resource resource) {
        // The order of this array is the order of the steps. index starts at 0, so the name panel
        // comes first.
        panels = new WizardDescriptor.Panel[]{new NewFileWizardPanel1(resource), new NewFileWizardPanel2()};
        // The step titles are the component names that each panel set in its constructor. Every
        // panel gets the same title array plus its own position, so the wizard can list the steps
        // and mark the current one.
        String[] steps = {panels[0].getComponent().getName(), panels[1].getComponent().getName()};
        for (int i = 0; i < panels.length; i++) {
            JComponent c = (JComponent) panels[i].getComponent();
            c.putClientProperty(WizardDescriptor.PROP_CONTENT_SELECTED_INDEX, i);
            c.putClientProperty(WizardDescriptor.PROP_CONTENT_DATA, steps);
        }
    }

    @Override
    public void initialize(WizardDescriptor wizard) {
        this.wizard = wizard;
    }

    @Override
    public Set<DataObject> instantiate() throws IOException {
        // These properties exist only after both panels' storeSettings have run. The resource
        // comes from the first panel under the second panel's key.
        Resource resource = (Resource) wizard.getProperty(NewFileWizardPanel2.PROP_RESOURCE);
        String name = (String) wizard.getProperty(NewFileWizardPanel1.PROP_FILE_NAME);
        UserParameters userParameters = (UserParameters) wizard.getProperty(NewFileWizardPanel2.PROP_USER_PARAMETERS);
        // FileObject.createData fails with an IOException when a file of that name already exists
        // in the folder.
        FileObject file = resource.getResourcePropertiesFolder().createData(name, EXTENSION);
        try (OutputStream out = file.getOutputStream()) {
            Marshaller marshaller = JAXBContext.newInstance(ObjectFactory.class).createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            // If the second panel stored no UserParameters, an empty one is written, so the file
            // still holds a root element.
            marshaller.marshal(userParameters == null ? new UserParameters() : userParameters, out);
        } catch (JAXBException ex) {
            // JAXB failures are wrapped so that the method keeps to its declared IOException.
            throw new IOException(ex);
        }
        // ParameterNodeFactory.newFile opens this single DataObject after Finish.
        return Collections.singleton(DataObject.find(file));
    }

    @Override
    public void uninitialize(WizardDescriptor wizard) {
        this.wizard = null;
    }

    @Override
    public WizardDescriptor.Panel<WizardDescriptor> current() {
        return panels[index];
    }

    @Override
    public String name() {
        // For example, on the second of the two panels this gives "2 / 2".
        return (index + 1) + " / " + panels.length;
    }

    @Override
    public boolean hasNext() {
        return index < panels.length - 1;
    }

    @Override
    public boolean hasPrevious() {
        return index > 0;
    }

    @Override
    public void nextPanel() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        index++;
    }

    @Override
    public void previousPanel() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        index--;
    }

    /**
     * No listeners are kept; the number of panels never changes, so there is nothing to report.
     */
    @Override
    public void addChangeListener(ChangeListener l) {
    }

    @Override
    public void removeChangeListener(ChangeListener l) {
    }
}
