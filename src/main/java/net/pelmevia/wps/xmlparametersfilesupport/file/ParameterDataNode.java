/*
 * Turns a parameter file into a tree node and a controller. The controller builds a table of group
 * and row models from three sources: the resource's parameter definitions, the fitted accessory
 * slots and the user values read from the file. It also writes those values back. The controller
 * is created inside the node's lookup. load() rebuilds the models, and store() copies visibility
 * and values into the unmarshalled user object, then fires a change that makes the node repaint
 * its icon. Table events reach propertyChange, which marks the file modified, re-evaluates control
 * triggers and drives live monitoring and bulk device reads and writes on a worker thread. One
 * file per resource is kept as the main parameter, shown in bold.
 */
package net.pelmevia.wps.xmlparametersfilesupport.file;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.BeanInfo;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import net.pelmevia.wps.ladderpaletteitemapi.LadderIecStructProvider;
import net.pelmevia.wps.wpscommunicationsupport.CommunicationSupportProvider;
import net.pelmevia.wps.wpscommunicationsupport.utils.MonitoringFactory;
import net.pelmevia.wps.wpsprojectapi.MainParameterProvider;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceProperties;
import net.pelmevia.wps.wpsutilities.Log;
import net.pelmevia.wps.xmlaccesscontrolapi.AccessControlImpl;
import net.pelmevia.wps.xmleqmtapi.controller.Iec61131Constants.DATATYPES;
import net.pelmevia.wps.xmlparametersapi.AbstractConfigUserParameter;
import net.pelmevia.wps.xmlparametersapi.AbstractConfigUserParameter.USER_PARAMETERS_UNIT_OPTIONS;
import net.pelmevia.wps.xmlparametersapi.AbstractParametersData;
import net.pelmevia.wps.xmlparametersapi.UserParameterProvider;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.acessory.Slot;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.configuserparameter.ConfigUserParameter;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.HelpText;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamAcessories;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamControl;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamControlValue;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamGroup;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamParameter;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamParameterGroupRef;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamParameters;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.user.ObjectFactory;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.user.UserGroup;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.user.UserGroupParameter;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.user.UserParameter;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.user.UserParameters;
import net.pelmevia.wps.xmlparametersfilesupport.ui.ParameterPrintController;
import net.pelmevia.wps.xmlparametersfilesupport.ui.user.GroupNodeModel;
import net.pelmevia.wps.xmlparametersfilesupport.ui.user.ParameterRegistry;
import net.pelmevia.wps.xmlparametersfilesupport.ui.user.ParameterTableModel;
import net.pelmevia.wps.xmlparametersfilesupport.ui.user.ParameterTablePanel;
import net.pelmevia.wps.xmltagsandvariablesapi.controller.VariableUtils;
import net.pelmevia.wps.xmlvarmap.VarmapController;

import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataNode;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.nodes.Children;
import org.openide.nodes.Sheet;
import org.openide.util.Cancellable;
import org.openide.util.ChangeSupport;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.util.WeakListeners;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

/**
 * Node for one parameter file, copyable and cuttable, whose display name, bold marking and icon
 * badge all follow the state of the controller held in its lookup.
 */
public class ParameterDataNode extends DataNode implements ChangeListener {

    /**
     * The controller read back from this node's own lookup, so every method here uses the same
     * instance that other code finds by looking up UserParameterController on the node.
     */
    private final UserParameterController controller;
    
    public ParameterDataNode(DataObject obj, Lookup lookup) {
        // The controller is placed in the node's lookup as a singleton next to the given lookup,
        // so callers reach it through the node; since it is built before super returns, it can
        // only be read back from the lookup afterwards.
        super(obj,Children.LEAF,new ProxyLookup(lookup,Lookups.singleton(new UserParameterController(obj))));
        controller = getController();
        // A weak listener keeps the controller from holding this node reachable; each store() on
        // the controller fires a change that ends in stateChanged below and refreshes the icon
        // badge.
        controller.addChangeListener(WeakListeners.change(this, controller));
    }    

    @Override
    public boolean canCopy() {
        return true;
    }

    @Override
    public boolean canCut() {
        return true;
    }
    
    @Override
    public void setDisplayName(String name) {
        // Only the text before the first ".xpr" is kept, so "Motor.xpr" becomes "Motor"; a file
        // named "Parameters" is then shown under the localized default name instead.
        if (name.endsWith(".xpr")) {
            name = name.substring(0, name.indexOf(".xpr")); //NOI18N
        }
        if (name.equals("Parameters")){
            super.setDisplayName(NbBundle.getMessage(ParameterDataNode.class, "DEFAULT_PARAMETER_FILE"));
        }else{
            super.setDisplayName(name); 
        }
    }
    
    public void updateDisplayName(String name){
        // Firing a name change with a placeholder old value makes views ask for the name again,
        // which re-runs getHtmlDisplayName and redraws the bold marking after the main parameter
        // moved.
        fireDisplayNameChange("old", name);
    }
    
    @Override
    public String getHtmlDisplayName() {
        // Checking first lets another file of the resource be promoted to main before the bold
        // decision, so after the main file is deleted a remaining file turns bold on its next
        // repaint.
        verifyMainParameter();
        if (controller.isMainParameter(controller.getParameter())){
            return "<b>" + getDisplayName() + "</b>"; //NOI18N
        }else{
            return getDisplayName();
        }
    }

    @Override
    public void setName(String name) {
        // Names rejected by VariableUtils are ignored without an error, leaving the node's name
        // unchanged.
        if (VariableUtils.isValidFileName(name)){
            super.setName(name);
        }
    }

    @Override
    public void destroy() throws IOException {
        // The main marker is cleared before deletion so the resource no longer names a file that
        // is gone; verifyMainParameter afterwards hands the role to one of the remaining files.
        if (controller.isMainParameter(controller.getParameter())){
            controller.setMainParameter(null);
        }
        super.destroy();
        verifyMainParameter();
    }
    
    public void verifyMainParameter(){
        // Acts only when the resource has no main parameter: it walks the controllers in the nodes
        // under the resource's node and promotes the first one whose file differs from this node's,
        // refreshing that node's name so it turns bold. If that file's data object cannot be found
        // the exception is swallowed and the loop still stops, so no file is promoted on that
        // call.
        Resource resource = Resource.fileOwnerQuery(controller.getParameter());
        if (resource.getMainParameter() == null) {
            Collection<? extends UserParameterController> nodes = Resource.lookupResourceAll(resource.getNodeDelegate(), UserParameterController.class);
            for (UserParameterController control : nodes) {
                // Files are compared by reference, so this node's own file is skipped and a node
                // never promotes itself.
                if (controller.getParameter() != control.getParameter()){
                    try {
                        ParameterDataNode nodeParameter = (ParameterDataNode) DataObject.find(control.getParameter()).getNodeDelegate();
                        nodeParameter.updateDisplayName(nodeParameter.getName());
                        control.setMainParameter(control.getParameter());
                    } catch (DataObjectNotFoundException ex) {
                    }
                    break;
                }
            }
        }
    }
    
    @Override
    protected Sheet createSheet() {
        // The default sheet is returned without properties, so the properties view shows only its
        // empty default sets.
        return Sheet.createDefault();
    }
    
    /**
     * Returns the controller placed into the lookup by the constructor.
     */
    private UserParameterController getController(){
        return getLookup().lookup(UserParameterController.class);
    }

    @Override
    public Image getIcon(int i) {
        Image image = ImageUtilities.loadImage("net/pelmevia/wps/xmlparametersfilesupport/resources/icon_folder_parameter_root_16.png");
        // A removal badge at offset 8,6 marks files where the user hid any group or
        // group-parameter; store() rewrites those lists and its change leads back here through
        // stateChanged.
        UserParameters userParameters = getController().getUserParameters();
        if (!userParameters.getUserHiddenGroup().isEmpty()  || !userParameters.getUserHiddenGroupParameter().isEmpty()){
            image = ImageUtilities.mergeImages(image, ImageUtilities.loadImage("net/pelmevia/wps/wpsutilities/resources/badge_remove.png"), 8, 6);
        }
        Image image1;
        // Only the 16x16 monochrome request gets the disabled grey variant; any other type returns
        // the colour image unchanged.
        switch (i) {
            case BeanInfo.ICON_MONO_16x16:
                image1= ImageUtilities.createDisabledImage(image);
                break;
            default:
                image1= image;
                break;
        }
        return image1;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Reached after every controller store(), since that is the only place the controller
        // fires its change support.
        fireIconChange();
    }

