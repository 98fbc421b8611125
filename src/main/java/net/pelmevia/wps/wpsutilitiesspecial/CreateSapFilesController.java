/*
 * Backs the Create SAP Files panel and validates it. load fills the fields from the resource,
 * saves pending edits of the main parameter file and sets the application version from a
 * device-dependent parameter. Each "PropUpdateOutput" property change from the panel runs
 * checkValidity and then either regenerates the output file names or clears them. Every such
 * change fires a ChangeEvent, which lets the dialog enable or disable OK. load must run before any
 * property change because checkValidity reads the stored resource. store turns the final field
 * values into a CreateSapFilesModel.
 */
package net.pelmevia.wps.wpsutilitiesspecial;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.event.ChangeListener;

import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.xmlparametersapi.AbstractConfigUserParameter;
import net.pelmevia.wps.xmlparametersapi.UserParameterProvider;

import org.openide.cookies.SaveCookie;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.nodes.Node;
import org.openide.util.ChangeSupport;
import org.openide.util.Exceptions;

public class CreateSapFilesController implements PropertyChangeListener {

    /**
     * Created lazily by getComponent and kept for the controller's lifetime.
     */
    private CreateSapFilesPanel component;
    /**
     * The current that the names are made from; the unescaped dot matches any single character, so
     * it needs two digit runs separated by one character. The check and the naming share it.
     */
    private static final Pattern CURRENT = Pattern.compile("\\d+.\\d+");
    private final ChangeSupport support;
    private Resource resource;

    public CreateSapFilesController() {
        support = new ChangeSupport(this);
    }

