/*
 * Swing panel for choosing and ordering POUs. Each POU_TYPES constant gets one TaskGroupTab that
 * holds the available names, and the right-hand list holds the chosen entries as "folder.name"
 * strings in their chosen order. The panel listens to its own four buttons and to every list.
 * valueChanged enables the buttons from the current selections, and actionPerformed calls one move
 * routine and then fires PROP_MAIN so an outside listener can sync. Tab position equals enum
 * ordinal, which getList depends on, and the ordered result is read through getSelectedList.
 */
package net.pelmevia.wps.xmltaskfilesupport.file.view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.LayoutStyle;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

/**
 * Task configuration panel.
 */
public class TaskPanel extends JPanel implements ActionListener, ListSelectionListener {

    /**
     * The property name used to sync changes.
     */
    public static final String PROP_MAIN = "PropMain";

    /**
     * Possible POU types.
     */
    public enum POU_TYPES {
        /**
         * The substring drops the leading dot: ".xdd" from index 1 to length 4 gives "xdd", which
         * matches the dotless form of ST's extension. Each extension is handed to its tab through
         * setExtension in the constructor.
         */
        LADDER("ladderdiagram", ".xdd".substring(1, ".xdd".length())),
        ST("st_program", "stp");

        /**
         * The POU directory name.
         */
        public String folder;

        /**
         * The POU extension.
         */
        public String extension;

        /**
         * Enum constructor.
         *
         * @param folder    The POU directory name.
         * @param extension The POU extension.
         */
        private POU_TYPES(String folder, String extension) {
            this.folder = folder;
            this.extension = extension;
        }
    }

    /**
     * This same object is installed as jList2's model, so every chosen entry lives here. moveUp
     * and moveDown reach it through jList2.getModel() with a cast, which holds only while this
     * model stays installed.
     */
    private DefaultListModel<String> defaultListModel = null;

    /**
     * Creates new form.
     */
    public TaskPanel() {
        // Must run first, because it creates every component that the lines below wire up.
        initComponents();

        defaultListModel = new DefaultListModel<>();
        jList2.setModel(defaultListModel);

        // All four buttons report to actionPerformed, which tells them apart by event source.
        jButton1.addActionListener(this);
        jButton2.addActionListener(this);
        jButton3.addActionListener(this);
        jButton4.addActionListener(this);

        jList2.addListSelectionListener(this);

        // Tabs are added in values() order, so tab index i always equals ordinal i; getList
        // depends on this. Each tab's list also reports to valueChanged, where any source other
        // than jList2 toggles jButton1.
        for (POU_TYPES t : POU_TYPES.values()) {
            TaskGroupTab groupTab = new TaskGroupTab();

            groupTab.setExtension(t.extension);
            groupTab.setGroup(t.folder);

            jTabbedPane1.add(t.folder, groupTab);
            groupTab.getGroupList().addListSelectionListener(this);
        }
    }

    /**
     * Used to identify this panel on navigator.
     */
    @Override
    public String getName() {
        // The label comes from the TaskPanel.name key in this class's resource bundle.
        return NbBundle.getMessage(TaskPanel.class, "TaskPanel.name"); // NOI18N
    }

    /**
     * Gets the list of POUs for a POU type.
     *
     * @param group The POU type.
     * @return The list of POUs.
     */
    public TaskGroupTab getList(String group) {

        // Linear search over the enum. For example, "st_program" matches ST, ordinal 1, so the
        // second tab is returned. A group that matches no folder yields null.
        for (POU_TYPES t : POU_TYPES.values()) {
            if (t.folder.equals(group)) {
                return (TaskGroupTab) jTabbedPane1.getComponentAt(t.ordinal());
            }
        }
        return null;
    }

    /**
     * Clears selected POUs list.
     */
    public void clearSelectedList() {
        // Only the chosen list is emptied; its entries are not returned to their tabs.
        defaultListModel.clear();
    }

    /**
     * Get the selected POUs list model.
     *
     * @return the selected POUs list model.
     */
    public ListModel<String> getSelectedList() {
        // Returns the live model, with entries in the order the user arranged them.
        return jList2.getModel();
    }

