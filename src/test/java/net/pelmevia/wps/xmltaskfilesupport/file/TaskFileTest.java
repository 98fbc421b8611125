/*
 * line1() gives each test a fresh resource with ladderdiagram/main.xdd, the program that cyclic()
 * tasks point to. tasksNode() finds the Tasks child node, whose TemplateProvider and DataFolder
 * feed NewFileAction. A task's TaskController is taken from its DataObject lookup and changed
 * through edit(). Changes are written either by the SaveCookie or by storeEdited(), while check()
 * only returns an error message or null.
 */
package net.pelmevia.wps.xmltaskfilesupport.file;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.pelmevia.wps.wpscompilerapi.analiser.OutputLinkProvider;
import net.pelmevia.wps.wpsprojectapi.ConfigurationFixture;
import net.pelmevia.wps.wpsprojectapi.NewFileAction;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.TemplateProvider;
import net.pelmevia.wps.xmlladderapi.LadderActivePathsProvider;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmltagsandvariablesapi.GlobalVariables;
import net.pelmevia.wps.xmltaskapi.controller.AbstractTaskController;
import net.pelmevia.wps.xmltaskapi.controller.AbstractTaskController.TASK_MODE;
import net.pelmevia.wps.xmltaskapi.xmlclasses.Path;
import net.pelmevia.wps.xmltaskapi.xmlclasses.PouTask;

import org.junit.Test;
import org.openide.cookies.SaveCookie;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;

import static org.junit.Assert.*;

/**
 * Task files of a PLC300 resource: made from the Tasks node's template, edited and saved through
 * their controller as the task editor does, found by the compilers in the resource's nodes, and
 * refused when a setting cannot be stored.
 */
public class TaskFileTest {

    @Test
    public void aNewTaskIsMadeInTheTasksFolderFromTheNodesTemplate() throws Exception {
        Resource line1 = line1();
        Node tasks = tasksNode(line1);
        TemplateProvider provider = tasks.getLookup().lookup(TemplateProvider.class);
        DataFolder folder = tasks.getLookup().lookup(DataFolder.class);

        // checkName returns null for an accepted name and a message otherwise; a space and an
        // existing file both make it non-null.
        assertNull(NewFileAction.checkName("Main", provider.validationOption(), folder.getPrimaryFile(), "xtk"));
        assertNotNull("not a plain name", NewFileAction.checkName("Main task", provider.validationOption(), folder.getPrimaryFile(), "xtk"));
        // Index 0 picks the first of the provider's templates, which is expected to give a CYCLIC
        // task.
        DataObject task = NewFileAction.create(provider, 0, folder, "Main");

        assertEquals("tasks/Main.xtk", task.getPrimaryFile().getParent().getNameExt() + "/" + task.getPrimaryFile().getNameExt());
        assertNotNull("already taken", NewFileAction.checkName("Main", provider.validationOption(), folder.getPrimaryFile(), "xtk"));
        assertEquals(TASK_MODE.CYCLIC.name(), task.getLookup().lookup(TaskController.class).getPouTask().getType());
    }

    @Test
    public void aTaskEditedAndSavedIsOnDiskAndReadByTheCompilersLookup() throws Exception {
        Resource line1 = line1();
        DataObject task = NewFileAction.create(tasksNode(line1).getLookup().lookup(TemplateProvider.class), 0,
                tasksNode(line1).getLookup().lookup(DataFolder.class), "Fast");
        TaskController controller = task.getLookup().lookup(TaskController.class);
        // The first system variable for cyclic mode is INTERVAL_TASK1_DISABLE. Choosing index 1 is
        // expected to put INTERVAL_TASK2_DISABLE into the file.
        String[] systemVariables = controller.getSystemVariables(TASK_MODE.CYCLIC);
        assertEquals("the PLC300's task settings", "INTERVAL_TASK1_DISABLE", systemVariables[0]);

        PouTask edited = cyclic(5);
        edited.setPriority(2);
        edited.setSystemVariable(systemVariables[1]);
        controller.edit(edited);
        task.getLookup().lookup(SaveCookie.class).save();

        assertFalse(task.isModified());
        String text = task.getPrimaryFile().asText();
        // The file text is the assertion message, so a failure shows what was written. An interval
        // of 5 appears as timeInterval="5".
        assertTrue(text, text.contains("INTERVAL_TASK2_DISABLE") && text.contains("timeInterval=\"5\""));
        Collection<? extends AbstractTaskController> found = Resource.lookupResourceAll(line1.getNodeDelegate(), AbstractTaskController.class);
        // This resource holds only this task, so the lookup over its node delegate must yield
        // exactly this controller.
        assertEquals(Collections.singletonList(controller), new ArrayList<>(found));
        PouTask read = found.iterator().next().getPouTask();
        assertEquals(2, read.getPriority());
        assertEquals("main", read.getPaths().get(0).getFileName());
        Node node = task.getNodeDelegate();
        // Active paths are grouped by folder, so the one path gives ladderdiagram mapped to
        // [main].
        assertEquals(Map.of("ladderdiagram", List.of("main")), node.getLookup().lookup(LadderActivePathsProvider.class).getLadderActivePaths());
        assertSame("compiler messages link to the task", controller, node.getLookup().lookup(OutputLinkProvider.class));
    }

