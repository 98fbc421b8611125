/*
 * Acts as the second wizard step: it shows the gateway connection customizer from a lazily created
 * CommunicationSupportProvider and fills its device list with equipment types that define a
 * connection. On leaving, it copies host, connection type, port, baud rate and the provider itself
 * into the wizard model. It also turns the identification read from the connected device into
 * device.name, device.version, device.voltage, device.current and device.frequency, which the
 * descriptor's iterator uses to look up extra panels. Validity and change events are delegated to
 * the gateway connection client.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.wizard;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.pelmevia.wps.wpscommunicationsupport.CommunicationSupportProvider;
import net.pelmevia.wps.wpscommunicationsupport.customizer.CommunicationConfigurationCustomizerPanel;
import net.pelmevia.wps.xmleqmtapi.controller.EqmtInfo;

import org.openide.WizardDescriptor;
import org.openide.util.ChangeSupport;
import org.openide.util.HelpCtx;

public class ResourceWizardPanel2 implements WizardDescriptor.Panel<WizardDescriptor>, ChangeListener {

    final ChangeSupport support = new ChangeSupport(this);

    
    protected CommunicationSupportProvider commProvider;
    
    public final static String PROP_FIRMWARE_DOWNLOAD = "FirmwareDownload";
    
    protected WizardDescriptor model;
      
    @Override
    public CommunicationConfigurationCustomizerPanel getComponent() {
        
        // The provider is created and its client's saved settings loaded only once, and later
        // calls reuse it; isValid relies on getComponent having run first.
        if(this.commProvider == null )
        {
            this.commProvider = new CommunicationSupportProvider();
            this.commProvider.getGatewayConnectionClient().load();            
            // Registering this panel once lets stateChanged relay client edits to the wizard,
            // which then rechecks isValid.
            this.commProvider.getGatewayConnectionClient().addChangeListener(this);
        }
        
        // Get the swing component.      
        CommunicationConfigurationCustomizerPanel component = this.commProvider.getGatewayConnectionClient().getComponent();
       
        component.setPreferredSize(new Dimension(650, 460));
       
        return component;
    }

    @Override
    public HelpCtx getHelp() {           
        return HelpCtx.DEFAULT_HELP;
    }
    

    @Override
    public boolean isValid() {                      
        return this.commProvider.getGatewayConnectionClient().isValid();        
    }

    @Override
    public final void addChangeListener(ChangeListener l) {        
        support.addChangeListener(l);
    }

    @Override
    public final void removeChangeListener(ChangeListener l) {
        
        support.removeChangeListener(l);
    }

    /**
     * Fires only when the state actually flips, so an unchanged state notifies no listener.
     */
    protected final void fireChangeEvent(Object source, boolean oldState, boolean newState) {
        if (oldState != newState) {
          support.fireChange();
        }
    }

    @Override
    public void readSettings(WizardDescriptor model) {                    
        this.model = model;
               
        getComponent().setStatus("");
        ArrayList<String> devices =  new ArrayList<>();
        // The blank first entry leaves no device preselected.
        devices.add("");
        this.setVisibleDeviceList(devices);       
        
    }

    @Override
    public void storeSettings(WizardDescriptor model) {       
         
        model.putProperty("gateway.address", this.getComponent().getHost());
        model.putProperty("gateway.connection", this.getComponent().getConnection());
        model.putProperty("gateway.port", this.getComponent().getPort());
        model.putProperty("gateway.connection.baudrate", this.getComponent().getSerialPane().getBaudrate());  
                
        // Persists the client's settings before the provider is shared through the model.
        this.commProvider.getGatewayConnectionClient().store();
        
        model.putProperty(ResourceWizardDescriptor.PROP_COMMUNICATION_SUPPORT, this.commProvider);      
       
        // Identifications longer than two entries are normalized by the provider; shorter ones are
        // used as read.
        List<? extends String> identification = getComponent().getIdentification().size() > 2 ? this.commProvider.normalizeDeviceIdentification(getComponent().getIdentification()) : getComponent().getIdentification();
        setVisibleDeviceCharacteristics(identification);
    }
    
    protected void setVisibleDeviceList(ArrayList<String> devices)
    {
        // Only equipment types for which EqmtInfo.getConnection returns non-null are added after
        // the blank entry.
        Arrays.asList(EqmtInfo.list(EqmtInfo.devices(), false)).forEach(device -> {
            if (EqmtInfo.getConnection(device) != null){
                devices.add(device);
            }
        });
        String[] downloadFirmwareDevices =devices.toArray(new String[0]);
        getComponent().setDevices(downloadFirmwareDevices);
        getComponent().setDeviceSelectionEnabled(true);
    }
    
    protected void setVisibleDeviceCharacteristics(List<? extends String> identification)
    {
        // The branch is chosen from the raw identification size while values come from the
        // possibly normalized list; index 0 is never stored. Example: four entries give name,
        // version and voltage from indexes 1 to 3, with current and frequency empty.
        if(getComponent().getIdentification().size() > 2)
        {
            model.putProperty("device.name", identification.get(1));
            model.putProperty("device.version", identification.get(2));
            model.putProperty("device.voltage", identification.size() > 3 ? identification.get(3) : "");
            model.putProperty("device.current", identification.size() > 4 ? identification.get(4) : "");
            model.putProperty("device.frequency", identification.size() > 5 ? identification.get(5) : "");
        }
        else if(getComponent().getIdentification().size() == 2)
        {
            // Two entries hold only a device name, so every other characteristic is cleared.
            model.putProperty("device.name", identification.get(1));
            model.putProperty("device.version", "");
            model.putProperty("device.voltage","");
            model.putProperty("device.current", "");
            model.putProperty("device.frequency","");
        }
        else 
        {
            // With fewer than two entries the name defaults to PLC300 and all other
            // characteristics are empty.
            model.putProperty("device.name",  "PLC300");        
            model.putProperty("device.version", "");
            model.putProperty("device.voltage", "");
            model.putProperty("device.current", "");
            model.putProperty("device.frequency","");
            
        }
    }
    
    @Override
    public void stateChanged(ChangeEvent e) {
       // Relays any change from the gateway connection client to the wizard's listeners.
       support.fireChange();
    }
}