    /**
     * Adds a POU ins the selected list.
     *
     * @param folder The POU folder name.
     * @param name   The POU name.
     * @return The POU added on list.
     */
    public String addSelectedElement(String folder, String name) {
        // For example, folder "ladderdiagram" and name "main" give "ladderdiagram.main".
        // moveSelectionRange later splits this string at its first dot to send it back to the
        // right tab.
        String element = folder + "." + name;
        defaultListModel.addElement(element);
        return element;
    }

    /**
     * Removes a POU from its list and adds it to slected list.
     */
    private void moveOptionRange() {
        String name;
        TaskGroupTab taskGroupTab;

        // Works on whichever tab is currently showing, using the indices selected in that tab's
        // list.
        int index = jTabbedPane1.getSelectedIndex();
        taskGroupTab = (TaskGroupTab) jTabbedPane1.getComponentAt(index);

        int[] indices = taskGroupTab.getSelectedIndices();

        if (indices != null) {
            // Each pass reads the element at the first selected index and appends it with the
            // tab's group as folder. It then removes that element from the tab by name.
            for (int i : indices) {

                name = taskGroupTab.getGroupList().getModel().getElementAt(indices[0]);
                addSelectedElement(taskGroupTab.getGroup(), name);
                taskGroupTab.removeItem(name);

            }
        }

        jList2.setSelectedIndex(defaultListModel.getSize() - 1);
    }

    /**
     * Removes a POU from its selected list and adds it to proper POU list.
     */
    private void moveSelectionRange() {
        String name;
        String folderName;
        String fileName;

        TaskGroupTab taskGroupTab = null;

        int index;

        // jList2 allows only one contiguous interval, so these indices are consecutive.
        int[] indices = jList2.getSelectedIndices();
        if (indices != null) {

            for (int i : indices) {
                // Reading indices[0] on every pass works because removing that element shifts the
                // next selected one into its place. For example, with entries 1..3 of 5 selected,
                // each of the three passes takes and removes index 1.
                name = defaultListModel.getElementAt(indices[0]);

                // The split is at the first dot, and no POU folder name contains one, so dots in
                // the file part survive: "st_program.a.b" splits into "st_program" and "a.b".
                // Every entry must therefore contain a dot.
                index = name.indexOf('.');

                folderName = name.substring(0, index);
                fileName = name.substring(index + 1);

                // The prefix must be one of the POU_TYPES folders, because getList returns null
                // for anything else.
                taskGroupTab = getList(folderName);
                taskGroupTab.addItem(fileName);
                defaultListModel.removeElementAt(indices[0]);
            }

            // Switches to the tab that received the last moved entry, so the user sees where it
            // went.
            jTabbedPane1.setSelectedComponent(taskGroupTab);

        }

        // Selects the last remaining entry of the chosen list.
        index = defaultListModel.getSize();

        jList2.setSelectedIndex(index - 1);
    }

    /**
     * Moves one POU up on the selected POU list.
     */
    private void moveUp() {

        DefaultListModel<String> defaultListModel2;
        int index;
        String o;

        defaultListModel2 = (DefaultListModel<String>) jList2.getModel();

        // The index must be above 0; valueChanged enables jButton3 only in that case. For example,
        // with [a,b,c] and index 2: removing c gives [a,b], inserting at 1 gives [a,c,b], and
        // index 1 is selected so the moved entry stays highlighted.
        index = jList2.getSelectedIndex();

        o = defaultListModel2.get(index);
        defaultListModel2.removeElementAt(index);
        defaultListModel2.add(index - 1, o);

        jList2.setSelectedIndex(index - 1);
    }

    /**
     * Moves a POU down on the selected POU list.
     */
    private void moveDown() {

        DefaultListModel<String> defaultListModel2;
        int index;
        String o;

        defaultListModel2 = (DefaultListModel<String>) jList2.getModel();

        // The index must be below size-1; valueChanged enables jButton4 only in that case. For
        // example, with [a,b,c] and index 0: removing a gives [b,c], inserting at 1 gives [b,a,c],
        // and index 1 is selected.
        index = jList2.getSelectedIndex();


        o = defaultListModel2.get(index);
        defaultListModel2.removeElementAt(index);
        defaultListModel2.add(index + 1, o);

        jList2.setSelectedIndex(index + 1);
    }

