/*
 * The task editor: one window per task file, hosting the task panels. At the top the mode,
 * priority and watchdog; below, the settings of the chosen mode (cyclic interval, event variable
 * picked from the global variables, external event source, counter source and variables, system
 * START/STOP, each with the system variable that can disable the task); at the bottom the programs
 * the task runs, in order. Every change is checked by the TaskController (its message shows on the
 * program panel) and kept as the edited task; File > Save stores it.
 */
package net.pelmevia.wps.xmltaskfilesupport.file.view;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import net.pelmevia.wps.xmlladderapi.enums.EnumGroup;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmltaskapi.controller.AbstractTaskController.COUNT_SRC;
import net.pelmevia.wps.xmltaskapi.controller.AbstractTaskController.TASK_MODE;
import net.pelmevia.wps.xmltaskapi.xmlclasses.Path;
import net.pelmevia.wps.xmltaskapi.xmlclasses.PouTask;
import net.pelmevia.wps.xmltaskfilesupport.file.TaskController;
import net.pelmevia.wps.xmltaskfilesupport.file.TaskDataObject;
import net.pelmevia.wps.xmltagsandvariablesapi.view.VariablesEditPanel;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.cookies.SaveCookie;
import org.openide.loaders.DataObject;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;

/**
 * Builds the widgets once, fills them from the stored task in load, and from then on turns each
 * widget event into a fresh PouTask through readTask, which changed hands to the controller to
 * check and keep as the edited task. The loading flag separates the two directions, so filling
 * widgets raises no edit. A listener on the data object, attached only while the window is open,
 * bolds the title while modified and closes the window when the file becomes invalid. canClose
 * asks what to do with unsaved edits, and open keeps one window per data object.
 */
public final class TaskEditorTopComponent extends TopComponent {

    private final TaskDataObject dataObject;
    private final TaskController controller;
    /**
     * Created in the constructor, added in componentOpened and removed in componentClosed, so a
     * closed window receives no events.
     */
    private final PropertyChangeListener dataListener;

    /**
     * Filled in initComponents with the modes the controller offers; load adds the task's own mode
     * when it is not among them.
     */
    private final JComboBox<TASK_MODE> mode = new JComboBox<>();
    private final JSpinner priority = spinner();
    private final JCheckBox watchdog = new JCheckBox(text("LBL_Watchdog"));
    private final JSpinner watchdogTime = spinner();
    private final JSpinner sensitivity = spinner();

    /**
     * One card per mode, keyed by the TASK_MODE name; the mode combo's listener and load switch
     * between them.
     */
    private final CardLayout cards = new CardLayout();
    private final JPanel cardPanel = new JPanel(cards);

    private final JSpinner interval = spinner();
    private final JSpinner startDelay = spinner();
    private final JComboBox<String> cyclicSystemVariable = new JComboBox<>();

    private final EventPanel eventPanel = new EventPanel();
    private final EventGlobalsPanel eventGlobals = new EventGlobalsPanel();

    private final ExtEventPanel extEventPanel = new ExtEventPanel();

    private final JComboBox<COUNT_SRC> countSource = new JComboBox<>(COUNT_SRC.values());
    /**
     * countVariable, presetVariable and restartVariable are made editable, so a typed reference
     * such as tag[2] or tag.member can be entered and is resolved by the controller's isVariable.
     */
    private final JComboBox<String> countVariable = new JComboBox<>();
    private final JComboBox<String> presetVariable = new JComboBox<>();
    private final JComboBox<String> restartVariable = new JComboBox<>();
    private final JComboBox<String> countSystemVariable = new JComboBox<>();

    private final SystemTaskPanel systemPanel = new SystemTaskPanel();

    private final TaskPanel taskPanel = new TaskPanel();

    /**
     * Set while the widgets are filled from the task, so that filling is no edit.
     */
    private boolean loading;

