/*
 * The first test shows that the GlobalVariables in the resource's lookup is the very object in the
 * lookup of "Global Variables.xtg". A variable added through the resource is therefore written by
 * that file's SaveCookie. The second test builds add dialogs through dialog(), changing only the
 * tag and the initial value, and checks which ones validate. Both tests start from a freshly
 * created plant.
 */
package net.pelmevia.wps.xmltagsandvariablesfilesupport.file;

import java.awt.EventQueue;
import java.util.Collections;

import net.pelmevia.wps.wpsprojectapi.ConfigurationFixture;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmlladderapi.enums.EnumGroup;
import net.pelmevia.wps.xmltagsandvariablesapi.GlobalVariables;
import net.pelmevia.wps.xmltagsandvariablesapi.controller.GlobalVariablesEditController;
import net.pelmevia.wps.xmltagsandvariablesapi.controller.LocalGlobalVariableAddPanelController;

import org.junit.Test;
import org.openide.cookies.SaveCookie;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;

import static org.junit.Assert.*;

/**
 * The resource's global variables: the controller the resource hands out is the one of its
 * "Global Variables.xtg", and a change saved through it is on disk.
 */
public class GlobalVariablesFileTest {

    @Test
    public void variablesAddedThroughTheResourceAreSavedToItsFile() throws Exception {
        Resource line1 = Resource.getDefault(ConfigurationFixture.createPlant().getFileObject("Line1"));
        GlobalVariables variables = line1.getLookup().lookup(GlobalVariables.class);
        FileObject file = line1.getResourcePropertiesFolder().getFileObject("Global Variables.xtg");
        DataObject dataObject = DataObject.find(file);
        // Because the two lookups give one instance, the save below writes the same model that
        // addVariableAll changed.
        assertSame(variables, dataObject.getLookup().lookup(GlobalVariables.class));

        VARIABLE motor = new VARIABLE();
        motor.setTag("Motor");
        motor.setDatatype("BOOL");
        motor.setGroup("GLOBAL");
        variables.addVariableAll(Collections.singletonList(motor));
        // No setModified call comes first here. The SaveCookie is used straight away, so the test
        // relies on addVariableAll leaving the file modified.
        dataObject.getLookup().lookup(SaveCookie.class).save();

        assertTrue(file.asText().contains("Motor"));
    }

    @Test
    public void theAddDialogRefusesAnEmptyOrRepeatedTagAndABadInitialValue() throws Exception {
        Resource line1 = Resource.getDefault(ConfigurationFixture.createPlant().getFileObject("Line1"));
        GlobalVariables variables = line1.getLookup().lookup(GlobalVariables.class);
        VARIABLE motor = new VARIABLE();
        motor.setTag("MOTOR");
        motor.setDatatype("BOOL");
        motor.setGroup("GLOBAL");
        // MOTOR is declared first so that the repeated-tag case has a tag to collide with.
        variables.addVariableAll(Collections.singletonList(motor));
        EventQueue.invokeAndWait(() -> {
            assertFalse(dialog(variables, "", "").isValid());
            assertFalse("the tag is taken", dialog(variables, "MOTOR", "").isValid());
            // "maybe" is not a BOOL value, so the dialog is refused even though PUMP is a free
            // tag.
            assertFalse(dialog(variables, "PUMP", "maybe").isValid());
            assertFalse("a basic type needs an initial value", dialog(variables, "PUMP", "").isValid());
            // With a free tag and TRUE as a BOOL value, the dialog passes.
            assertTrue(dialog(variables, "PUMP", "TRUE").isValid());
        });
    }

    /**
     * Every dialog is an ADD in the GLOBAL group with BOOL as its type, using the groups
     * GlobalVariables reports as editable. Only the tag and the initial value change between
     * calls.
     */
    private static GlobalVariablesEditController dialog(GlobalVariables variables, String tag, String initialValue) {
        return new GlobalVariablesEditController.Builder(LocalGlobalVariableAddPanelController.ACTION.ADD, variables)
                .enumGroups(variables.getEditableEnumGroups())
                .group(EnumGroup.GLOBAL)
                .name(tag)
                .datatype("BOOL")
                .initialValue(initialValue)
                .build();
    }
}
