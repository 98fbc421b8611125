/*
 * A folder node that offers new files made from templates of the system filesystem.
 */
package net.pelmevia.wps.wpsprojectapi;

import java.util.List;

import org.openide.WizardDescriptor;
import org.openide.filesystems.FileObject;

public interface TemplateProvider {

    /** How the new file's name is checked. */
    enum VALIDATION_OPTION {
        FILENAME, FILENAME_SPECIAL
    }

    /**
     * @return for each template offered, the system-filesystem paths of its files
     */
    List<String[]> getTemplateFileSystemPath();

    /**
     * @return the display name of each template, in the order of the paths
     */
    List<String> getTemplateDisplayName();

    VALIDATION_OPTION validationOption();

    boolean hasAdditionalProperties();

    List<WizardDescriptor.Panel<WizardDescriptor>> getPanels();

    void putClientProperties(WizardDescriptor wizardDescriptor);

    void storeClientProperties(FileObject newFile, WizardDescriptor wizardDescriptor);

    boolean openComponentAfterWizard();

}
