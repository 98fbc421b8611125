/*
 * Decides whether a component's data object belongs to the selected main resource and hands the
 * component to a subclass hook that shows it as enabled or disabled. Subclasses implement the two
 * hooks; componentChange is their only caller, and it passes the resource that owns the file, not
 * the main resource itself.
 */
package net.pelmevia.wps.wpsprojectapi;

import java.util.Objects;

import org.openide.loaders.DataObject;
import org.openide.windows.TopComponent;

/**
 * Use this class for enable or disable display of a component.
 *
 */
public abstract class MainResourceComponentEnable {

    protected final DataObject dataObject;

    /**
     * Main resource enabler for a well defined {@code DataObject}
     *
     * @param dataObject the data object representing a component
     */
    public MainResourceComponentEnable(DataObject dataObject) {
        this.dataObject = dataObject;
    }

    /**
     * Enables or disables the component depending on whether the resource
     * owning the data object is the main resource.
     *
     * @param t the component to update
     */
    public void componentChange(TopComponent t) {

        // When no main resource is selected, nothing changes and the component keeps its current
        // look.
        final Resource mainResource = Resource.getSelectedMainResource(false);

        if (Objects.nonNull(mainResource) && Objects.nonNull(dataObject) && Objects.nonNull(dataObject.getPrimaryFile())) {

            Resource newResource = Resource.fileOwnerQuery(dataObject.getPrimaryFile());

            if (Objects.nonNull(newResource) && Resource.isResource(newResource.getResourceFolder())) {

                // The check goes through the provider in the selected main resource's lookup,
                // which also requires that provider's project to be the main project.
                boolean mainRes = mainResource.getLookup()
                        .lookup(MainResourceProvider.class)
                        .isMainResource(newResource.getResourceFolder());

                if (mainRes) {
                    componentEnable(t, newResource);
                } else {
                    componentDisable(t, newResource);
                }
            }
        }

    }

    protected abstract void componentEnable(TopComponent t, Resource mainResource);

    protected abstract void componentDisable(TopComponent t, Resource mainResource);

}
