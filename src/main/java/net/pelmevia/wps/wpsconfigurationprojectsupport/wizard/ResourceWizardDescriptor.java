/*
 * Builds a NetBeans wizard for creating a device, either inside the project selected in the global
 * context or under a remembered or default projects folder. An inner iterator drives its panels.
 * The descriptor seeds the model properties, hands the iterator to setPanelsAndSettings and
 * listens to its own "RunStartup" property, while the iterator listens to the descriptor's
 * "resource.type" to swap panels. Every query on the iterator rebuilds the visible panel sequence
 * from the static RESOURCE_TYPE, the current index and the device name and version stored by the
 * second panel, and it appends startup, auto-tuning and template panels found through a lookup
 * path. A change fired through the iterator's ChangeSupport makes the wizard read that sequence
 * again.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.wizard;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

import net.pelmevia.wps.wpsprojectapi.project.utils.ConfigurationUtil;
import net.pelmevia.wps.wpsprojectapi.wizard.AbstractAppTemplate;
import net.pelmevia.wps.wpsprojectapi.wizard.AbstractAutoTuning;
import net.pelmevia.wps.wpsprojectapi.wizard.AbstractStartup;
import net.pelmevia.wps.xmleqmtapi.controller.EqmtInfo;

import org.netbeans.api.project.Project;
import org.openide.WizardDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.ChangeSupport;
import org.openide.util.Lookup;
import org.openide.util.NbPreferences;
import org.openide.util.Utilities;
import org.openide.util.lookup.Lookups;

/**
 * Wizard to create a new device.
 *
 */
public class ResourceWizardDescriptor extends WizardDescriptor implements PropertyChangeListener{

    public static final String PROP_CONFIGURATION_SET = "WizardPanel_configuration";

    /**
     * Holds the same key string as PROP_CONFIGURATION_SET, so both constants read and write one
     * property value.
     */
    public static final String PROP_PATH = "WizardPanel_configuration";

    public static final String HAS_CONFIGURATION = "WizardPanel_hasConfiguration";

    public static final String OVERRIDE_CONFIGURATION = "WizardPanel_overrideConfiguration";

    public static final String NEW_RESOURCE_PREFERENCE = "NewResourcePreference";
    
    public static final String PROP_COMMUNICATION_SUPPORT="PropConnectionClient";
    
    private final ResourceWizardDescriptorIterator resourceWizDescIterator;
    
    public static final String TYPE_APP="application";
    public static final String TYPE_RSC="resource";
    public static final String TYPE_ANY="any";
    
    /**
     * Static and non-final, so the current panel type is shared by every descriptor and iterator
     * in the JVM rather than kept per wizard; the iterator sets it to TYPE_RSC when it first
     * builds its panels and switches it on resource.type changes.
     */
    public static String RESOURCE_TYPE;
   
    
    /**
     * Both branches store their properties before any listener of this class is registered, so
     * none of these puts reaches either propertyChange handler; the iterator must exist before
     * setPanelsAndSettings, and this descriptor registers itself last.
     */
    public ResourceWizardDescriptor(boolean isResource) {
        if(isResource)
        {
            // Requires a Project in the global action context; the configuration name is the
            // project folder's name and the configuration set is that folder's parent.
            Project project = Utilities.actionsGlobalContext().lookup(Project.class);
            FileObject projectFolder = project.getProjectDirectory();            
            putProperty("configuration.name", projectFolder.getNameExt());
            putProperty(HAS_CONFIGURATION, Boolean.TRUE);
            putProperty(PROP_CONFIGURATION_SET, projectFolder.getParent().getPath());
            putProperty("resource.type", TYPE_RSC);
        }
        else
        {
            // Reads the stored folder preference, defaulting to the projects root path; if that
            // folder no longer exists on disk, the projects root FileObject is used instead.
            File projectPreference = new File(NbPreferences.forModule(ResourceWizardDescriptor.class).get(NEW_RESOURCE_PREFERENCE, ConfigurationUtil.getFileProjectsRoot().getPath()));
            FileObject projectFolder = projectPreference.exists() ? FileUtil.toFileObject(projectPreference) : ConfigurationUtil.getProjectsRoot();

            putProperty(HAS_CONFIGURATION, Boolean.FALSE);
            putProperty("configuration.name", "");
            putProperty(PROP_CONFIGURATION_SET, projectFolder.getPath());
            putProperty("resource.type", TYPE_ANY);
        }
        putProperty(OVERRIDE_CONFIGURATION, Boolean.FALSE);        
        resourceWizDescIterator = new ResourceWizardDescriptorIterator(this);
        setPanelsAndSettings(resourceWizDescIterator, this);
        addPropertyChangeListener(this);
    }
    