    public void addChangeListener(ChangeListener listener) {
        support.addChangeListener(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        support.removeChangeListener(listener);
    }

    /**
     * The panel is built on first use and this controller registers as its property listener only
     * then, so repeated calls never add a second listener.
     */
    public CreateSapFilesPanel getComponent() {
        if (component == null) {
            component = new CreateSapFilesPanel();
            component.addPropertyChangeListener(this);
        }
        return component;
    }

    public void load(Resource resource) {
        this.resource = resource;
        // Bind data from settings to UI
        getComponent().setApplicationName(resource.getName());
        getComponent().setDevice(resource.getProperties().getDeviceName());
        getComponent().setVoltage(resource.getProperties().getDeviceVoltage());
        getComponent().setCurrent(resource.getProperties().getDeviceCurrent());
        getComponent().setOutputFolder(resource.getResourceWorkFolder().getPath());
        
        try {
            // Saves any unsaved edits of the main parameter file before export, when its node
            // offers a SaveCookie. A failed save is only printed; with no main parameter file there
            // is nothing to save.
            Node node = resource.getMainParameter() == null ? Node.EMPTY : DataObject.find(resource.getMainParameter()).getNodeDelegate();
            SaveCookie cookie;
            if ((cookie = node.getLookup().lookup(SaveCookie.class)) != null) {
                try {
                    cookie.save();
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        } catch (DataObjectNotFoundException ex) {
            Exceptions.printStackTrace(ex);
        }
        
        String deviceName = resource.getProperties().getDeviceName();
        // Chooses which parameter id holds the application version: P1010 for CFW500, P2500 for
        // CFW900 and P910 for any other device.
        final String appVersion = deviceName.equals("CFW500") ? "P1010" : deviceName.equals("CFW900") ? "P2500" : "P910";
        resource.getLookup().lookup(AbstractConfigUserParameter.class).getConfigUserParameters().getConfigUserParameter()
                .stream()
                .filter(p -> p.getParameterRef().equals(appVersion))
                .findFirst()
                .ifPresent(p -> getComponent().setApplicationVersion(String.format(Locale.US, 
                                                                                    "%." + p.getDecimalDigits() + "f", 
                                                                                    p.getDefaultValue().longValue() / Math.pow(10, p.getDecimalDigits()))));
        getComponent().setParameterVersion("1.00");
        
        // fireChange if the current data is not valid:
        if (!valid) {
            support.fireChange();
        }
    }

    /**
     * The current-and-voltage checkbox becomes the model's dependsOnModel flag, and the action
     * uses it to decide whether model-dependent parameters are written.
     */
    public CreateSapFilesModel store() {
        // Extract data from UI and return it as a settings object:
        return new CreateSapFilesModel(
                getComponent().getParameterFilename(),
                getComponent().getApplicationFilename(),
                getComponent().getOutputFolder(),
                getComponent().isCurrenteAndVoltageSelected());
    }

    // We keep isValid as a piece of state we can access conveniently:
    private boolean valid = true;

    public boolean isValid() {
        return valid;
    }

    /**
     * Runs the checks in order and keeps the message of the first failure, since the later checks
     * are skipped once valid is false. The exception is voltage and current: both are tested, so
     * if both fail, the current message overwrites the voltage message.
     */
    public boolean checkValidity() {
        valid = true;
        getComponent().setMessage("");
        try {
            // Fails when there is no main parameter file, or it is no longer valid or holds no user
            // parameters.
            if(resource.getMainParameter() == null || !resource.getMainParameter().isValid() || 
            DataObject.find(resource.getMainParameter())
                      .getNodeDelegate().getLookup()
                      .lookup(UserParameterProvider.class).getUserParameters().getUserParameter().isEmpty()){
                valid = false;
                getComponent().setMessage("Parameter file not found");
            }
        } catch (DataObjectNotFoundException ex) {
            valid = false;
            getComponent().setMessage(ex.getMessage());
        }
        if(valid){
            // Any child of the work folder counts; the entries are not checked to be binaries.
            FileObject[] binFiles = resource.getResourceWorkFolder().getChildren();
            if(!(binFiles.length > 0)){
                valid = false;
                getComponent().setMessage("Binary files not found");
            }
        }
        if (valid && getComponent().getApplicationName().isBlank()) {
            getComponent().setMessage("Client or Application field cannot be empty");
            valid = false;
        }
        if (valid && getComponent().isCurrenteAndVoltageSelected()) {
            // The voltage only requires at least one digit somewhere in the text, so "380V" passes;
            // the current requires the two digit runs that fillOutputFiles names it from.
            Pattern pattern = Pattern.compile("\\d+");
            Matcher matcher = pattern.matcher(getComponent().getVoltage());
            if (!matcher.find()) {
                valid = false;
                getComponent().setMessage("Invalid voltage");
            }
            matcher = CURRENT.matcher(getComponent().getCurrent());
            if (!matcher.find()) {
                valid = false;
                getComponent().setMessage("Invalid current");
            }
        }
        if (valid && getComponent().getApplicationVersion().isBlank()) {
            getComponent().setMessage("Application version field cannot be empty");
            valid = false;
        }
        if (valid && getComponent().getParameterVersion().isBlank()) {
            getComponent().setMessage("Parameter version field cannot be empty");
            valid = false;
        }
        return valid;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Other property names are ignored and fire no change.
        if (evt.getPropertyName().equals("PropUpdateOutput")) {
            if (checkValidity()) {
                fillOutputFiles();
            }else{
                getComponent().setApplicationFilename("");
                getComponent().setParameterFilename("");
            }
            support.fireChange();
        }
    }
    
    /**
     * Builds lowercase names from application, device, optional voltage and current, and version.
     * For example, "Pump", "CFW500", voltage "220/380V", current "10.5A", application version
     * "1.02" and parameter version "1.00" give "pump-cfw500-220_380-10_5-v1_02-app" and
     * "pump-cfw500-220_380-10_5-v1_00-par". Only the first two digit runs of the voltage are used,
     * joined by "_".
     */
    public void fillOutputFiles(){
            String voltageAndCurrent = "";
            if(getComponent().isCurrenteAndVoltageSelected()){
                Pattern pattern = Pattern.compile("\\d+");
                Matcher matcher = pattern.matcher(getComponent().getVoltage());
                matcher.find();
                voltageAndCurrent += matcher.group();
                if(matcher.find()){
                    voltageAndCurrent += "_" + matcher.group();
                }
                voltageAndCurrent += "-";
                // Only a literal '.' of the CURRENT match is turned into '_'.
                matcher = CURRENT.matcher(getComponent().getCurrent());
                matcher.find();
                voltageAndCurrent += matcher.group().replace('.', '_');
                voltageAndCurrent += "-";
            }
            String baseName = getComponent().getApplicationName() + "-" + getComponent().getDevice() + "-" + voltageAndCurrent;
            getComponent().setApplicationFilename((baseName + "v" + getComponent().getApplicationVersion().replace('.', '_') + "-app").toLowerCase());
            getComponent().setParameterFilename((baseName + "v" + getComponent().getParameterVersion().replace('.', '_') + "-par").toLowerCase());
    }

}
