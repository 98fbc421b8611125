/*
 * The table of one variable group, an Outline whose top rows are the group's variables. An array
 * variable (a size above 0 and not a STRING) has one element row per index below it: a VARIABLE
 * tagged "tag[i]" whose value is "NONE", with the i-th ';'-separated initial value and comment.
 * Selection changes fire "PropSelectionChanged", a popup trigger fires "PropShowPopup" and a
 * double click fires "PropEditVariable".
 */
package net.pelmevia.wps.xmltagsandvariablesapi.view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import net.pelmevia.wps.wpsprojectapi.ResourceDevice;
import net.pelmevia.wps.xmleqmtapi.controller.Iec61131Constants;
import net.pelmevia.wps.xmleqmtapi.xmlclasses.device.Range;
import net.pelmevia.wps.xmlladderapi.enums.EnumGroup;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;

import org.netbeans.swing.outline.DefaultOutlineModel;
import org.netbeans.swing.outline.Outline;
import org.netbeans.swing.outline.RenderDataProvider;
import org.netbeans.swing.outline.RowModel;
import org.openide.util.NbBundle;

/**
 * Builds the rows from a private copy of the variable list and an identity map from each variable
 * to its element rows, served to the Outline by an event-less TreeModel whose root is a bare
 * Object; the row model reads the other columns from the same VARIABLE objects. Any change to the
 * list shows only after setVariables, which replaces the Outline's model. Row lookups go through
 * convertRowIndexToModel and column 0 of the outline model, the tree column whose value is the
 * node, so a sorted view still maps to the right VARIABLE.
 */
public class VariablesTableTab extends JPanel {

    private static final String PROP_SELECTION_CHANGED = "PropSelectionChanged";
    private static final String PROP_SHOW_POPUP = "PropShowPopup";
    private static final String PROP_EDIT_VARIABLE = "PropEditVariable";

    private final EnumGroup enumGroup;
    private final Outline outline = new Outline() {
        @Override
        public String convertValueToString(Object value) {
            // the quick search reads the tree column's VARIABLE by its tag
            return value instanceof VARIABLE ? ((VARIABLE) value).getTag() : super.convertValueToString(value);
        }
    };
    private List<VARIABLE> variables = Collections.emptyList();
    /**
     * Keyed by identity so that two variables that are equal still get separate element lists;
     * element rows are never keys, so they have no children.
     */
    private final Map<VARIABLE, List<VARIABLE>> elements = new IdentityHashMap<>();
    private final ResourceDevice device;
    /**
     * Made once and kept across setVariables calls, so getModel returns the same object for the
     * life of the tab.
     */
    private final VariablesRowModel model;

