/*
 * The setup configuration of a resource ("Setup Configuration.xsc"), in the lookup of the file's
 * node: the setup read from the file, read again when the file changed. An empty file gives the
 * setup of a new controller (the defaults of SetupConfigurationBinding).
 */
package net.pelmevia.wps.xmlsetupconfigurationplc300;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import net.pelmevia.wps.xmlsetupconfigurationplc300.xmlclasses.SetupConfigurationBinding;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.util.Exceptions;

public abstract class AbstractSetupConfiguration {

    private final DataObject dataObject;
    private SetupConfigurationBinding setupConfiguration;
    private long fileTime;

    protected AbstractSetupConfiguration(DataObject dataObject) {
        this.dataObject = dataObject;
    }

    public DataObject getDataObject() {
        return dataObject;
    }

    public synchronized SetupConfigurationBinding getSetupConfiguration() {
        FileObject file = dataObject.getPrimaryFile();
        if (setupConfiguration == null || file.lastModified().getTime() != fileTime) {
            fileTime = file.lastModified().getTime();
            setupConfiguration = new SetupConfigurationBinding();
            if (file.getSize() > 0) {
                try (InputStream in = file.getInputStream()) {
                    setupConfiguration = (SetupConfigurationBinding) JAXBContext.newInstance(SetupConfigurationBinding.class)
                            .createUnmarshaller().unmarshal(in);
                } catch (IOException | JAXBException | ClassCastException ex) {
                    Exceptions.printStackTrace(ex);
                    setupConfiguration = null;
                    throw new IllegalStateException("Cannot read the setup configuration " + file.getPath(), ex);
                }
            }
        }
        return setupConfiguration;
    }
}
