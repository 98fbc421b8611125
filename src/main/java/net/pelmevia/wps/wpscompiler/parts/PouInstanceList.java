/*
 * The call graph of an application: every POU instance, the programs that tasks call and, under
 * them, the instances of user function blocks and CALL blocks that the variables compiler finds
 * in their variables. The code compiler marks the instances it reaches as called and gives each
 * its index in the call table the first time it is reached (programs of tasks get theirs when
 * added), so the index order is the call-table order. Per source file the list keeps whether it
 * is translated, its binary and its code offset. Instances are listed in the order they were
 * added.
 */
package net.pelmevia.wps.wpscompiler.parts;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.IecStruct;
import net.pelmevia.wps.wpscompilerapi.struct.BaseCodeStruct;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmltaskapi.controller.AbstractTaskController;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

public class PouInstanceList implements Iterable<PouInstance> {

    private final List<PouInstance> instances = new ArrayList<>();
    private final Set<FileObject> built = new LinkedHashSet<>();
    private final Map<FileObject, ByteArrayOutputStream> binaries = new HashMap<>();
    private final Map<FileObject, Integer> codeOffsets = new HashMap<>();
    private int nextIndex = 0;

    @Override
    public Iterator<PouInstance> iterator() {
        return instances.iterator();
    }

    public int size() {
        return instances.size();
    }

    /**
     * Adds a program that the task calls, or adds the task to the program already added, and gives
     * it its call-table index.
     */
    public void addTask(AbstractTaskController task, FileObject ladderFile) {
        PouInstance program = null;
        for (PouInstance instance : instances) {
            if (!instance.isInstance() && instance.getParent() == null && instance.getLadderSource().equals(ladderFile)) {
                program = instance;
                break;
            }
        }
        if (program == null) {
            program = new PouInstance(this, ladderFile, null, null, null);
            instances.add(program);
        }
        if (!program.getTasks().contains(task)) {
            program.getTasks().add(task);
        }
        program.setCalled(true);
        updateIndexOf(program);
    }

    public boolean hasCalledFromTask() {
        return instances.stream().anyMatch(instance -> !instance.getTasks().isEmpty());
    }

    /**
     * Registers the instance that the variable declares in the POU owner, whose code is in
     * source. Registering the same variable of the same owner again only updates its place.
     */
    public PouInstance addUserfbOrCall(VARIABLE var, CodeStruct.CODEVAR access, IecStruct instance, FileObject source, FileObject owner) {
        for (PouInstance known : instances) {
            if (known.getVar() == var && sameFile(known.getOwner(), owner)) {
                known.setAccess(access);
                return known;
            }
        }
        PouInstance created = new PouInstance(this, source, var, instance, owner);
        created.setAccess(access);
        for (PouInstance candidate : instances) {
            if (owner != null && owner.equals(candidate.getLadderSource())) {
                candidate.addKid(created);
                break;
            }
        }
        instances.add(created);
        return created;
    }

    /**
     * The same for a drive's 4-byte variable record (CODEVARV3).
     */
    public PouInstance addUserfbOrCall(VARIABLE var, BaseCodeStruct access, IecStruct instance, FileObject source, FileObject owner) {
        PouInstance added = addUserfbOrCall(var, (CodeStruct.CODEVAR) null, instance, source, owner);
        added.setAccess((CodeStruct.CODEVARV3) access);
        return added;
    }

