/*
 * The global variables declared in the ST global-variable file (.stv) of a resource.
 */
package net.pelmevia.wps.stapi;

import net.pelmevia.wps.wpsprojectapi.VariableListProvider;

public interface StGlobalVariablesProvider extends VariableListProvider {
}
