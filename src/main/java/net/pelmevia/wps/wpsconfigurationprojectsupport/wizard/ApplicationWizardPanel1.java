/*
 * Drives the first page of the new-application wizard. readSettings fills the visual panel from
 * the WizardDescriptor and from the installed equipment catalogue. Property changes raised by the
 * panel then cascade from device to versions to applications to application versions, and
 * storeSettings writes the final choices back as descriptor properties. The descriptor kept by
 * readSettings is shared state, because validation writes its error text into it, so readSettings
 * must run before any event triggers validation. The application lists come from
 * ApplicationWizardPresenter instances found in the lookup folder of each installed application
 * version.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.wizard;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.swing.event.ChangeListener;

import net.pelmevia.wps.xmleqmtapi.controller.EqmtInfo;
import net.pelmevia.wps.xmltagsandvariablesapi.controller.VariableUtils;

import org.netbeans.api.project.Project;
import org.openide.WizardDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.ChangeSupport;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.util.lookup.Lookups;

public class ApplicationWizardPanel1  implements WizardDescriptor.Panel<WizardDescriptor>, PropertyChangeListener{

    /**
     * The visual component that displays this panel. If you need to access the
     * component from this class, just use getComponent().
     */
    private ApplicationVisualPanel1 component;
    /**
     * Descriptor captured in readSettings. setMessage writes into it, so it must already be set
     * when checkValidity runs.
     */
    private WizardDescriptor model = null;
    
    // Data check
    private boolean isValid = false;
    /**
     * Error texts are read from the bundle of ResourceWizardPanel1 under the
     * ResourceVisualPanel1.ErrorN keys.
     */
    private ResourceBundle bundle = NbBundle.getBundle(ResourceWizardPanel1.class);
    
    // Get the visual component for the panel. In this template, the component
    // is kept separate. This can be more efficient: if the wizard is created
    // but never displayed, or not all panels are displayed, it is better to
    // create only those which really need to be visible.
    @Override
    public ApplicationVisualPanel1 getComponent(){
        // Built once on first use. Registering this panel as listener routes every property change
        // of the visual panel into propertyChange, which is where the cascades and validation
        // happen.
        if (component == null) {
            component = new ApplicationVisualPanel1();
            component.setPreferredSize(new Dimension(650, 460));
            component.addPropertyChangeListener(this);
        }
        return component;
    }
    
    @Override
    public HelpCtx getHelp(){
        return HelpCtx.DEFAULT_HELP;
    }
    
    @Override
    public boolean isValid(){
        // Returns the cached result. It is only recomputed inside propertyChange, so it starts as
        // false until a qualifying event arrives.
        return isValid;
    }
    
    @Override
    public void addChangeListener(ChangeListener l){
        support.addChangeListener(l);
    }
    
    @Override
    public void removeChangeListener(ChangeListener l){
        support.removeChangeListener(l);
    }
    /**
     * Notifies the wizard's listeners. fireChangeEvent uses it only when the validity flag
     * actually flips.
     */
    private final ChangeSupport support = new ChangeSupport(this);

    // You can use a settings object to keep track of state. Normally the
    // settings object will be the WizardDescriptor, so you can use
    // WizardDescriptor.getProperty & putProperty to store information entered
    // by the user.
    @Override
    public void readSettings(WizardDescriptor model){
        this.model = model;
        
        // The folder entered earlier in the wizard is kept when present. It is re-put unchanged so
        // the property is always set before the panel reads it.
        String folder = (String) model.getProperty("WizardPanel_configuration");

        // With no folder yet, the default is the parent of the directory of the project found in
        // the global selection context. Example: project at /work/cfg/Proj gives /work/cfg.
        if(folder == null){            
            Project project = Utilities.actionsGlobalContext().lookup(Project.class);
            FileObject projectFolder = project.getProjectDirectory();
        
            model.putProperty("WizardPanel_configuration", projectFolder.getParent().getPath());
        }
        else
        {
            model.putProperty("WizardPanel_configuration", folder);
        }
        
        // Path and configuration name are pushed first because checkValidity later resolves the
        // configuration folder from exactly these two panel values.
        getComponent().setPath((String)model.getProperty("WizardPanel_configuration"));
        getComponent().setConfiguration((String)model.getProperty("configuration.name"));
        
        // Finds all the devices that have applications
        ArrayList<String> devices = new ArrayList<>();
        // EqmtInfo.list(..., false) supplies candidate device names, and only those for which
        // hasApplication is true reach the device combo box.
        Arrays.asList(EqmtInfo.list(EqmtInfo.devices(), false)).forEach((device)-> {
           if(EqmtInfo.hasApplication(device))
             devices.add(device);
        });
        // Fills the device combo box
        getComponent().setDevices(devices.toArray(new String[devices.size()]));
        
        getComponent().setAppName((String)model.getProperty("resource.name"));  
        
        // Only an index of exactly 1 disables the application name field. A missing property or
        // any other index leaves it editable. The cast requires the stored value to be an Integer.
        if(model.getProperty("WizardPanel_contentSelectedIndex") != null)
        {
            if((int)model.getProperty("WizardPanel_contentSelectedIndex") == 1)
            {
                getComponent().disableAppName();
            }
        }
    }

    @Override
    public void storeSettings(WizardDescriptor model){
        // Copies the panel's current selections into the descriptor for later wizard steps.
        model.putProperty("configuration.name", getComponent().getCfgName()); 
        model.putProperty("resource.name", getComponent().getAppName()); 
        model.putProperty("device.name", getComponent().getDevice()); 
        model.putProperty("device.version", getComponent().getVersion()); 
        model.putProperty("application.version", getComponent().getAppVersion());
        // An application names no electrical ranges, so the catalogue is read at the version.
        model.putProperty("device.voltage", "");
        model.putProperty("device.current", "");
        model.putProperty("device.frequency", "");
        model.putProperty("WizardPanel_configuration", getComponent().getPath());              
        // Cleared first, so the property stays null unless a presenter entry's title matches the
        // selected application.
        model.putProperty("AppTemplateWizard_AppTemplate", null);
        
        String selectedApp = getComponent().getApp();
        // Resolves the presenter again from the lookup folder of the chosen device, device version
        // and application version, with the same argument pattern used in updateApps.
        FileObject fob = EqmtInfo.getAppPath(getComponent().getDevice(), getComponent().getVersion(), getComponent().getAppVersion(), null, null, null, true);
        String path = fob.getPath();
        
        Lookup pathLkp = Lookups.forPath(path);
        ApplicationWizardPresenter aAppTemplate = pathLkp.lookup(ApplicationWizardPresenter.class);
        
        List<ApplicationListBuilder.AppTemplate> listApps = aAppTemplate.getApplicationList();
        listApps.stream().forEach( (app) -> {
            // Titles are compared exactly. If several entries share a title, the last match
            // overwrites earlier ones. An empty template stores null, otherwise the template
            // folder path.
            if(app.getTitle().equals(selectedApp))
            {
                if(app.isEmpty())
                {
                    model.putProperty("AppTemplateWizard_AppTemplate", null);
                }
                else
                {
                    model.putProperty("AppTemplateWizard_AppTemplate", app.getAppFolder().getPath());
                }
            }
        });
    }
    
    // To validate.
    @Override
    public void propertyChange(PropertyChangeEvent evt){
        // Events without a property name are ignored entirely, including for validation.
        if(null != evt.getPropertyName()) {
            switch (evt.getPropertyName()) {
                // A new device replaces the version list and then reloads the applications for the
                // selected version.
                case "PropChangedDevice":
                     if(getComponent().getDevice() != null)
                     {
                         // Device changed, so update the versions and applications.
                         String[] versions = EqmtInfo.listIfHas(EqmtInfo.versions(getComponent().getDevice()), true, "device", null);
                         getComponent().setVersions(versions);
                         // Selects the last entry of the returned list; for example versions
                         // {"1.0", "2.0"} select "2.0".
                         getComponent().setVersion(versions[versions.length-1]);
                         updateApps(getComponent().getDevice(), getComponent().getVersion(), false, null);
                     }
                     break;
                case "PropChangedVersion":
                     // A version change only rebuilds the application map; the device list is
                     // untouched.
                     updateApps(getComponent().getDevice(), getComponent().getVersion(), false, null);
                     break;
                case "PropChangedApp":
                     
                     // Reads the name-to-versions map built by updateApps, so the versions shown
                     // always belong to the last device and version loaded.
                     Map<String, String[]> appData = getComponent().getAppData();
                     getComponent().setAppVersions(appData.get(getComponent().getApp()));
                     break;
                default:
                    break;
            }
            
            // Validity is recomputed only when the event carries a non-null old value. Events with
            // a null old value update the combo boxes but leave isValid unchanged.
            if(evt.getOldValue() != null)
            {
                boolean oldState = isValid;
                isValid = checkValidity();
                fireChangeEvent(this, oldState, isValid);
            }
        }
    }
    
    /**
     * Fires one change event only when validity flips. Repeated edits that keep the same state
     * notify nobody. The source argument is not used.
     */
    protected final void fireChangeEvent(Object source, boolean oldState, boolean newState) {
        if(oldState != newState) {
            support.fireChange();
        }
    }
    
    private boolean checkValidity()
    {
        boolean valid = true;
        
        // Resolves the folder typed in the panel as a FileObject. The configuration subfolder is
        // then looked up inside it.
        FileObject projectDir = FileUtil.toFileObject(FileUtil.normalizeFile(new File(getComponent().getPath())));
        
        // Load all resources within the configuration folder
        List<String> resourceNames = new ArrayList<>();
        // Collects the upper-cased names of subfolders of <path>/<configuration>, making the
        // duplicate check case-insensitive. If that folder does not exist the list stays empty,
        // and no name is rejected as a duplicate.
        FileObject configDir = projectDir == null ? null : projectDir.getFileObject(getComponent().getCfgName());
        if(configDir != null){
            Enumeration<? extends FileObject> resourceFolders = configDir.getFolders(false);
            while(resourceFolders.hasMoreElements())
            {
                FileObject resourceFolder = resourceFolders.nextElement();
                resourceNames.add(resourceFolder.getName().toUpperCase());
            }
        }
        
        // Checks run in order and the first failure sets the message. Example: an existing folder
        // "Motor1" and the name "motor1" both become "MOTOR1", so Error3 is shown. The name " App"
        // gets Error6. Passing every check clears the message.
        if(getComponent().getAppName().length() < 1)
        {
            setMessage(bundle.getString("ResourceVisualPanel1.Error1"));
            valid = false;
        }
        else{
            if(resourceNames.contains(getComponent().getAppName().toUpperCase()))
            {
                setMessage(bundle.getString("ResourceVisualPanel1.Error3"));                
                valid = false;
            }
            else
            {
                // Test if name starts or ends with space
                if(getComponent().getAppName().startsWith(" ") || getComponent().getAppName().endsWith(" "))
                {
                    setMessage(bundle.getString("ResourceVisualPanel1.Error6"));                
                    valid = false;
                }
                else
                {
                    // Name must be a valid file name
                    if(!VariableUtils.isValidFileName(getComponent().getAppName()))
                    {
                        setMessage(bundle.getString("ResourceVisualPanel1.Error7"));                
                        valid = false;
                    }
                    else                    
                        setMessage(null);
                }
            }
        }
        return valid;
    }
    
    /**
     * Passing null clears the error line shown by the wizard.
     */
    private void setMessage(String message)
    {
        model.putProperty("WizardPanel_errorMessage", message);
    }
    
    
    /**
     * Rebuilds the application map: each application title maps to the application versions that
     * offer it. The map is a HashMap, so the combo box order and the first application whose
     * versions are shown follow its key order, not the version order. insertDev and devices only
     * matter when insertDev is true.
     */
    private void updateApps(String dev, String ver, Boolean insertDev, ArrayList<String> devices){
        
        // Keeps only application versions that carry an ApplicationWizardPresenter.instance entry.
        String[] appVersions = EqmtInfo.listIfHas(EqmtInfo.apps(dev, ver), true, "ApplicationWizardPresenter.instance", null);
        Map<String, String[]> appData = new HashMap<>();
            
        // Iterate through the installed versions of the application
        for(String v : appVersions)
        {
            // Each application version has its own lookup folder, whose presenter lists the
            // application templates for that version.
            FileObject fob = EqmtInfo.getAppPath(dev, ver, v, null, null, null, true);
            String path = fob.getPath();

            Lookup pathLkp = Lookups.forPath(path);
            ApplicationWizardPresenter aAppTemplate = pathLkp.lookup(ApplicationWizardPresenter.class);
            
            // Versions whose folder yields no presenter add nothing to the map.
            if (aAppTemplate != null){    
                // Inserts the device, in case this is the first application
                if(insertDev)
                    devices.add(dev);
                
                // Clear the application combo box
                getComponent().clearApps();    

                List<ApplicationListBuilder.AppTemplate> listApps = aAppTemplate.getApplicationList();
                List<String> apps = listApps.stream().map(app -> app.getTitle()).collect(Collectors.toList());
                        
                // Iterate through the applications
                for(String a : apps)
                {
                    // Fill a map of key/value (application name / versions)
                    if(appData.get(a) == null)
                    {
                        // First sighting of a title starts a one-element array.
                        String[] versions = {v};
                        appData.put(a, versions);
                    }
                    else
                    {
                        // This application is already in the map, so add the new version 
                        // to the existing array
                        String[] versions = appData.get(a);                        
                        // A title seen again gets the new version appended. Example: "Pump" found
                        // under "1.0" and then "1.1" ends as {"1.0", "1.1"}, in the order
                        // listIfHas returned the versions.
                        String[] newVersions = new String[versions.length + 1];
                        System.arraycopy(versions, 0, newVersions, 0, versions.length);
                        newVersions[newVersions.length-1] = v;
                        appData.replace(a, newVersions);
                    }
                }                
            }                        
        }
        // Store the map in the component
        getComponent().setAppData(appData);             
              
        // Set the applications in the combobox
        getComponent().setApps(appData.keySet().toArray(new String[0]));
            
        // Get the versions of the first installed application
        getComponent().setAppVersions(appData.isEmpty() ? new String[0] : appData.get(appData.keySet().toArray(new String[0])[0]));                   
    }
}
