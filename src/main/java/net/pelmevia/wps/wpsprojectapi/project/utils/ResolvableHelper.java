/*
 * What the window system stores for the editor window of a file: the file's path alone. When it is
 * read back while a window of that file is open (a clone made by serialization), it stands for that
 * window. Otherwise (a restore at start-up) the file is opened again through its own open support,
 * which builds the window as the file type does, and the stored window itself is dropped.
 */
package net.pelmevia.wps.wpsprojectapi.project.utils;

import java.awt.EventQueue;
import java.io.File;
import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Optional;

import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.Exceptions;
import org.openide.windows.TopComponent;

public final class ResolvableHelper implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String path;

    /**
     * @param path the path of the file that the window edits
     */
    public ResolvableHelper(String path) {
        this.path = path;
    }

    /**
     * @return the opened window of the file, when there is one
     * @throws ObjectStreamException an {@link InvalidObjectException}, which tells the window system
     * to drop the stored window, when no window of the file is open; the file, if it still exists,
     * is then opened again once the window system has done restoring
     */
    public Object readResolve() throws ObjectStreamException {
        FileObject file = FileUtil.toFileObject(FileUtil.normalizeFile(new File(path)));
        if (file != null) {
            try {
                DataObject dataObject = DataObject.find(file);
                Optional<TopComponent> opened = findInstance(dataObject, TopComponent.class);
                if (opened.isPresent()) {
                    return opened.get();
                }
                EventQueue.invokeLater(() -> {
                    OpenCookie openCookie = dataObject.getLookup().lookup(OpenCookie.class);
                    if (openCookie != null) {
                        openCookie.open();
                    }
                });
            } catch (DataObjectNotFoundException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        throw new InvalidObjectException(path);
    }

    /**
     * @param dataObject a file
     * @param type the type of the window
     * @return the opened window of that type that edits the file, if there is one
     */
    public static <T extends TopComponent> Optional<T> findInstance(DataObject dataObject, Class<T> type) {
        return TopComponent.getRegistry().getOpened().stream()
                .filter(type::isInstance)
                .map(type::cast)
                .filter(tc -> dataObject.equals(tc.getLookup().lookup(DataObject.class)))
                .findFirst();
    }

}
