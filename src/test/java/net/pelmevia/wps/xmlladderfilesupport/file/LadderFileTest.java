/*
 * Writes a ladder model with one local variable to a .xdd file in a resource's ladderdiagram
 * folder, then opens the file through DataObject.find. The file's node lookup should give both the
 * parsed ladder and its local variables, while the resource's lookup should offer a tracker of
 * active ladders.
 */
package net.pelmevia.wps.xmlladderfilesupport.file;

import java.io.OutputStream;

import javax.xml.bind.JAXBContext;

import net.pelmevia.wps.wpsprojectapi.ConfigurationFixture;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.xmlladderapi.LadderProvider;
import net.pelmevia.wps.xmlladderapi.ResourceLadderActiveProvider;
import net.pelmevia.wps.xmlladderapi.xmlclasses.LADDER;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmltagsandvariablesapi.LocalVariables;

import org.junit.Test;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;

import static org.junit.Assert.*;

/**
 * A ladder file of a resource is a file type read through the ladder model, with its local
 * variables in its node's lookup; the resource tracks its active ladders.
 */
public class LadderFileTest {

    @Test
    public void ladderFileIsReadThroughTheModel() throws Exception {
        FileObject plant = ConfigurationFixture.createPlant();
        // The file lies in a "ladderdiagram" folder of the resource with the .xdd extension, which
        // DataObject.find is expected to map to the ladder file type.
        FileObject file = plant.getFileObject("Line1").createFolder("ladderdiagram").createData("main", "xdd");
        LADDER ladder = new LADDER();
        VARIABLE counter = new VARIABLE();
        counter.setTag("Counter");
        counter.setDatatype("INT");
        // The group "LOCAL" is what puts this variable among the file's local variables below.
        counter.setGroup("LOCAL");
        ladder.getVARIABLE().add(counter);
        try (OutputStream out = file.getOutputStream()) {
            // The model is marshalled with JAXB into the file before it is looked up, so the
            // provider reads it back from the file.
            JAXBContext.newInstance(LADDER.class).createMarshaller().marshal(ladder, out);
        }

        DataObject dataObject = DataObject.find(file);
        LadderProvider provider = dataObject.getNodeDelegate().getLookup().lookup(LadderProvider.class);
        assertEquals("Counter", provider.getLadder().getVARIABLE().get(0).getTag());
        LocalVariables locals = dataObject.getNodeDelegate().getLookup().lookup(LocalVariables.class);
        assertEquals("Counter", locals.getVARIABLE().get(0).getTag());
        // The active-ladder provider is looked up on the resource, not on the file.
        assertNotNull(Resource.getDefault(plant.getFileObject("Line1")).getLookup().lookup(ResourceLadderActiveProvider.class));
    }
}