    /**
     * Rebuilding through initPanels also updates total, so comparing the old count with the new
     * size detects whether the RunStartup flag added or removed the auto-tuning step; e.g. four
     * steps (three base plus startup) with an auto-tuning panel available become five when
     * RunStartup turns true, so a change is fired and the wizard re-reads the panels.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
            if(evt.getPropertyName().equals("RunStartup"))
            {
                int totalOld = resourceWizDescIterator.getTotal();
                int totalNew = resourceWizDescIterator.initPanels().size();
                if(totalOld != totalNew) resourceWizDescIterator.getSupport().fireChange();
            }
        }

    
       /**
     * A panel configuration iterator for the new configurations.
     */
    public class ResourceWizardDescriptorIterator implements WizardDescriptor.Iterator, PropertyChangeListener {

        /**
         * Master list of panel instances: created once with the three resource panels, then edited
         * by propertyChange and extended by initPanels with looked-up panels; the visible sequence
         * is a filtered view of it.
         */
        private List<WizardDescriptor.Panel<WizardDescriptor>> panels;
        /**
         * Position in the visible sequence returned by initPanels, not in the master list; starts
         * at 0.
         */
        private int current_index;
        private final WizardDescriptor model;
        private final ChangeSupport support = new ChangeSupport(this);
        /**
         * Size of the last sequence built by initPanels, read by the descriptor to detect a change
         * in step count.
         */
        private int total;
       

        public ResourceWizardDescriptorIterator(WizardDescriptor model) {
            super();
            total = 0;
            this.model = model;
            // Resolves to the enclosing descriptor's addPropertyChangeListener, so this iterator
            // receives the descriptor's property changes such as resource.type.
            addPropertyChangeListener(this);
        }

        
        public ChangeSupport getSupport(){
           return this.support;
        }
        
        public int getTotal() {
            return total;
        }