    /**
     * Controller for one parameter file: holds the resource services, the unmarshalled user
     * values, the model tree built by load() and the registries that tie control parameters to the
     * rows they enable or disable. One instance exists per data object, living in the node's
     * lookup.
     */
    public static final class UserParameterController implements
        PropertyChangeListener, ChangeListener, 
        MainParameterProvider, 
        UserParameterProvider { 
        
        /**
         * The fields below are resolved once from the resource lookup in the constructor and not
         * re-read, so the controller keeps the service instances present when the file was opened.
         */
        private final DataObject dataObject;
        private final ParamParameters parameters;
        private final ParametersAcessoryController acessories;
        private final AbstractConfigUserParameter configUserParameter;
        private final ChangeSupport support;
        private final CommunicationSupportProvider commSupport;
        private final VarmapController varmapController;
        private final LadderIecStructProvider ladderIecStructProvider;
        private final Resource resource;
        /**
         * Created lazily by getComponent(); many methods call getComponent() and so create the
         * panel as a side effect.
         */
        private ParameterTablePanel component;
        private ParameterPrintController printController;
        /**
         * Lazily unmarshalled from the file; loadGroups reads it and store() edits this same
         * instance, so stored values end up in the object that is saved.
         */
        private UserParameters userParameters;
        /**
         * Resource property holding the base name of the main parameter file, or an empty string
         * when none is set.
         */
        public static final String PARAMETER_MAIN_KEY = "parameter.main"; //NOI18N
        
        /**
         * Top group of the model tree, null until load() has run; store() only copies values back
         * while it is set.
         */
        private GroupNodeModel root;
        /**
         * User and monitoring value registries, and the trigger registries for the two columns,
         * are all replaced on every load().
         */
        private ParameterRegistry parameterUser;
        private ParameterRegistry parameterMonitoring;
        private ParameterControlRegistry controlUserRegistry;
        private ParameterControlRegistry controlMonitoringRegistry;
        /**
         * Accessory bookkeeping: the sets hold every group and parameter referenced by any
         * accessory in the definitions, the lists hold those referenced by accessories fitted in a
         * user slot. An item is marked accessory-disabled when it is in a set but not in the
         * matching list.
         */
        private Set<ParamParameter> allAcessoryParamParameter;
        private Set<ParamGroup> allAcessoryParamGroup;
        private List<ParamParameter> acessoryEnabledParamParameter;
        private List<ParamGroup> acessoryHiddenParamGroup;
        private DialogDescriptor descriptor;
        /**
         * Created on the first bulk operation and reused afterwards, so its single worker thread
         * runs one bulk job after another.
         */
        private BulkReadWriteParameter bulkReadWrite;
        /**
         * Client-property keys: VarmapModbus links a row to its live monitoring structure,
         * SingleRead and SingleWrite tag one-shot structures with the value holder they fill or
         * report on, and SingleOperation is checked together with status in stateChanged.
         */
        private static final String PROP_VARMAP_MODBUS = "VarmapModbus"; //NOI18N
        private static final String PROP_SINGLE_READ = "SingleRead"; //NOI18N
        private static final String PROP_SINGLE_WRITE = "SingleWrite"; //NOI18N
        private static final String PROP_SINGLE_OPERATION = "SingleOperation"; //NOI18N
        
        /**
         * Cached access-control list; null means it must be rebuilt, which setMonitoring forces
         * every time monitoring is switched.
         */
        private List<AccessControlMonitoring> monitoringIds;
        
        /**
         * Builds the controller for one file: fetches the resource services, then decides whether
         * this file takes the main-parameter role.
         */
        public UserParameterController(DataObject dataObject) {
            this.dataObject = dataObject;
            resource = Resource.fileOwnerQuery(dataObject.getPrimaryFile());
            parameters = resource.getLookup().lookup(AbstractParametersData.class).getParameters();
            acessories = resource.getLookup().lookup(ParametersAcessoryController.class);
            configUserParameter = resource.getLookup().lookup(AbstractConfigUserParameter.class);
            commSupport = resource.getLookup().lookup(CommunicationSupportProvider.class);
            varmapController = resource.getLookup().lookup(VarmapController.class);
            ladderIecStructProvider = resource.getLookup().lookup(LadderIecStructProvider.class);                        
            // The change support has to exist before the main-parameter calls below, because
            // setMainParameter runs store(), which fires a change.
            support = new ChangeSupport(this);
            String mainParameter = resource.getLookup().lookup(ResourceProperties.class).getProperty(PARAMETER_MAIN_KEY);
            // A missing or empty property lets this file claim the main role; otherwise only the
            // file whose base name equals the stored value claims it, e.g. a stored "Parameters"
            // matches Parameters.xpr. Every other file leaves the stored choice alone.
            if (mainParameter == null || mainParameter.isEmpty()) {
                setMainParameter(dataObject.getPrimaryFile());
            } else if (mainParameter.equals(dataObject.getPrimaryFile().getName())) {
                setMainParameter(dataObject.getPrimaryFile());
            }
        }
        
        public ParameterPrintController getPrintController(){
            // The tree is rebuilt from definitions and saved values only when there are no unsaved
            // edits, so a modified file prints the values now in the table. A new print controller
            // is made on every call.
            if (!dataObject.isModified()){
                load();
            }
            printController = new ParameterPrintController();
            printController.load(dataObject, root);
            return printController;
        }

        public void addChangeListener(ChangeListener l) {
            support.addChangeListener(l);
        }
        
        public void removeChangeListener(ChangeListener l) {
            support.removeChangeListener(l);
        }
        
        @Override
        public ParameterTablePanel getComponent() {
            // The panel and its listener registrations are made once; repeating them would
            // register this controller twice on the config object.
            if (component == null) {
                component = new ParameterTablePanel();
                component.addPropertyChangeListener(this);
                if (configUserParameter != null) {
                    configUserParameter.addChangeListener(this);
                }
            }
            return component;
        }

        /**
         * Synchronized so concurrent first calls unmarshal the file only once. On a JAXB or I/O
         * failure the trace is printed and an empty user object is kept, so factory settings are
         * shown.
         */
        public synchronized UserParameters getUserParameters() {
            if (userParameters == null) {
                try {
                    JAXBContext jaxbContext = JAXBContext.newInstance(ObjectFactory.class);
                    Unmarshaller unmarshal = jaxbContext.createUnmarshaller();                    
                    try (InputStream input = dataObject.getPrimaryFile().getInputStream()) {
                        userParameters = (UserParameters) unmarshal.unmarshal(input);
                    }
                } catch (JAXBException | IOException ex) {
                    Exceptions.printStackTrace(ex);
                    userParameters = new UserParameters();
                }
            }
            return userParameters;
        }
        
        public void load() {
            // Order matters: fresh registries and accessory lists must exist before loadGroups
            // reads them, root is reset so the first group handled becomes the new root, and
            // triggers are evaluated only after the panel holds the new model, since they write
            // enable flags into rows and repaint table cells.
            root = null;
            parameterUser = new ParameterRegistry();
            parameterMonitoring = new ParameterRegistry();
            controlUserRegistry = new ParameterControlRegistry(GroupNodeModel.RowModel.COLUMN.USER);
            controlMonitoringRegistry = new ParameterControlRegistry(GroupNodeModel.RowModel.COLUMN.MONITORED);            
            loadAcessoryList();
            loadGroups(root, parameters.getParamGroup());            
            getComponent().setModel(this, root);
            controlUserRegistry.updateAll();
            controlMonitoringRegistry.updateAll();
        }
        
        /**
         * Fills the accessory sets and lists from the definitions and the user's slots; loadGroups
         * depends on them, so it must run first.
         */
        private void loadAcessoryList() {
            allAcessoryParamGroup = new HashSet<>();
            allAcessoryParamParameter = new HashSet<>();
            acessoryHiddenParamGroup = new ArrayList<>();
            acessoryEnabledParamParameter = new ArrayList<>();
            ParamAcessories dataAcessories = parameters.getParamAcessories();
            // First pass: every group and parameter referenced by any accessory in the
            // definitions, fitted or not. The map step is used only for its side effect on the
            // group set and passes each accessory on unchanged.
            parameters.getParamAcessories().getParamAcessory() // all acessories
                    .stream().map(pa -> {
                        pa.getParamGroupAcessory().stream().forEach(pgf -> allAcessoryParamGroup.add((ParamGroup) pgf.getGroupRef()));
                        return pa;
                    }).forEach(pa -> pa.getParamParameterAcessory().stream()
                    .forEach(ppa -> allAcessoryParamParameter.add((ParamParameter) ppa.getParameterRef())));

            // Second pass: for each filled slot, the accessory with the same id contributes its
            // groups and parameters as fitted. Example: accessory A references group G; with a
            // slot holding A, G is in both collections and stays enabled, with no such slot G is
            // marked accessory-disabled.
            for (Slot s : acessories.getUserSlots().getSlot()) {
                dataAcessories.getParamAcessory().stream() // acessories added
                        .filter(pa -> s.getAcessoryId().equals(pa.getAcessoryId()))
                        .map(pa -> {
                            pa.getParamGroupAcessory().stream().forEach(pr -> {
                                acessoryHiddenParamGroup.add((ParamGroup) pr.getGroupRef());
                            });
                            return pa;
                        }).forEach(pa -> pa.getParamParameterAcessory().stream().forEach(pr -> {
                            acessoryEnabledParamParameter.add((ParamParameter) pr.getParameterRef());
                        }));
            }
            // The complete sets become read-only for the rest of the load; the fitted lists stay
            // mutable.
            allAcessoryParamGroup = Collections.unmodifiableSet(allAcessoryParamGroup); // all acessories
            allAcessoryParamParameter = Collections.unmodifiableSet(allAcessoryParamParameter);
        }
        
        /**
         * Builds the model for one group and, recursively, for its subgroups: one row per
         * parameter reference, with values from the saved file or factory settings, and limits,
         * units and rights from the definition, the user config and access control.
         */
        private void loadGroups(GroupNodeModel node, ParamGroup group) {
            // A group is user-visible unless its id appears in the saved hidden-group list.
            boolean userGroupVisible = !getUserParameters().getUserHiddenGroup()
                                         .stream()
                                         .filter(g -> group.getGroupId().equals(g.getGroupId()))
                                         .findFirst().isPresent();
               
            String paramGroupHelp = group.getParamGroupHelp() == null ? ""
                                                  : group.getParamGroupHelp().getVariableText().getText();
            // The fourth argument is true only for groups belonging to some accessory that is not
            // fitted.
            GroupNodeModel child = new GroupNodeModel(
                    group.getGroupId(),
                    userGroupVisible,
                    allAcessoryParamGroup.contains(group) && !acessoryHiddenParamGroup.contains(group),
                    (group.getVariableText().getText()),
                    paramGroupHelp);
            
            
            child.addPropertyChangeListener(this);
            // A null parent marks the top call from load(): this group becomes root, and before
            // any row exists triggers are made for the control parameter, each holding the
            // registry value for that parameter's id and name. Rows are later flagged as control
            // triggers by finding their own user value in the user registry.
            if (node == null) {
                root = child;
                // The lambda ignores its element, so one user trigger and one monitoring trigger
                // are added per listed control value, all bound to the same control parameter.
                parameters.getParamControl().getParamControlValue().stream().forEach(pc -> {
                    assert parameters.getParamControl().getControlRef() != null;                    
                    ParamParameter controlParameter = (ParamParameter) parameters.getParamControl().getControlRef();
                    ParameterRegistry.ParameterValue userValue = parameterUser.find(
                            controlParameter.getParameterId(),
                            controlParameter.getParameterName());
                    controlUserRegistry.create(getComponent(), root, userValue, parameters.getParamControl());
                    ParameterRegistry.ParameterValue monitoringValue = parameterMonitoring.find(
                            controlParameter.getParameterId(), 
                            controlParameter.getParameterName());
                    controlMonitoringRegistry.create(getComponent(), root, monitoringValue, parameters.getParamControl());
                });
            } else {
                node.getChildren().add(child);
            }
            for (ParamParameterGroupRef ppg : group.getParamParameterGroup()) {
                boolean userParameterVisible = true;
                // A row is hidden when its group-parameter id is in the saved hidden list; one
                // parameter can appear in several groups under different group-parameter ids and
                // be hidden in only one of them.
                for (UserGroupParameter userGroupParameter : getUserParameters().getUserHiddenGroupParameter()) {
                    if (userGroupParameter.getGroupParameterId().equals(ppg.getParameterGroupId())) {
                        userParameterVisible = false;
                        break;
                    }
                }
                ParamParameter paramParameter = (ParamParameter) ppg.getParameterRef();
                ParameterRegistry.ParameterValue parameterUserValue = parameterUser.find(
                        paramParameter.getParameterId(),
                        paramParameter.getParameterName());
                // The first saved entry whose reference equals the parameter id overrides the
                // factory setting.
                long userValue = paramParameter.getFactorySetting();
                for (UserParameter userParameter : getUserParameters().getUserParameter()) {
                    if (userParameter.getParameterRef().equals(paramParameter.getParameterId())) {
                        userValue = userParameter.getUserValue();
                        break;
                    }
                }
                // Enumeration entries become index and text pairs used to show named values.
                List<GroupNodeModel.RowModel.ParameterTextOptions> listText = paramParameter.getParamEnum()
                        .stream().map(option -> new GroupNodeModel.RowModel.ParameterTextOptions(
                                option.getIndex(),
                                (option.getVariableText().getText())))
                        .collect(Collectors.toList());
                List<GroupNodeModel.RowModel.ParameterBitOptions> listBitfield = paramParameter.getParamBitfield()
                        .stream().map(bitfield -> {
                            // A missing integer flag on a bitfield counts as false; bitfields with
                            // their own enumeration carry those options as well.
                            boolean integer = bitfield.isInteger() == null ? false : bitfield.isInteger();
                            GroupNodeModel.RowModel.ParameterBitOptions bitOptions;
                            if (!bitfield.getParamEnum().isEmpty()) {
                                bitOptions = new GroupNodeModel.RowModel.ParameterBitOptions(
                                        bitfield.getIndex().intValue(),
                                        bitfield.getBits().intValue(),
                                        integer,
                                        (bitfield.getVariableText().getText()),
                                        bitfield.getParamEnum().stream()
                                                .map(option -> new GroupNodeModel.RowModel.ParameterTextOptions(
                                                        option.getIndex(),
                                                        option.getVariableText().getText()))
                                                .collect(Collectors.toList()));
                            } else {
                                bitOptions = new GroupNodeModel.RowModel.ParameterBitOptions(
                                        bitfield.getIndex().intValue(),
                                        bitfield.getBits().intValue(),
                                        integer,
                                        (bitfield.getVariableText().getText()));
                            }
                            return bitOptions;
                        })
                        .collect(Collectors.toList());

                // Help rules: no help element gives an empty string, an empty help text falls back
                // to the parameter's own text, and otherwise the text is wrapped in html with a
                // break after each sentence, e.g. "Sets speed. Max 10." becomes "<html>Sets
                // speed.<br>Max 10.</html>".
                String parameterHelp = "";
                if (paramParameter.getParamHelp() != null) {
                    HelpText ht = paramParameter.getParamHelp();
                    parameterHelp = (ht.getVariableText().getText()).isEmpty()
                            ? (paramParameter.getVariableText().getText()) 
                            : (("<html>" + ht.getVariableText().getText() + "</html>").replace(". ", ".<br>"));
                }
                // Pushes the saved or factory value into the user value holder as a device update,
                // so the table starts showing that value.
                parameterUserValue.setDeviceUpdate(userValue);
                ParameterRegistry.ParameterValue parameterMonitoringValue = parameterMonitoring.find(
                        paramParameter.getParameterId(),
                        paramParameter.getParameterName());
                // User parameters get a row only when the config has an entry for them and its
                // group filter accepts this group; otherwise the parameter is left out of the
                // table entirely.
                if (paramParameter.isUserParameter()) {
                    assert configUserParameter != null;
                    Optional<ConfigUserParameter> oCup = configUserParameter.getConfigUserParameters().getConfigUserParameter().stream()
                            .filter(cup -> cup.getParameterRef().equals(paramParameter.getParameterId()))
                            .findFirst();
                    if (oCup.isPresent() && configUserParameter.groupFilter(group, paramParameter, oCup.get())) {
                        // Defaults taken from the definition, each overridden below by the config
                        // entry.
                        long maximum = paramParameter.getMaximum();
                        long minimum = paramParameter.getMinimum();
                        int decimalDigits = paramParameter.getDecimalDigits();
                        String unit =  paramParameter.getUnit();
                        String text = paramParameter.getVariableText().getText();
                        boolean readOnly = paramParameter.isReadOnly();
                        int decimalBase = paramParameter.getDecimalBase();
                        String datatype = paramParameter.getDatatype();
                        long factorySetting = paramParameter.getFactorySetting();
                        byte priority = paramParameter.getPriority();
                        if (oCup.isPresent()) {
                            ConfigUserParameter cup = oCup.get();
                            maximum = cup.getMaximum();
                            minimum = cup.getMinimum();
                            decimalDigits = configUserParameter.decimalDigits(decimalDigits, cup.getDecimalDigits());
                            // valueOf throws IllegalArgumentException for a name the enum lacks.
                            // With NONE the custom unit text is used, preferring unitStr only when
                            // unit is empty and unitStr is not; any other option shows the
                            // option's own text.
                            USER_PARAMETERS_UNIT_OPTIONS enumUnit = USER_PARAMETERS_UNIT_OPTIONS.valueOf(cup.getEnumUnit());
                            if (enumUnit == USER_PARAMETERS_UNIT_OPTIONS.NONE) {
                                unit = cup.getUnit().isEmpty() && !cup.getUnitStr().isEmpty() ? cup.getUnitStr() : cup.getUnit();
                            } else {
                                unit = enumUnit.toString();
                            }
                            text = cup.getVariableText().getText();
                            readOnly = cup.isReadOnly();

                            //Converter datatype BOOL to WORD to render parameters in UserParameterTableModel(GroupNodeModel)
                            DATATYPES  iecDatatype = DATATYPES.valueOf(cup.getDatatype());
                            // Hexadecimal keeps the definition's datatype with base 16, BOOL is
                            // shown as WORD in base 2, and any other IEC type uses its own name in
                            // base 10; an unknown type name makes valueOf throw.
                            if (cup.isHexadecimal()){
                                decimalBase = 16;
                            } else if (iecDatatype == DATATYPES.BOOL){
                                datatype = DATATYPES.WORD.name();
                                decimalBase = 2;
                            } else{
                                datatype = iecDatatype.name();
                                decimalBase = 10;
                            }
                            factorySetting = cup.getDefaultValue();
                            // Config help replaces the definition help, with newlines turned into
                            // html breaks.
                            if (cup.getHelpText().getVariableText().getText() != null && !cup.getHelpText().getVariableText().getText().isEmpty()) {
                                parameterHelp = ("<html>" + cup.getHelpText().getVariableText().getText() + "</html>").replace("\n", "<br>");
                            }
                        }
                        String parameterDisplayName = paramParameter.getParameterName();
                        // A non-empty text on the group reference replaces the parameter name as
                        // the shown name.
                        if (ppg.getVariableText() != null && !ppg.getVariableText().getText().isEmpty()) {
                            parameterDisplayName = ppg.getVariableText().getText();
                        }
                        // Parameters without an access-control entry get guest rights keyed by the
                        // group id.
                        AccessControlMonitoring acmp = getAccessControlMonitoring().stream().filter(
                                parameterId -> paramParameter.getParameterId().equals(parameterId.getId())
                        ).findAny().orElse(AccessControlMonitoring.createGuest(group.getGroupId()));

                        // Rights matter only while monitoring runs: with monitoring off every row
                        // is visible and read-only follows the config flag alone. User rows are
                        // built without bitfields or structure elements.
                        GroupNodeModel.RowModel rowModel = new GroupNodeModel.RowModel.Builder(paramParameter.getParameterName(),
                                parameterDisplayName,
                                paramParameter.getParameterId(),
                                ppg.getParameterGroupId(),
                                paramParameter.getVariableName(),
                                parameterHelp,
                                paramParameter.getModbusAddress(),
                                text, 
                                minimum,
                                maximum,
                                factorySetting,
                                unit,
                                datatype,
                                parameterUserValue,
                                parameterMonitoringValue,
                                !isMonitoringRunning() || acmp.isVisible())
                                .decimalDigits(decimalDigits)
                                .readOnly(readOnly || (isMonitoringRunning() && acmp.isReadOnly()))
                                .acessoryDisable((allAcessoryParamParameter.contains(paramParameter)) && !acessoryEnabledParamParameter.contains(paramParameter))
                                .controlTrigger(controlUserRegistry.find(parameterUserValue) != null)
                                .decimalBase(decimalBase)
                                .textOptions(listText)
                                .configUserParameter(true)
                                .priority(priority)
                                .userVisible(userParameterVisible)
                                .build();
                        // Row changes go both to this controller, for persistence, triggers and
                        // device traffic, and to the owning group model.
                        rowModel.addPropertyChangeListener(this);
                        rowModel.addPropertyChangeListener(child);
                        child.getTable().add(rowModel);
                    }
                } else {
                    String parameterDisplayName = paramParameter.getParameterName();
                    if (ppg.getVariableText() != null && !ppg.getVariableText().getText().isEmpty()) {
                        parameterDisplayName = ppg.getVariableText().getText();
                    }
                    List<ParameterVarmap> structureElements = new ArrayList<>();
                    // Strings become one element per character child, named by index: a parameter
                    // "P10" with three children gets "P10[0]" to "P10[2]". The assertion, checked
                    // only with assertions enabled, requires the maximum to equal the child count.
                    if (paramParameter.getDatatype().equals(DATATYPES.STRING.toString())) {
                        long max = paramParameter.getMaximum();
                        assert max == paramParameter.getParamParameter().size() : "String size != String elements qty";
                        // Each element's limits are the char at position i of the decimal text of
                        // the parent's minimum or maximum, and 0 beyond the end of that text.
                        char[] pmin = String.valueOf(paramParameter.getMinimum()).toCharArray();
                        char[] pmax = String.valueOf(paramParameter.getMaximum()).toCharArray();
                        int i = 0;
                        for (ParamParameter paramChild : paramParameter.getParamParameter()) {
                            String childParameterId = paramParameter.getParameterName() + "[" + i + "]";
                            // These assignments reuse the row's variables, so when elements exist
                            // the row built below receives the user and monitoring values of the
                            // last element.
                            parameterMonitoringValue = parameterMonitoring.find(
                                    childParameterId,
                                    paramParameter.getParameterName());
                            parameterUserValue = parameterUser.find(
                                    childParameterId,
                                    paramParameter.getParameterName());
                            structureElements.add(new ParameterVarmap(paramChild.getParameterId(),
                                     childParameterId, 
                                     paramParameter.getDatatype(),
                                     paramParameter.getVariableName(),
                                     paramParameter.getDatatype(), 
                                     parameterMonitoringValue, 
                                     parameterUserValue, 
                                     i < pmin.length ? pmin[i] : 0L,
                                     i < pmax.length ? pmax[i] : 0L,
                                     paramChild.getFactorySetting(), 
                                     paramParameter.getPriority()));
                            // A saved element value sits nested under the parent's saved entry,
                            // with the element id as its reference; without one the child's
                            // factory setting is used.
                            Optional<Long> structureUserValue = getUserParameters().getUserParameter()
                                    .stream()
                                    .filter(u -> u.getParameterRef().equals(paramParameter.getParameterId()))
                                    .findAny()
                                    .flatMap(u -> u.getUserParameter().stream()
                                            .filter(v -> v.getParameterRef().equals(paramChild.getParameterId()))
                                            .findFirst()
                                            .map(v -> v.getUserValue()));
                            parameterUserValue.setDeviceUpdate(
                                    structureUserValue.isPresent()
                                            ? structureUserValue.get()
                                            : paramChild.getFactorySetting()); 
                            
                            i++;
                        }
                    } else if (!DATATYPES.contains(paramParameter.getDatatype())) {
                        for (ParamParameter paramParameterChild : paramParameter.getParamParameter()) {
                            parameterMonitoringValue = parameterMonitoring.find(
                                    paramParameterChild.getParameterId(),
                                    paramParameterChild.getParameterName());
                            parameterUserValue = parameterUser.find(
                                    paramParameterChild.getParameterId(),
                                    paramParameterChild.getParameterName());
                            structureElements.add(new ParameterVarmap(paramParameterChild.getParameterId(),
                                    paramParameterChild.getVariableName(),
                                    paramParameterChild.getDatatype(),
                                    paramParameter.getVariableName(), 
                                    paramParameter.getDatatype(),
                                    parameterMonitoringValue, 
                                    parameterUserValue,
                                    paramParameterChild.getMinimum(), 
                                    paramParameterChild.getMaximum(), 
                                    paramParameterChild.getFactorySetting(), 
                                    paramParameter.getPriority()));
                            
                            Optional<Long> structureUserValue = getUserParameters().getUserParameter()
                                    .stream()
                                    .filter(u -> u.getParameterRef().equals(paramParameter.getParameterId()))
                                    .findAny()
                                    .flatMap(u -> u.getUserParameter().stream()
                                            .filter(v -> v.getParameterRef().equals(paramParameterChild.getParameterId()))
                                            .findFirst()
                                            .map(v -> v.getUserValue()));
                            parameterUserValue.setDeviceUpdate(
                                    structureUserValue.isPresent()
                                            ? structureUserValue.get()
                                            : paramParameterChild.getFactorySetting());
                            
                        }
                    }
                    
                    // Same rights lookup as for user rows, with guest rights keyed by the group id
                    // as fallback.
                    AccessControlMonitoring acmp = getAccessControlMonitoring().stream().filter(
                            parameterId -> paramParameter.getParameterId().equals(parameterId.getId())
                    ).findAny().orElse(AccessControlMonitoring.createGuest(group.getGroupId()));
                    
                    // Non-user rows take every attribute straight from the definition and also
                    // carry bitfields, formatter, scanner, conversion equations, structure
                    // elements and the storable flag.
                    GroupNodeModel.RowModel rowModel = new GroupNodeModel.RowModel.Builder(paramParameter.getParameterName(),
                            parameterDisplayName,
                            paramParameter.getParameterId(),
                            ppg.getParameterGroupId(),
                            paramParameter.getVariableName(),
                            parameterHelp,
                            paramParameter.getModbusAddress(),
                            paramParameter.getVariableText().getText(),
                            paramParameter.getMinimum(),
                            paramParameter.getMaximum(),
                            paramParameter.getFactorySetting(),
                            paramParameter.getUnit(),
                            paramParameter.getDatatype(),
                            parameterUserValue,
                            parameterMonitoringValue,
                            !isMonitoringRunning() || acmp.isVisible())
                            .decimalDigits(paramParameter.getDecimalDigits())
                            .readOnly(paramParameter.isReadOnly() || (isMonitoringRunning() && acmp.isReadOnly()))
                            .acessoryDisable((allAcessoryParamParameter.contains(paramParameter)) && !acessoryEnabledParamParameter.contains(paramParameter))
                            .controlTrigger(controlUserRegistry.find(parameterUserValue) != null)
                            .decimalBase(paramParameter.getDecimalBase())
                            .textOptions(listText)
                            .bitOptions(listBitfield)
                            .userVisible(userParameterVisible)
                            .priority(paramParameter.getPriority()) 
                            .formatter(paramParameter.getFormatter())
                            .scanner(paramParameter.getScanner())
                            .structureElements(structureElements)
                            .rowToModelEquation(paramParameter.getRowToModelEquation())
                            .modelToRowEquation(paramParameter.getModelToRowEquation())
                            .storable(paramParameter.isStorable()) 
                            .build();
                    // Registered on both this controller and the group model, as for user rows.
                    rowModel.addPropertyChangeListener(this);
                    rowModel.addPropertyChangeListener(child);
                    child.getTable().add(rowModel);
                }
            }

            // Subgroups are built after this group's rows, depth first, so the tree follows the
            // definition order.
            group.getParamGroup().stream().forEach(g -> loadGroups(child, g));
        }

        /**
         * Saves the main-parameter choice into the resource properties and, once a tree exists,
         * copies the table state into the unmarshalled user object.
         */
        public void store() {
            resource.getLookup().lookup(ResourceProperties.class).setProperty(PARAMETER_MAIN_KEY, getMainParameter() != null ? getMainParameter().getName() : "");
            // Before load() has built a tree there is nothing to copy, so values stay as read.
            // Otherwise the three lists are cleared and rebuilt from the whole tree, dropping
            // entries for rows that no longer exist.
            if (root != null) {
                userParameters.getUserHiddenGroup().clear();
                userParameters.getUserHiddenGroupParameter().clear();
                userParameters.getUserParameter().clear();
                storeGroups(root);
            }
            // Fires even without a tree; the node listens and refreshes its icon badge.
            support.fireChange();
        }

        /**
         * Mirrors loadGroups: hidden groups are saved by id, hidden rows by group-parameter id,
         * and every row's user value under its parameter id with structure element values nested
         * inside, which is the layout loadGroups reads back.
         */
        private void storeGroups(GroupNodeModel node) {
            if (!node.isUserVisible()) {
                UserGroup ug = new UserGroup();
                ug.setGroupId(node.getGroupId());
                userParameters.getUserHiddenGroup().add(ug);
            }
            node.getTable().stream().forEach(rowModel -> {
                if (!rowModel.isUserVisible()) {
                    UserGroupParameter ugp = new UserGroupParameter();
                    ugp.setGroupParameterId(rowModel.getGroupParameterId());
                    userParameters.getUserHiddenGroupParameter().add(ugp);
                }
                UserParameter up = new UserParameter();
                up.setParameterRef(rowModel.getParameterId());
                up.setUserValue(rowModel.getUserValueImp().getUserValue().getValue());
                rowModel.getStructureElements().forEach(r -> {
                    UserParameter sup = new UserParameter();
                    sup.setParameterRef(r.getParameterId());
                    sup.setUserValue(r.getUserValueImp().getUserValue().getValue());
                    up.getUserParameter().add(sup);
                });
                userParameters.getUserParameter().add(up);
            });
            node.getChildren().stream().forEach(ngm -> storeGroups(ngm));
        }
                        
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Event names come from the table panel and the row models; unknown names fall through
            // with no effect.
            switch(evt.getPropertyName()) {
                case "PropUserValue":
                    GroupNodeModel.RowModel rowModel = (GroupNodeModel.RowModel) evt.getSource();
                    // Any user-value edit marks the file unsaved; for a control row the trigger
                    // bound to the same value is re-evaluated so dependent rows are enabled or
                    // disabled at once.
                    dataObject.setModified(true);
                    if (rowModel.isControlTrigger()){
                        ParameterControlRegistry.ParamControlTrigger trigger = controlUserRegistry.find(rowModel.getUserValueImp().getUserValue());
                        trigger.updateController();
                    }                   
                    break;
                case "PropMonitoringValue":
                    rowModel = (GroupNodeModel.RowModel) evt.getSource();
                    if (rowModel.isControlTrigger()){
                        // Monitored-column changes re-evaluate triggers in the monitoring registry
                        // instead.
                        ParameterControlRegistry.ParamControlTrigger trigger = controlMonitoringRegistry.find(rowModel.getMonitoringValue());
                        trigger.updateController();
                    }
                    // While monitoring runs the new value goes to the device through the structure
                    // attached under PROP_TableChanged's key; a structure row sends each element
                    // separately and skips the row-level send. Rows without an attached structure
                    // send nothing.
                    if (isMonitoringRunning()) {
                        if (rowModel.isStructure()){
                            rowModel.getStructureElements().stream().forEach(pv -> {
                                Object clientProperty = pv.getClientProperty(PROP_VARMAP_MODBUS);
                                if (clientProperty != null) {
                                    MonitoringFactory.MonitoringStructure commVariableWrite = (MonitoringFactory.MonitoringStructure) clientProperty;
                                    commVariableWrite.sendBytes(pv.getMonitoringValue().getValue());
                                }                                
                            });
                            break;
                        }
                        Object clientProperty = rowModel.getClientProperty(PROP_VARMAP_MODBUS);
                        if (clientProperty != null) {
                            MonitoringFactory.MonitoringStructure commVariableWrite = (MonitoringFactory.MonitoringStructure) clientProperty;
                            commVariableWrite.sendBytes(rowModel.getMonitoringValue().getValue());
                        }
                    }
                    break;
                case "PropWriteRows":
                    // A running job is cancelled before the new one is queued on the same single
                    // worker thread, which starts it once the old loop sees the cancel flag.
                    if (bulkReadWrite == null) {
                        bulkReadWrite = BulkReadWriteParameter.of(commSupport, varmapController, ladderIecStructProvider );
                    }else if (bulkReadWrite.isRunning()) {
                        bulkReadWrite.cancel();
                    }
                    List<ParameterVarmap> selectedRows = (List<ParameterVarmap>) evt.getNewValue();
                    // Rows are written in ascending priority, lower numbers first; the sort
                    // reorders the list carried by the event.
                    selectedRows.sort(Comparator.comparing(ParameterVarmap::getPriority));
                    bulkReadWrite.bulkWrite(selectedRows, controlMonitoringRegistry);
                    break;
                case "PropReadRows":
                    if (bulkReadWrite == null) {
                        bulkReadWrite = BulkReadWriteParameter.of(commSupport, varmapController, ladderIecStructProvider);
                    }else if (bulkReadWrite.isRunning()) {
                        bulkReadWrite.cancel();
                    }
                    selectedRows = (List<ParameterVarmap>) evt.getNewValue();
                    bulkReadWrite.bulkRead(selectedRows, controlUserRegistry);
                    // Read results arrive later through the helper's stateChanged, but the file is
                    // marked modified at once so they will be saved.
                    dataObject.setModified(true);
                    break;
                case "PropTableChanged":             
                    // Copies are diffed so the event lists stay intact. Rows only in the new list
                    // get a monitoring structure registered with the device, linked both ways: the
                    // row holds it under the Modbus key, and it holds the row's monitoring value
                    // under this controller's toString(), which stateChanged uses to route data
                    // back. Rows only in the old list have their structures unregistered.
                    List<ParameterVarmap> oldRows = new ArrayList<>((List<ParameterVarmap>) evt.getOldValue());
                    List<ParameterVarmap> newRows = new ArrayList<>((List<ParameterVarmap>) evt.getNewValue());
                    newRows.removeAll(oldRows);
                    newRows.stream().forEach(rm -> {
                        ParameterRegistry.ParameterValue parameterValue = rm.getMonitoringValue();
                        MonitoringFactory.MonitoringStructure monitoringStructure = commSupport.getMonitoringManager().createMonitoringStructure(varmapController, ladderIecStructProvider, rm, this);
                        rm.putClientProperty(PROP_VARMAP_MODBUS, monitoringStructure);
                        monitoringStructure.putClientProperty(this.toString(), parameterValue);
                    });
                    oldRows.removeAll((List<ParameterVarmap>) evt.getNewValue());
                    oldRows.stream()
                            .map(rm -> (MonitoringFactory.MonitoringStructure)rm.getClientProperty(PROP_VARMAP_MODBUS))
                            .filter(monitoringStructure -> monitoringStructure != null)
                            .forEach(monitoringStructure -> commSupport.getMonitoringManager().removeMonitoringStructure(monitoringStructure, this));
                    break;
                case "PropEditConfigUserParameter":
                    // Opens the config editor preselected on the chosen ids. OK stores and saves
                    // the config; closing any other way asks for confirmation and saves only on
                    // OK. The dialog has no default close, and OK becomes valid only after an edit
                    // leaves the config valid.
                    List<String> selectedIds = (List<String>) evt.getNewValue();
                    configUserParameter.load();
                    ActionListener actionListenerDialog = e -> {                        
                        if (descriptor.getValue() == NotifyDescriptor.OK_OPTION) {
                            configUserParameter.store();
                            configUserParameter.save();                            
                        } else {
                            DialogDescriptor descriptorConfirm = new DialogDescriptor(Bundle.CTL_ConfigUserParameterApply(),
                                    Bundle.CTL_ConfigUserParametersAction());    
                            Object resultConfirm = DialogDisplayer.getDefault().notify(descriptorConfirm);
                            if (resultConfirm == NotifyDescriptor.OK_OPTION) {
                                configUserParameter.store();
                                configUserParameter.save();
                            }
                        }                        
                    };
                    boolean firstOpening = descriptor == null;
                    descriptor = new DialogDescriptor(configUserParameter.getComponent(),
                            Bundle.CONFIG_USER_PARAMETERS(), true, actionListenerDialog);
                    descriptor.setValid(false);
                    descriptor.setNoDefaultClose(true);                    
                    configUserParameter.selectIds(selectedIds.toArray(String[]::new));
                    if (firstOpening) configUserParameter.addModifiedListener(e -> {
                        if (configUserParameter.isValid()) {
                            descriptor.setValid(true);
                        }                        
                    });
                    
                    Dialog dialog = DialogDisplayer.getDefault().createDialog(descriptor);
                    dialog.setVisible(true);
                    // The modal dialog returns only once closed, so validity is reset for the next
                    // opening.
                    descriptor.setValid(false);
                    break;
                case "PropVisibility":
                     // Visibility toggles are persisted only through store(), so the file is just
                     // marked unsaved here.
                     dataObject.setModified(true);
                    break;
                case "PropExportRows":
                     // Storing first makes the user object match the table before the export reads
                     // the tree.
                     store();
                    ExportParameter.create((List<ParameterVarmap>)evt.getNewValue(), root).export(isMonitoringRunning());
                    break;
            }
        }

