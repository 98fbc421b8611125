/*
 * Files of a resource that a download copies to a folder of the device's memory card.
 */
package net.pelmevia.wps.wpsprojectapi;

import org.openide.filesystems.FileObject;

public interface SDCardDownloadProvider {

    FileObject[] getFiles();

    String getSDCardFolderName();

}
