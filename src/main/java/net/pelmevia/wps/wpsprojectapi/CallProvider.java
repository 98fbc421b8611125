/*
 * A program unit that calls function blocks: which block each of its instances calls.
 */
package net.pelmevia.wps.wpsprojectapi;

import java.util.Map;

public interface CallProvider {

    /**
     * @return for each called instance, the file name of the block it calls
     */
    Map<String, String> getCallBlocks();

}
