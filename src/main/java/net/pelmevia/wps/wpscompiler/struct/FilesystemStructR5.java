/*
 * Memory map of the devices whose map revision follows the fourth; the layout is the same.
 */
package net.pelmevia.wps.wpscompiler.struct;

public class FilesystemStructR5 extends FilesystemStructR4 {

    public FilesystemStructR5(int baseAddress) {
        super(baseAddress);
    }
}
