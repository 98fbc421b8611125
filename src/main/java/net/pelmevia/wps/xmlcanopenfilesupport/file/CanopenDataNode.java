/*
 * The node of a CANopen file: the main CANopen file of its resource is shown in bold.
 */
package net.pelmevia.wps.xmlcanopenfilesupport.file;

import net.pelmevia.wps.xmlcanopenapi.MainCanopenProvider;

import org.openide.loaders.DataNode;
import org.openide.nodes.Children;
import org.openide.util.Lookup;
import org.openide.xml.XMLUtil;

public class CanopenDataNode extends DataNode {

    public CanopenDataNode(CanopenDataObject dataObject, Lookup lookup) {
        super(dataObject, Children.LEAF, lookup);
    }

    @Override
    public String getHtmlDisplayName() {
        MainCanopenProvider provider = getLookup().lookup(MainCanopenProvider.class);
        if (provider != null && provider.isMainCanopen(getDataObject().getPrimaryFile())) {
            try {
                return "<b>" + XMLUtil.toElementContent(getDisplayName()) + "</b>";
            } catch (java.io.CharConversionException ex) {
                return null;
            }
        }
        return null;
    }

    /** Shows the name again, in bold or not as the file is the main one or not. */
    public void updateDisplayName(String displayName) {
        fireDisplayNameChange(null, displayName);
    }
}
