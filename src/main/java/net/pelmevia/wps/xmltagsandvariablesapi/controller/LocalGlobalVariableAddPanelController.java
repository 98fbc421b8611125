/*
 * Edit dialog of a variable while both a POU and the resource are open: the user may keep the
 * variable in its scope or move it to the other one. The group list follows the chosen scope,
 * and the tag must not repeat a variable of either scope.
 */
package net.pelmevia.wps.xmltagsandvariablesapi.controller;

import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.pelmevia.wps.xmlladderapi.enums.EnumGroup;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmltagsandvariablesapi.GlobalVariables;
import net.pelmevia.wps.xmltagsandvariablesapi.LocalVariables;
import net.pelmevia.wps.xmltagsandvariablesapi.view.LocalGlobalVariableAddPanel;

/**
 * Wraps a LocalGlobalVariableAddPanel whose embedded form is filled from the Builder. One
 * VariableFormController checks that form against both scopes, first in the order local, global. A
 * listener on the panel's scope switch reloads the group list for the chosen scope and reorders
 * the scopes; the order matters because the address range comes from the first scope whose
 * resource has a device. store writes the direct address only when the global side is selected and
 * blanks it otherwise.
 */
public class LocalGlobalVariableAddPanelController {

    public enum ACTION {
        ADD, EDIT
    }

    private final LocalGlobalVariableAddPanel panel = new LocalGlobalVariableAddPanel();
    private final VariableFormController form;

    private LocalGlobalVariableAddPanelController(Builder builder) {
        // isLocal on the builder's group picks both the starting group list and the selected side,
        // and that group is preselected in the list.
        panel.getForm().setGroups(builder.group.isLocal() ? builder.localGroups : builder.globalGroups, builder.group);
        panel.setSelected(builder.group.isLocal() ? LocalGlobalVariableAddPanel.SELECTED_PANEL.LOCAL : LocalGlobalVariableAddPanel.SELECTED_PANEL.GLOBAL);
        panel.getForm().setTag(builder.name);
        panel.getForm().setVariableSize(builder.size);
        panel.getForm().setDatatype(builder.datatype);
        panel.getForm().setAt(builder.at);
        panel.getForm().setAddress(builder.address);
        panel.getForm().setBit(builder.bit);
        panel.getForm().setInitialValue(builder.initialValue);
        panel.getForm().setComment(builder.comment);
        // Tags are checked for repeats in both scopes; in EDIT the builder's name may be kept, so
        // editing without renaming stays valid.
        form = new VariableFormController(panel.getForm(), Arrays.asList(builder.localVariables, builder.globalVariables),
                builder.action == ACTION.EDIT ? builder.name : null);
        // On a switch, the new list is loaded with no group preselected, and setScopes revalidates
        // at once so the message matches the new scope.
        panel.addPropertyChangeListener(LocalGlobalVariableAddPanel.PROP_SELECTED_CHANGED, evt -> {
            boolean local = panel.getSelected() == LocalGlobalVariableAddPanel.SELECTED_PANEL.LOCAL;
            panel.getForm().setGroups(local ? builder.localGroups : builder.globalGroups, null);
            // the other scope's address range applies now
            form.setScopes(local ? Arrays.asList(builder.localVariables, builder.globalVariables)
                    : Arrays.asList(builder.globalVariables, builder.localVariables));
        });
    }

    public LocalGlobalVariableAddPanel getComponent() {
        return panel;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        form.addPropertyChangeListener(listener);
        // Listeners also hear scope switches. A switch changes no form field but can change
        // validity, e.g. an address that is in range for one scope's device and out of range for
        // the other's.
        panel.addPropertyChangeListener(LocalGlobalVariableAddPanel.PROP_SELECTED_CHANGED, listener);
    }

    public boolean isValid() {
        return form.isValid();
    }

    /**
     * Copies the form into the variable; a local variable keeps no direct address.
     */
    public void store(VARIABLE variable) {
        form.store(variable);
        // On the local side, At, Address and Bit are cleared rather than left as they were, so a
        // variable moved from global to local drops its old address.
        if (panel.getSelected() == LocalGlobalVariableAddPanel.SELECTED_PANEL.GLOBAL) {
            form.storeAddress(variable);
        } else {
            variable.setAt("");
            variable.setAddress("");
            variable.setBit("");
        }
    }

    public static class Builder {

        private final ACTION action;
        /**
         * Must not be null: the constructor calls isLocal on it at once.
         */
        private final EnumGroup group;
        private final LocalVariables localVariables;
        private final GlobalVariables globalVariables;
        private List<EnumGroup> localGroups = Collections.emptyList();
        private List<EnumGroup> globalGroups = Collections.emptyList();
        private String name = "";
        private String size = "0";
        /**
         * There is no BOOL default here, so an empty datatype fails the check until the user
         * chooses one.
         */
        private String datatype = "";
        private String address = "";
        private String at = "";
        private String bit = "";
        private String initialValue = "";
        private String comment = "";

        public Builder(ACTION action, EnumGroup group, LocalVariables localVariables, GlobalVariables globalVariables) {
            this.action = action;
            this.group = group;
            this.localVariables = localVariables;
            this.globalVariables = globalVariables;
        }

        public Builder enumGroups(List<EnumGroup> localGroups, List<EnumGroup> globalGroups) {
            this.localGroups = localGroups;
            this.globalGroups = globalGroups;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder size(String size) {
            this.size = size;
            return this;
        }

        public Builder datatype(String datatype) {
            this.datatype = datatype;
            return this;
        }

        public Builder address(String address) {
            this.address = address;
            return this;
        }

        public Builder at(String at) {
            this.at = at;
            return this;
        }

        public Builder bit(String bit) {
            this.bit = bit;
            return this;
        }

        public Builder initialValue(String initialValue) {
            this.initialValue = initialValue;
            return this;
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public LocalGlobalVariableAddPanelController build() {
            return new LocalGlobalVariableAddPanelController(this);
        }
    }
}
