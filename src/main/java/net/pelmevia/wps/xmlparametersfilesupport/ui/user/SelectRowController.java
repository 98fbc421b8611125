/*
 * The dialog that lists the rows the user hid, to pick those shown again. It is valid while some
 * row is picked.
 */
package net.pelmevia.wps.xmlparametersfilesupport.ui.user;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeListener;

import org.openide.util.ChangeSupport;

public final class SelectRowController {

    private final ChangeSupport support = new ChangeSupport(this);
    private final DefaultListModel<GroupNodeModel.RowModel> listModel = new DefaultListModel<>();
    private final JList<GroupNodeModel.RowModel> list = new JList<>(listModel);
    private final JPanel component = new JPanel(new BorderLayout());

    public SelectRowController() {
        JScrollPane scroll = new JScrollPane(list);
        scroll.setPreferredSize(new Dimension(420, 260));
        component.add(scroll, BorderLayout.CENTER);
        list.addListSelectionListener(e -> support.fireChange());
    }

    /** @param rows the hidden rows */
    public void load(List<GroupNodeModel.RowModel> rows) {
        listModel.clear();
        rows.forEach(listModel::addElement);
    }

    public JComponent getComponent() {
        return component;
    }

    public void addChangeListener(ChangeListener l) {
        support.addChangeListener(l);
    }

    public boolean isValid() {
        return !list.isSelectionEmpty();
    }

    /** @return the rows picked */
    public List<GroupNodeModel.RowModel> store() {
        return list.getSelectedValuesList();
    }
}
