/*
 * One CANopen slave of the device catalogue, given by the node.xcn file of its type folder.
 */
package net.pelmevia.wps.xmlcanopenapi;

import org.openide.filesystems.FileObject;

public class CanopenSlavesWrapper {

    private final FileObject nodeXcn;

    public CanopenSlavesWrapper(FileObject nodeXcn) {
        this.nodeXcn = nodeXcn;
    }
}
