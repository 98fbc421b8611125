/*
 * Fills a VariablesEditPanel with the global variables a form may name: those of the given groups,
 * either only of some data types or of all but some. An array (other than a STRING) is offered by
 * element, "tag[0]" ... The panel then accepts only a name of that list.
 */
package net.pelmevia.wps.xmltagsandvariablesapi.controller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import net.pelmevia.wps.xmlladderapi.enums.EnumGroup;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmltagsandvariablesapi.GlobalVariables;
import net.pelmevia.wps.xmltagsandvariablesapi.view.VariablesEditPanel;

public class VariablesEditController {

    private final VariablesEditPanel panel = new VariablesEditPanel();

    public VariablesEditPanel getComponent() {
        return panel;
    }

    /**
     * The variables of the groups whose data type is not one of excludedTypes.
     */
    public void load(GlobalVariables variables, List<EnumGroup> groups, String[] excludedTypes) {
        load(variables, groups, v -> !Arrays.asList(excludedTypes).contains(v.getDatatype()));
    }

    /**
     * The variables of the groups whose data type is one of onlyTypes.
     */
    public void load(GlobalVariables variables, String[] onlyTypes, List<EnumGroup> groups) {
        load(variables, groups, v -> Arrays.asList(onlyTypes).contains(v.getDatatype()));
    }

    private void load(GlobalVariables variables, List<EnumGroup> groups, Predicate<VARIABLE> filter) {
        List<String> names = new ArrayList<>();
        if (variables != null) {
            for (EnumGroup group : groups) {
                for (VARIABLE variable : variables.getVariablesList(group)) {
                    if (variable.getTag().startsWith("$") || !filter.test(variable)) {
                        continue;
                    }
                    int size = variable.isSetSize() && !variable.getSize().isEmpty() ? Integer.parseInt(variable.getSize()) : 0;
                    if (size > 0 && !"STRING".equals(variable.getDatatype())) {
                        for (int i = 0; i < size; i++) {
                            names.add(variable.getTag() + "[" + i + "]");
                        }
                    } else {
                        names.add(variable.getTag());
                    }
                }
            }
        }
        panel.setVariables(names);
    }
}
