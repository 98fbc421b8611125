/*
 * Moves a scope's channel setup and samples between the scope model and two stores. The first is a
 * user-chosen CSV file: eleven header rows of per-channel device and variable data, then one row
 * per integer x with each channel's sample in its column. The second is a JSON array kept in
 * NetBeans module preferences, holding only the enabled channels' device data and variable ids.
 * Import and restore both clear the model's device map and rebuild it channel by channel through
 * restoreDeviceMapAndChannel. That method creates a Device the first time an address appears, with
 * variables read from the equipment's scope_variables XML, and otherwise adds the variable to the
 * existing device.
 */
package net.pelmevia.wps.engineeringscope;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import java.awt.Cursor;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import net.pelmevia.wps.engineeringscope.xmlclasses.ScopeVariable;
import net.pelmevia.wps.engineeringscope.xmlclasses.ScopeVariableList;
import net.pelmevia.wps.xmleqmtapi.controller.EqmtInfo;

import org.jfree.data.xy.XYSeries;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.openide.filesystems.FileObject;
import org.openide.util.Exceptions;
import org.openide.util.NbPreferences;

public class ScopeSaveRestore {

    /**
     * saveConfig writes the JSON array under this preference key, and restoreConfig reads it back
     * from the same key.
     */
    private static final String NB_PREFERENCE_KEY = "lastChannelsConfigured";

    /**
     * These keys name the fields of each JSON channel object. They are also the first cell of each
     * CSV header row, which is why importCsv starts channel columns at index 1.
     */
    private static final String DEVICE_ID = "deviceId";
    private static final String DEVICE_NAME = "deviceName";
    private static final String DEVICE_VERSION = "deviceVersion";
    private static final String DEVICE_ADDRESS = "deviceAddress";
    private static final String DEVICE_PORT = "devicePort";
    private static final String VARIABLE_NAME = "variableName";
    private static final String VARIABLE_ID = "variableId";
    private static final String VARIABLE_DATATYPE = "variableDatatype";
    private static final String VARIABLE_DECIMAL_DIGITS = "variableDecimalDigits";
    private static final String VARIABLE_UNIT = "variableUnit";
    private static final String CHANNEL_ID = "channelId";

