/*
 * Link of the "unused variables" warning in the Output window: a click removes the variables that
 * the build found unused from the places they are declared, the global variables (no file) or the
 * local variables of their program file.
 */
package net.pelmevia.wps.wpscompiler.extra;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmltagsandvariablesapi.LocalVariables;
import net.pelmevia.wps.xmltagsandvariablesapi.controller.VariablesController;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.Exceptions;
import org.openide.windows.OutputEvent;
import org.openide.windows.OutputListener;

/**
 * Activating the line's link groups the unused variables by file, where a null file means the
 * globals. Each group goes to one controller: the global one, or the LocalVariables in the file's
 * node lookup. The controller gets the group and is then reloaded, and the map is emptied.
 * Selecting or clearing the line does nothing.
 */
public class DeleteUnusedVariablesOutputListener implements OutputListener {

    /**
     * Maps each variable to its file, or to null for a global.
     */
    private final Map<VARIABLE, FileObject> unusedVariables;
    private final VariablesController globalVariables;

    public DeleteUnusedVariablesOutputListener(Map<VARIABLE, FileObject> unusedVariables, VariablesController globalVariables) {
        this.unusedVariables = unusedVariables;
        this.globalVariables = globalVariables;
    }

    @Override
    public void outputLineSelected(OutputEvent event) {
    }

    @Override
    public void outputLineAction(OutputEvent event) {
        // Keeps the files in first-seen order, so each controller gets one call. With two
        // variables of one file and one global, there are two calls.
        Map<FileObject, List<VARIABLE>> byFile = new LinkedHashMap<>();
        for (Map.Entry<VARIABLE, FileObject> entry : unusedVariables.entrySet()) {
            byFile.computeIfAbsent(entry.getValue(), file -> new ArrayList<>()).add(entry.getKey());
        }
        for (Map.Entry<FileObject, List<VARIABLE>> entry : byFile.entrySet()) {
            VariablesController controller = entry.getKey() == null ? globalVariables : localVariablesOf(entry.getKey());
            // A file with no data object or no LocalVariables gives null, and its variables are
            // skipped.
            if (controller != null) {
                controller.removeToOverwriteVariable(entry.getValue());
                controller.load();
            }
        }
        // Empties the map it was given, skipped variables included, so a second click changes
        // nothing.
        unusedVariables.clear();
    }

    @Override
    public void outputLineCleared(OutputEvent event) {
    }

    private static VariablesController localVariablesOf(FileObject file) {
        try {
            return DataObject.find(file).getNodeDelegate().getLookup().lookup(LocalVariables.class);
        } catch (DataObjectNotFoundException ex) {
            Exceptions.printStackTrace(ex);
            return null;
        }
    }
}
