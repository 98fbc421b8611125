/*
 * Creates a plant whose Line1 resource holds a PLC300 program, opens the plant's project, makes
 * Line1 the main resource and runs the project's Build command. Because the build runs on another
 * thread, the test polls the captured output for the result line before it checks that ladder.bin
 * and filesystem.bin exist in Line1's work folder.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.project;

import net.pelmevia.wps.wpsprojectapi.ConfigurationFixture;
import net.pelmevia.wps.wpsprojectapi.MainResourceProvider;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsresourceprojectplc300extension.BuildPlc300Test;
import net.pelmevia.wps.wpsutilities.LogTest;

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

    @Test
    public void buildOfTheMainProjectBuildsItsMainResource() throws Exception {
        FileObject plant = ConfigurationFixture.createPlant();
        FileObject folder = plant.getFileObject("Line1");
        // Writes into Line1 a program that uses a variable named Setpoint and the task defined by
        // BuildPlc300Test.
        Resource line1 = BuildPlc300Test.program(folder, "Setpoint", BuildPlc300Test.TASK);

        Project project = ProjectManager.getDefault().findProject(plant);
        // Opens the project without showing it, then waits on the returned future until the open
        // has finished.
        OpenProjects.getDefault().open(new Project[]{project}, false);
        OpenProjects.getDefault().openProjects().get();
        project.getLookup().lookup(MainResourceProvider.class).setMainResource(folder);

        ActionProvider actions = project.getLookup().lookup(ActionProvider.class);
        assertTrue(actions.isActionEnabled(ActionProvider.COMMAND_BUILD, Lookup.EMPTY));
        // Clears both output buffers so the poll cannot match an "error(s)" line left by an
        // earlier build.
        LogTest.Recorder.OUT.getBuffer().setLength(0);
        LogTest.Recorder.ERR.getBuffer().setLength(0);
        actions.invokeAction(ActionProvider.COMMAND_BUILD, Lookup.EMPTY);
        // the build runs outside the caller's thread and ends with its result line
        for (int i = 0; i < 300 && !(LogTest.Recorder.OUT.toString() + LogTest.Recorder.ERR).contains("error(s)"); i++) {
            // Polls at most 300 times, 100 ms apart, so for up to about 30 seconds; the files are
            // checked whether or not the line appeared.
            Thread.sleep(100);
        }
        // If ladder.bin is missing, the failure message shows the captured build output.
        assertNotNull(LogTest.Recorder.OUT.toString() + LogTest.Recorder.ERR, line1.getResourceWorkFolder().getFileObject("ladder.bin"));
        assertNotNull(line1.getResourceWorkFolder().getFileObject("filesystem.bin"));
        // Closes the project so later tests do not find it open.
        OpenProjects.getDefault().close(new Project[]{project});
    }
}
