/*
 * Exercises PouInstanceList, which builds a tree of PouInstance nodes. addUserfbOrCall records
 * each user block variable with its access, the block file it instantiates and the file that
 * declares it. addTask roots a program at the tasks that run it. updateParents then expands the
 * tree, so a block declared inside a block file appears once under each instance of its owner.
 * Marking reached instances as called and passing them to updateIndexOf numbers them, and
 * validateUsed prunes the uncalled ones together with their descendants. The test follows that
 * order: add, then addTask, then updateParents, then setCalled and updateIndexOf, then
 * validateUsed.
 */
package net.pelmevia.wps.wpscompiler.parts;

import java.util.List;

import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmltaskapi.controller.AbstractTaskController;

import org.junit.Test;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

import static org.junit.Assert.*;

/**
 * The call graph: programs of tasks get the first call-table indexes, a user function block
 * instance declared in a program hangs under it and gets its index when the code reaches it, one
 * declared in a block that runs three times is there three times, and instances no code calls are
 * dropped with theirs.
 */
public class PouInstanceListTest {

    /**
     * Builds a variable in the LOCAL group whose datatype names a user function block type.
     */
    private static VARIABLE instance(String tag, String type) {
        VARIABLE var = new VARIABLE();
        var.setTag(tag);
        var.setDatatype(type);
        var.setGroup("LOCAL");
        return var;
    }

    /**
     * Gives a code variable at the given offset, which the test reads back through
     * getAccess().getOffset().
     */
    private static CodeStruct.CODEVAR at(int offset) {
        CodeStruct.CODEVAR codevar = new CodeStruct.CODEVAR();
        codevar.offset.set(offset);
        return codevar;
    }

    @Test
    public void instancesHangUnderTheirOwnersAndAreIndexedInCallOrder() throws Exception {
        FileObject root = FileUtil.createMemoryFileSystem().getRoot();
        FileObject main = root.createData("main", "xdd");
        FileObject valve = root.createData("valve", "xfb");
        FileObject timer = root.createData("timer", "xfb");
        // Both tasks run the same main program, so a single program instance collects the two of
        // them.
        AbstractTaskController cyclic = new AbstractTaskController(null) { };
        AbstractTaskController start = new AbstractTaskController(null) { };

        PouInstanceList list = new PouInstanceList();
        VARIABLE v1 = instance("V1", "USERFB_VALVE");
        VARIABLE v2 = instance("V2", "USERFB_VALVE");
        VARIABLE t = instance("T", "USERFB_TIMER");
        VARIABLE unused = instance("SPARE", "USERFB_VALVE");
        // The arguments are the variable, its access, null, the block file it instantiates, and
        // the file that declares it. V1, V2 and SPARE are valves in main; T is a timer declared
        // inside valve.
        list.addUserfbOrCall(v1, at(8), null, valve, main);
        list.addUserfbOrCall(v2, at(16), null, valve, main);
        list.addUserfbOrCall(t, at(4), null, timer, valve);
        list.addUserfbOrCall(unused, at(24), null, valve, main);
        list.addTask(cyclic, main);
        list.addTask(start, main);
        assertTrue(list.hasCalledFromTask());
        // Called after addTask, because the tree is expanded from the task programs: main holds
        // three valve instances, which gives three timer instances.
        list.updateParents();

        // The first program reached from a task gets index 0 and lists both tasks in the order
        // they were added.
        PouInstance program = list.listOfCalledFromTasks().get(0);
        assertEquals(0, program.getInstanceIndex());
        assertEquals(List.of(cyclic, start), program.getTasks());
        PouInstance first = list.findKid(v1);
        assertSame(program, first.getParent());
        assertEquals(8, first.getAccess().getOffset());

        // findNextKid steps through the instances of one variable in turn. The timer appears under
        // V1, V2 and SPARE, and the next call after the third returns null.
        PouInstance timer1 = list.findKid(t);
        PouInstance timer2 = list.findNextKid(t, timer1);
        PouInstance timer3 = list.findNextKid(t, timer2);
        assertNotNull("the timer runs once in each of the three valves", timer3);
        assertNull(list.findNextKid(t, timer3));
        assertNotSame(timer1.getParent(), timer2.getParent());

        // Only V1, V2 and the two timers under them are reached. updateIndexOf gives each one the
        // next index after the program's 0, so they get 1 to 4.
        for (PouInstance reached : new PouInstance[]{first, list.findKid(v2), timer1, timer2}) {
            reached.setCalled(true);
            list.updateIndexOf(reached);
        }
        // Drops SPARE and the timer it owns, which leaves the program plus 4 instances: 5 called
        // in all.
        list.validateUsed();
        assertNull(list.findKid(unused));
        assertNull("the timer of the spare valve went with it", list.findNextKid(t, timer2));
        assertEquals(5, list.listOfCalled().size());
        assertEquals(List.of(0, 1, 2, 3, 4), list.listOfCalled().stream().map(PouInstance::getInstanceIndex).toList());
        assertEquals(3, list.listOfLadderCalled().size());
        // With true, every level below the program is counted: 2 valves plus 2 timers.
        // getSuperParent climbs from timer2 past its valve to the program.
        assertEquals("two valves and their timers", 4, list.listOfDescendantsFrom(program, true).size());
        assertSame(program, list.getSuperParent(timer2));
    }
}