        @Override
        public void stateChanged(ChangeEvent e) {
            // A change from the config object or from a node saves current table values into the
            // user object and then rebuilds the tree, so edits survive the rebuild.
            if(e.getSource() instanceof  AbstractConfigUserParameter)
            {
                store();
                load();
            }
            else if(e.getSource() instanceof  ParameterDataNode)
            {
                store();
                load();
            }
            else if (e.getSource() instanceof MonitoringFactory.MonitoringStructure variable){
                ParameterRegistry.ParameterValue pv = (ParameterRegistry.ParameterValue) variable.getClientProperty(this.toString());            
                if(pv != null) {
                    pv.setDeviceUpdate(variable.getData());
                    ParameterControlRegistry.ParamControlTrigger controlTrigger = controlMonitoringRegistry.find(pv);
                    if (controlTrigger != null){
                        if (EventQueue.isDispatchThread()) {
                            controlTrigger.updateController();
                        } else {
                            EventQueue.invokeLater(() -> controlTrigger.updateController());                                    
                        }
                    }
                }else if (variable.getClientProperty(PROP_SINGLE_OPERATION) == Boolean.TRUE && variable.getStatus()){
                    pv = (ParameterRegistry.ParameterValue) variable.getClientProperty(PROP_SINGLE_READ);
                    if (pv != null){
                        pv.setDeviceUpdate(variable.getData());
                    }
                }
            }
        }
        
