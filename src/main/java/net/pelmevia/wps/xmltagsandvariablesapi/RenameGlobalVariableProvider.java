package net.pelmevia.wps.xmltagsandvariablesapi;

public interface RenameGlobalVariableProvider {
    boolean canRename();

    void doRename(String oldName, String newName);
}
