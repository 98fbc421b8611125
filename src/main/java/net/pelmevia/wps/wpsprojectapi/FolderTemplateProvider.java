/*
 * A folder node that can create a new sub-folder of its kind.
 */
package net.pelmevia.wps.wpsprojectapi;

import java.io.File;

public interface FolderTemplateProvider {

    String getTemplateFolderTypeName();

    void createFolder(File rootFolder);

}
