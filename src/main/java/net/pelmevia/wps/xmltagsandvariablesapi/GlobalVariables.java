/*
 * Declares the controller base for the global variable scope. It adds one abstract query,
 * getWritableVARIABLE, to what VariablesController requires. EMPTY is a do-nothing instance whose
 * queries all return empty lists, so code that holds it can loop over results without null checks.
 * The constructor only passes the resource and activePoe to the superclass.
 */
package net.pelmevia.wps.xmltagsandvariablesapi;

import java.beans.PropertyChangeEvent;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.xmleqmtapi.controller.EqmtInfo;
import net.pelmevia.wps.xmlladderapi.interfaces.STRUCTWrapper;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmltagsandvariablesapi.controller.VariablesController;
import net.pelmevia.wps.xmltagsandvariablesapi.view.VariablesTableTabPanel;

public abstract class GlobalVariables extends VariablesController{
    /**
     * Null-object instance built with a null resource and activePoe: load and propertyChange do
     * nothing, and every list query returns the immutable Collections.emptyList(). Callers must
     * not add to these results.
     */
    public static final GlobalVariables EMPTY = new GlobalVariables(null, null) {
        @Override
        public VariablesTableTabPanel getVariablesTabPanel() {
            // A new panel is created on every call, so two calls never return the same component.
            return new VariablesTableTabPanel();
        }

        @Override
        public void load() {
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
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
        public List<VARIABLE> getParameterVARIABLE(boolean filter) {
            return Collections.emptyList();
        }

        @Override
        public List<VARIABLE> getParametersForceReloadVARIABLE(boolean filter) {
            return Collections.emptyList();
        }

        @Override
        public List<VARIABLE> getWritableVARIABLE() {
            return Collections.emptyList();
        }

        @Override
        public Map<String, STRUCTWrapper> getStructMap() {
            return Collections.emptyMap();
        }
    };

    public GlobalVariables(Resource resource, EqmtInfo.ActivePoe activePoe) {
        super(resource, activePoe);
    }

    /**
     * Each subclass decides which of its variables count as writable; EMPTY returns none.
     */
    public abstract List<VARIABLE> getWritableVARIABLE();

    /**
     * The structures of the resource by data type name.
     */
    public abstract Map<String, STRUCTWrapper> getStructMap();

}
