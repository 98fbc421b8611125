/*
 * Form for choosing one external event from eleven mutually exclusive radio buttons, plus a system
 * variable from a combo box. Each button's action command comes from the bundle and must equal a
 * TASK_EXT_EVENT constant name: setExtEvent finds the button by that name and selects it, and
 * getExtEvent maps the selected button's command back through valueOf. The enum also carries an
 * edge flag and a lenient lookup that falls back to a default name. The combo must be loaded with
 * setSystemVariables before one entry can be set or read.
 */
package net.pelmevia.wps.xmltaskfilesupport.file.view;

import java.awt.Dimension;
import java.util.Enumeration;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;

import org.openide.util.NbBundle;

public class ExtEventPanel extends JPanel {

    /**
     * The constant order does not follow the numeric suffixes, so any use of ordinals would see
     * DI09 at 0, DI010 at 1 and PULSE_Z at 2.
     */
    public enum TASK_EXT_EVENT {

        DI09(true),
        DI010(true),
        /**
         * The only constant constructed with edge set to false; every other constant passes true.
         */
        PULSE_Z(false),
        DI01(true),
        DI02(true),
        DI03(true),
        DI04(true),
        DI05(true),
        DI06(true),
        DI07(true),
        DI08(true);

        private final boolean edge;

        TASK_EXT_EVENT(boolean edge) {
            this.edge = edge;
        }

        /**
         * Returns the flag fixed by the constructor argument, which is false only for PULSE_Z.
         */
        public boolean isEdge() {
            return edge;
        }

        /**
         * Treats value as a regular expression and tests it with String.matches, which requires
         * the whole name to match: "DI01" picks DI01 but not DI010, while "DI0.*" matches several
         * names and findAny may return any of them. When nothing matches, defaultValue is parsed
         * instead, and the one-argument valueOf throws IllegalArgumentException if that string is
         * not a constant name either. A value with invalid regex syntax throws
         * PatternSyntaxException.
         */
        public static TASK_EXT_EVENT valueOf(String value, String defaultValue) {
            return TASK_EXT_EVENT.valueOf(Stream.of(TASK_EXT_EVENT.values())
                    .map(v -> v.name())
                    .filter(s -> s.matches(value))
                    .findAny().orElse(defaultValue));
        }
    }

    /**
     * Creates new form ExtEventPanel
     */
    public ExtEventPanel() {
        initComponents();
    }

    /**
     * Walks every button in the group and selects the one whose action command equals the
     * constant's name; ButtonGroup.setSelected clears the previous choice. If no command matches,
     * the current selection stays as it was, so the bundle commands must spell the enum names
     * exactly.
     */
    public void setExtEvent(TASK_EXT_EVENT extEvent) {
        Enumeration<AbstractButton> elements = buttonGroup1.getElements();
        while (elements.hasMoreElements()) {
            AbstractButton abstractButton = elements.nextElement();
            if (abstractButton.getActionCommand().equals(extEvent.name())) {
                buttonGroup1.setSelected(abstractButton.getModel(), true);
            }
        }
    }

    public TASK_EXT_EVENT getExtEvent() {
        // getSelection returns null until a button has been chosen, either by the user or through
        // setExtEvent, so a selection must exist before this is called; the command must be an
        // exact constant name, or valueOf throws IllegalArgumentException.
        ButtonModel selection = buttonGroup1.getSelection();

        return TASK_EXT_EVENT.valueOf(selection.getActionCommand());
    }

    public void setSystemVariables(String[] variables) {
        // Replacing the model discards any earlier selection; a non-empty array selects its first
        // entry.
        jComboBox2.setModel(new DefaultComboBoxModel<>(variables));
    }

    public void selectSystemVariable() {
        // Only moves keyboard focus to the combo and leaves the selected item unchanged; the
        // request can be refused when the window does not have focus.
        jComboBox2.requestFocusInWindow();
    }

    public String getSystemVariable() {
        // Returns null when the list is empty or nothing is selected.
        return (String) jComboBox2.getSelectedItem();
    }

