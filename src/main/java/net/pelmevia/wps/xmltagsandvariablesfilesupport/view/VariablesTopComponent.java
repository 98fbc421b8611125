/*
 * Shows and edits PLC variables in one window with two tabs: global variables and the local
 * variables of the active ladder or user function block. resultChanged follows the platform's
 * global selection and swaps in the matching GlobalVariables and LocalVariables controllers. It
 * installs each controller's table panel and registers this component as a property listener on
 * the controller and on its tab panels. propertyChange turns the toolbar, keyboard and popup
 * actions on or off for the selected row. Those actions call the add, edit, rename, delete, move,
 * CSV import and CSV export methods, which act on the controller behind the selected tab.
 * Controller edits are collected in one undo manager, which is cleared when the tab changes or a
 * rename is applied.
 */
package net.pelmevia.wps.xmltagsandvariablesfilesupport.view;

import au.com.bytecode.opencsv.CSVParser;
import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.DefaultEditorKit;
import javax.swing.undo.UndoableEdit;

import net.pelmevia.wps.ladderpaletteitemapi.structs.IecStruct;
import net.pelmevia.wps.opencsv.ui.CSVFileChooserPanel;
import net.pelmevia.wps.wpscompilerapi.analiser.OutputLinkProvider;
import net.pelmevia.wps.wpsconfigurationprojectsupport.actions.FindAction;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceProperties;
import net.pelmevia.wps.wpsprojectapi.SearchProvider;
import net.pelmevia.wps.wpsutilities.Log;
import net.pelmevia.wps.xmleqmtapi.controller.Iec61131Constants;
import net.pelmevia.wps.xmleqmtapi.xmlclasses.initialvariable.VariableText;
import net.pelmevia.wps.xmlladderapi.enums.EnumGroup;
import net.pelmevia.wps.xmlladderapi.interfaces.STRUCTWrapper;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmlladderfilesupport.file.LadderDataNode;
import net.pelmevia.wps.xmlladderfilesupport.file.UserFunctionBlockDataNode;
import net.pelmevia.wps.xmltagsandvariablesapi.GlobalVariables;
import net.pelmevia.wps.xmltagsandvariablesapi.LocalVariables;
import net.pelmevia.wps.xmltagsandvariablesapi.RenameGlobalVariableProvider;
import net.pelmevia.wps.xmltagsandvariablesapi.controller.GlobalVariablesEditController;
import net.pelmevia.wps.xmltagsandvariablesapi.controller.LocalGlobalVariableAddPanelController;
import net.pelmevia.wps.xmltagsandvariablesapi.controller.LocalVariablesEditController;
import net.pelmevia.wps.xmltagsandvariablesapi.controller.RenameVariableController;
import net.pelmevia.wps.xmltagsandvariablesapi.controller.VariableUtils;
import net.pelmevia.wps.xmltagsandvariablesapi.controller.VariablesController;
import net.pelmevia.wps.xmltagsandvariablesapi.model.VariableSelection;
import net.pelmevia.wps.xmltagsandvariablesapi.view.LocalGlobalVariableAddPanel;
import net.pelmevia.wps.xmltagsandvariablesapi.view.RenameVariablePanel;
import net.pelmevia.wps.xmltagsandvariablesapi.view.VariablesTableTab;
import net.pelmevia.wps.xmltagsandvariablesapi.view.VariablesTableTabPanel;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectInformation;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.Mnemonics;
import org.openide.awt.UndoRedo;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.util.lookup.Lookups;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * A single window that listens to lookup results (controller selection), property events
 * (controllers, tab panels, open projects), tab changes (ChangeListener) and compiler-output links
 * (link). Every path ends in propertyChange or in one of the private edit methods.
 */
@TopComponent.Description(preferredID = "VariablesTopComponent", persistenceType = TopComponent.PERSISTENCE_ALWAYS)
@TopComponent.Registration(mode = "output", openAtStartup = false)
@ActionID(category = "Window", id = "net.pelmevia.wps.xmltagsandvariablesfilesupport.view.VariablesTopComponent")
@ActionReference(path = "Menu/Window")
@TopComponent.OpenActionRegistration(displayName = "#CTL_VariablesAction", preferredID = "VariablesTopComponent")
@NbBundle.Messages({
    "CTL_VariablesAction=Variables",
    "VariablesTopComponent.warning=Hot download is enabled. Removing this variable turns hot download off for the resource. Continue?"
})
public final class VariablesTopComponent extends TopComponent implements LookupListener, PropertyChangeListener, ChangeListener, ClipboardOwner, OutputLinkProvider {

    /**
     * Lazily created by getDefault. findInstance prefers the instance that the window manager has
     * registered under PREFERRED_ID and falls back to this one.
     */
    private static VariablesTopComponent instance;
    /**
     * Window-system id. findInstance and preferredID both use it, so it must match the id this
     * component is registered under.
     */
    private static final String PREFERRED_ID = "VariablesTopComponent";
    /**
     * Both lookup results are null until the deferred block in componentOpened runs, and they are
     * set back to null in componentClosed. resultChanged reads both, so it only works while the
     * window is open.
     */
    private Lookup.Result<GlobalVariables> globalResult;
    private Lookup.Result<LocalVariables> localResult;

    /**
     * The ordinals double as tab indices in jTabbedPane1. GLOBAL is 0 because jPanel3 is added
     * first, and LOCAL is 1 because jPanel2 is added second. Reordering the constants or the
     * addTab calls would point every setEnabledAt and setSelectedIndex call at the wrong tab.
     */
    public static enum TAB_OPTIONS {

        GLOBAL,
        LOCAL
    }
    /**
     * Synthetic event name. stateChanged and resultChanged send it into propertyChange, which then
     * discards undo history and recomputes action states.
     */
    public static final String PROP_TAB_CHANGED = "PropChangedTopComponentTab";

    //Obs.: a ordem das palavras em comum com o arquivo CSV deve ser mantida.
    private static final String CSV_LOCAL_HEADER_LINE = "Tag#Size#Data Type#Initial Value#Instance#Comment";
    /**
     * Export header for the global tab, split on '#'. The global export row writes Tag, Size, Data
     * Type, At, Address, Bit, Initial Value, Instance, Comment and Modbus in exactly this order.
     */
    private static final String CSV_GLOBAL_HEADER_LINE = "Tag#Size#Data Type#At#Address#Bit#Initial Value#Instance#Comment#Modbus";
    /**
     * Import header. importVariable reads its entries by fixed position (0 = Tag through 8 =
     * Comment) and looks each one up by name in the file's first row. The order of this constant
     * therefore matters, but the column order inside the CSV file does not.
     */
    private static final String CSV_FULL_HEADER_LINE = "Tag#Size#Data Type#At#Address#Bit#Initial Value#Instance#Comment";
    /**
     * Null before the first lookup event, GlobalVariables.EMPTY when no global controller is
     * selected, otherwise the live controller. getController returns it whenever the global tab
     * (jPanel3) is selected.
     */
    private GlobalVariables globalController;
    /**
     * Same life cycle as globalController, with LocalVariables.EMPTY as the sentinel. It belongs
     * to the local tab (jPanel2). editVariable compares it with the sentinel to choose which
     * dialog to show.
     */
    private LocalVariables localController = LocalVariables.EMPTY;
    /**
     * Shared by every dialog method. The validity lambdas and the rename close handler read this
     * field when they run, so they always see the descriptor created most recently.
     */
    private DialogDescriptor descriptor;
    private LocalGlobalVariableAddPanelController localGlobalController;
    private LocalVariablesEditController localEditController;
    private GlobalVariablesEditController globalEditController;
    /**
     * Returned by getUndoRedo. It receives each controller's edit on "PropVariableChanged" and is
     * emptied on tab change and after a rename.
     */
    private final UndoRedo.Manager undoRedoManager;
    private final Clipboard clipboard;

    /**
     * Each *_ACTION_NAME is shown as the action's label and also used as the key in the InputMap
     * and the ActionMap. The keystroke binding and the action must share this same string.
     */
    public static final String SEARCH_ACTION_NAME = NbBundle.getMessage(VariablesController.class, "VariablesController.actionSearchVariable");
    /**
     * Used only in the popup menu. Unlike the other actions it has no toolbar button and no key
     * binding.
     */
    private final Action SEARCH_ACTION = new SearchVariableAction();
    private final Icon SEARCH_ICON = new ImageIcon(ImageUtilities.loadImage("net/pelmevia/wps/wpsconfigurationprojectsupport/resources/search.png"));
    public static final String ADD_ACTION_NAME = NbBundle.getMessage(VariablesController.class, "VariablesController.actionAddVariable");
    /**
     * Also set as the action's ACCELERATOR_KEY, so the popup menu shows the same shortcut that the
     * InputMap binds.
     */
    private final static KeyStroke ADD_ACTION_KEYSTROKE = KeyStroke.getKeyStroke(78, ActionEvent.CTRL_MASK);
    private final Action ADD_ACTION = new AddVariableAction();
    private final Icon ADD_ICON = new ImageIcon(ImageUtilities.loadImage("net/pelmevia/wps/wpsutilities/resources/add.png"));
    public static final String EDIT_ACTION_NAME = NbBundle.getMessage(VariablesController.class, "VariablesController.actionEditVariable");
    private final static KeyStroke EDIT_ACTION_KEYSTROKE = KeyStroke.getKeyStroke(69, ActionEvent.CTRL_MASK);
    private final Action EDIT_ACTION = new EditVariableAction();
    private final Icon EDIT_ICON = new ImageIcon(ImageUtilities.loadImage("net/pelmevia/wps/wpsutilities/resources/edit.png"));
    public static final String DELETE_ACTION_NAME = NbBundle.getMessage(VariablesController.class, "VariablesController.actionRemove");
    private final static KeyStroke DELETE_ACTION_KEYSTROKE = KeyStroke.getKeyStroke(127, 0);
    private final Action DELETE_ACTION = new DeleteVariableAction();
    private final Icon DELETE_ICON = new ImageIcon(ImageUtilities.loadImage("net/pelmevia/wps/wpsutilities/resources/remove.png"));
    public static final String IMPORT_ACTION_NAME = NbBundle.getMessage(VariablesController.class, "VariablesController.actionImport");
    private final Action IMPORT_ACTION = new ImportVariableAction();
    private final Icon IMPORT_ICON = new javax.swing.ImageIcon(getClass().getResource("/net/pelmevia/wps/xmltagsandvariablesfilesupport/resources/table_import.png"));
    public static final String EXPORT_ACTION_NAME = NbBundle.getMessage(VariablesController.class, "VariablesController.actionExport");
    public static final String FILTER_ACTION_NAME = NbBundle.getMessage(VariablesController.class, "VariablesController.actionSearch");
    private final Action FILTER_ACTION = new FilterVariableAction();
    private final Icon FILTER_ICON = new javax.swing.ImageIcon(getClass().getResource("/net/pelmevia/wps/xmltagsandvariablesfilesupport/resources/search.png"));
    private final Action EXPORT_ACTION = new ExportVariableAction();
    private final Icon EXPORT_ICON = new javax.swing.ImageIcon(getClass().getResource("/net/pelmevia/wps/xmltagsandvariablesfilesupport/resources/table_export.png"));
    public static final String RENAME_ACTION_NAME = NbBundle.getMessage(VariablesController.class, "VariablesController.actionRenameVariable");
    private final static KeyStroke RENAME_ACTION_KEYSTROKE = KeyStroke.getKeyStroke(113, ActionEvent.CTRL_MASK);
    private final Action RENAME_ACTION = new RenameVariableAction();
    private final Icon RENAME_ICON = new javax.swing.ImageIcon(getClass().getResource("/net/pelmevia/wps/xmltagsandvariablesfilesupport/resources/rename.png"));
    public static final String MOVE_UP_ACTION_NAME = NbBundle.getMessage(VariablesController.class, "VariablesController.actionMoveUpVariable");
    private final static KeyStroke MOVE_UP_ACTION_KEYSTROKE = KeyStroke.getKeyStroke(85, ActionEvent.CTRL_MASK);
    private final Action MOVE_UP_ACTION = new MoveUpVariableAction();
    private final Icon MOVE_UP_ICON = new ImageIcon(ImageUtilities.loadImage("net/pelmevia/wps/wpsutilities/resources/prev.png"));
    public static final String MOVE_DOWN_ACTION_NAME = NbBundle.getMessage(VariablesController.class, "VariablesController.actionMoveDownVariable");
    private final static KeyStroke MOVE_DOWN_ACTION_KEYSTROKE = KeyStroke.getKeyStroke(68, ActionEvent.CTRL_MASK);
    private final Action MOVE_DOWN_ACTION = new MoveDownVariableAction();
    private final Icon MOVE_DOWN_ICON = new ImageIcon(ImageUtilities.loadImage("net/pelmevia/wps/wpsutilities/resources/next.png"));

    /**
     * One chooser shared by import and export. Each method resets its title, preselected file and
     * separator/quote buttons before showing it, so no setting carries over from the other
     * operation.
     */
    private final CSVFileChooserPanel csvFileChooser = new CSVFileChooserPanel();

    private JButton btnExportVariables;
    private JButton btnFilterVariables;
    private JButton btnImportVariables;
    private JButton jButton1;
    private JButton jButton2;
    private JButton jButton3;
    private JButton jButton4;
    private JButton jButton5;
    private JButton jButton6;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JToolBar.Separator jSeparator1;
    private JToolBar.Separator jSeparator2;
    private JToolBar.Separator jSeparator3;
    private JTabbedPane jTabbedPane1;
    private JToolBar jToolBar1;
    /**
     * Kept in a field because the non-modal rename dialog's close handler reads it after
     * renameVariable has already returned.
     */
    private RenameVariableController renameController;

