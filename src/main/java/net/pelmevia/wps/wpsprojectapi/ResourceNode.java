/*
 * The node of a resource in the Projects window: the device's icon, the resource's name (grey
 * unless it is the main resource of the main project), the nodes of the resource node providers
 * (the global ones and those of the device catalogue's Nodes folder) as children, and the action
 * that makes it the main resource.
 */
package net.pelmevia.wps.wpsprojectapi;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;

import net.pelmevia.wps.xmleqmtapi.controller.EqmtInfo;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataFolder;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.util.WeakListeners;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

final class ResourceNode extends AbstractNode implements PropertyChangeListener {

    private final Resource resource;

    private final Project project;

    ResourceNode(Resource resource, Project project) {
        // the resource's own services (its global variables ...) follow the node's selection
        super(Children.create(new ProvidersChildren(resource), false),
                new ProxyLookup(Lookups.fixed(DataFolder.findFolder(resource.getResourceFolder())), resource.getLookup(),
                        servicesLookup(resource)));
        this.resource = resource;
        this.project = project;
        setName(resource.getName());
        resource.getLookup().lookup(NotifyProperties.class).addPropertyChangeListener(this);
        OpenProjects.getDefault().addPropertyChangeListener(WeakListeners.propertyChange(this, OpenProjects.getDefault()));
    }

    private boolean isMain() {
        MainResourceProvider provider = project == null ? null : project.getLookup().lookup(MainResourceProvider.class);
        return provider != null && provider.isMainResource(resource.getResourceFolder());
    }

    @Override
    public String getHtmlDisplayName() {
        return isMain() ? null : "<font color='#AAAAAA'>" + resource.getName() + "</font>";
    }

    @Override
    public Image getIcon(int type) {
        Image icon = EqmtInfo.getDeviceIcon(resource.getProperties().getDeviceName());
        return icon != null ? icon : super.getIcon(type);
    }

    @Override
    public Image getOpenedIcon(int type) {
        return getIcon(type);
    }

    /**
     * The lookups of the resource's services that keep one, such as the online objects of its
     * connection to the device (the ConnectionProvider while connected).
     */
    private static Lookup servicesLookup(Resource resource) {
        List<Lookup> lookups = new ArrayList<>();
        for (Lookup.Provider service : resource.getLookup().lookupAll(Lookup.Provider.class)) {
            if (service != resource && !(service instanceof Project)) {
                lookups.add(service.getLookup());
            }
        }
        return new ProxyLookup(lookups.toArray(new Lookup[0]));
    }

    @Override
    public Action[] getActions(boolean context) {
        List<Action> actions = new ArrayList<>(List.of(new SetMainResourceAction(), new VariablesAction()));
        // the actions other parts register for a resource (Build, Clean ...)
        actions.addAll(Utilities.actionsForPath("Resource/Actions"));
        return actions.toArray(new Action[0]);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("resource.main".equals(evt.getPropertyName()) || OpenProjects.PROPERTY_MAIN_PROJECT.equals(evt.getPropertyName())) {
            fireDisplayNameChange(null, getDisplayName());
        }
    }

    private final class SetMainResourceAction extends AbstractAction {

        SetMainResourceAction() {
            super(NbBundle.getMessage(ResourceNode.class, "LBL_SetMainResource"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            MainResourceProvider provider = project.getLookup().lookup(MainResourceProvider.class);
            if (provider != null) {
                provider.setMainResource(resource.getResourceFolder());
            }
        }

        @Override
        public boolean isEnabled() {
            return project != null && !isMain();
        }
    }

    /** Opens the Variables window, which shows the global variables of the selected resource. */
    private static final class VariablesAction extends AbstractAction {

        VariablesAction() {
            super(NbBundle.getMessage(ResourceNode.class, "LBL_Variables"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            TopComponent window = WindowManager.getDefault().findTopComponent("VariablesTopComponent");
            if (window != null) {
                window.open();
                window.requestActive();
            }
        }
    }

    /** One key per resource node provider; a provider that gives no node is left out. */
    private static final class ProvidersChildren extends org.openide.nodes.ChildFactory<ResourceNodeProvider> {

        private final Resource resource;

        ProvidersChildren(Resource resource) {
            this.resource = resource;
        }

        @Override
        protected boolean createKeys(List<ResourceNodeProvider> keys) {
            Set<ResourceNodeProvider> providers = new LinkedHashSet<>(Lookup.getDefault().lookupAll(ResourceNodeProvider.class));
            FileObject application = resource.getApplicationFolder();
            FileObject nodes = application == null ? null : application.getFileObject(EqmtInfo.NODES_FOLDER);
            if (nodes != null) {
                // the folder's lookup holds the instances of its group sub-folders too
                providers.addAll(Lookups.forPath(nodes.getPath()).lookupAll(ResourceNodeProvider.class));
            }
            keys.addAll(providers);
            return true;
        }

        @Override
        protected Node createNodeForKey(ResourceNodeProvider key) {
            return key.createNodes(resource);
        }
    }

}
