/*
 * The application template part that a presenter keeps for applications that ship a WLP package
 * (attribute "hasWlp" of the presenter's catalogue entry). Nothing of it is read yet.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.wizard.apptemplate;

public class AppTemplateWlp {

}
