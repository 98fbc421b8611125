/*
 * The cloud-service wizard that the DriveScan node carries in its lookup, for the actions of
 * Loaders/text/CloudService/Actions to find. The cloud service lies outside the program and no
 * such action is part of it, so the node's menu holds only what is registered in that folder.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.wizard;

public class CloudServiceWizardAction {
}