    /**
     * Variable selected for the rename and copy actions
     */
    private VARIABLE selectedVariable;


    /**
     * Instance field initialisers (the actions and icons) run before this body, so initComponents
     * can hand the ready actions to the toolbar buttons. initComponents must run before the
     * listener calls, because it creates jTabbedPane1.
     */
    public VariablesTopComponent() {
        initComponents();
        setName(NbBundle.getMessage(VariablesTopComponent.class, "CTL_VariablesTopComponent"));
        setToolTipText(NbBundle.getMessage(VariablesTopComponent.class, "HINT_VariablesTopComponent"));

        // The ChangeListener reports tab switches. The PropertyChangeListener also receives every
        // bound property of the tabbed pane, but propertyChange ignores names it does not switch
        // on.
        jTabbedPane1.addChangeListener(this);
        jTabbedPane1.addPropertyChangeListener(this);
        undoRedoManager = new UndoRedo.Manager();
        clipboard = getToolkit().getSystemClipboard();

        // Keystrokes map to action names here and names map to actions in the ActionMap below. The
        // same map object is installed for WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so the shortcuts
        // also work while focus is in the table inside a tab.
        InputMap inputMap = getInputMap();
        inputMap.put(EDIT_ACTION_KEYSTROKE, EDIT_ACTION_NAME);
        inputMap.put(ADD_ACTION_KEYSTROKE, ADD_ACTION_NAME);
        inputMap.put(RENAME_ACTION_KEYSTROKE, RENAME_ACTION_NAME);
        inputMap.put(DELETE_ACTION_KEYSTROKE, DELETE_ACTION_NAME);
        inputMap.put(MOVE_UP_ACTION_KEYSTROKE, MOVE_UP_ACTION_NAME);
        inputMap.put(MOVE_DOWN_ACTION_KEYSTROKE, MOVE_DOWN_ACTION_NAME);
        setInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, inputMap);
        // Import and export are registered by name but have no keystroke, so they are reached only
        // through their buttons or by looking them up by name.
        ActionMap actionMap = getActionMap();
        actionMap.put(EDIT_ACTION_NAME, EDIT_ACTION);
        actionMap.put(ADD_ACTION_NAME, ADD_ACTION);
        actionMap.put(RENAME_ACTION_NAME, RENAME_ACTION);
        actionMap.put(DELETE_ACTION_NAME, DELETE_ACTION);
        actionMap.put(IMPORT_ACTION_NAME, IMPORT_ACTION);
        actionMap.put(EXPORT_ACTION_NAME, EXPORT_ACTION);
        actionMap.put(MOVE_UP_ACTION_NAME, MOVE_UP_ACTION);
        actionMap.put(MOVE_DOWN_ACTION_NAME, MOVE_DOWN_ACTION);
        actionMap.put(DefaultEditorKit.copyAction, new VariableCopyAction());
        actionMap.put(DefaultEditorKit.cutAction, new VariableCutAction());
        actionMap.put(DefaultEditorKit.pasteAction, new VariablePasteAction());
        // Puts this component in its own lookup, so a lookup over this window returns the
        // component and every interface it implements, OutputLinkProvider included; the action map
        // beside it gives Edit > Copy, Cut and Paste their variable actions.
        associateLookup(Lookups.fixed(VariablesTopComponent.this, actionMap));

    }

    /**
     * Picks the controller by which tab panel is selected. It returns null when neither panel is
     * selected, and returns the EMPTY sentinel or null when resultChanged has not attached a real
     * controller.
     */
    private VariablesController getController() {
        VariablesController controller = null;
        JPanel panel = (JPanel) jTabbedPane1.getSelectedComponent();
        if (panel == jPanel2) {
            controller = localController;
        } else if (panel == jPanel3) {
            controller = globalController;
        }
        return controller;
    }

    /**
     * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The
     * content of this method is always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jToolBar1 = new javax.swing.JToolBar();
        // Each toolbar button is built from its action, so its enabled state follows the
        // setEnabled calls in propertyChange and disableTopComponent.
        jButton1 = new javax.swing.JButton(ADD_ACTION);
        jButton2 = new javax.swing.JButton(EDIT_ACTION);
        jButton3 = new javax.swing.JButton(DELETE_ACTION);
        jButton4 = new javax.swing.JButton(MOVE_UP_ACTION);
        jButton6 = new javax.swing.JButton(MOVE_DOWN_ACTION);
        jSeparator2 = new javax.swing.JToolBar.Separator();
        jButton5 = new javax.swing.JButton(RENAME_ACTION);
        jSeparator1 = new javax.swing.JToolBar.Separator();
        btnExportVariables = new javax.swing.JButton(EXPORT_ACTION);
        btnImportVariables = new javax.swing.JButton(IMPORT_ACTION);
        jSeparator3 = new javax.swing.JToolBar.Separator();
        btnFilterVariables = new javax.swing.JButton(FILTER_ACTION);
        jPanel1 = new javax.swing.JPanel();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        jPanel3 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();

        jToolBar1.setFloatable(false);
        jToolBar1.setOrientation(1);
        jToolBar1.setRollover(true);
        jToolBar1.setMaximumSize(new java.awt.Dimension(65535, 65535));
        jToolBar1.setMinimumSize(new java.awt.Dimension(100, 30));
        jToolBar1.setPreferredSize(new java.awt.Dimension(100, 30));

        // Fields initialise in declaration order, so ADD_ICON was still null when
        // AddVariableAction called super. The icon reaches the button only through this setIcon
        // call, and the other buttons follow the same pattern.
        jButton1.setIcon(ADD_ICON);
        Mnemonics.setLocalizedText(jButton1, org.openide.util.NbBundle.getMessage(VariablesTopComponent.class, "VariablesTopComponent.jButton1.text")); // NOI18N
        jButton1.setToolTipText(org.openide.util.NbBundle.getMessage(VariablesTopComponent.class, "VariablesTopComponent.addToolTip")); // NOI18N
        // A non-focusable button leaves keyboard focus in the table when clicked, so the ancestor
        // key bindings keep working.
        jButton1.setFocusable(false);
        jButton1.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton1.setMaximumSize(new java.awt.Dimension(22, 22));
        jButton1.setMinimumSize(new java.awt.Dimension(22, 22));
        jButton1.setPreferredSize(new java.awt.Dimension(22, 22));
        jButton1.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToolBar1.add(jButton1);

        jButton2.setIcon(EDIT_ICON);
        Mnemonics.setLocalizedText(jButton2, org.openide.util.NbBundle.getMessage(VariablesTopComponent.class, "VariablesTopComponent.jButton2.text")); // NOI18N
        jButton2.setToolTipText(org.openide.util.NbBundle.getMessage(VariablesTopComponent.class, "VariablesTopComponent.editToolTip")); // NOI18N
        jButton2.setFocusable(false);
        jButton2.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton2.setMaximumSize(new java.awt.Dimension(22, 22));
        jButton2.setMinimumSize(new java.awt.Dimension(22, 22));
        jButton2.setPreferredSize(new java.awt.Dimension(22, 22));
        jButton2.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToolBar1.add(jButton2);

        jButton3.setIcon(DELETE_ICON);
        Mnemonics.setLocalizedText(jButton3, org.openide.util.NbBundle.getMessage(VariablesTopComponent.class, "VariablesTopComponent.jButton3.text")); // NOI18N
        jButton3.setToolTipText(org.openide.util.NbBundle.getMessage(VariablesTopComponent.class, "VariablesTopComponent.removeToolTip")); // NOI18N
        jButton3.setFocusable(false);
        jButton3.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton3.setMaximumSize(new java.awt.Dimension(22, 22));
        jButton3.setMinimumSize(new java.awt.Dimension(22, 22));
        jButton3.setPreferredSize(new java.awt.Dimension(22, 22));
        jButton3.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToolBar1.add(jButton3);

        jButton4.setIcon(MOVE_UP_ICON);
        Mnemonics.setLocalizedText(jButton4, org.openide.util.NbBundle.getMessage(VariablesTopComponent.class, "VariablesTopComponent.jButton4.text")); // NOI18N
        jButton4.setToolTipText(org.openide.util.NbBundle.getMessage(VariablesTopComponent.class, "VariablesTopComponent.jButton4.toolTipText")); // NOI18N
        jButton4.setFocusable(false);
        jButton4.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton4.setMaximumSize(new java.awt.Dimension(22, 22));
        jButton4.setMinimumSize(new java.awt.Dimension(22, 22));
        jButton4.setPreferredSize(new java.awt.Dimension(22, 22));
        jButton4.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToolBar1.add(jButton4);

        jButton6.setIcon(MOVE_DOWN_ICON);
        Mnemonics.setLocalizedText(jButton6, org.openide.util.NbBundle.getMessage(VariablesTopComponent.class, "VariablesTopComponent.jButton6.text")); // NOI18N
        jButton6.setToolTipText(org.openide.util.NbBundle.getMessage(VariablesTopComponent.class, "VariablesTopComponent.jButton6.toolTipText")); // NOI18N
        jButton6.setFocusable(false);
        jButton6.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton6.setMaximumSize(new java.awt.Dimension(22, 22));
        jButton6.setMinimumSize(new java.awt.Dimension(22, 22));
        jButton6.setPreferredSize(new java.awt.Dimension(22, 22));
        jButton6.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToolBar1.add(jButton6);
        jToolBar1.add(jSeparator2);

        jButton5.setIcon(RENAME_ICON);
        Mnemonics.setLocalizedText(jButton5, org.openide.util.NbBundle.getMessage(VariablesTopComponent.class, "VariablesTopComponent.jButton5.text")); // NOI18N
        jButton5.setToolTipText(org.openide.util.NbBundle.getMessage(VariablesTopComponent.class, "VariablesTopComponent.renameToolTip")); // NOI18N
        jButton5.setFocusable(false);
        jButton5.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton5.setMaximumSize(new java.awt.Dimension(22, 22));
        jButton5.setMinimumSize(new java.awt.Dimension(22, 22));
        jButton5.setPreferredSize(new java.awt.Dimension(22, 22));
        jButton5.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToolBar1.add(jButton5);
        jToolBar1.add(jSeparator1);

        btnExportVariables.setIcon(EXPORT_ICON);
        Mnemonics.setLocalizedText(btnExportVariables, org.openide.util.NbBundle.getMessage(VariablesTopComponent.class, "VariablesTopComponent.btnExportVariables.text")); // NOI18N
        btnExportVariables.setToolTipText(org.openide.util.NbBundle.getMessage(VariablesTopComponent.class, "VariablesTopComponent.btnExportVariables.toolTipText")); // NOI18N
        btnExportVariables.setFocusable(false);
        btnExportVariables.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnExportVariables.setMaximumSize(new java.awt.Dimension(22, 22));
        btnExportVariables.setMinimumSize(new java.awt.Dimension(22, 22));
        btnExportVariables.setPreferredSize(new java.awt.Dimension(22, 22));
        btnExportVariables.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToolBar1.add(btnExportVariables);

        btnImportVariables.setIcon(IMPORT_ICON);
        Mnemonics.setLocalizedText(btnImportVariables, org.openide.util.NbBundle.getMessage(VariablesTopComponent.class, "VariablesTopComponent.btnImportVariables.text")); // NOI18N
        btnImportVariables.setToolTipText(org.openide.util.NbBundle.getMessage(VariablesTopComponent.class, "VariablesTopComponent.btnImportVariables.toolTipText")); // NOI18N
        btnImportVariables.setFocusable(false);
        btnImportVariables.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnImportVariables.setMaximumSize(new java.awt.Dimension(22, 22));
        btnImportVariables.setMinimumSize(new java.awt.Dimension(22, 22));
        btnImportVariables.setPreferredSize(new java.awt.Dimension(22, 22));
        btnImportVariables.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToolBar1.add(btnImportVariables);
        jToolBar1.add(jSeparator3);

        btnFilterVariables.setIcon(FILTER_ICON);
        Mnemonics.setLocalizedText(btnFilterVariables, org.openide.util.NbBundle.getMessage(VariablesTopComponent.class, "VariablesTopComponent.btnFilterVariables.text")); // NOI18N
        btnFilterVariables.setToolTipText(org.openide.util.NbBundle.getMessage(VariablesTopComponent.class, "VariablesTopComponent.btnFilterVariables.toolTipText")); // NOI18N
        btnFilterVariables.setFocusable(false);
        btnFilterVariables.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnFilterVariables.setMaximumSize(new java.awt.Dimension(22, 22));
        btnFilterVariables.setMinimumSize(new java.awt.Dimension(22, 22));
        btnFilterVariables.setPreferredSize(new java.awt.Dimension(22, 22));
        btnFilterVariables.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToolBar1.add(btnFilterVariables);

        jPanel1.setLayout(new java.awt.BorderLayout());

        jTabbedPane1.setTabPlacement(javax.swing.JTabbedPane.BOTTOM);

        jPanel3.setLayout(new java.awt.BorderLayout());
        // The global tab is added first and the local tab second, which gives the tab indices that
        // TAB_OPTIONS ordinals assume.
        jTabbedPane1.addTab(org.openide.util.NbBundle.getMessage(VariablesTopComponent.class, "VariablesTopComponent.jPanel3.TabConstraints.tabTitle"), jPanel3); // NOI18N

        jPanel2.setLayout(new java.awt.BorderLayout());
        jTabbedPane1.addTab(org.openide.util.NbBundle.getMessage(VariablesTopComponent.class, "VariablesTopComponent.jPanel2.TabConstraints.tabTitle"), jPanel2); // NOI18N

        jPanel1.add(jTabbedPane1, java.awt.BorderLayout.CENTER);
        // Both tabs start disabled. resultChanged or link enables a tab once a real controller is
        // attached to it.
        jTabbedPane1.setEnabledAt(TAB_OPTIONS.GLOBAL.ordinal(), false);
        jTabbedPane1.setEnabledAt(TAB_OPTIONS.LOCAL.ordinal(), false);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jToolBar1, javax.swing.GroupLayout.PREFERRED_SIZE, 21, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, 383, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jToolBar1, javax.swing.GroupLayout.DEFAULT_SIZE, 311, Short.MAX_VALUE)
            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, 311, Short.MAX_VALUE)
        );
    }// </editor-fold>//GEN-END:initComponents
    /**
     * Gets default instance. Do not use directly: reserved for *.settings files only, i.e. deserialization routines;
     * otherwise you could get a non-deserialized instance. To obtain the singleton instance, use {@link #findInstance}.
     */
    public static synchronized VariablesTopComponent
            getDefault() {
        // Creates the instance on first call and returns the same object afterwards. Window-system
        // deserialization relies on this, as the Javadoc says.
        if (instance == null) {
            instance = new VariablesTopComponent();
        }
        return instance;
    }

    /**
     * Obtain the VariablesTopComponent instance. Never call {@link #getDefault} directly!
     */
    public static synchronized VariablesTopComponent
            findInstance() {
        // A missing component, or a component of another type registered under the id, is logged
        // and replaced by getDefault, so callers always receive a VariablesTopComponent.
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win == null) {
            Logger.getLogger(VariablesTopComponent.class.getName()).warning(
                    "Cannot find " + PREFERRED_ID + " component. It will not be located properly in the window system.");
            return getDefault();
        }
        if (win instanceof VariablesTopComponent) {
            return (VariablesTopComponent) win;
        }
        Logger.getLogger(VariablesTopComponent.class.getName()).warning(
                "There seem to be multiple components with the '" + PREFERRED_ID
                + "' ID. That is a potential source of errors and unexpected behavior.");
        return getDefault();
    }

    @Override
    public int
            getPersistenceType() {
        // PERSISTENCE_ALWAYS makes the window system save this window even when it is closed and
        // restore it through getDefault.
        return TopComponent.PERSISTENCE_ALWAYS;
    }


    @Override
    public void componentOpened() {
        // Subscriptions are deferred until the main window is up. componentClosed assumes they
        // happened, and until then resultChanged is never called, so the tabs stay disabled.
        // requestActive brings this window to the front once wiring is done.
        WindowManager.getDefault().invokeWhenUIReady(() -> {
            globalResult = Utilities.actionsGlobalContext().lookupResult(GlobalVariables.class);
            globalResult.addLookupListener(this);
            localResult = Utilities.actionsGlobalContext().lookupResult(LocalVariables.class);
            localResult.addLookupListener(this);
            OpenProjects.getDefault().addPropertyChangeListener(this);
            requestActive();
        });
    }

    @Override
    public void componentClosed() {
        // Undoes everything componentOpened registered. The lookup result fields are set to null,
        // so no stale result is kept across a close and reopen.
        globalResult.removeLookupListener(this);
        globalResult = null;
        localResult.removeLookupListener(this);
        localResult = null;
        OpenProjects.getDefault().removePropertyChangeListener(this);
        TopComponent.getRegistry().removePropertyChangeListener(topComponentListener);
    }

    /**
     * Opens the add dialog for the selected tab and inner group tab. On OK it stores the form into
     * a fresh VARIABLE, adds it, reloads the table and selects the last row, where this code
     * expects the new variable to appear. Cancel changes nothing.
     */
    private void addVariable() {
        JPanel panel = (JPanel) jTabbedPane1.getSelectedComponent();
        if (panel == jPanel2) {
            // The controller's getEnumGroups list runs parallel to the inner tabs, so the selected
            // inner tab index gives the group of the new variable. propertyChange relies on the
            // same pairing.
            EnumGroup group = localController.getEnumGroups().get(localController.getVariablesTabPanel().getSelectedIndex());
            localEditController = new LocalVariablesEditController.Builder(LocalGlobalVariableAddPanelController.ACTION.ADD, localController)
                    .enumGroups(localController.getEditableEnumGroups())
                    .group(group)
                    .build();
            descriptor = new DialogDescriptor(localEditController.getComponent(), NbBundle.getMessage(VariablesController.class, "LocalVariablesEditController.title"));
            // The lambda reads the descriptor field when it fires, so it enables or disables OK
            // for the dialog just created.
            localEditController.addPropertyChangeListener(evt -> descriptor.setValid(localEditController.isValid()));
            // Sets validity once up front because the listener only fires on later changes.
            // Without it, OK could stay enabled for an empty form.
            descriptor.setValid(localEditController.isValid());
            Object result = DialogDisplayer.getDefault().notify(descriptor);
            if (result == DialogDescriptor.OK_OPTION) {
                VARIABLE variable = new VARIABLE();
                localEditController.store(variable);
                localController.addVariableAll(Collections.singletonList(variable));
                localController.load();
                // Selects row count minus one, the last row. If the table were empty after reload
                // this would pass -1.
                int rowCount = localController.getVariablesTabPanel().getSelectedTabPanel().getRowCount();
                localController.getVariablesTabPanel().getSelectedTabPanel().setRowSelected(rowCount - 1);
            }
        } else if (panel == jPanel3) {
            int index = globalController.getVariablesTabPanel().getSelectedIndex();
            EnumGroup group = globalController.getEnumGroups().get(index);
            globalEditController = new GlobalVariablesEditController.Builder(LocalGlobalVariableAddPanelController.ACTION.ADD, globalController)
                    .enumGroups(globalController.getEditableEnumGroups())
                    .group(group)

                    .build();
            descriptor = new DialogDescriptor(globalEditController.getComponent(), NbBundle.getMessage(VariablesController.class, "GlobalVariablesEditController.title"));
            globalEditController.addPropertyChangeListener(evt -> descriptor.setValid(globalEditController.isValid()));
            descriptor.setValid(globalEditController.isValid());
            Object value = DialogDisplayer.getDefault().notify(descriptor);
            if (value == DialogDescriptor.OK_OPTION) {
                VARIABLE variable = new VARIABLE();
                globalEditController.store(variable);
                globalController.addVariableAll(Collections.singletonList(variable));
                globalController.load();
                int rowCount = globalController.getVariablesTabPanel().getSelectedTabPanel().getRowCount();
                globalController.getVariablesTabPanel().getSelectedTabPanel().setRowSelected(rowCount - 1);
            }
        }
    }

    /**
     * Edits the selected row and takes one of four routes. Rows whose value is "NONE" are element
     * rows merged back into their owning variable. With a local controller and no global one, a
     * local-only dialog is used. With both, a combined dialog can also move the variable between
     * local and global. With no local controller, the global dialog is used.
     */
    private void editVariable() {
        JPanel panel = (JPanel) jTabbedPane1.getSelectedComponent();
        VariablesController controller;
        if (panel == jPanel2) {
            controller = localController;
        } else {
            controller = globalController;
        }
        // A tab panel holds its VariablesTableTabPanel as its only child once a controller is
        // attached. An empty panel means there is nothing to edit.
        if (panel.getComponentCount() > 0) {
            VariablesTableTabPanel selectedComponent = (VariablesTableTabPanel) panel.getComponent(0);
            Object node = selectedComponent.getSelectedTabPanel().getSelectedNode();
            if (node instanceof VARIABLE) {
                VARIABLE variable = (VARIABLE) node;
                // "NONE" marks a derived element row. propertyChange calls such rows fake and
                // blocks deleting, renaming and moving them. The owning variable is found through
                // the controller search by the row's tag.
                if ("NONE".equals(variable.getValue())) {
                    VARIABLE parent = controller.getSearch().byName(variable.getTag());
                    String comment = variable.getVariableText().getText();
                    localEditController = new LocalVariablesEditController.Builder(LocalGlobalVariableAddPanelController.ACTION.EDIT, controller)
                            .group(parent.getGroup())
                            .name(variable.getTag())
                            .datatype(variable.getDatatype())
                            .comment(comment)
                            .initialValue(variable.getInitialvalue())
                            .size(variable.getSize())
                            .build();

                    // Size and data type are locked because an element's type comes from the
                    // owning variable. Only its initial value and comment can change.
                    localEditController.getComponent().setVariableSizeEditable(false);
                    localEditController.getComponent().setDatatypeEnabled(false);
                    descriptor = new DialogDescriptor(localEditController.getComponent(), NbBundle.getMessage(VariablesController.class, "GlobalVariablesEditController.title"));
                    localEditController.addPropertyChangeListener(evt -> descriptor.setValid(localEditController.isValid()));
                    descriptor.setValid(localEditController.isValid());
                    Object value = DialogDisplayer.getDefault().notify(descriptor);
                    if (value == DialogDescriptor.OK_OPTION) {
                        // create() builds the edited element. The owning variable is then copied
                        // field by field, so replaceVariable gets the untouched original and a
                        // separate new object to write merged values into.
                        VARIABLE newVariable = localEditController.create();
                        VARIABLE newParent = new VARIABLE();
                        newParent.setAddress(parent.getAddress());
                        newParent.setAt(parent.getAt());
                        newParent.setBit(parent.getBit());
                        newParent.setDatatype(parent.getDatatype());
                        newParent.setGroup(parent.getGroup());
                        newParent.setInitialvalue(parent.getInitialvalue());
                        newParent.getVariableText().setText(parent.getVariableText().getText());
                        newParent.setSize(parent.getSize());
                        newParent.setTag(parent.getTag());
                        newParent.setValue(parent.getValue());
                        newParent.setVarInstance(parent.isVarInstance());
                        newParent.setVarStruct(parent.isVarStruct());

                        // Instance branch: the owning variable is a struct or function block
                        // instance. Its initial values and comments are ';'-separated lists with
                        // one slot per member, in the order VariableUtils.getIECArgList returns.
                        if (newParent.isSetVarInstance() && newParent.isVarInstance()) {
                            IecStruct iecStruct = controller.getIecStruct(newParent.getDatatype());
                            List<String> iecArgList = VariableUtils.getIECArgList(iecStruct);
                            String[] initialValues = newParent.getInitialvalue().split(";");
                            String initialValue = "";
                            String[] comments = newParent.getVariableText().getText().split(";");
                            String newVariableComment = newVariable.getVariableText().getText();
                            String newComment = "";
                            for (int i = 0; i < iecArgList.size(); i++) {
                                String arg = iecArgList.get(i);
                                String datatype = iecStruct.getMemberDataType(arg);
                                int index;
                                // A '$' in a member name becomes array notation before the name is
                                // compared with the edited row's tag. For example, member "ARR$3"
                                // of "MOTOR" becomes "MOTOR.ARR[3]". The index must be above 0, so
                                // a leading '$' is left alone.
                                if ((index = arg.indexOf('$')) > 0) {
                                    arg = arg.substring(0, index) + "[" + arg.substring(index + 1) + "]";
                                }
                                arg = newParent.getTag() + "." + arg;
                                // The edited member takes the new value, an existing non-empty
                                // slot is kept, and a missing or empty slot gets a default of ''
                                // for STRING members and 0 for others. Example: old "1;;5", three
                                // members, first member edited to 7: the result is "7;0;5", or
                                // "7;'';5" if the second member is a STRING.
                                if (arg.equals(newVariable.getTag())) {
                                    initialValue += newVariable.getInitialvalue();
                                } else if ((initialValues.length) - 1 < i || initialValues[i].isEmpty()) {
                                    if (datatype.equals(Iec61131Constants.DATATYPES.STRING.toString())) {
                                        initialValue += "''";
                                    } else {
                                        initialValue += "0";
                                    }
                                } else {
                                    initialValue += initialValues[i];
                                }
                                // Comments merge the same way, except that a slot beyond the old
                                // list stays empty. Its separator is still written, so the slot
                                // count stays aligned with the initial values.
                                if (arg.equals(newVariable.getTag())) {
                                    newComment += newVariableComment;
                                } else if ((comments.length - 1) < i) {
                                    newComment = "" + newComment;
                                } else {
                                    newComment += comments[i];
                                }
                                // Separators go only between slots, so both rebuilt strings have
                                // exactly as many slots as the struct has members.
                                if (i < (iecArgList.size() - 1)) {
                                    initialValue += ";";
                                    newComment += ";";
                                }
                            }
                            newParent.setInitialvalue(initialValue);
                            newParent.getVariableText().setText(newComment);
                        } else {
                            // Array branch: the owning variable's size is the element count, and
                            // the edited tag's index (from VariableUtils.getVariableArrayIndex)
                            // picks the slot to replace. Example: size 3, old "4", element 1 set
                            // to 9: the result is "4;9;0". Here an empty comment slot is also left
                            // empty.
                            String[] initialValues = newParent.getInitialvalue().split(";");
                            String initialValue = "";
                            String[] comments = newParent.getVariableText().getText().split(";");
                            String newVariableComment = newVariable.getVariableText().getText();
                            String newComment = "";
                            // Size is parsed as an integer. A non-numeric size throws
                            // NumberFormatException before anything is replaced.
                            int arraySize = Integer.valueOf(newParent.getSize());
                            for (int i = 0; i < arraySize; i++) {
                                int index = VariableUtils.getVariableArrayIndex(newVariable.getTag());
                                if (i == index) {
                                    initialValue += newVariable.getInitialvalue();
                                } else if ((initialValues.length - 1) < i || initialValues[i].isEmpty()) {
                                    initialValue += "0";
                                } else {
                                    initialValue += initialValues[i];
                                }
                                if (i == index) {
                                    newComment += newVariableComment;
                                } else if ((comments.length - 1) < i || comments[i].isEmpty()) {
                                    newComment = "" + newComment;
                                } else {
                                    newComment += comments[i];
                                }
                                if (i < arraySize - 1) {
                                    initialValue += ";";
                                    newComment += ";";
                                }
                            }
                            newParent.setInitialvalue(initialValue);
                            newParent.getVariableText().setText(newComment);
                        }

                        // Swaps the rebuilt variable in, reloads, and reselects the owning
                        // variable's row, since the element row it came from was regenerated.
                        controller.replaceVariable(parent, newParent);
                        controller.load();
                        int rowCount = controller.getVariablesTabPanel().getSelectedTabPanel().getSelectedRow(newParent);
                        controller.getVariablesTabPanel().getSelectedTabPanel().setRowSelected(rowCount);
                    }
                } else if (localController != LocalVariables.EMPTY) {
                    // GlobalVariables.EMPTY is a sentinel compared by identity. It means no global
                    // controller is attached, so the variable can only be edited in place.
                    if (GlobalVariables.EMPTY == globalController) {
                        String comment = variable.getVariableText().getText();
                        localEditController = new LocalVariablesEditController.Builder(LocalGlobalVariableAddPanelController.ACTION.EDIT, controller)
                                .enumGroups(localController.getEditableEnumGroups())
                                .group(variable.getGroup())
                                .name(variable.getTag())
                                .size(variable.getSize())
                                .datatype(variable.getDatatype())
                                .initialValue(variable.getInitialvalue())
                                .comment(comment)
                                .build();
                        descriptor = new DialogDescriptor(localEditController.getComponent(), NbBundle.getMessage(VariablesController.class, "GlobalVariablesEditController.title"));
                        localEditController.addPropertyChangeListener(evt -> descriptor.setValid(localEditController.isValid()));
                        descriptor.setValid(localEditController.isValid());
                        Object value = DialogDisplayer.getDefault().notify(descriptor);
                        if (value == DialogDescriptor.OK_OPTION) {
                            VARIABLE newVariable = localEditController.create();
                            localController.replaceVariable(variable, newVariable);
                            localController.load();
                            // The group may have changed in the dialog, so the inner tab is
                            // switched to the new group's position in the editable group list
                            // before the row is looked up.
                            localController.getVariablesTabPanel().setSelectedIndex(localController.getEditableEnumGroups().indexOf(EnumGroup.valueOf(newVariable.getGroup())));
                            int rowCount = localController.getVariablesTabPanel().getSelectedTabPanel().getSelectedRow(newVariable);
                            localController.getVariablesTabPanel().getSelectedTabPanel().setRowSelected(rowCount);
                        }
                    } else {
                        String comment = variable.getVariableText().getText();
                        // The combined dialog receives both controllers and their editable groups.
                        // Its SELECTED_PANEL result decides whether the variable stays where it is
                        // or moves to the other scope.
                        localGlobalController = new LocalGlobalVariableAddPanelController.Builder(LocalGlobalVariableAddPanelController.ACTION.EDIT, EnumGroup.valueOf(variable.getGroup()), localController, globalController)
                                .enumGroups(localController.getEditableEnumGroups(), globalController.getEditableEnumGroups())
                                .name(variable.getTag())
                                .size(variable.getSize())
                                .datatype(variable.getDatatype())
                                .address(variable.getAddress())
                                .at(variable.getAt())
                                .bit(variable.getBit())
                                .initialValue(variable.getInitialvalue())
                                .comment(comment)
                                .build();
                        descriptor = new DialogDescriptor(localGlobalController.getComponent(), NbBundle.getMessage(VariablesController.class, "LocalGlobalVariableAddPanelController.title"));
                        localGlobalController.addPropertyChangeListener(evt -> descriptor.setValid(localGlobalController.isValid()));
                        descriptor.setValid(localGlobalController.isValid());
                        Object localGlobalResult = DialogDisplayer.getDefault().notify(descriptor);
                        if (localGlobalResult == DialogDescriptor.OK_OPTION) {
                            // Starts from a copy of the original variable rather than an empty
                            // one, unlike the add path, and then lets the dialog store its fields
                            // over it.
                            VARIABLE newVariable = new VARIABLE(variable);
                            localGlobalController.store(newVariable);
                            // Four outcomes, chosen by the old group's scope and the panel the
                            // user picked: local to local replace, local to global move, global to
                            // global replace, and global to local move. A move switches the outer
                            // tab so the moved row is shown and selected.
                            if (EnumGroup.valueOf(variable.getGroup()).isLocal()) {
                                if (localGlobalController.getComponent().getSelected() == LocalGlobalVariableAddPanel.SELECTED_PANEL.LOCAL) {
                                    localController.replaceVariable(variable, newVariable);
                                    localController.load();
                                    localController.getVariablesTabPanel().setSelectedIndex(localController.getEnumGroups().indexOf(EnumGroup.valueOf(newVariable.getGroup())));
                                    int rowCount = localController.getVariablesTabPanel().getSelectedTabPanel().getSelectedRow(newVariable);
                                    localController.getVariablesTabPanel().getSelectedTabPanel().setRowSelected(rowCount);
                                } else {
                                    // removeVariable without arguments acts on the controller's
                                    // current selection, which is still the row being edited. The
                                    // copy is then added to the other controller.
                                    localController.removeVariable();
                                    globalController.addVariableAll(Collections.singletonList(newVariable));
                                    globalController.load();
                                    jTabbedPane1.setSelectedIndex(TAB_OPTIONS.GLOBAL.ordinal());
                                    globalController.getVariablesTabPanel().setSelectedIndex(globalController.getEnumGroups().indexOf(EnumGroup.valueOf(newVariable.getGroup())));
                                    int rowCount = globalController.getVariablesTabPanel().getSelectedTabPanel().getSelectedRow(newVariable);
                                    globalController.getVariablesTabPanel().getSelectedTabPanel().setRowSelected(rowCount);
                                }
                            } else {
                                if (localGlobalController.getComponent().getSelected() == LocalGlobalVariableAddPanel.SELECTED_PANEL.GLOBAL) {
                                    globalController.replaceVariable(variable, newVariable);
                                    globalController.load();
                                    globalController.getVariablesTabPanel().setSelectedIndex(globalController.getEnumGroups().indexOf(EnumGroup.valueOf(newVariable.getGroup())));
                                    int rowCount = globalController.getVariablesTabPanel().getSelectedTabPanel().getSelectedRow(newVariable);
                                    globalController.getVariablesTabPanel().getSelectedTabPanel().setRowSelected(rowCount);
                                } else {
                                    globalController.removeVariable();
                                    localController.addVariableAll(Collections.singletonList(newVariable));
                                    localController.load();
                                    jTabbedPane1.setSelectedIndex(TAB_OPTIONS.LOCAL.ordinal());
                                    localController.getVariablesTabPanel().setSelectedIndex(localController.getEnumGroups().indexOf(EnumGroup.valueOf(newVariable.getGroup())));
                                    int rowCount = localController.getVariablesTabPanel().getSelectedTabPanel().getSelectedRow(newVariable);
                                    localController.getVariablesTabPanel().getSelectedTabPanel().setRowSelected(rowCount);
                                }
                            }
                        }
                    }
                } else {
                    // Reached when no local controller is attached, so the global edit dialog is
                    // used with address fields (At, Address, Bit) prefilled.
                    String comment = variable.getVariableText().getText();
                    globalEditController = new GlobalVariablesEditController.Builder(LocalGlobalVariableAddPanelController.ACTION.EDIT, controller)
                            .enumGroups(globalController.getEditableEnumGroups())
                            .group(variable.getGroup())
                            .name(variable.getTag())
                            .at(variable.getAt())
                            .address(variable.getAddress())
                            .bit(variable.getBit())
                            .datatype(variable.getDatatype())
                            .comment(comment)
                            .initialValue(variable.getInitialvalue())
                            .size(variable.getSize())
                            .build();
                    descriptor = new DialogDescriptor(globalEditController.getComponent(), NbBundle.getMessage(VariablesController.class, "GlobalVariablesEditController.title"));
                    globalEditController.addPropertyChangeListener(evt -> descriptor.setValid(globalEditController.isValid()));
                    descriptor.setValid(globalEditController.isValid());
                    Object globalEditResult = DialogDisplayer.getDefault().notify(descriptor);
                    if (globalEditResult == DialogDescriptor.OK_OPTION) {
                        VARIABLE newVariable = new VARIABLE(variable);
                        globalEditController.store(newVariable);
                        globalController.replaceVariable(variable, newVariable);
                        globalController.load();
                        globalController.getVariablesTabPanel().setSelectedIndex(globalController.getEnumGroups().indexOf(EnumGroup.valueOf(newVariable.getGroup())));
                        int rowCount = globalController.getVariablesTabPanel().getSelectedTabPanel().getSelectedRow(newVariable);
                        globalController.getVariablesTabPanel().getSelectedTabPanel().setRowSelected(rowCount);
                    }
                }
            }
        }

    }

    /**
     * Opens a non-modal rename dialog. The rename is applied only in the dialog's close handler,
     * after this method has returned. The handler sets the new tag directly on the selected
     * variable object, then rebuilds the controller's list with quiet clear and add calls. With
     * the ALL option it also renames references: the local controller does this itself, while for
     * globals every RenameGlobalVariableProvider under the resource node is called. Undo history
     * is then emptied, so no earlier edit can be undone across a rename.
     */
    private void renameVariable() {
        JPanel panel = (JPanel) jTabbedPane1.getSelectedComponent();
        if (panel.getComponentCount() > 0) {
            VariablesTableTabPanel selectedComponent = (VariablesTableTabPanel) panel.getComponent(0);
            Object node = selectedComponent.getSelectedTabPanel().getSelectedNode();
            if (node instanceof VARIABLE) {
                selectedVariable = (VARIABLE) node;
                renameController = new RenameVariableController();
                if (panel == jPanel2) {
                    renameController.load(localController, selectedVariable.getTag());

                    descriptor = new DialogDescriptor(renameController.getComponent(),
                            NbBundle.getMessage(VariablesTopComponent.class, "VariablesTopComponent.renameTitle"),
                            false,
                            e -> {
                                if (descriptor.getValue() == DialogDescriptor.OK_OPTION) {
                                    selectedVariable.setTag(renameController.getComponent().getNewName());
                                    // Copies the variables before the quiet clear, so the list
                                    // re-added afterwards survives the clear whatever getVARIABLE
                                    // returns.
                                    List<VARIABLE> variables = new ArrayList<>(localController.getVARIABLE());
                                    localController.quietlyClearVariableAll();
                                    localController.quietlyAddVariableAll(variables);
                                    localController.load();
                                    if (renameController.getComponent().getSelected() == RenameVariablePanel.SELECTED_OPTION.ALL) {
                                        localController.doRename(renameController.getComponent().getOldName(), renameController.getComponent().getNewName());
                                    }
                                    undoRedoManager.discardAllEdits();
                                }
                            });
                    // Keeps OK enabled only while the new name is valid, and sets validity once
                    // immediately for the prefilled name.
                    renameController.addPropertyChangeListener(evt -> descriptor.setValid(renameController.isValid()));
                    descriptor.setValid(renameController.isValid());
                    DialogDisplayer.getDefault().notify(descriptor);
                } else if (panel == jPanel3) {
                    renameController.load(globalController, selectedVariable.getTag());
                    descriptor = new DialogDescriptor(renameController.getComponent(),
                            NbBundle.getMessage(VariablesTopComponent.class, "VariablesTopComponent.renameTitle"),
                            false,
                            e -> {
                                if (descriptor.getValue() == DialogDescriptor.OK_OPTION) {
                                    selectedVariable.setTag(renameController.getComponent().getNewName());
                                    List<VARIABLE> variables = new ArrayList<>(globalController.getVARIABLE());
                                    globalController.quietlyClearVariableAll();
                                    globalController.quietlyAddVariableAll(variables);
                                    globalController.load();
                                    if (renameController.getComponent().getSelected() == RenameVariablePanel.SELECTED_OPTION.ALL) {
                                        Collection<? extends RenameGlobalVariableProvider> providers = Resource.lookupResourceAll(globalController.getResource().getNodeDelegate(), RenameGlobalVariableProvider.class);
                                        for (RenameGlobalVariableProvider provider : providers) {
                                            provider.doRename(renameController.getComponent().getOldName(), renameController.getComponent().getNewName());
                                        }
                                    }
                                    undoRedoManager.discardAllEdits();
                                }
                            });
                    renameController.addPropertyChangeListener(evt -> descriptor.setValid(renameController.isValid()));
                    descriptor.setValid(renameController.isValid());
                    DialogDisplayer.getDefault().notify(descriptor);
                }
            }
        }
    }

    /**
     * Imports variables from CSV into the selected group in two passes over the file. The first
     * pass counts rows whose tag already exists and asks Yes/No/Cancel: Yes replaces those
     * variables with their valid rows, No keeps them so the second pass skips them as duplicates,
     * and Cancel stops. The second pass validates every row, builds the valid ones and adds them
     * in one call.
     */
    private void importVariable() {
        boolean importCancel = false;
        boolean overwrite = false;

        VariablesController controller = getController();
        if (controller != null) {
            VariablesTableTabPanel variablesTabPanel = controller.getVariablesTabPanel();
            if (variablesTabPanel == null) {
                return;
            }

            VariablesTableTab selectedTabPanel = variablesTabPanel.getSelectedTabPanel();
            EnumGroup enumGroup = selectedTabPanel.getEnumGroup();

            // System and parameter groups cannot be imported into, and exportVariable rejects them
            // the same way.
            if (enumGroup == EnumGroup.GLOBAL_SYSTEM || enumGroup == EnumGroup.GLOBAL_PARAMETER) {
                DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(
                        NbBundle.getMessage(VariablesTopComponent.class, "ERROR_IMPORT_VARIABLES_4"), NotifyDescriptor.ERROR_MESSAGE));
                return;
            }

            csvFileChooser.getFileChooser().setDialogTitle(NbBundle.getMessage(VariablesTopComponent.class, "VariablesTopComponent.csvFileChooser.importTitle"));
            try {
                // Preselects the home directory. Canonicalising it can throw IOException, which
                // aborts with an error message.
                File f = new File(new File(System.getProperty("user.home")).getCanonicalPath());
                csvFileChooser.getFileChooser().setSelectedFile(f);
            } catch (IOException ex) {
                DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(
                        NbBundle.getMessage(VariablesTopComponent.class, "ERROR_IMPORT_VARIABLES_1"), NotifyDescriptor.ERROR_MESSAGE));
                return;
            }

            // Resets the chooser to semicolon separator and double-quote quoting each time, with
            // the no-quote option disabled.
            csvFileChooser.getBtnComma1().setSelected(false);
            csvFileChooser.getBtnSemiColon1().setSelected(true);
            csvFileChooser.getBtnDoubleQuote1().setSelected(true);
            csvFileChooser.getBtnNoQuote1().setSelected(false);
            csvFileChooser.getBtnNoQuote1().setEnabled(false);

            int returnVal = csvFileChooser.getFileChooser().showOpenDialog(WindowManager.getDefault().getMainWindow());
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                // Input file (selected by the user)
                File selectedFile = csvFileChooser.getFileChooser().getSelectedFile();
                // Only the comma button selects ','; any other state gives ';'. Quoting uses '"'
                // when double-quote is selected, otherwise opencsv's NULL_CHARACTER, meaning no
                // quote character.
                char separator = csvFileChooser.getBtnComma1().isSelected() ? ',' : ';';
                char quotechar = csvFileChooser.getBtnDoubleQuote1().isSelected() ? '"' : CSVParser.NULL_CHARACTER;

                // The file must pass the chooser's own filter even though the user picked it,
                // because a typed name can bypass the filter list.
                if (!csvFileChooser.getFileChooser().accept(selectedFile)) {
                    DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(
                            NbBundle.getMessage(VariablesTopComponent.class, "ERROR_IMPORT_VARIABLES_2"), NotifyDescriptor.ERROR_MESSAGE));
                    return;
                }
                // Function block, struct and user function block type names. Rows with one of
                // these types must have an empty initial value and size "0".
                List<String> functionBlockDatatypes = new ArrayList<>(Arrays.asList(controller.getFBDatatypeNames()));
                functionBlockDatatypes.addAll(Arrays.asList(controller.getStructDatatypeNames()));
                functionBlockDatatypes.addAll(Arrays.asList(controller.getUserFbDatatypeNames()));

                // Read as ISO-8859-1, the same charset exportVariable writes, so exported files
                // import back with the same characters.
                try (InputStream inputStream = new FileInputStream(selectedFile.getPath());
                        Reader inputReader = new InputStreamReader(inputStream, Charset.forName("ISO-8859-1"))) {

                    try (CSVReader csvReader = new CSVReader(inputReader, separator, quotechar)) {
                        String[] nextLine;
                        Log.reset();
                        // The first row is the header and tags are found by column name. A file
                        // without a "Tag" column gives index -1, and every row's tag is then null.
                        if ((nextLine = csvReader.readNext()) != null) {
                            String[] headerLine = CSV_FULL_HEADER_LINE.split("#");
                            List<String> csvHeaderLine = Arrays.asList(nextLine);
                            int indexTag = csvHeaderLine.indexOf(headerLine[0]);
                            List<VARIABLE> alreadyCreatedVariables = new ArrayList<>();
                            while ((nextLine = csvReader.readNext()) != null) {
                                String strTag = (indexTag != -1 ? nextLine[indexTag] : null);
                                VARIABLE existingVariable = controller.getSearch().byName(strTag);
                                if (existingVariable != null) {
                                    alreadyCreatedVariables.add(existingVariable);
                                }
                            }

                            // The prompt text receives the number of rows whose tag already
                            // exists.
                            if (alreadyCreatedVariables.size() > 0) {
                                NotifyDescriptor nd = new NotifyDescriptor(
                                        NbBundle.getMessage(VariablesTopComponent.class, "OVERWRITE_VARIABLE", alreadyCreatedVariables.size()),
                                        NbBundle.getMessage(VariablesTopComponent.class, "OVERWRITE_VARIABLE.TITLE"),
                                        NotifyDescriptor.YES_NO_CANCEL_OPTION,
                                        NotifyDescriptor.WARNING_MESSAGE,
                                        null,
                                        null);
                                Object answer = DialogDisplayer.getDefault().notify(nd);
                                if (answer == NotifyDescriptor.YES_OPTION) {
                                    // Yes lets the second pass replace each existing variable
                                    // whose row is valid. With No they stay, and the second pass
                                    // logs each one as an error.
                                    overwrite = true;
                                } else if (answer == NotifyDescriptor.CANCEL_OPTION) {
                                    importCancel = true;
                                }
                            }
                        }
                    }
                } catch (IOException ex) {
                    DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(
                            NbBundle.getMessage(VariablesTopComponent.class, "ERROR_IMPORT_VARIABLES_1"), NotifyDescriptor.ERROR_MESSAGE));
                }

                // The file is opened again because the first CSVReader has been read to the end
                // and cannot rewind. An IOException in the first pass does not set importCancel,
                // so the second pass still runs.
                if (!importCancel) {
                    try (InputStream inputStream = new FileInputStream(selectedFile.getPath());
                            Reader inputReader = new InputStreamReader(inputStream, Charset.forName("ISO-8859-1"))) {

                        try (CSVReader csvReader = new CSVReader(inputReader, separator, quotechar)) {
                            String[] nextLine;
                            // Any skipped row clears this flag, but the valid rows are still
                            // imported. The flag only chooses which summary message is shown.
                            boolean boImportOK = true;
                            Log.reset();
                            if ((nextLine = csvReader.readNext()) != null) {
                                String[] headerLine = CSV_FULL_HEADER_LINE.split("#");
                                List<String> csvHeaderLine = Arrays.asList(nextLine);
                                int indexTag = csvHeaderLine.indexOf(headerLine[0]);
                                int indexSize = csvHeaderLine.indexOf(headerLine[1]);
                                int indexDataType = csvHeaderLine.indexOf(headerLine[2]);
                                int indexAt = csvHeaderLine.indexOf(headerLine[3]);
                                int indexAddress = csvHeaderLine.indexOf(headerLine[4]);
                                int indexBit = csvHeaderLine.indexOf(headerLine[5]);
                                int indexInitialValue = csvHeaderLine.indexOf(headerLine[6]);
                                int indexInstance = csvHeaderLine.indexOf(headerLine[7]);
                                int indexComment = csvHeaderLine.indexOf(headerLine[8]);
                                List<VARIABLE> varList = new ArrayList<>();
                                List<VARIABLE> overwrittenList = new ArrayList<>();

                                while ((nextLine = csvReader.readNext()) != null) {

                                    // A column missing from the header gives null for that field
                                    // on every row. Present columns are read by their header
                                    // position.
                                    String strTag = (indexTag != -1 ? nextLine[indexTag] : null),
                                            strSize = (indexSize != -1 ? nextLine[indexSize] : null),
                                            strDataType = (indexDataType != -1 ? nextLine[indexDataType] : null),
                                            strAt = (indexAt != -1 ? nextLine[indexAt] : null),
                                            strAddress = (indexAddress != -1 ? nextLine[indexAddress] : null),
                                            strBit = (indexBit != -1 ? nextLine[indexBit] : null),
                                            strInitialValue = (indexInitialValue != -1 ? nextLine[indexInitialValue] : null),
                                            strInstance = (indexInstance != -1 ? nextLine[indexInstance] : null),
                                            strComment = (indexComment != -1 ? nextLine[indexComment] : null);

                                    // Each failed check shows the log, records one error and skips
                                    // only that row.
                                    if (strTag == null || strTag.isEmpty()) {
                                        Log.show();
                                        Log.error(NbBundle.getMessage(VariablesTopComponent.class, "ERROR_IMPORT_VARIABLES_6"));
                                        boImportOK = false;
                                        continue;
                                    }
                                    if (strSize == null || strSize.isEmpty()) {
                                        Log.show();
                                        Log.error(String.format(NbBundle.getMessage(VariablesTopComponent.class, "ERROR_IMPORT_VARIABLES_5"), strTag));
                                        boImportOK = false;
                                        continue;
                                    }
                                    if (strDataType == null || strDataType.isEmpty()) {
                                        Log.show();
                                        Log.error(String.format(NbBundle.getMessage(VariablesTopComponent.class, "ERROR_IMPORT_VARIABLES_5"), strTag));
                                        boImportOK = false;
                                        continue;
                                    }

                                    // Composite types must come with an empty initial value and
                                    // size "0", and all other types need an initial value.
                                    // Example: Tag "M1", Size "0", a function block type and an
                                    // empty initial value are accepted, but the same row with a
                                    // basic type is rejected for the missing value.
                                    if (functionBlockDatatypes.contains(strDataType)) {
                                        if ((strInitialValue != null && !strInitialValue.isEmpty()) || !strSize.equals("0")) {
                                            Log.show();
                                            Log.error(String.format(NbBundle.getMessage(VariablesTopComponent.class, "ERROR_IMPORT_VARIABLES_5"), strTag));
                                            boImportOK = false;
                                            continue;
                                        }
                                    } else if (strInitialValue == null || strInitialValue.isEmpty()) {
                                        Log.show();
                                        Log.error(String.format(NbBundle.getMessage(VariablesTopComponent.class, "ERROR_IMPORT_VARIABLES_5"), strTag));
                                        boImportOK = false;
                                        continue;
                                    }

                                    // Checked against the controller's current variables. After a
                                    // Yes answer an existing one is queued for removal, so the row
                                    // passes.
                                    VARIABLE existingVariable = controller.getSearch().byName(strTag);
                                    if (existingVariable != null && overwrite) {
                                        overwrittenList.add(existingVariable);
                                    } else if (existingVariable != null) {
                                        Log.show();
                                        Log.error(String.format(NbBundle.getMessage(VariablesTopComponent.class, "ERROR_IMPORT_VARIABLES_3"), strTag));
                                        boImportOK = false;
                                        continue;
                                    }

                                    VARIABLE var = new VARIABLE();
                                    // Tags are stored upper-cased whatever case the file uses.
                                    var.setTag(strTag.toUpperCase());
                                    var.setSize(strSize);
                                    var.setDatatype(strDataType);
                                    var.setInitialvalue(strInitialValue);

                                    // Absent At, Address and Bit columns become empty strings
                                    // rather than null.
                                    if (strAt != null) {
                                        var.setAt(strAt);
                                    } else {
                                        var.setAt("");
                                    }

                                    if (strAddress != null) {
                                        var.setAddress(strAddress);
                                    } else {
                                        var.setAddress("");
                                    }

                                    if (strBit != null) {
                                        var.setBit(strBit);
                                    } else {
                                        var.setBit("");
                                    }

                                    // An absent or empty Instance cell means false. Otherwise
                                    // Boolean.valueOf applies, so only "true" in any letter case
                                    // gives true.
                                    if (strInstance != null) {
                                        if (strInstance.isEmpty()) {
                                            var.setVarInstance(false);
                                        } else {
                                            var.setVarInstance(Boolean.valueOf(strInstance));
                                        }
                                    } else {
                                        var.setVarInstance(false);
                                    }

                                    var.getVariableText().setText(strComment);
                                    // The group always comes from the selected inner tab. The file
                                    // has no group column.
                                    var.setGroup(enumGroup.name());

                                    varList.add(var);
                                }

                                // Everything valid is added in one call, then the table is
                                // reloaded. A file with only a header adds an empty list.
                                if (!overwrittenList.isEmpty()) {
                                    controller.removeToOverwriteVariable(overwrittenList);
                                }
                                controller.addVariableAll(varList);
                                controller.load();
                            } else {
                                // A completely empty file (no header) counts as a failed import.
                                boImportOK = false;
                            }

                            if (boImportOK) {
                                DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(NbBundle.getMessage(VariablesTopComponent.class, "INFO_IMPORT_VARIABLES_1"),
                                        NotifyDescriptor.INFORMATION_MESSAGE));
                            } else {
                                DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(NbBundle.getMessage(VariablesTopComponent.class, "INFO_IMPORT_VARIABLES_2"),
                                        NotifyDescriptor.INFORMATION_MESSAGE));
                            }
                        }
                    } catch (IOException ex) {
                        DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(
                                NbBundle.getMessage(VariablesTopComponent.class, "ERROR_IMPORT_VARIABLES_1"), NotifyDescriptor.ERROR_MESSAGE));
                    }

                }
            }
        }
    }

    /**
     * Opens the search/filter field on the selected inner tab. Nothing happens if no controller or
     * tab is attached.
     */
    private void filterVariable() {
        VariablesController controller = getController();
        if (controller != null) {
            VariablesTableTabPanel variablesTabPanel = controller.getVariablesTabPanel();
            if (variablesTabPanel == null) {
                return;
            }

            VariablesTableTab selectedTabPanel = variablesTabPanel.getSelectedTabPanel();
            if (selectedTabPanel != null) {
                selectedTabPanel.displaySearch();
            }
        }
    }

    /**
     * Writes the selected group's variables to CSV. The suggested file name is "<project display
     * name>_<resource name>_<group in lower case>.csv" in the home directory, for example
     * "Plant_Main_global.csv". Local exports get the local header, global exports get the global
     * header plus At, Address and Bit per row. Composite-typed variables have their comment
     * replaced by a member summary. After writing, the user may open the file.
     */
    private void exportVariable() {
        VariablesController controller = getController();
        String strExportFileName;

        if (controller != null) {
            VariablesTableTabPanel variablesTabPanel = controller.getVariablesTabPanel();
            if (variablesTabPanel == null) {
                return;
            }
            VariablesTableTab selectedTabPanel = variablesTabPanel.getSelectedTabPanel();
            EnumGroup enumGroup = selectedTabPanel.getEnumGroup();

            if (enumGroup == EnumGroup.GLOBAL_SYSTEM || enumGroup == EnumGroup.GLOBAL_PARAMETER) {
                DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(
                        NbBundle.getMessage(VariablesTopComponent.class, "ERROR_EXPORT_VARIABLES_3"), NotifyDescriptor.ERROR_MESSAGE));
                return;
            }

            // The rows come from the controller's list for the group, in the same order the table
            // shows them.
            List<VARIABLE> variablesList = controller.getVariablesList(enumGroup);
            Resource variablesResource = controller.getResource();

            if (variablesResource != null) {
                // The display name comes from the ProjectInformation in the resource lookup. A
                // resource with no associated project (the -1 case) is not guarded here.
                ProjectInformation projectInfo = variablesResource.getLookup().lookup(ProjectInformation.class);
                String strResouceName = variablesResource.getName();
                String strConfigurationName = projectInfo.getDisplayName();
                strExportFileName = String.format("%1$s_%2$s_%3$s.csv", strConfigurationName, strResouceName, enumGroup.toString().toLowerCase());
            } else {
                DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(
                        NbBundle.getMessage(VariablesTopComponent.class, "ERROR_EXPORT_VARIABLES_1"), NotifyDescriptor.ERROR_MESSAGE));
                return;
            }

            csvFileChooser.getFileChooser().setDialogTitle(NbBundle.getMessage(VariablesTopComponent.class, "VariablesTopComponent.csvFileChooser.exportTitle"));
            try {
                // The preselected file lies in the home directory.
                File f = new File(new File(System.getProperty("user.home"), strExportFileName).getCanonicalPath());
                csvFileChooser.getFileChooser().setSelectedFile(f);
            } catch (IOException ex) {
                DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(
                        NbBundle.getMessage(VariablesTopComponent.class, "ERROR_EXPORT_VARIABLES_1"), NotifyDescriptor.ERROR_MESSAGE));
                return;
            }

            csvFileChooser.getBtnComma1().setSelected(false);
            csvFileChooser.getBtnSemiColon1().setSelected(true);
            csvFileChooser.getBtnDoubleQuote1().setSelected(true);
            csvFileChooser.getBtnNoQuote1().setSelected(false);
            csvFileChooser.getBtnNoQuote1().setEnabled(false);

            int returnVal = csvFileChooser.getFileChooser().showSaveDialog(WindowManager.getDefault().getMainWindow());
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File selectedFile = csvFileChooser.getFileChooser().getSelectedFile();
                String strSavePathFileName = selectedFile.getPath(); // Output file path (selected by the user)
                // Separator and quote choice are read the same way as in importVariable, so a file
                // exported with the defaults imports with the defaults.
                char separator = csvFileChooser.getBtnComma1().isSelected() ? ',' : ';';
                char quotechar = csvFileChooser.getBtnDoubleQuote1().isSelected() ? '"' : CSVParser.NULL_CHARACTER;

                if (!csvFileChooser.getFileChooser().accept(selectedFile)) {
                    DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(
                            NbBundle.getMessage(VariablesTopComponent.class, "ERROR_EXPORT_VARIABLES_2"), NotifyDescriptor.ERROR_MESSAGE));
                    return;
                }
                try (OutputStream outputStream = new FileOutputStream(strSavePathFileName);
                        Writer outputWriter = new OutputStreamWriter(outputStream, Charset.forName("ISO-8859-1"))) {

                    try (CSVWriter csvWriter = new CSVWriter(outputWriter, separator, quotechar)) {
                        String[] headerLine;
                        // The header is chosen by controller identity: the local header for
                        // localController, the global header for every other controller.
                        if (controller == localController) {
                            headerLine = CSV_LOCAL_HEADER_LINE.split("#");
                            csvWriter.writeNext(headerLine);
                        } else {
                            headerLine = CSV_GLOBAL_HEADER_LINE.split("#");
                            csvWriter.writeNext(headerLine);
                        }
                        /*Monta as linhas das variaveis*/
                        for (VARIABLE var : variablesList) {
                            ArrayList<String> strList = new ArrayList<>();

                            boolean isVarStruct = !Iec61131Constants.DATATYPES.contains(var.getDatatype());
                            String comment = var.getVariableText().getText();

                            if (isVarStruct) {
                                // BUSCA CADA STRUCTWRAPPER DENTRE AS VARIAVEIS GLOBAIS DO PROJETO
                                for (Map.Entry<String, STRUCTWrapper> structVar : globalController.getStructMap().entrySet()) {
                                    // VERIFICA SE A STRUCT ENCONTRADA É DA MESMA DO VARIAVEL
                                    if (structVar.getKey().equals(var.getDatatype())) {

                                        String structString = "";
                                        // ARAMAZENA TODAS AS VARIAVEIS (DATATYPE E TAG) EXISTENTES DENTRO DA STRUCT
                                        // ENCONTRADA EM UM UNICO TEXTO E SEPARA USANDO ';'
                                        List<VARIABLE> variable = structVar.getValue().getVARIABLE();
                                        for (VARIABLE structData : variable) {
                                            structString = structString.concat("{").concat(structData.getDatatype()).concat(":").concat(structData.getTag()).concat("};");
                                        }
                                        comment = structString;
                                    }
                                }
                            }
                            // Unset fields are written as empty strings, so every row has the same
                            // number of columns.
                            strList.add(var.isSetTag() ? var.getTag() : "");
                            strList.add(var.isSetSize() ? var.getSize() : "");
                            strList.add(var.isSetDatatype() ? var.getDatatype() : "");
                            // At, Address and Bit are written only for the global controller,
                            // matching the extra columns in the global header.
                            if (controller == globalController) {
                                strList.add(var.isSetAt() ? var.getAt() : "");
                                strList.add(var.isSetAddress() ? var.getAddress() : "");
                                strList.add(var.isSetBit() ? var.getBit() : "");
                            }
                            strList.add(var.isSetInitialvalue() ? var.getInitialvalue() : "");
                            // Instance is written as "true" or "false" when set and as an empty
                            // cell when never set. Import turns the empty cell back into false.
                            strList.add(var.isSetVarInstance() ? (var.isVarInstance() ? Boolean.TRUE.toString() : Boolean.FALSE.toString()) : "");
                            strList.add(comment);
                            // The Modbus address comes from the selected tab's table model and is
                            // always the last cell of the row.
                            strList.add(selectedTabPanel.getModel().getModbusAddress(var));

                            String[] varLine = strList.toArray(new String[strList.size()]);
                            csvWriter.writeNext(varLine);
                        }
                    }

                    // Asked only after the inner try has closed the CSVWriter, so the file is
                    // complete before it can be opened.
                    NotifyDescriptor.Confirmation question = new NotifyDescriptor.Confirmation(NbBundle.getMessage(VariablesTopComponent.class, "INFO_EXPORT_VARIABLES_1"),
                            NbBundle.getMessage(VariablesTopComponent.class, "INFO_EXPORT_VARIABLES_2"), NotifyDescriptor.YES_NO_OPTION,
                            NotifyDescriptor.QUESTION_MESSAGE);
                    if (DialogDisplayer.getDefault().notify(question) == NotifyDescriptor.YES_OPTION) {
                        try {
                            // On Windows, rundll32 with url.dll's FileProtocolHandler opens the
                            // file in the application associated with .csv. A launch failure shows
                            // the generic export error.
                            String fileCmd = "rundll32 url.dll,FileProtocolHandler \"" + selectedFile.getPath() + "\"";
                            Runtime.getRuntime().exec(fileCmd);
                        } catch (IOException ex) {
                            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(
                                    NbBundle.getMessage(VariablesTopComponent.class, "ERROR_EXPORT_VARIABLES_1"), NotifyDescriptor.ERROR_MESSAGE));
                        }
                    }
                } catch (IOException ex) {
                    DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(
                            NbBundle.getMessage(VariablesTopComponent.class, "ERROR_EXPORT_VARIABLES_1"), NotifyDescriptor.ERROR_MESSAGE));
                }
            }
        }
    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }
    /**
     * The most recently activated window other than this one. When the registry reports it closed,
     * or its project is closed, this view is disabled.
     */
    private TopComponent topComponent = null;

    @Override
    public void resultChanged(LookupEvent ev) {
        // Runs whenever the global selection's local or global controller result changes, and
        // handles local first, then global. A result with no instance leaves that side unchanged.
        // A real controller together with an active window replaces the attached one when it
        // differs. EMPTY, or no active window, detaches that side, disables its tab and selects
        // the other tab. Finally the registry listener is re-armed for the new active window, and
        // the action states are refreshed.
        Collection<? extends LocalVariables> localInstances = localResult.allInstances();
        Iterator<? extends LocalVariables> localIterator = localInstances.iterator();

        TopComponent newTopComponent = TopComponent.getRegistry().getActivated();

        if (localIterator.hasNext()) {
            LocalVariables newLocalController = localIterator.next();
            if (newLocalController != LocalVariables.EMPTY && newTopComponent != null) {
                if (newLocalController != localController) {
                    // The tab is enabled only when a different controller arrives. The same
                    // controller arriving again changes nothing.
                    jTabbedPane1.setEnabledAt(TAB_OPTIONS.LOCAL.ordinal(), true);
                    if (localController != null) {
                        // The old panel and all its listeners are removed before the new
                        // controller is attached. Otherwise events from the old controller would
                        // still reach propertyChange and act on the new one.
                        jPanel2.remove(localController.getVariablesTabPanel());
                        localController.removePropertyChangeListener(this);
                        localController.getVariablesTabPanel().removePropertyChangeListener(this);
                        int tabCount = localController.getVariablesTabPanel().getTabCount();
                        for (int i = 0; i < tabCount; i++) {
                            localController.getVariablesTabPanel().getTabPanel(i).removePropertyChangeListener(this);
                        }
                    }

                    localController = newLocalController;
                    // Loads before the panel is added, so the table shows current data on first
                    // display.
                    localController.load();
                    localController.addPropertyChangeListener(this);
                    localController.getVariablesTabPanel().addPropertyChangeListener(this);
                    // Listens on every inner tab panel as well as the container, so selection and
                    // popup events from any group tab reach propertyChange.
                    int tabCount = localController.getVariablesTabPanel().getTabCount();
                    for (int i = 0; i < tabCount; i++) {
                        localController.getVariablesTabPanel().getTabPanel(i).addPropertyChangeListener(this);
                    }
                    jPanel2.add(localController.getVariablesTabPanel());
                    jPanel2.revalidate();
                    repaint();
                }
            } else {

                jTabbedPane1.setEnabledAt(TAB_OPTIONS.LOCAL.ordinal(), false);
                // Disabling one tab moves the selection to the other, so a disabled tab is never
                // left selected.
                jTabbedPane1.setSelectedIndex(TAB_OPTIONS.GLOBAL.ordinal());
                if (localController != null) {
                    jPanel2.remove(localController.getVariablesTabPanel());
                    localController.removePropertyChangeListener(this);
                    localController.getVariablesTabPanel().removePropertyChangeListener(this);
                    int tabCount = localController.getVariablesTabPanel().getTabCount();
                    for (int i = 0; i < tabCount; i++) {
                        localController.getVariablesTabPanel().getTabPanel(i).removePropertyChangeListener(this);
                    }
                }
                localController = LocalVariables.EMPTY;
            }
        }

        Collection<? extends GlobalVariables> globalInstances = globalResult.allInstances();
        Iterator<? extends GlobalVariables> globalIterator = globalInstances.iterator();

        if (globalIterator.hasNext()) {
            GlobalVariables newGlobalController = globalIterator.next();
            if (newGlobalController != GlobalVariables.EMPTY && newTopComponent != null) {
                if (newGlobalController != globalController) {
                    jTabbedPane1.setEnabledAt(TAB_OPTIONS.GLOBAL.ordinal(), true);
                    if (globalController != null) {
                        jPanel3.remove(globalController.getVariablesTabPanel());
                        globalController.getVariablesTabPanel().removePropertyChangeListener(this);
                        globalController.removePropertyChangeListener(this);
                        int tabCount = globalController.getVariablesTabPanel().getTabCount();
                        for (int i = 0; i < tabCount; i++) {
                            globalController.getVariablesTabPanel().getTabPanel(i).removePropertyChangeListener(this);
                        }
                    }

                    globalController = newGlobalController;
                    globalController.load();
                    globalController.getVariablesTabPanel().addPropertyChangeListener(this);
                    globalController.addPropertyChangeListener(this);
                    int tabCount = globalController.getVariablesTabPanel().getTabCount();
                    for (int i = 0; i < tabCount; i++) {
                        globalController.getVariablesTabPanel().getTabPanel(i).addPropertyChangeListener(this);
                    }
                    jPanel3.add(globalController.getVariablesTabPanel());
                    jPanel3.revalidate();
                    repaint();
                }
            } else {
                jTabbedPane1.setEnabledAt(TAB_OPTIONS.GLOBAL.ordinal(), false);
                jTabbedPane1.setSelectedIndex(TAB_OPTIONS.LOCAL.ordinal());
                if (globalController != null) {
                    jPanel3.remove(globalController.getVariablesTabPanel());
                    globalController.getVariablesTabPanel().removePropertyChangeListener(this);
                    globalController.removePropertyChangeListener(this);
                    int tabCount = globalController.getVariablesTabPanel().getTabCount();
                    for (int i = 0; i < tabCount; i++) {
                        globalController.getVariablesTabPanel().getTabPanel(i).removePropertyChangeListener(this);
                    }
                }
                globalController = GlobalVariables.EMPTY;
            }
        }

        // The registry listener is always removed first, so at most one registration exists. It is
        // added back only when another window is active, so while this window itself is active it
        // stays removed and topComponent keeps its previous value.
        if (topComponent != null) {
            TopComponent.getRegistry().removePropertyChangeListener(topComponentListener);
        }

        if (newTopComponent != null && newTopComponent != this) {
            topComponent = newTopComponent;
            TopComponent.getRegistry().addPropertyChangeListener(topComponentListener);
        }
        // Refreshes action states and clears undo history for whatever is now shown, as a tab
        // switch would.
        propertyChange(new PropertyChangeEvent(this, PROP_TAB_CHANGED, false, true));
    }

    /**
     * One handler for events from the tabbed pane, the controllers, their tab panels, OpenProjects
     * and the synthetic PROP_TAB_CHANGED. Names it does not list fall through the switch with no
     * effect.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Undo history is cleared on tab changes, because the recorded edits belong to the
        // controller that was shown before.
        if (evt.getPropertyName().equals(PROP_TAB_CHANGED) || evt.getPropertyName().equals("PropChangedTab")) {
            undoRedoManager.discardAllEdits();
        }
        // Tab changes, inner-tab changes and row selection changes all recompute which actions are
        // enabled.
        switch (evt.getPropertyName()) {
            case PROP_TAB_CHANGED:
            case "PropChangedTab":
            case "PropSelectionChanged":
                // With no child in the selected panel there is no controller to act on, so every
                // action is disabled in the else branch further down.
                JPanel panel = (JPanel) jTabbedPane1.getSelectedComponent();
                if (panel.getComponentCount() > 0) {
                    VariablesTableTabPanel selectedComponent = (VariablesTableTabPanel) panel.getComponent(0);
                    VariablesTableTab selectedTabPanel = selectedComponent.getSelectedTabPanel();
                    int index = selectedComponent.getSelectedIndex();
                    VariablesController controller = getController();
                    // The inner tab index maps to a group through the controller's group list, the
                    // same pairing addVariable uses.
                    EnumGroup group = controller.getEnumGroups().get(index);
                    // System and parameter groups are read-only: only search (when a row is
                    // selected) and filter stay enabled.
                    if (group == EnumGroup.GLOBAL_SYSTEM || group == EnumGroup.GLOBAL_PARAMETER) {
                        Object node = selectedTabPanel.getSelectedNode();
                        if (node instanceof VARIABLE) {
                            SEARCH_ACTION.setEnabled(true);
                        } else {
                            SEARCH_ACTION.setEnabled(false);
                        }
                        ADD_ACTION.setEnabled(false);
                        FILTER_ACTION.setEnabled(true);
                        EDIT_ACTION.setEnabled(false);
                        DELETE_ACTION.setEnabled(false);
                        RENAME_ACTION.setEnabled(false);
                        IMPORT_ACTION.setEnabled(false);
                        EXPORT_ACTION.setEnabled(false);
                        MOVE_DOWN_ACTION.setEnabled(false);
                        MOVE_UP_ACTION.setEnabled(false);
                    } else {
                        Object node = selectedTabPanel.getSelectedNode();
                        if (node instanceof VARIABLE) {
                            VARIABLE variable = (VARIABLE) node;
                            selectedVariable = variable;
                            SEARCH_ACTION.setEnabled(true);
                            ADD_ACTION.setEnabled(true);
                            FILTER_ACTION.setEnabled(true);
                            // Ladder and user function block controllers are always writable. A
                            // global controller is writable only for variables listed in
                            // getWritableVARIABLE.
                            boolean isWritable = controller instanceof LadderDataNode.LadderController
                                    || controller instanceof UserFunctionBlockDataNode.UserFunctionBlockController
                                    || (controller instanceof GlobalVariables && ((GlobalVariables) controller).getWritableVARIABLE().contains(variable));
                            EDIT_ACTION.setEnabled(isWritable);
                            // Element rows ("NONE") may be edited, which goes through the merge
                            // path in editVariable, but not deleted, renamed or moved.
                            boolean isFake = "NONE".equals(variable.getValue());
                            DELETE_ACTION.setEnabled(isWritable && !isFake);
                            RENAME_ACTION.setEnabled(isWritable && !isFake);
                            IMPORT_ACTION.setEnabled(true);
                            EXPORT_ACTION.setEnabled(true);
                            List<VARIABLE> list = controller.getVariablesList(group);
                            // Move up needs a previous row and move down a next row within the
                            // same group list. Example: in a list of 3 with the selected row at
                            // index 2, up is enabled and down is disabled. moveVariable relies on
                            // this to stay in bounds.
                            int rowIndex = list.indexOf(node);
                            MOVE_UP_ACTION.setEnabled(isWritable && !isFake && rowIndex > 0);
                            MOVE_DOWN_ACTION.setEnabled(isWritable && !isFake && rowIndex < list.size() - 1);
                        } else {
                            SEARCH_ACTION.setEnabled(false);
                            ADD_ACTION.setEnabled(true);
                            FILTER_ACTION.setEnabled(true);
                            EDIT_ACTION.setEnabled(false);
                            DELETE_ACTION.setEnabled(false);
                            RENAME_ACTION.setEnabled(false);
                            IMPORT_ACTION.setEnabled(true);
                            EXPORT_ACTION.setEnabled(true);
                            MOVE_DOWN_ACTION.setEnabled(false);
                            MOVE_UP_ACTION.setEnabled(false);
                        }
                    }
                } else {
                    SEARCH_ACTION.setEnabled(false);
                    ADD_ACTION.setEnabled(false);
                    FILTER_ACTION.setEnabled(false);
                    EDIT_ACTION.setEnabled(false);
                    DELETE_ACTION.setEnabled(false);
                    RENAME_ACTION.setEnabled(false);
                    IMPORT_ACTION.setEnabled(false);
                    EXPORT_ACTION.setEnabled(false);
                    MOVE_DOWN_ACTION.setEnabled(false);
                    MOVE_UP_ACTION.setEnabled(false);
                }
                break;

            case "PropShowPopup":
                // Built fresh for every popup from the shared actions, so the items reflect the
                // enabled states set above. It is shown at the mouse position inside the selected
                // panel.
                JPopupMenu menu = new JPopupMenu();
                JMenuItem item0 = new JMenuItem(SEARCH_ACTION);
                item0.setIcon(SEARCH_ICON);
                JMenuItem item1 = new JMenuItem(ADD_ACTION);
                item1.setIcon(ADD_ICON);
                JMenuItem item2 = new JMenuItem(EDIT_ACTION);
                item2.setIcon(EDIT_ICON);
                JMenuItem item3 = new JMenuItem(DELETE_ACTION);
                item3.setIcon(DELETE_ICON);
                JMenuItem item4 = new JMenuItem(RENAME_ACTION);
                item4.setIcon(RENAME_ICON);
                menu.add(item0);
                menu.addSeparator();
                menu.add(item1);
                menu.add(item2);
                menu.add(item3);
                menu.addSeparator();
                menu.add(item4);
                panel = (JPanel) jTabbedPane1.getSelectedComponent();
                menu.show(panel, panel.getMousePosition().x, panel.getMousePosition().y);
                break;
            // Edit requests for system or parameter groups are ignored. All other groups go to
            // editVariable.
            case "PropEditVariable":
                VariablesController controller = getController();
                List<EnumGroup> enumGroups = controller.getEnumGroups();
                EnumGroup enumGroup = enumGroups.get(controller.getVariablesTabPanel().getSelectedIndex());
                if (enumGroup == EnumGroup.GLOBAL_SYSTEM || enumGroup == EnumGroup.GLOBAL_PARAMETER) {
                    return;
                }
                editVariable();
                break;
            // The controller's latest undoable edit is wrapped in an event and added to the shared
            // manager that getUndoRedo exposes.
            case "PropVariableChanged":
                controller = getController();
                if (controller != null) {
                    UndoableEdit undoRedo = getController().getUndoRedo();
                    if (undoRedo != null) {
                        undoRedoManager.undoableEditHappened(new UndoableEditEvent(this, undoRedo));
                    }
                }
                break;
            // When the project that owns the tracked window's file is no longer in the
            // open-projects list, both tabs are disabled.
            case OpenProjects.PROPERTY_OPEN_PROJECTS:
                if (topComponent != null) {
                    DataObject dataObject = topComponent.getLookup().lookup(DataObject.class);
                    if (dataObject != null) {
                        Resource resource = Resource.fileOwnerQuery(dataObject.getPrimaryFile());
                        if (resource != null) {
                            Project project = resource.getLookup().lookup(Project.class);
                            // The property's new value is the array of projects still open.
                            List<Project> projects = Arrays.asList((Project[]) evt.getNewValue());
                            if (!projects.contains(project)) {
                                disableTopComponent();
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * A tab switch triggers the same refresh as PROP_TAB_CHANGED.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        if (e.getSource() == jTabbedPane1) {
            propertyChange(new PropertyChangeEvent(this, PROP_TAB_CHANGED, false, true));
        }
    }

    /**
     * Remembers the selected row index before deleting. After removal the same index is selected
     * again, so the row that moved up into it becomes the selection. Nothing is removed if the hot
     * download check is declined.
     */
    private void removeVariable() {
        VariablesController controller = getController();
        int rowCount = controller.getVariablesTabPanel().getSelectedTabPanel().getSelectedRow();
        if (verifyHotDownload()) {
            controller.removeVariable();
            controller.getVariablesTabPanel().getSelectedTabPanel().setRowSelected(rowCount);
        }
    }

    /**
     * Returns true unless the user declines. It asks only when hot download is enabled and a
     * selected row is in LOCAL or LOCAL_RETAIN, or in GLOBAL or GLOBAL_RETAIN with an empty
     * address. Confirming turns hot download off for the resource. The loop stops at the first
     * such row, so the question is asked at most once per delete.
     */
    private boolean verifyHotDownload() {
        boolean valid = true;
        boolean hotDownloadEnabled = getController().getResource().getLookup().lookup(ResourceProperties.class).isHotDownloadEnabled();
        if (hotDownloadEnabled) {
            Object[] objects = getController().getVariablesTabPanel().getSelectedTabPanel().getSelectedNodes();
            loop:
            for (Object o : objects) {
                if (o instanceof VARIABLE) {
                    VARIABLE v = (VARIABLE) o;
                    EnumGroup group = EnumGroup.valueOf(v.getGroup());
                    if ((group == EnumGroup.GLOBAL && v.getAddress().isEmpty())
                            || group == EnumGroup.LOCAL
                            || (group == EnumGroup.GLOBAL_RETAIN && v.getAddress().isEmpty())
                            || group == EnumGroup.LOCAL_RETAIN) {
                        Object result = DialogDisplayer.getDefault().notify(new NotifyDescriptor.Confirmation(Bundle.VariablesTopComponent_warning(), NotifyDescriptor.OK_CANCEL_OPTION, NotifyDescriptor.WARNING_MESSAGE));
                        if (result == DialogDescriptor.OK_OPTION) {
                            getController().getResource().getLookup().lookup(ResourceProperties.class).setHotDownloadEnabled(false);
                        } else {
                            valid = false;
                        }
                        break loop;
                    }
                }
            }
        }

        return valid;
    }

    /**
     * Swaps the selected variable with its neighbour in the group list and moves the selection
     * with it. Example: moving up from index 2 passes the variable and the one at index 1, then
     * selects row 1. The bounds come from the enabled state of the move actions.
     */
    private void moveVariable(boolean up) {
        int add = up ? -1 : 1;

        VariablesController controller = getController();
        VARIABLE variable = (VARIABLE) controller.getVariablesTabPanel().getSelectedTabPanel().getSelectedNode();
        List<VARIABLE> groupList = controller.getVariablesList(EnumGroup.valueOf(variable.getGroup()));
        int index = groupList.indexOf(variable);
        controller.moveVariable(variable, groupList.get(index + add));
        controller.getVariablesTabPanel().getSelectedTabPanel().setRowSelected(index + add);
    }

    /**
     * Nothing to release when another application takes the clipboard.
     */
    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }

    /**
     * Jumps from a compiler-output link to a variable. GROUP is required. A user function block
     * group also needs FOLDER, FILE and FILE_EXT to find its file under the main resource folder
     * and take that file's LocalVariables. Any other group loads the main resource's "Global
     * Variables.xtg". The chosen controller is attached like in resultChanged, its tab and group
     * are selected, and the row named by TAG is selected.
     */
    @Override
    public void link(Map<Log.Key, String> data) {
        if (!data.containsKey(Log.Key.GROUP)) {
            throw new IllegalArgumentException("GROUP key mandatory");
        }
        // EnumGroup.valueOf throws IllegalArgumentException for a group name it does not know.
        EnumGroup group = EnumGroup.valueOf(data.get(Log.Key.GROUP));

        if (group.isUserFb()) {
            if (!(data.containsKey(Log.Key.FOLDER) && data.containsKey(Log.Key.FILE) && data.containsKey(Log.Key.FILE_EXT))) {
                throw new IllegalArgumentException("Local variable must have keys FOLDER, FILE and FILE_EXT");
            } else {
                jTabbedPane1.setEnabledAt(TAB_OPTIONS.LOCAL.ordinal(), true);
                if (localController != null) {
                    jPanel2.remove(localController.getVariablesTabPanel());
                    localController.removePropertyChangeListener(this);
                    localController.getVariablesTabPanel().removePropertyChangeListener(this);
                    int tabCount = localController.getVariablesTabPanel().getTabCount();
                    for (int i = 0; i < tabCount; i++) {
                        localController.getVariablesTabPanel().getTabPanel(i).removePropertyChangeListener(this);
                    }
                }
                Resource mainResource = Resource.getSelectedMainResource(false);
                if (mainResource != null) {
                    try {
                        FileObject ladderFile = mainResource.getResourceFolder().getFileObject(data.get(Log.Key.FOLDER)).getFileObject(data.get(Log.Key.FILE), data.get(Log.Key.FILE_EXT));
                        DataObject dataobject = DataObject.find(ladderFile);

                        // If the node offers no LocalVariables, localController becomes null and
                        // the attach block below is skipped, leaving the local tab empty.
                        localController = dataobject.getNodeDelegate().getLookup().lookup(LocalVariables.class);
                    } catch (DataObjectNotFoundException ex) {
                        Exceptions.printStackTrace(ex);
                    }

                }
                // Same attach sequence as resultChanged: load, add listeners to the controller and
                // each tab panel, add the panel. It then also selects the local tab, the group's
                // inner tab and the variable's row.
                if (localController != null) {
                    localController.load();
                    localController.addPropertyChangeListener(this);
                    localController.getVariablesTabPanel().addPropertyChangeListener(this);
                    int tabCount = localController.getVariablesTabPanel().getTabCount();
                    for (int i = 0; i < tabCount; i++) {
                        localController.getVariablesTabPanel().getTabPanel(i).addPropertyChangeListener(this);
                    }
                    jPanel2.add(localController.getVariablesTabPanel());
                    jTabbedPane1.setSelectedIndex(TAB_OPTIONS.LOCAL.ordinal());
                    VARIABLE variable = localController.getSearch(group).byName(data.get(Log.Key.TAG));
                    localController.getVariablesTabPanel().setSelectedIndex(localController.getEnumGroups().indexOf(group));
                    int rowCount = localController.getVariablesTabPanel().getSelectedTabPanel().getSelectedRow(variable);
                    localController.getVariablesTabPanel().getSelectedTabPanel().setRowSelected(rowCount);
                    jPanel2.revalidate();
                    repaint();
                }
            }
        } else {
            jTabbedPane1.setEnabledAt(TAB_OPTIONS.GLOBAL.ordinal(), true);
            if (globalController != null) {
                jPanel3.remove(globalController.getVariablesTabPanel());
                globalController.getVariablesTabPanel().removePropertyChangeListener(this);
                globalController.removePropertyChangeListener(this);
                int tabCount = globalController.getVariablesTabPanel().getTabCount();
                for (int i = 0; i < tabCount; i++) {
                    globalController.getVariablesTabPanel().getTabPanel(i).removePropertyChangeListener(this);
                }
            }
            Resource mainResource = Resource.getSelectedMainResource(false);

            if (mainResource != null) {
                try {
                    // Global variables always come from this fixed file name inside the main
                    // resource's properties folder.
                    DataObject dataobject = DataObject.find(mainResource.getResourcePropertiesFolder().getFileObject("Global Variables.xtg"));
                    globalController = dataobject.getLookup().lookup(GlobalVariables.class);
                } catch (DataObjectNotFoundException ex) {
                    Exceptions.printStackTrace(ex);
                }

            }
            if (globalController != null) {
                globalController.load();
                globalController.getVariablesTabPanel().addPropertyChangeListener(this);
                globalController.addPropertyChangeListener(this);
                int tabCount = globalController.getVariablesTabPanel().getTabCount();
                for (int i = 0; i < tabCount; i++) {
                    globalController.getVariablesTabPanel().getTabPanel(i).addPropertyChangeListener(this);
                }
                jPanel3.add(globalController.getVariablesTabPanel());
                jTabbedPane1.setSelectedIndex(TAB_OPTIONS.GLOBAL.ordinal());
                VARIABLE variable = globalController.getSearch(group).byName(data.get(Log.Key.TAG));
                globalController.getVariablesTabPanel().setSelectedIndex(globalController.getEnumGroups().indexOf(group));
                int rowCount = globalController.getVariablesTabPanel().getSelectedTabPanel().getSelectedRow(variable);
                globalController.getVariablesTabPanel().getSelectedTabPanel().setRowSelected(rowCount);
                jPanel3.revalidate();
                repaint();
            }

        }

    }

    /**
     * Overrides TopComponent's method, so the platform's Undo and Redo act on the shared manager
     * while this window is active.
     */
    public UndoRedo
            getUndoRedo() {
        return undoRedoManager;
    }
    private final TopComponentListener topComponentListener = new TopComponentListener();

    /**
     * Detaches both controllers, replaces them with the EMPTY sentinels, disables both tabs and
     * turns off every toolbar action, leaving an empty view until resultChanged or link attaches a
     * controller again.
     */
    private void disableTopComponent() {
        if (localController != null) {
            jPanel2.remove(localController.getVariablesTabPanel());
            localController.removePropertyChangeListener(this);
            localController.getVariablesTabPanel().removePropertyChangeListener(this);
            int tabCount = localController.getVariablesTabPanel().getTabCount();
            for (int i = 0; i < tabCount; i++) {
                localController.getVariablesTabPanel().getTabPanel(i).removePropertyChangeListener(this);
            }
        }
        jTabbedPane1.setEnabledAt(TAB_OPTIONS.LOCAL.ordinal(), false);
        localController = LocalVariables.EMPTY;
        if (globalController != null) {
            jPanel3.remove(globalController.getVariablesTabPanel());
            globalController.getVariablesTabPanel().removePropertyChangeListener(this);
            globalController.removePropertyChangeListener(this);
            int tabCount = globalController.getVariablesTabPanel().getTabCount();
            for (int i = 0; i < tabCount; i++) {
                globalController.getVariablesTabPanel().getTabPanel(i).removePropertyChangeListener(this);
            }
        }
        jTabbedPane1.setEnabledAt(TAB_OPTIONS.GLOBAL.ordinal(), false);

        globalController = GlobalVariables.EMPTY;
        ADD_ACTION.setEnabled(false);
        FILTER_ACTION.setEnabled(false);
        EDIT_ACTION.setEnabled(false);
        DELETE_ACTION.setEnabled(false);
        RENAME_ACTION.setEnabled(false);
        EXPORT_ACTION.setEnabled(false);
        IMPORT_ACTION.setEnabled(false);
        MOVE_DOWN_ACTION.setEnabled(false);
        MOVE_UP_ACTION.setEnabled(false);
        jPanel2.revalidate();
        jPanel3.revalidate();
        repaint();
    }

    /**
     * Listens to the window registry. On any window-closed event it checks whether the tracked
     * window is now closed and, if so, empties this view.
     */
    private final class TopComponentListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals(TopComponent.Registry.PROP_TC_CLOSED)) {
                if (topComponent.isOpened() == false) {
                    disableTopComponent();
                }
            }
        }
    }
    /**
     * Runs an exact search for the selected variable's tag across the controller's resource,
     * matching both variable uses and instance uses. It starts disabled until a row is selected.
     */
    private class SearchVariableAction extends AbstractAction {

        public SearchVariableAction() {
            super(SEARCH_ACTION_NAME, SEARCH_ICON);
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            JPanel panel = (JPanel) jTabbedPane1.getSelectedComponent();
            if (panel.getComponentCount() > 0) {
                VariablesTableTabPanel selectedComponent = (VariablesTableTabPanel) panel.getComponent(0);
                Object node = selectedComponent.getSelectedTabPanel().getSelectedNode();
                if (node instanceof VARIABLE) {
                    FindAction.searchExact(((VARIABLE) node).getTag(), getController().getResource(), new SearchProvider.Types[]{SearchProvider.Types.VARIABLE, SearchProvider.Types.INSTANCE});
                }
            }
        }
    }

    /**
     * Starts disabled. propertyChange enables it once a writable group tab is shown.
     */
    private final class AddVariableAction extends AbstractAction {

        public AddVariableAction() {
            super(ADD_ACTION_NAME, ADD_ICON);
            putValue(ACCELERATOR_KEY, ADD_ACTION_KEYSTROKE);
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            addVariable();
        }
    }

    /**
     * Also triggered by the "PropEditVariable" event. Starts disabled until a writable row is
     * selected.
     */
    private final class EditVariableAction extends AbstractAction {

        public EditVariableAction() {
            super(EDIT_ACTION_NAME, EDIT_ICON);
            putValue(ACCELERATOR_KEY, EDIT_ACTION_KEYSTROKE);
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            editVariable();
        }
    }

    private class RenameVariableAction extends AbstractAction {

        public RenameVariableAction() {
            super(RENAME_ACTION_NAME, RENAME_ICON);
            putValue(ACCELERATOR_KEY, RENAME_ACTION_KEYSTROKE);
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            renameVariable();
        }
    }

    /**
     * Delete asks the hot download question through removeVariable before removing anything.
     */
    private class DeleteVariableAction extends AbstractAction {

        public DeleteVariableAction() {
            super(DELETE_ACTION_NAME);
            putValue(ACCELERATOR_KEY, DELETE_ACTION_KEYSTROKE);
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {

            removeVariable();
        }
    }

    /**
     * Enabled only when a writable, non-element row has a row above it in its group.
     */
    private class MoveUpVariableAction extends AbstractAction {

        public MoveUpVariableAction() {
            super(MOVE_UP_ACTION_NAME);
            putValue(ACCELERATOR_KEY, MOVE_UP_ACTION_KEYSTROKE);
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {

            moveVariable(true);
        }
    }

    /**
     * Enabled only when a writable, non-element row has a row below it in its group.
     */
    private class MoveDownVariableAction extends AbstractAction {

        public MoveDownVariableAction() {
            super(MOVE_DOWN_ACTION_NAME);
            putValue(ACCELERATOR_KEY, MOVE_DOWN_ACTION_KEYSTROKE);
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {

            moveVariable(false);
        }
    }

    /**
     * Disabled for system and parameter groups. importVariable also rejects those groups itself.
     */
    private class ImportVariableAction extends AbstractAction {

        public ImportVariableAction() {
            super(IMPORT_ACTION_NAME);
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            importVariable();
        }
    }

    private class ExportVariableAction extends AbstractAction {

        public ExportVariableAction() {
            super(EXPORT_ACTION_NAME);
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            exportVariable();
        }
    }

    private class FilterVariableAction extends AbstractAction {

        public FilterVariableAction() {
            super(FILTER_ACTION_NAME);
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            filterVariable();
        }
    }

    /**
     * Puts selectedVariable on the system clipboard as a VariableSelection, with this component as
     * owner. selectedVariable is the variable last selected in a writable group.
     */
    private class VariableCopyAction extends AbstractAction {

        public VariableCopyAction() {
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            VariableSelection variableSelection = new VariableSelection(selectedVariable);
            clipboard.setContents(variableSelection, VariablesTopComponent.this);
        }
    }

    /**
     * Copies the selected variable, looks up the current tab's controller when the action fires,
     * then defers that controller's removal of its selected row until the UI is ready.
     */
    private class VariableCutAction extends AbstractAction {

        public VariableCutAction() {
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (DELETE_ACTION.isEnabled() && verifyHotDownload()) {
                clipboard.setContents(new VariableSelection(selectedVariable), VariablesTopComponent.this);
                WindowManager.getDefault().invokeWhenUIReady(getController()::removeVariable);
            }
        }
    }

    private class VariablePasteAction extends AbstractAction {

        public VariablePasteAction() {
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Transferable contents = clipboard.getContents(VariablesTopComponent.this);
            if (contents != null && contents.isDataFlavorSupported(VariableSelection.VARIABLE_FLAVOR)) {
                try {
                    getController().addVariableAll(Collections.singletonList(new VARIABLE((VARIABLE) contents.getTransferData(contents.getTransferDataFlavors()[0]))));
                    getController().load();
                } catch (java.awt.datatransfer.UnsupportedFlavorException | IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
    }
}
