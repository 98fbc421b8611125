/*
 * Progress panel for a long job that runs in a dialog, such as a drive's auto-tuning: a progress
 * bar that runs while the job works and stops full on success or empty on failure, a text area
 * that collects the job's messages, and the OK and Cancel buttons that the dialog shows as its
 * options. The job may call it from a worker thread; the changes are made on the event thread.
 */
package net.pelmevia.wps.wpsutilities.wizard.loading;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

public class LoadingPanel extends JPanel {

    private final JProgressBar progressBar = new JProgressBar(0, 100);
    private final JTextArea textArea = new JTextArea();
    private final JButton btOk = new JButton(NbBundle.getMessage(LoadingPanel.class, "LoadingPanel.btOk.text"));
    private final JButton btCancel = new JButton(NbBundle.getMessage(LoadingPanel.class, "LoadingPanel.btCancel.text"));

    public LoadingPanel() {
        super(new BorderLayout(0, 6));
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        JScrollPane scrollPane = new JScrollPane(textArea);
        scrollPane.setPreferredSize(new Dimension(420, 220));
        add(progressBar, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
    }

    public void appendText(String text) {
        SwingUtilities.invokeLater(() -> {
            textArea.append(text);
            textArea.setCaretPosition(textArea.getDocument().getLength());
        });
    }

    public void startProgressBar() {
        SwingUtilities.invokeLater(() -> {
            progressBar.setValue(0);
            progressBar.setIndeterminate(true);
        });
    }

    public void finishProgressBar() {
        SwingUtilities.invokeLater(() -> {
            progressBar.setIndeterminate(false);
            progressBar.setValue(progressBar.getMaximum());
        });
    }

    public void failProgressBar() {
        SwingUtilities.invokeLater(() -> {
            progressBar.setIndeterminate(false);
            progressBar.setValue(progressBar.getMinimum());
        });
    }

    public JButton getBtOk() {
        return btOk;
    }

    public JButton getBtCancel() {
        return btCancel;
    }
}