    private TaskEditorTopComponent(TaskDataObject dataObject) {
        this.dataObject = dataObject;
        this.controller = dataObject.getController();
        setName(dataObject.getPrimaryFile().getName());
        setToolTipText(dataObject.getPrimaryFile().getPath());
        // The node's lookup is the data object's, so with it activated the IDE's Save action can
        // find the SaveCookie while this window has focus.
        setActivatedNodes(new org.openide.nodes.Node[]{dataObject.getNodeDelegate()});
        initComponents();
        // Fills from the stored task of the controller, not from an edited one it may hold.
        load(controller.getPouTask());
        // Updates are posted to the Swing event thread because property changes of the data object
        // may arrive on another thread.
        dataListener = evt -> {
            if (DataObject.PROP_MODIFIED.equals(evt.getPropertyName()) || DataObject.PROP_NAME.equals(evt.getPropertyName())) {
                java.awt.EventQueue.invokeLater(this::updateName);
            } else if (DataObject.PROP_VALID.equals(evt.getPropertyName()) && !dataObject.isValid()) {
                // the file was deleted
                java.awt.EventQueue.invokeLater(this::close);
            }
        };
    }

    @Override
    protected void componentOpened() {
        super.componentOpened();
        // updateName then shows the modified state the object has at opening.
        dataObject.addPropertyChangeListener(dataListener);
        updateName();
    }

    @Override
    protected void componentClosed() {
        dataObject.removePropertyChangeListener(dataListener);
        super.componentClosed();
    }

    /**
     * Opens the editor of the task file, or brings its open one to front.
     */
    public static void open(TaskDataObject dataObject) {
        // Compares data objects by identity, so each file has at most one editor window.
        for (TopComponent tc : TopComponent.getRegistry().getOpened()) {
            if (tc instanceof TaskEditorTopComponent && ((TaskEditorTopComponent) tc).dataObject == dataObject) {
                tc.requestActive();
                return;
            }
        }
        TaskEditorTopComponent tc = new TaskEditorTopComponent(dataObject);
        tc.open();
        tc.requestActive();
    }

    @Override
    public int getPersistenceType() {
        // The window is kept out of the saved window layout and is not restored at startup.
        return PERSISTENCE_NEVER;
    }

    private void updateName() {
        String name = dataObject.getPrimaryFile().getName();
        setDisplayName(name);
        // Bold HTML marks unsaved edits; null makes the title fall back to the plain display name.
        setHtmlDisplayName(dataObject.isModified() ? "<html><b>" + name + "</b>" : null);
    }

