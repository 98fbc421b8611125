/*
 * Node of a user function block file (.xfb). Its lookup adds to the data object's lookup the
 * UserFunctionBlockController: the local variables of the block (USERFB, with its argument groups)
 * and its LADDER model.
 */
package net.pelmevia.wps.xmlladderfilesupport.file;

import net.pelmevia.wps.xmleqmtapi.controller.EqmtInfo;

import org.openide.loaders.DataNode;
import org.openide.loaders.DataObject;
import org.openide.nodes.Children;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

public class UserFunctionBlockDataNode extends DataNode {

    public UserFunctionBlockDataNode(UserFunctionBlockDataObject dataObject, Lookup lookup) {
        super(dataObject, Children.LEAF, new ProxyLookup(lookup, Lookups.singleton(new UserFunctionBlockController(dataObject))));
    }

    public static class UserFunctionBlockController extends LadderFileController {

        public UserFunctionBlockController(DataObject dataObject) {
            super(dataObject, EqmtInfo.ActivePoe.USERFB);
        }
    }
}