    /**
     * @param device the device of the variables' resource, null when there is none
     */
    public VariablesTableTab(EnumGroup enumGroup, ResourceDevice device) {
        super(new BorderLayout());
        this.enumGroup = enumGroup;
        this.device = device;
        this.model = new VariablesRowModel();
        outline.setRootVisible(false);
        // the Outline wires its quick search only into a fully non-editable table, which hides the row lines
        outline.setFullyNonEditable(true);
        outline.setShowHorizontalLines(true);
        outline.setRenderDataProvider(new TagRenderer());
        outline.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Adjusting events are skipped, so a drag selection fires one change when it ends.
        outline.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                firePropertyChange(PROP_SELECTION_CHANGED, false, true);
            }
        });
        outline.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                popup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                popup(e);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                // Checks the current selection, not the clicked point, so a double click on empty
                // space fires too when a row is already selected.
                if (e.getClickCount() == 2 && getSelectedNode() != null) {
                    firePropertyChange(PROP_EDIT_VARIABLE, false, true);
                }
            }

            // Called on both press and release because the popup trigger comes on either one,
            // depending on the platform.
            private void popup(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    int row = outline.rowAtPoint(e.getPoint());
                    // A right click on an unselected row selects only that row. A click on a
                    // selected row keeps a multi-selection for the popup. A click outside the rows
                    // (row -1) leaves the selection as it is but still fires.
                    if (row >= 0 && !outline.isRowSelected(row)) {
                        outline.getSelectionModel().setSelectionInterval(row, row);
                    }
                    firePropertyChange(PROP_SHOW_POPUP, false, true);
                }
            }
        });
        add(new JScrollPane(outline), BorderLayout.CENTER);
        // Gives the Outline a model with its columns before any variables are set.
        setVariables(variables);
    }

    public EnumGroup getEnumGroup() {
        return enumGroup;
    }

    /**
     * Shows the given variables, in list order, with the element rows of the arrays.
     */
    public void setVariables(List<VARIABLE> variables) {
        // Copied, so later changes to the caller's list do not reach the rows until the next call.
        this.variables = new ArrayList<>(variables);
        // Element rows are made anew on each call, so element objects from an earlier
        // getSelectedNodes are not found by getSelectedRow(VARIABLE) afterwards.
        elements.clear();
        for (VARIABLE variable : this.variables) {
            elements.put(variable, createElements(variable));
        }
        outline.setModel(DefaultOutlineModel.createOutlineModel(new VariablesTreeModel(), model, false,
                NbBundle.getMessage(VariablesTableTab.class, "VariablesTableTab.tag")));
    }

    private static List<VARIABLE> createElements(VARIABLE variable) {
        List<VARIABLE> list = new ArrayList<>();
        int size = 0;
        try {
            // An unset or empty size gives 0, "3" gives 3, and a size that is not a number stays 0
            // through the catch.
            size = variable.isSetSize() && !variable.getSize().isEmpty() ? Integer.parseInt(variable.getSize()) : 0;
        } catch (NumberFormatException ex) {
            // not an array
        }
        // Size 0 or below, a STRING type or a set var-instance flag gives no element rows.
        if (size <= 0 || Iec61131Constants.DATATYPES.STRING.name().equals(variable.getDatatype())
                || (variable.isSetVarInstance() && variable.isVarInstance())) {
            return list;
        }
        // String.split drops trailing empty parts, so "1;;" gives just ["1"]. With size 3 and
        // "1;2", elements 0 and 1 get "1" and "2", and element 2 gets "".
        String[] initialValues = variable.isSetInitialvalue() ? variable.getInitialvalue().split(";") : new String[0];
        // Split the same way as the initial values; index i takes the i-th comment part, or ""
        // past the end.
        String[] comments = variable.getVariableText().getText().split(";");
        for (int i = 0; i < size; i++) {
            VARIABLE element = new VARIABLE();
            element.setTag(variable.getTag() + "[" + i + "]");
            element.setDatatype(variable.getDatatype());
            element.setGroup(variable.getGroup());
            element.setValue("NONE");
            element.setInitialvalue(i < initialValues.length ? initialValues[i] : "");
            element.getVariableText().setText(i < comments.length ? comments[i] : "");
            list.add(element);
        }
        return list;
    }

    public VariablesRowModel getModel() {
        return model;
    }

    public int getRowCount() {
        return outline.getRowCount();
    }

    /**
     * Selects the row and scrolls to it; a row out of range clears the selection.
     */
    public void setRowSelected(int row) {
        // Covers the empty table and a -1 passed by a caller that found nothing.
        if (row >= 0 && row < outline.getRowCount()) {
            outline.getSelectionModel().setSelectionInterval(row, row);
            // The rectangle of column 0 with spacing is enough to scroll the row vertically into
            // view.
            outline.scrollRectToVisible(outline.getCellRect(row, 0, true));
        } else {
            outline.clearSelection();
        }
    }

    public int getSelectedRow() {
        return outline.getSelectedRow();
    }

    /**
     * The row of the variable, or -1 when it is not shown.
     */
    public int getSelectedRow(VARIABLE variable) {
        // Linear scan comparing references, so only the very object shown matches, not an equal
        // copy.
        for (int row = 0; row < outline.getRowCount(); row++) {
            if (nodeAt(row) == variable) {
                return row;
            }
        }
        return -1;
    }

    /**
     * The VARIABLE of the (first) selected row, or null when nothing is selected.
     */
    public Object getSelectedNode() {
        // JTable gives the lowest selected view row here, so "first" means topmost in the current
        // order.
        int row = outline.getSelectedRow();
        return row < 0 ? null : nodeAt(row);
    }

    public Object[] getSelectedNodes() {
        int[] rows = outline.getSelectedRows();
        Object[] nodes = new Object[rows.length];
        for (int i = 0; i < rows.length; i++) {
            nodes[i] = nodeAt(rows[i]);
        }
        return nodes;
    }

    /**
     * Opens the table's quick search field.
     */
    public void displaySearch() {
        outline.requestFocusInWindow();
        outline.displaySearchField();
    }

    private Object nodeAt(int row) {
        return outline.getOutlineModel().getValueAt(outline.convertRowIndexToModel(row), 0);
    }

    private class VariablesTreeModel implements TreeModel {

        private final Object root = new Object();

        @Override
        public Object getRoot() {
            return root;
        }

        /**
         * The root's children are the top-level variables. Any other node is looked up in
         * elements, and element rows, which are not keys, fall back to an empty list.
         */
        private List<VARIABLE> children(Object parent) {
            if (parent == root) {
                return variables;
            }
            List<VARIABLE> list = elements.get(parent);
            return list == null ? Collections.emptyList() : list;
        }

        @Override
        public Object getChild(Object parent, int index) {
            return children(parent).get(index);
        }

        @Override
        public int getChildCount(Object parent) {
            return children(parent).size();
        }

        @Override
        public boolean isLeaf(Object node) {
            // Leaf state comes from the same lookup, so a variable with no element rows shows no
            // expand handle.
            return children(node).isEmpty();
        }

        @Override
        public void valueForPathChanged(TreePath path, Object newValue) {
        }

        @Override
        public int getIndexOfChild(Object parent, Object child) {
            return children(parent).indexOf(child);
        }

        @Override
        public void addTreeModelListener(TreeModelListener l) {
        }

        @Override
        public void removeTreeModelListener(TreeModelListener l) {
        }
    }

    /**
     * Data type, size and initial value; the direct address columns for the global groups; the
     * comment last.
     */
    public class VariablesRowModel implements RowModel {

        /**
         * Picked once from the group. Each name must have a case in getValueFor, or that column
         * shows the comment, and a bundle key "VariablesTableTab.<name>" for its header.
         */
        private final String[] columns = enumGroup.isGlobal()
                ? new String[]{"datatype", "size", "at", "address", "bit", "initialvalue", "comment"}
                : new String[]{"datatype", "size", "initialvalue", "comment"};

        /**
         * The Modbus address of a directly addressed variable whose direct type (its at value
         * without the '%') starts with a Modbus prefix of one of the device's ranges: its address,
         * with ".bit" for a bit; empty otherwise.
         */
        public String getModbusAddress(VARIABLE variable) {
            // The length check makes sure at least one character follows the first one that
            // substring(1) removes; with no device the result is always "".
            if (device != null && variable.isSetAt() && variable.getAt().length() > 1) {
                String directType = variable.getAt().substring(1);
                // Ranges and their Modbus entries are checked in list order, and the first prefix
                // match wins. For example, "%MW10" with a prefix "MW", address "10" and bit "3"
                // gives "10.3".
                for (Range range : device.getDeviceInfo().getRangeList()) {
                    for (Range.Modbus modbus : range.getModbus()) {
                        if (directType.startsWith(modbus.getPrefix())) {
                            String bit = variable.isSetBit() ? variable.getBit() : "";
                            // A bit that is set but empty adds no suffix.
                            return variable.getAddress() + (bit.isEmpty() ? "" : "." + bit);
                        }
                    }
                }
            }
            return "";
        }

        @Override
        public int getColumnCount() {
            return columns.length;
        }

        @Override
        public Object getValueFor(Object node, int column) {
            VARIABLE v = (VARIABLE) node;
            switch (columns[column]) {
                case "datatype":
                    return v.getDatatype();
                case "size":
                    return v.getSize();
                case "at":
                    return v.getAt();
                case "address":
                    return v.getAddress();
                case "bit":
                    return v.getBit();
                case "initialvalue":
                    return v.getInitialvalue();
                // Used for "comment", the last column of both layouts.
                default:
                    return v.getVariableText().getText();
            }
        }

        @Override
        public Class getColumnClass(int column) {
            return String.class;
        }

        @Override
        public boolean isCellEditable(Object node, int column) {
            // No cell is editable, in line with the fully non-editable Outline.
            return false;
        }

        @Override
        public void setValueFor(Object node, int column, Object value) {
        }

        @Override
        public String getColumnName(int column) {
            return NbBundle.getMessage(VariablesTableTab.class, "VariablesTableTab." + columns[column]);
        }
    }

    private static class TagRenderer implements RenderDataProvider {

        @Override
        public String getDisplayName(Object o) {
            // Only the hidden root is not a VARIABLE, so it gets an empty name.
            return o instanceof VARIABLE ? ((VARIABLE) o).getTag() : "";
        }

        @Override
        public boolean isHtmlDisplayName(Object o) {
            return false;
        }

        @Override
        public Color getBackground(Object o) {
            return null;
        }

        @Override
        public Color getForeground(Object o) {
            return null;
        }

        @Override
        public String getTooltipText(Object o) {
            return null;
        }

        @Override
        public Icon getIcon(Object o) {
            return null;
        }
    }
}
