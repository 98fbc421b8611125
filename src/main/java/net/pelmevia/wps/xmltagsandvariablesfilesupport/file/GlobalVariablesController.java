/*
 * The global variables of one resource, kept in the resource's "Global Variables.xtg". The list
 * is read from the file when the DataObject is made, every change marks the DataObject modified
 * and save writes the list back. All variables of the file are the user's and so writable.
 *
 * The class is also the ResourceLookup that a device's catalogue Lookup folder declares: the
 * prototype, bound to a resource, hands the controller of that resource's file (created empty
 * when missing) to the resource's lookup, so the resource and the file share one instance.
 */
package net.pelmevia.wps.xmltagsandvariablesfilesupport.file;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.xmleqmtapi.controller.EqmtInfo;
import net.pelmevia.wps.xmlladderapi.interfaces.STRUCTWrapper;
import net.pelmevia.wps.xmlladderapi.xmlclasses.STRUCT;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmltagsandvariablesapi.GlobalVariables;
import net.pelmevia.wps.xmltagsandvariablesapi.StructListProvider;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.util.Exceptions;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

@ServiceProviders({
    @ServiceProvider(service = ResourceLookup.class, path = "Device/ADW300/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/ADW300HB/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CFW100/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CFW300/Application/4.20/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/ECMI/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/LDW900/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC200/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/1.50/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/1.70/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/2.10/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/2.30/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/2.40/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/4.10/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/4.20/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/4.30/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PSRW/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/SSW900/Application/1.00/Lookup")
})
public class GlobalVariablesController extends GlobalVariables implements ResourceLookup {

    private static final String EMPTY_FILE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VARIABLES/>\n";

    private final DataObject dataObject;

    /** The resource a prototype is bound to; unused by the controller of a file. */
    private Resource boundResource;

    /**
     * The prototype that the catalogue's Lookup folder creates.
     */
    public GlobalVariablesController() {
        super(null, null);
        this.dataObject = null;
    }

    GlobalVariablesController(DataObject dataObject) {
        super(Resource.fileOwnerQuery(dataObject.getPrimaryFile()), EqmtInfo.ActivePoe.GLOBAL);
        this.dataObject = dataObject;
        this.variables = read(dataObject.getPrimaryFile());
        addPropertyChangeListener(this);
    }

    private static List<VARIABLE> read(FileObject file) {
        try (InputStream in = file.getInputStream()) {
            VariablesList list = (VariablesList) JAXBContext.newInstance(VariablesList.class).createUnmarshaller().unmarshal(in);
            return list.getVARIABLE();
        } catch (IOException | JAXBException ex) {
            Exceptions.printStackTrace(ex);
            return null;
        }
    }

    /**
     * Writes the list to the file and clears the modified flag.
     */
    void save() throws IOException {
        if (variables == null) {
            throw new IOException("The variables file could not be read, so it is not written");
        }
        VariablesList list = new VariablesList();
        list.getVARIABLE().addAll(variables);
        try (OutputStream out = dataObject.getPrimaryFile().getOutputStream()) {
            Marshaller marshaller = JAXBContext.newInstance(VariablesList.class).createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            marshaller.marshal(list, out);
        } catch (JAXBException ex) {
            throw new IOException(ex);
        }
        dataObject.setModified(false);
    }

    /**
     * Every change of the list, undoable or quiet, is a change of the file.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (dataObject != null) {
            dataObject.setModified(true);
        }
    }

    @Override
    public List<VARIABLE> getVARIABLE() {
        return variables == null ? Collections.emptyList() : variables;
    }

    @Override
    public List<VARIABLE> getWritableVARIABLE() {
        return getVARIABLE();
    }

    /**
     * The device's initial (system) variables. The catalogue's initial variable entries carry no
     * tag, type or address yet, so no VARIABLE can be made of them.
     */
    @Override
    public List<VARIABLE> getInitialvalueVARIABLE() {
        return Collections.emptyList();
    }

    @Override
    public List<VARIABLE> getParameterVARIABLE() {
        return Collections.emptyList();
    }

    @Override
    public List<VARIABLE> getParameterVARIABLE(boolean filter) {
        return Collections.emptyList();
    }

    @Override
    public List<VARIABLE> getParametersForceReloadVARIABLE(boolean filter) {
        return Collections.emptyList();
    }

    /**
     * The structures of the resource by data type name, from the struct files its
     * StructListProvider lists.
     */
    public Map<String, STRUCTWrapper> getStructMap() {
        Map<String, STRUCTWrapper> map = new LinkedHashMap<>();
        StructListProvider provider = getResource() == null ? null : getResource().getLookup().lookup(StructListProvider.class);
        if (provider != null) {
            for (DataObject structFile : provider.getStructList()) {
                STRUCT struct = structFile.getLookup().lookup(STRUCT.class);
                if (struct != null) {
                    map.put(struct.getDatatype(), new STRUCTWrapper(struct));
                }
            }
        }
        return map;
    }

    @Override
    public void setResource(Resource resource) {
        this.boundResource = resource;
    }

    /**
     * @return the controller of the bound resource's "Global Variables.xtg", the file being
     * created empty when the resource has none; null when it cannot be had
     */
    @Override
    public ResourceLookup createResourceLookup() {
        try {
            FileObject folder = boundResource.getResourcePropertiesFolder();
            FileObject file = folder.getFileObject(GlobalVariablesDataObject.FILE_NAME);
            if (file == null) {
                file = folder.createData(GlobalVariablesDataObject.FILE_NAME);
                try (OutputStream out = file.getOutputStream()) {
                    out.write(EMPTY_FILE.getBytes("UTF-8"));
                }
            }
            return DataObject.find(file).getLookup().lookup(GlobalVariablesController.class);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
            return null;
        }
    }
}
