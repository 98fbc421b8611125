/*
 * What the add and edit variable dialogs share: the form panel prefilled from a builder, the
 * checks that decide whether OK is enabled (tag given and not used by another variable of the
 * scopes, size a number, data type given, initial value an IEC 61131-3 literal for an elementary
 * type, direct address inside the device's range of the group) and the copy of the form into a
 * VARIABLE. Listeners hear of every edit of the form.
 */
package net.pelmevia.wps.xmltagsandvariablesapi.controller;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceDevice;
import net.pelmevia.wps.wpsutilities.iec61131.VerifyIEC61131;
import net.pelmevia.wps.xmleqmtapi.controller.Iec61131Constants;
import net.pelmevia.wps.xmleqmtapi.xmlclasses.device.Range;
import net.pelmevia.wps.xmlladderapi.enums.EnumGroup;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmltagsandvariablesapi.view.VariableFormPanel;

import org.openide.util.NbBundle;

class VariableFormController {

    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private final VariableFormPanel panel;
    private final String originalName;
    private List<VariablesController> scopes;

    /**
     * @param panel the form, already filled
     * @param scopes the controllers whose variables a new tag must not repeat
     * @param originalName the tag of the variable being edited, which the form may keep; null
     * when adding
     */
    VariableFormController(VariableFormPanel panel, List<VariablesController> scopes, String originalName) {
        this.panel = panel;
        this.scopes = scopes;
        this.originalName = originalName;
        panel.addPropertyChangeListener(VariableFormPanel.PROP_FORM_CHANGED, evt -> {
            panel.setMessage(validate());
            support.firePropertyChange(evt);
        });
        panel.setMessage(validate());
    }

    void setScopes(List<VariablesController> scopes) {
        this.scopes = scopes;
        panel.setMessage(validate());
    }

    void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    boolean isValid() {
        return validate() == null;
    }

    /**
     * @return the message of the first failed check, null when the form is valid
     */
    private String validate() {
        String tag = panel.getTag();
        if (tag.isEmpty()) {
            return message("ERROR_TAG_EMPTY");
        }
        if (!tag.equalsIgnoreCase(originalName)) {
            for (VariablesController scope : scopes) {
                for (VARIABLE variable : scope.getVARIABLE()) {
                    if (tag.equalsIgnoreCase(variable.getTag())) {
                        return message("ERROR_TAG_REPEATED", tag);
                    }
                }
            }
        }
        int size;
        try {
            size = Integer.parseInt(panel.getVariableSize());
        } catch (NumberFormatException ex) {
            size = -1;
        }
        if (size < 0) {
            return message("ERROR_SIZE");
        }
        String datatype = panel.getDatatype();
        if (datatype.isEmpty()) {
            return message("ERROR_DATATYPE_EMPTY");
        }
        if (Iec61131Constants.DATATYPES.contains(datatype)) {
            // an array holds one value per element, separated by ';'; an elementary type needs
            // one, as the CSV import of the Variables window requires
            for (String value : size > 0 ? panel.getInitialValue().split(";", -1) : new String[] {panel.getInitialValue()}) {
                if (!VerifyIEC61131.isIecValueSintax(value)) {
                    return message("ERROR_INITIAL_VALUE", panel.getInitialValue());
                }
            }
        }
        if (panel.isAddressVisible() && !panel.getAddress().isEmpty()) {
            return validateAddress(panel.getAddress());
        }
        return null;
    }

    private String validateAddress(String text) {
        int address;
        try {
            address = Integer.parseInt(text);
        } catch (NumberFormatException ex) {
            return message("ERROR_ADDRESS", text);
        }
        Range range = getRange();
        if (address < 0 || (range != null && range.getRange() != null && address >= range.getRange())) {
            return message("ERROR_ADDRESS_RANGE", text, range == null || range.getRange() == null ? 0 : range.getRange() - 1);
        }
        return null;
    }

    private Range getRange() {
        EnumGroup group = panel.getGroup();
        for (VariablesController scope : scopes) {
            Resource resource = scope.getResource();
            ResourceDevice device = resource == null ? null : resource.getLookup().lookup(ResourceDevice.class);
            if (device != null && group != null && device.getDeviceInfo() != null) {
                return device.getDeviceInfo().getRangeGroup(group.name());
            }
        }
        return null;
    }

    private static String message(String key, Object... args) {
        return NbBundle.getMessage(VariableFormController.class, key, args);
    }

    /**
     * Copies the form into the variable; the tag is upper-cased as on import.
     */
    void store(VARIABLE variable) {
        variable.setTag(panel.getTag().toUpperCase());
        variable.setSize(panel.getVariableSize());
        variable.setDatatype(panel.getDatatype());
        variable.setInitialvalue(panel.getInitialValue());
        variable.getVariableText().setText(panel.getComment());
        if (panel.getGroup() != null) {
            variable.setGroup(panel.getGroup().name());
        }
        variable.setVarInstance(!Iec61131Constants.DATATYPES.contains(panel.getDatatype()));
    }

    /**
     * Copies the direct address fields into the variable.
     */
    void storeAddress(VARIABLE variable) {
        variable.setAt(panel.getAt());
        variable.setAddress(panel.getAddress());
        variable.setBit(panel.getBit());
    }
}