        /**
         * Called from current, name and hasNext, so the sequence is recomputed on every wizard
         * query and reflects the latest model properties.
         */
        private  List<WizardDescriptor.Panel<WizardDescriptor>> initPanels() {                   
            
            if (panels == null) {
                panels = new ArrayList<>();

                panels.add(new ResourceWizardPanel1());
                panels.add(new ResourceWizardPanel2());
                panels.add(new ResourceWizardPanel3());
               
                // The shared type is reset to resource whenever the master list is first created.
                setType(TYPE_RSC);
                String[] steps = new String[panels.size()];
                // Each base panel's component gets its own step index and the full step-name
                // array, so the wizard shows a numbered step list beside it.
                for (int i = 0; i < panels.size(); i++) {
                    Component c = panels.get(i).getComponent();
                    steps[i] = c.getName();
                    if (c instanceof JComponent) {
                        JComponent jc = (JComponent) c;
                        // Sets step number of a component
                        jc.putClientProperty(WizardDescriptor.PROP_CONTENT_SELECTED_INDEX, i);
                        // Sets steps names for a panel
                        jc.putClientProperty(WizardDescriptor.PROP_CONTENT_DATA, steps);
                        // Turn on subtitle creation
                        jc.putClientProperty(WizardDescriptor.PROP_AUTO_WIZARD_STYLE, Boolean.TRUE);
                        // Show steps on the left side with the image on the background
                        jc.putClientProperty(WizardDescriptor.PROP_CONTENT_DISPLAYED, Boolean.TRUE);
                        // Turn on numbering of all steps
                        jc.putClientProperty(WizardDescriptor.PROP_CONTENT_NUMBERED, Boolean.TRUE);
                    }
                }
            }
            
            List<String> panelsSeq = new ArrayList<>();
            List<WizardDescriptor.Panel<WizardDescriptor>> panelsNew = new ArrayList<>();
            
             // Resource type shows the three base panels; any other type shows only the first two,
             // which after a first switch to application are ResourceWizardPanel1 and
             // ApplicationWizardPanel1.
             if(getType().equals(TYPE_RSC))
             {
                panelsSeq.add(panels.get(0).getComponent().getName());
                panelsNew.add(panels.get(0));
                panelsSeq.add(panels.get(1).getComponent().getName());
                panelsNew.add(panels.get(1));
                panelsSeq.add(panels.get(2).getComponent().getName());
                panelsNew.add(panels.get(2));
             }
             else
             {                
                panelsSeq.add(panels.get(0).getComponent().getName());
                panelsNew.add(panels.get(0));
                panelsSeq.add(panels.get(1).getComponent().getName());
                panelsNew.add(panels.get(1));
             }
            
            // Auto-tuning is offered only when the model holds RunStartup as true; a missing
            // property counts as false.
            boolean startupResultStatus = false;
            if(model.getProperty("RunStartup") != null){
                startupResultStatus = (boolean)model.getProperty("RunStartup");    
            }
            
            int startup_index = -1;
            int autotuning_index = -1;
            int templateapp_index = -1;
            String device = (String)model.getProperty("device.name");
            String version = (String)model.getProperty("device.version");
            String voltage = (String)model.getProperty("device.voltage");
            String current = (String)model.getProperty("device.current");
            String frequency = (String)model.getProperty("device.frequency");
                      
            
            // Extra panels are considered only once the wizard is past the second step, after
            // ResourceWizardPanel2 has stored device.name and device.version.
            if( current_index > 1 ){
                
                // A device picked from the list has no version until the third step stores one;
                // until then the path would be the whole device folder, all versions in it.
                if(device != null && version != null && !version.isEmpty()){
                    // Each panel found in the lookup for the device's path is appended to the
                    // master list once and its index remembered; a null path or an empty lookup
                    // leaves the index at -1.
                    FileObject fob = EqmtInfo.getFinalPath(device, version, null, null, null,true);
                    
                    if(fob != null){
                        String path = fob.getPath();

                        Lookup pathLkp = Lookups.forPath(path);
                        AbstractStartup aStartup = pathLkp.lookup(AbstractStartup.class);
                        AbstractAutoTuning aAutoTuning = pathLkp.lookup(AbstractAutoTuning.class);
                        // the lookup holds the version's App subfolder too: its ApplicationWizardPresenter,
                        // once created, is found as an AbstractAppTemplate but is no step
                        AbstractAppTemplate aAppTemplate = pathLkp.lookupAll(AbstractAppTemplate.class).stream()
                                .filter(t -> !(t instanceof ApplicationWizardPresenter)).findFirst().orElse(null);
                        
                        startup_index = addOnce(aStartup);
                        autotuning_index = addOnce(aAutoTuning);
                        templateapp_index = addOnce(aAppTemplate);
                    }
                }

                // Appended in fixed order: startup, then auto-tuning only if RunStartup is true,
                // then the application template. Example: resource type at index 2, with startup
                // and template found and RunStartup false, gives five steps: three base panels,
                // startup, template.
                if(startup_index != -1){  
                    panelsSeq.add(panels.get(startup_index).getComponent().getName());
                    panelsNew.add(panels.get(startup_index));
                }
                
                if(autotuning_index != -1 && startupResultStatus){
                    panelsSeq.add(panels.get(autotuning_index).getComponent().getName());
                    panelsNew.add(panels.get(autotuning_index));
                }
                
                if(templateapp_index != -1){
                    panelsSeq.add(panels.get(templateapp_index).getComponent().getName());
                    panelsNew.add(panels.get(templateapp_index));
                }                
            }         
            
            // The descriptor's RunStartup handler compares against this value.
            total = panelsSeq.size();
            
            // Publishing the step names on the model keeps the displayed step list in line with
            // the sequence actually returned.
            model.putProperty(WizardDescriptor.PROP_CONTENT_DATA, panelsSeq.toArray(new String[panelsSeq.size()]));
            
            return panelsNew;
        }

