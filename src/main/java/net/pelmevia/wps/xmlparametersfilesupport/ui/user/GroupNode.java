/*
 * The node of a group in the parameter editor's tree. Its children are the subgroups; its lookup
 * holds the group's model, which the table panel reads when the node is selected. Its actions
 * hide or show the group, read or write the group's rows on the device and export them; read,
 * write and export are asked of the table panel through property changes of the node, with the
 * rows as new value.
 */
package net.pelmevia.wps.xmlparametersfilesupport.ui.user;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;

import net.pelmevia.wps.xmlparametersfilesupport.file.ParameterDataNode;
import net.pelmevia.wps.xmlparametersfilesupport.file.ParameterVarmap;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.util.ImageUtilities;
import org.openide.util.WeakListeners;
import org.openide.util.lookup.Lookups;

public final class GroupNode extends AbstractNode implements PropertyChangeListener {

    private static final String ICON = "net/pelmevia/wps/xmlparametersfilesupport/resources/icon_folder_parameter_root_16.png";
    private static final String BADGE = "net/pelmevia/wps/wpsutilities/resources/badge_remove.png";

    private final ParameterDataNode.UserParameterController controller;
    private final GroupNodeModel model;

    public GroupNode(ParameterDataNode.UserParameterController controller, GroupNodeModel model) {
        super(model.isLeaf() ? Children.LEAF : Children.create(new org.openide.nodes.ChildFactory<GroupNodeModel>() {
            @Override
            protected boolean createKeys(List<GroupNodeModel> keys) {
                keys.addAll(model.getChildren());
                return true;
            }

            @Override
            protected org.openide.nodes.Node createNodeForKey(GroupNodeModel key) {
                return new GroupNode(controller, key);
            }
        }, false), Lookups.singleton(model));
        this.controller = controller;
        this.model = model;
        setName(model.getGroupId());
        setDisplayName(model.getText());
        setShortDescription(model.getHelp());
        model.addPropertyChangeListener(WeakListeners.propertyChange(this, model));
    }

    @Override
    public String getHtmlDisplayName() {
        // a hidden group, or one of an accessory that is not fitted, is greyed
        return model.isUserVisible() && !model.isAcessoryDisable() ? null : "<font color='!controlShadow'>" + getDisplayName() + "</font>";
    }

    @Override
    public Image getIcon(int type) {
        Image image = ImageUtilities.loadImage(ICON);
        return !model.isUserVisible() || model.hasHiddenRows() ? ImageUtilities.mergeImages(image, ImageUtilities.loadImage(BADGE), 8, 6) : image;
    }

    @Override
    public Image getOpenedIcon(int type) {
        return getIcon(type);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        fireIconChange();
        fireDisplayNameChange(null, getDisplayName());
    }

    /** @return the rows of the group and of its shown subgroups, strings and structures as their elements */
    private List<ParameterVarmap> rows(boolean writable) {
        List<ParameterVarmap> rows = new ArrayList<>();
        addRows(model, rows, writable);
        return rows;
    }

    private static void addRows(GroupNodeModel group, List<ParameterVarmap> rows, boolean writable) {
        for (GroupNodeModel.RowModel row : group.getTable()) {
            if (!row.isUserVisible() || row.isAcessoryDisable() || (writable && (row.isReadOnly() || !row.isStorable()))) {
                continue;
            }
            if (row.isStructure()) {
                rows.addAll(row.getStructureElements());
            } else if (!rows.contains(row)) {
                rows.add(row);
            }
        }
        group.getChildren().stream().filter(GroupNodeModel::isUserVisible).forEach(g -> addRows(g, rows, writable));
    }

    @Override
    public Action[] getActions(boolean context) {
        boolean monitoring = controller.isMonitoringRunning();
        Action hide = new AbstractAction(model.isUserVisible() ? Bundle.HIDE_GROUP() : Bundle.UNHIDE_GROUP()) {
            @Override
            public void actionPerformed(ActionEvent e) {
                model.setUserVisible(!model.isUserVisible());
            }
        };
        Action read = new AbstractAction(Bundle.READ_GROUP()) {
            @Override
            public void actionPerformed(ActionEvent e) {
                GroupNode.this.firePropertyChange(ParameterTablePanel.PROP_READ_GROUP, null, rows(false));
            }
        };
        read.setEnabled(monitoring);
        Action write = new AbstractAction(Bundle.WRITE_GROUP()) {
            @Override
            public void actionPerformed(ActionEvent e) {
                GroupNode.this.firePropertyChange(ParameterTablePanel.PROP_WRITE_GROUP, null, rows(true));
            }
        };
        write.setEnabled(monitoring);
        Action export = new AbstractAction(Bundle.EXPORT_TABLE()) {
            @Override
            public void actionPerformed(ActionEvent e) {
                GroupNode.this.firePropertyChange(ParameterTablePanel.PROP_EXPORT_ROWS, null, rows(false));
            }
        };
        return getParentNode() == null ? new Action[]{read, write, null, export} : new Action[]{hide, null, read, write, null, export};
    }
}
