/*
 * Callback that AddVariableAction invokes to add a variable.
 */
package net.pelmevia.wps.xmltagsandvariablesapi.actions;

public interface AddVariableProvider {
    void addVariable();
}
