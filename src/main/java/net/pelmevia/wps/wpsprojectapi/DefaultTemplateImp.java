/*
 * A template provider for one template file of the system folder Templates/WPSFiles, with no
 * wizard panels of its own.
 */
package net.pelmevia.wps.wpsprojectapi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.openide.WizardDescriptor;
import org.openide.filesystems.FileObject;

/**
 * Offers one template file from the system folder Templates/WPSFiles to the new-file wizard under
 * one display name, adds no wizard panels or properties of its own, asks for plain identifier
 * names and has the new file opened once the wizard finishes.
 */
public class DefaultTemplateImp implements TemplateProvider {

    private final String displayName;

    private final String templateFileName;

    public DefaultTemplateImp(String displayName, String templateFileName) {
        this.displayName = displayName;
        this.templateFileName = templateFileName;
    }

    @Override
    public List<String[]> getTemplateFileSystemPath() {
        // The path is relative to the system configuration filesystem; the wizard takes element 0
        // of the entry at the chosen index, and the extension after its last dot.
        return Collections.singletonList(new String[]{"Templates/WPSFiles/" + templateFileName}); //NOI18N
    }

    @Override
    public List<String> getTemplateDisplayName() {
        return Collections.singletonList(displayName);
    }

    @Override
    public VALIDATION_OPTION validationOption() {
        return VALIDATION_OPTION.FILENAME;
    }

    @Override
    public boolean hasAdditionalProperties() {
        // With false, NewFileAction skips getPanels, so the wizard has only its name step.
        return false;
    }

    @Override
    public List<WizardDescriptor.Panel<WizardDescriptor>> getPanels() {
        return new ArrayList<>();
    }

    @Override
    public void putClientProperties(WizardDescriptor wizardDescriptor) {
    }

    @Override
    public void storeClientProperties(FileObject newFile, WizardDescriptor wizardDescriptor) {
    }

    @Override
    public boolean openComponentAfterWizard() {
        return true;
    }

}
