/*
 * Hosts a screen editor for one ScreenDataObject inside a NetBeans window tab. The constructor
 * builds a combined lookup from three sources: the data object, a changeable InstanceContent
 * holding the action map and node, and a fixed set of project services. It then loads the screen
 * through the node's AbstractScreenController and places that controller's DisplayPanel in the
 * centre. Edits reported by the panel flow into one UndoRedo.Manager, which the Undo and Redo
 * actions drive. Window and property events keep the clipboard actions in step with the panel
 * selection, and the tab title in step with the file name and main-resource status. Serialization
 * stores only the file path and rebuilds the tab from it.
 */
package net.pelmevia.wps.xmlscreeneditorfilesupport.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

import net.pelmevia.wps.screenpaletteitemsupport.api.PaletteSupport;
import net.pelmevia.wps.wpsprojectapi.MainResourceProvider;
import net.pelmevia.wps.wpsprojectapi.NotifyProperties;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsutilities.display.DisplayUtils;
import net.pelmevia.wps.xmlscreeneditorapi.controller.AbstractScreenController;
import net.pelmevia.wps.xmlscreeneditorfilesupport.file.ScreenDataObject;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.panel.DisplayPanel;
import net.pelmevia.wps.xmltagsandvariablesapi.GlobalVariables;
import net.pelmevia.wps.xmltagsandvariablesapi.LocalVariables;

import org.netbeans.api.project.ui.OpenProjects;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.actions.CopyAction;
import org.openide.actions.CutAction;
import org.openide.actions.DeleteAction;
import org.openide.actions.PasteAction;
import org.openide.awt.Toolbar;
import org.openide.awt.ToolbarPool;
import org.openide.awt.UndoRedo;
import org.openide.cookies.SaveCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.Exceptions;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;
import org.openide.windows.CloneableTopComponent;
import org.openide.windows.TopComponent;

public class ScreenCloneable extends CloneableTopComponent implements UndoableEditListener, PropertyChangeListener {

