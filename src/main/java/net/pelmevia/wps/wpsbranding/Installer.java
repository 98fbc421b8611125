/*
 * When the module is restored, creates the configured projects root directory if needed and sets
 * it as the NetBeans project chooser's default folder.
 */
package net.pelmevia.wps.wpsbranding;

import java.io.File;

import net.pelmevia.wps.wpsprojectapi.project.utils.ConfigurationUtil;

import org.netbeans.spi.project.ui.support.ProjectChooser;
import org.openide.modules.ModuleInstall;

public class Installer extends ModuleInstall {

    @Override
    public void restored() {
        File folder = ConfigurationUtil.getFileProjectsRoot();
        if (!folder.exists()) {
            // mkdirs also creates any missing parent directories of the folder.
            folder.mkdirs();
        }

        ProjectChooser.setProjectsFolder(folder);
    }

}