        /**
         * Adds a looked-up panel to the master list unless it is there already.
         *
         * @return its index in the master list, or -1 for no panel
         */
        private int addOnce(Object panel) {
            if (panel == null) {
                return -1;
            }
            if (!panels.contains(panel)) {
                panels.add((WizardDescriptor.Panel) panel);
            }
            return panels.indexOf(panel);
        }

        @Override
        public WizardDescriptor.Panel current() {                     
            return  initPanels().get(current_index);
        }

        @Override
        public String name() {                                       
            return initPanels().get(current_index).getComponent().getName();
        }

        @Override
        public boolean hasNext() {                                             
            // Recomputes the sequence first, so a step just added by a lookup or by RunStartup is
            // reachable as the next panel.
            return current_index < initPanels().size() - 1;
        }

        @Override
        public boolean hasPrevious() {              
            return current_index > 0;
        }

        @Override
        public void nextPanel() {                      
            // Also published as PROP_CONTENT_SELECTED_INDEX so the wizard highlights the matching
            // step.
            current_index++;
            model.putProperty(WizardDescriptor.PROP_CONTENT_SELECTED_INDEX, current_index);
        }

        @Override
        public void previousPanel() {  
            current_index--;            
            model.putProperty(WizardDescriptor.PROP_CONTENT_SELECTED_INDEX, current_index);         
            
            // Returning to the first step resets resource.type to TYPE_ANY; the iterator's
            // listener sees a change but matches neither branch, and the next choice of
            // application or resource then counts as a change again.
            if(current_index == 0)
            {
                model.putProperty("resource.type", TYPE_ANY);
            }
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
         * Reads the static field, so every iterator sees the type last set by any instance.
         */
        public  String getType()
        {            
            return RESOURCE_TYPE;
        }
        
         
         
        public void setType(String type)
        {           
              RESOURCE_TYPE = type;
        }   
        
         
         
         /**
          * Acts only when resource.type really changes from a non-null value and the model still
          * holds the new value.
          */
         @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("resource.type")) 
            {
               
                java.util.Iterator<Panel<WizardDescriptor>> it = panels.iterator();
                
                Object oldVal = evt.getOldValue();
                Object newVal = evt.getNewValue();
                
                if (oldVal != null && !oldVal.toString().equals(newVal.toString())) 
                {
                    if(newVal.toString().equals(TYPE_APP) && model.getProperty("resource.type") != null && model.getProperty("resource.type").equals(TYPE_APP))
                    {
                        // Switching to application keeps ResourceWizardPanel1 and any
                        // ApplicationWizardPanel1, drops the other resource panels and any
                        // looked-up panels, then appends a fresh ApplicationWizardPanel1.
                        while (it.hasNext())
                        {
                               Panel<WizardDescriptor> panel = it.next();         
                               if(!(panel instanceof ResourceWizardPanel1) && !(panel instanceof ApplicationWizardPanel1))
                               {
                                    it.remove();
                               }
                        }
                        panels.add(new ApplicationWizardPanel1());
                        setType(TYPE_APP);
                    }
                    else if(newVal.toString().equals(TYPE_RSC) && model.getProperty("resource.type") != null && model.getProperty("resource.type").equals(TYPE_RSC))
                    {
                        // Switching back to resource drops the application panels and appends
                        // fresh second and third resource panels, so after a single application
                        // switch the list again holds the three base panels at indexes 0 to 2.
                        while (it.hasNext())
                        { 
                            Panel<WizardDescriptor> panel = it.next();         
                            if(panel instanceof ApplicationWizardPanel1)
                            {
                                it.remove();
                            }
                           
                        }  
                        
                        panels.add(new ResourceWizardPanel2());
                        panels.add(new ResourceWizardPanel3());
                        setType(TYPE_RSC);
                    }
                }              

           }          
        }

    }
}
