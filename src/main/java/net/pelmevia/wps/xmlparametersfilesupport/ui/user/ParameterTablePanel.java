/*
 * Shows a tree of parameter groups on the left and a sortable, filterable parameter table on the
 * right, and turns user gestures into property-change requests. Selecting nodes in the
 * ExplorerManager rebuilds the table from the chosen GroupNodeModel and its visible descendants,
 * sorted by parameter number. The hide, unhide, read, write, export, edit and search actions are
 * bound to toolbar buttons, keystrokes and a popup menu. Read, write and export only fire lists of
 * ParameterVarmap for outside listeners. setMonitoring switches monitoring mode, in which
 * scrolling or resizing re-fires the rows on screen; callers construct the panel, then call
 * setModel, then setMonitoring.
 */
package net.pelmevia.wps.xmlparametersfilesupport.ui.user;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.InputMap;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreeSelectionModel;

import net.pelmevia.wps.xmleqmtapi.parameter.ParameterConversion;
import net.pelmevia.wps.xmlparametersfilesupport.file.ExportParameter;
import net.pelmevia.wps.xmlparametersfilesupport.file.ParameterDataNode;
import net.pelmevia.wps.xmlparametersfilesupport.file.ParameterVarmap;
import net.pelmevia.wps.xmlparametersfilesupport.ui.user.GroupNodeModel.RowModel;

import org.netbeans.swing.etable.ETable;
import org.netbeans.swing.etable.QuickFilter;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.explorer.ExplorerManager;
import org.openide.explorer.view.BeanTreeView;
import org.openide.nodes.Node;
import org.openide.util.ChangeSupport;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

/**
 * {@linkplain ParameterTablePanel} is the visualization of customization applied
 * to a selected NetBeans {@link Node}
 */
public class ParameterTablePanel extends JPanel implements ExplorerManager.Provider, PropertyChangeListener, TableModelListener, ListSelectionListener, ChangeListener, ComponentListener {

    /**
     * Names of the property-change events this panel fires or receives; listeners match on the
     * string values. PROP_WRITE_GROUP and PROP_READ_GROUP arrive from node property changes and
     * are forwarded unchanged as PROP_WRITE_ROWS and PROP_READ_ROWS.
     */
    public static final String PROP_WRITE_GROUP = "PropWriteGroup";
    public static final String PROP_READ_GROUP = "PropReadGroup";
    public static final String PROP_WRITE_ROWS = "PropWriteRows";
    public static final String PROP_READ_ROWS = "PropReadRows";
    /**
     * Fired with the previous and current lists of on-screen rows, so a listener can stop polling
     * rows that scrolled away and start polling new ones.
     */
    public static final String PROP_MONITORING_ROWS_UPDATE = "PropTableChanged";
    public static final String PROP_USER_VALUE_CHANGED = "PropUserValue";
    public static final String PROP_MONITORING_VALUE_CHANGED = "PropMonitoringValue";
    public static final String PROP_VISIBILITY_CHANGED = "PropVisibility";
    public static final String PROP_EDIT_CONFIG_USER_PARAMETER = "PropEditConfigUserParameter";
    public static final String PROP_BOLD = "PropBold";
    public static final String PROP_EXPORT_ROWS = "PropExportRows";

