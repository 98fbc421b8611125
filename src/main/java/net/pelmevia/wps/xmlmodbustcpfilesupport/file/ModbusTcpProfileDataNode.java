/*
 * Shows a Modbus TCP profile file as a leaf node and attaches a controller that moves data between
 * the JAXB model, a wizard-style property bag and an editor panel. load takes the type, device,
 * firmware and profile name from the cached model and puts them into a WizardDescriptor with no
 * panels. It then hands that descriptor to readSettings, which fills the panel. store runs the
 * other way: storeSettings copies the panel into a fresh descriptor, and those values go into the
 * model. Nothing reaches disk until save marshals the model, so the working order is load, edit,
 * store, save.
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

import net.pelmevia.wps.xmleqmtapi.controller.EqmtInfo;
import net.pelmevia.wps.xmlmodbustcpapi.AbstractModbusTcpProfileController;
import net.pelmevia.wps.xmlmodbustcpapi.xmlclasses.profiles.ModbusTcpProfiles;
import net.pelmevia.wps.xmlmodbustcpfilesupport.file.ui.profile.ModbusTcpProfilePanel;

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
 * The class manage a modbus tcp profile file.
 */
public class ModbusTcpProfileDataNode extends DataNode implements PropertyChangeListener {
    

    public ModbusTcpProfileDataNode(ModbusTcpProfileDataObject dataObject, final Lookup lookup) {
        // Each node built here gets its own controller, whose model is read lazily on first use.
        this(dataObject, new ModbusTcpProfileController(dataObject), lookup);
    }
    
    public ModbusTcpProfileDataNode(ModbusTcpProfileDataObject dataObject, ModbusTcpProfileController controller, final Lookup lookup) {
        // The data object's lookup is searched first and the controller singleton second;
        // getController queries this merged lookup.
        super(dataObject, Children.LEAF, new ProxyLookup(lookup, Lookups.singleton(controller)));        
    }
    
