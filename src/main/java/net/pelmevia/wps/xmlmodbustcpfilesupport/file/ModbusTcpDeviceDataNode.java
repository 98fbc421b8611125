/*
 * Shows a Modbus TCP device file as a leaf node and pairs it with a controller that reads and
 * writes the file's XML through JAXB. Each node builds its own controller and merges it into the
 * node's lookup, and getController fetches it back from there. The controller extends the wizard
 * panel class, so one object supplies the lazily created editor panel and also owns the cached
 * model. The model is unmarshalled on first request and kept, and save marshals that cached object
 * back over the primary file.
 */
package net.pelmevia.wps.xmlmodbustcpfilesupport.file;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeListener;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.xmleqmtapi.controller.EqmtInfo;
import net.pelmevia.wps.xmlmodbustcpapi.AbstractModbusTcpDeviceController;
import net.pelmevia.wps.xmlmodbustcpapi.xmlclasses.device.ModbusTcpDevice;
import net.pelmevia.wps.xmlmodbustcpfilesupport.file.ui.device.ModbusTcpDeviceMainPanel;
import net.pelmevia.wps.xmltagsandvariablesapi.GlobalVariables;

import org.openide.WizardDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataNode;
import org.openide.loaders.DataObject;
import org.openide.nodes.Children;
import org.openide.util.ChangeSupport;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

/**
 * The class manage a modbus tcp device file.
 */
public class ModbusTcpDeviceDataNode extends DataNode implements PropertyChangeListener {

    /**
     * Default constructor.
     * @param dataObject
     * @param lookup 
     */
    public ModbusTcpDeviceDataNode(ModbusTcpDeviceDataObject dataObject, final Lookup lookup) {
        // A fresh controller is built for each node made this way; its model is not read until
        // something first asks for it.
        this(dataObject, new ModbusTcpDeviceController(dataObject), lookup);
    }

    /**
     * Constructor used to work with a controller.
     * @param dataObject
     * @param controller
     * @param lookup 
     */
    public ModbusTcpDeviceDataNode(ModbusTcpDeviceDataObject dataObject, ModbusTcpDeviceController controller, final Lookup lookup) {
        // The given lookup is searched first and the singleton holding the controller second;
        // getController queries this merged lookup.
        super(dataObject, Children.LEAF, new ProxyLookup(lookup, Lookups.singleton(controller)));        
    }

