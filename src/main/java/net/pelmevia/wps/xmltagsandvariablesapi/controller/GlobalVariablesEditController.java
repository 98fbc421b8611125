/*
 * Add/edit dialog of a global variable, with its direct address At/Address/Bit. Built with
 * Builder; OK is valid while the form passes the checks of VariableFormController.
 */
package net.pelmevia.wps.xmltagsandvariablesapi.controller;

import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;

import net.pelmevia.wps.xmleqmtapi.controller.Iec61131Constants;
import net.pelmevia.wps.xmlladderapi.enums.EnumGroup;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmltagsandvariablesapi.view.VariableFormPanel;

/**
 * Fills a variable form panel from the Builder and hands validation and copying to one
 * VariableFormController, which checks tags against the single VariablesController given to the
 * Builder. When the action is EDIT, the builder's name is passed as the tag the variable may keep,
 * so saving an unchanged tag is not reported as a repeat. Callers listen for form edits and ask
 * isValid to enable OK, then call store, which writes both the common fields and At, Address and
 * Bit.
 */
public class GlobalVariablesEditController {

    private final VariableFormPanel panel = new VariableFormPanel();
    private final VariableFormController form;

    private GlobalVariablesEditController(Builder builder) {
        // The panel is filled before the form controller exists, because that controller's
        // constructor validates the form at once and shows the first message.
        panel.setAt(builder.at);
        panel.setAddress(builder.address);
        panel.setBit(builder.bit);
        panel.setGroups(builder.enumGroups, builder.group);
        panel.setTag(builder.name);
        panel.setVariableSize(builder.size);
        panel.setDatatype(builder.datatype);
        panel.setInitialValue(builder.initialValue);
        panel.setComment(builder.comment);
        // Any action other than EDIT passes null, so every existing tag of the controller counts
        // as a repeat, with case ignored.
        form = new VariableFormController(panel, Collections.singletonList(builder.controller),
                builder.action == LocalGlobalVariableAddPanelController.ACTION.EDIT ? builder.name : null);
    }

    public VariableFormPanel getComponent() {
        return panel;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        form.addPropertyChangeListener(listener);
    }

    public boolean isValid() {
        return form.isValid();
    }

    /**
     * The order of the two copies does not matter, because store and storeAddress write disjoint
     * fields of the variable.
     */
    public void store(VARIABLE variable) {
        form.store(variable);
        form.storeAddress(variable);
    }

    public static class Builder {

        private final LocalGlobalVariableAddPanelController.ACTION action;
        private final VariablesController controller;
        private List<EnumGroup> enumGroups = Collections.emptyList();
        private EnumGroup group;
        private String name = "";
        /**
         * Size "0" passes the size check, and 0 also means the initial value is checked as a
         * single literal, not as a ';' list.
         */
        private String size = "0";
        /**
         * New variables default to BOOL, given by its constant name.
         */
        private String datatype = Iec61131Constants.DATATYPES.BOOL.name();
        private String initialValue = "";
        private String comment = "";
        private String at = "";
        private String address = "";
        private String bit = "";

        public Builder(LocalGlobalVariableAddPanelController.ACTION action, VariablesController controller) {
            this.action = action;
            this.controller = controller;
        }

        public Builder enumGroups(List<EnumGroup> enumGroups) {
            this.enumGroups = enumGroups;
            return this;
        }

        public Builder group(EnumGroup group) {
            this.group = group;
            return this;
        }

        public Builder group(String group) {
            // Enum.valueOf: an unknown name throws IllegalArgumentException, and a null name
            // throws NullPointerException.
            this.group = EnumGroup.valueOf(group);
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

        public Builder initialValue(String initialValue) {
            this.initialValue = initialValue;
            return this;
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder at(String at) {
            this.at = at;
            return this;
        }

        public Builder address(String address) {
            this.address = address;
            return this;
        }

        public Builder bit(String bit) {
            this.bit = bit;
            return this;
        }

        public GlobalVariablesEditController build() {
            return new GlobalVariablesEditController(this);
        }
    }
}
