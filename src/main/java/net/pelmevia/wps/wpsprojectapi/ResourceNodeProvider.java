/*
 * Gives a node shown under a resource's node in the Projects window. Providers are registered in
 * the global lookup or in the device catalogue's Nodes folder.
 */
package net.pelmevia.wps.wpsprojectapi;

import org.openide.nodes.Node;

public interface ResourceNodeProvider {

    /**
     * @param resource the resource whose node is built
     * @return the node to show, or {@code null} for none
     */
    Node createNodes(Resource resource);

}