    /**
     * @return Returns the instance of ModbusTcpDeviceController.
     */
    public ModbusTcpDeviceController getController() {
        // Returns the first ModbusTcpDeviceController found in the merged lookup, which is the
        // constructor's controller unless the outer lookup already holds one.
        return this.getLookup().lookup(ModbusTcpDeviceController.class);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * This is a controller class, usually it have all information and business
     * used in some type of wizard.
     */
    public static class ModbusTcpWizardDescriptor implements WizardDescriptor.Panel<WizardDescriptor> {

        /**
         * Keys under which wizard settings hold the chosen type, device, firmware and profile name
         * as Strings.
         */
        public static final String PROP_TYPE = "PropType";
        public static final String PROP_DEVICE = "PropDevice";
        public static final String PROP_FIRMWARE = "PropFirmware";
        public static final String PROP_PROFILE_NAME = "PropProfileName";

        /**
         * Listener registry behind addChangeListener and removeChangeListener; fired events name
         * this panel as their source.
         */
        private final ChangeSupport support = new ChangeSupport(this);

        /**
         * Created on the first getComponent call and reused after that.
         */
        private ModbusTcpDeviceMainPanel component;
        private boolean isValid = true;

        /**
         * Builds a map from each device folder name to the names, with extension, of its version
         * folders marked as Modbus TCP slaves. For example, device A with version folders v1
         * (modbusTcpSlave true) and v2 (no attribute) gives {A=[v1]}.
         */
        public static Map<String, List<String>> findModbusTcpSlaves() {
            final Map<String, List<String>> map = new HashMap<>();
            final FileObject devices = EqmtInfo.devices();
            for (FileObject device : devices.getChildren()) {
                final List<String> list = new ArrayList<>();
                // The FunctionBlocks entry is skipped, and because its list stays empty it never
                // reaches the map.
                if (!device.getName().equals("FunctionBlocks")) {
                    // getFolders(false) lists only the direct subfolders of the device's versions
                    // folder, not nested ones.
                    Enumeration<? extends FileObject> folders = EqmtInfo.versions(device.getName()).getFolders(false);
                    while (folders.hasMoreElements()) {
                        FileObject nextElement = folders.nextElement();
                        Boolean ModbusTcpSlave = (Boolean) nextElement.getAttribute("modbusTcpSlave");
                        // A missing attribute comes back as null and counts as false; only an
                        // explicit Boolean true adds the folder.
                        if (ModbusTcpSlave != null && ModbusTcpSlave) {
                            list.add(nextElement.getNameExt());
                        }
                    }
                }
                // Devices with no slave versions are left out, so every list in the result is
                // non-empty.
                if (!list.isEmpty()) {
                    map.put(device.getName(), list);
                }
            }
            return map;
        }

        /**
         * @return Return the associated component.
         */
        @Override
        public ModbusTcpDeviceMainPanel getComponent() {
            if (component == null) {
                component = new ModbusTcpDeviceMainPanel();
            }
            return component;
        }

        /**
         * Shows the device that storeSettings left in the settings, if any.
         */
        @Override
        public void readSettings(WizardDescriptor settings) {
            Object device = settings.getProperty(ModbusTcpDevice.class.getName());
            if (device instanceof ModbusTcpDevice) {
                getComponent().load((ModbusTcpDevice) device);
            }
        }

        /**
         * Leaves the device typed in the panel in the settings, for the new file.
         */
        @Override
        public void storeSettings(WizardDescriptor settings) {
            ModbusTcpDevice device = new ModbusTcpDevice();
            getComponent().store(device);
            settings.putProperty(ModbusTcpDevice.class.getName(), device);
        }

        /**
         * @return Returns true if the associated component is valid.
         */
        @Override
        public boolean isValid() {
            return isValid;
        }

        @Override
        public HelpCtx getHelp() {
            return HelpCtx.DEFAULT_HELP;
        }

        @Override
        public void addChangeListener(ChangeListener l) {
            support.addChangeListener(l);
        }

        @Override
        public void removeChangeListener(ChangeListener l) {
            support.removeChangeListener(l);
        }

        /**
         * Call this method to notify relevant listeners.
         * @param source the apparent event source
         * @param oldState old validation state
         * @param newState new validation state
         */
        protected final void fireChangeEvent(Object source, boolean oldState, boolean newState) {
            // Listeners are told only when the validation state actually flips. The source
            // argument is not passed on, because ChangeSupport always reports this panel.
            if (oldState != newState) {
                support.fireChange();
            }
        }
    }

    /**
     * This is a controller class, usually it have all information and business
     * used to read and write the JAXB model.
     */
    public static class ModbusTcpDeviceController extends ModbusTcpWizardDescriptor implements AbstractModbusTcpDeviceController {

        /**
         * The data object whose primary file this controller reads and writes; fixed for the
         * controller's lifetime.
         */
        private final DataObject dataObject;
        /**
         * Null until getModbusTcpDevice first runs and never reset after that, so later changes to
         * the file on disk are not seen by this controller.
         */
        private ModbusTcpDevice model;
        /**
         * Set when the file could not be read, so that save does not write the empty model over it.
         */
        private boolean unreadable;

        /**
         * Default constructor.
         * @param dataObject 
         */
        public ModbusTcpDeviceController(final DataObject dataObject) {
            this.dataObject = dataObject;
        }

        /**
         * @return Returns the current resource.
         */
        public Resource getResource() {
            // Resolves the resource that owns the primary file; getGlobalVariables builds on this.
            return Resource.fileOwnerQuery(dataObject.getPrimaryFile());
        }

        /**
         * @return Returns the current global variables.
         */
        public GlobalVariables getGlobalVariables() {
            // Looks for GlobalVariables in the owning resource's lookup; Lookup.lookup returns
            // null when none is registered.
            return getResource().getLookup().lookup(GlobalVariables.class);
        }

        /**
         * @return Returns the current model.
         */
        public ModbusTcpDevice getModbusTcpDevice() {
            if (model == null) {
                // try-with-resources closes the input stream whether unmarshalling succeeds or
                // fails.
                try (final InputStream input = dataObject.getPrimaryFile().getInputStream()) {

                    // A new JAXBContext is created on each read and each save rather than shared.
                    final JAXBContext jaxbContext = JAXBContext.newInstance(ModbusTcpDevice.class);
                    final Unmarshaller unmarshal = jaxbContext.createUnmarshaller();
                    model = (ModbusTcpDevice) unmarshal.unmarshal(input);
                } catch (IOException | JAXBException ex) {
                    // Unreadable or missing file: the error is reported and an empty model is
                    // used, which save does not write.
                    Exceptions.printStackTrace(ex);
                    model = new ModbusTcpDevice();
                    unreadable = true;
                }
            }
            return model;
        }

        @Override
        public void load() {
            getComponent().load(getModbusTcpDevice());
        }

        @Override
        public void store() {
            getComponent().store(getModbusTcpDevice());
        }

        @Override
        public void save() {
            // The getter is used instead of the field, and is called before the file is opened for
            // writing, so saving before any read first loads the file, or the empty fallback model.
            final ModbusTcpDevice device = getModbusTcpDevice();
            if (unreadable) {
                Exceptions.printStackTrace(new IOException(dataObject.getPrimaryFile().getPath() + " could not be read, so it is not overwritten"));
                return;
            }
            // The stream from getOutputStream replaces the file's content, and closing it through
            // try-with-resources completes the write.
            try (final OutputStream output = dataObject.getPrimaryFile().getOutputStream()) {
                final JAXBContext jaxbContext = JAXBContext.newInstance(ModbusTcpDevice.class);
                final Marshaller marshal = jaxbContext.createMarshaller();
                // Writes the model fetched above.
                marshal.marshal(device, output);
            } catch (JAXBException | IOException ex) {
                // Failures are only printed, not thrown, so callers cannot tell whether the save
                // succeeded.
                Exceptions.printStackTrace(ex);
            }
        }
        
        
        @Override
        public boolean isValid() {
            return super.isValid();
        }
    }

}
