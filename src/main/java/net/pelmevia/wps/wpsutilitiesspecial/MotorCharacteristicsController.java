/*
 * Shows a motor's rated data, looked up by serial number, in a two-column label/value table on a
 * panel. getComponent creates the panel on first use and registers the controller as its property
 * listener. A "PropSelectedSearch" event then calls updateJTable, which reads the serial number
 * from the panel and hands the HTTP lookup to one background thread. A reply with code 200
 * rebuilds the table from the JSON response; any other code restores the placeholder rows from
 * load and shows a failure status. The serial number sits in a static field that load, exit and
 * the search all read or write.
 */
package net.pelmevia.wps.wpsutilitiesspecial;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableModel;

import net.pelmevia.wps.wpsdatacollector.MotorCharacteristicsApi;

import org.json.JSONObject;

public class MotorCharacteristicsController implements PropertyChangeListener {

    /**
     * Static, so every controller instance shares it; load puts it in the first row, so a searched
     * number stays visible after load and is cleared only by exit.
     */
    private static String serialNumber = "";
    /**
     * Labels for the table's first column, resolved from the resource bundle once, when the class
     * is initialized.
     */
    protected static final String MOTOR_SN = Bundle.MotorCharacteristicsController_MOTOR_SN();
    protected static final String MOTOR_MANUFACTURER = Bundle.MotorCharacteristicsController_MOTOR_MANUFACTURER();
    protected static final String MOTOR_DESCRIPTION = Bundle.MotorCharacteristicsController_MOTOR_DESCRIPTION();
    protected static final String MOTOR_LINE = Bundle.MotorCharacteristicsController_MOTOR_LINE();
    protected static final String MOTOR_FRAME = Bundle.MotorCharacteristicsController_MOTOR_FRAME();
    protected static final String MOTOR_INSULATION_CLASS = Bundle.MotorCharacteristicsController_MOTOR_INSULATION_CLASS();
    protected static final String MOTOR_EFFICIENCY = Bundle.MotorCharacteristicsController_MOTOR_EFFICIENCY();
    protected static final String MOTOR_VOLTAGE = Bundle.MotorCharacteristicsController_MOTOR_VOLTAGE();
    protected static final String MOTOR_CURRENT = Bundle.MotorCharacteristicsController_MOTOR_CURRENT();
    protected static final String MOTOR_SPEED = Bundle.MotorCharacteristicsController_MOTOR_SPEED();
    protected static final String MOTOR_FREQUENCY = Bundle.MotorCharacteristicsController_MOTOR_FREQUENCY();
    protected static final String MOTOR_POWER = Bundle.MotorCharacteristicsController_MOTOR_POWER();
    protected static final String MOTOR_VENTILATION = Bundle.MotorCharacteristicsController_MOTOR_VENTILATION();
    protected static final String MOTOR_POWER_FACTOR = Bundle.MotorCharacteristicsController_MOTOR_POWER_FACTOR();

    /**
     * A single thread, so searches run one at a time in submission order; a search started while
     * another is in flight waits in the queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(1);

    private MotorCharacteristicsPanel panel;

    
    /**
     * exit and updateJTable use the panel field directly, so getComponent or load must run before
     * either of them.
     */
    public MotorCharacteristicsPanel getComponent() {
        if (null == panel) {
            panel = new MotorCharacteristicsPanel();
            panel.addPropertyChangeListener(this);
        }
        return panel;
    }

    public MotorCharacteristicsController() {
    }

    public void load() {
        DefaultTableModel model = getComponent().getTblModel();

        // Empties the model's row storage before refilling, so repeated calls never stack rows.
        model.getDataVector().clear();

        // Always thirteen rows in this fixed order; the success branch of updateJTable writes the
        // same labels in the same order, so row positions match between the placeholder and loaded
        // states.
        model.addRow(new Object[]{MOTOR_SN, serialNumber});
        model.addRow(new Object[]{MOTOR_DESCRIPTION, ""});
        model.addRow(new Object[]{MOTOR_MANUFACTURER, ""});
        model.addRow(new Object[]{MOTOR_LINE, ""});
        model.addRow(new Object[]{MOTOR_FRAME, ""});
        model.addRow(new Object[]{MOTOR_INSULATION_CLASS, ""});
        model.addRow(new Object[]{MOTOR_EFFICIENCY, ""});
        model.addRow(new Object[]{MOTOR_VOLTAGE, ""});
        model.addRow(new Object[]{MOTOR_CURRENT, ""});
        model.addRow(new Object[]{MOTOR_SPEED, ""});
        model.addRow(new Object[]{MOTOR_FREQUENCY, ""});
        model.addRow(new Object[]{MOTOR_POWER, ""});
        model.addRow(new Object[]{MOTOR_POWER_FACTOR, ""});

        panel.setStatusSuccess(Bundle.MotorCharacteristicsController_INFO());
        panel.setImage(new ImageIcon(getClass().getResource("/net/pelmevia/wps/wpsutilitiesspecial/info16.png")));
        panel.updateSizes();

    }

