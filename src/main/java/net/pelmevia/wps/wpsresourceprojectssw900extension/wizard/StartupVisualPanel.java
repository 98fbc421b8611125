/*
 * Swing form of the start-up step: a title, the options area that the step fills with the
 * start-up parameters, and a run button whose click becomes a "RunStartup" property change, which
 * is how the step learns that a run was requested.
 */
package net.pelmevia.wps.wpsresourceprojectssw900extension.wizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;

public class StartupVisualPanel extends JPanel {

    private final JLabel jLabel3 = new JLabel();
    private final JPanel panelOptions = new JPanel(new BorderLayout());
    private final JButton btExecuteStartup = new JButton();

    public StartupVisualPanel() {
        super(new BorderLayout(0, 8));
        Mnemonics.setLocalizedText(jLabel3, NbBundle.getMessage(StartupVisualPanel.class, "StartupVisualPanel.jLabel3.text"));
        Mnemonics.setLocalizedText(btExecuteStartup, NbBundle.getMessage(StartupVisualPanel.class, "StartupVisualPanel.btExecuteStartup.text"));
        btExecuteStartup.addActionListener(e -> firePropertyChange("RunStartup", false, true));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEADING));
        buttons.add(btExecuteStartup);
        add(jLabel3, BorderLayout.NORTH);
        add(panelOptions, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    @Override
    public String getName() {
        return NbBundle.getMessage(StartupVisualPanel.class, "StartupVisualPanel.stepName");
    }

    public JPanel getPanelOptions() {
        return panelOptions;
    }

    /** The run button, disabled while a run is going on. */
    public JButton getBtExecuteStartup() {
        return btExecuteStartup;
    }
}