        /**
         * Asks the panel, creating it if needed.
         */
        public boolean isMonitoringRunning() {
            return getComponent().isMonitoring();
        }

        public void setMonitoring(boolean monitoring) {
            // Current values are saved before the panel switches mode, and the access list is
            // dropped so it is rebuilt from the current access control; switching off passes an
            // empty list.
            store();
            monitoringIds = null;
            if (monitoring) {
                getComponent().setMonitoring(getAccessControlMonitoring());
            } else {
                getComponent().setMonitoring(Collections.EMPTY_LIST);
            }
        }
        
        private List<AccessControlMonitoring> getAccessControlMonitoring() {
            // Without an access-control service in the global context every parameter gets admin
            // rights; with one, each device entry maps to a parameter by Modbus address. The
            // result is cached until setMonitoring clears it.
            if (monitoringIds == null) {

                AccessControlImpl lookup = Utilities.actionsGlobalContext().lookup(AccessControlImpl.class);
                if (lookup == null) {
                    monitoringIds = parameters.getParamParameter().stream()
                            .map(p -> AccessControlMonitoring.createAdmin(p.getParameterId()))
                            .collect(Collectors.toUnmodifiableList());
                } else {
                    monitoringIds = lookup.getAccessControlDeviceList().stream()
                            .map(dl -> AccessControlMonitoring.create(dl, parameters))
                            .collect(Collectors.toUnmodifiableList());
                }
            }
            return monitoringIds;
        }
        
