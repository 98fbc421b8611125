/*
 * Base of the global and local variable controllers. It keeps the variables of one scope, split
 * per EnumGroup in the order of the inner tabs, shows them in one VariablesTableTabPanel, and
 * changes them with undoable edits. After an undoable change it fires "PropVariableChanged", so a
 * listener can take getUndoRedo(); changes that are not to be undone fire
 * "PropVariableQuietlyChanged". The resource and activePoe may be null, as in the EMPTY objects.
 */
package net.pelmevia.wps.xmltagsandvariablesapi.controller;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

import org.openide.loaders.DataObject;

import net.pelmevia.wps.ladderpaletteitemapi.IecStructData;
import net.pelmevia.wps.ladderpaletteitemapi.LadderIecStructProvider;
import net.pelmevia.wps.ladderpaletteitemapi.LadderItemListProvider;
import net.pelmevia.wps.ladderpaletteitemapi.structs.IecStruct;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceDevice;
import net.pelmevia.wps.xmleqmtapi.controller.EqmtInfo;
import net.pelmevia.wps.xmlladderapi.enums.EnumGroup;
import net.pelmevia.wps.xmlladderapi.xmlclasses.STRUCT;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmltagsandvariablesapi.Search;
import net.pelmevia.wps.xmltagsandvariablesapi.StructListProvider;
import net.pelmevia.wps.xmltagsandvariablesapi.view.VariablesTableTab;
import net.pelmevia.wps.xmltagsandvariablesapi.view.VariablesTableTabPanel;

public abstract class VariablesController implements PropertyChangeListener {

    private static final String PROP_VARIABLE_CHANGED = "PropVariableChanged";
    private static final String PROP_VARIABLE_QUIETLY_CHANGED = "PropVariableQuietlyChanged";

    protected final PropertyChangeSupport support = new PropertyChangeSupport(this);
    /**
     * The variables of this scope; subclasses fill it, getVARIABLE returns the live list.
     */
    protected List<VARIABLE> variables;
    /**
     * Cache of getVARIABLE split per group; null until needed and after every change.
     */
    protected Map<EnumGroup, List<VARIABLE>> variablesMap;

    private final Resource resource;
    private final EqmtInfo.ActivePoe activePoe;
    private VariablesTableTabPanel variablesTabPanel;
    private UndoableEdit undoRedo;

    public VariablesController(Resource resource, EqmtInfo.ActivePoe activePoe) {
        this.resource = resource;
        this.activePoe = activePoe;
    }

    public abstract List<VARIABLE> getVARIABLE();

    public abstract List<VARIABLE> getInitialvalueVARIABLE();

    public abstract List<VARIABLE> getParameterVARIABLE();

    public abstract List<VARIABLE> getParameterVARIABLE(boolean filter);

    public abstract List<VARIABLE> getParametersForceReloadVARIABLE(boolean filter);