    public static final String REDO_ACTION_NAME = "Redo";
    /**
     * Ctrl+Y, stored as the Redo action's accelerator value.
     */
    private static final KeyStroke REDO_ACTION_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_MASK);
    private final Action REDO_ACTION = new RedoAction(REDO_ACTION_NAME);
    public static final String UNDO_ACTION_NAME = "Undo";
    private static final KeyStroke UNDO_ACTION_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_MASK);
    private final Action UNDO_ACTION = new UndoAction(UNDO_ACTION_NAME);

    /**
     * Redoes the latest undone edit in the shared manager. The canRedo check turns a press with
     * nothing to redo into a no-op, so the Swing undo manager never throws.
     */
    private final class RedoAction extends AbstractAction {

        public RedoAction(String name) {
            super(name);
            putValue(Action.ACCELERATOR_KEY, REDO_ACTION_KEYSTROKE);

        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (undoRedoManager.canRedo()) {
                undoRedoManager.redo();
            }
        }
    }

    /**
     * Mirror of RedoAction for Ctrl+Z. The canUndo check keeps an empty history from raising an
     * exception.
     */
    private final class UndoAction extends AbstractAction {

        public UndoAction(String name) {
            super(name);
            putValue(Action.ACCELERATOR_KEY, UNDO_ACTION_KEYSTROKE);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (undoRedoManager.canUndo()) {
                undoRedoManager.undo();
            }
        }
    }

    private final ScreenDataObject dataObject;
    private final AbstractScreenController controller;

    /**
     * Collects every edit from the display panel's undo support; getUndoRedo returns it to the
     * window system.
     */
    private final UndoRedo.Manager undoRedoManager;
    /**
     * Changeable part of this component's lookup. The action map is removed and re-added here
     * whenever actions are refreshed, so lookup listeners see a change.
     */
    private final InstanceContent content = new InstanceContent();
    /**
     * Project resource that owns the screen file; it supplies GlobalVariables,
     * MainResourceProvider and NotifyProperties.
     */
    private final Resource resource;

    public ScreenCloneable(ScreenDataObject dataObject) {
        this.dataObject = dataObject;
        // Must be resolved before updateHtmlDisplayName, because on the event thread the title
        // runnable calls isMain right away and isMain reads resource.
        resource = Resource.fileOwnerQuery(dataObject.getPrimaryFile());

        setName(dataObject.getName());

        updateHtmlDisplayName();

        undoRedoManager = new UndoRedo.Manager();
        ActionMap map = this.getActionMap();
        content.add(map);

        // Fixed entries include this component, the project's GlobalVariables, an empty
        // LocalVariables set and a newly created palette.
        this.associateLookup(new ProxyLookup(
                dataObject.getLookup(),
                new AbstractLookup(content),
                Lookups.fixed(new Object[]{
                    this,
                    resource.getLookup().lookup(GlobalVariables.class),
                    LocalVariables.EMPTY,
                    PaletteSupport.createPalette(),
                    map
                })));

        setLayout(new BorderLayout());
        content.add(dataObject.getNodeDelegate());
        dataObject.getNodeDelegate().setDisplayName(dataObject.getName());
        // The node must expose an AbstractScreenController. load() reads the screen before the
        // panel is wired to undo and added to the layout.
        controller = dataObject.getNodeDelegate().getLookup().lookup(AbstractScreenController.class);
        controller.load();
        // From here on, every panel edit reaches undoableEditHappened and so lands in
        // undoRedoManager.
        getDisplayPanel().getUndoSupport().addUndoableEditListener(this);

        //delegate actions:
        ActionMap displayActionMap = getDisplayPanel().getActionMap();
        // Binds the standard NetBeans clipboard keys to the panel's own Copy, Cut and Paste
        // actions, so the global menu actions act on this editor.
        map.put("copy-to-clipboard", displayActionMap.get("Copy"));
        map.put("cut-to-clipboard", displayActionMap.get("Cut"));
        map.put("paste-from-clipboard", displayActionMap.get("Paste"));

        // The Delete key is taken from the DeleteAction itself rather than written as a string.
        DeleteAction delete = SystemAction.get(DeleteAction.class);
        map.put(delete.getActionMapKey(), displayActionMap.get("Delete"));

        map.put(REDO_ACTION_NAME, REDO_ACTION);
        map.put(UNDO_ACTION_NAME, UNDO_ACTION);

        add(getDisplayPanel(), BorderLayout.CENTER);

    }

    /**
     * Walks every opened top component and returns the first ScreenCloneable whose preferredID
     * equals the data object's primary file path, or null when none matches.
     */
    public final synchronized static ScreenCloneable findInstance(DataObject dobj) {

        Set<TopComponent> tcOpened = CloneableTopComponent.getRegistry().getOpened();
        Iterator<TopComponent> it = tcOpened.iterator();
        while (it.hasNext()) {
            TopComponent tc = it.next();
            if (tc instanceof ScreenCloneable) {
                ScreenCloneable sc = (ScreenCloneable) tc;
                if (sc.preferredID().equals(dobj.getPrimaryFile().getPath())) {
                    return sc;
                }
            }
        }
        return null;
    }

    /**
     * The cast holds only while the controller's component is a DisplayPanel.
     */
    private DisplayPanel getDisplayPanel() {
        return (DisplayPanel) controller.getComponent();
    }

    /**
     * True when the project's MainResourceProvider reports this resource's folder as main; a false
     * result turns the tab title grey.
     */
    private boolean isMain() {
        return resource.getLookup().lookup(MainResourceProvider.class).isMainResource(resource.getResourceFolder());
    }

    /**
     * Returns the same instance, so a clone request never yields a second component.
     */
    @Override
    protected CloneableTopComponent createClonedObject() {
        return this;
    }

    /**
     * Refreshes the clipboard actions, then listens to the panel so that "PropSelectionChanged"
     * keeps them current while this tab is active.
     */
    @Override
    protected void componentActivated() {
        updateActions();
        super.componentActivated();
        getDisplayPanel().addPropertyChangeListener(this);

    }

    /**
     * Takes the action map out of the lookup and stops listening to the panel; updateActions puts
     * the map back on the next activation.
     */
    @Override
    protected void componentDeactivated() {
        ActionMap map = this.getActionMap();
        content.remove(map);
        getDisplayPanel().removePropertyChangeListener(this);

    }

    /**
     * Listens to the node for renames, to OpenProjects for project changes and to the project's
     * NotifyProperties for "resource.main".
     */
    @Override
    protected void componentOpened() {
        super.componentOpened();
        dataObject.getNodeDelegate().addPropertyChangeListener(this);
        OpenProjects.getDefault().addPropertyChangeListener(this);

        NotifyProperties notify = resource.getLookup().lookup(NotifyProperties.class);
        notify.addPropertyChangeListener(this);

    }

    /**
     * Undoes the registrations from componentOpened and marks the data object invalid. If setValid
     * vetoes, the trace is printed and the two removals after it do not run.
     */
    @Override
    protected void componentClosed() {
        try {
            dataObject.getNodeDelegate().removePropertyChangeListener(this);
            dataObject.setValid(false);
            OpenProjects.getDefault().removePropertyChangeListener(this);
            NotifyProperties notify = resource.getLookup().lookup(NotifyProperties.class);
            notify.removePropertyChangeListener(this);
        } catch (PropertyVetoException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * An unmodified screen always closes. For a modified one, OK stores and saves, Cancel or
     * dismissing the dialog keeps the tab open, and any other answer closes without saving. A
     * failed save is printed and keeps the tab open.
     */
    @Override
    public boolean canClose() {
        boolean valid = true;
        if (dataObject.isModified()) {
            DialogDescriptor saveDialog = DisplayUtils.saveDialog(dataObject.getPrimaryFile().getName());
            DialogDisplayer.getDefault().notify(saveDialog);
            if (saveDialog.getValue().equals(DialogDescriptor.OK_OPTION)) {
                // store() pushes the controller's current screen into the document before
                // SaveCookie writes it to disk.
                final AbstractScreenController controllerSave = dataObject.getNodeDelegate().getLookup().lookup(AbstractScreenController.class);
                controllerSave.store();
                try {
                    dataObject.getLookup().lookup(SaveCookie.class).save();
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                    valid = false;
                }

            } else if (saveDialog.getValue().equals(DialogDescriptor.CANCEL_OPTION)
                    || saveDialog.getValue().equals(DialogDescriptor.CLOSED_OPTION)) {
                valid = false;

            }
        }
        return valid;
    }

    public UndoRedo getUndoRedo() {
        return undoRedoManager;
    }

    @Override
    public void undoableEditHappened(UndoableEditEvent e) {
        undoRedoManager.undoableEditHappened(e);

    }

    @Override
    public int getPersistenceType() {
        // Makes the window system serialize this tab between sessions; writeReplace supplies the
        // form it stores.
        return PERSISTENCE_ALWAYS;
    }

    /**
     * The file path serves as the ID, which findInstance compares against.
     */
    @Override
    protected String preferredID() {
        return dataObject.getPrimaryFile().getPath();
    }

    @Override
    public Object writeReplace() {
        // Only the path is serialized; ResolvableHelper rebuilds the component from it.
        return new ResolvableHelper(dataObject.getPrimaryFile().getPath());
    }

    // Non-main resources are shown greyed out in the tab title
    private final Runnable runnable = () -> {
        setHtmlDisplayName("<html>" + (isMain() ? getName() : "<font color='#AAAAAA'>" + getName() + "</font>") + "</html>");
    };

    /**
     * Runs at once on the Swing event thread, otherwise queues the title change there.
     */
    private void updateHtmlDisplayName() {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    /**
     * A rename resets the name from the file and redraws the title. "resource.main" and any
     * OpenProjects event only redraw the title. A panel selection change refreshes the clipboard
     * actions.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals(DataObject.PROP_NAME)) {
            setName(dataObject.getPrimaryFile().getName());
            updateHtmlDisplayName();
        } else if (evt.getPropertyName().equals("resource.main")) {
            updateHtmlDisplayName();
        } else if (evt.getSource() instanceof OpenProjects) {
            updateHtmlDisplayName();
        } else if (evt.getPropertyName().equals("PropSelectionChanged")) {
            updateActions();
        }
    }

    /**
     * Re-reads the panel's actions and reinstalls them and Delete in the map. The map is removed
     * and re-added in the content so the lookup changes, and then addNotify is called on every
     * toolbar in the default pool.
     */
    private void updateActions() {
        // copy cut paste
        ActionMap map = this.getActionMap();
        content.remove(map);
        ActionMap displayActionMap = controller.getComponent().getActionMap();
        Action actionCopy = displayActionMap.get("Copy");
        CopyAction callbackCopy = SystemAction.get(CopyAction.class);
        // Copies the panel's state onto the global action; with no selection, a disabled panel
        // Copy leaves the global Copy disabled too.
        callbackCopy.setEnabled(actionCopy.isEnabled());
        map.put("copy-to-clipboard", actionCopy);
        Action actionCut = displayActionMap.get("Cut");
        CutAction callbackCut = SystemAction.get(CutAction.class);
        callbackCut.setEnabled(actionCut.isEnabled());
        map.put("cut-to-clipboard", actionCut);
        Action actionPaste = displayActionMap.get("Paste");
        PasteAction callbackPaste = SystemAction.get(PasteAction.class);
        callbackPaste.setEnabled(actionPaste.isEnabled());
        map.put("paste-from-clipboard", actionPaste);
        DeleteAction delete = SystemAction.get(DeleteAction.class);
        map.put(delete.getActionMapKey(), displayActionMap.get("Delete"));
        content.add(map);
        Toolbar[] tbcoll = ToolbarPool.getDefault().getToolbars();
        for (Toolbar t : tbcoll) {
            t.addNotify();
        }

    }

    static final class ResolvableHelper implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String path;

        ResolvableHelper(String path) {
            this.path = path;
        }

        public Object readResolve() {
            try {
                FileObject fileObject = FileUtil.toFileObject(new File(path));
                if (fileObject == null) {
                    return null;
                }
                DataObject dataObject = DataObject.find(fileObject);
                if (dataObject == null) {
                    return null;
                }
                // The cast assumes the file still loads as a ScreenDataObject.
                return new ScreenCloneable((ScreenDataObject) dataObject);
            } catch (DataObjectNotFoundException ex) {
                Exceptions.printStackTrace(ex);
                return null;
            }
        }
    }

}