        @Override
        public FileObject getMainParameter() {
            return resource.getMainParameter();
        }
        
        @Override
        public void setMainParameter(FileObject file) {
            // The choice goes into the resource at once, and store() persists its name in the
            // properties and notifies listeners.
            resource.setMainParameter(file);
            store();
        }

        public boolean isMainParameter(FileObject obj){
            // A null argument throws NullPointerException; a null main parameter just gives false.
            return obj.equals(getMainParameter());
        }
        
        public FileObject getParameter(){
            return dataObject.getPrimaryFile();
        }
        
        /**
         * Reads every row in the table model from the device, expanding structure rows into their
         * elements. The loop blocks the calling thread until the worker clears its running flag
         * and every reply is in, keeping the file unmodified meanwhile; afterwards it is marked
         * modified so the read values are saved.
         */
        public void readAllParameters(){
            ParameterTableModel model = getComponent().getTableModel();
            List<ParameterVarmap> read = new ArrayList<>();
            for (int i = 0; i < model.getRowCount(); i++){
                GroupNodeModel.RowModel rowModel = model.getRowModel(i);
                if (rowModel.isStructure()){
                    read.addAll(rowModel.getStructureElements());
                }else{
                    read.add(rowModel);
                }
            }            
            if (bulkReadWrite == null) {
                bulkReadWrite = BulkReadWriteParameter.of(commSupport, varmapController, ladderIecStructProvider);
            } else if (bulkReadWrite.isRunning()) {
                bulkReadWrite.cancel();
            }
            bulkReadWrite.bulkRead(read, controlUserRegistry);
            while (bulkReadWrite.isRunning() || !bulkReadWrite.bufferRows.isEmpty()) {
                try {
                    dataObject.setModified(false);
                } catch (Exception ex) {
                    Exceptions.printStackTrace(ex);
                } 
            }
            dataObject.setModified(true);
        }
        
