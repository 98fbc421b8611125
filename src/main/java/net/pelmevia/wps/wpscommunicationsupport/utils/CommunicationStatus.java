/*
 * Provides a status-line element with a text label and an LED icon that blinks briefly for each
 * read() call. read() posts the blink to a RequestProcessor and skips the request while an earlier
 * blink is still pending or running, so bursts of calls give one blink. The labels are static, so
 * every instance shares and shows the same text and LED.
 */
package net.pelmevia.wps.wpscommunicationsupport.utils;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.openide.awt.StatusLineElementProvider;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.RequestProcessor;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = StatusLineElementProvider.class)
public class CommunicationStatus implements StatusLineElementProvider, Runnable {

    private static final JPanel panel = new JPanel(new FlowLayout());

    /**
     * Milliseconds the LED stays lit for one blink.
     */
    private static final int LED_ON_TIME = 50;

    private static final ImageIcon redLed = new ImageIcon(ImageUtilities.loadImage("net/pelmevia/wps/wpscommunicationsupport/resources/led-red.png"));
    private static final ImageIcon greenLed = new ImageIcon(ImageUtilities.loadImage("net/pelmevia/wps/wpscommunicationsupport/resources/led-green.png"));
    private static final ImageIcon grayLed = new ImageIcon(ImageUtilities.loadImage("net/pelmevia/wps/wpscommunicationsupport/resources/led-gray.png"));

    private static final JLabel led = new JLabel(greenLed);
    private static final JLabel text = new JLabel();

    private RequestProcessor requestProcessor = new RequestProcessor(CommunicationStatus.class);
    private RequestProcessor.Task task = null;
    
    public CommunicationStatus() {
        led.setDisabledIcon(grayLed);
        led.setEnabled(false);
        text.setEnabled(false);
        panel.add(text);
        panel.add(led);
    }
    
    public void read() {
        // Skipping while a task is unfinished keeps blinks from queueing up when reads come faster
        // than 50 ms.
        if (task == null || task.isFinished()) {
            task = requestProcessor.post(this);
        }
    }
    
    public void message(String message) {    
        text.setText(message);
    }
    
    public void setEnable(boolean enable) {
        text.setEnabled(enable);
    }

    @Override
    public Component getStatusLineElement() {
        return panel;
    }

    @Override
    public void run() {
        // While enabled the label shows the green icon; once disabled again it shows the gray icon
        // set in the constructor.
        setLed(true);
        try {
            Thread.sleep(LED_ON_TIME);
        } catch (InterruptedException ex) {
            Exceptions.printStackTrace(ex);
        }
        setLed(false);
    }

    private static void setLed(final boolean on) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                led.setEnabled(on);
            }
        });
    }

}
