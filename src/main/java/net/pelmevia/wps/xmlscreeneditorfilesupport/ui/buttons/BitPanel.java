/*
 * Form panel for a bit button's settings. A combo box picks one of four input behaviours, and an
 * inner panel hosts a VariablesEditPanel for the variable. Any property change from the hosted
 * variables panel is re-announced as PROP_ACCEPT_VARIABLE, so a parent listening here learns that
 * the variable input changed. The chosen behaviour lives in one combo model that getInputValue and
 * setInputValue read and write.
 */
package net.pelmevia.wps.xmlscreeneditorfilesupport.ui.buttons;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultComboBoxModel;

import net.pelmevia.wps.xmltagsandvariablesapi.view.VariablesEditPanel;

public class BitPanel extends javax.swing.JPanel implements PropertyChangeListener {

    
    /**
     * Field initializers run before the constructor, so the model exists when initComponents binds
     * it. It holds all four options in declaration order, and MOMENTARY_ON, the first, starts
     * selected.
     */
    private final DefaultComboBoxModel<INPUT_VALUE_OPTIONS> model = new DefaultComboBoxModel<>(INPUT_VALUE_OPTIONS.values());

    /**
     * toString returns the display name, which is the text the combo box shows for each option.
     */
    public static enum INPUT_VALUE_OPTIONS {

        MOMENTARY_ON("Momentary on"),
        TOGGLE("Toggle"),
        ON("On"),
        OFF("Off");

        private final String displayName;

        private INPUT_VALUE_OPTIONS(String displayName) {
            this.displayName = displayName;
        }

        @Override
        public String toString() {
            return displayName;
        }
    }
    /**
     * Always fired with old false and new true. Because the two values differ, firePropertyChange
     * never drops the event.
     */
    public static final String PROP_ACCEPT_VARIABLE = "PropAcceptVariable";

    private VariablesEditPanel variablesPanel;
    // Variables declaration - do not modify
    private javax.swing.JComboBox<INPUT_VALUE_OPTIONS> jComboBox1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    // End of variables declaration

    /**
     * Creates new form BitPanel
     */
    public BitPanel() {
        initComponents();
    }

    /**
     * Swaps the hosted panel: it detaches from the previous panel and removes it, then listens to
     * the new one and adds it. The argument must not be null, since addPropertyChangeListener is
     * called on it.
     */
    public void setVariablesEditPanel(VariablesEditPanel panel) {
        if (variablesPanel != null) {
            variablesPanel.removePropertyChangeListener(this);
            jPanel1.remove(variablesPanel);
        }
        this.variablesPanel = panel;

        variablesPanel.addPropertyChangeListener(this);
        jPanel1.add(panel);
        jPanel1.revalidate();
        this.repaint();
    }

    /**
     * Lazily creates a panel and listens to it but never adds it to jPanel1; only
     * setVariablesEditPanel puts a panel on screen.
     */
    public VariablesEditPanel getVariablesEditPanel() {
        if (variablesPanel == null) {
            variablesPanel = new VariablesEditPanel();
            variablesPanel.addPropertyChangeListener(this);
        }
        return variablesPanel;
    }

    public void setInputValue(INPUT_VALUE_OPTIONS type) {
        model.setSelectedItem(type);
    }

    /**
     * The cast holds because the model contains only enum values.
     */
    public INPUT_VALUE_OPTIONS getInputValue(){
        return (INPUT_VALUE_OPTIONS)model.getSelectedItem();
    }
  /**
   * Ignores which property changed, so every event from the variables panel becomes one
   * PROP_ACCEPT_VARIABLE event.
   */
  @Override
    public void propertyChange(PropertyChangeEvent evt) {
        this.firePropertyChange(PROP_ACCEPT_VARIABLE, false, true);

    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jComboBox1 = new javax.swing.JComboBox<>();

        setMinimumSize(new java.awt.Dimension(295, 100));
        setPreferredSize(new java.awt.Dimension(295, 100));

        jPanel1.setLayout(new java.awt.BorderLayout());

        jLabel1.setText(org.openide.util.NbBundle.getMessage(BitPanel.class, "jLabel1.ValueInput")); // NOI18N

        // Sharing the model keeps the combo box and setInputValue/getInputValue on the same
        // selection.
        jComboBox1.setModel(model);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(jLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 90, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBox1, javax.swing.GroupLayout.PREFERRED_SIZE, 103, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(88, Short.MAX_VALUE))
            .addComponent(jPanel1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 295, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jComboBox1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(28, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

}
