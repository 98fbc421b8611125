/*
 * The main CANopen file of a resource: a file of its canopen folder, kept by name in the
 * resource's properties (canopen.main).
 */
package net.pelmevia.wps.xmlcanopenfilesupport.project;

import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.xmlcanopenapi.MainCanopenProvider;

import org.openide.filesystems.FileObject;

public final class MainCanopenProviderImpl implements MainCanopenProvider {

    private static final String CANOPEN_MAIN = "canopen.main";

    private final Resource resource;

    public MainCanopenProviderImpl(Resource resource) {
        this.resource = resource;
    }

    @Override
    public FileObject getMainCanopen() {
        // Only the name and extension are kept, so the file is looked up in the canopen folder on
        // each call. The result is null when the property is missing or empty, when the folder is
        // missing, or when no file of that name exists there.
        String name = resource.getProperties().getProperty(CANOPEN_MAIN);
        FileObject folder = resource.getResourceFolder().getFileObject("canopen");
        return name == null || name.isEmpty() || folder == null ? null : folder.getFileObject(name);
    }

    @Override
    public void setMainCanopen(FileObject canopenFile) {
        // Only the name is stored, so a file outside the canopen folder is later looked up in that
        // folder by name.
        resource.getProperties().setProperty(CANOPEN_MAIN, canopenFile.getNameExt());
    }

    @Override
    public boolean isMainCanopen(FileObject fo) {
        // When there is no main file, getMainCanopen gives null and equals gives false.
        return fo.equals(getMainCanopen());
    }
}