        /**
         * Holds the triggers for one column, user or monitored; the column decides which enable
         * flag the triggers write.
         */
        private static final class ParameterControlRegistry {

            private final Set<ParamControlTrigger> instances;
            private final GroupNodeModel.RowModel.COLUMN column;

            public ParameterControlRegistry(GroupNodeModel.RowModel.COLUMN column) {
                this.column = column;
                instances = new HashSet<>();
            }

            public void updateAll() {
                instances.stream().forEach(pct -> pct.updateController());
            }
            
            /**
             * Each call adds a new trigger; the set holds triggers by identity, since they define
             * no equality of their own.
             */
            public void create(ParameterTablePanel component, GroupNodeModel root, ParameterRegistry.ParameterValue user, ParamControl paramControl) {
                instances.add(new ParamControlTrigger(column, component, root, user, paramControl));
            }

            /**
             * Linear search by equality of the held value; null when no trigger is bound to it,
             * which row building treats as "not a control row".
             */
            public ParamControlTrigger find(ParameterRegistry.ParameterValue userValue) {
                for (ParamControlTrigger pct : instances) {
                    if (pct.value.equals(userValue)) {
                        return pct;
                    }
                }
                return null;
            }

            /**
             * Works out, for the current value of the control parameter, which parameters are
             * disabled, and pushes that into every row of one column.
             */
            public static final class ParamControlTrigger {