    /**
     * Unsaved changes are saved, dropped or keep the window open, as the user answers.
     */
    @Override
    public boolean canClose() {
        // A file with no unsaved edits, or one no longer valid, closes at once without asking.
        if (!dataObject.isModified() || !dataObject.isValid()) {
            return true;
        }
        NotifyDescriptor question = new NotifyDescriptor.Confirmation(
                NbBundle.getMessage(TaskEditorTopComponent.class, "MSG_SaveChanges", dataObject.getPrimaryFile().getNameExt()),
                NotifyDescriptor.YES_NO_CANCEL_OPTION);
        Object answer = DialogDisplayer.getDefault().notify(question);
        if (answer == NotifyDescriptor.YES_OPTION) {
            // The SaveCookie is present only while modified; its save may still refuse the task
            // and leave the object modified.
            SaveCookie save = dataObject.getLookup().lookup(SaveCookie.class);
            try {
                if (save != null) {
                    save.save();
                }
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
            // The window stays open when the check refused the task or an IOException was caught,
            // since the object is still modified then.
            return !dataObject.isModified();
        } else if (answer == NotifyDescriptor.NO_OPTION) {
            // NO drops the edited task through the controller, which clears the modified flag and
            // so the SaveCookie.
            controller.discard();
            return true;
        }
        // CANCEL, or a dialog closed without an answer, keeps the window open.
        return false;
    }

    private void initComponents() {
        // START, STOP and modes the device cannot configure are left out here; load may add the
        // task's own mode.
        for (TASK_MODE m : controller.getTaskModes()) {
            mode.addItem(m);
        }

        JPanel general = new JPanel(new FlowLayout(FlowLayout.LEADING));
        general.setBorder(BorderFactory.createTitledBorder(text("LBL_General")));
        general.add(new JLabel(text("LBL_Mode")));
        general.add(mode);
        general.add(new JLabel(text("LBL_Priority")));
        general.add(priority);
        general.add(watchdog);
        general.add(new JLabel(text("LBL_WatchdogTime")));
        general.add(watchdogTime);
        general.add(new JLabel(text("LBL_Sensitivity")));
        general.add(sensitivity);

        JPanel cyclic = new JPanel(new GridBagLayout());
        cyclic.setBorder(BorderFactory.createTitledBorder(text("LBL_Cyclic")));
        addRow(cyclic, 0, "LBL_Interval", interval);
        addRow(cyclic, 1, "LBL_StartDelay", startDelay);
        addRow(cyclic, 2, "LBL_SystemVariable", cyclicSystemVariable);
        addFiller(cyclic);

        eventPanel.setVariablesPanel(new VariablesEditPanel());
        JButton select = new JButton(text("LBL_SelectVariable"));
        // Copies the variable picked in the active tab of the global picker into the event panel;
        // changed is called so the pick counts as an edit, and nothing happens when the tab has no
        // selection.
        select.addActionListener(e -> {
            String variable = eventGlobals.getSelectedTab().getVariable();
            if (variable != null) {
                eventPanel.getEventPanel().setSelectedVariable(variable);
                changed();
            }
        });
        JPanel selectPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        selectPanel.add(select);
        JPanel event = new JPanel(new BorderLayout());
        event.add(eventPanel, BorderLayout.WEST);
        event.add(selectPanel, BorderLayout.CENTER);
        event.add(eventGlobals, BorderLayout.EAST);

        JPanel count = new JPanel(new GridBagLayout());
        count.setBorder(BorderFactory.createTitledBorder(text("LBL_Count")));
        addRow(count, 0, "LBL_CountSource", countSource);
        addRow(count, 1, "LBL_CountVariable", countVariable);
        addRow(count, 2, "LBL_PresetVariable", presetVariable);
        addRow(count, 3, "LBL_RestartVariable", restartVariable);
        addRow(count, 4, "LBL_SystemVariable", countSystemVariable);
        addFiller(count);
        // Editable so a reference can be typed that is not in the tag list; getText later reads
        // the typed text.
        for (JComboBox<String> combo : List.of(countVariable, presetVariable, restartVariable)) {
            combo.setEditable(true);
        }

        JPanel freewheeling = new JPanel(new FlowLayout(FlowLayout.LEADING));
        freewheeling.add(new JLabel(text("LBL_Freewheeling")));

        // Card names are the TASK_MODE names, used by the mode listener and by load; the
        // freewheeling card only shows a label since that mode has no settings.
        cardPanel.add(cyclic, TASK_MODE.CYCLIC.name());
        cardPanel.add(event, TASK_MODE.EVENT.name());
        cardPanel.add(extEventPanel, TASK_MODE.EXT_EVENT.name());
        cardPanel.add(count, TASK_MODE.COUNT.name());
        cardPanel.add(systemPanel, TASK_MODE.SYSTEM.name());
        cardPanel.add(freewheeling, TASK_MODE.FREEWHEELING.name());

        JPanel content = new JPanel();
        content.setLayout(new BoxLayout(content, BoxLayout.PAGE_AXIS));
        general.setAlignmentX(Component.LEFT_ALIGNMENT);
        cardPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        taskPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        content.add(general);
        content.add(cardPanel);
        content.add(taskPanel);
        setLayout(new BorderLayout());
        add(new JScrollPane(content), BorderLayout.CENTER);

        // Only switches the card; the edit itself is recorded by the listener watch adds to the
        // same combo as part of the general panel.
        mode.addActionListener(e -> {
            if (mode.getSelectedItem() != null) {
                cards.show(cardPanel, ((TASK_MODE) mode.getSelectedItem()).name());
            }
        });
        // The checkbox also gets watch's listener, so a toggle both enables its two spinners and
        // records an edit.
        watchdog.addActionListener(e -> enableWatchdog());
        // The program panel and the global picker are not watched: the program list reports
        // through PROP_MAIN, and a pick only counts through the Select button.
        for (Component c : new Component[]{general, cyclic, eventPanel, extEventPanel, count, systemPanel}) {
            watch(c);
        }
        taskPanel.addPropertyChangeListener(TaskPanel.PROP_MAIN, this::changed);
        // Switching picker tab reloads every tab from the current global variables.
        eventGlobals.addPropertyChangeListener(EventGlobalsPanel.PROP_TAB, evt -> loadVariableTabs());
    }

    /**
     * Every change of a widget of the container is an edit of the task.
     */
    private void watch(Component c) {
        // Recurses through every container so widgets in nested panels are covered; a JSpinner is
        // not descended into because its change listener already reports the value its inner text
        // field edits.
        if (c instanceof JComboBox) {
            ((JComboBox<?>) c).addActionListener(e -> changed());
        } else if (c instanceof AbstractButton) {
            ((AbstractButton) c).addActionListener(e -> changed());
        } else if (c instanceof JSpinner) {
            ((JSpinner) c).addChangeListener(e -> changed());
        } else if (c instanceof JTextComponent) {
            ((JTextComponent) c).getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(DocumentEvent e) {
                    // Every insert or removal counts, so typing a name raises one edit per
                    // character.
                    changed();
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    changed();
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    changed();
                }
            });
        }
        if (c instanceof Container && !(c instanceof JSpinner)) {
            for (Component child : ((Container) c).getComponents()) {
                watch(child);
            }
        }
    }

    /**
     * Adapter that lets a PropertyChangeListener method reference reach changed().
     */
    private void changed(PropertyChangeEvent evt) {
        changed();
    }

    private void changed() {
        // load sets loading, so filling the widgets neither checks nor marks the file modified.
        if (loading) {
            return;
        }
        // Builds a whole new task from all widgets on each change rather than patching one field;
        // the message of check, or null, is shown, and the task is kept as edited even when
        // refused, so the file turns modified either way.
        PouTask task = readTask();
        taskPanel.setMessage(controller.check(task));
        controller.edit(task);
    }

    private void enableWatchdog() {
        watchdogTime.setEnabled(watchdog.isSelected());
        sensitivity.setEnabled(watchdog.isSelected());
    }

    /**
     * Fills the widgets from the task, the lists from the device and the resource.
     */
    private void load(PouTask task) {
        // loading is reset in finally, so an exception while filling does not leave the editor
        // ignoring later edits.
        loading = true;
        try {
            // valueOf throws IllegalArgumentException when the stored type names no TASK_MODE.
            TASK_MODE taskMode = TASK_MODE.valueOf(task.getType());
            // A stored mode the device no longer offers is still added so the combo can show it;
            // the cast holds because the combo keeps its default model.
            if (((javax.swing.DefaultComboBoxModel<TASK_MODE>) mode.getModel()).getIndexOf(taskMode) < 0) {
                mode.addItem(taskMode);
            }
            mode.setSelectedItem(taskMode);
            cards.show(cardPanel, taskMode.name());
            priority.setValue(task.getPriority());
            watchdog.setSelected(task.getWatchdog().isSelected());
            watchdogTime.setValue(task.getWatchdog().getTime());
            sensitivity.setValue(task.getWatchdog().getSensitivity());
            enableWatchdog();

            // Only the current mode's widget gets the task's system variable; the others select
            // the empty entry, which readTask ignores for them anyway.
            String systemVariable = task.getSystemVariable() == null ? "" : task.getSystemVariable();

            interval.setValue(task.getCyclic().getTimeInterval());
            startDelay.setValue(task.getCyclic().getStartDelay());
            setItems(cyclicSystemVariable, systemVariables(TASK_MODE.CYCLIC));
            cyclicSystemVariable.setSelectedItem(taskMode == TASK_MODE.CYCLIC ? systemVariable : "");

            eventPanel.getEventPanel().setSelectedVariable(task.getEvent().getVariable());
            eventPanel.setSystemVariables(systemVariables(TASK_MODE.EVENT));
            eventPanel.setSystemVariable(taskMode == TASK_MODE.EVENT ? systemVariable : "");
            loadVariableTabs();

            extEventPanel.setExtEvent(ExtEventPanel.TASK_EXT_EVENT.valueOf(task.getExtEvent().getOption(), ExtEventPanel.TASK_EXT_EVENT.DI01.name()));
            extEventPanel.setSystemVariables(systemVariables(TASK_MODE.EXT_EVENT));
            extEventPanel.setSystemVariable(taskMode == TASK_MODE.EXT_EVENT ? systemVariable : "");

            // COUNT_SRC.valueOf throws for a source name that is not a constant.
            countSource.setSelectedItem(COUNT_SRC.valueOf(task.getCount().getOption()));
            // One tag list is read once and given to all three count combos.
            String[] tags = globalTags();
            setItems(countVariable, tags);
            setItems(presetVariable, tags);
            setItems(restartVariable, tags);
            // Writes the editor text as well as the selection, since getText reads the editor and
            // not the selected item.
            setText(countVariable, task.getCount().getCountVariable());
            setText(presetVariable, task.getCount().getPresetVariable());
            setText(restartVariable, task.getCount().getRestartVariable());
            setItems(countSystemVariable, systemVariables(TASK_MODE.COUNT));
            countSystemVariable.setSelectedItem(taskMode == TASK_MODE.COUNT ? systemVariable : "");

            systemPanel.setSystem(SystemTaskPanel.TASK_SYSTEM.valueOf(task.getTaskSystem().getOption()));
            systemPanel.setSystemVariables(systemVariables(TASK_MODE.SYSTEM));
            systemPanel.setSystemVariable(taskMode == TASK_MODE.SYSTEM ? systemVariable : "");

            // Each program tab is refilled from its resource folder, then every program the task
            // runs moves from its tab to the selected list in the task's order; a path whose
            // folder has no tab still enters the selected list.
            taskPanel.clearSelectedList();
            for (TaskPanel.POU_TYPES type : TaskPanel.POU_TYPES.values()) {
                TaskGroupTab tab = taskPanel.getList(type.folder);
                tab.removeAllElements();
                for (String program : controller.getPrograms(type.folder, type.extension)) {
                    tab.addItem(program);
                }
            }
            for (Path path : task.getPaths()) {
                taskPanel.addSelectedElement(path.getFolder(), path.getFileName());
                TaskGroupTab tab = taskPanel.getList(path.getFolder());
                if (tab != null) {
                    tab.removeItem(path.getFileName());
                }
            }
            // A freshly loaded task shows no message; the first edit brings the check's result.
            taskPanel.setMessage(null);
            updateName();
        } finally {
            loading = false;
        }
    }

    /**
     * The global variables of each group in the tabs of the event variable picker.
     */
    private void loadVariableTabs() {
        // Each tab gets the tags of its EnumGroup, mapped by group(), as a new array.
        for (EventGlobalsPanel.GLOBAL_TYPES type : EventGlobalsPanel.GLOBAL_TYPES.values()) {
            List<String> tags = new ArrayList<>();
            for (VARIABLE variable : controller.getGlobalVariables().getVariablesList(group(type))) {
                tags.add(variable.getTag());
            }
            eventGlobals.getVariableTab(type).setVariables(tags.toArray(new String[tags.size()]));
        }
    }

    private static EnumGroup group(EventGlobalsPanel.GLOBAL_TYPES type) {
        switch (type) {
            case GLOBAL_RET:
                return EnumGroup.GLOBAL_RETAIN;
            case SYSTEM:
                return EnumGroup.GLOBAL_SYSTEM;
            case IO:
                return EnumGroup.GLOBAL_IO;
            case NETWORK:
                return EnumGroup.GLOBAL_NETWORK;
            // Any other GLOBAL_TYPES value falls back to EnumGroup.GLOBAL.
            default:
                return EnumGroup.GLOBAL;
        }
    }

    /**
     * The task as the widgets show it. Each mode keeps its settings, whatever mode is chosen.
     */
    private PouTask readTask() {
        // Starts from a new PouTask, so anything the widgets do not hold keeps the PouTask
        // defaults.
        PouTask task = new PouTask();
        TASK_MODE taskMode = (TASK_MODE) mode.getSelectedItem();
        task.setType(taskMode.name());
        task.setPriority(((Number) priority.getValue()).intValue());
        task.getWatchdog().setSelected(watchdog.isSelected());
        task.getWatchdog().setTime(((Number) watchdogTime.getValue()).intValue());
        task.getWatchdog().setSensitivity(((Number) sensitivity.getValue()).intValue());

        // Settings of every mode are read, not only the chosen one's, so switching modes back and
        // forth loses nothing.
        task.getCyclic().setTimeInterval(((Number) interval.getValue()).intValue());
        task.getCyclic().setStartDelay(((Number) startDelay.getValue()).intValue());
        task.getEvent().setVariable(orNull(eventPanel.getVariable()));
        task.getExtEvent().setOption(extEventPanel.getExtEvent().name());
        task.getCount().setOption(((COUNT_SRC) countSource.getSelectedItem()).name());
        task.getCount().setCountVariable(orNull(getText(countVariable)));
        task.getCount().setPresetVariable(orNull(getText(presetVariable)));
        task.getCount().setRestartVariable(orNull(getText(restartVariable)));
        task.getTaskSystem().setOption(systemPanel.getSystem().name());

        // The system variable comes only from the chosen mode's widget; FREEWHEELING leaves it
        // null.
        switch (taskMode) {
            case CYCLIC:
                task.setSystemVariable(orNull((String) cyclicSystemVariable.getSelectedItem()));
                break;
            case EVENT:
                task.setSystemVariable(orNull(eventPanel.getSystemVariable()));
                break;
            case EXT_EVENT:
                task.setSystemVariable(orNull(extEventPanel.getSystemVariable()));
                break;
            case COUNT:
                task.setSystemVariable(orNull((String) countSystemVariable.getSelectedItem()));
                break;
            case SYSTEM:
                task.setSystemVariable(orNull(systemPanel.getSystemVariable()));
                break;
            default:
                break;
        }

        // Entries read as folder.name: ladderdiagram.main gives folder ladderdiagram, file main
        // and the tab's extension. The split is at the first dot, so dots later in the name stay
        // in it, and a folder without a tab gets an empty extension.
        for (int i = 0; i < taskPanel.getSelectedList().getSize(); i++) {
            String element = taskPanel.getSelectedList().getElementAt(i);
            int dot = element.indexOf('.');
            String folder = element.substring(0, dot);
            TaskGroupTab tab = taskPanel.getList(folder);
            task.getPaths().add(new Path(folder, element.substring(dot + 1), tab == null ? "" : tab.getExtension()));
        }
        return task;
    }

    /**
     * The system variables of the mode, after an empty entry for none.
     */
    private String[] systemVariables(TASK_MODE taskMode) {
        // The empty first entry stands for none; orNull turns it back into null when the task is
        // read.
        List<String> names = new ArrayList<>();
        names.add("");
        names.addAll(List.of(controller.getSystemVariables(taskMode)));
        return names.toArray(new String[names.size()]);
    }

    private String[] globalTags() {
        List<String> tags = new ArrayList<>();
        for (VARIABLE variable : controller.getGlobalVariables().getVARIABLE()) {
            tags.add(variable.getTag());
        }
        return tags.toArray(new String[tags.size()]);
    }

    private static void setItems(JComboBox<String> combo, String[] items) {
        combo.removeAllItems();
        for (String item : items) {
            combo.addItem(item);
        }
    }

    /**
     * Reads the editor's text, which on an editable combo holds typed text even before it becomes
     * the selected item.
     */
    private static String getText(JComboBox<String> combo) {
        return ((JTextComponent) combo.getEditor().getEditorComponent()).getText();
    }

    private static void setText(JComboBox<String> combo, String text) {
        combo.setSelectedItem(text == null ? "" : text);
        ((JTextComponent) combo.getEditor().getEditorComponent()).setText(text == null ? "" : text);
    }

    /**
     * Blank or whitespace-only text becomes null; other text is trimmed, so " tag " becomes "tag".
     */
    private static String orNull(String text) {
        return text == null || text.trim().isEmpty() ? null : text.trim();
    }

    /**
     * Label in column 0 and field in column 1, stretched horizontally, on the given row.
     */
    private static void addRow(JPanel panel, int row, String label, Component field) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(2, 4, 2, 4);
        panel.add(new JLabel(text(label)), c);
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(field, c);
    }

    /**
     * Keeps the rows of the panel at its top left.
     */
    private static void addFiller(JPanel panel) {
        // Sits in column 2, row 99, beyond every real row, and its weights take all spare space.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 2;
        c.gridy = 99;
        c.weightx = 1;
        c.weighty = 1;
        panel.add(new JPanel(), c);
    }

    /**
     * A spinner of whole numbers with no bounds: a value out of range is refused by the check.
     */
    private static JSpinner spinner() {
        // Null minimum and maximum leave the model unbounded; the step is 1 and the field is six
        // columns wide.
        JSpinner spinner = new JSpinner(new SpinnerNumberModel(Integer.valueOf(0), null, null, Integer.valueOf(1)));
        ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setColumns(6);
        return spinner;
    }

    private static String text(String key) {
        return NbBundle.getMessage(TaskEditorTopComponent.class, key);
    }
}
