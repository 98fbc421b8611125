/*
 * The application-template step that a device adds to the new-resource wizard. The device
 * registers its step in its catalogue folder, where the wizard looks it up; the subclass is the
 * wizard panel.
 */
package net.pelmevia.wps.wpsprojectapi.wizard;

public abstract class AbstractAppTemplate {

}