    /**
     * The empty status set here is replaced by the info status that load sets, so the visible
     * effect is a cleared serial number and blank value rows.
     */
    public void exit() {
        panel.setStatusSuccess("");
        this.serialNumber = "";
        load();
    }

    private void updateJTable() {

        // Stored in the shared field so that the first row, and any later load, shows the number
        // that was searched.
        serialNumber = panel.getSerialNumber();
        panel.setStatusSuccess(Bundle.MotorCharacteristicsController_SEARCHING());
        panel.setMouseWaitCursor();

        executor.execute(() -> {

            // The returned object carries "httpCode" and "status" as strings next to the payload;
            // httpCode must parse as an integer.
            JSONObject data = MotorCharacteristicsApi.httpGet(serialNumber);

            String requestCode = data.getString("httpCode");
            String requestStatus = data.getString("status");

            
            // Only exactly 200 counts as success; any other code, for example 404, takes the else
            // branch.
            if (Integer.parseInt(requestCode) == 200) {

                DefaultTableModel model = getComponent().getTblModel();

                model.getDataVector().clear();

                // The response object must hold "manufacturer", a "description" object keyed by
                // locale, of which "en-US" is read, and a "characteristics" object holding the
                // rated fields.
                JSONObject motor = data.getJSONObject("response");

                JSONObject motorCharacteristics = motor.getJSONObject("characteristics");

                JSONObject motorDescription = motor.getJSONObject("description");

                model.addRow(new Object[]{MOTOR_SN, serialNumber});
                model.addRow(new Object[]{MOTOR_DESCRIPTION, motorDescription.getString("en-US")});
                model.addRow(new Object[]{MOTOR_MANUFACTURER, motor.getString("manufacturer")});
                model.addRow(new Object[]{MOTOR_LINE, motorCharacteristics.getString("line")});
                model.addRow(new Object[]{MOTOR_FRAME, motorCharacteristics.getString("frame")});
                model.addRow(new Object[]{MOTOR_INSULATION_CLASS, 
                    motorCharacteristics.getString("insulationClass")});
                model.addRow(new Object[]{MOTOR_EFFICIENCY, 
                    converter(motorCharacteristics.getString("efficiency"))});
                
                
                // The number of voltage parts decides the current format too. If v3 is non-empty
                // after converter, three pairs are joined, for example v1 "220", v2 "380", v3
                // "440" gives "220 / 380 / 440". Otherwise a non-empty v2 gives two parts, and
                // with neither only v1 and in1 are shown.
                String voltage = motorCharacteristics.getString("v1");
                String current = motorCharacteristics.getString("in1");
                if (!("".equals(converter(motorCharacteristics.getString("v3"))))) {
                    voltage = motorCharacteristics.getString("v1") + " / " 
                             + motorCharacteristics.getString("v2") + " / "
                             + motorCharacteristics.getString("v3");
                    current = motorCharacteristics.getString("in1") + " / " 
                             + motorCharacteristics.getString("in2") + " / "
                             + motorCharacteristics.getString("in3");
                }
                else if (!("".equals(converter(motorCharacteristics.getString("v2"))))) {
                        voltage = motorCharacteristics.getString("v1") + " / " 
                                 + motorCharacteristics.getString("v2");
                        current = motorCharacteristics.getString("in1") + " / " 
                                 + motorCharacteristics.getString("in2");
                }
                
                // converter runs on the joined strings, so brackets and quotes inside every part
                // are removed after the parts are joined.
                model.addRow(new Object[]{MOTOR_VOLTAGE, converter(voltage)});
                model.addRow(new Object[]{MOTOR_CURRENT, converter(current)});
                model.addRow(new Object[]{MOTOR_SPEED, converter(motorCharacteristics.getString("speed"))});
                model.addRow(new Object[]{MOTOR_FREQUENCY, converter(motorCharacteristics.getString("frequency"))});
                model.addRow(new Object[]{MOTOR_POWER, converter(motorCharacteristics.getString("power"))});
                model.addRow(new Object[]{MOTOR_POWER_FACTOR, converter(motorCharacteristics.getString("powerFactor"))});

                panel.setStatusSuccess(requestStatus);
                panel.setMouseDefaultCursor();
            }

            else {
                // On failure the table returns to placeholder rows but keeps the searched serial
                // number in its first row; the fail status set next replaces the info status that
                // load set.
                load();
                panel.setStatusFail(requestStatus);
                panel.setMouseDefaultCursor();             
            }

        });
    }

    // Strips brackets and quotes left over from JSON array values
    private String converter (String keyValue) 
    {
        // Traced on the input ["92.5"]: this pass removes the opening bracket and both quotes,
        // giving 92.5], and the next pass removes the closing bracket.
        String value = keyValue.replaceAll("\\[|\"", "");
        value = value.replaceAll("\\]|\"", "");     
        return value;
    }


    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Events with a null name are ignored, and any name other than "PropSelectedSearch" falls
        // through the switch without effect.
        if (null != evt.getPropertyName()) {
            switch (evt.getPropertyName()) {

                case "PropSelectedSearch": {
                    updateJTable();
                    break;
                }
            }
        }
    }
   
}
