/*
 * Something that holds a list of variables, such as the variables declared in an ST file.
 */
package net.pelmevia.wps.wpsprojectapi;

import java.util.List;

import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;

public interface VariableListProvider {

    List<VARIABLE> getVARIABLE();

}
