/*
 * File chooser for CSV import and export. The panel is the chooser's accessory and offers the
 * separator (comma or semicolon) and the quote character (double quote or none) that the caller
 * hands to opencsv. The chooser shows and accepts only *.csv files (and folders).
 */
package net.pelmevia.wps.opencsv.ui;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.openide.util.NbBundle;

/**
 * The panel is both the content shown beside the file list and the owner of the chooser, so a
 * caller gets the chooser from getFileChooser and then reads the selected separator and quote from
 * the four button getters.
 */
public class CSVFileChooserPanel extends JPanel {

    private final JFileChooser fileChooser = new JFileChooser();
    private final JRadioButton btnComma1 = new JRadioButton(text("CSVFileChooserPanel.btnComma1.text"));
    /**
     * Semicolon and double quote start selected; because each pair shares a ButtonGroup, exactly
     * one button of each pair stays selected afterwards.
     */
    private final JRadioButton btnSemiColon1 = new JRadioButton(text("CSVFileChooserPanel.btnSemiColon1.text"), true);
    private final JRadioButton btnDoubleQuote1 = new JRadioButton(text("CSVFileChooserPanel.btnDoubleQuote1.text"), true);
    private final JRadioButton btnNoQuote1 = new JRadioButton(text("CSVFileChooserPanel.btnNoQuote1.text"));

    public CSVFileChooserPanel() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(group("CSVFileChooserPanel.separator", btnComma1, btnSemiColon1));
        add(group("CSVFileChooserPanel.quote", btnDoubleQuote1, btnNoQuote1));
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setFileFilter(new FileNameExtensionFilter(text("CSVFileChooserPanel.filter"), "csv"));
        // Field initializers have already run before the constructor body, so the buttons exist
        // when the panel is handed to the chooser here.
        fileChooser.setAccessory(this);
    }

    /**
     * Static because the field initializers call it; NbBundle looks the key up in the Bundle of
     * this class's package and throws MissingResourceException when it is absent.
     */
    private static String text(String key) {
        return NbBundle.getMessage(CSVFileChooserPanel.class, key);
    }

    /**
     * The ButtonGroup is not kept in a field; adding the buttons registers the group with their
     * models, which keep it alive and enforce the single selection.
     */
    private static JPanel group(String titleKey, JRadioButton first, JRadioButton second) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createTitledBorder(text(titleKey)));
        ButtonGroup buttons = new ButtonGroup();
        buttons.add(first);
        buttons.add(second);
        panel.add(first);
        panel.add(second);
        return panel;
    }

    /**
     * Always the same chooser, with this panel already attached as its accessory.
     */
    public JFileChooser getFileChooser() {
        return fileChooser;
    }

    public JRadioButton getBtnComma1() {
        return btnComma1;
    }

    public JRadioButton getBtnSemiColon1() {
        return btnSemiColon1;
    }

    public JRadioButton getBtnDoubleQuote1() {
        return btnDoubleQuote1;
    }

    public JRadioButton getBtnNoQuote1() {
        return btnNoQuote1;
    }
}
