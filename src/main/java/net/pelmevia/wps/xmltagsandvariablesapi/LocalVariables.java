/*
 * Declares the controller base for a local variable scope that is tied to a FileObject and can
 * rename its variables. It fixes the initial-value and parameter queries to return empty lists, so
 * a subclass exposes such variables only by overriding them. EMPTY is a do-nothing instance with a
 * null resource, activePoe and file, and it reports renaming as unavailable.
 */
package net.pelmevia.wps.xmltagsandvariablesapi;

import java.beans.PropertyChangeEvent;
import java.util.Collections;
import java.util.List;

import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.xmleqmtapi.controller.EqmtInfo;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmltagsandvariablesapi.controller.VariablesController;
import net.pelmevia.wps.xmltagsandvariablesapi.view.VariablesTableTabPanel;

import org.openide.filesystems.FileObject;

public abstract class LocalVariables extends VariablesController {
    /**
     * Set once by the constructor and possibly null, as in EMPTY, so callers of getFileObject must
     * allow for null.
     */
    private final FileObject fob;

    public LocalVariables(Resource resource, EqmtInfo.ActivePoe activePoe, FileObject fob) {
        super(resource, activePoe);
        this.fob = fob;
    }

    public FileObject getFileObject() {
        return fob;
    }

    /**
     * Subclasses report whether doRename can be applied; EMPTY always answers false, and its
     * doRename ignores both names.
     */
    public abstract boolean canRename();

    public abstract void doRename(String oldName, String newName);

    /**
     * Every list query here returns an immutable empty list, and load, propertyChange and doRename
     * ignore their input.
     */
    public static final LocalVariables EMPTY = new LocalVariables(null, null, null) {
        @Override
        public VariablesTableTabPanel getVariablesTabPanel() {
            return new VariablesTableTabPanel();
        }

        @Override
        public void load() {
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
        }

        @Override
        public void doRename(String oldName, String newName) {
        }

        @Override
        public boolean canRename() {
            return false;
        }

        @Override
        public List<VARIABLE> getVARIABLE() {
            return Collections.emptyList();
        }

        @Override
        public List<VARIABLE> getInitialvalueVARIABLE() {
            return Collections.emptyList();
        }

        @Override
        public List<VARIABLE> getParameterVARIABLE() {
            return Collections.emptyList();
        }

        @Override
        public List<VARIABLE> getParametersForceReloadVARIABLE(boolean filter) {
            return Collections.emptyList();
        }

        @Override
        public List<VARIABLE> getParameterVARIABLE(boolean filter) {
            return Collections.emptyList();
        }
    };

    /**
     * Default for all local scopes: no initial-value variables unless a subclass overrides this.
     * The two parameter overloads below follow the same rule.
     */
    @Override
    public List<VARIABLE> getInitialvalueVARIABLE() {
        return Collections.emptyList();
    }

    @Override
    public List<VARIABLE> getParameterVARIABLE() {
        return Collections.emptyList();
    }

    @Override
    public List<VARIABLE> getParameterVARIABLE(boolean filter) {
        return Collections.emptyList();
    }

}
