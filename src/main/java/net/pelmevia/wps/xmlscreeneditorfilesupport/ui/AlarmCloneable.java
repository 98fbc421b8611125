/*
 * Provides the editor window for an alarm table file. It takes the controller from the data
 * object's node lookup, loads it, shows its panel, and offers copy, cut, paste and delete of table
 * rows through both the window's action map and the table's own key bindings. The window's lookup
 * joins a changeable InstanceContent holding the action map, fixed entries (the window, a
 * printable, global variables, empty local variables) and the node's lookup. Events from the node,
 * open projects, the resource's notifier and the controller refresh the tab title, then later
 * re-publish the action map so global actions re-read their enabled state. Serialization stores
 * only the file path, and restoring reopens the file later on the event thread.
 */
package net.pelmevia.wps.xmlscreeneditorfilesupport.ui;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultEditorKit;

import net.pelmevia.wps.wpsprojectapi.MainResourceProvider;
import net.pelmevia.wps.wpsprojectapi.NotifyProperties;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsutilities.display.DisplayUtils;
import net.pelmevia.wps.xmlscreeneditorapi.controller.AbstractAlarmController;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.alarm.TextVariable;
import net.pelmevia.wps.xmlscreeneditorfilesupport.file.AlarmTableDataObject;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.panel.AlarmMainPanel;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.panel.AlarmRowSelection;
import net.pelmevia.wps.xmltagsandvariablesapi.GlobalVariables;
import net.pelmevia.wps.xmltagsandvariablesapi.LocalVariables;

import org.netbeans.api.project.ui.OpenProjects;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.actions.DeleteAction;
import org.openide.awt.Toolbar;
import org.openide.awt.ToolbarPool;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.loaders.OpenSupport;
import org.openide.nodes.AbstractNode;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.Utilities;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;
import org.openide.windows.CloneableTopComponent;

public class AlarmCloneable extends CloneableTopComponent implements ClipboardOwner, PropertyChangeListener {

    private final AlarmTableDataObject dataObject;
    /**
     * The system clipboard is shared with other programs, so paste enablement depends on whatever
     * was last copied anywhere.
     */
    private final Clipboard clipboard;
    private final Resource resource;
    /**
     * Holds only the window's action map; updateActions removes and re-adds it so lookup listeners
     * see a change.
     */
    private final InstanceContent content = new InstanceContent();
    public static final String COPY_ACTION_NAME = "copy";
    public static final String CUT_ACTION_NAME = "cut";
    public static final String PASTE_ACTION_NAME = "paste";
    public static final String DELETE_ACTION_NAME = "delete";

    /**
     * Each action instance is put in both the window's and the table's action map, so both key
     * routes run the same code and report the same enabled state.
     */
    private final CopyAction copyAction = new AlarmCloneable.CopyAction();
    private final CutAction cutAction = new AlarmCloneable.CutAction();
    private final PasteAction pasteAction = new AlarmCloneable.PasteAction();
    private final AlarmDeleteAction deleteAction = new AlarmCloneable.AlarmDeleteAction();