    public void setSystemVariable(String variable) {
        // The combo is not editable, so values absent from the list are ignored.
        jComboBox2.setSelectedItem(variable);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The group makes the eleven buttons mutually exclusive and is the only place setExtEvent
        // and getExtEvent look for them.
        buttonGroup1 = new ButtonGroup();
        jPanel2 = new JPanel();
        jRadioButton1 = new JRadioButton();
        jRadioButton2 = new JRadioButton();
        jRadioButton3 = new JRadioButton();
        jLabel1 = new JLabel();
        jComboBox2 = new JComboBox<>();
        jLabel5 = new JLabel();
        jRadioButton4 = new JRadioButton();
        jRadioButton5 = new JRadioButton();
        jRadioButton6 = new JRadioButton();
        jRadioButton7 = new JRadioButton();
        jRadioButton8 = new JRadioButton();
        jRadioButton9 = new JRadioButton();
        jRadioButton10 = new JRadioButton();
        jRadioButton11 = new JRadioButton();

        setBorder(BorderFactory.createTitledBorder(NbBundle.getMessage(ExtEventPanel.class, "ExtEventPanel.border.title"))); // NOI18N
        setMinimumSize(new Dimension(360, 200));
        setPreferredSize(new Dimension(360, 200));
        // BoxLayout on the page axis stacks children vertically; jPanel2 is the only child, so it
        // fills the area inside the titled border.
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

        jPanel2.setMinimumSize(new Dimension(180, 90));
        jPanel2.setPreferredSize(new Dimension(180, 90));

        // The label and the action command come from separate bundle keys, so changing a label
        // leaves the enum matching untouched, while changing a command breaks the lookup for that
        // button.
        buttonGroup1.add(jRadioButton1);
        jRadioButton1.setText(NbBundle.getMessage(ExtEventPanel.class, "ExtEventPanel.jRadioButton1.text")); // NOI18N
        jRadioButton1.setActionCommand(NbBundle.getMessage(ExtEventPanel.class, "ExtEventPanel.jRadioButton1.actionCommand")); // NOI18N

        buttonGroup1.add(jRadioButton2);
        jRadioButton2.setText(NbBundle.getMessage(ExtEventPanel.class, "ExtEventPanel.jRadioButton2.text")); // NOI18N
        jRadioButton2.setActionCommand(NbBundle.getMessage(ExtEventPanel.class, "ExtEventPanel.jRadioButton2.actionCommand")); // NOI18N

        buttonGroup1.add(jRadioButton3);
        jRadioButton3.setText(NbBundle.getMessage(ExtEventPanel.class, "ExtEventPanel.jRadioButton3.text")); // NOI18N
        jRadioButton3.setActionCommand(NbBundle.getMessage(ExtEventPanel.class, "ExtEventPanel.jRadioButton3.actionCommand")); // NOI18N

        jLabel1.setText(NbBundle.getMessage(ExtEventPanel.class, "ExtEventPanel.jLabel1.text")); // NOI18N
        // Equal minimum, preferred and maximum sizes pin jLabel1 at 34 by 15 pixels whatever its
        // text.
        jLabel1.setMaximumSize(new Dimension(34, 15));
        jLabel1.setMinimumSize(new Dimension(34, 15));
        jLabel1.setPreferredSize(new Dimension(34, 15));

        jLabel5.setText(NbBundle.getMessage(ExtEventPanel.class, "ExtEventPanel.jLabel5.text")); // NOI18N

        buttonGroup1.add(jRadioButton4);
        jRadioButton4.setText(NbBundle.getMessage(ExtEventPanel.class, "ExtEventPanel.jRadioButton4.text")); // NOI18N
        jRadioButton4.setActionCommand(NbBundle.getMessage(ExtEventPanel.class, "ExtEventPanel.jRadioButton4.actionCommand")); // NOI18N

        buttonGroup1.add(jRadioButton5);
        jRadioButton5.setText(NbBundle.getMessage(ExtEventPanel.class, "ExtEventPanel.jRadioButton5.text")); // NOI18N
        jRadioButton5.setActionCommand(NbBundle.getMessage(ExtEventPanel.class, "ExtEventPanel.jRadioButton5.actionCommand")); // NOI18N

        buttonGroup1.add(jRadioButton6);
        jRadioButton6.setText(NbBundle.getMessage(ExtEventPanel.class, "ExtEventPanel.jRadioButton6.text")); // NOI18N
        jRadioButton6.setActionCommand(NbBundle.getMessage(ExtEventPanel.class, "ExtEventPanel.jRadioButton6.actionCommand")); // NOI18N

        buttonGroup1.add(jRadioButton7);
        jRadioButton7.setText(NbBundle.getMessage(ExtEventPanel.class, "ExtEventPanel.jRadioButton7.text")); // NOI18N
        jRadioButton7.setActionCommand(NbBundle.getMessage(ExtEventPanel.class, "ExtEventPanel.jRadioButton7.actionCommand")); // NOI18N

        buttonGroup1.add(jRadioButton8);
        jRadioButton8.setText(NbBundle.getMessage(ExtEventPanel.class, "ExtEventPanel.jRadioButton8.text")); // NOI18N
        jRadioButton8.setActionCommand(NbBundle.getMessage(ExtEventPanel.class, "ExtEventPanel.jRadioButton8.actionCommand")); // NOI18N

        buttonGroup1.add(jRadioButton9);
        jRadioButton9.setText(NbBundle.getMessage(ExtEventPanel.class, "ExtEventPanel.jRadioButton9.text")); // NOI18N
        jRadioButton9.setActionCommand(NbBundle.getMessage(ExtEventPanel.class, "ExtEventPanel.jRadioButton9.actionCommand")); // NOI18N

        buttonGroup1.add(jRadioButton10);
        jRadioButton10.setText(NbBundle.getMessage(ExtEventPanel.class, "ExtEventPanel.jRadioButton10.text")); // NOI18N
        jRadioButton10.setActionCommand(NbBundle.getMessage(ExtEventPanel.class, "ExtEventPanel.jRadioButton10.actionCommand")); // NOI18N

        buttonGroup1.add(jRadioButton11);
        jRadioButton11.setText(NbBundle.getMessage(ExtEventPanel.class, "ExtEventPanel.jRadioButton11.text")); // NOI18N
        jRadioButton11.setActionCommand(NbBundle.getMessage(ExtEventPanel.class, "ExtEventPanel.jRadioButton11.actionCommand")); // NOI18N

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // Horizontally, jLabel1 and buttons 4 to 7 sit at the left edge. A row indented by
        // jLabel5's fixed 103-pixel width shares its span with the combo box and two button
        // columns, 8 to 11 and then 1 to 3, which are kept apart by a fixed 70-pixel gap. A right
        // gap of at least 53 pixels stretches with the panel.
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 103, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jComboBox2, GroupLayout.PREFERRED_SIZE, 178, GroupLayout.PREFERRED_SIZE)
                            .addGroup(jPanel2Layout.createSequentialGroup()
                                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jRadioButton9)
                                    .addComponent(jRadioButton10)
                                    .addComponent(jRadioButton11)
                                    .addComponent(jRadioButton8))
                                .addGap(70, 70, 70)
                                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jRadioButton1)
                                    .addComponent(jRadioButton3)
                                    .addComponent(jRadioButton2)))))
                    .addComponent(jRadioButton4)
                    .addComponent(jRadioButton5)
                    .addComponent(jRadioButton6)
                    .addComponent(jRadioButton7))
                .addContainerGap(53, Short.MAX_VALUE))
        );
        // Vertically, jLabel1 comes first, followed by an 11-pixel gap. Buttons 4 and 1 share a
        // row, with 5 to 7 below 4 and 2 to 3 below 1, while 8 to 11 form a stack whose bottom
        // lines up with that block. A stretchable gap of at least 28 pixels pushes the label and
        // the combo, aligned on their baselines, to the bottom.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(11, 11, 11)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jRadioButton4, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jRadioButton1, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel2Layout.createSequentialGroup()
                                .addComponent(jRadioButton5, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jRadioButton6, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jRadioButton7))
                            .addGroup(jPanel2Layout.createSequentialGroup()
                                .addComponent(jRadioButton2)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jRadioButton3))))
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jRadioButton8, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jRadioButton9, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jRadioButton10, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jRadioButton11)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 28, Short.MAX_VALUE)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(jComboBox2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        add(jPanel2);
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ButtonGroup buttonGroup1;
    /**
     * Starts with an empty model; setSystemVariables replaces the model as a whole.
     */
    private JComboBox<String> jComboBox2;
    private JLabel jLabel1;
    private JLabel jLabel5;
    private JPanel jPanel2;
    /**
     * Buttons are tied to events only through their action commands, never through these field
     * names.
     */
    private JRadioButton jRadioButton1;
    private JRadioButton jRadioButton10;
    private JRadioButton jRadioButton11;
    private JRadioButton jRadioButton2;
    private JRadioButton jRadioButton3;
    private JRadioButton jRadioButton4;
    private JRadioButton jRadioButton5;
    private JRadioButton jRadioButton6;
    private JRadioButton jRadioButton7;
    private JRadioButton jRadioButton8;
    private JRadioButton jRadioButton9;
    // End of variables declaration//GEN-END:variables
}
