/*
 * Node of a task file; its lookup is the file's (the TaskController, found there by the compilers
 * and by the active-ladder tracker, the open and save cookies).
 */
package net.pelmevia.wps.xmltaskfilesupport.file;

import org.openide.loaders.DataNode;
import org.openide.nodes.Children;
import org.openide.util.Lookup;

public class TaskDataNode extends DataNode {

    public TaskDataNode(TaskDataObject dataObject, Lookup lookup) {
        super(dataObject, Children.LEAF, lookup);
    }
}
