/*
 * Shows the wizard step that reads device data before export: a parameters checkbox, a logs
 * checkbox and an indeterminate progress bar. The wizard state is held in static fields, so every
 * instance shares the parameters flag, the log controllers and the resource. When the bar is
 * attached to the UI, a polling thread keeps it visible while parameters are requested but not yet
 * read, and readData loads the parameters and logs. Progress is reported to listeners through
 * property changes named ExportDataWizardPanel1.CHANGE.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.wizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.pelmevia.wps.wpscommunicationsupport.AbstractConnection;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.xmllogsapi.controller.AbstractLogController;
import net.pelmevia.wps.xmlparametersapi.UserParameterProvider;

import org.openide.cookies.SaveCookie;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

public class ExportDataVisualPanel2 extends JPanel implements ActionListener,
        DocumentListener {

    public static final String PROP_CONFIGURATION_NAME = "PropConfigurationName"; //NOI18N
    
    /**
     * Static, so a value set through one instance is seen by all instances and persists across
     * wizard runs until it is set again.
     */
    public static boolean PARAMETERS = false;
    
    public static Collection<AbstractLogController> LOGEVENT = new ArrayList();
    public static Resource resource;
    public UserParameterProvider objUserPP;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JProgressBar jProgressBar1;
    private JCheckBox jcbLogs;
    private JCheckBox jcbParam;
    private Thread poller;

    public ExportDataVisualPanel2() throws DataObjectNotFoundException {
        initComponents();
        
    }
    
    public void setParameterInLayer(boolean bool){
        PARAMETERS = bool;
    }
    
    public void setLogEventInLayer(Collection<AbstractLogController> obj){
        LOGEVENT = obj;
    }
    
    private boolean getParameterInLayer(){
        return PARAMETERS;
    }
    
    private Collection<AbstractLogController> getLogEventInLayer(){
        return LOGEVENT;
    }
    
    @Override
    public String getName() {
        return NbBundle.getMessage(this.getClass(), "ExportDataVisualPanel2.stepName"); //NOI18N
    }

    @SuppressWarnings("unchecked")
    //GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new JPanel();
        jcbLogs = new JCheckBox();
        jcbParam = new JCheckBox();
        jLabel2 = new JLabel();
        jProgressBar1 = new JProgressBar();

        jcbLogs.setText(NbBundle.getMessage(ExportDataVisualPanel2.class, "ExportDataVisualPanel2.jcbLogs.text")); // NOI18N
        jcbLogs.setEnabled(false);

        jcbParam.setText(NbBundle.getMessage(ExportDataVisualPanel2.class, "ExportDataVisualPanel2.jcbParam.text")); // NOI18N
        jcbParam.setEnabled(false);

        jLabel2.setText(NbBundle.getMessage(ExportDataVisualPanel2.class, "ExportDataVisualPanel2.jcbReadOnline.text")); // NOI18N

        jProgressBar1.setIndeterminate(true);
        jProgressBar1.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                jProgressBar1PropertyChange(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel2, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jcbLogs, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jcbParam, GroupLayout.DEFAULT_SIZE, 117, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 23, Short.MAX_VALUE)
                        .addComponent(jProgressBar1, GroupLayout.PREFERRED_SIZE, 172, GroupLayout.PREFERRED_SIZE)
                        .addGap(109, 109, 109)))
                .addGap(12, 12, 12))
        );
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addGap(30, 30, 30)
                .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jcbParam)
                    .addComponent(jProgressBar1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jcbLogs)
                .addGap(35, 35, 35))
        );

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(2, 2, 2)
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(20, Short.MAX_VALUE))
        );
    }//GEN-END:initComponents
    
    private void jProgressBar1PropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_jProgressBar1PropertyChange
        // "ancestor" fires when the bar is added to or removed from a displayed hierarchy, so the
        // polling thread starts and readData runs as the step is shown.
        if (evt.getPropertyName().equals("ancestor")) {
            // Keep the progress bar visible until the parameters have been read
            if (poller == null || !poller.isAlive()) {
            poller = new Thread(() -> {
                boolean isReading = false;
                final boolean[] running = {true};
                do {
                    // Every 30 ms the bar is shown only while parameters are requested and the
                    // checkbox is not yet ticked. The loop ends once the bar is hidden or jcbParam
                    // becomes selected, which readData does.
                    try {
                        SwingUtilities.invokeAndWait(() -> jProgressBar1.setVisible(!jcbParam.isSelected() && getParameterInLayer()));
                        Thread.sleep(30);
                        if (!isReading && getParameterInLayer()) {
                            isReading = !isReading;
                        }
                        SwingUtilities.invokeAndWait(() -> running[0] = jProgressBar1.isVisible() && !jcbParam.isSelected());
                    } catch (InterruptedException ex) {
                    } catch (InvocationTargetException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                } while (running[0]);
            });
            poller.start();
            }
            // Reads only once per instance, because objUserPP stays non-null after a successful
            // lookup.
            if(objUserPP == null && getParameterInLayer()){
                readData();
            }
        }
    }//GEN-LAST:event_jProgressBar1PropertyChange

    @Override
    public void actionPerformed(ActionEvent e) {
    }
    
    @Override
    public void insertUpdate(DocumentEvent e) {
        changedUpdate(e);
    }
    
    @Override
    public void removeUpdate(DocumentEvent e) {
        changedUpdate(e);
    }
    
    @Override
    public void changedUpdate(DocumentEvent e) {
        e.getDocument();
    }
    
    public void setResource(Resource name) {
        resource = name;
    }
    
    private void readLogs() {
        final boolean params = jcbParam.isSelected();
        new Thread(() -> {
            readLogsAction();
            SwingUtilities.invokeLater(() -> firePropertyChange(ExportDataWizardPanel1.CHANGE, null, params));
        }).start();
    }

    public void readData() {
        // Ticks the checkbox from the shared flag first, which also lets the polling thread stop.
        jcbParam.setSelected(getParameterInLayer());
        if (jcbParam.isSelected() && objUserPP == null) {
            try {
                // Finds the parameter provider through the node lookup of the resource's main
                // parameter file. A missing data object is printed and objUserPP stays null, so
                // the reading steps below are skipped.
                objUserPP = DataObject.find(resource.getMainParameter()).getNodeDelegate().getLookup().lookup(UserParameterProvider.class);
            } catch (DataObjectNotFoundException ex) {
                Exceptions.printStackTrace(ex);
            }
            if (objUserPP != null) {
                try {
                    // Loads, reads all parameters, and stores them in this order, so the stored
                    // file holds the values just read.
                    objUserPP.load();
                    objUserPP.readAllParameters();
                    objUserPP.store();
                    int qtdParams = objUserPP.getUserParameters().getUserParameter().size();
                    // Appends the parameter count to the label; with 42 parameters a label
                    // "Parameters" becomes "Parameters (42)".
                    jcbParam.setText(jcbParam.getText().concat(" (" + qtdParams + ")"));
                    // Saves the main parameter file through its SaveCookie so the stored values
                    // are persisted.
                    DataObject.find(resource.getMainParameter()).getNodeDelegate().getLookup().
                            lookup(SaveCookie.class).save();
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
        // Logs are read only when the shared log collection has entries.
        jcbLogs.setSelected(!(getLogEventInLayer().isEmpty()));
        if (jcbLogs.isSelected()) {
            readLogs();
            // the end of the read is told by the log thread once the logs are in
            return;
        }
        // A null old value makes the event fire on every call, carrying whether parameters were
        // selected.
        firePropertyChange(ExportDataWizardPanel1.CHANGE, null, jcbParam.isSelected());
    }
    
    private void readLogsAction() {
        // The log controllers are taken from the resource's lookup, not from the shared LOGEVENT
        // collection.
        Collection<? extends AbstractLogController> controllers = resource.getLookup().lookupAll(AbstractLogController.class);
        controllers.forEach((c) -> {
            try {
                // Old true and new false always differ, so each call really fires CHANGE; this
                // repeats for every controller and every transfer poll.
                SwingUtilities.invokeLater(() -> firePropertyChange(ExportDataWizardPanel1.CHANGE, true, false));
                // Connects the resource's default connection when this controller is not
                // monitoring.
                if (!c.isMonitoringRunning()) {
                    resource.getLookup().lookup(AbstractConnection.class).connect();
                }
                // Wait while a file transfer is in progress
                while (c.getCommSupport().isFileTransfer()) {
                    SwingUtilities.invokeLater(() -> firePropertyChange(ExportDataWizardPanel1.CHANGE, true, false));
                    // Polls once a second until the controller's communication support reports no
                    // file transfer.
                    Thread.sleep(1000);
                }
                c.readLogAction();
                // Waits 5 s after each log read. With three controllers the calling thread sleeps
                // at least 15 s, plus any transfer waits.
                Thread.sleep(5000);
            } catch (InterruptedException ex) {
                Exceptions.printStackTrace(ex);
            }
        });
        // Ticks the logs box when any controller was found, whether or not the log collection had
        // entries.
        SwingUtilities.invokeLater(() -> jcbLogs.setSelected(!(controllers.isEmpty())));
    }
}