    private static boolean sameFile(FileObject a, FileObject b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Hangs every instance under an instance of the POU that owns it; an owner that runs more than
     * once (a user function block with several instances, a program of several tasks) gets a copy
     * of the instance, and of its kids, under each of its instances.
     */
    public void updateParents() {
        boolean changed = true;
        while (changed) {
            changed = false;
            for (PouInstance instance : new ArrayList<>(instances)) {
                if (instance.getOwner() == null || instance.getParent() != null) {
                    continue;
                }
                for (PouInstance candidate : instances) {
                    if (candidate != instance && instance.getOwner().equals(candidate.getLadderSource())) {
                        candidate.addKid(instance);
                        changed = true;
                        break;
                    }
                }
            }
        }
        for (PouInstance owner : new ArrayList<>(instances)) {
            for (PouInstance instance : new ArrayList<>(instances)) {
                if (instance.getParent() != null && instance.getParent() != owner
                        && owner.getLadderSource().equals(instance.getOwner())
                        && owner.getKids().stream().noneMatch(kid -> kid.getVar() == instance.getVar())) {
                    PouInstance copy = instance.copyUnder(owner);
                    owner.getKids().add(copy);
                    addTree(copy);
                }
            }
        }
    }

    private void addTree(PouInstance instance) {
        instances.add(instance);
        for (PouInstance kid : instance.getKids()) {
            addTree(kid);
        }
    }

    /**
     * The first instance that the variable declares, null when there is none.
     */
    public PouInstance findKid(VARIABLE var) {
        return findNextKid(var, null);
    }

    /**
     * The instance of the variable that follows previous in the list (the first when previous is
     * null), null after the last.
     */
    public PouInstance findNextKid(VARIABLE var, PouInstance previous) {
        int start = previous == null ? 0 : instances.indexOf(previous) + 1;
        for (int i = start; i < instances.size(); i++) {
            if (instances.get(i).getVar() == var) {
                return instances.get(i);
            }
        }
        return null;
    }

    /**
     * Gives the instance the next call-table index, unless it has one.
     */
    public void updateIndexOf(PouInstance instance) {
        if (instance.getInstanceIndex() < 0) {
            instance.setInstanceIndex(nextIndex++);
        }
    }

    /**
     * Drops the instances that no code calls, with their kids.
     */
    public void validateUsed() {
        List<PouInstance> unused = instances.stream().filter(instance -> !instance.isCalled()).collect(Collectors.toList());
        for (PouInstance instance : unused) {
            instances.removeAll(listOfDescendantsFrom(instance, true));
            instances.remove(instance);
            if (instance.getParent() != null) {
                instance.getParent().getKids().remove(instance);
            }
        }
    }

    /**
     * The dotted path of an instance for the var map: the tags of the instance and of the
     * instances it sits in, after the path of the program that holds them relative to the
     * resource folder ("ladderdiagram/main.xdd.fb1.x"); an instance of the global variables has
     * no such path ("fb1.x").
     */
    public String getTag(PouInstance instance, FileObject resourceFolder) {
        StringBuilder tag = new StringBuilder();
        PouInstance p = instance;
        for (; p != null && p.isInstance(); p = p.getParent()) {
            tag.insert(0, (tag.length() == 0 ? "" : ".")).insert(0, p.getVar().getTag());
        }
        if (p != null && p.getLadderSource() != null) {
            tag.insert(0, FileUtil.getRelativePath(resourceFolder, p.getLadderSource()) + ".");
        }
        return tag.toString();
    }

    public PouInstance getSuperParent(PouInstance instance) {
        PouInstance top = instance;
        while (top.getParent() != null) {
            top = top.getParent();
        }
        return top;
    }

    private List<PouInstance> byIndex(List<PouInstance> list) {
        list.sort(Comparator.comparingInt(PouInstance::getInstanceIndex));
        return list;
    }

    public List<PouInstance> listOfCalledFromTasks() {
        return byIndex(instances.stream().filter(instance -> !instance.getTasks().isEmpty()).collect(Collectors.toList()));
    }

    public List<PouInstance> listOfCalledFrom(AbstractTaskController task) {
        return byIndex(instances.stream().filter(instance -> instance.getTasks().contains(task)).collect(Collectors.toList()));
    }

    /**
     * The called instances in call-table order.
     */
    public List<PouInstance> listOfCalled() {
        return byIndex(instances.stream().filter(PouInstance::isCalled).collect(Collectors.toList()));
    }

    /**
     * The call table: the called instances by their index.
     */
    public List<PouInstance> listToCallTable() {
        return listOfCalled();
    }

    /**
     * The kids of the instance, and with all their descendants when recursive.
     */
    public List<PouInstance> listOfDescendantsFrom(PouInstance instance, boolean recursive) {
        List<PouInstance> list = new ArrayList<>();
        for (PouInstance kid : instance.getKids()) {
            list.add(kid);
            if (recursive) {
                list.addAll(listOfDescendantsFrom(kid, true));
            }
        }
        return list;
    }

    public List<PouInstance> listOfLadder(FileObject file) {
        return instances.stream().filter(instance -> file.equals(instance.getLadderSource())).collect(Collectors.toList());
    }

    /**
     * One called instance per source file, in call-table order: the POUs whose code goes into
     * the application.
     */
    public List<PouInstance> listOfLadderCalled() {
        List<PouInstance> list = new ArrayList<>();
        Set<FileObject> seen = new LinkedHashSet<>();
        for (PouInstance instance : listOfCalled()) {
            if (seen.add(instance.getLadderSource())) {
                list.add(instance);
            }
        }
        return list;
    }

    /**
     * The translated source files, in the order they were translated.
     */
    public List<FileObject> listOfLadderBuilt() {
        return new ArrayList<>(built);
    }

    public boolean isBuilt(FileObject file) {
        return built.contains(file);
    }

    public void setBuilt(FileObject file) {
        built.add(file);
    }

    public void setBinaryOf(FileObject file, ByteArrayOutputStream binary) {
        binaries.put(file, binary);
    }

    ByteArrayOutputStream getBinaryOf(FileObject file) {
        return binaries.get(file);
    }

    public void setCodeOffsetOf(FileObject file, int offset) {
        codeOffsets.put(file, offset);
    }

    public int getCodeOffsetOf(FileObject file) {
        return codeOffsets.getOrDefault(file, 0);
    }

    int getCodeIndexOf(FileObject file) {
        List<PouInstance> called = listOfLadderCalled();
        for (int i = 0; i < called.size(); i++) {
            if (called.get(i).getLadderSource().equals(file)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Intermediate BOOL results (VX) of the source file's code: the intermediate code calls its
     * blocks on variables only and keeps no VX results, so no file needs any.
     */
    public long getVxSizeOf(FileObject file) {
        return 0;
    }

    public PouInstance getPouInstance(FileObject file) {
        for (PouInstance instance : instances) {
            if (file.equals(instance.getLadderSource())) {
                return instance;
            }
        }
        return null;
    }

    /**
     * Depth of the deepest call chain that the task runs: 1 for programs that call nothing, one
     * more for each nested user function block or CALL.
     */
    public int getMaxLevels(AbstractTaskController task) {
        int max = 0;
        for (PouInstance instance : listOfCalledFrom(task)) {
            max = Math.max(max, levelsOf(instance));
        }
        return max;
    }

    private int levelsOf(PouInstance instance) {
        int max = 0;
        for (PouInstance kid : instance.getKids()) {
            max = Math.max(max, levelsOf(kid));
        }
        return max + 1;
    }

    /**
     * Bytes of temporary (VX) results of the POUs that the task runs: of its own programs, or
     * with descendants of the POUs that they call.
     */
    public long calculateAllocation(AbstractTaskController task, boolean descendants) {
        long bytes = 0;
        for (PouInstance instance : listOfCalledFrom(task)) {
            if (descendants) {
                for (PouInstance kid : listOfDescendantsFrom(instance, true)) {
                    bytes += getVxSizeOf(kid.getLadderSource());
                }
            } else {
                bytes += getVxSizeOf(instance.getLadderSource());
            }
        }
        return bytes;
    }
}
