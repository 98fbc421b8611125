/*
 * Found in a resource's lookup: the ladder items (palette blocks) that the resource's device offers.
 */
package net.pelmevia.wps.ladderpaletteitemapi;

import java.util.Collection;

import org.openide.loaders.DataObject;

public interface LadderItemListProvider {

    /**
     * @return the device's block of that ladder item id, null when the device has none
     */
    DataObject getCompatibleFunctionBlock(String id);

    /**
     * @return the user function blocks of the resource
     */
    Collection<IecStructData> getUserFbIecStructDataList();
}
