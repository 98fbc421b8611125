/*
 * A combo of the named values of an enumerated parameter ("index - text"), starting on its
 * factory setting.
 */
package net.pelmevia.wps.xmlparametersapi.components;

import java.awt.BorderLayout;

import javax.swing.JComboBox;

import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamEnum;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamParameter;

public class ParameterCombo extends AbstractComponent {

    private final JComboBox<String> combo = new JComboBox<>();

    public ParameterCombo(String id, ParamParameter parameter) {
        super(id, parameter);
        for (ParamEnum e : parameter.getParamEnum()) {
            // Items are added in getParamEnum order, so combo item i stands for enum entry i;
            // getParameterValue and setParameterValue both rely on this order.
            combo.addItem(e.getIndex() + " - " + e.getVariableText().getText());
        }
        add(combo, BorderLayout.CENTER);
        // Starts on the factory setting; when no enum index equals it, the combo keeps the default
        // selection of JComboBox, which is the first item once any item has been added.
        setParameterValue(String.valueOf(parameter.getFactorySetting()));
    }

    @Override
    public String getParameterValue() {
        int selected = combo.getSelectedIndex();
        // Gives the enum's index, not the text shown: with the items "0 - Off" and "1 - On" and "1
        // - On" selected, the result is "1"; it is "" when nothing is selected, as with an empty
        // enum list.
        return selected < 0 ? "" : String.valueOf(getParameter().getParamEnum().get(selected).getIndex());
    }

    @Override
    public void setParameterValue(String value) {
        // The loop does not stop at the first match, so with two entries of the same index the
        // last one is selected; a value that matches no index leaves the selection as it was.
        for (int i = 0; i < getParameter().getParamEnum().size(); i++) {
            if (String.valueOf(getParameter().getParamEnum().get(i).getIndex()).equals(value)) {
                combo.setSelectedIndex(i);
            }
        }
    }
}