    @Test
    public void settingsThatCannotBeStoredAreRefusedWithTheirMessage() throws Exception {
        Resource line1 = line1();
        DataObject task = NewFileAction.create(tasksNode(line1).getLookup().lookup(TemplateProvider.class), 0,
                tasksNode(line1).getLookup().lookup(DataFolder.class), "Alarm");
        TaskController controller = task.getLookup().lookup(TaskController.class);
        // The text on disk is kept so the refused store below can be shown to leave the file
        // unchanged.
        String saved = task.getPrimaryFile().asText();

        PouTask noProgram = cyclic(10);
        // With its paths cleared the task names no program, and storeEdited returns the message
        // instead of writing.
        noProgram.getPaths().clear();
        controller.edit(noProgram);
        assertTrue(controller.storeEdited().contains("no program"));
        assertTrue("kept for the user to mend", task.isModified());
        assertEquals(saved, task.getPrimaryFile().asText());

        // Intervals of 0 and 40000 are refused with an interval message, while 5 and 10 are
        // accepted elsewhere in these tests.
        assertTrue(controller.check(cyclic(0)).contains("interval"));
        assertTrue(controller.check(cyclic(40000)).contains("interval"));

        PouTask event = cyclic(10);
        event.setType(TASK_MODE.EVENT.name());
        // Start[1] is refused while Start is undeclared. Once Start is declared with size 4, the
        // same check returns null, so index 1 fits that size.
        event.getEvent().setVariable("Start[1]");
        assertEquals(controller.check(event), "The variable Start[1] is not declared.");
        VARIABLE start = new VARIABLE();
        start.setTag("Start");
        start.setDatatype("BOOL");
        start.setSize("4");
        start.setGroup("GLOBAL");
        line1.getLookup().lookup(GlobalVariables.class).addVariableAll(Collections.singletonList(start));
        assertNull(controller.check(event));

        // An event task given a cyclic interval task's system variable is refused.
        event.setSystemVariable("INTERVAL_TASK1_DISABLE");
        assertNotNull("an interval task's variable", controller.check(event));
    }

    @Test
    public void aTaskChangedOnDiskIsReadAgainUnlessItHoldsEdits() throws Exception {
        Resource line1 = line1();
        DataObject task = NewFileAction.create(tasksNode(line1).getLookup().lookup(TemplateProvider.class), 0,
                tasksNode(line1).getLookup().lookup(DataFolder.class), "Slow");
        TaskController controller = task.getLookup().lookup(TaskController.class);
        assertEquals(0, controller.getPouTask().getPriority());

        // The pause makes the rewritten file's modification time differ from the time it was read,
        // even where file times are kept only to the second.
        Thread.sleep(1100);
        String text = task.getPrimaryFile().asText().replace("priority=\"0\"", "priority=\"7\"");
        try (java.io.OutputStream out = task.getPrimaryFile().getOutputStream()) {
            out.write(text.getBytes("UTF-8"));
        }
        // Without pending edits, getPouTask reads the changed file again and sees priority 7.
        assertEquals(7, controller.getPouTask().getPriority());

        // The edit leaves the controller holding unsaved changes, so the later rewrite to priority
        // 9 is not read.
        controller.edit(cyclic(10));
        Thread.sleep(1100);
        try (java.io.OutputStream out = task.getPrimaryFile().getOutputStream()) {
            out.write(text.replace("priority=\"7\"", "priority=\"9\"").getBytes("UTF-8"));
        }
        assertEquals("unsaved edits keep the task read before", 7, controller.getPouTask().getPriority());
    }

    /**
     * The folder and file are created before any task exists, because each cyclic() task points to
     * ladderdiagram/main.xdd.
     */
    private static Resource line1() throws IOException {
        Resource line1 = Resource.getDefault(ConfigurationFixture.createPlant().getFileObject("Line1"));
        FileObject ladders = line1.getResourceFolder().createFolder("ladderdiagram");
        ladders.createData("main", "xdd");
        return line1;
    }

    /**
     * Takes the first child node that offers a TemplateProvider and whose DataFolder is named
     * "tasks". A node with a TemplateProvider is assumed to also offer a DataFolder, and no match
     * ends the test with an AssertionError.
     */
    private static Node tasksNode(Resource resource) {
        for (Node node : resource.getNodeDelegate().getChildren().getNodes(true)) {
            if (node.getLookup().lookup(TemplateProvider.class) != null
                    && "tasks".equals(node.getLookup().lookup(DataFolder.class).getName())) {
                return node;
            }
        }
        throw new AssertionError("no Tasks node");
    }

    /**
     * Every task built here is CYCLIC with a single path to the main.xdd made by line1(), so only
     * the interval varies.
     */
    private static PouTask cyclic(int interval) {
        PouTask task = new PouTask();
        task.setType(TASK_MODE.CYCLIC.name());
        task.getCyclic().setTimeInterval(interval);
        task.getPaths().add(new Path("ladderdiagram", "main", "xdd"));
        return task;
    }
}
