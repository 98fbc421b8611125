/*
 * Callback that EditVariableAction invokes to edit a variable.
 */
package net.pelmevia.wps.xmltagsandvariablesapi.actions;

public interface EditVariableProvider {
    void editVariable();
}
