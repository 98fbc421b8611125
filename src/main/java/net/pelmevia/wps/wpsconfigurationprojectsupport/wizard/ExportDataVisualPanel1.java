/*
 * The first step of Export Data: the resources of the configuration, one of which the user picks.
 * Each pick is fired as ExportDataWizardPanel1.CHANGE with the resource's folder.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.wizard;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import net.pelmevia.wps.wpsprojectapi.Resource;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.NbBundle;

public class ExportDataVisualPanel1 extends JPanel {

    private final DefaultListModel<FileObject> resources = new DefaultListModel<>();
    private final JList<FileObject> list = new JList<>(resources);

    public ExportDataVisualPanel1() {
        super(new BorderLayout());
        // With single selection, each event carries one folder or null.
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer((l, value, index, selected, focus) -> {
            // Builds a new opaque label per cell, showing the folder's name in the list's
            // selection colours.
            JLabel label = new JLabel(value.getNameExt());
            label.setOpaque(true);
            label.setBackground(selected ? l.getSelectionBackground() : l.getBackground());
            label.setForeground(selected ? l.getSelectionForeground() : l.getForeground());
            return label;
        });
        list.addListSelectionListener(e -> {
            // Events while the selection is still changing are skipped, so a drag fires once at
            // its end.
            if (!e.getValueIsAdjusting()) {
                // The old value is null, so the event is never suppressed as unchanged; the new
                // value is null when nothing is selected.
                firePropertyChange(ExportDataWizardPanel1.CHANGE, null, list.getSelectedValue());
            }
        });
        add(new JScrollPane(list), BorderLayout.CENTER);
    }

    @Override
    public String getName() {
        return NbBundle.getMessage(ExportDataVisualPanel1.class, "ExportDataVisualPanel1.stepName");
    }

    /** Lists the resources of the configuration at the given path. */
    public void setRootContext(String path) {
        // Clearing first makes each call replace the list; a path that resolves to no file object
        // leaves it empty.
        resources.clear();
        // FileUtil.toFileObject expects a normalized file, hence the normalize step.
        FileObject configuration = FileUtil.toFileObject(FileUtil.normalizeFile(new File(path)));
        if (configuration != null) {
            // Only direct children are listed, in the order getChildren gives, without sorting.
            for (FileObject child : configuration.getChildren()) {
                if (Resource.isResource(child)) {
                    resources.addElement(child);
                }
            }
        }
    }

    public FileObject getSelectedResource() {
        return list.getSelectedValue();
    }
}
