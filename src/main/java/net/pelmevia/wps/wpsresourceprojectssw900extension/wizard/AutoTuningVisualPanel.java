/*
 * Swing form for the auto-tuning wizard step. It holds an options area, two checkboxes and a run
 * button, all inside an inner panel that this panel shows under a FlowLayout. A button click
 * becomes a "RunAutoTuning" property change, which is how the owning wizard panel learns that a
 * run was requested. The stop checkbox controls whether the start checkbox is enabled, and the two
 * query methods report a choice only while its box is enabled. The wizard panel fills panelOptions
 * with child components, and genHashMap reads their values back as an ordered map from parameter
 * to value.
 */
package net.pelmevia.wps.wpsresourceprojectssw900extension.wizard;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;

import javax.swing.JPanel;

import net.pelmevia.wps.xmlparametersapi.components.AbstractComponent;
import net.pelmevia.wps.xmlparametersapi.components.GridBagPanel;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamParameter;

import org.openide.util.NbBundle;

public class AutoTuningVisualPanel extends javax.swing.JPanel implements ActionListener {

    private javax.swing.JButton btExecuteAutoTuning;
    private javax.swing.JCheckBox checkStartUserProgram;
    private javax.swing.JCheckBox checkStopUserProgram;
    private javax.swing.JComboBox jComboBox3;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel panelOptions;

    /**
     * The start checkbox begins disabled and is enabled only while stop is ticked, so starting the
     * user program can only be chosen together with stopping it. This panel is added as a listener
     * on all three controls, on top of the per-control listeners made in initComponents.
     */
    public AutoTuningVisualPanel() {
        initComponents();
        checkStartUserProgram.setEnabled(false);
        btExecuteAutoTuning.addActionListener(this);
        checkStartUserProgram.addActionListener(this);
        checkStopUserProgram.addActionListener(this);
        // The layout is replaced after jPanel2 has been added. FlowLayout sizes jPanel2 from its
        // preferred size, 400 by 150, instead of stretching it.
        setLayout(new FlowLayout());
    }

    @Override
    public String getName() {
        // Returns the localized step title from the bundle rather than a component name.
        return NbBundle.getMessage(AutoTuningVisualPanel.class, "AutoTuningVisualPanel.stepName");
    }