    /**
     * Returns the first ModbusTcpProfileController in the merged lookup, normally the one given to
     * the constructor.
     */
    public ModbusTcpProfileController getController() {
        return this.getLookup().lookup(ModbusTcpProfileController.class);
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    public static class ModbusTcpWizardDescriptor implements WizardDescriptor.Panel<WizardDescriptor> {
        
        /**
         * Keys shared by readSettings, storeSettings, load and store; every value is a String, and
         * the type is held as a PROFILE_TYPE constant name.
         */
        public static final String PROP_TYPE = "PropType";
        public static final String PROP_DEVICE = "PropDevice";
        public static final String PROP_FIRMWARE = "PropFirmware";
        public static final String PROP_PROFILE_NAME = "PropProfileName";
        
        private final ChangeSupport support = new ChangeSupport(this);
        
        /**
         * Built on the first getComponent call and reused, so load and store act on the same
         * panel.
         */
        private ModbusTcpProfilePanel component;
        private boolean isValid = true;
        
        /**
         * Maps each device folder name to the names of its version folders whose modbusTcpSlave
         * attribute is Boolean true. It skips FunctionBlocks and leaves out devices with no such
         * version.
         */
        public static Map<String, List<String>> findModbusTcpSlaves() {
            final Map<String, List<String>> map = new HashMap<>();
            final FileObject devices = EqmtInfo.devices();
            for (FileObject device : devices.getChildren()) {
                final List<String> list = new ArrayList<>();
                if (!device.getName().equals("FunctionBlocks")) {
                    Enumeration<? extends FileObject> folders = EqmtInfo.versions(device.getName()).getFolders(false);
                    while (folders.hasMoreElements()) {
                        FileObject nextElement = folders.nextElement();
                        Boolean ModbusTcpSlave = (Boolean) nextElement.getAttribute("modbusTcpSlave");
                        if (ModbusTcpSlave != null && ModbusTcpSlave) {
                            list.add(nextElement.getNameExt());
                        }
                    }
                }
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
        public ModbusTcpProfilePanel getComponent() {
            if (component == null) {
                component = new ModbusTcpProfilePanel();
            }
            return component;
        }
        
        @Override
        public void readSettings(WizardDescriptor settings) {
            // The device map is rebuilt from the equipment folders on every call and is set before
            // the type and the selections below are applied.
            getComponent().getModbusTcpProfileTypeWeg().setDeviceMap(ModbusTcpProfileController.findModbusTcpSlaves());            
            // PROP_TYPE must hold the exact name of a PROFILE_TYPE constant: valueOf throws
            // NullPointerException for null and IllegalArgumentException for an unknown name,
            // before any selection is set.
            getComponent().setType(ModbusTcpProfilePanel.PROFILE_TYPE.valueOf((String) settings.getProperty(PROP_TYPE)));
            getComponent().getModbusTcpProfileTypeWeg().setSelectedDevice((String) settings.getProperty(PROP_DEVICE));
            getComponent().getModbusTcpProfileTypeWeg().setSelectedFirmware((String) settings.getProperty(PROP_FIRMWARE));
            getComponent().getModbusTcpProfileTypeOther().setProfileName((String) settings.getProperty(PROP_PROFILE_NAME));
        }
        
        @Override
        public void storeSettings(WizardDescriptor settings) {
            // The type is stored by its constant name, the form that readSettings turns back into
            // the enum.
            settings.putProperty(PROP_TYPE, getComponent().getType().name());
            settings.putProperty(PROP_DEVICE, getComponent().getModbusTcpProfileTypeWeg().getSelectedDevice());
            settings.putProperty(PROP_FIRMWARE, getComponent().getModbusTcpProfileTypeWeg().getSelectedFirmware());
            settings.putProperty(PROP_PROFILE_NAME, getComponent().getModbusTcpProfileTypeOther().getProfileName());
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
            // Listeners fire only on a real change of validation state; the source argument is not
            // passed on.
            if (oldState != newState) {
                support.fireChange();
            }
        }
    }
    
    public static class ModbusTcpProfileController extends ModbusTcpWizardDescriptor implements AbstractModbusTcpProfileController {
        
        /**
         * The data object whose primary file is read and overwritten; fixed for the controller's
         * lifetime.
         */
        private final DataObject dataObject;
        
        /**
         * Null until getModbusTcpProfiles first runs, then kept and never reloaded from disk.
         */
        private ModbusTcpProfiles model;
        /**
         * Set when the file could not be read, so that save does not write the fallback over it.
         */
        private boolean unreadable;
        
        public ModbusTcpProfileController(final DataObject dataObject) {
            this.dataObject = dataObject;
        }
        
        public ModbusTcpProfiles getModbusTcpProfiles() {
            if (model == null) {
                try (final InputStream input = dataObject.getPrimaryFile().getInputStream()) {
                    final JAXBContext jaxbContext = JAXBContext.newInstance(ModbusTcpProfiles.class);
                    final Unmarshaller unmarshal = jaxbContext.createUnmarshaller();
                    model = (ModbusTcpProfiles) unmarshal.unmarshal(input);
                } catch (IOException | JAXBException ex) {
                    // When the file cannot be read or parsed, the error is reported and a new model
                    // is typed WEG so that load's PROFILE_TYPE.valueOf gets a valid name; the other
                    // fields stay as the new object holds them. Save does not write it.
                    Exceptions.printStackTrace(ex);
                    model = new ModbusTcpProfiles();
                    model.setType(ModbusTcpProfilePanel.PROFILE_TYPE.WEG.name());
                    unreadable = true;
                }
            }
            return model;
        }
        
        @Override
        public void load() {
            // A WizardDescriptor with no panels serves only as a property map, so readSettings can
            // be reused to fill the panel.
            WizardDescriptor descriptor = new WizardDescriptor(new WizardDescriptor.Panel[]{});
            // Running the stored type through valueOf and name checks it: a missing type makes
            // load throw NullPointerException, and a type that is not a PROFILE_TYPE name throws
            // IllegalArgumentException.
            descriptor.putProperty(PROP_TYPE, ModbusTcpProfilePanel.PROFILE_TYPE.valueOf(getModbusTcpProfiles().getType()).name());
            descriptor.putProperty(PROP_DEVICE, getModbusTcpProfiles().getDevice());
            descriptor.putProperty(PROP_FIRMWARE, getModbusTcpProfiles().getFirmware());
            descriptor.putProperty(PROP_PROFILE_NAME, getModbusTcpProfiles().getProfileName());
            // Pushes the four values into the panel; readSettings applies its own type check again
            // here.
            readSettings(descriptor);
        }
        
        @Override
        public void store() {
            // A fresh descriptor collects the panel's current values through storeSettings.
            WizardDescriptor descriptor = new WizardDescriptor(new WizardDescriptor.Panel[]{});
            storeSettings(descriptor);
            // Only the cached model changes here; save must run afterwards to write it to the
            // file.
            getModbusTcpProfiles().setType((String) descriptor.getProperty(PROP_TYPE));
            getModbusTcpProfiles().setDevice((String) descriptor.getProperty(PROP_DEVICE));
            getModbusTcpProfiles().setFirmware((String) descriptor.getProperty(PROP_FIRMWARE));
            getModbusTcpProfiles().setProfileName((String) descriptor.getProperty(PROP_PROFILE_NAME));
        }
        
        @Override
        public void save() {
            // The getter is used, and is called before the file is opened for writing, so a save
            // before any load still writes the file's parsed content, and never the WEG fallback.
            final ModbusTcpProfiles profiles = getModbusTcpProfiles();
            if (unreadable) {
                Exceptions.printStackTrace(new IOException(dataObject.getPrimaryFile().getPath() + " could not be read, so it is not overwritten"));
                return;
            }
            // Overwrites the primary file with the cached model; try-with-resources closes the
            // stream and completes the write.
            try (final OutputStream output = dataObject.getPrimaryFile().getOutputStream()) {
                final JAXBContext jaxbContext = JAXBContext.newInstance(ModbusTcpProfiles.class);
                final Marshaller marshal = jaxbContext.createMarshaller();
                marshal.marshal(profiles, output);
            } catch (JAXBException | IOException ex) {
                // Errors are printed, not thrown, so callers get no signal that the save failed.
                Exceptions.printStackTrace(ex);
            }
        }
    }
    
}
