/*
 * One call of a POU in the application: a program that tasks call, or an instance of a user
 * function block or of a CALL block inside another POU. The instance knows its source file (the
 * POU that runs), the variable that declares it and the place of that variable (access) in the
 * POU that owns it, its parent instance, the tasks that call it and its index in the call table.
 * What belongs to the source file rather than to one call (built, binary, code offset) is kept by
 * the PouInstanceList that made it.
 */
package net.pelmevia.wps.wpscompiler.parts;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.IecStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.IecStructUtils;
import net.pelmevia.wps.xmlladderapi.enums.EnumGroup;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmltaskapi.controller.AbstractTaskController;

import org.openide.filesystems.FileObject;

public class PouInstance {

    /**
     * Where the variable of an instance lies in the memory of the POU that owns it.
     */
    public static class Access {

        private final int offset;
        private final int ibase;

        Access(CodeStruct.CODEVAR codevar) {
            this.offset = (int) codevar.offset.get();
            this.ibase = codevar.ibase.get();
        }

        Access(CodeStruct.CODEVARV3 codevar) {
            this.offset = codevar.offset.get();
            this.ibase = codevar.ibase.get();
        }

        public int getOffset() {
            return offset;
        }

        public int getIbase() {
            return ibase;
        }
    }

    private final PouInstanceList list;
    private final FileObject sourceFile;
    private final VARIABLE var;
    private final IecStruct instance;
    private final FileObject owner;
    private PouInstance parent;
    private Access access;
    private final List<PouInstance> kids = new ArrayList<>();
    private final List<AbstractTaskController> tasks = new ArrayList<>();
    private boolean called;
    private int instanceIndex = -1;
    private ByteArrayOutputStream pouArgFile;
    private String pouArgFileName;
    private int pouArgOffset;
    private int localVolIniOffset;
    private int localVol0Offset;
    private int localRetOffset;

    PouInstance(PouInstanceList list, FileObject sourceFile, VARIABLE var, IecStruct instance, FileObject owner) {
        this.list = list;
        this.sourceFile = sourceFile;
        this.var = var;
        this.instance = instance;
        this.owner = owner;
    }

    /**
     * A copy of the instance, and of its kids, under another parent.
     */
    PouInstance copyUnder(PouInstance newParent) {
        PouInstance copy = new PouInstance(list, sourceFile, var, instance, owner);
        copy.access = access;
        copy.parent = newParent;
        for (PouInstance kid : kids) {
            copy.kids.add(kid.copyUnder(copy));
        }
        return copy;
    }

    public FileObject getLadderSource() {
        return sourceFile;
    }

    public VARIABLE getVar() {
        return var;
    }

    FileObject getOwner() {
        return owner;
    }

    public PouInstance getParent() {
        return parent;
    }

    void setParent(PouInstance parent) {
        this.parent = parent;
    }

    List<PouInstance> getKids() {
        return kids;
    }

    public void addKid(PouInstance kid) {
        kids.add(kid);
        kid.parent = this;
    }

    public Access getAccess() {
        return access;
    }

    void setAccess(CodeStruct.CODEVAR codevar) {
        if (codevar != null) {
            this.access = new Access(codevar);
        }
    }

    void setAccess(CodeStruct.CODEVARV3 codevar) {
        if (codevar != null) {
            this.access = new Access(codevar);
        }
    }

    public List<AbstractTaskController> getTasks() {
        return tasks;
    }

    public boolean isCalled() {
        return called;
    }

    public void setCalled(boolean called) {
        this.called = called;
    }

    public int getInstanceIndex() {
        return instanceIndex;
    }

    void setInstanceIndex(int instanceIndex) {
        this.instanceIndex = instanceIndex;
    }

    /**
     * Whether the source file has been translated to object code.
     */
    public boolean isBuilt() {
        return list.isBuilt(sourceFile);
    }

    /**
     * Whether the POU runs as the instance of a variable (a function block or CALL block) rather
     * than from a task.
     */
    public boolean isInstance() {
        return var != null;
    }

    public boolean isUserFbInstance() {
        return var != null && var.getDatatype() != null && var.getDatatype().startsWith(IecStructUtils.USERFB_PREFIX);
    }

    public boolean isInstanceRetentive() {
        return var != null && (EnumGroup.LOCAL_RETAIN.name().equals(var.getGroup()) || EnumGroup.GLOBAL_RETAIN.name().equals(var.getGroup()));
    }

    public boolean isInstanceGlobal() {
        return var != null && var.getGroup() != null && var.getGroup().startsWith("GLOBAL");
    }

    public ByteArrayOutputStream getLadderBin() {
        return list.getBinaryOf(sourceFile);
    }

    /**
     * Place of the source file's code among the codes of the called POUs.
     */
    public int getCodeIndex() {
        return list.getCodeIndexOf(sourceFile);
    }

    public ByteArrayOutputStream getPouArgFile() {
        return pouArgFile;
    }

    public void setPouArgFile(ByteArrayOutputStream pouArgFile) {
        this.pouArgFile = pouArgFile;
    }

    public String getPouArgFileName() {
        return pouArgFileName;
    }

    public void setPouArgFileName(String pouArgFileName) {
        this.pouArgFileName = pouArgFileName;
    }

    public int getPouArgOffset() {
        return pouArgOffset;
    }

    public void setPouArgOffset(int pouArgOffset) {
        this.pouArgOffset = pouArgOffset;
    }

    public int getLocalVolIniOffset() {
        return localVolIniOffset;
    }

    public void setLocalVolIniOffset(int localVolIniOffset) {
        this.localVolIniOffset = localVolIniOffset;
    }

    public int getLocalVol0Offset() {
        return localVol0Offset;
    }

    public void setLocalVol0Offset(int localVol0Offset) {
        this.localVol0Offset = localVol0Offset;
    }

    public int getLocalRetOffset() {
        return localRetOffset;
    }

    public void setLocalRetOffset(int localRetOffset) {
        this.localRetOffset = localRetOffset;
    }

    @Override
    public String toString() {
        return (var == null ? "" : var.getTag() + ":") + (sourceFile == null ? "?" : sourceFile.getNameExt()) + "#" + instanceIndex;
    }
}
