/*
 * Shows an array of variable names in a single-selection list. setVariables wraps the array in a
 * new VariableListModel and installs it, getVariables reads it back from that model, and
 * getVariable returns the current choice. setVariables must come before getVariables, because
 * until then the list holds JList's own default model and the cast fails.
 */
package net.pelmevia.wps.xmltaskfilesupport.file.view;

import java.awt.Dimension;

import javax.swing.AbstractListModel;
import javax.swing.GroupLayout;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * A panel to show a list of variables.
 */
public class VariableTab extends JPanel {

    /**
     * Default constructor.
     */
    public VariableTab() {
        initComponents();
    }

    /**
     * Set the list items.
     *
     * @param variables The list of variables to be displayed.
     */
    public void setVariables(String[] variables) {

        // A new model replaces the old one on each call, so any previous selection is lost. The
        // array is stored by reference, so getVariables returns this same array. It must be
        // non-null, because getSize reads its length.
        VariableListModel<String> model = new VariableListModel<>();

        model.setVariables(variables);
        jList1.setModel(model);
    }

    /**
     * Get all variable names.
     *
     * @return All variable names.
     */
    public String[] getVariables() {
        VariableListModel<String> model = (VariableListModel<String>) jList1.getModel();
        return model.getVariables();
    }

    /**
     * Gets the Selected variable.
     *
     * @return The selected variable.
     */
    public String getVariable() {
        // Returns null when nothing is selected; single-selection mode means at most one value.
        return jList1.getSelectedValue();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        jList1 = new JList<String>();

        setMinimumSize(new Dimension(240, 175));
        setPreferredSize(new Dimension(240, 175));

        jScrollPane1.setMinimumSize(new Dimension(240, 175));
        jScrollPane1.setPreferredSize(new Dimension(240, 175));

        jList1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(jList1);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
    }

    private JScrollPane jScrollPane1;
    private JList<String> jList1;

    /**
     * Here String is the class's own type parameter, which shadows java.lang.String, so the cast
     * in getElementAt is to that parameter.
     */
    private class VariableListModel<String> extends AbstractListModel<String> {

        private String[] variables;

        public void setVariables(String[] variables) {
            this.variables = variables;
        }

        public String[] getVariables() {
            return this.variables;
        }

        @Override
        public int getSize() {
            return variables.length;
        }

        @Override
        public String getElementAt(int index) {
            return variables[index];
        }
    }
}
