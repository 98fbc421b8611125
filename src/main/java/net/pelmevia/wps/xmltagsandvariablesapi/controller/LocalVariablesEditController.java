/*
 * Add/edit dialog of a local variable (no direct address). Built with Builder; OK is valid while
 * the form passes the checks of VariableFormController.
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
 * Fills a variable form panel with the address fields hidden and hands validation and copying to
 * one VariableFormController, which checks tags against the single VariablesController from the
 * Builder. Because the address is hidden, the form skips the range check. store writes only the
 * common fields, leaving At, Address and Bit of an existing variable untouched. create is the add
 * path: it makes an empty VARIABLE and fills it through the same store.
 */
public class LocalVariablesEditController {

    private final VariableFormPanel panel = new VariableFormPanel();
    private final VariableFormController form;

    private LocalVariablesEditController(Builder builder) {
        // The address is hidden before the form controller is built, so its first validation
        // already skips it.
        panel.setAddressVisible(false);
        panel.setGroups(builder.enumGroups, builder.group);
        panel.setTag(builder.name);
        panel.setVariableSize(builder.size);
        panel.setDatatype(builder.datatype);
        panel.setInitialValue(builder.initialValue);
        panel.setComment(builder.comment);
        // In EDIT the current name is exempt from the repeat check; in ADD null is passed, and any
        // matching tag is a repeat, with case ignored.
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

    public void store(VARIABLE variable) {
        form.store(variable);
    }

    /**
     * @return a new variable holding the form
     */
    public VARIABLE create() {
        // store upper-cases the tag, so a form tag "motor" yields a variable tagged "MOTOR".
        VARIABLE variable = new VARIABLE();
        store(variable);
        return variable;
    }

    public static class Builder {

        private final LocalGlobalVariableAddPanelController.ACTION action;
        private final VariablesController controller;
        private List<EnumGroup> enumGroups = Collections.emptyList();
        private EnumGroup group;
        private String name = "";
        /**
         * Size "0" means a single value, so the initial value is then checked as one literal.
         */
        private String size = "0";
        private String datatype = Iec61131Constants.DATATYPES.BOOL.name();
        private String initialValue = "";
        private String comment = "";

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
            // Enum.valueOf: the name must match a constant exactly, or IllegalArgumentException is
            // thrown.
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

        public LocalVariablesEditController build() {
            return new LocalVariablesEditController(this);
        }
    }
}
