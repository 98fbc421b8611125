/*
 * Table model that shows a list of ScopeVariable objects as rows with ID, variable text and unit
 * columns. The rows live in one internal list, and list order is row order. Each mutator changes
 * that list and then fires a row event so attached JTables repaint. Column metadata comes from the
 * DeviceTableColumns enum, whose ordinal is the column index.
 */
package net.pelmevia.wps.engineeringscope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import net.pelmevia.wps.engineeringscope.xmlclasses.ScopeVariable;

/**
 * Data model for table of {@link ScopeVariable scope variables}.
 */
@SuppressWarnings("ResultOfObjectAllocationIgnored")
public class DeviceTableModel extends AbstractTableModel {

    /**
     * Table columns.
     */
    public enum DeviceTableColumns {
        /**
         * Declaration order sets the column index (ID 0, VARIABLE 1, UNIT 2); getValueAt and the
         * panel's width code find columns by ordinal, and names come from Bundle.
         */
        ID(Integer.class, Bundle.DeviceTableModel_id()),
        VARIABLE(String.class, Bundle.DeviceTableModel_variable()),
        UNIT(String.class, Bundle.DeviceTableModel_unit());

        private final Class<?> clazz;
        private final String columnName;

        DeviceTableColumns(Class<?> clazz, String columnName) {
            this.clazz = clazz;
            this.columnName = columnName;
        }

        public String getColumnName() {
            return this.columnName;
        }

        public Class<?> getClazz() {
            return this.clazz;
        }
    }

    /**
     * Backing rows; a list index equals the model row index.
     */
    private final List<ScopeVariable> scopeVariableList;

    public DeviceTableModel() {
        this.scopeVariableList = new ArrayList<>();
    }

    /**
     * Replaces all rows with the given list's elements; later changes to the argument list do not
     * affect the table, and an empty list clears it.
     */
    public void addScopeVariableList(List<ScopeVariable> scopeVariableList) {
        this.scopeVariableList.clear();
        this.scopeVariableList.addAll(scopeVariableList);
        this.fireTableDataChanged();
    }

    /**
     * Read-only view backed by the live list, so it reflects later additions and removals; writing
     * through it throws UnsupportedOperationException.
     */
    public List<ScopeVariable> getScopeVariables() {
        return Collections.unmodifiableList(this.scopeVariableList);
    }

    /**
     * Appends the variable as a new row and announces it at the last row position.
     */
    public void addScopeVariable(ScopeVariable scopeVariable) {
        this.scopeVariableList.add(scopeVariable);
        int index = this.scopeVariableList.size() - 1;
        this.fireTableRowsInserted(index, index);
    }

    public void removeScopeVariable(ScopeVariable scopeVariable) {
        // the row index has to be taken before the variable leaves the list
        int index = this.scopeVariableList.indexOf(scopeVariable);
        this.scopeVariableList.remove(scopeVariable);

        // A variable that was not in the list gives -1, and no deletion event is fired.
        if (index >= 0) {
            this.fireTableRowsDeleted(index, index);
        }
    }

    /**
     * Orders by ascending ID, e.g. IDs 7, 2, 5 become 2, 5, 7.
     */
    private void sortList(List<ScopeVariable> listVariables) {
        Collections.sort(listVariables, (first, second) -> first.getId() - second.getId());
    }


    /**
     * Linear search for the first row with the given ID; returns null when none matches, so
     * callers have to check.
     */
    public ScopeVariable getSelectedScopeVariable(int variableId) {
        return this.scopeVariableList.stream().filter((variable) -> (variable.getId() == variableId)).findFirst().orElse(null);
    }


    @Override
    public int getRowCount() {
        return this.scopeVariableList.size();
    }

    @Override
    public int getColumnCount() {
        return DeviceTableColumns.values().length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return DeviceTableColumns.values()[columnIndex].getColumnName();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Object cellObject = null;
        // A row outside the list throws IndexOutOfBoundsException.
        ScopeVariable scopeVariable = this.scopeVariableList.get(rowIndex);
        switch (DeviceTableColumns.values()[columnIndex]) {
            case ID:
                cellObject = scopeVariable.getId();
                break;
            case VARIABLE:
                // Shows the text of the variable's text object, not the object itself.
                cellObject = scopeVariable.getVariableText().getText();
                break;
            case UNIT:
                cellObject = scopeVariable.getUnit();
                break;
            default:
                break;
        }

        return cellObject;
    }

    /**
     * Returns Integer for column 0 so a row sorter compares IDs numerically (2 before 10) rather
     * than as strings; all other columns are String.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return Integer.class;
            case 1:
                return String.class;
            default:
                return String.class;
        }
    }
}