    public Resource getResource() {
        return resource;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    /**
     * The groups shown as inner tabs, in tab order: the global groups for the global scope, the
     * local groups for a POU, with the argument groups for a user function block.
     */
    public List<EnumGroup> getEnumGroups() {
        List<EnumGroup> groups = new ArrayList<>();
        if (activePoe == null) {
            return groups;
        }
        for (EnumGroup group : EnumGroup.values()) {
            if (activePoe == EqmtInfo.ActivePoe.GLOBAL) {
                if (group.isGlobal() && group != EnumGroup.GLOBAL_LITERAL) {
                    groups.add(group);
                }
            } else if (group.isLocal() && (!group.isUserFb() || activePoe == EqmtInfo.ActivePoe.USERFB)) {
                groups.add(group);
            }
        }
        return groups;
    }

    /**
     * The groups the user may add variables to: all shown groups but the system and parameter
     * ones.
     */
    public List<EnumGroup> getEditableEnumGroups() {
        List<EnumGroup> groups = getEnumGroups();
        groups.remove(EnumGroup.GLOBAL_SYSTEM);
        groups.remove(EnumGroup.GLOBAL_PARAMETER);
        return groups;
    }

    /**
     * The variables of one group in list order; an empty list when the group has none.
     */
    public List<VARIABLE> getVariablesList(EnumGroup group) {
        Map<EnumGroup, List<VARIABLE>> map = variablesMap;
        if (map == null) {
            map = new EnumMap<>(EnumGroup.class);
            for (VARIABLE variable : getVARIABLE()) {
                map.computeIfAbsent(EnumGroup.valueOf(variable.getGroup()), g -> new ArrayList<>()).add(variable);
            }
            variablesMap = map;
        }
        List<VARIABLE> list = map.get(group);
        return list == null ? Collections.emptyList() : list;
    }

    /**
     * The one panel of this controller; its inner tabs are made for getEnumGroups on first call.
     */
    public VariablesTableTabPanel getVariablesTabPanel() {
        if (variablesTabPanel == null) {
            variablesTabPanel = new VariablesTableTabPanel();
            for (EnumGroup group : getEnumGroups()) {
                variablesTabPanel.addTab(new VariablesTableTab(group, lookup(ResourceDevice.class)));
            }
        }
        return variablesTabPanel;
    }

    /**
     * A search over all variables of this scope.
     */
    public Search getSearch() {
        return new Search(getVARIABLE(), lookup(LadderIecStructProvider.class));
    }

    /**
     * A search over the variables of one group.
     */
    public Search getSearch(EnumGroup group) {
        return new Search(getVariablesList(group), lookup(LadderIecStructProvider.class));
    }

    /**
     * The struct of a composite data type of the resource, null when unknown.
     */
    public IecStruct getIecStruct(String datatype) {
        LadderIecStructProvider provider = lookup(LadderIecStructProvider.class);
        return provider == null ? null : provider.getInstanceIecStruct(datatype);
    }

    /**
     * The function block types of the device's palette that a variable may be an instance of:
     * the user function block palette for a user function block, the program palette otherwise.
     */
    public String[] getFBDatatypeNames() {
        ResourceDevice device = lookup(ResourceDevice.class);
        if (device == null || activePoe == null) {
            return new String[0];
        }
        EqmtInfo.ActivePoe poe = activePoe == EqmtInfo.ActivePoe.USERFB ? activePoe : EqmtInfo.ActivePoe.PROGRAM;
        return device.paletteData(poe).stream()
                .map(file -> file.getLookup().lookup(IecStruct.class))
                .filter(Objects::nonNull)
                .map(IecStruct::getName)
                .distinct()
                .toArray(String[]::new);
    }

    /**
     * The structure types of the resource's struct files.
     */
    public String[] getStructDatatypeNames() {
        List<String> names = new ArrayList<>();
        StructListProvider provider = lookup(StructListProvider.class);
        if (provider != null) {
            for (DataObject structFile : provider.getStructList()) {
                STRUCT struct = structFile.getLookup().lookup(STRUCT.class);
                if (struct != null) {
                    names.add(struct.getDatatype());
                }
            }
        }
        return names.toArray(new String[0]);
    }

    /**
     * The user function block types of the resource.
     */
    public String[] getUserFbDatatypeNames() {
        List<String> names = new ArrayList<>();
        LadderItemListProvider provider = lookup(LadderItemListProvider.class);
        if (provider != null) {
            for (IecStructData data : provider.getUserFbIecStructDataList()) {
                names.add(data.getIecStruct().getName());
            }
        }
        return names.toArray(new String[0]);
    }

    private <T> T lookup(Class<T> type) {
        return resource == null ? null : resource.getLookup().lookup(type);
    }

    /**
     * Shows the current variables in the inner tabs.
     */
    public void load() {
        VariablesTableTabPanel panel = getVariablesTabPanel();
        for (int i = 0; i < panel.getTabCount(); i++) {
            VariablesTableTab tab = panel.getTabPanel(i);
            tab.setVariables(getVariablesList(tab.getEnumGroup()));
        }
    }

    /**
     * The latest undoable edit, null before the first one.
     */
    public UndoableEdit getUndoRedo() {
        return undoRedo;
    }

    public void addVariableAll(List<VARIABLE> list) {
        List<VARIABLE> before = new ArrayList<>(getVARIABLE());
        getVARIABLE().addAll(list);
        changed(before, false);
    }

    /**
     * Adds without an edit and without an event, as for the literals a compiler makes.
     */
    public void addVariableAllNoFirePropertyChange(List<VARIABLE> list) {
        getVARIABLE().addAll(list);
        variablesMap = null;
    }

    public void quietlyAddVariableAll(List<VARIABLE> list) {
        getVARIABLE().addAll(list);
        quietlyChanged();
    }

    public void quietlyClearVariableAll() {
        getVARIABLE().clear();
        quietlyChanged();
    }

    public void replaceVariable(VARIABLE oldVariable, VARIABLE newVariable) {
        List<VARIABLE> list = getVARIABLE();
        int index = list.indexOf(oldVariable);
        if (index >= 0) {
            List<VARIABLE> before = new ArrayList<>(list);
            list.set(index, newVariable);
            changed(before, false);
        }
    }

    /**
     * Removes the variables selected in the table; element rows of arrays are not variables of the
     * list and stay untouched.
     */
    public void removeVariable() {
        List<VARIABLE> list = getVARIABLE();
        List<VARIABLE> before = new ArrayList<>(list);
        boolean removed = false;
        for (Object node : getVariablesTabPanel().getSelectedTabPanel().getSelectedNodes()) {
            removed |= list.remove(node);
        }
        if (removed) {
            changed(before, true);
        }
    }

    /**
     * Removes the variables that an import is about to create again.
     */
    public void removeToOverwriteVariable(List<VARIABLE> list) {
        if (getVARIABLE().removeAll(list)) {
            quietlyChanged();
        }
    }

    /**
     * Swaps the two variables in the list.
     */
    public void moveVariable(VARIABLE variable, VARIABLE other) {
        List<VARIABLE> list = getVARIABLE();
        int index = list.indexOf(variable);
        int otherIndex = list.indexOf(other);
        if (index >= 0 && otherIndex >= 0) {
            List<VARIABLE> before = new ArrayList<>(list);
            Collections.swap(list, index, otherIndex);
            changed(before, true);
        }
    }

    private void quietlyChanged() {
        variablesMap = null;
        support.firePropertyChange(PROP_VARIABLE_QUIETLY_CHANGED, false, true);
    }

    private void changed(List<VARIABLE> before, boolean reload) {
        variablesMap = null;
        undoRedo = new VariablesEdit(before, new ArrayList<>(getVARIABLE()));
        if (reload) {
            load();
        }
        support.firePropertyChange(PROP_VARIABLE_CHANGED, false, true);
    }

    /**
     * Puts back the list as it was before or after one change.
     */
    private class VariablesEdit extends AbstractUndoableEdit {

        private final List<VARIABLE> before;
        private final List<VARIABLE> after;

        VariablesEdit(List<VARIABLE> before, List<VARIABLE> after) {
            this.before = before;
            this.after = after;
        }

        @Override
        public void undo() throws CannotUndoException {
            super.undo();
            restore(before);
        }

        @Override
        public void redo() throws CannotRedoException {
            super.redo();
            restore(after);
        }

        private void restore(List<VARIABLE> state) {
            List<VARIABLE> list = getVARIABLE();
            list.clear();
            list.addAll(state);
            quietlyChanged();
            load();
        }
    }
}