                private final ParamControl paramControl;
                private final ParameterRegistry.ParameterValue value;
                private final List<String> controlDisabledParamParameter;
                private final List<String> controlDisabledParamGroup;
                private final ParameterTablePanel component;
                private final GroupNodeModel root;
                private final GroupNodeModel.RowModel.COLUMN column;

                public ParamControlTrigger(GroupNodeModel.RowModel.COLUMN column, ParameterTablePanel component, GroupNodeModel root, ParameterRegistry.ParameterValue value, ParamControl paramControl) {
                    this.paramControl = paramControl;
                    this.value = value;
                    this.component = component;
                    this.root = root;
                    this.column = column;
                    controlDisabledParamParameter = new ArrayList<>();
                    controlDisabledParamGroup = new ArrayList<>();
                    init();
                }

                private void init() {
                    // The first control entry whose value equals the current value as an int
                    // decides: with entries for 0 and 1 and a current value of 1, only the ids
                    // listed under 1 are disabled. With no matching entry nothing is disabled.
                    for (ParamControlValue pcv : paramControl.getParamControlValue()) {
                        if (pcv.getValue().intValue() == value.getValue()) {
                            pcv.getParamGroupControl().stream()
                                    .forEach(pr -> controlDisabledParamGroup.add(((ParamGroup) pr.getGroupRef()).getGroupId()));
                            pcv.getParamParameterControl().stream()
                                    .forEach(pr -> controlDisabledParamParameter.add(((ParamParameter) pr.getParameterRef()).getParameterId()));
                            break;
                        }
                    }
                }

                public void updateController() {
                    // The lists are rebuilt from the current value on each call, since it may have
                    // changed since the last one.
                    controlDisabledParamParameter.clear();
                    controlDisabledParamGroup.clear();
                    init();
                    // Walks from root's children, so rows held directly in the root group's table
                    // are not visited.
                    root.getChildren().stream().forEach(ngm -> update(ngm));
                }

                private void update(GroupNodeModel groupModel) {
                    boolean groupDisabled = controlDisabledParamGroup.contains(groupModel.getGroupId());
                    groupModel.getTable().stream().forEach(rowModel -> {
                        if (column == GroupNodeModel.RowModel.COLUMN.USER) {
                            // Each row is enabled unless its id or its group's id is listed, then
                            // its cell is repainted for this column.
                            rowModel.setUserControlEnable(!groupDisabled && !controlDisabledParamParameter.contains(rowModel.getParameterId()));
                        } else if (column == GroupNodeModel.RowModel.COLUMN.MONITORED) {
                            rowModel.setMonitoringControlEnable(!groupDisabled && !controlDisabledParamParameter.contains(rowModel.getParameterId()));
                        }
                        component.updateTableCell(rowModel, column);
                    });
                    groupModel.getChildren().stream().forEach(ngm -> update(ngm));
                }
            }
            
        }
        
        /**
         * Runs bulk reads and writes on one worker thread. Each row becomes a one-shot monitoring
         * structure whose id enters bufferRows when sent and leaves when stateChanged gets the
         * reply, capping requests in flight at MAX_BUFFER.
         */
        static final class BulkReadWriteParameter implements Cancellable, ChangeListener {
            
            private volatile boolean cancel;
            private volatile boolean isRunning;   
            private ProgressHandle progress;
            /**
             * The control trigger among the selected rows, if any, refreshed after each successful
             * reply so dependent rows follow the new value.
             */
            private Optional<ParameterControlRegistry.ParamControlTrigger> triggerOptional;     
            
            private final int MAX_BUFFER = 81;
            
            /**
             * Single worker thread, so a new job waits until the previous loop has ended.
             */
            private final ExecutorService executor;
            private final List<String> bufferRows;
            private final CommunicationSupportProvider commSupport;
            private final VarmapController varmapController;
            private final LadderIecStructProvider iecStructProvider;
            private Future<?> producer;
            
            private BulkReadWriteParameter(CommunicationSupportProvider commSupport, VarmapController varmapController, LadderIecStructProvider iecStructProvider) {
                this.commSupport = commSupport;
                this.varmapController = varmapController;
                this.iecStructProvider = iecStructProvider;
                // Synchronized because the worker adds ids while replies remove them from other
                // threads.
                bufferRows = Collections.synchronizedList(new ArrayList<>());
                executor = Executors.newSingleThreadScheduledExecutor();
            }
            
            public static BulkReadWriteParameter of(CommunicationSupportProvider commSupport, VarmapController varmapController, LadderIecStructProvider iecStructProvider) {
                return new BulkReadWriteParameter(commSupport, varmapController, iecStructProvider);
            }
         