    /**
     * Write a warning message.
     *
     * @param message The message.
     */
    public void setMessage(String message) {

        // A null or empty message clears both the icon and the text. Otherwise the warning icon is
        // loaded from its resource path and shown beside the text in black.
        if (message == null || message.isEmpty()) {
            jLabel1.setIcon(null);
            jLabel1.setText("");
        } else {
            jLabel1.setForeground(Color.BLACK);
            jLabel1.setIcon(new ImageIcon(ImageUtilities.loadImage(
                    "net/pelmevia/wps/wpsutilities/resources/warning.png")));
            jLabel1.setText(message);
        }
    }


    /**
     * This method is called from within the constructor to initialize the form.
     */

    private void initComponents() {

        // Every component must exist before the layout below refers to it. All four buttons start
        // disabled until valueChanged sees a selection.
        jPanel2 = new JPanel();
        jTabbedPane1 = new JTabbedPane();
        jButton1 = new JButton();
        jButton2 = new JButton();
        jButton3 = new JButton();
        jButton4 = new JButton();
        jScrollPane2 = new JScrollPane();
        jList2 = new JList<>();
        jLabel2 = new JLabel();
        jLabel1 = new JLabel();

        setMinimumSize(new Dimension(520, 300));
        setPreferredSize(new Dimension(520, 350));

        jPanel2.setName("jPanel2"); // NOI18N

        jTabbedPane1.setMaximumSize(new Dimension(520, 400));
        jTabbedPane1.setMinimumSize(new Dimension(520, 400));
        jTabbedPane1.setName("jTabbedPane1"); // NOI18N
        jTabbedPane1.setPreferredSize(new Dimension(520, 400));

        jButton1.setText(NbBundle.getMessage(TaskPanel.class, "TaskPanel.jButton1.text")); // NOI18N
        jButton1.setEnabled(false);
        jButton1.setName("jButton1"); // NOI18N

        jButton2.setText(NbBundle.getMessage(TaskPanel.class, "TaskPanel.jButton2.text")); // NOI18N
        jButton2.setEnabled(false);
        jButton2.setName("jButton2"); // NOI18N

        jButton3.setText(NbBundle.getMessage(TaskPanel.class, "TaskPanel.jButton3.text")); // NOI18N
        jButton3.setEnabled(false);
        jButton3.setName("jButton3"); // NOI18N

        jButton4.setText(NbBundle.getMessage(TaskPanel.class, "TaskPanel.jButton4.text")); // NOI18N
        jButton4.setEnabled(false);
        jButton4.setName("jButton4"); // NOI18N

        jScrollPane2.setMaximumSize(new Dimension(150, 250));
        jScrollPane2.setMinimumSize(new Dimension(520, 400));
        jScrollPane2.setPreferredSize(new Dimension(520, 400));

        // Single-interval selection is what lets moveSelectionRange keep removing at the first
        // selected index.
        jList2.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        jList2.setName("jList2"); // NOI18N
        jScrollPane2.setViewportView(jList2);

        jLabel2.setText(NbBundle.getMessage(TaskPanel.class, "TaskPanel.jLabel2.text")); // NOI18N

        jLabel1.setText(NbBundle.getMessage(TaskPanel.class, "TaskPanel.jLabel1.text")); // NOI18N

        // The inner layout places the tabs, then a column of the four buttons, then jLabel2 above
        // the chosen list. jLabel1 spans the bottom as the message line.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(jPanel2Layout
                .createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(
                        jPanel2Layout.createSequentialGroup().addContainerGap()
                                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                                                Short.MAX_VALUE)
                                        .addGroup(jPanel2Layout.createSequentialGroup()
                                                .addComponent(jTabbedPane1, GroupLayout.PREFERRED_SIZE, 167,
                                                        Short.MAX_VALUE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(jButton1, GroupLayout.DEFAULT_SIZE, 117,
                                                                Short.MAX_VALUE)
                                                        .addComponent(jButton2, GroupLayout.DEFAULT_SIZE, 117,
                                                                Short.MAX_VALUE)
                                                        .addComponent(jButton3, GroupLayout.DEFAULT_SIZE, 117,
                                                                Short.MAX_VALUE)
                                                        .addComponent(jButton4, GroupLayout.DEFAULT_SIZE, 117,
                                                                Short.MAX_VALUE))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(jLabel2).addComponent(
                                                        jScrollPane2, GroupLayout.PREFERRED_SIZE, 204,
                                                        GroupLayout.PREFERRED_SIZE))))
                                .addContainerGap()));
        jPanel2Layout
                .setVerticalGroup(jPanel2Layout
                        .createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(
                                jPanel2Layout
                                        .createSequentialGroup()
                                        .addContainerGap()
                                        .addGroup(jPanel2Layout
                                                .createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                .addComponent(jTabbedPane1, GroupLayout.Alignment.LEADING,
                                                        GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                                                .addGroup(GroupLayout.Alignment.LEADING,
                                                        jPanel2Layout.createSequentialGroup().addGap(3, 3, 3)
                                                                .addComponent(jLabel2)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addGroup(jPanel2Layout
                                                                        .createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                        .addGroup(
                                                                                jPanel2Layout.createSequentialGroup()
                                                                                        .addComponent(jButton1)
                                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                                        .addComponent(jButton2)
                                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                                        .addComponent(jButton3)
                                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                                        .addComponent(jButton4))
                                                                        .addComponent(jScrollPane2,
                                                                                GroupLayout.PREFERRED_SIZE, 196,
                                                                                Short.MAX_VALUE)))).addPreferredGap(
                        LayoutStyle.ComponentPlacement.RELATED).addComponent(
                        jLabel1, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                                        .addGap(7, 7, 7)));

        // The outer layout wraps jPanel2 with fixed gaps of 42 above and 67 below.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jPanel2,
                        GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                layout.createSequentialGroup().addGap(42, 42, 42).addComponent(
                        jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                       .addGap(67, 67, 67)));
    }

    /**
     * Tasks depend on selected items list. So the panel has to be able to identify what list has been
     * changed and update the buttons status.
     *
     * @param e The event carrying the list that originated the generation of the event.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {

        // Lists are told apart by event source. For example, with three entries and index 2
        // selected, jButton3 is enabled (2 > 0) but jButton4 is not (2 < 2 is false). A multi-row
        // selection disables both reorder buttons, since moveUp and moveDown move only one index.
        if (e.getSource().equals(jList2)) {
            jButton2.setEnabled((jList2.getSelectedIndices().length > 0));
            jButton3.setEnabled((jList2.getSelectedIndices().length == 1) && (jList2.getModel().getSize() > 1)
                    && (jList2.getMinSelectionIndex() > 0));
            jButton4.setEnabled((jList2.getSelectedIndices().length == 1) && (jList2.getModel().getSize() > 1)
                    && (jList2.getMinSelectionIndex() < (jList2.getModel().getSize() - 1)));
        } else {
            // Any other source is one of the tab lists registered in the constructor, so jButton1
            // reflects whichever list fired last.
            JList<String> list = (JList<String>) e.getSource();
            jButton1.setEnabled((list.getSelectedIndices().length > 0));
        }
    }

    /**
     * Allow to tell what list the user is currently handling.
     *
     * @param e The event that has generated the button click.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // After any click, PROP_MAIN is fired with old value false and new value true. Because the
        // values differ, listeners are notified every time, even when the source matches no
        // branch.
        if (e.getSource().equals(jButton1)) {
            moveOptionRange();
        } else if (e.getSource().equals(jButton2)) {
            moveSelectionRange();
        } else if (e.getSource().equals(jButton3)) {
            moveUp();
        } else if (e.getSource().equals(jButton4)) {
            moveDown();
        }

        // Sync the project changes.
        firePropertyChange(PROP_MAIN, false, true);
    }

    // Variables declaration
    private JButton jButton1;
    /**
     * jButton2 returns chosen entries to their tabs. jButton1 adds entries from the visible tab,
     * and jButton3 and jButton4 move the single selected entry up or down.
     */
    private JButton jButton2;
    private JButton jButton3;
    private JButton jButton4;
    /**
     * Message line written by setMessage.
     */
    private JLabel jLabel1;
    private JLabel jLabel2;
    /**
     * The ordered list of chosen entries, backed by defaultListModel.
     */
    private JList<String> jList2;
    private JPanel jPanel2;
    private JScrollPane jScrollPane2;
    /**
     * Holds one TaskGroupTab per POU type, in ordinal order.
     */
    private JTabbedPane jTabbedPane1;
    // End of variables declaration
}
