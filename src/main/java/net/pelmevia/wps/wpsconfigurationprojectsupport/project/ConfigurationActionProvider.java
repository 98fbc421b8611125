/*
 * The platform's Build and Clean of a configuration (Build Main Project on the toolbar and in the
 * Run menu): they run the Build and Clean of the configuration's main resource, as on its node.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.project;

import net.pelmevia.wps.wpscompiler.actions.BuildResourceAction;
import net.pelmevia.wps.wpscompiler.actions.CleanResourceAction;
import net.pelmevia.wps.wpsprojectapi.CleanProvider;
import net.pelmevia.wps.wpsprojectapi.CompileResourceProvider;
import net.pelmevia.wps.wpsprojectapi.MainResourceProvider;
import net.pelmevia.wps.wpsprojectapi.Resource;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ActionProvider;
import org.openide.filesystems.FileObject;
import org.openide.util.Lookup;

final class ConfigurationActionProvider implements ActionProvider {

    private final Project configuration;

    ConfigurationActionProvider(Project configuration) {
        this.configuration = configuration;
    }

    @Override
    public String[] getSupportedActions() {
        return new String[]{COMMAND_BUILD, COMMAND_CLEAN};
    }

    /**
     * The provider of the command in the main resource's lookup; without a main resource the user
     * is told so and the result is null.
     */
    private Object provider(String command) {
        FileObject main = configuration.getLookup().lookup(MainResourceProvider.class).getMainResource();
        if (main == null) {
            Resource.getSelectedMainResource(true);
            return null;
        }
        Lookup resource = Resource.getDefault(main).getLookup();
        return COMMAND_BUILD.equals(command) ? resource.lookup(CompileResourceProvider.class)
                : COMMAND_CLEAN.equals(command) ? resource.lookup(CleanProvider.class) : null;
    }

    @Override
    public void invokeAction(String command, Lookup context) {
        Object provider = provider(command);
        if (provider instanceof CompileResourceProvider) {
            new BuildResourceAction((CompileResourceProvider) provider).actionPerformed(null);
        } else if (provider instanceof CleanProvider) {
            new CleanResourceAction((CleanProvider) provider).actionPerformed(null);
        }
    }

    @Override
    public boolean isActionEnabled(String command, Lookup context) {
        // the main resource may be chosen after the platform asked (it asks when the main project
        // changes), so the commands stay enabled and invokeAction looks the resource up
        return true;
    }
}