    /*Constants for Hide Parameter Action*/
    private final HideParameterAction HIDE_PARAMETER_ACTION;
    /**
     * Each *_ACTION_MAP string is the key linking a keystroke in the table's InputMap to its
     * action in the ActionMap; both maps are filled in the constructor with the same key.
     */
    private final String HIDE_PARAMETER_ACTION_MAP;
    /**
     * Delete hides the selected rows, but only while the table itself has focus, because the
     * binding goes into the WHEN_FOCUSED input map.
     */
    private static final KeyStroke HIDE_PARAMETER_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);

    /*Constants for Unhide Parameter Action*/
    private final UnhideParameterAction UNHIDE_PARAMETER_ACTION;
    private final String UNHIDE_PARAMETER_ACTION_MAP;
    private static final KeyStroke UNHIDE_PARAMETER_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0);

    /*Constants for Write Table Action*/
    private final WriteTableAction WRITE_TABLE_ACTION;
    /**
     * No keystroke is put in the input map under this key, so the table reaches WriteTableAction
     * only through its toolbar button, even though the action shows Ctrl+W as its accelerator.
     */
    private final String WRITE_TABLE_ACTION_MAP;

    /*Constants for Write Parameter Action*/
    private final WriteParameterAction WRITE_PARAMETER_ACTION;
    private final String WRITE_PARAMETER_ACTION_MAP;
    /**
     * Ctrl+W is bound to writing the selected rows; WriteTableAction displays the same accelerator
     * in its own properties.
     */
    private static final KeyStroke WRITE_PARAMETER_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK);

    /*Constants for Read Table Action*/
    private final ReadTableAction READ_TABLE_ACTION;
    /**
     * Like the write-table key, this key has no keystroke in the input map; Ctrl+R is bound to
     * reading the selected rows only.
     */
    private final String READ_TABLE_ACTION_MAP;

    /*Constants for Read Parameter Action*/
    private final ReadParameterAction READ_PARAMETER_ACTION;
    private final String READ_PARAMETER_ACTION_MAP;
    private static final KeyStroke READ_PARAMETER_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK);

    /*Constants for Edit Config User Parameter Action*/
    private final EditConfigUserParameterAction EDIT_CONFIG_USER_PARAMETER_ACTION;
    private final String EDIT_CONFIG_USER_PARAMETER_ACTION_MAP;
    /**
     * Ctrl+U asks listeners to edit the configured user parameters among the selected rows.
     */
    private static final KeyStroke EDIT_CONFIG_USER_PARAMETER_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_DOWN_MASK);

    /*Constants for Search Parameter Action*/
    private final SearchParameterAction SEARCH_PARAMETER_ACTION;
    private final String SEARCH_PARAMETER_ACTION_MAP;
    /**
     * Ctrl+F opens the search field above the table and clears any earlier search text.
     */
    private static final KeyStroke SEARCH_PARAMETER_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK);

    /*Constants for Export Table Action*/
    private final String EXPORT_TABLE_ACTION_MAP;
    private final ExportTableAction EXPORT_TABLE_ACTION;
    /**
     * Ctrl+X fires the export request for every model row that is not accessory-disabled.
     */
    private static final KeyStroke EXPORT_TABLE_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK);

    /**
     * Holds the root context and the node selection for the BeanTreeView; each PROP_SELECTED_NODES
     * event from it rebuilds the table in propertyChange.
     */
    private final org.openide.explorer.ExplorerManager manager;
    /**
     * The same component as jTable1, cast once to ETable so that the quick-filter calls are
     * available without repeated casts.
     */
    private final org.netbeans.swing.etable.ETable jETable1;
    private final SearchPanel searchPanel;
    /**
     * Collections.EMPTY_LIST acts as the "not monitoring" marker. isMonitoring compares by
     * identity, so any other list, even a new empty one, switches monitoring on.
     */
    private List<ParameterDataNode.UserParameterController.AccessControlMonitoring> accessControlMonitoring;
    /**
     * Root GroupNode of the current model; setModel replaces it.
     */
    private GroupNode root;

    /**
     * Creates new form {@linkplain ParameterTablePanel}
     */
    public ParameterTablePanel() {
        // Must run before anything else here, because every action below captures jTable1 and the
        // ETable cast needs the instance that initComponents creates.
        initComponents();
        this.manager = new org.openide.explorer.ExplorerManager();
        final BeanTreeView view = new BeanTreeView();
        this.searchPanel = new SearchPanel();
        final ParameterTableMouseListener tableMouseListener = new ParameterTableMouseListener();
        this.HIDE_PARAMETER_ACTION = new HideParameterAction(jTable1);
        this.HIDE_PARAMETER_ACTION_MAP = "HideParameterActionMap";
        this.UNHIDE_PARAMETER_ACTION = new UnhideParameterAction(jTable1);
        this.UNHIDE_PARAMETER_ACTION_MAP = "UnhideParameterActionMap";
        this.WRITE_PARAMETER_ACTION = new WriteParameterAction(jTable1);
        this.WRITE_PARAMETER_ACTION_MAP = "WriteParameterActionMap";
        this.WRITE_TABLE_ACTION = new WriteTableAction(this.jTable1);
        this.WRITE_TABLE_ACTION_MAP = "WriteTableActionMap";
        this.READ_PARAMETER_ACTION = new ReadParameterAction(jTable1);
        this.READ_PARAMETER_ACTION_MAP = "ReadParameterActionMap";
        this.READ_TABLE_ACTION = new ReadTableAction(this.jTable1);
        this.READ_TABLE_ACTION_MAP = "ReadTableActionMap";
        this.EDIT_CONFIG_USER_PARAMETER_ACTION = new EditConfigUserParameterAction(jTable1);
        this.EDIT_CONFIG_USER_PARAMETER_ACTION_MAP = "EditConfigUserParameterActionMap";
        this.SEARCH_PARAMETER_ACTION = new SearchParameterAction(searchPanel);
        this.SEARCH_PARAMETER_ACTION_MAP = "SearchParameterActionMap";
        this.EXPORT_TABLE_ACTION = new ExportTableAction(this.jTable1);
        this.EXPORT_TABLE_ACTION_MAP = "ExportTableActionMap";

        // Only one group can be selected in the tree at a time, but the selection handler below
        // still loops over an array of nodes.
        view.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        this.jPanel1.add(view, BorderLayout.CENTER);
        // The cast holds because initComponents creates jTable1 as an ETable.
        this.jETable1 = (ETable) this.jTable1;
        // JTable picks these by column class, so the custom editor and renderer apply to every
        // column whose model reports String.
        this.jETable1.setDefaultEditor(String.class, new ParameterCellEditor());
        this.jETable1.setDefaultRenderer(String.class, new ParameterCellRenderer());
        this.jETable1.setGridColor(Color.LIGHT_GRAY);
        this.jETable1.createDefaultColumnsFromModel();
        // A JTable inside a scroll pane is moved by its viewport when the user scrolls, so
        // componentMoved fires on each scroll and the set of monitored rows is recomputed.
        this.jETable1.addComponentListener(this);
        this.jETable1.addMouseMotionListener(tableMouseListener);
        // Also listening on the scroll pane lets a right-click in the empty area below the last
        // row open the popup.
        this.jScrollPane2.addMouseListener(tableMouseListener);
        this.jETable1.addMouseListener(tableMouseListener);
        this.jETable1.addPropertyChangeListener(this);
        // Printable keys typed on the focused table go to searchPanel, which opens the search
        // field pre-filled with that character.
        this.jETable1.addKeyListener(this.searchPanel);
        // Every change in the search text or column choice arrives in stateChanged, which
        // re-applies the quick filter.
        this.searchPanel.addChangeListener(this);
        // setAction copies the action name into the button text; clearing it afterwards leaves
        // icon-only toolbar buttons, so setText(null) must follow setAction.
        this.jButton1.setAction(this.UNHIDE_PARAMETER_ACTION);
        this.jButton1.setText(null);
        this.jButton2.setAction(this.SEARCH_PARAMETER_ACTION);
        this.jButton2.setText(null);
        this.jButton3.setAction(this.HIDE_PARAMETER_ACTION);
        this.jButton3.setText(null);
        this.jButton4.setAction(this.WRITE_TABLE_ACTION);
        this.jButton4.setText(null);
        this.jButton5.setAction(this.READ_TABLE_ACTION);
        this.jButton5.setText(null);
        this.jButton6.setAction(this.EDIT_CONFIG_USER_PARAMETER_ACTION);
        this.jButton6.setText(null);
        this.jButton7.setAction(this.EXPORT_TABLE_ACTION);
        this.jButton7.setText(null);
        // WHEN_FOCUSED keeps these shortcuts active only while the table has focus, so they don't
        // fire when the search field has focus.
        final InputMap imp = this.jETable1.getInputMap(JComponent.WHEN_FOCUSED);
        imp.put(HIDE_PARAMETER_KEYSTROKE, HIDE_PARAMETER_ACTION_MAP);
        imp.put(UNHIDE_PARAMETER_KEYSTROKE, UNHIDE_PARAMETER_ACTION_MAP);
        imp.put(WRITE_PARAMETER_KEYSTROKE, WRITE_PARAMETER_ACTION_MAP);
        imp.put(READ_PARAMETER_KEYSTROKE, READ_PARAMETER_ACTION_MAP);
        imp.put(EDIT_CONFIG_USER_PARAMETER_KEYSTROKE, EDIT_CONFIG_USER_PARAMETER_ACTION_MAP);
        imp.put(SEARCH_PARAMETER_KEYSTROKE, SEARCH_PARAMETER_ACTION_MAP);
        imp.put(EXPORT_TABLE_KEYSTROKE, EXPORT_TABLE_ACTION_MAP);
        final ActionMap am = this.jETable1.getActionMap();
        am.put(HIDE_PARAMETER_ACTION_MAP, HIDE_PARAMETER_ACTION);
        am.put(UNHIDE_PARAMETER_ACTION_MAP, UNHIDE_PARAMETER_ACTION);
        am.put(WRITE_TABLE_ACTION_MAP, WRITE_TABLE_ACTION);
        am.put(WRITE_PARAMETER_ACTION_MAP, WRITE_PARAMETER_ACTION);
        am.put(READ_TABLE_ACTION_MAP, READ_TABLE_ACTION);
        am.put(READ_PARAMETER_ACTION_MAP, READ_PARAMETER_ACTION);
        am.put(EDIT_CONFIG_USER_PARAMETER_ACTION_MAP, EDIT_CONFIG_USER_PARAMETER_ACTION);
        am.put(SEARCH_PARAMETER_ACTION_MAP, SEARCH_PARAMETER_ACTION);
        am.put(EXPORT_TABLE_ACTION_MAP, EXPORT_TABLE_ACTION);
        // Starting with the EMPTY_LIST marker makes isMonitoring false until setMonitoring
        // receives some other list.
        this.accessControlMonitoring = Collections.EMPTY_LIST;
    }

    /*
     * Returns the {@link Action} responsible to export table in display
     * @return The {@link Action} responsible to export table in display
     */
    public AbstractAction getExportTableAction() {
        // Returns the same instance that is bound to Ctrl+X and jButton7, so enabling it from
        // outside also affects the button.
        return this.EXPORT_TABLE_ACTION;
    }

    /**
     * Returns the {@link Action} responsible to read table monitoring
     *
     * @return The {@link Action} responsible to read table monitoring
     */
    public AbstractAction getReadTableAction() {
        return this.READ_TABLE_ACTION;
    }

    /**
     * Returns the {@link Action} that notify that the current selection of
     * parameters should be written to device
     *
     * @return The {@link Action} responsible to write current selection of
     * parameters to device. The written value is the same that is displayed on
     * {@linkplain ParameterTablePanel}
     */
    public AbstractAction getWriteTableAction() {
        return this.WRITE_TABLE_ACTION;
    }

    /**
     * Returns the {@link ParameterTablePanel} current {@link TableColumnModel}
     *
     * @return The {@link ParameterTablePanel} current {@link TableColumnModel}
     */
    public TableColumnModel getColumnModel() {
        return this.jETable1.getColumnModel();
    }

    /**
     * Returns the current {@link ParameterTableModel} of the table
     *
     * @return The current {@link ParameterTableModel} of the table
     */
    public ParameterTableModel getTableModel() {
        // The cast holds because only ParameterTableModel instances are ever set on this table, in
        // initComponents and in propertyChange.
        return (ParameterTableModel) this.jETable1.getModel();
    }

    /**
     * Sets current parameters state as a merge of all preference models and all
     * monitoring models
     *
     * @param controller The {@link ParameterDataNode.UserParameterController}
     * instance
     * @param model The {@linkplain GroupNodeModel} that has preference
     * model along with monitoring models as composition nodes
     */
    public void setModel(ParameterDataNode.UserParameterController controller, GroupNodeModel model) {
        // The GroupNode becomes the tree root. Registering this panel on the manager before
        // selecting the root means the selection change below reaches propertyChange, which then
        // fills the table.
        final GroupNode groupNode = new GroupNode(controller, model);
        this.root = groupNode;
        this.manager.setRootContext(groupNode);
        manager.removePropertyChangeListener(this);
        manager.addPropertyChangeListener(this);
        try {
            //When assigning a new model it is necessary to update the selected nodes
            this.manager.setSelectedNodes(new Node[]{groupNode});
        } catch (PropertyVetoException ex) {
            // A vetoed selection is only logged, so the table keeps its previous rows.
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * The row list most recently announced through PROP_MONITORING_ROWS_UPDATE; it is sent as the
     * old value of the next update.
     */
    private List<ParameterVarmap> monitoringRows = new ArrayList<>();
    /**
     * Components laid out in initComponents; jTable1 is really an ETable and jPanel4 hosts the
     * search panel when it is shown.
     */
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JButton jButton3;
    private javax.swing.JButton jButton4;
    private javax.swing.JButton jButton5;
    private javax.swing.JButton jButton6;
    private javax.swing.JButton jButton7;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JToolBar.Separator jSeparator1;
    private javax.swing.JToolBar.Separator jSeparator2;
    private javax.swing.JToolBar.Separator jSeparator3;
    private javax.swing.JToolBar.Separator jSeparator4;
    private javax.swing.JSplitPane jSplitPane1;
    private javax.swing.JTable jTable1;
    private javax.swing.JToolBar jToolBar2;

    /**
     * Sets Device's and Module's Monitoring data
     *
     * @param accessControlMonitoring The Monitoring data
     */
    public void setMonitoring(List<ParameterDataNode.UserParameterController.AccessControlMonitoring> accessControlMonitoring) {
        // Storing the list first matters, because isMonitoring below tests identity against
        // EMPTY_LIST. When monitoring is on, a row is collected only if its MONITORED cell lies
        // entirely inside the visible rectangle, and structure rows are expanded into their
        // elements.
        this.accessControlMonitoring = accessControlMonitoring;
        ParameterTableModel model = (ParameterTableModel) this.jETable1.getModel();
        if (isMonitoring()) {
            model.setMonitoring(accessControlMonitoring);
            final Rectangle visibleRect = this.jETable1.getVisibleRect();
            final int rowCount = model.getRowCount();
            for (int i = 0; i < rowCount; i++) {
                final Rectangle cellRect = this.jETable1.getCellRect(i, this.jETable1.convertColumnIndexToView(GroupNodeModel.RowModel.COLUMN.MONITORED.ordinal()), true);
                if (visibleRect.contains(cellRect)) {
                    GroupNodeModel.RowModel rowModel = model.getRowModel(this.jETable1.convertRowIndexToModel(i));
                    if (rowModel.isStructure()) {
                        this.monitoringRows.addAll(rowModel.getStructureElements());
                    } else {
                        this.monitoringRows.add(rowModel);

                    }
                }
            }
            // A new empty list is used as the old value so the event is never suppressed as equal
            // to the new value.
            firePropertyChange(PROP_MONITORING_ROWS_UPDATE, new ArrayList<>(), monitoringRows);
        } else {
            model.setMonitoring(accessControlMonitoring);
            // The event is fired before the clear, because the list passed as the old value is the
            // same object that clear() empties next.
            firePropertyChange(PROP_MONITORING_ROWS_UPDATE, monitoringRows, new ArrayList<>());
            monitoringRows.clear();
            for (int i = 0; i < model.getRowCount(); i++) {
                // Wipes each row's monitored value so no stale device readings stay on screen
                // after monitoring stops.
                model.getRowModel(i).setMonitoringEmpty();
            }
        }
        // The read and write actions depend on isMonitoring, so their enabled state and their
        // buttons are refreshed here.
        updateActions();
    }

    /**
     * Identity comparison: only the EMPTY_LIST marker means "not monitoring"; an empty list of
     * another type still counts as monitoring.
     */
    public boolean isMonitoring() {
        return this.accessControlMonitoring != Collections.EMPTY_LIST;
    }

    /**
     * Builds the split pane with the tree panel (jPanel1) on the left and, on the right, a toolbar
     * strip (jPanel5) above the scrolling table. Buttons get their icons or localized labels here;
     * the constructor later attaches the actions.
     */
    private void initComponents() {

        jSplitPane1 = new javax.swing.JSplitPane();
        jPanel2 = new javax.swing.JPanel();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTable1 = new ETable();
        jPanel5 = new javax.swing.JPanel();
        jToolBar2 = new javax.swing.JToolBar();
        jButton1 = new javax.swing.JButton();
        jButton3 = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JToolBar.Separator();
        jButton4 = new javax.swing.JButton();
        jButton5 = new javax.swing.JButton();
        jSeparator2 = new javax.swing.JToolBar.Separator();
        jButton6 = new javax.swing.JButton();
        jSeparator3 = new javax.swing.JToolBar.Separator();
        jButton2 = new javax.swing.JButton();
        jSeparator4 = new javax.swing.JToolBar.Separator();
        jButton7 = new javax.swing.JButton();
        jPanel4 = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();

        setMinimumSize(new java.awt.Dimension(10, 0));
        setPreferredSize(new java.awt.Dimension(1200, 900));
        setRequestFocusEnabled(false);

        // The tree side of the split pane starts 200 pixels wide.
        jSplitPane1.setDividerLocation(200);

        jPanel2.setMinimumSize(new java.awt.Dimension(100, 100));
        jPanel2.setPreferredSize(new java.awt.Dimension(900, 900));
        jPanel2.setLayout(new java.awt.BorderLayout());

        jScrollPane2.setPreferredSize(new java.awt.Dimension(900, 873));

        // An empty model gives the table its columns before any node is selected; propertyChange
        // replaces it on every selection.
        jTable1.setModel(ParameterTableModel.createTableModel(new ArrayList<>(), Collections.EMPTY_LIST
        ));
            jScrollPane2.setViewportView(jTable1);

            jPanel2.add(jScrollPane2, java.awt.BorderLayout.CENTER);

            jPanel5.setPreferredSize(new java.awt.Dimension(900, 27));

            jToolBar2.setFloatable(false);
            jToolBar2.setRollover(true);

            // The hide and unhide buttons get their icons here; the other buttons get theirs from
            // the actions attached in the constructor.
            jButton1.setIcon(new javax.swing.ImageIcon(ImageUtilities.loadImage("net/pelmevia/wps/wpsutilities/resources/add.png"))); // NOI18N
            jButton1.setFocusable(false);
            jButton1.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
            jButton1.setMaximumSize(new java.awt.Dimension(23, 23));
            jButton1.setMinimumSize(new java.awt.Dimension(23, 23));
            jButton1.setPreferredSize(new java.awt.Dimension(23, 23));
            jButton1.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
            jToolBar2.add(jButton1);

            jButton3.setIcon(new javax.swing.ImageIcon(ImageUtilities.loadImage("net/pelmevia/wps/wpsutilities/resources/remove.png"))); // NOI18N
            jButton3.setFocusable(false);
            jButton3.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
            jButton3.setMaximumSize(new java.awt.Dimension(23, 23));
            jButton3.setMinimumSize(new java.awt.Dimension(23, 23));
            jButton3.setPreferredSize(new java.awt.Dimension(23, 23));
            jButton3.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
            jToolBar2.add(jButton3);
            jToolBar2.add(jSeparator1);

            jButton4.setFocusable(false);
            jButton4.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
            jButton4.setMaximumSize(new java.awt.Dimension(23, 23));
            jButton4.setMinimumSize(new java.awt.Dimension(23, 23));
            jButton4.setPreferredSize(new java.awt.Dimension(23, 23));
            jButton4.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
            jToolBar2.add(jButton4);

            jButton5.setFocusable(false);
            jButton5.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
            jButton5.setMaximumSize(new java.awt.Dimension(23, 23));
            jButton5.setMinimumSize(new java.awt.Dimension(23, 23));
            jButton5.setPreferredSize(new java.awt.Dimension(23, 23));
            jButton5.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
            jToolBar2.add(jButton5);
            jToolBar2.add(jSeparator2);

            // Label text comes from the resource bundle; the constructor clears it again when it
            // attaches the action.
            org.openide.awt.Mnemonics.setLocalizedText(jButton6, org.openide.util.NbBundle.getMessage(ParameterTablePanel.class, "ParameterTablePanel.jButton6.text")); // NOI18N
            jButton6.setFocusable(false);
            jButton6.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
            jButton6.setMaximumSize(new java.awt.Dimension(23, 23));
            jButton6.setMinimumSize(new java.awt.Dimension(23, 23));
            jButton6.setPreferredSize(new java.awt.Dimension(23, 23));
            jButton6.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
            jToolBar2.add(jButton6);
            jToolBar2.add(jSeparator3);

            org.openide.awt.Mnemonics.setLocalizedText(jButton2, org.openide.util.NbBundle.getMessage(ParameterTablePanel.class, "ParameterTablePanel.jButton2.text")); // NOI18N
            jButton2.setFocusable(false);
            jButton2.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
            jButton2.setMaximumSize(new java.awt.Dimension(23, 23));
            jButton2.setMinimumSize(new java.awt.Dimension(23, 23));
            jButton2.setPreferredSize(new java.awt.Dimension(23, 23));
            jButton2.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
            jToolBar2.add(jButton2);
            jToolBar2.add(jSeparator4);

            org.openide.awt.Mnemonics.setLocalizedText(jButton7, org.openide.util.NbBundle.getMessage(ParameterTablePanel.class, "ParameterTablePanel.jButton7.text")); // NOI18N
            jButton7.setToolTipText(org.openide.util.NbBundle.getMessage(ParameterTablePanel.class, "ParameterTablePanel.jButton7.toolTipText")); // NOI18N
            jButton7.setFocusable(false);
            jButton7.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
            jButton7.setMaximumSize(new java.awt.Dimension(23, 23));
            jButton7.setMinimumSize(new java.awt.Dimension(23, 23));
            jButton7.setPreferredSize(new java.awt.Dimension(23, 23));
            jButton7.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
            jToolBar2.add(jButton7);

            // jPanel4 stays empty until displaySearchField adds the search panel to its center.
            jPanel4.setMinimumSize(new java.awt.Dimension(326, 0));
            jPanel4.setPreferredSize(new java.awt.Dimension(326, 22));
            jPanel4.setLayout(new java.awt.BorderLayout());

            javax.swing.GroupLayout jPanel5Layout = new javax.swing.GroupLayout(jPanel5);
            jPanel5.setLayout(jPanel5Layout);
            // The toolbar stretches from 658 pixels upward, a fixed 71 pixel gap follows, and the
            // search host keeps its 265 pixel preferred width.
            jPanel5Layout.setHorizontalGroup(
                jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(jPanel5Layout.createSequentialGroup()
                    .addComponent(jToolBar2, javax.swing.GroupLayout.DEFAULT_SIZE, 658, Short.MAX_VALUE)
                    .addGap(71, 71, 71)
                    .addComponent(jPanel4, javax.swing.GroupLayout.PREFERRED_SIZE, 265, javax.swing.GroupLayout.PREFERRED_SIZE))
            );
            jPanel5Layout.setVerticalGroup(
                jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(jPanel5Layout.createSequentialGroup()
                    .addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                        .addComponent(jToolBar2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jPanel4, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGap(0, 2, Short.MAX_VALUE))
            );

            jPanel2.add(jPanel5, java.awt.BorderLayout.PAGE_START);

            // The table side is the right component and the tree side the left, matching the
            // divider position set above.
            jSplitPane1.setRightComponent(jPanel2);

            jPanel1.setMinimumSize(new java.awt.Dimension(50, 100));
            jPanel1.setPreferredSize(new java.awt.Dimension(300, 900));
            jPanel1.setLayout(new java.awt.BorderLayout());
            jSplitPane1.setLeftComponent(jPanel1);

            javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
            this.setLayout(layout);
            layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jSplitPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 1200, Short.MAX_VALUE));
            layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jSplitPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 900, Short.MAX_VALUE));
        }

    @Override
    public ExplorerManager getExplorerManager() {
        return this.manager;
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        // Only inserts and deletes change which rows exist, so only they refresh the actions and
        // the monitored rows. The cell updates fired by updateTableCell are UPDATE events and
        // don't each trigger a recomputation.
        if (e.getType() == TableModelEvent.DELETE || e.getType() == TableModelEvent.INSERT) {
            updateActions();
            updateMonitoringRows();
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Selection changes affect the hide action and the per-row read and write actions.
        updateActions();
    }

    /*
     * Updates state of this class actions accordingly with what the user has
     * on display
     */
    private void updateActions() {
        // Unhide is enabled only when the model reports hidden rows, and hide only when rows are
        // selected. The other calls pass each action's overridden isEnabled to setEnabled. This
        // updates the stored flag and fires an "enabled" change when it differs, so buttons bound
        // to those actions redraw.
        ParameterTableModel model = (ParameterTableModel) this.jTable1.getModel();
        final List<RowModel> hiddenRows = model.getHiddenRows();
        UNHIDE_PARAMETER_ACTION.setEnabled(!hiddenRows.isEmpty());
        HIDE_PARAMETER_ACTION.setEnabled(this.jTable1.getSelectedRowCount() > 0);
        READ_PARAMETER_ACTION.setEnabled(READ_PARAMETER_ACTION.isEnabled());
        WRITE_PARAMETER_ACTION.setEnabled(WRITE_PARAMETER_ACTION.isEnabled());
        READ_TABLE_ACTION.setEnabled(READ_TABLE_ACTION.isEnabled());
        WRITE_TABLE_ACTION.setEnabled(WRITE_TABLE_ACTION.isEnabled());
        EDIT_CONFIG_USER_PARAMETER_ACTION.setEnabled(EDIT_CONFIG_USER_PARAMETER_ACTION.isEnabled());
        EXPORT_TABLE_ACTION.setEnabled(EXPORT_TABLE_ACTION.isEnabled());

    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // The combo's selected index is used directly as the filter column, so the combo order
        // (NUMBER, then FUNCTION) must match those columns' positions. An empty search text
        // matches every row.
        this.jETable1.setQuickFilter(this.searchPanel.searchCombo.getSelectedIndex(), new ParameterQuickFilter(this.searchPanel.searchTextField.getText()));
    }

    /**
     * Notifies the table model that the monitored cell of a row has changed
     *
     * @param rowModel The {@link GroupNodeModel.RowModel} whose cell changed
     * @param column The changed column
     */
    public void updateTableCell(GroupNodeModel.RowModel rowModel, GroupNodeModel.RowModel.COLUMN column) {
        // The row is found by the model's index of rowModel, and the cell fired is always the
        // MONITORED column at its model position. Indices outside the model, such as a negative
        // one, are ignored, so a row no longer in the table causes no event.
        final ParameterTableModel model = (ParameterTableModel) this.jETable1.getModel();
        final int rowNumber = model.getIndex(rowModel);
        final int columnNumber = GroupNodeModel.RowModel.COLUMN.MONITORED.ordinal();
        if (rowNumber >= 0 && rowNumber < model.getRowCount() && columnNumber >= 0 && columnNumber < model.getColumnCount()) {
            model.fireTableCellUpdated(rowNumber, columnNumber);
        }
    }

    /**
     * Notifies which rows are currently visible on the table so that only
     * those are monitored
     */
    public void updateMonitoringRows() {
        // Does nothing unless monitoring. A row counts as on screen when the top of its MONITORED
        // cell falls within the visible rectangle's vertical range, ends included. With 16-pixel
        // rows, a visible y of 160 and a height of 320, rows 10 to 30 qualify, including row 30
        // whose top sits at 480.
        if (isMonitoring()) {
            final List<ParameterVarmap> rowModels = new ArrayList<>();
            final Rectangle visibleRect = this.jETable1.getVisibleRect();
            final ParameterTableModel model = (ParameterTableModel) this.jETable1.getModel();
            final int rowCount = model.getRowCount();
            for (int i = 0; i < rowCount; i++) {
                final Rectangle cellRect = this.jETable1.getCellRect(i, this.jETable1.convertColumnIndexToView(GroupNodeModel.RowModel.COLUMN.MONITORED.ordinal()), true);
                if (cellRect.getLocation().getY() >= visibleRect.getLocation().getY()
                        && cellRect.getLocation().getY() <= visibleRect.getLocation().getY() + visibleRect.getHeight()) {
                    final int rowIndex = this.jETable1.convertRowIndexToModel(i);
                    // The model index is checked against -1 before it is used to look up the row
                    // model.
                    if (rowIndex != -1) {
                        GroupNodeModel.RowModel rowModel = model.getRowModel(rowIndex);
                        if (rowModel.isStructure()) {
                            rowModels.addAll(rowModel.getStructureElements());
                        } else {
                            rowModels.add(rowModel);
                        }
                    }
                }
            }
            // A new list is built on each call and fired against the previous one, then stored, so
            // listeners always receive two distinct objects to compare.
            firePropertyChange(PROP_MONITORING_ROWS_UPDATE, this.monitoringRows, rowModels);
            this.monitoringRows = rowModels;
        }
    }

    /**
     * Resizing, moving (scrolling), showing and hiding the table all change which rows are on
     * screen, so each one recomputes the monitored rows.
     */
    @Override
    public void componentResized(ComponentEvent e) {
        updateMonitoringRows();
    }

    @Override
    public void componentMoved(ComponentEvent e) {
        updateMonitoringRows();
    }

    @Override
    public void componentShown(ComponentEvent e) {
        updateMonitoringRows();
    }

    @Override
    public void componentHidden(ComponentEvent e) {
        updateMonitoringRows();
    }

    /**
     * Renders every String cell. It colors cells by editability, emphasizes changed or mismatching
     * values, and draws bitfield values as a vertical stack of checkboxes and combo boxes. The
     * height constants are shared with ParameterCellEditor so editing and display line up.
     */
    public class ParameterCellRenderer extends DefaultTableCellRenderer {

        /**
         * COLUMN_DISABLED fills columns that can't be edited; ROW_EDITABLE_FALSE fills
         * non-editable cells in otherwise editable columns.
         */
        public final Color COLUMN_DISABLED = new java.awt.Color(245, 245, 245);
        public final Color ROW_EDITABLE_FALSE = new java.awt.Color(232, 232, 232);
        protected static final int ROW_HEIGHT_BITCHECKBOX = 15;
        protected static final int ROW_HEIGHT_DEFAULT = 16;
        protected static final int ROW_HEIGHT_BITENUM = 18;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The raw value is read through the model indices, because bitfield decoding needs the
            // stored string rather than the value the table passes in.
            ParameterTableModel model = (ParameterTableModel) table.getModel();
            final int modelColumn = table.convertColumnIndexToModel(column);
            final int modelRow = table.convertRowIndexToModel(row);
            String modelValue = (String) model.getValueAt(modelRow, modelColumn);
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Selected cells keep the selection colors set by the superclass; only unselected
            // cells get these backgrounds.
            if (!isSelected) {
                //colore base
                final boolean columnDisabled = !model.isColumnEditable(modelColumn);
                Color backgroundColor = columnDisabled ? COLUMN_DISABLED : (model.isCellEditable(modelRow, modelColumn) ? Color.WHITE : ROW_EDITABLE_FALSE);
                c.setBackground(backgroundColor);
                c.setForeground(columnDisabled ? Color.DARK_GRAY : Color.BLACK);
            }
            // The bold flag is used once. The first paint after it is set shows bold and clears
            // it, so any later repaint of that cell returns to the normal font.
            final java.awt.Font font = c.getFont();
            if (modelColumn == GroupNodeModel.RowModel.COLUMN.USER.ordinal() || modelColumn == GroupNodeModel.RowModel.COLUMN.MONITORED.ordinal()) {
                if (model.isBold(modelRow, modelColumn)) {
                    model.setBold(modelRow, modelColumn, false);
                    c.setFont(font.deriveFont(Font.BOLD));
                } //Verifies if monitored value is equals to user value
                else if (modelColumn == GroupNodeModel.RowModel.COLUMN.USER.ordinal()) {
                    //Paints on red if monitored value is different from user value
                    if (!model.isCellEditable(modelRow, modelColumn)) {
                        c.setForeground(Color.GRAY);
                    } else if (isMonitoring() && !model.monitoredUserValueEquals(modelRow)) {
                        c.setForeground(Color.RED);
                    }
                }
            }
            GroupNodeModel.RowModel rowModel = model.getRowModel(modelRow);
            //Verify if parameter is a bitfield then custom it's renderer
            if (rowModel.isBitfield() && (modelColumn == GroupNodeModel.RowModel.COLUMN.USER.ordinal() || modelColumn == GroupNodeModel.RowModel.COLUMN.MONITORED.ordinal())) {
                Set<GroupNodeModel.RowModel.ParameterBitOptions> bits = rowModel.getBitOptions();
                JPanel panel = new JPanel();
                BoxLayout layout = new BoxLayout(panel, BoxLayout.PAGE_AXIS);
                panel.setLayout(layout);
                if (!isSelected) {
                    panel.setBackground(c.getBackground());
                    panel.setForeground((c.getForeground()));
                } else {
                    panel.setBackground(jETable1.getSelectionBackground());
                }
                // The value is parsed as a float and truncated, so "5.0" becomes 5. Text that
                // isn't a number gives 0, which draws every checkbox unchecked.
                long longValue;
                try {
                    longValue = (long) Float.parseFloat(modelValue);
                } catch (NumberFormatException ex) {
                    longValue = 0l;
                }
                int totalBits = 0;
                // totalBits is the summed width of all bit options; widths 1, 1 and 2 give 4. It
                // sets how many bits toBinary produces.
                totalBits = bits.stream().map(bitOptions -> bitOptions.getBits()).reduce(totalBits, Integer::sum);
                // The list keeps the set's iteration order. Enum options use getIndex as a
                // position in this list when adding up the offset.
                List<GroupNodeModel.RowModel.ParameterBitOptions> bitsReverse = Arrays.asList(bits.toArray(new GroupNodeModel.RowModel.ParameterBitOptions[bits.size()]));
                //logica para criar e alinhar os componentes de acordo com as especificacoes dos bitfields
                int rowHeight = 0;
                int offset = 0;
                for (GroupNodeModel.RowModel.ParameterBitOptions bit : bitsReverse) {
                    if (bit.getEnums() != null && !bit.getEnums().isEmpty()) {
                        int size = bit.getBits();
                        // The offset grows by the width of the option just before this one. For
                        // two enum options at indexes 0 and 1 with widths 2 and 3, the second
                        // starts at offset 2 and covers bits 2 to 4.
                        if (bit.getIndex() > 0) {
                            offset += bitsReverse.get(bit.getIndex() - 1).getBits();
                        }
                        int to = offset + size;
                        Vector<Object> stringOptions = new Vector<>();
                        String selectedValue = "";
                        java.util.List<GroupNodeModel.RowModel.ParameterTextOptions> textOptions = bit.getEnums();
                        if (!bit.isInteger()) {
                            // The slice is written as a digit string and then reversed, so its
                            // first entry becomes the lowest bit. A slice of true,false gives
                            // "10", reversed "01", which is enum value 1.
                            boolean[] bins = BitFieldCellEditor.toBinary(longValue, totalBits);
                            boolean[] enumBits = Arrays.copyOfRange(bins, offset, to);
                            String val = "";
                            for (boolean bitVal : enumBits) {
                                val += bitVal ? 1 : 0;
                            }
                            StringBuilder valRev = new StringBuilder(val);
                            val = valRev.reverse().toString();
                            int enumValue = Integer.parseInt(val, 2);
                            for (GroupNodeModel.RowModel.ParameterTextOptions pto : textOptions) {
                                stringOptions.add(pto.getText());
                                if (pto.getIndex() == enumValue) {
                                    selectedValue = pto.getText();
                                }
                            }
                        } else {
                            // A blank value becomes "0". The field is shifted down by its offset
                            // and masked to its width: 45 (binary 101101) with offset 2 and size 3
                            // gives 11 & 7 = 3.
                            String stringValue = String.valueOf(modelValue).isBlank() ? "0" : String.valueOf(modelValue);
                            int enumValue = Integer.parseInt(stringValue);
                            //extracts the bits of this enum from the value
                            enumValue = (enumValue >> offset) & ((int) Math.pow(2, size) - 1);
                            for (GroupNodeModel.RowModel.ParameterTextOptions pto : textOptions) {
                                stringOptions.add(pto.getText());
                                if (pto.getIndex() == enumValue) {
                                    selectedValue = pto.getText();
                                }
                            }
                        }
                        // An optional caption above the combo adds a checkbox-height line to the
                        // row.
                        if (bit.getText() != null) {
                            JLabel item = new JLabel(bit.getText());
                            item.setBackground(c.getBackground());
                            item.setForeground(c.getForeground());
                            item.setFont(c.getFont());
                            int w = (int) item.getSize().getWidth();
                            item.setPreferredSize(new Dimension(w, ROW_HEIGHT_BITCHECKBOX));
                            rowHeight += ROW_HEIGHT_BITCHECKBOX;
                            item.setEnabled(model.isCellEditable(modelRow, modelColumn));
                            item.setAlignmentX(Component.LEFT_ALIGNMENT);
                            panel.add(item);
                        }
                        JComboBox comboBox = new JComboBox();
                        int w = (int) comboBox.getSize().getWidth();
                        comboBox.setPreferredSize(new Dimension(w, ROW_HEIGHT_BITENUM));
                        comboBox.setModel(new DefaultComboBoxModel(stringOptions));
                        comboBox.setSelectedItem(selectedValue);
                        comboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
                        panel.add(comboBox);
                        rowHeight += ROW_HEIGHT_BITENUM;
                        // Enum options are complete at this point; skipping the rest keeps them
                        // from also getting a checkbox.
                        continue;
                    }
                    // Ten false bits are the fallback if toBinary throws, so the checkbox is still
                    // drawn, unchecked.
                    boolean[] bins = new boolean[10];
                    try {
                        bins = BitFieldCellEditor.toBinary(longValue, totalBits);
                    } catch (Exception ex) {
                        Exceptions.printStackTrace(ex);
                    }
                    JCheckBox item = new JCheckBox(bit.getText());
                    item.setBackground(c.getBackground());
                    item.setForeground(c.getForeground());
                    item.setFont(c.getFont());
                    // For checkboxes, getIndex is used as a bit position in the decoded value.
                    item.setSelected(bins[bit.getIndex()]);
                    int w = (int) item.getSize().getWidth();
                    item.setPreferredSize(new Dimension(w, ROW_HEIGHT_BITCHECKBOX));
                    // Reserved bits are hidden and forced unchecked, and they don't add to the row
                    // height.
                    if (bit.getText().equals(NbBundle.getMessage(ParameterTablePanel.class, "BITFIELD_RESERVED"))) {
                        item.setVisible(false);
                        item.setSelected(false);
                    } else {
                        rowHeight += ROW_HEIGHT_BITCHECKBOX;
                    }
                    item.setEnabled(model.isCellEditable(modelRow, modelColumn));
                    item.setAlignmentX(Component.LEFT_ALIGNMENT);
                    panel.add(item);
                }
                panel.add(Box.createVerticalGlue());
                // The row height is the sum of the visible entries plus 2. Three checkboxes and
                // one captioned enum give 3*15 + 15 + 18 + 2 = 80.
                jETable1.setRowHeight(row, rowHeight + 2);
                c = panel;
            } else if ((modelColumn == GroupNodeModel.RowModel.COLUMN.USER.ordinal() || modelColumn == GroupNodeModel.RowModel.COLUMN.MONITORED.ordinal()) && jETable1.getRowHeight(row) != ROW_HEIGHT_DEFAULT) {
                jETable1.setRowHeight(row, ROW_HEIGHT_DEFAULT);
            }
            return c;

        }

    }

    /**
     * Edits every String cell by passing the work to one of three editors chosen per row: a
     * verified text field, a combo box for enums, or BitFieldCellEditor for bitfields.
     * getCellEditorValue reads selectedCellEditor, so getTableCellEditorComponent must have run
     * first, as JTable always does before an edit.
     */
    private class ParameterCellEditor extends AbstractCellEditor implements TableCellEditor {

        private final DefaultCellEditor textFieldCellEditor;
        private final JTextField textField;
        private final DefaultCellEditor comboBoxCellEditor;
        private final javax.swing.JComboBox<String> comboBox;
        private final BitFieldCellEditor bitFieldCellEditor;
        private final JPanel panelBitField;
        private DefaultCellEditor selectedCellEditor;
        private ParameterValueEditorController controller;
        private DialogDescriptor descriptor;
        /**
         * Client-property key under which the row being edited is stored on the shared text field,
         * so the Enter handler can find it.
         */
        private final String ROW_MODEL = "RowModel";

        public ParameterCellEditor() {
            textField = new JTextField();
            // Runs when Enter is pressed. Valid text is normalized by the row and committed.
            // Invalid text opens a dialog whose OK button is enabled only while the controller
            // reports a valid value. On OK, the stored text is committed before the cancel below,
            // and JTable has already taken the value and detached from this editor by then.
            textField.addActionListener(e -> {
                if (textField.getInputVerifier().verify(textField)) {
                    RowModel model = (RowModel) textField.getClientProperty(ROW_MODEL);
                    String normalizedValue = model.normalizeString(textField.getText());
                    textField.setText(normalizedValue);
                    fireEditingStopped();
                } else {
                    controller = new ParameterValueEditorController();
                    RowModel model = (RowModel) textField.getClientProperty(ROW_MODEL);
                    controller.load(model, textField.getText());
                    // The listener reads descriptor only when it fires, which is after descriptor
                    // is assigned below.
                    controller.addChangeListener(e1 -> {
                        descriptor.setValid(controller.isValid());
                    });
                    descriptor = new DialogDescriptor(controller.getComponent(), Bundle.EDIT_DIALOG());
                    descriptor.setValid(controller.isValid());
                    Object result = DialogDisplayer.getDefault().notify(descriptor);
                    if (result == DialogDescriptor.OK_OPTION)//Verifies if ok button was clicked
                    {
                        textField.setText(controller.store());
                        fireEditingStopped();
                    }
                    fireEditingCanceled();
                }
            });
            // The wrapped DefaultCellEditor notifies only its own listeners, while the table
            // listens on this outer editor. That is why the handlers here call this class's
            // fireEditingStopped.
            textFieldCellEditor = new DefaultCellEditor(textField);
            comboBox = new JComboBox<>();
            // Picking an enum entry commits the edit at once, with no Enter needed.
            comboBox.addActionListener(e -> {
                fireEditingStopped();
            });
            comboBoxCellEditor = new DefaultCellEditor(comboBox);
            panelBitField = new JPanel();
            bitFieldCellEditor = new BitFieldCellEditor(panelBitField);
        }

        @Override
        public Object getCellEditorValue() {
            return selectedCellEditor.getCellEditorValue();
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // The row model comes from the model index of the edited row, so sorting or filtering
            // doesn't pick the wrong parameter.
            final ParameterTableModel model = (ParameterTableModel) table.getModel();
            final GroupNodeModel.RowModel rowModel = model.getRowModel(jETable1.convertRowIndexToModel(row));
            final int modelColumn = table.convertColumnIndexToModel(column);
            final int modelRow = table.convertRowIndexToModel(row);
            Object modelValue = table.getModel().getValueAt(modelRow, modelColumn);
            if (!rowModel.isEnum() && !rowModel.isBitfield()) {
                // The text field is shared by all rows, so its verifier and row property are
                // replaced on every edit.
                textField.setInputVerifier(new TextFieldInputVerifier(rowModel));
                textField.putClientProperty(ROW_MODEL, rowModel);
                selectedCellEditor = textFieldCellEditor;
            } else {
                if (rowModel.isBitfield()) {
                    Set<GroupNodeModel.RowModel.ParameterBitOptions> bits = rowModel.getBitOptions();
                    BoxLayout layout = new BoxLayout(panelBitField, BoxLayout.Y_AXIS);
                    panelBitField.setLayout(layout);
                    panelBitField.setBackground(Color.WHITE);
                    bitFieldCellEditor.clear();
                    // Empty and "0.0" are turned into "0", because Long.parseLong below rejects
                    // both.
                    modelValue = !modelValue.equals("") && !modelValue.equals("0.0") ? modelValue : "0";
                    // The total width and each enum's offset and size are computed exactly as in
                    // the renderer, so the editor shows the same layout as the painted cell.
                    int totalBits = bits.stream().mapToInt(bitOptions -> bitOptions.getBits()).sum();
                    List<GroupNodeModel.RowModel.ParameterBitOptions> bitsReverse = Arrays.asList(bits.toArray(new GroupNodeModel.RowModel.ParameterBitOptions[bits.size()]));
                    //logica para criar e alinhar os componentes de acordo com as especificacoes dos bitfields
                    int offset = 0;
                    for (GroupNodeModel.RowModel.ParameterBitOptions bit : bitsReverse) {
                        if (bit.getEnums() != null && !bit.getEnums().isEmpty()) {
                            int size = bit.getBits();
                            if (bit.getIndex() > 0) {
                                offset += bitsReverse.get(bit.getIndex() - 1).getBits();
                            }
                            int to = offset + size;
                            Vector<Object> stringOptions = new Vector<>();
                            String selectedValue = "";
                            java.util.List<GroupNodeModel.RowModel.ParameterTextOptions> textOptions = bit.getEnums();
                            if (!bit.isInteger()) {
                                // As in the renderer, the sliced bits are reversed so the first
                                // one is the lowest: a slice of true,false gives value 1.
                                boolean[] bins = BitFieldCellEditor.toBinary(Long.parseLong(String.valueOf(modelValue)), totalBits);
                                boolean[] enumBits = Arrays.copyOfRange(bins, offset, to);
                                String val = "";
                                for (boolean bitVal : enumBits) {
                                    val += bitVal ? 1 : 0;
                                }
                                StringBuilder valRev = new StringBuilder(val);
                                val = valRev.reverse().toString();
                                int enumValue = Integer.parseInt(val, 2);
                                for (GroupNodeModel.RowModel.ParameterTextOptions pto : textOptions) {
                                    stringOptions.add(pto.getText());
                                    if (pto.getIndex() == enumValue) {
                                        selectedValue = pto.getText();
                                    }
                                }
                            } else {
                                // Shift and mask as in the renderer: 45 with offset 2 and size 3
                                // gives 3.
                                long enumValue = Long.parseLong(String.valueOf(modelValue));
                                //extracts the bits of this enum from the value
                                enumValue = (enumValue >> offset) & ((int) Math.pow(2, size) - 1);
                                for (GroupNodeModel.RowModel.ParameterTextOptions pto : textOptions) {
                                    stringOptions.add(pto.getText());
                                    if (pto.getIndex() == enumValue) {
                                        selectedValue = pto.getText();
                                    }
                                }
                            }
                            if (bit.getText() != null) {
                                JLabel item = new JLabel(bit.getText());
                                int w = (int) item.getSize().getWidth();
                                item.setPreferredSize(new Dimension(w, ParameterCellRenderer.ROW_HEIGHT_BITCHECKBOX));
                                item.setAlignmentX(Component.LEFT_ALIGNMENT);
                                bitFieldCellEditor.addComponent(item);
                            }
                            JComboBox bitFieldComboBox = new JComboBox();
                            int w = (int) bitFieldComboBox.getSize().getWidth();
                            bitFieldComboBox.setPreferredSize(new Dimension(w, ParameterCellRenderer.ROW_HEIGHT_BITENUM));
                            bitFieldComboBox.setModel(new DefaultComboBoxModel(stringOptions));
                            bitFieldComboBox.setSelectedItem(selectedValue);
                            // Changing any one sub-field commits the whole cell at once.
                            bitFieldComboBox.addActionListener(ae -> {
                                this.fireEditingStopped();
                            });
                            bitFieldComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
                            // Offset and size go along with the combo so BitFieldCellEditor knows
                            // which bits this combo controls.
                            bitFieldCellEditor.addComboBox(bitFieldComboBox, offset, size);
                            continue;
                        }
                        // The value is decoded again for each checkbox; getIndex picks that
                        // checkbox's bit.
                        boolean[] bins = BitFieldCellEditor.toBinary(Long.parseLong(String.valueOf(modelValue)), totalBits);
                        int rowHeight = ParameterCellRenderer.ROW_HEIGHT_BITCHECKBOX;
                        JCheckBox item = new JCheckBox(bit.getText());
                        item.setSelected(bins[bit.getIndex()]);
                        item.addActionListener(ae -> {
                            this.fireEditingStopped();
                        });
                        // Reserved bits stay in the editor but are hidden and unchecked, as in the
                        // renderer.
                        if (bit.getText().equals(NbBundle.getMessage(ParameterTablePanel.class, "BITFIELD_RESERVED"))) {
                            item.setVisible(false);
                            item.setSelected(false);
                        }
                        int w = (int) item.getSize().getWidth();
                        item.setPreferredSize(new Dimension(w, rowHeight));
                        item.setEnabled(model.isCellEditable(modelRow, modelColumn));
                        item.setBackground(Color.WHITE);
                        item.setAlignmentX(Component.LEFT_ALIGNMENT);
                        bitFieldCellEditor.addComponent(item);
                    }
                    panelBitField.add(Box.createVerticalGlue());
                    // Bitfields return BitFieldCellEditor's component directly instead of going
                    // through getTableCellEditorComponent like the other two editors.
                    selectedCellEditor = bitFieldCellEditor;
                    return selectedCellEditor.getComponent();
                }
                java.util.Set<GroupNodeModel.RowModel.ParameterTextOptions> textOptions;
                textOptions = rowModel.getTextOptions();
                Vector<String> stringOptions = new Vector<>();
                String selectedValue = null;
                // The entry whose index equals the user value becomes the selection. If none
                // matches, selectedValue stays null and the combo opens with nothing selected.
                for (GroupNodeModel.RowModel.ParameterTextOptions pto : textOptions) {
                    stringOptions.add(pto.getText());
                    if (pto.getIndex() == rowModel.getUserValueImp().getUserValue().getValue()) {
                        selectedValue = pto.getText();
                    }
                }
                comboBox.setModel(new DefaultComboBoxModel<>(stringOptions));
                comboBox.setSelectedItem(selectedValue);
                selectedCellEditor = comboBoxCellEditor;
            }
            return selectedCellEditor.getTableCellEditorComponent(table, value, isSelected, row, column);
        }

        /**
         * Lets the text editor accept a value only when the row's checkValidity reports it as
         * valid.
         */
        private final class TextFieldInputVerifier extends InputVerifier {

            private final GroupNodeModel.RowModel rowModel;

            /**
             * Creates a new instance of {@linkplain TextFieldInputVerifier}
             *
             * @param rowModel The {@link GroupNodeModel.RowModel} to be verified
             */
            public TextFieldInputVerifier(GroupNodeModel.RowModel rowModel) {
                this.rowModel = rowModel;
            }

            @Override
            public boolean verify(JComponent input) {
                boolean verify = true;
                // Any component that isn't a text field passes the check.
                if (input instanceof JTextField) {
                    JTextField textField = (JTextField) input;
                    ParameterConversion.VALIDITY_OUTPUT checkValidity = this.rowModel.checkValidity(textField.getText());
                    verify = checkValidity.isValid();
                }
                return verify;
            }

        }

    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Rebuilds the table on node selection changes and forwards group read, write and export
        // requests from nodes under the row-level property names.
        switch (evt.getPropertyName()) {
            case ExplorerManager.PROP_SELECTED_NODES:
                final java.util.Set<GroupNodeModel> models = new LinkedHashSet<>();
                Node[] oldNodes = (Node[]) evt.getOldValue();
                // Listeners move from the old nodes to the new ones, so only the selected nodes'
                // group requests reach this panel.
                if (oldNodes != null) {
                    for (Node n : oldNodes) {
                        n.removePropertyChangeListener(this);
                    }
                }
                Node[] nodes = (Node[]) evt.getNewValue();
                for (Node n : nodes) {
                    n.addPropertyChangeListener(this);
                    final GroupNodeModel nodeGroupModel = n.getLookup().lookup(GroupNodeModel.class);
                    // The LinkedHashSet keeps the models in selection and tree order and drops a
                    // model reached twice.
                    models.add(nodeGroupModel);
                    if (!nodeGroupModel.isLeaf()) {
                        addChildren(nodeGroupModel, models);
                    }
                }
                // Rows are merged across models and a row seen earlier is skipped, so a parameter
                // shared by several groups appears only once.
                List<GroupNodeModel.RowModel> listRowModels = new ArrayList<>();
                models.stream().forEach(ngm -> {
                    ngm.getTable().stream().filter(newRowModel -> !listRowModels.contains(newRowModel)).forEach(newRowModel -> listRowModels.add(newRowModel));
                });
                // The export's order: names such as P12.3 compare part by part as numbers and come
                // before all others, which use String.compareTo.
                Collections.sort(listRowModels, ExportParameter.PARAMETER_ORDER);
                ParameterTableModel model = (ParameterTableModel) this.jTable1.getModel();
                // The old model is detached before the new model takes its place.
                model.removeTableModel();
                this.jTable1.setModel(ParameterTableModel.createTableModel(listRowModels, this.accessControlMonitoring));
                // Columns are matched to COLUMN constants by header text, so a renamed header
                // keeps the default width.
                for (int column = 0; column < this.jTable1.getColumnModel().getColumnCount(); column++) {
                    for (GroupNodeModel.RowModel.COLUMN c : GroupNodeModel.RowModel.COLUMN.values()) {
                        if (this.jTable1.getColumnName(column).equals(c.columName())) {
                            this.jTable1.getColumnModel().getColumn(column).setPreferredWidth(c.preferredWidth());
                        }
                    }
                }
                this.updateActions();
                // The new model needs this panel as a listener so that hides, unhides and later
                // changes refresh the actions and the monitored rows.
                this.jTable1.getModel().addTableModelListener(this);
                this.jTable1.getSelectionModel().removeListSelectionListener(this);
                this.jTable1.getSelectionModel().addListSelectionListener(this);
                this.updateMonitoringRows();
                // The edit-config action is enabled only if the new rows include at least one
                // configured user parameter.
                this.EDIT_CONFIG_USER_PARAMETER_ACTION.setEnabled(this.EDIT_CONFIG_USER_PARAMETER_ACTION.shouldEnable());
                break;
            case PROP_WRITE_GROUP:
                firePropertyChange(PROP_WRITE_ROWS, evt.getOldValue(), evt.getNewValue());
                break;
            case PROP_READ_GROUP:
                firePropertyChange(PROP_READ_ROWS, evt.getOldValue(), evt.getNewValue());
                break;
            case PROP_EXPORT_ROWS:
                firePropertyChange(PROP_EXPORT_ROWS, evt.getOldValue(), evt.getNewValue());
                break;
        }
    }

    /**
     * Adds the descendants that are visible in both the user view and the monitoring view.
     * Children that are not leaves are walked recursively, and a hidden child drops its whole
     * subtree.
     */
    private void addChildren(GroupNodeModel model, Set<GroupNodeModel> models) {
        model.getChildren().stream().filter(m -> m.isUserVisible() && m.isMonitoringVisible()).map(m -> {
            models.add(m);
            return m;
        }).filter(m -> !m.isLeaf()).forEach(m -> addChildren(m, models));
    }

    private final class ParameterTableMouseListener extends MouseAdapter {

        /**
         * A double click while the search field is shown takes the selected row's model index
         * before the filter is removed, closes the search, then scrolls to that index and selects
         * it.
         */
        @Override
        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() > 1) {
                if (ParameterTablePanel.this.searchPanel != null && ParameterTablePanel.this.searchPanel.searchTextField.isDisplayable()) {
                    final int rowCount = jETable1.getRowCount();
                    if (rowCount >= 0) {
                        final ListSelectionModel selectionModel = jETable1.getSelectionModel();
                        final int index = jETable1.convertRowIndexToModel(selectionModel.getMinSelectionIndex());
                        jETable1.unsetQuickFilter();
                        searchPanel.removeSearchField();
                        if (index > 0) {
                            final Rectangle rect = jETable1.getCellRect(index, 0, true);
                            jETable1.scrollRectToVisible(rect);
                            selectionModel.setSelectionInterval(index, index);
                        }
                    }
                }
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // With at most one row selected, a right-click first moves the selection to the
            // clicked row; a multi-row selection is kept. New edit, read, write and export actions
            // are built each time, so their isEnabled is checked against the current selection.
            if (e.isPopupTrigger()) {
                if (ParameterTablePanel.this.jTable1.getSelectedRowCount() <= 1) {
                    final int rowAtPoint = ParameterTablePanel.this.jTable1.rowAtPoint(e.getPoint());
                    ParameterTablePanel.this.jTable1.changeSelection(rowAtPoint, 0, false, false);
                }
                JPopupMenu popupMenu = new JPopupMenu();
                popupMenu.add(UNHIDE_PARAMETER_ACTION);
                popupMenu.add(HIDE_PARAMETER_ACTION);
                popupMenu.add(new JPopupMenu.Separator());
                popupMenu.add(new ParameterTablePanel.EditConfigUserParameterAction(jTable1));
                popupMenu.add(new JPopupMenu.Separator());
                popupMenu.add(new ParameterTablePanel.ReadParameterAction(jTable1));
                popupMenu.add(new ParameterTablePanel.WriteParameterAction(jTable1));
                popupMenu.add(new JPopupMenu.Separator());
                popupMenu.add(new ParameterTablePanel.ExportTableAction(jTable1));
                Point p = ParameterTablePanel.this.getMousePosition();
                popupMenu.show(ParameterTablePanel.this, p.x, p.y);
            }
        }

        /**
         * Shows the hovered row's help text as a tooltip. Texts over 90 characters get a 500-pixel
         * paragraph; shorter ones get 5 pixels per character, so 40 characters give 200. Rows with
         * an odd model index get a trailing space, so two neighboring rows never produce identical
         * tooltip text.
         */
        @Override
        public void mouseMoved(MouseEvent me) {
            final int row = jTable1.rowAtPoint(me.getPoint());
            final int rowIndex = jTable1.convertRowIndexToModel(row);
            final ParameterTableModel model = (ParameterTableModel) jTable1.getModel();
            final GroupNodeModel.RowModel rowModel = model.getRowModel(rowIndex);
            final int width = rowModel.getHelpText().length() > 90 ? 500 : (rowModel.getHelpText().length() * 5);
            final String help = "<html><p width=\"" + width + "\">" + rowModel.getHelpText() + (rowIndex % 2 > 0 ? " " : "") + "</p></html>";
            // The dismiss delay grows with the HTML length: 1000 ms plus 45 ms per character, so
            // 100 characters stay for 5500 ms.
            ToolTipManager.sharedInstance().setDismissDelay(1000 + (help.length() * 45));
            jTable1.setToolTipText(rowModel.getHelpText().isEmpty() ? null : help);
        }
    }

    /*Action for Hide Parameter*/
    private static final class HideParameterAction extends AbstractAction {

        /**
         * Table whose selected rows are hidden. Hiding only marks rows as not user-visible, and
         * updateTable then removes them from view.
         */
        private final JTable table;
        public static final String REMOVE_ICON_PATH = "net/pelmevia/wps/wpsutilities/resources/remove.png";

        public HideParameterAction(JTable table) {
            super(Bundle.HIDE_PARAMETER(), new javax.swing.ImageIcon(ImageUtilities.loadImage(REMOVE_ICON_PATH)));
            this.putValue(ACCELERATOR_KEY, HIDE_PARAMETER_KEYSTROKE);
            this.putValue(SHORT_DESCRIPTION, Bundle.HIDE_PARAMETER());
            this.table = table;
        }

        /**
         * All selected rows are marked before a single updateTable call. The action is enabled
         * only with a selection, and disabled actions aren't run from the key binding, so
         * selectedRows[0] exists.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            ParameterTableModel model = (ParameterTableModel) this.table.getModel();
            int[] selectedRows = this.table.getSelectedRows();
            for (int i = selectedRows.length - 1; i > -1; i--) {
                model.getRowModel(this.table.convertRowIndexToModel(selectedRows[i])).setUserVisible(false);
            }
            model.updateTable();
            // The selection stays at the first hidden position, clamped to the last remaining row.
            // Hiding view rows 8 and 9 out of 10 leaves 8 rows, so row 7 is selected.
            int rowIndex = selectedRows[0];
            if (rowIndex > table.getRowCount() - 1) {
                rowIndex = table.getRowCount() - 1;
            }
            //No row is left to select when every row was hidden
            if (rowIndex >= 0) {
                this.table.setRowSelectionInterval(rowIndex, rowIndex);
            }
        }
    }

    /*Action for Unhide Parameter*/
    private static final class UnhideParameterAction extends AbstractAction {

        /**
         * Table whose hidden rows are listed in a dialog so they can be restored.
         */
        private final JTable table;
        public static final String ADD_ICON_PATH = "net/pelmevia/wps/wpsutilities/resources/add.png";
        private DialogDescriptor descriptor;
        private SelectRowController controller;

        /**
         * Creates a new instance of {@linkplain UnhideParameterAction}
         *
         * @param table The table from which parameters will be hidden or
         * displayed
         */
        public UnhideParameterAction(JTable table) {
            super(Bundle.UNHIDE_PARAMETER(), new javax.swing.ImageIcon(ImageUtilities.loadImage(ADD_ICON_PATH)));
            this.table = table;
            this.putValue(ACCELERATOR_KEY, UNHIDE_PARAMETER_KEYSTROKE);
            this.putValue(SHORT_DESCRIPTION, Bundle.UNHIDE_PARAMETER());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // A new controller and dialog are built on each run. The dialog's OK stays enabled
            // only while the controller reports a valid choice.
            this.controller = new SelectRowController();
            ParameterTableModel model = (ParameterTableModel) this.table.getModel();
            List<GroupNodeModel.RowModel> hiddenRows = model.getHiddenRows();
            this.controller.load(hiddenRows);
            this.descriptor = new DialogDescriptor(this.controller.getComponent(), Bundle.SELECT_PARAMETERS());
            this.controller.addChangeListener(e1 -> {
                descriptor.setValid(controller.isValid());
            });
            Object result = DialogDisplayer.getDefault().notify(descriptor);
            if (result == DialogDescriptor.OK_OPTION)//Verifies if ok button was clicked
            {
                List<GroupNodeModel.RowModel> list = this.controller.store();
                list.stream().forEach(rowModel -> {
                    rowModel.setUserVisible(true);
                });
                model.updateTable();
                ListSelectionModel selectionModel = this.table.getSelectionModel();
                // Restored rows are added to the current selection by converting each model index
                // to its view position, so the user can see which rows came back.
                list.stream().map(rowModel -> {
                    return this.table.convertRowIndexToView(model.getIndex(rowModel));
                }).forEach(rowIndex -> {
                    selectionModel.addSelectionInterval(rowIndex, rowIndex);
                });
            }
        }

    }

    /*Action for Write Current Table Display*/
    private final class WriteTableAction extends AbstractAction {

        /**
         * Builds a write request for the whole table after the user confirms.
         */
        public static final String UPLOAD_ICON_PATH = "net/pelmevia/wps/wpsconfigurationprojectsupport/resources/download.gif";
        private final JTable table;

        /**
         * Creates a new instance of {@linkplain WriteTableAction}
         *
         * @param table The table from which parameters will be written
         */
        public WriteTableAction(JTable table) {
            super(Bundle.WRITE_TABLE(), new javax.swing.ImageIcon(ImageUtilities.loadImage(UPLOAD_ICON_PATH)));
            this.table = table;
            this.putValue(ACCELERATOR_KEY, WRITE_PARAMETER_KEYSTROKE);
            this.putValue(SHORT_DESCRIPTION, Bundle.WRITE_TABLE());
        }

        /**
         * Enabled only while monitoring; updateActions pushes this value to the bound button.
         */
        @Override
        public boolean isEnabled() {
            return isMonitoring();
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            final DialogDescriptor dialogDescriptor = new DialogDescriptor(NbBundle.getMessage(getClass(), "ParameterTablePanel.writeConfirm"), Bundle.EDIT_DIALOG());
            Object result = DialogDisplayer.getDefault().notify(dialogDescriptor);
            if (result == DialogDescriptor.OK_OPTION)//Verifies if ok button was clicked
            {
                // Rows are taken from the model rather than the view, so an active quick filter
                // doesn't narrow the write. Read-only, accessory-disabled and non-storable rows
                // are skipped, and structures expand into their elements.
                ParameterTableModel model = (ParameterTableModel) this.table.getModel();
                final int rowCount = model.getRowCount();
                List<ParameterVarmap> writeRows = new ArrayList<>();
                for (int i = 0; i < rowCount; i++) {
                    RowModel rowModel = model.getRowModel(i);
                    //nao deve escrever parametros readonly
                    if (!rowModel.isReadOnly() && !rowModel.isAcessoryDisable() && rowModel.isStorable()) {
                        if (rowModel.isStructure()) {
                            writeRows.addAll(rowModel.getStructureElements());
                        } else {
                            writeRows.add(rowModel);
                        }
                    }
                }
                // A null old value means the event is always delivered, even when the list looks
                // the same as a previous one.
                ParameterTablePanel.this.firePropertyChange(PROP_WRITE_ROWS, null, writeRows);
            }
        }

    }

    /*Action for Write Selected Parameters*/
    private final class WriteParameterAction extends AbstractAction {

        /**
         * Builds a write request for the selected rows only.
         */
        public static final String UPLOAD_ICON_PATH = "net/pelmevia/wps/wpsconfigurationprojectsupport/resources/download.gif";
        private final JTable table;

        /**
         * Creates a new instance of {@linkplain WriteParameterAction}
         *
         * @param table The table from which parameters will be written
         */
        public WriteParameterAction(JTable table) {
            super(Bundle.WRITE_PARAMETER(), new javax.swing.ImageIcon(ImageUtilities.loadImage(UPLOAD_ICON_PATH)));
            this.table = table;
            this.putValue(ACCELERATOR_KEY, WRITE_PARAMETER_KEYSTROKE);
            this.putValue(SHORT_DESCRIPTION, Bundle.WRITE_PARAMETER());
        }

        /**
         * True only while monitoring, with at least one row selected and no selected row read-only
         * or accessory-disabled. The action therefore never fires with such a row.
         */
        @Override
        public boolean isEnabled() {
            boolean actionEnabled = false;
            if (isMonitoring()) {
                ParameterTableModel model = (ParameterTableModel) jTable1.getModel();
                int[] selectedRows = jTable1.getSelectedRows();
                actionEnabled = selectedRows.length > 0;
                for (int i = 0; i < selectedRows.length && actionEnabled; i++) {
                    int rowIndex = jTable1.convertRowIndexToModel(selectedRows[i]);
                    RowModel rowModel = model.getRowModel(rowIndex);
                    if (rowModel.isReadOnly() || rowModel.isAcessoryDisable()) {
                        actionEnabled = false;
                    }
                }
            }
            return actionEnabled;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Selected view rows are converted to model rows; structure rows expand into their
            // elements.
            ParameterTableModel model = (ParameterTableModel) this.table.getModel();
            int[] rows = this.table.getSelectedRows();
            List<ParameterVarmap> selectedRows = new ArrayList<>();
            for (int i = 0; i < rows.length; i++) {
                RowModel rowModel = model.getRowModel(this.table.convertRowIndexToModel(rows[i]));
                if (rowModel.isStructure()) {
                    selectedRows.addAll(rowModel.getStructureElements());
                } else {
                    selectedRows.add(rowModel);
                }
            }
            ParameterTablePanel.this.firePropertyChange(PROP_WRITE_ROWS, null, selectedRows);
        }

    }

    /*Action for Read Current Table Display*/
    private final class ReadTableAction extends AbstractAction {

        /**
         * Requests a read of every model row, including rows hidden by the quick filter.
         */
        public static final String DOWNLOAD_ICON_PATH = "net/pelmevia/wps/wpsconfigurationprojectsupport/resources/upload.png";
        private final JTable table;

        /**
         * Creates a new instance of {@linkplain ReadTableAction}
         *
         * @param table The table from which parameters will be read
         */
        public ReadTableAction(JTable table) {
            super(Bundle.READ_TABLE(), new javax.swing.ImageIcon(ImageUtilities.loadImage(DOWNLOAD_ICON_PATH)));
            this.table = table;
            this.putValue(ACCELERATOR_KEY, READ_PARAMETER_KEYSTROKE);
            this.putValue(SHORT_DESCRIPTION, Bundle.READ_TABLE());
        }

        @Override
        public boolean isEnabled() {
            return isMonitoring();
        }

        /**
         * Unlike writing, every row is read, including read-only and accessory-disabled ones.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            ParameterTableModel model = (ParameterTableModel) this.table.getModel();
            List<ParameterVarmap> read = new ArrayList<>();
            for (int i = 0; i < model.getRowCount(); i++) {
                RowModel rowModel = model.getRowModel(i);
                if (rowModel.isStructure()) {
                    read.addAll(rowModel.getStructureElements());
                } else {
                    read.add(rowModel);
                }
            }
            ParameterTablePanel.this.firePropertyChange(PROP_READ_ROWS, null, read);
        }

    }

    /*Action for Read Selected Parameters*/
    private final class ReadParameterAction extends AbstractAction {

        /**
         * Requests a read of the selected rows, leaving out accessory-disabled ones.
         */
        public static final String DOWNLOAD_ICON_PATH = "net/pelmevia/wps/wpsconfigurationprojectsupport/resources/upload.png";
        private final JTable table;

        /**
         * Creates a new instance of {@linkplain ReadParameterAction}
         *
         * @param table The table from which parameters will be read
         */
        public ReadParameterAction(JTable table) {
            super(Bundle.READ_PARAMETER(), new javax.swing.ImageIcon(ImageUtilities.loadImage(DOWNLOAD_ICON_PATH)));
            this.table = table;
            this.putValue(ACCELERATOR_KEY, READ_PARAMETER_KEYSTROKE);
            this.putValue(SHORT_DESCRIPTION, Bundle.READ_PARAMETER());
        }

        @Override
        public boolean isEnabled() {
            return isMonitoring();
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            ParameterTableModel model = (ParameterTableModel) this.table.getModel();
            int[] rows = this.table.getSelectedRows();
            List<ParameterVarmap> selectedRows = new ArrayList<>(rows.length);
            for (int i = 0; i < rows.length; i++) {
                RowModel rowModel = model.getRowModel(this.table.convertRowIndexToModel(rows[i]));
                if (!rowModel.isAcessoryDisable()) {
                    if (rowModel.isStructure()) {
                        selectedRows.addAll(rowModel.getStructureElements());
                    } else {
                        selectedRows.add(rowModel);
                    }
                }
            }
            ParameterTablePanel.this.firePropertyChange(PROP_READ_ROWS, null, selectedRows);
        }

    }

    /*Action for Edit Config User Parameter*/
    private final class EditConfigUserParameterAction extends AbstractAction {

        /**
         * Collects the IDs of the selected configured user parameters and fires
         * PROP_EDIT_CONFIG_USER_PARAMETER with them for listeners to edit.
         */
        public static final String EDIT_ICON_PATH = "net/pelmevia/wps/wpsutilities/resources/edit.png";
        private final JTable table;
        private java.util.List<String> selectedIds;

        /**
         * Creates a new instance of {@linkplain EditConfigUserParameterAction}
         *
         * @param table The table with configured parameter to be edited
         */
        public EditConfigUserParameterAction(JTable table) {
            super(Bundle.CONFIG_USER_PARAMETER(), new javax.swing.ImageIcon(ImageUtilities.loadImage(EDIT_ICON_PATH)));
            this.table = table;
            this.putValue(ACCELERATOR_KEY, EDIT_CONFIG_USER_PARAMETER_KEYSTROKE);
            this.putValue(SHORT_DESCRIPTION, Bundle.CONFIG_USER_PARAMETER());
            this.setEnabled(shouldEnable());
        }

        /**
         * True if any row is a configured user parameter; an empty table gives false.
         */
        private boolean shouldEnable() {
            final int rowCount = this.table.getRowCount();
            if (rowCount > 0) {
                for (int i = 0; i < rowCount; i++) {
                    if (((ParameterTableModel) this.table.getModel()).getRowModel(i).isConfigUserParameter()) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // A new list is built on each run; selected rows that are not configured user
            // parameters are left out, so the list may be empty.
            this.selectedIds = new java.util.ArrayList<>();
            ParameterTableModel model = (ParameterTableModel) this.table.getModel();
            for (int selectedRow : this.table.getSelectedRows()) {
                RowModel rowModel = model.getRowModel(this.table.convertRowIndexToModel(selectedRow));
                if (rowModel.isConfigUserParameter()) {
                    this.selectedIds.add(rowModel.getParameterId());
                }
            }
            ParameterTablePanel.this.firePropertyChange(PROP_EDIT_CONFIG_USER_PARAMETER, null, this.selectedIds);
        }
    }

    /*Action for Search Parameter*/
    private static final class SearchParameterAction extends AbstractAction {

        /**
         * The search panel shown by this action; the action is static and reaches it only through
         * this field.
         */
        private final SearchPanel searchPanel;
        public static final String FILTER_ICON_PATH = "net/pelmevia/wps/wpsutilities/resources/filter.png";

        /**
         * Creates a new instance of {@linkplain SearchParameterAction}
         *
         * @param searchPanel The {@link SearchPanel} to be displayed when is
         * called
         */
        public SearchParameterAction(SearchPanel searchPanel) {
            super(Bundle.SEARCH_PARAMETER(), new javax.swing.ImageIcon(ImageUtilities.loadImage(FILTER_ICON_PATH)));
            this.searchPanel = searchPanel;
            this.putValue(ACCELERATOR_KEY, SEARCH_PARAMETER_KEYSTROKE);
            this.putValue(SHORT_DESCRIPTION, Bundle.SEARCH_PARAMETER());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Clearing the text fires a document change, which resets the quick filter to match
            // every row.
            this.searchPanel.displaySearchField();
            this.searchPanel.searchTextField.setText("");
        }
    }

    /*Action for exporting the current table*/
    private final class ExportTableAction extends AbstractAction {

        /**
         * Requests an export of every model row that is not accessory-disabled.
         */
        public static final String EXPORT_ICON_PATH = "net/pelmevia/wps/wpsconfigurationprojectsupport/resources/annotate.png";
        private final JTable table;

        /**
         * Creates a new instance of {@linkplain ExportTableAction}
         *
         * @param table The table to be exported
         */
        public ExportTableAction(JTable table) {
            super(Bundle.EXPORT_TABLE(), new javax.swing.ImageIcon(ImageUtilities.loadImage(EXPORT_ICON_PATH)));
            this.table = table;
            this.putValue(ACCELERATOR_KEY, EXPORT_TABLE_KEYSTROKE);
            this.putValue(SHORT_DESCRIPTION, Bundle.EXPORT_TABLE());
        }

        @Override
        public boolean isEnabled() {
            // Always enabled, whether or not monitoring is on.
            return true;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            ParameterTableModel model = (ParameterTableModel) this.table.getModel();
            final int rowCount = model.getRowCount();
            List<ParameterVarmap> readRows = new ArrayList<>();
            for (int i = 0; i < rowCount; i++) {
                RowModel rowModel = model.getRowModel(i);
                if (!rowModel.isAcessoryDisable()) {
                    if (rowModel.isStructure()) {
                        readRows.addAll(rowModel.getStructureElements());
                    } else {
                        readRows.add(rowModel);
                    }
                }
            }
            ParameterTablePanel.this.firePropertyChange(PROP_EXPORT_ROWS, null, readRows);
        }

    }

    /**
     * Keeps a table row when the filtered column's text contains the search text, ignoring case.
     */
    private final class ParameterQuickFilter implements QuickFilter {

        /**
         * The text String to search
         */
        private final String search;

        /**
         * Creates a new instance of {@linkplain ParameterQuickFilter}
         *
         * @param search The text {@link String} to search
         */
        private ParameterQuickFilter(String search) {
            // The text is kept as given; each accept call converts both sides to upper case.
            this.search = search;
        }

        /**
         * An empty search accepts every row. A value that isn't a String throws, so the filtered
         * column must hold Strings.
         */
        @Override
        public boolean accept(Object o) {
            if (o instanceof String) {
                String str = (String) o;
                return str.toUpperCase().contains(this.search.toUpperCase());
            }
            throw new IllegalArgumentException("Invalid object instance");
        }

    }

    /*SearchPanel*/
    final class SearchPanel implements DocumentListener, ActionListener, KeyListener {

        /**
         * Turns typing on the table into a search field shown in jPanel4. Document changes and
         * combo changes fire the ChangeSupport, and the outer panel reapplies the quick filter in
         * stateChanged.
         */
        private final ChangeSupport support;
        private final JTextField searchTextField;
        private final javax.swing.JComboBox<String> searchCombo;
        private final javax.swing.JButton closeButton;
        private final javax.swing.JLabel lbl;
        private JPanel searchPanel = null;
        /**
         * The filter can target only the NUMBER and FUNCTION columns; FUNCTION is preselected.
         */
        private final String[] columns = {GroupNodeModel.RowModel.COLUMN.NUMBER.columName(), GroupNodeModel.RowModel.COLUMN.FUNCTION.columName()};
        private final String selectedColumn = GroupNodeModel.RowModel.COLUMN.FUNCTION.columName();
        private final String CLOSE_BUTTON_ICON = "net/pelmevia/wps/wpsutilities/resources/find_close.png";

        /**
         * The combo and close button both report to actionPerformed, and text edits report to the
         * DocumentListener methods.
         */
        public SearchPanel() {
            this.lbl = new javax.swing.JLabel(Bundle.SEARCH_LABEL());
            this.lbl.setPreferredSize(new java.awt.Dimension(60, 16));
            this.searchTextField = new SearchTextField();
            this.searchTextField.setPreferredSize(new java.awt.Dimension(100, 16));
            this.searchCombo = new javax.swing.JComboBox<>(columns);
            this.searchCombo.setPreferredSize(new java.awt.Dimension(80, 16));
            this.searchCombo.setSelectedItem(selectedColumn);
            this.searchCombo.addActionListener(this);
            this.searchTextField.getDocument().addDocumentListener(this);
            this.closeButton = new javax.swing.JButton(new javax.swing.ImageIcon(ImageUtilities.loadImage(CLOSE_BUTTON_ICON)));
            this.closeButton.setBorderPainted(false);
            this.closeButton.setPreferredSize(new java.awt.Dimension(16, 16));
            this.closeButton.addActionListener(this);
            this.support = new ChangeSupport(this);
        }

        public void addChangeListener(ChangeListener l) {
            this.support.addChangeListener(l);
        }

        public void removeChangeListener(ChangeListener l) {
            this.support.removeChangeListener(l);
        }

        /**
         * The search panel is built and added only when the text field is not yet shown; later
         * calls just re-layout and refocus it.
         */
        private void displaySearchField() {
            if (!searchTextField.isDisplayable()) {
                searchTextField.setFont(jETable1.getFont());
                prepareSearchPanel();
                jPanel4.add(searchPanel, BorderLayout.CENTER);
            }
            jPanel4.doLayout();
            jPanel4.invalidate();
            jPanel4.validate();
            jPanel4.repaint();
            searchTextField.requestFocus();
        }

        /*
         * Prepares the SearchPanel to user interaction
         */
        private void prepareSearchPanel() {
            // The panel is built once and reused each time the search is reopened.
            if (searchPanel == null) {
                searchPanel = new JPanel();
                final GridBagConstraints constraints = new GridBagConstraints();
                constraints.anchor = GridBagConstraints.LINE_END;
                constraints.insets.top = 5;
                searchPanel.setLayout(new GridBagLayout());
                constraints.gridx = 0;
                searchPanel.add(lbl, constraints);
                constraints.gridx = 1;
                searchPanel.add(searchCombo, constraints);
                constraints.gridx = 3;
                searchPanel.add(searchTextField, constraints);
                constraints.gridx = 4;
                searchPanel.add(closeButton, constraints);
            }
        }

        /**
         * Insertions, removals and attribute changes all refilter, so the table updates on every
         * keystroke.
         */
        @Override
        public void insertUpdate(final DocumentEvent e) {
            changedUpdate(e);
        }

        @Override
        public void removeUpdate(final DocumentEvent e) {
            changedUpdate(e);
        }

        @Override
        public void changedUpdate(final DocumentEvent e) {
            support.fireChange();
        }

        /**
         * The close button removes the filter and the field and returns focus to the table. Any
         * other source, the column combo here, refilters on the new column and keeps focus in the
         * text field.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == closeButton) {
                jETable1.unsetQuickFilter();
                removeSearchField();
                jETable1.requestFocusInWindow();
            } else {
                searchTextField.requestFocusInWindow();
                support.fireChange();
            }
        }

        /**
         * Helper to deal with key armed for search input
         */
        private boolean armed = false;

        /**
         * Runs on key presses on the table. Keys with modifiers other than Shift, action keys,
         * control characters and Escape pass through. Any other key arms the search and is
         * consumed, so the table's own key bindings don't handle it.
         */
        @Override
        public void keyPressed(KeyEvent e) {
            int modifiers = e.getModifiers();
            int keyCode = e.getKeyCode();
            if ((modifiers > 0 && modifiers != KeyEvent.SHIFT_MASK) || e.isActionKey()) {
                return;
            }
            char c = e.getKeyChar();
            if (Character.isISOControl(c)
                    || keyCode == KeyEvent.VK_SHIFT
                    || keyCode == KeyEvent.VK_ESCAPE) {
                return;
            }
            armed = true;
            e.consume();
        }

        /**
         * The typed character that follows an armed press seeds the search field: typing "p" on
         * the table opens the search with "p". Consuming it keeps the table from starting a cell
         * edit with that character.
         */
        @Override
        public void keyTyped(KeyEvent e) {
            if (armed) {
                KeyStroke stroke = KeyStroke.getKeyStrokeForEvent(e);
                searchTextField.setText(String.valueOf(stroke.getKeyChar()));
                displaySearchField();
                e.consume();
                armed = false;
            }
        }

        @Override
        public void keyReleased(KeyEvent e) {
        }

        /**
         * Text field that also steers the table, so the user can move through filtered rows
         * without leaving the search.
         */
        private class SearchTextField extends JTextField {

            /**
             * Returning true means the field handles focus-traversal keys itself instead of
             * passing them to the focus manager.
             */
            @Override
            public boolean isManagingFocus() {
                return true;
            }

            @Override
            public void processKeyEvent(KeyEvent ke) {
                // Escape clears the filter and closes the field; focus returns to the table later,
                // after the removal has been processed.
                if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    jETable1.unsetQuickFilter();
                    removeSearchField();
                    SwingUtilities.invokeLater(jETable1::requestFocus);
                } else if (ke.getID() == KeyEvent.KEY_PRESSED && ke.getKeyCode() == KeyEvent.VK_DOWN) {
                    final ListSelectionModel selectionModel = jETable1.getSelectionModel();
                    final int rowCount = jETable1.getRowCount();
                    if (rowCount >= 0) {
                        final int index = selectionModel.getMinSelectionIndex() + 1;
                        if (index < rowCount) {
                            jETable1.setRowSelectionInterval(index, index);
                            final Rectangle rect = jETable1.getCellRect(index, 0, true);
                            jETable1.scrollRectToVisible(rect);
                        } else {
                            jETable1.clearSelection();
                        }
                    }
                } else if (ke.getID() == KeyEvent.KEY_PRESSED && ke.getKeyCode() == KeyEvent.VK_UP) {
                    final ListSelectionModel selectionModel = jETable1.getSelectionModel();
                    final int rowCount = jETable1.getRowCount();
                    if (rowCount >= 0) {
                        int index = selectionModel.getMinSelectionIndex();
                        if (index > 0) {
                            index -= 1;
                            jETable1.setRowSelectionInterval(index, index);
                            final Rectangle rect = jETable1.getCellRect(index, 0, true);
                            jETable1.scrollRectToVisible(rect);
                        } else {
                            jETable1.clearSelection();
                        }
                    }
                } else if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
                    final int rowCount = jETable1.getRowCount();
                    if (rowCount >= 0) {
                        final ListSelectionModel selectionModel = jETable1.getSelectionModel();
                        final int index = jETable1.convertRowIndexToModel(selectionModel.getMinSelectionIndex());
                        jETable1.unsetQuickFilter();
                        removeSearchField();
                        if (index > 0) {
                            final Rectangle rect = jETable1.getCellRect(index, 0, true);
                            jETable1.scrollRectToVisible(rect);
                            selectionModel.setSelectionInterval(index, index);
                        }
                    }
                } else {
                    super.processKeyEvent(ke);
                }
            }
        }

        /**
         * Responsible for removing the search field of the parameter table
         * Panel.
         */
        private void removeSearchField() {
            // The panel is removed only while it is displayed, and its old bounds are repainted so
            // no trace of it stays in jPanel4.
            if (searchPanel.isDisplayable()) {
                jPanel4.remove(searchPanel);
                final Rectangle r = searchPanel.getBounds();
                jPanel4.repaint(r);
            }
        }
    }

}