    /**
     * Returns true only if the user approved a file and every row was written; cancelling the
     * dialog returns false. Errors from opening or writing the file propagate to the caller.
     */
    public static boolean exportCsv(ScopeController scopeController) throws FileNotFoundException, IOException {
        boolean success = false;

        /* Get file name from user */
        JFileChooser fileChooser = getFileChooser();
        int returnVal = fileChooser.showSaveDialog(scopeController);

        if (returnVal == JFileChooser.APPROVE_OPTION) {

            String absolutePath = fileChooser.getSelectedFile().getAbsolutePath();

            /* Strip the extension of the file name only, not dots in directory names */
            int extensionIndex = absolutePath.lastIndexOf('.');
            // Only a dot after the last separator counts as an extension. For example,
            // "/d/v1.2/run.txt" becomes "/d/v1.2/run", while "/d/v1.2/run" stays as is; ".csv" is
            // then appended, so choosing "run.csv" does not yield "run.csv.csv".
            if (extensionIndex > absolutePath.lastIndexOf(File.separatorChar)) {
                absolutePath = absolutePath.substring(0, extensionIndex);
            }

            // This creates or truncates the file before the writer exists; closing the writer in
            // the try-with-resources also closes this stream.
            OutputStream outputStream = new FileOutputStream(new File(absolutePath + ".csv"));
            try (Writer outputWriter = new OutputStreamWriter(outputStream, Charset.forName("UTF-8"))) {
                // Values are written without quote characters, exactly as the lists hold them.
                try (CSVWriter csvWriter = new CSVWriter(outputWriter, ',', CSVWriter.NO_QUOTE_CHARACTER)) {

                    /* Set cursor to waiting mode */
                    scopeController.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    /* Initialize local lists */
                    List<XYSeries> channelXYSeries = new ArrayList<>();
                    // Each header list starts with its key in column 0, so channel k of the loop
                    // lands in column k. In the data rows, column 0 holds x.
                    List<String> deviceId = new ArrayList<>(Arrays.asList(DEVICE_ID));
                    List<String> deviceName = new ArrayList<>(Arrays.asList(DEVICE_NAME));
                    List<String> deviceVersion = new ArrayList<>(Arrays.asList(DEVICE_VERSION));
                    List<String> deviceAddress = new ArrayList<>(Arrays.asList(DEVICE_ADDRESS));
                    List<String> devicePort = new ArrayList<>(Arrays.asList(DEVICE_PORT));
                    List<String> variableName = new ArrayList<>(Arrays.asList(VARIABLE_NAME));
                    List<String> variableId = new ArrayList<>(Arrays.asList(VARIABLE_ID));
                    List<String> variableDatatype = new ArrayList<>(Arrays.asList(VARIABLE_DATATYPE));
                    List<String> variableDecimalDigits = new ArrayList<>(Arrays.asList(VARIABLE_DECIMAL_DIGITS));
                    List<String> variableUnit = new ArrayList<>(Arrays.asList(VARIABLE_UNIT));
                    List<String> channelId = new ArrayList<>(Arrays.asList(CHANNEL_ID));

                    // The rows run from the least min x to the largest max x of all channels. For
                    // example, with A over x 10..50 and B over x 20..80, rows cover 10..80. With no
                    // enabled channels a single row "0" is written.
                    double greaterLastSample = 0;
                    double greaterFirstSample = Double.POSITIVE_INFINITY;

                    /* Iterate over all enabled channels from the current scope */
                    for (Channel channel : scopeController.getModel().getAllEnabledChannels()) {

                        /* Populate local lists with selected channel data */
                        deviceId.add(Integer.toString(scopeController.getModel().getDevice(channel.getChannelDeviceAddress()).getDeviceId()));
                        deviceName.add(scopeController.getModel().getDevice(channel.getChannelDeviceAddress()).getName());
                        deviceVersion.add(scopeController.getModel().getDevice(channel.getChannelDeviceAddress()).getVersion());
                        deviceAddress.add(channel.getChannelDeviceAddress());
                        devicePort.add(Integer.toString(scopeController.getModel().getDevice(channel.getChannelDeviceAddress()).getTcpPort()));
                        variableName.add(channel.getChannelVariable().getVariableText().getText());
                        variableId.add(Integer.toString(channel.getChannelVariable().getId()));
                        variableDatatype.add(channel.getChannelDatatype().toString());
                        variableDecimalDigits.add(Integer.toString(channel.getChannelDecimalsDigits()));
                        variableUnit.add(channel.getChannelUnit());
                        channelId.add(Integer.toString(channel.getChannelId()));
                        // Only the first series of each channel's collection is exported.
                        channelXYSeries.add(channel.getChannelSeriesCollection().getSeries(0));

                        /* Greater last and least first samples for all channels */
                        if (channel.getChannelSeriesCollection().getSeries(0).getMaxX() > greaterLastSample) {
                            greaterLastSample = channel.getChannelSeriesCollection().getSeries(0).getMaxX();
                        }
                        if (channel.getChannelSeriesCollection().getSeries(0).getMinX() < greaterFirstSample) {
                            greaterFirstSample = channel.getChannelSeriesCollection().getSeries(0).getMinX();
                        }
                    }

                    /* Populate headers */
                    csvWriter.writeNext(deviceId.toArray(String[]::new));
                    csvWriter.writeNext(deviceName.toArray(String[]::new));
                    csvWriter.writeNext(deviceVersion.toArray(String[]::new));
                    csvWriter.writeNext(deviceAddress.toArray(String[]::new));
                    csvWriter.writeNext(devicePort.toArray(String[]::new));
                    csvWriter.writeNext(variableName.toArray(String[]::new));
                    csvWriter.writeNext(variableId.toArray(String[]::new));
                    csvWriter.writeNext(variableDatatype.toArray(String[]::new));
                    csvWriter.writeNext(variableDecimalDigits.toArray(String[]::new));
                    csvWriter.writeNext(variableUnit.toArray(String[]::new));
                    csvWriter.writeNext(channelId.toArray(String[]::new));

                    /* Create a list of lists, to export data as columns */
                    List<List<String>> valueList = new ArrayList<>();

                    // The loop walks x downward from the truncated max in steps of 1, for example
                    // from 80.7 starting at 80. Only integer x values are looked up, so a sample
                    // at a fractional x is not exported.
                    for (int i = (int) greaterLastSample; i >= Math.min(greaterFirstSample, greaterLastSample); i--) {

                        List<String> value = new ArrayList<>(Arrays.asList(Integer.toString(i)));

                        for (XYSeries series : channelXYSeries) {
                            // The lookup needs an exact x match. When there is none, an empty cell
                            // keeps the later columns aligned with their headers.
                            int seriesIndex = series.indexOf((double) i);

                            if (seriesIndex >= 0) {
                                value.add(Double.toString((double) series.getY(seriesIndex)));
                            } else {
                                value.add("");
                            }
                        }
                        valueList.add(value);
                    }

                    /* Write value list to CSV */
                    for (int i = 1; i <= valueList.size(); i++) {
                        csvWriter.writeNext(valueList.get(valueList.size() - i).toArray(
                                new String[valueList.get(valueList.size() - i).size()
                                ]
                        ));
                    }

                    success = true;
                }
            }
        }
        // This is also reached on cancel, restoring the cursor set while writing.
        scopeController.setCursor(Cursor.getDefaultCursor());
        return success;
    }

