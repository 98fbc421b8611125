/*
 * Declares how to get, set and check one designated main FileObject.
 */
package net.pelmevia.wps.xmlcanopenapi;

import org.openide.filesystems.FileObject;

public interface MainCanopenProvider {

    FileObject getMainCanopen();

    void setMainCanopen(FileObject projectDir);

    boolean isMainCanopen(FileObject fo);
}
