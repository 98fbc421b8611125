/*
 * A ladder item (palette block) file, .ladderitem: the properties that LadderItemData reads. Its
 * lookup holds the LadderItemData and, when the file or its properties name one with the
 * attribute or key "codestruct", an instance of the block's CodeStruct class, the parameter
 * record that the compilers fill and write. A device's palette names the CodeStruct of its own
 * object-code generation on its entry of the block.
 */
package net.pelmevia.wps.ladderpaletteitemapi;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import net.pelmevia.wps.ladderpaletteitemapi.api.LadderItemData;
import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.MIMEResolver;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.MultiFileLoader;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;

@MIMEResolver.ExtensionRegistration(displayName = "#LBL_LadderItem_LOADER", mimeType = LadderItemDataObject.MIME_TYPE, extension = {"ladderitem"})
@DataObject.Registration(mimeType = LadderItemDataObject.MIME_TYPE, displayName = "#LBL_LadderItem_LOADER", position = 310)
public class LadderItemDataObject extends MultiDataObject {

    public static final String MIME_TYPE = "text/x-wps-ladderitem";

    /**
     * Attribute of the file, or key of its properties, naming the block's CodeStruct class.
     */
    public static final String CODESTRUCT = "codestruct";

    public LadderItemDataObject(FileObject file, MultiFileLoader loader) throws DataObjectExistsException, IOException {
        super(file, loader);
        Properties props = new Properties();
        try (InputStream input = file.getInputStream()) {
            props.load(input);
        }
        getCookieSet().assign(LadderItemData.class, new LadderItemData(props));
        Object className = file.getAttribute(CODESTRUCT);
        if (className == null) {
            className = props.getProperty(CODESTRUCT);
        }
        if (className != null) {
            try {
                ClassLoader classLoader = Lookup.getDefault().lookup(ClassLoader.class);
                Class<?> type = Class.forName(className.toString(), true, classLoader == null ? getClass().getClassLoader() : classLoader);
                getCookieSet().assign(CodeStruct.class, (CodeStruct) type.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException | ClassCastException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    @Override
    protected int associateLookup() {
        return 1;
    }
}
