package net.pelmevia.wps.wpsconfigurationprojectsupport.project;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.pelmevia.wps.wpsprojectapi.ConfigurationFixture;
import net.pelmevia.wps.wpsprojectapi.MainResourceProvider;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsutilities.LogTest;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmltagsandvariablesapi.GlobalVariables;

import org.junit.Test;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectManager;
import org.netbeans.api.project.ui.OpenProjects;
import org.netbeans.spi.project.ActionProvider;
import org.openide.filesystems.FileObject;
import org.openide.util.Lookup;

import static org.junit.Assert.*;

/**
 * The platform's Build of the main project (Build Main Project) builds the configuration's main
 * resource, a PLC300 2.10, into its work folder.
 */
public class BuildMainProjectTest {

    private static void write(FileObject file, String text) throws IOException {
        try (OutputStream out = file.getOutputStream()) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static VARIABLE global(String tag) {
        VARIABLE var = new VARIABLE();
        var.setTag(tag);
        var.setDatatype("INT");
        var.setGroup("GLOBAL");
        var.setAddress("");
        var.setAt("%MW");
        var.setInitialvalue("0");
        return var;
    }

    @Test
    public void buildOfTheMainProjectBuildsItsMainResource() throws Exception {
        FileObject plant = ConfigurationFixture.createPlant();
        FileObject folder = plant.getFileObject("Line1");
        write(folder.createFolder("ladderdiagram").createData("main", "xdd"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<LADDER>\n"
                + "  <RUNG><ELEMENT strElementType=\"FUNCTION\" strLadderType=\"FB_MUL\" strArguments=\"Speed,Ratio,Setpoint\"/></RUNG>\n</LADDER>\n");
        folder.createFolder("userfunctionblock");
        write(folder.createFolder("tasks").createData("Main", "xtk"), "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
                + "<pouTask type=\"CYCLIC\" priority=\"0\">\n"
                + "    <paths><path folder=\"ladderdiagram\" fileName=\"main\" extension=\"xdd\"/></paths>\n"
                + "    <cyclic timeInterval=\"10\" startDelay=\"0\"/>\n"
                + "    <watchdog selected=\"false\" time=\"100\" sensitivity=\"1\"/>\n</pouTask>\n");
        Resource line1 = Resource.getDefault(folder);
        line1.getLookup().lookup(GlobalVariables.class).addVariableAll(List.of(global("Speed"), global("Ratio"), global("Setpoint")));

        Project project = ProjectManager.getDefault().findProject(plant);
        OpenProjects.getDefault().open(new Project[]{project}, false);
        OpenProjects.getDefault().openProjects().get();
        project.getLookup().lookup(MainResourceProvider.class).setMainResource(folder);

        ActionProvider actions = project.getLookup().lookup(ActionProvider.class);
        assertTrue(actions.isActionEnabled(ActionProvider.COMMAND_BUILD, Lookup.EMPTY));
        LogTest.Recorder.OUT.getBuffer().setLength(0);
        LogTest.Recorder.ERR.getBuffer().setLength(0);
        actions.invokeAction(ActionProvider.COMMAND_BUILD, Lookup.EMPTY);
        // the build runs outside the caller's thread and ends with its result line
        for (int i = 0; i < 300 && !(LogTest.Recorder.OUT.toString() + LogTest.Recorder.ERR).contains("error(s)"); i++) {
            Thread.sleep(100);
        }
        assertNotNull(LogTest.Recorder.OUT.toString() + LogTest.Recorder.ERR, line1.getResourceWorkFolder().getFileObject("ladder.bin"));
        assertNotNull(line1.getResourceWorkFolder().getFileObject("filesystem.bin"));
        OpenProjects.getDefault().close(new Project[]{project});
    }
}
