/*
 * Builds the application templates that a presenter offers from its catalogue attributes: each
 * source is the system-filesystem path of a template folder, whose "title" attribute (or name)
 * is shown to the user and whose content becomes the new resource.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.wizard;

import java.util.ArrayList;
import java.util.List;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

public final class ApplicationListBuilder {

    private ApplicationListBuilder() {
    }

    /**
     * @param templateSources the paths of the template folders; paths that name no folder are
     * left out
     * @return the templates, in the order of the sources, in a list the caller may change
     */
    public static List<AppTemplate> build(List<String> templateSources) {
        List<AppTemplate> templates = new ArrayList<>();
        for (String source : templateSources) {
            FileObject folder = FileUtil.getConfigFile(source);
            if (folder != null && folder.isFolder()) {
                templates.add(new AppTemplate(folder));
            }
        }
        return templates;
    }

    /** One application template. */
    public static final class AppTemplate {

        private final FileObject appFolder;

        private AppTemplate(FileObject appFolder) {
            this.appFolder = appFolder;
        }

        public String getTitle() {
            Object title = appFolder.getAttribute("title");
            return title instanceof String ? (String) title : appFolder.getNameExt();
        }

        /**
         * @return {@code true} when the template holds nothing, so that the resource starts from
         * the device's own template
         */
        public boolean isEmpty() {
            return appFolder.getChildren().length == 0;
        }

        public FileObject getAppFolder() {
            return appFolder;
        }
    }

}