    public AlarmCloneable(AlarmTableDataObject dataObject) {
        this.dataObject = dataObject;
        this.resource = Resource.fileOwnerQuery(dataObject.getPrimaryFile());
        clipboard = getToolkit().getSystemClipboard();
        // The controller is fetched from the node lookup on every getController call; it is loaded
        // here once, before its panel is taken and added.
        AbstractAlarmController controller = getController();
        controller.load();
        setName(dataObject.getName());
        updateHtmlDisplayName();

        AlarmMainPanel panel = (AlarmMainPanel) getController().getComponent();
        ActionMap tableActionMap = panel.getTable().getActionMap();
        InputMap tableInputMap = panel.getTable().getInputMap();
        ActionMap actionMap = getActionMap();

        // The platform's global Copy, Cut and Paste actions look up these DefaultEditorKit keys in
        // the active window's action map.
        actionMap.put(DefaultEditorKit.copyAction, this.copyAction);
        actionMap.put(DefaultEditorKit.cutAction, this.cutAction);
        actionMap.put(DefaultEditorKit.pasteAction, this.pasteAction);
        // JTable's default Ctrl+C, Ctrl+X and Ctrl+V bindings use the action names "copy", "cut"
        // and "paste", so putting these actions under those names sends the keys here instead of
        // to the default transfer handler.
        tableActionMap.put(COPY_ACTION_NAME, this.copyAction);
        tableActionMap.put(CUT_ACTION_NAME, this.cutAction);
        tableActionMap.put(PASTE_ACTION_NAME, this.pasteAction);

        // The Delete key with no modifiers is bound to the delete name in the table's focused
        // input map.
        tableInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), DELETE_ACTION_NAME);
        tableActionMap.put(DELETE_ACTION_NAME, this.deleteAction);
        DeleteAction delete = SystemAction.get(DeleteAction.class);
        // The platform DeleteAction looks up its own key in the active window's action map, so the
        // menu item and the key run the same code.
        actionMap.put(delete.getActionMapKey(), this.deleteAction);

        content.add(actionMap);
        // For single lookups ProxyLookup returns the first match, so the window's own action map,
        // listed first, takes precedence over any action map in the node's lookup.
        associateLookup(new ProxyLookup(new Lookup[]{new AbstractLookup(content), Lookups.fixed(new Object[]{this, new AlarmPrintable(), resource.getLookup().lookup(GlobalVariables.class), LocalVariables.EMPTY}), dataObject.getNodeDelegate().getLookup()}));
        setLayout(new BorderLayout());
        add(panel);
    }

    /**
     * Copies the enabled state of copy, cut and paste onto the matching global system actions,
     * republishes the action map, then calls addNotify on every toolbar in the pool so their
     * buttons pick up the new states. Delete is only re-put, and its state is not copied.
     */
    private void updateActions() {
        ActionMap map = getActionMap();
        // Removing the same map object and adding it back makes InstanceContent fire a change,
        // which an unchanged content would not.
        content.remove(map);
        {
            org.openide.actions.CopyAction action = SystemAction.get(org.openide.actions.CopyAction.class);
            action.setEnabled(this.copyAction.isEnabled());
            map.put(DefaultEditorKit.copyAction, this.copyAction);
        }
        {
            org.openide.actions.CutAction action = SystemAction.get(org.openide.actions.CutAction.class);
            action.setEnabled(this.cutAction.isEnabled());
            map.put(DefaultEditorKit.cutAction, this.cutAction);
        }
        {
            org.openide.actions.PasteAction action = SystemAction.get(org.openide.actions.PasteAction.class);
            action.setEnabled(this.pasteAction.isEnabled());
            map.put(DefaultEditorKit.pasteAction, this.pasteAction);
        }
        {
            DeleteAction action = SystemAction.get(DeleteAction.class);
            map.put(action.getActionMapKey(), this.deleteAction);
        }

        content.add(map);
        for (Toolbar t : ToolbarPool.getDefault().getToolbars()) {
            t.addNotify();
        }
    }

    private AbstractAlarmController getController() {
        return dataObject.getNodeDelegate().getLookup().lookup(AbstractAlarmController.class);
    }

    /**
     * True when the MainResourceProvider in the resource lookup reports this resource's folder as
     * the main one; that provider must be present in the lookup.
     */
    private boolean isMain() {
        return resource.getLookup().lookup(MainResourceProvider.class).isMainResource(resource.getResourceFolder());
    }

    /**
     * The main resource shows the plain name; any other shows it grey, for example "Alarms"
     * becomes <html><font color='#AAAAAA'>Alarms</font></html>.
     */
    private final Runnable runnable = () -> {
        setHtmlDisplayName("<html>" + (isMain() ? getName() : ("<font color='#AAAAAA'>" + getName() + "</font>")) + "</html>");
    };

    /**
     * The display name is set on the event thread: the update runs at once if already there,
     * otherwise it is queued.
     */
    private void updateHtmlDisplayName() {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    @Override
    protected CloneableTopComponent createClonedObject() {
        return this;
    }

    /**
     * Cancel or dismissing the dialog keeps the window open. Yes calls store and then save
     * on the controller, and a failed save keeps the window open. Any other answer clears the
     * modified flag, so the unsaved edits are dropped when the window closes.
     */
    @Override
    public boolean canClose() {
        boolean valid = true;
        if (dataObject.isModified()) {
            DialogDescriptor saveDialog = DisplayUtils.saveDialog(dataObject.getPrimaryFile().getName());
            DialogDisplayer.getDefault().notify(saveDialog);
            if (saveDialog.getValue().equals(DialogDescriptor.CANCEL_OPTION)
                    || saveDialog.getValue().equals(DialogDescriptor.CLOSED_OPTION)) {
                valid = false;
            } else if (saveDialog.getValue().equals(DialogDescriptor.YES_OPTION)) {
                getController().store();
                getController().save();
                valid = !dataObject.isModified();
            } else {
                dataObject.setModified(false);
            }
        }
        return valid;
    }

    @Override
    protected void componentActivated() {
        super.componentActivated();
        getController().addPropertyChangeListener(this);
    }

    @Override
    protected void componentDeactivated() {
        super.componentDeactivated();
        getController().removePropertyChangeListener(this);
    }

    @Override
    protected void componentOpened() {
        super.componentOpened();
        dataObject.getNodeDelegate().addPropertyChangeListener(this);
        OpenProjects.getDefault().addPropertyChangeListener(this);
        resource.getLookup().lookup(NotifyProperties.class).addPropertyChangeListener(this);
    }

    @Override
    protected void componentClosed() {
        super.componentClosed();
        dataObject.getNodeDelegate().removePropertyChangeListener(this);
        OpenProjects.getDefault().removePropertyChangeListener(this);
        resource.getLookup().lookup(NotifyProperties.class).removePropertyChangeListener(this);
    }

    @Override
    public int getPersistenceType() {
        return PERSISTENCE_ALWAYS;
    }

    @Override
    protected String preferredID() {
        return dataObject.getPrimaryFile().getPath();
    }

    /**
     * Java serialization writes this helper instead of the window, so only the file path is
     * stored.
     */
    public Object writeReplace() {
        return new ResolvableHelper(dataObject.getPrimaryFile().getPath());
    }

    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals(AbstractNode.PROP_NAME)) {
            // The tab takes the primary file's name, without extension, not the node's display
            // name.
            setName(dataObject.getPrimaryFile().getName());
            updateHtmlDisplayName();
        } else if (evt.getPropertyName().equals("resource.main")) {
            updateHtmlDisplayName();
        } else if (evt.getSource() instanceof OpenProjects) {
            updateHtmlDisplayName();
        } else if (evt.getSource() == getController()) {
            updateHtmlDisplayName();
            // Any event whose source is the controller counts as an edit of the file.
            dataObject.setModified(true);
        }
        SwingUtilities.invokeLater(AlarmCloneable.this::updateActions);
    }

    final static class ResolvableHelper implements Serializable {

        private static final long serialVersionUID = 1L;
        private final String path;

        ResolvableHelper(String path) {
            this.path = path;
        }

        /**
         * Opening is queued on the event thread through the file's OpenSupport. The return value
         * is the AlarmCloneable present in the global action context at the moment of return, not
         * the window that the queued open will create.
         */
        public Object readResolve() {
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        FileObject fileObject = FileUtil.toFileObject(new File(path));
                        if (fileObject == null) {
                            return;
                        }
                        DataObject dataObject = DataObject.find(fileObject);
                        OpenSupport openSupport = dataObject.getLookup().lookup(OpenSupport.class);
                        openSupport.open();
                    } catch (DataObjectNotFoundException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                }
            });
            return Utilities.actionsGlobalContext().lookup(AlarmCloneable.class);
        }
    }

    /**
     * Acts only when the clipboard holds the alarm row flavor. Each row array is read by COLUMNS
     * ordinals and appended to the end of the table model, and the file is then marked modified.
     */
    public void pasteAction() {
        Transferable clipboardContent = clipboard.getContents(this);
        if (clipboardContent != null && clipboardContent.isDataFlavorSupported(AlarmRowSelection.ALARM_ROW_FLAVOR)) {
            try {
                Object rowValues[][] = (Object[][]) clipboardContent.getTransferData(AlarmRowSelection.ALARM_ROW_FLAVOR);
                AlarmMainPanel panel = (AlarmMainPanel) getController().getComponent();
                for (Object[] rows : rowValues) {
                    String variable = (String) rows[AlarmMainPanel.COLUMNS.VARIABLE.ordinal()];
                    AlarmMainPanel.EDGE edge = (AlarmMainPanel.EDGE) rows[AlarmMainPanel.COLUMNS.EDGE.ordinal()];
                    String text1 = (String) rows[AlarmMainPanel.COLUMNS.TEXT1.ordinal()];
                    TextVariable text2 = (TextVariable) rows[AlarmMainPanel.COLUMNS.TEXT2.ordinal()];
                    // A fresh TextVariable is built field by field, so pasting the same clipboard
                    // twice yields two independent objects rather than shared ones.
                    TextVariable textVariable = new TextVariable();
                    textVariable.setTextVariableOption(text2.isTextVariableOption());
                    textVariable.setVariable(text2.getVariable());
                    textVariable.setLength(text2.getLength());
                    textVariable.setNdec(text2.getNdec());
                    textVariable.setPosition(text2.getPosition());
                    textVariable.setText(text2.getText());
                    textVariable.setLeadingZeros(text2.isLeadingZeros());
                    Boolean selected = (Boolean) rows[AlarmMainPanel.COLUMNS.SELECTED.ordinal()];

                    // The row is laid out as variable, edge, text1, text2, selected; the reads
                    // above use COLUMNS ordinals, so both agree only while those ordinals follow
                    // this order.
                    panel.getTableModel().addRow(new Object[]{variable, edge, text1, textVariable, selected});
                }
            } catch (UnsupportedFlavorException | IOException ex) {
                Exceptions.printStackTrace(ex);
            }
            dataObject.setModified(true);
        }
    }

    /**
     * Each selected row goes into the slot of the same index, so clipboard order matches selection
     * order even though the loop runs backwards; for a selection of [1, 4], rowValues[0] comes
     * from row 1 and rowValues[1] from row 4. Each slot is replaced by a five-element array,
     * whatever the allocated width.
     */
    public void copyAction() {
        AlarmMainPanel panel = (AlarmMainPanel) getController().getComponent();
        int selectedRows[] = panel.getTable().getSelectedRows();
        Object[][] rowValues = new Object[selectedRows.length][AlarmMainPanel.COLUMNS.values().length];
        for (int index = selectedRows.length - 1; index >= 0; index--) {
            String variable = (String) panel.getTableModel().getValueAt(selectedRows[index], AlarmMainPanel.COLUMNS.VARIABLE.ordinal());
            AlarmMainPanel.EDGE edge = (AlarmMainPanel.EDGE) panel.getTableModel().getValueAt(selectedRows[index], AlarmMainPanel.COLUMNS.EDGE.ordinal());
            String text1 = (String) panel.getTableModel().getValueAt(selectedRows[index], AlarmMainPanel.COLUMNS.TEXT1.ordinal());
            TextVariable text2 = (TextVariable) panel.getTableModel().getValueAt(selectedRows[index], AlarmMainPanel.COLUMNS.TEXT2.ordinal());
            TextVariable textVariable = new TextVariable();
            textVariable.setTextVariableOption(text2.isTextVariableOption());
            textVariable.setVariable(text2.getVariable());
            textVariable.setLength(text2.getLength());
            textVariable.setNdec(text2.getNdec());
            textVariable.setPosition(text2.getPosition());
            textVariable.setText(text2.getText());
            textVariable.setLeadingZeros(text2.isLeadingZeros());

            Boolean selected = (Boolean) panel.getTableModel().getValueAt(selectedRows[index], AlarmMainPanel.COLUMNS.SELECTED.ordinal());

            rowValues[index] = new Object[]{variable, edge, text1, textVariable, selected};
        }
        AlarmRowSelection rowSelection = new AlarmRowSelection(rowValues);
        // This window becomes the clipboard owner, and its lostOwnership does nothing.
        clipboard.setContents(rowSelection, this);
        // Refreshed at once so global Paste becomes enabled right after a copy.
        updateActions();
    }

    /**
     * Copy runs before delete because both act on the current selection; deleting first would
     * leave nothing to copy.
     */
    public void cutAction() {
        copyAction();
        deleteAction();
        dataObject.setModified(true);
    }

    public void deleteAction() {
        AlarmMainPanel panel = (AlarmMainPanel) getController().getComponent();
        int selectedRows[] = panel.getTable().getSelectedRows();
        // Rows are removed from the highest index down so each removal leaves the lower indices
        // still to be removed unchanged; for [1, 4], row 4 goes and then row 1, whereas ascending
        // order would remove row 1 and then what was row 5.
        for (int index = selectedRows.length - 1; index >= 0; index--) {
            panel.getTableModel().removeRow(selectedRows[index]);
        }
        dataObject.setModified(true);
    }

    private final class CopyAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            copyAction();
        }

        @Override
        public boolean isEnabled() {
            AlarmMainPanel panel = (AlarmMainPanel) getController().getComponent();
            // getSelectedRow returns -1 when nothing is selected, so this is enabled for one or
            // more selected rows.
            return panel.getTable().getSelectedRow() > -1;
        }
    }

    private final class CutAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            cutAction();
        }

        @Override
        public boolean isEnabled() {
            AlarmMainPanel panel = (AlarmMainPanel) getController().getComponent();
            return panel.getTable().getSelectedRow() > -1;
        }
    }

    private final class PasteAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            pasteAction();
        }

        @Override
        public boolean isEnabled() {
            Transferable clipboardContent = clipboard.getContents(this);
            // Enablement depends only on the clipboard flavor, not on the table selection.
            return (clipboardContent != null && clipboardContent.isDataFlavorSupported(AlarmRowSelection.ALARM_ROW_FLAVOR));
        }
    }

    private final class AlarmDeleteAction extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            deleteAction();
        }

        @Override
        public boolean isEnabled() {
            AlarmMainPanel panel = (AlarmMainPanel) getController().getComponent();
            return panel.getTable().getSelectedRow() > -1;
        }
    }

    /**
     * Prints the controller's whole component on a single page.
     */
    private final class AlarmPrintable implements Printable {

        @Override
        public int print(Graphics g, PageFormat pf, int page) throws PrinterException {
            if (page > 0) { /* We have only one page, and 'page' is zero-based */
                return NO_SUCH_PAGE;
            }
            // User (0,0) is typically outside the imageable area, so we must
            // translate by the X and Y values in the PageFormat to avoid clipping
            Graphics2D g2d = (Graphics2D) g;
            g2d.translate(pf.getImageableX(), pf.getImageableY());

            // g2d is the same object as g, so the translation above also applies to this drawing.
            getController().getComponent().printAll(g);
            return PAGE_EXISTS;
        }
    }
}