    /**
     * Expects the layout exportCsv writes: eleven header rows in fixed order, then data rows of x
     * followed by one cell per channel. Any exception inside the try, such as a bad number, a
     * short row or a missing header row, shows the invalid-file dialog and returns false. Failing
     * to open the file throws to the caller instead.
     */
    public static boolean importCsv(ScopeController scopeController) throws FileNotFoundException, IOException {

        boolean success = false;

        /* Get file to read */
        JFileChooser fileChooser = getFileChooser();
        int returnVal = fileChooser.showOpenDialog(scopeController);

        if (returnVal
                == JFileChooser.APPROVE_OPTION) {

            FileReader fileReader = new FileReader(fileChooser.getSelectedFile());

            try (CSVReader reader = new CSVReader(fileReader, ',')) {
                /* Set cursor to waiting mode */
                scopeController.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                /* Initialize local lists */
                List<XYSeries> channelSeries = new ArrayList<>();
                // The rows are read in the order exportCsv wrote them. If the file ends early,
                // readNext returns null, Arrays.asList fails, and the catch reports an invalid
                // file.
                List<String> deviceId = new ArrayList<>(Arrays.asList(reader.readNext()));
                List<String> deviceName = new ArrayList<>(Arrays.asList(reader.readNext()));
                List<String> deviceVersion = new ArrayList<>(Arrays.asList(reader.readNext()));
                List<String> deviceAddress = new ArrayList<>(Arrays.asList(reader.readNext()));
                List<String> devicePort = new ArrayList<>(Arrays.asList(reader.readNext()));
                List<String> variableName = new ArrayList<>(Arrays.asList(reader.readNext()));
                List<String> variableId = new ArrayList<>(Arrays.asList(reader.readNext()));
                List<String> variableDatatype = new ArrayList<>(Arrays.asList(reader.readNext()));
                List<String> variableDecimalDigits = new ArrayList<>(Arrays.asList(reader.readNext()));
                List<String> variableUnit = new ArrayList<>(Arrays.asList(reader.readNext()));
                List<String> channelId = new ArrayList<>(Arrays.asList(reader.readNext()));

                /* Clear device map to import devices */
                scopeController.getModel().getDeviceMap().clear();

                /* Restore devices and channels from a devices map */
                for (int i = 1; i < channelId.size(); i++) {
                    restoreDeviceMapAndChannel(scopeController.getModel(), Integer.parseInt(deviceId.get(i)), deviceName.get(i), deviceVersion.get(i), deviceAddress.get(i), Integer.parseInt(devicePort.get(i)), Integer.parseInt(variableId.get(i)));
                }

                /* Add channelSeries for devices */
                for (Device device : scopeController.getModel().getDeviceMap().values()) {
                    for (Channel channel : device.getEnabledChannels()) {
                        channelSeries.add(channel.getChannelSeries());
                    }
                }

                String[] data;

                /* Iterate over CSV lines */
                while ((data = reader.readNext()) != null) {

                    /* Iterate over samples for each channel */
                    for (int i = 1; i < channelId.size(); i++) {

                        /* If sample for specific channel is different than empty string, add value to series */
                        if (!"".equals(data[i])) {
                            channelSeries.get(i - 1).addOrUpdate(Double.valueOf(data[0]), Double.valueOf(data[i]));
                        }
                    }
                }

                success = true;

            } catch (Exception e) {
                JOptionPane.showMessageDialog(null, Bundle.ScopeFile_invalidFile(), "ERROR", JOptionPane.ERROR_MESSAGE);
            }

        }
        scopeController.setCursor(Cursor.getDefaultCursor());
        return success;
    }

    /**
     * Returns false and leaves the model alone when nothing is stored, since the default is the
     * empty string. Malformed JSON or a missing or mistyped field is caught as JSONException,
     * printed, and also returns false.
     */
    public static boolean restoreConfig(ScopeController scopeController) {
        boolean restored = false;

        String jsonString = NbPreferences.forModule(ScopeSaveRestore.class).get(NB_PREFERENCE_KEY, "");

        if (!jsonString.isBlank()) {

            try {
                JSONArray channels = new JSONArray(jsonString);
                // Clearing happens only after the text parsed as an array, so unparsable text
                // keeps the current devices.
                scopeController.getModel().getDeviceMap().clear();
                channels.forEach(json -> {
                    JSONObject channel = (JSONObject) json;
                    restoreDeviceMapAndChannel(scopeController.getModel(), channel.getInt(DEVICE_ID), channel.getString(DEVICE_NAME), channel.getString(DEVICE_VERSION), channel.getString(DEVICE_ADDRESS), channel.getInt(DEVICE_PORT), channel.getInt(VARIABLE_ID));
                });
                
                restored = true;
            } catch (JSONException ex) {
                Exceptions.printStackTrace(ex);
            }

        }
        return restored;
    }