            public void 
            bulkRead(
                    List<ParameterVarmap> selectedRows,
                    ParameterControlRegistry controlRegistry
            ) {
                // Reads look the trigger up by the row's user value, since read data lands there.
                triggerOptional = selectedRows.stream() // Parameter with some control
                        .filter(pv -> pv instanceof GroupNodeModel.RowModel)
                        .map(pv -> (GroupNodeModel.RowModel) pv)
                        .filter(row -> row.isControlTrigger())
                        .map(t -> controlRegistry.find(t.getUserValueImp().getUserValue()))
                        .findAny();
                
                bulkReadWrite(selectedRows, Bundle.READING_PARAMETERS(), row -> {
                    // The user value holder is tagged as the read target; stateChanged fills it
                    // when the read succeeds.
                    MonitoringFactory.MonitoringStructure ms = commSupport.getMonitoringManager()
                            .createSingleReadMonitoringStructure(varmapController, iecStructProvider, row.getUserValueImp(), this);
                    ms.putClientProperty(PROP_SINGLE_READ, row.getUserValueImp().getUserValue());
                    return ms;
                });
            }

            public void 
            bulkWrite(
                    List<ParameterVarmap> selectedRows,
                    ParameterControlRegistry controlRegistry
            ) {
                // Writes look the trigger up by the row's monitoring value.
                triggerOptional = selectedRows.stream() // Parameter with some control
                        .filter(pv -> pv instanceof GroupNodeModel.RowModel)
                        .map(pv -> (GroupNodeModel.RowModel) pv)
                        .filter(row -> row.isControlTrigger())
                        .map(t -> controlRegistry.find(t.getMonitoringValue()))
                        .findAny();

                bulkReadWrite(selectedRows, Bundle.WRITING_PARAMETERS(), row -> {
                    // The value sent comes from the row's user value; the tag lets stateChanged
                    // log success or failure by parameter name.
                    MonitoringFactory.MonitoringStructure ms =commSupport.getMonitoringManager()
                            .createSingleWriteMonitoringStructure(varmapController, iecStructProvider, row.getUserValueImp(), this);
                    ms.putClientProperty(PROP_SINGLE_WRITE, row.getUserValueImp().getUserValue());
                    return ms;
                });
            }
            
            
            private void 
            bulkReadWrite(
                    List<ParameterVarmap> selectedRows,
                    String displayName,
                    Function<ParameterVarmap, MonitoringFactory.MonitoringStructure> monitoringStructureFunction
            ) {
                // Cancelling from the progress bar only sets the flag, which the worker checks on
                // its next pass; the extra action opens the log.
                ProgressHandle progress = ProgressHandleFactory.createHandle(displayName, () -> {
                    cancel = true;
                    return true;
                }, new AbstractAction() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        Log.show();
                    }
                });  
                // The selection is copied so later changes to the caller's list do not reach the
                // job.
                List<ParameterVarmap> parameterVariables = selectedRows.stream()
                        .collect(Collectors.toList());
                this.progress = progress;
                isRunning = true;
                bufferRows.clear();                
                producer = executor.submit(() -> {                    
                    progress.start(parameterVariables.size());                    
                    cancel = false;
                    int parameterVariableCount = 0;
                    ListIterator<ParameterVarmap> listIterator = parameterVariables.listIterator();
                    // The outer loop ends once every row is dispatched or cancel is set; replies
                    // may still arrive later. When MAX_BUFFER ids are pending the inner loop stops
                    // and the outer one spins until replies free a slot: with 200 rows, 81 go out
                    // at once and each reply lets one more follow.
                    while(!cancel && parameterVariableCount < parameterVariables.size()){
                        while (listIterator.hasNext() && bufferRows.size() < MAX_BUFFER) {
                            ParameterVarmap parameterVarmap = listIterator.next();
                            progress.progress(parameterVarmap.getVariableName(), parameterVariableCount++);
                            // The id of the value holder, the one stateChanged frees: a string's
                            // elements are held under their element names, not their ids.
                            synchronized (bufferRows) {
                                bufferRows.add(parameterVarmap.getUserValueImp().getUserValue().getParamterId());
                            }
                            monitoringStructureFunction.apply(parameterVarmap);
                        }
                    }
                    progress.finish();    
                    // Cleared only after dispatch, which is what new jobs wait on (readAllParameters
                    // also waits for the replies).
                    isRunning = false;                    
                    producer.cancel(true);
                });                                    
            }
            
            public boolean isRunning(){
                return isRunning;
            }
            
            @Override
            public boolean cancel() {
                // Stops dispatching and closes the progress bar; requests already sent still
                // complete through stateChanged.
                cancel = true;
                if (progress != null) {
                    progress.suspend("Canceled");
                    progress.finish();
                }                
                return true;
            }

            @Override
            public void stateChanged(ChangeEvent e) {
                if (e.getSource() instanceof MonitoringFactory.MonitoringStructure variable) {
                    ParameterRegistry.ParameterValue pv = null;
                    // Write replies carry the written holder, read replies the target holder, and
                    // a successful read copies the data into it. Both paths log by parameter name
                    // and refresh the trigger on success, and both free the buffer slot whatever
                    // the outcome, so failures do not stall dispatch.
                    if (variable.getClientProperty(PROP_SINGLE_WRITE) != null) {
                        pv = (ParameterRegistry.ParameterValue) variable.getClientProperty(PROP_SINGLE_WRITE);
                        if (variable.getStatus()){
                            Log.info(pv.getParamterName() + ": " + variable.readData());
                            triggerOptional.ifPresent(t-> EventQueue.invokeLater(() -> t.updateController()));
                        } else{
                            Log.error(pv.getParamterName());
                        }
                    }else if (variable.getClientProperty(PROP_SINGLE_READ) != null) {
                        pv = (ParameterRegistry.ParameterValue) variable.getClientProperty(PROP_SINGLE_READ);
                        if (variable.getStatus()){
                            pv.setDeviceUpdate(variable.getData());                            
                            Log.info(pv.getParamterName() + ": " + variable.getData());
                            triggerOptional.ifPresent(t-> EventQueue.invokeLater(() -> t.updateController()));
                        }else{
                            Log.error(pv.getParamterName());
                        }
                    }
                    if (pv != null){
                        synchronized (bufferRows) {
                            bufferRows.remove(pv.getParamterId());
                        }
                    }
                }
            }            
        }
        
        /**
         * Pairs a parameter id with device rights, used to decide row visibility and read-only
         * state while monitoring.
         */
        public static class AccessControlMonitoring{
            public static final AccessControlMonitoring EMPTY = new AccessControlMonitoring("", AccessControlImpl.AccessControlDeviceData.EMPTY);
            private final String id;
            private final AccessControlImpl.AccessControlDeviceData data;
            
            public static AccessControlMonitoring create(AccessControlImpl.AccessControlDeviceData data, ParamParameters parameters){
                // Maps a device entry to the first parameter whose Modbus address equals its net
                // id, so an entry with net id 100 belongs to the parameter at address 100; with no
                // match the shared EMPTY instance is returned.
                return parameters.getParamParameter()
                        .stream()
                        .filter(p -> p.getModbusAddress() == data.getNetId())
                        .findAny()
                        .map(d -> new AccessControlMonitoring(d.getParameterId(), data))
                        .orElse(AccessControlMonitoring.EMPTY);
            }
            
            /**
             * Full rights, used for every parameter when no access-control service is present.
             */
            public static AccessControlMonitoring createAdmin(String id){
                return new AccessControlMonitoring(id, AccessControlImpl.AccessControlDeviceData.ADMIN);
            }           

            /**
             * Guest rights, the fallback for parameters without an entry.
             */
            public static AccessControlMonitoring createGuest(String id){
                return new AccessControlMonitoring(id, AccessControlImpl.AccessControlDeviceData.GUEST);
            }   
            
            private AccessControlMonitoring( String parameterId, AccessControlImpl.AccessControlDeviceData data) {
                this.id = parameterId;
                this.data = data;
            }

            public String getId() {
                return id;
            }
            
            /**
             * Rights come from the device data, so the fixed admin and guest data decide for
             * entries made by the factory methods above.
             */
            public boolean isVisible(){
                return data.isVisible();
            }        
            
            public boolean isReadOnly(){
                return data.isReadOnly();
            }  
        }
    }
}
