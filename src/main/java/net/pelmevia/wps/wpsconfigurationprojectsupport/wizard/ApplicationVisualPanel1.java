/*
 * A Swing wizard page that collects a configuration name, a read-only path, an application name, a
 * device, a device version, and an application with its own version. Callers fill the combos and
 * lists through the setters. Version strings are parsed with EqmtInfo, sorted, turned into display
 * masks, deduplicated and reversed, and the getters turn those masks back into numeric strings.
 * The panel listens to its own widgets and passes their changes on as property change events, plus
 * ChangeSupport events for app list selections. The components are built in initComponents before
 * the constructor attaches listeners, and support is assigned last, so addChangeListener must not
 * run before construction ends.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.wizard;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.pelmevia.wps.xmleqmtapi.controller.EqmtInfo;

import org.openide.awt.Mnemonics;
import org.openide.util.ChangeSupport;
import org.openide.util.NbBundle;

@SuppressWarnings("serial")
public final class ApplicationVisualPanel1 extends JPanel implements ActionListener, DocumentListener,
                                                                     ListSelectionListener {

    /**
     * Property names this panel fires to its PropertyChangeListeners. The old value is always
     * false and the new value true, so every firePropertyChange call is delivered and acts as a
     * plain signal rather than carrying state.
     */
    public static final String CHANGED_DEVICE = "PropChangedDevice";
    public static final String CHANGED_APP_VERSION = "PropChangedAppVersion";
    public static final String CHANGED_VERSION = "PropChangedVersion";
    public static final String CHANGED_APP = "PropChangedApp";
    /**
     * Holds the ChangeListeners added through addChangeListener. It is notified from app list
     * selection events only.
     */
    private final ChangeSupport support;

    /**
     * A map that callers set and read back; nothing else in this panel uses it. setAppData keeps
     * the caller's own map rather than a copy, so later changes on either side show up on both.
     */
    private Map<String, String[]> appData = new HashMap<>();

    /**
     * The listeners can be attached only after initComponents has created the widgets. The action
     * and selection handlers pick the source by the component names set there.
     */
    public ApplicationVisualPanel1() {
        initComponents();
        cmbDevice.addActionListener(this);
        cmbVersions.addActionListener(this);
        appList.addListSelectionListener(this);
        appText.getDocument().addDocumentListener(this);
        support = new ChangeSupport(this);
    }

    @NbBundle.Messages("ApplicationVisualPanel1.stepName=Configurações da Aplicação")
    @Override
    public String getName() {
        // The key is declared by the @NbBundle.Messages annotation above, so that key and this
        // lookup must stay in step.
        return NbBundle.getMessage(Bundle.class, "ApplicationVisualPanel1.stepName");
    }

    /**
     * Selecting index 0 fires an action event, which actionPerformed turns into CHANGED_DEVICE. An
     * empty array leaves nothing to select, and setSelectedIndex(0) then rejects the index.
     */
    public void setDevices(String[] data) {
        cmbDevice.setModel(new DefaultComboBoxModel<>(data));
        cmbDevice.setSelectedIndex(0);
    }

    public String getDevice() {
        return (String) cmbDevice.getSelectedItem();
    }
    
    /**
     * Each entry is parsed and sorted with VERSION_COMPARATOR, then mapped to a display mask. With
     * more than two parts, {1, 2, 3} becomes "1.2.X". With two parts and a minor that is a
     * multiple of 10, {2, 30} becomes "2.3X". Otherwise {2, 5} becomes "2.05". distinct() merges
     * entries with the same mask, so {1,2,3} and {1,2,7} give a single "1.2.X".
     */
    public void setVersions(String[] data) {
        List<String> versions = Arrays.stream(data).map(strVersion -> {
            return EqmtInfo.versionStringToInt ( strVersion );
        }).sorted(EqmtInfo.VERSION_COMPARATOR).map(intVersion -> {
            String strVersion;
            if(intVersion.length > 2) {
                strVersion = String.format("%d.%d.X", intVersion[0], intVersion[1]);
            } else {
                if(intVersion[1] % 10 == 0)
                    strVersion = String.format("%d.%dX", intVersion[0], intVersion[1] / 10);
                else
                    strVersion = String.format("%d.%02d", intVersion[0], intVersion[1]);
            }
            return strVersion;
        }).distinct().collect(Collectors.toList());

        // Reversing puts the last version in comparator order at index 0, which becomes the
        // default selection below.
        Collections.reverse(versions);
        cmbVersions.setModel(new DefaultComboBoxModel<>(versions.toArray(new String[versions.size()])));
    
        // On empty input the combo is disabled with no selection, because setSelectedIndex(0) on
        // an empty model would be rejected. Otherwise, selecting index 0 fires an action event
        // that actionPerformed reports as CHANGED_VERSION.
        if(data.length == 0) {
            cmbVersions.setEnabled(false);
            cmbVersions.setSelectedItem(null);
        } else {
            cmbVersions.setEnabled(true);
            cmbVersions.setSelectedIndex(0);
        }

    }
    
    public void setAppData(Map<String, String[]> data) {
        this.appData = data;
    }
    
    public Map<String, String[]> getAppData() {
        return appData;
    }
    
    /**
     * This replaces the whole list model and selects the first app. The selection change reaches
     * valueChanged (CHANGED_APP) and every ChangeSupport listener.
     */
    public void setApps(String[] data) {
        DefaultListModel<String> model = new DefaultListModel<>();
        for(String app : data)
            model.addElement(app);
       
        appList.setModel(model);
        appList.setSelectedIndex(0);
    }
        
    /**
     * This uses the same parse, sort, mask, deduplicate and reverse pipeline as setVersions, but
     * it fills versionList. A null array leaves the list and its selection as they were.
     */
    public void setAppVersions(String[] data) {
        if(data != null) {
            List<String> versions = Arrays.stream(data).map(strVersion -> {
                return EqmtInfo.versionStringToInt ( strVersion );
            }).sorted(EqmtInfo.VERSION_COMPARATOR).map(intVersion -> {
                String strVersion;
                if(intVersion.length > 2) {
                    strVersion = String.format("%d.%d.X", intVersion[0], intVersion[1]);
                } else {
                    if(intVersion[1] % 10 == 0)
                        strVersion = String.format("%d.%dX", intVersion[0], intVersion[1] / 10);
                    else
                        strVersion = String.format("%d.%02d", intVersion[0], intVersion[1]);
                }
                return strVersion;
            }).distinct().collect(Collectors.toList());

            Collections.reverse(versions);
            
            DefaultListModel<String> model = new DefaultListModel<>();
            for(String v : versions)
                model.addElement(v);
            
            versionList.setModel(model);
            versionList.setSelectedIndex(0);
        }
    }

    /**
     * First it looks for an entry equal to the given string. If none is found, it builds a mask
     * from the parsed value, so a value parsed as {2, 35} selects "2.3X" and {1, 4, 9} selects
     * "1.4.X". The two-part fallback always divides the minor by 10, unlike the "%02d" form in
     * setVersions. If the mask is not among the items either, the non-editable combo keeps its
     * previous selection. An empty string does nothing, and the argument must not be null.
     */
    public void setVersion(String version) {
         if(!version.isEmpty()) {
            boolean foundExact = false;
            // The loop does not stop at a match, so with duplicate items the last equal one ends
            // up selected.
            for(int currItem = 0; currItem < cmbVersions.getItemCount(); currItem++) {
                if(version.equals(cmbVersions.getItemAt(currItem))) {
                    cmbVersions.setSelectedIndex(currItem);
                    foundExact = true;
                }
            }
            
            if(!foundExact) {
                int[] intVersion = EqmtInfo.versionStringToInt(version);
                String versionMask;
                if(intVersion.length > 2)
                    versionMask = String.format("%d.%d.X", intVersion[0], intVersion[1]);
                else
                    versionMask = String.format("%d.%dX", intVersion[0], intVersion[1] / 10);
                
                cmbVersions.setSelectedItem(versionMask);
            }
        }       
    }

    /**
     * This turns the selected mask back into digits: "2.3X" becomes "2.30", "1.2.X" becomes
     * "1.2.0", and "2.05" is unchanged. Upper-casing first makes a lower-case x become 0 too. A
     * version must be selected, since the selected item is dereferenced.
     */
    public String getVersion() {
        return ((String) cmbVersions.getSelectedItem()).toUpperCase().replaceAll("X", "0");
    }
    
    /**
     * This applies the same X-to-0 conversion to the selected entry of versionList. It needs a
     * selection, since getSelectedValue is dereferenced.
     */
    public String getAppVersion() {
        return versionList.getSelectedValue().toUpperCase().replaceAll("X", "0");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only cmbDevice and cmbVersions register this listener. They are told apart by the names
        // given in initComponents ("cmbDevice" and "cmbDevVersions"), so renaming either component
        // silently stops its event.
        if(e.getSource() instanceof JComboBox) {
            String name = ((JComboBox)e.getSource()).getName();
            if(name != null)
                switch(name) {
                    case "cmbDevice":
                        firePropertyChange(CHANGED_DEVICE, false, true);
                        break;
                    case "cmbDevVersions":
                        firePropertyChange(CHANGED_VERSION, false, true);
                        break;
                }
        }

        // The panel re-lays itself out after any combo action, including changes that fire no
        // property.
        revalidate();
        repaint();
    }
    
    /**
     * Besides storing the listener, the first call hooks appList so that each selection event,
     * including intermediate adjusting ones, calls fireChange on every registered ChangeListener.
     */
    public final void addChangeListener(ChangeListener l) {
        if (!support.hasListeners()) {
            this.appList.addListSelectionListener(e -> {
                support.fireChange();
            });
        }
        support.addChangeListener(l);
    }

    /**
     * This does the same as the array overload for a List, replacing the model and selecting the
     * first app so that selection listeners fire.
     */
    public void setApps(List<String> apps) {
        DefaultListModel<String> model = new DefaultListModel<>();
        apps.stream().forEach((app) -> {
            model.addElement(app);
        });
        this.appList.setModel(model);
        appList.setSelectedIndex(0);
    }

    public void clearApps() {
        this.appList.setModel(new DefaultListModel<>());
    }

    public Component getComponent() {
        return this;
    }

    /**
     * This returns null when no app is selected.
     */
    public String getApp() {
        return appList.getSelectedValue();
    }

    String getAppName() {
        return this.appText.getText();
    }

    /**
     * Setting the text fires document events, so a programmatic change also reaches changedUpdate
     * and sends the "resource" property change.
     */
    void setAppName(String appName) {
        this.appText.setText(appName);
    }
    
    void disableAppName() {
        this.appText.setEditable(false);
    }

    /**
     * setConfiguration both fills it and makes it read-only.
     */
    String getCfgName() {
        return this.cfgText.getText();
    }

    /**
     * The "Item n" models below are placeholders that the setters replace. The setName calls
     * supply the keys that actionPerformed and valueChanged switch on.
     */
    private void initComponents() {

        rscLabel = new JLabel();
        appText = new JTextField();
        devLabel = new JLabel();
        cmbDevice = new JComboBox<>();
        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        jScrollPane2 = new JScrollPane();
        appList = new JList<>();
        jPanel4 = new JPanel();
        jScrollPane1 = new JScrollPane();
        versionList = new JList<>();
        vLabel = new JLabel();
        cmbVersions = new JComboBox<>();
        cfgLabel = new JLabel();
        cfgText = new JTextField();
        pathLabel = new JLabel();
        pathText = new JTextField();

        Mnemonics.setLocalizedText(rscLabel, NbBundle.getMessage(ApplicationVisualPanel1.class, "ApplicationVisualPanel1.rscLabel.text")); // NOI18N

        Mnemonics.setLocalizedText(devLabel, NbBundle.getMessage(ApplicationVisualPanel1.class, "ApplicationVisualPanel1.devLabel.text")); // NOI18N

        cmbDevice.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        // This name must match the case label in actionPerformed for CHANGED_DEVICE to fire.
        cmbDevice.setName("cmbDevice"); // NOI18N

        jPanel1.setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(ApplicationVisualPanel1.class, "ApplicationVisualPanel1.jPanel1.border.title"))); // NOI18N

        jPanel2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createTitledBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(ApplicationVisualPanel1.class, "ApplicationVisualPanel1.jPanel2.border.border.border.title"))))); // NOI18N

        appList.setModel(new AbstractListModel<String>() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public String getElementAt(int i) { return strings[i]; }
        });
        // This name must match the case label in valueChanged for CHANGED_APP to fire.
        appList.setName("appList"); // NOI18N
        jScrollPane2.setViewportView(appList);

        // The app list scroll pane has a fixed preferred height of 217 and grows only
        // horizontally.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 256, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 217, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel4.setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(ApplicationVisualPanel1.class, "ApplicationVisualPanel1.jPanel4.border.title"))); // NOI18N

        versionList.setModel(new AbstractListModel<String>() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public String getElementAt(int i) { return strings[i]; }
        });
        jScrollPane1.setViewportView(versionList);

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 154, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1)
                .addContainerGap())
        );

        // The application box (jPanel2) stretches while the version box (jPanel4) keeps its
        // preferred width, with an 18-pixel gap between them.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(40, Short.MAX_VALUE))
        );

        Mnemonics.setLocalizedText(vLabel, NbBundle.getMessage(ApplicationVisualPanel1.class, "ApplicationVisualPanel1.vLabel.text")); // NOI18N

        cmbVersions.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        // The component is named "cmbDevVersions", not after its field, and actionPerformed
        // matches this exact string.
        cmbVersions.setName("cmbDevVersions"); // NOI18N

        Mnemonics.setLocalizedText(cfgLabel, NbBundle.getMessage(ApplicationVisualPanel1.class, "ApplicationVisualPanel1.cfgLabel.text")); // NOI18N

        Mnemonics.setLocalizedText(pathLabel, NbBundle.getMessage(ApplicationVisualPanel1.class, "ApplicationVisualPanel1.pathLabel.text")); // NOI18N

        // The path can only be filled by setPath, so the user cannot edit it.
        pathText.setEditable(false);
        pathText.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                pathTextActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally, one column holds all the labels and a second column holds the matching
        // fields, stretched to the full width. jPanel1, holding the two lists, spans both columns.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(vLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(devLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(rscLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(cfgLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(pathLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(cmbVersions, GroupLayout.Alignment.TRAILING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(cmbDevice, GroupLayout.Alignment.TRAILING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(appText, GroupLayout.Alignment.TRAILING)
                            .addComponent(pathText)
                            .addComponent(cfgText, GroupLayout.Alignment.TRAILING))))
                .addContainerGap())
        );
        // From top to bottom: configuration, path, application name, device and version rows, each
        // aligned on its baseline, then the list panel taking the remaining height.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cfgLabel)
                    .addComponent(cfgText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(pathLabel)
                    .addComponent(pathText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(rscLabel)
                    .addComponent(appText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(devLabel)
                    .addComponent(cmbDevice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(vLabel)
                    .addComponent(cmbVersions, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        
    }

    private void pathTextActionPerformed(ActionEvent evt) {
    }

    /**
     * The field is made read-only before the text is set, so the configuration name cannot be
     * edited once supplied.
     */
    void setConfiguration(String configurationName) {
        this.cfgText.setEditable(false);
        this.cfgText.setText(configurationName);
    }

    /**
     * The document check keeps the "resource" event tied to appText. Old value 0 and new value 1
     * differ, so the event is always delivered.
     */
    @Override
    public void changedUpdate(DocumentEvent e) {
        if (appText.getDocument() == e.getDocument()) {
            firePropertyChange("resource", 0, 1);
        }
    }

    /**
     * Typing and deleting are routed through changedUpdate, so every edit to the application name
     * fires the same "resource" event.
     */
    @Override
    public void insertUpdate(DocumentEvent e) {
        changedUpdate(e);
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        changedUpdate(e);
    }

    void setPath(String path) {
        this.pathText.setText(path);
    }

    public String getPath() {
        return this.pathText.getText();
    }

    /**
     * Only appList registers this listener directly. Its selection events, including adjusting
     * ones, are matched by the name "appList" and reported as CHANGED_APP.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        if(e.getSource() instanceof JList) {
            String name = ((JList)e.getSource()).getName();
            if(name != null)
                switch(name) {
                    case "appList":
                        firePropertyChange(CHANGED_APP, false, true);
                        break;
                }
        }        
    }

    // Variables declaration - do not modify
    private JComboBox<String> cmbDevice;
    /**
     * Its component name is "cmbDevVersions", which is what the action handler compares.
     */
    private JComboBox<String> cmbVersions;
    private JList<String> appList;
    /**
     * This list is filled only by setAppVersions and read by getAppVersion. It has no name and no
     * listener from this panel.
     */
    private JList<String> versionList;
    private JTextField appText;
    private JLabel devLabel;
    private JLabel rscLabel;
    private JLabel vLabel;    private JLabel cfgLabel;
    private JTextField cfgText;
    private JLabel pathLabel;
    /**
     * This field is non-editable; its text comes from setPath and is read by getPath.
     */
    private JTextField pathText;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel4;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    // End of variables declaration
}