    /**
     * Nothing is stored when no channel is enabled, so the previously saved set stays and comes
     * back on the next restore. Only device data, address and variable id are kept; samples, units
     * and decimal digits are not.
     */
    public static void saveConfig(ScopeController scopeController) {
        if (!scopeController.getModel().getAllEnabledChannels().isEmpty()) {
            JSONArray channels = new JSONArray();
            scopeController.getModel().getAllEnabledChannels().forEach(channel -> {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put(DEVICE_ID, scopeController.getModel().getDevice(channel.getChannelDeviceAddress()).getDeviceId());
                jsonObj.put(DEVICE_NAME, scopeController.getModel().getDevice(channel.getChannelDeviceAddress()).getName());
                jsonObj.put(DEVICE_VERSION, scopeController.getModel().getDevice(channel.getChannelDeviceAddress()).getVersion());
                jsonObj.put(DEVICE_ADDRESS, channel.getChannelDeviceAddress());
                jsonObj.put(DEVICE_PORT, scopeController.getModel().getDevice(channel.getChannelDeviceAddress()).getTcpPort());
                jsonObj.put(VARIABLE_ID, channel.getChannelVariable().getId());
                channels.put(jsonObj);
            });

            NbPreferences.forModule(ScopeSaveRestore.class).put(NB_PREFERENCE_KEY, channels.toString());
        }
    }

    /**
     * Devices are keyed by address, and each call adds one selected variable. If no variable has
     * the requested id, a new empty ScopeVariable is selected instead. Errors loading the XML are
     * printed and the channel is skipped.
     */
    private static void restoreDeviceMapAndChannel(ScopeModel model, int deviceId, String deviceName, String deviceVersion, String deviceAddress, int devicePort, int variableId) {
        try {
            if (model.getDeviceMap().containsKey(deviceAddress)) {
                Device device = model.getDeviceMap().get(deviceAddress);

                int varId = variableId;

                ScopeVariable scopeVariable = new ScopeVariable();
                for (ScopeVariable variable : device.getVariableList()) {

                    if (variable.getId() == varId) {
                        scopeVariable = variable;
                        break;
                    }
                }

                // Moving the variable from the available list to the selected list keeps it from
                // being offered for another channel.
                device.getSelectedVariableList().add(scopeVariable);
                device.getVariableList().remove(scopeVariable);

                // An existing device is told its selected list changed; a new Device gets both
                // lists through its constructor instead.
                device.updateChannels();

            } else {
                // This is the first channel for this address, so the variable list is loaded fresh
                // from the equipment file for this name and version.
                ScopeVariableList scopeVariableList = getDeviceScopeVariableList(deviceName, deviceVersion);

                int varId = variableId;
                ScopeVariable scopeVariable = new ScopeVariable();

                for (ScopeVariable variable : scopeVariableList.getScopeVariable()) {

                    if (variable.getId() == varId) {
                        scopeVariable = variable;
                        break;
                    }
                }
                ScopeVariableList scopeSelectedVariableList = new ScopeVariableList();
                scopeSelectedVariableList.getScopeVariable().add(scopeVariable);
                scopeVariableList.getScopeVariable().remove(scopeVariable);
                Device newDevice = new Device(deviceId, deviceName, deviceVersion, deviceAddress, devicePort, 4, scopeVariableList.getScopeVariable(), scopeSelectedVariableList.getScopeVariable());
                model.addDevice(newDevice.getAddress(), newDevice);
            }
        } catch (FileNotFoundException | JAXBException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Resolves the equipment folder for the device name and version through EqmtInfo.getFinalPath
     * and unmarshals its "scope_variables" file with JAXB. Each call builds a new list, so
     * removals made by restoreDeviceMapAndChannel touch only that device's copy.
     */
    public static ScopeVariableList getDeviceScopeVariableList(String device, String version) throws FileNotFoundException, JAXBException {

        FileObject variableFile = EqmtInfo.getFinalPath(device, version, null, null, null, false).getFileObject("scope_variables");

        InputStream in = variableFile.getInputStream();

        JAXBContext context = JAXBContext.newInstance(ScopeVariableList.class);
        Unmarshaller unmarshal = context.createUnmarshaller();

        try {
            return (ScopeVariableList) unmarshal.unmarshal(in);
        } finally {
            try {
                in.close();
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    /**
     * Shared by import and export. It offers only the .csv filter with accept-all turned off and
     * allows a single file. The filter does not add an extension on save; exportCsv appends ".csv"
     * itself.
     */
    private static JFileChooser getFileChooser() {
        /* Get file name from user */
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("Scope CSV (Comma delimited) (*.csv)", "csv"));
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setMultiSelectionEnabled(false);

        return fileChooser;
    }
}
