/*
 * Shows a panel with a message, a parameter name and a text field that is refreshed from a device
 * while an OK/Cancel dialog is open. showConfirmDialog starts the timer, run polls one 16-bit
 * Modbus register every 300 ms and writes the scaled value into the field, and closing the dialog
 * cancels the timer. getValue converts the field text back into a raw register value.
 */
package net.pelmevia.wps.wpsresourceprojectcvw500extension.wizard;

import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.pelmevia.wps.wpscommunicationsupport.CommunicationSupportProvider;
import net.pelmevia.wps.wpscommunicationsupport.utils.CommVariable;
import net.pelmevia.wps.xmlparametersapi.components.GridBagPanel;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamParameter;
import net.pelmevia.wps.xmlvarmap.xmlclasses.VarmapModbus;

import org.openide.util.Pair;

public class DialogMonitor extends TimerTask {

    private final CommunicationSupportProvider provider;
    private final ParamParameter parameter;
    private final GridBagPanel panel;
    private final JTextField value;
    private final Timer timer;
    private final String title;

    public DialogMonitor(CommunicationSupportProvider provider, ParamParameter parameter, String title, String msg) {
        this.provider = provider;
        this.parameter = parameter;
        this.panel = new GridBagPanel(250, 150);
        this.panel.setMaxWidth(2);
        this.panel.setCellWidth(2);
        this.title = title;
        this.panel.addComponent(new JLabel(msg));
        this.panel.setCellWidth(1);
        this.panel.addComponent(new JLabel(parameter.getParameterName()));
        this.value = new JTextField("-1");
        this.panel.addComponent(this.value);
        this.timer = new Timer();
    }

    public void start() {
        // The first poll runs at once. A cancelled Timer cannot be rescheduled, so each instance
        // can be started only once.
        this.timer.schedule(this, 0, 300);
    }

    public void stop() {
        this.timer.cancel();
    }

    public JPanel getComponent() {
        return this.panel;
    }

    /**
     * The register is read as 16 bits, with msb and isInput set false. The status flag is returned
     * so that callers can ignore a failed read.
     */
    public Pair<Boolean, Short> read(short address, final CommunicationSupportProvider provider) {
        VarmapModbus varmapModbus = new VarmapModbus();
        varmapModbus.setAddress(address);
        varmapModbus.setBitsize((short) 16);
        varmapModbus.setMsb(false);
        varmapModbus.setIsInput(Boolean.FALSE);
        CommVariable.ModbusVariable<Short> modbusVariable = new CommVariable.ModbusVariable<>(Short.class, provider, varmapModbus, false);
        modbusVariable.readData();
        return Pair.of(modbusVariable.getStatus(), modbusVariable.getData());
    }

    @Override
    public void run() {
        if (this.getComponent().isVisible()) {
            // The read runs on the timer's thread, so a slow device does not hold up the dialog;
            // only the field is set on the Swing event thread.
            Pair<Boolean, Short> result = this.read(parameter.getModbusAddress().shortValue(), provider);
            SwingUtilities.invokeLater(() -> {
                // After a failed read the field keeps its last text, which is "-1" before any read
                // succeeds.
                if (result.first()) {
                    // Raw register value scaled down by base^digits
                    this.value.setText(String.valueOf(result.second().shortValue()
                            / Math.pow(this.parameter.getDecimalBase().intValue(), this.parameter.getDecimalDigits().intValue())));
                }
            });
        }
    }

    /**
     * With base 10 and digits 2, the text "12.34" is multiplied by 100 and the result is truncated
     * to a short. Text that is not a number makes Float.valueOf throw NumberFormatException.
     */
    public short getValue() {
        float val = Float.valueOf(this.value.getText())
                * (float) Math.pow(this.parameter.getDecimalBase().intValue(), this.parameter.getDecimalDigits().intValue());
        return (short) (int) val;
    }

    /**
     * The dialog is modal, so polling stops only when the user closes it.
     */
    public int showConfirmDialog() {
        this.start();
        int confirm = JOptionPane.showConfirmDialog(null, this.getComponent(), this.title, JOptionPane.OK_CANCEL_OPTION);
        this.stop();
        return confirm;
    }
}
