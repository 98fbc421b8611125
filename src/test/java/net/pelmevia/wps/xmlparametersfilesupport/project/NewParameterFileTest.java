/*
 * Checks that a drive resource gets its device's parameter definitions through its lookup, and
 * that NewParameterWizardIterator creates a parameter file. The wizard runs in order: initialize,
 * the name panel, nextPanel, the group panel, then instantiate. Each panel's storeSettings moves
 * its state into the WizardDescriptor before the iterator goes on. Groups left unchecked are
 * written to the file as user_hidden_group elements.
 */
package net.pelmevia.wps.xmlparametersfilesupport.project;

import java.util.Set;

import net.pelmevia.wps.wpsprojectapi.ConfigurationFixture;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.xmlparametersapi.AbstractParametersData;
import net.pelmevia.wps.xmlparametersapi.AbstractParametersFailure;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamParameter;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamParameterGroupRef;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamParameters;

import org.junit.Test;
import org.openide.WizardDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;

import static org.junit.Assert.*;

/**
 * A drive resource gets its device's parameter definitions from the catalogue, and the new
 * parameter file wizard writes a file with the groups left unchecked hidden.
 */
public class NewParameterFileTest {

    @Test
    public void theWizardWritesANewParameterFileWithTheHiddenGroups() throws Exception {
        Resource drive = Resource.getDefault(ConfigurationFixture.createPlant().getFileObject("Drive1"));
        assertNotNull("the Parameters node", new ParameterNodeFactory().createNodes(drive));

        NewParameterWizardIterator iterator = new NewParameterWizardIterator(drive);
        WizardDescriptor wizard = new WizardDescriptor(iterator);
        // initialize must come before current, which returns the name panel only after that.
        iterator.initialize(wizard);
        NewFileWizardPanel1 name = (NewFileWizardPanel1) iterator.current();
        // The suggested name is valid while no Parameters.xpr exists. Once instantiate has created
        // that file, the same panel reports the name as taken.
        assertTrue(name.isValid());
        name.storeSettings(wizard);
        iterator.nextPanel();
        NewFileWizardPanel2 groups = (NewFileWizardPanel2) iterator.current();
        groups.readSettings(wizard);
        // the groups in the order of the definitions, the root first: uncheck "Ramps"
        assertEquals("        Ramps", groups.getComponent().getTableModel().getValueAt(3, 1));
        groups.getComponent().getTableModel().setValueAt(false, 3, 0);
        groups.storeSettings(wizard);

        Set<DataObject> created = iterator.instantiate();
        FileObject file = drive.getResourcePropertiesFolder().getFileObject("Parameters.xpr");
        assertEquals(file, created.iterator().next().getPrimaryFile());
        assertTrue(file.asText().contains("<user_hidden_group groupId=\"G_RAMPS\"/>"));
        assertFalse("the name is taken now", name.isValid());
    }

    @Test
    public void theDefinitionsResolveTheirReferences() throws Exception {
        Resource drive = Resource.getDefault(ConfigurationFixture.createPlant().getFileObject("Drive1"));
        ParamParameters parameters = drive.getLookup().lookup(AbstractParametersData.class).getParameters();
        // Walks root group → first subgroup → its second subgroup → first parameter reference,
        // which the definitions resolve to the P0100 parameter object itself.
        ParamParameterGroupRef ref = parameters.getParamGroup().getParamGroup().get(0).getParamGroup().get(1).getParamParameterGroup().get(0);
        assertEquals("P0100", ((ParamParameter) ref.getParameterRef()).getParameterId());
        assertEquals("Acceleration time", ((ParamParameter) ref.getParameterRef()).getVariableText().getText());
        assertEquals("P0202", ((ParamParameter) parameters.getParamControl().getControlRef()).getParameterId());
        // The fixture defines exactly three failures. Looking up an unknown code such as F099
        // gives null rather than throwing.
        assertEquals(3, parameters.getParamFailures().getParamFailure().size());
        assertEquals("DC link undervoltage", drive.getLookup().lookup(AbstractParametersFailure.class).getParamFailure("F021").getVariableText().getText());
        assertNull(drive.getLookup().lookup(AbstractParametersFailure.class).getParamFailure("F099"));
    }
}
