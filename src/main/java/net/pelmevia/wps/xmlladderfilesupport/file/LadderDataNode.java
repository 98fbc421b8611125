/*
 * Node of a ladder diagram file (.xdd). Its lookup adds to the data object's lookup the
 * LadderController: the local variables of the ladder (PROGRAM), its LADDER model and its active
 * status.
 */
package net.pelmevia.wps.xmlladderfilesupport.file;

import net.pelmevia.wps.xmleqmtapi.controller.EqmtInfo;
import net.pelmevia.wps.xmlladderapi.LadderActiveProvider;

import org.openide.loaders.DataNode;
import org.openide.loaders.DataObject;
import org.openide.nodes.Children;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

public class LadderDataNode extends DataNode {

    public LadderDataNode(LadderDataObject dataObject, Lookup lookup) {
        super(dataObject, Children.LEAF, new ProxyLookup(lookup, Lookups.singleton(new LadderController(dataObject))));
    }

    /**
     * Local variables of a ladder diagram; active while a task or ladder refers to the file, as set
     * by the resource's ladder active check.
     */
    public static class LadderController extends LadderFileController implements LadderActiveProvider {

        private volatile boolean activeStatus;

        public LadderController(DataObject dataObject) {
            super(dataObject, EqmtInfo.ActivePoe.PROGRAM);
        }

        @Override
        public boolean isActiveStatus() {
            return activeStatus;
        }

        @Override
        public void setActiveStatus(boolean pStatus) {
            activeStatus = pStatus;
        }
    }
}
