/*
 * A binary of a resource that a download sends to the device: where it goes (memory section,
 * address, order) and the file that holds it.
 */
package net.pelmevia.wps.wpsprojectapi;

import java.util.List;

import org.openide.filesystems.FileObject;

public interface DownloadProvider {

    boolean canDownload();

    /** Called when the download of this binary starts. */
    void download();

    /** Called with the result once the download ends. */
    void downloadResult(boolean success);

    int getAddress();

    byte getSection();

    int getDownloadOrder();

    short getPouCallIndex();

    FileObject getBinFile();

    Resource getResource();

    List<int[]> getDownloadRanges();

}
