/*
 * The "Device Dialogs" node of a resource whose device version has dialogs in the device
 * catalogue (EqmtInfo.getFXDialogsFolder), with one FXDialogNode per dialog.
 */
package net.pelmevia.wps.wpsfxdialogs.project;

import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceNodeProvider;
import net.pelmevia.wps.xmleqmtapi.controller.EqmtInfo;

import org.openide.filesystems.FileObject;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = ResourceNodeProvider.class)
public class FXDialogNodeFactory implements ResourceNodeProvider {

    @Override
    public Node createNodes(Resource resource) {
        // A resource with no device name or no version is never looked up in the catalogue.
        String device = resource.getProperties().getDeviceName();
        String version = resource.getProperties().getDeviceVersion();
        FileObject dialogs = device == null || version == null ? null : EqmtInfo.getFXDialogsFolder(device, version);
        // Returning null adds no node, both when the catalogue has no dialog folder for this
        // device version and when that folder is empty.
        if (dialogs == null || dialogs.getChildren().length == 0) {
            return null;
        }
        Children.Array children = new Children.Array();
        // Only subfolders become dialog nodes; plain files in the folder are skipped, so a folder
        // that holds only files still gives a node, but one with no children.
        for (FileObject script : dialogs.getChildren()) {
            if (script.isFolder()) {
                children.add(new Node[]{new FXDialogNode(resource, script)});
            }
        }
        // The children are built once for each call and do not follow later changes to the
        // catalogue.
        AbstractNode node = new AbstractNode(children);
        node.setName(NbBundle.getMessage(FXDialogNodeFactory.class, "LBL_FXDialogs"));
        node.setIconBaseWithExtension("net/pelmevia/wps/wpsfxdialogs/resources/window-app-data-icon-16.png");
        return node;
    }
}