    /**
     * Creates the form components and lays them out.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jLabel3 = new javax.swing.JLabel();
        jComboBox3 = new javax.swing.JComboBox<>();
        jPanel2 = new javax.swing.JPanel();
        panelOptions = new javax.swing.JPanel();
        btExecuteAutoTuning = new javax.swing.JButton();
        checkStopUserProgram = new javax.swing.JCheckBox();
        checkStartUserProgram = new javax.swing.JCheckBox();

        org.openide.awt.Mnemonics.setLocalizedText(jLabel3, org.openide.util.NbBundle.getMessage(AutoTuningVisualPanel.class, "StartupVisualPanel.jLabel3.text")); // NOI18N

        jComboBox3.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));

        jPanel2.setMaximumSize(new java.awt.Dimension(2200, 300));
        jPanel2.setMinimumSize(new java.awt.Dimension(400, 250));
        jPanel2.setPreferredSize(new java.awt.Dimension(400, 150));

        // In the GroupLayout below, panelOptions has a fixed height of 27 pixels and a preferred
        // width of 390 that can stretch, so its rows must fit in that height.
        panelOptions.setMaximumSize(new java.awt.Dimension(300, 50));
        panelOptions.setMinimumSize(new java.awt.Dimension(300, 50));
        panelOptions.setPreferredSize(new java.awt.Dimension(300, 150));
        panelOptions.setLayout(new java.awt.GridBagLayout());

        org.openide.awt.Mnemonics.setLocalizedText(btExecuteAutoTuning, org.openide.util.NbBundle.getMessage(AutoTuningVisualPanel.class, "AutoTuningVisualPanel.btExecuteAutoTuning.text")); // NOI18N
        btExecuteAutoTuning.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btExecuteAutoTuningActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(checkStopUserProgram, org.openide.util.NbBundle.getMessage(AutoTuningVisualPanel.class, "AutoTuningVisualPanel.checkStopUserProgram.text")); // NOI18N
        checkStopUserProgram.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        checkStopUserProgram.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkStopUserProgramActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(checkStartUserProgram, org.openide.util.NbBundle.getMessage(AutoTuningVisualPanel.class, "AutoTuningVisualPanel.checkStartUserProgram.text")); // NOI18N
        checkStartUserProgram.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        checkStartUserProgram.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkStartUserProgramActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // Horizontally, the button and panelOptions span the full width. The checkboxes are
        // indented by 10 pixels, and the start checkbox is fixed at 281 pixels wide.
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel2Layout.createSequentialGroup()
                                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addGroup(jPanel2Layout.createSequentialGroup()
                                                .addContainerGap()
                                                .addComponent(btExecuteAutoTuning, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .addGroup(jPanel2Layout.createSequentialGroup()
                                                .addGap(10, 10, 10)
                                                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(checkStopUserProgram, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addGroup(jPanel2Layout.createSequentialGroup()
                                                                .addComponent(checkStartUserProgram, javax.swing.GroupLayout.PREFERRED_SIZE, 281, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                .addGap(0, 0, Short.MAX_VALUE))))
                                        .addComponent(panelOptions, javax.swing.GroupLayout.DEFAULT_SIZE, 390, Short.MAX_VALUE))
                                .addContainerGap())
        );
        // From top to bottom the order is options, stop, start, then the button; the last
        // container gap absorbs any spare height.
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel2Layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(panelOptions, javax.swing.GroupLayout.PREFERRED_SIZE, 27, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(checkStopUserProgram)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(checkStartUserProgram)
                                .addGap(7, 7, 7)
                                .addComponent(btExecuteAutoTuning)
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        add(jPanel2);
    }

    private void checkStopUserProgramActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void checkStartUserProgramActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void btExecuteAutoTuningActionPerformed(java.awt.event.ActionEvent evt) {
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(btExecuteAutoTuning)) {
            // The old value false and the new value true always differ, so every click fires the
            // event. AutoTuningWizardPanel.propertyChange listens for this name.
            firePropertyChange("RunAutoTuning", false, true);
        } else if (e.getSource().equals(checkStopUserProgram)) {
            // Unticking stop disables start but leaves its tick in place, and startUserProgram
            // then reports false because it also checks isEnabled.
            checkStartUserProgram.setEnabled(checkStopUserProgram.isSelected());
        }
    }

    public JPanel getPanelOptions() {
        return panelOptions;
    }

    /**
     * Only the field is swapped. The panel already placed in jPanel2 stays on screen, while
     * getPanelOptions and genHashMap use the new one from then on.
     */
    public void setPanelOptions(JPanel panelOptions) {
        this.panelOptions = panelOptions;
    }

    /**
     * Searches only the visible GridBagPanels that are direct children of panelOptions, and inside
     * each only the visible AbstractComponents that carry a parameter. The LinkedHashMap keeps
     * component order, which becomes the order in which values are written. A duplicate parameter
     * takes the later value but keeps its first position. When nothing matches the result is an
     * empty map, never null.
     */
    public LinkedHashMap<ParamParameter, String> genHashMap() {

        LinkedHashMap<ParamParameter, String> hashMap = new LinkedHashMap<>();
        for (Component c : panelOptions.getComponents()) {
            if (c instanceof GridBagPanel && c.isVisible()) {
                for (Component cc : ((JPanel) c).getComponents()) {
                    if (cc instanceof AbstractComponent && ((AbstractComponent) cc).getParameter() != null && ((AbstractComponent) cc).isVisible()) {
                        // The stored value is the component's string value, which the wizard later
                        // parses with Integer.valueOf.
                        hashMap.put(((AbstractComponent) cc).getParameter(), ((AbstractComponent) cc).getParameterValue());
                    }
                }
            }
        }
        return hashMap;
    }

    /**
     * Nothing in this class ever disables the stop checkbox, so this result follows its tick
     * alone.
     */
    public boolean stopUserProgram() {

        return checkStopUserProgram.isEnabled() && checkStopUserProgram.isSelected();

    }

    /**
     * Ticking stop, then start, then unticking stop gives false, even though start still shows its
     * tick.
     */
    public boolean startUserProgram() {

        return checkStartUserProgram.isEnabled() && checkStartUserProgram.isSelected();

    }

}
