/*
 * Plain stand-in for the interpreter of the maker's dialog-script language (.wasl), which is not
 * part of the code and is not rebuilt. It runs the plainest script form, one statement a line:
 *   action NAME ... end      a named action (defaultOnline, defaultWrite, defaultPrint, ...);
 *                            the action "monitor" runs every half second while monitoring
 *   read SELECTOR REGISTER   shows the device's holding register in the control
 *   write SELECTOR REGISTER  writes the control's value (an integer) to the register; a write
 *                            that fails shows why in the status field and ends the action
 *   print SELECTOR LABEL...  adds "LABEL: value" to the printout
 *   status TEXT...           shows the text in the window's first status field
 * Lines starting with '#' are comments. A script that breaks these rules fails load() with an
 * AssertionError. The device is reached through the resource's connection; the screen's values,
 * its drag-and-drop lines and their connections are kept as Properties for the .fxdata files.
 */
package net.pelmevia.wps.wpsfxdialogs;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.embed.swing.SwingFXUtils;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.AnchorPane;
import javafx.scene.control.TextField;

import net.pelmevia.wps.wpscommunicationsupport.AbstractConnection;
import net.pelmevia.wps.wpscommunicationsupport.CommunicationSupportProvider;
import net.pelmevia.wps.wpsprojectapi.Resource;

import org.openide.filesystems.FileObject;

/**
 * Loads a line-based script into named action lists, then runs an action's statements on the
 * calling thread against controls that the screen given to setScreen finds by selector. Reads and
 * writes go to one holding register at a time through the resource's connection, as a
 * little-endian short. prevValues keeps the last value read or written for each selector, so a
 * read repaints a control only when the device's value changed, and isModified counts the controls
 * that now differ from it. startMonitor posts the monitor action to the FX thread every 500 ms
 * while connected and not held. Control values, and point lists kept under keys prefixed "dnd.",
 * are saved and restored as Properties.
 */
public class WASLParser {

    private static final String MONITOR_ACTION = "monitor";
    private static final String DND_PREFIX = "dnd.";

    private final Resource resource;
    private final String scriptPath;
    private final HashMap<String, String> mapTranslation;
    private final Map<String, List<String[]>> actions = new LinkedHashMap<>();
    private final Map<String, String> internalVariables = new HashMap<>();
    /** The last value read from the device per control, to tell the user's edits apart. */
    private final Map<String, String> prevValues = new HashMap<>();
    private final Map<String, ArrayList<Double>> dndLines = new LinkedHashMap<>();
    private Map<String, Map<String, String>> connections = new HashMap<>();
    private final List<String> printLines = new ArrayList<>();

    private AnchorPane screen;
    private TextField status1;
    private Timer timer;
    private boolean timerHeld;
    private boolean connected;
    private boolean defaultAction;
    private boolean initialized;

    public WASLParser(Resource resource, String scriptPath, HashMap<String, String> mapTranslation) {
        this.resource = resource;
        this.scriptPath = scriptPath;
        this.mapTranslation = mapTranslation;
    }

    public void setScreen(AnchorPane screen, TextField status1, TextField status2) {
        this.screen = screen;
        this.status1 = status1;
    }

    public void load() {
        List<String> lines;
        try {
            lines = Files.readAllLines(Path.of(scriptPath), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new AssertionError(scriptPath + ": " + ex.getMessage());
        }
        List<String[]> current = null;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] words = line.split("\\s+", 3);
            String where = scriptPath + ":" + (i + 1) + ": ";
            switch (words[0]) {
                case "action":
                    if (current != null || words.length != 2) {
                        throw new AssertionError(where + "action NAME, outside an action");
                    }
                    current = new ArrayList<>();
                    actions.put(words[1], current);
                    break;
                case "end":
                    if (current == null) {
                        throw new AssertionError(where + "end without action");
                    }
                    current = null;
                    break;
                case "read":
                case "write":
                    if (current == null || words.length != 3 || !words[2].matches("\\d+")) {
                        throw new AssertionError(where + words[0] + " SELECTOR REGISTER, inside an action");
                    }
                    current.add(words);
                    break;
                case "print":
                case "status":
                    if (current == null || words.length < 2) {
                        throw new AssertionError(where + words[0] + " needs its text, inside an action");
                    }
                    current.add(words);
                    break;
                default:
                    throw new AssertionError(where + "unknown statement " + words[0]);
            }
        }
        if (current != null) {
            throw new AssertionError(scriptPath + ": an action has no end");
        }
    }

    public boolean existAction(String name) {
        return actions.containsKey(name);
    }

    /** Runs an action on the calling thread (the FX thread, from the window). */
    public void execute(String name) {
        List<String[]> statements = actions.get(name);
        if (statements == null) {
            return;
        }
        for (String[] s : statements) {
            switch (s[0]) {
                case "read":
                    // A control shows a read value only when the device's value changed, so what
                    // the user types stays until it is written or the device changes it.
                    String value = read(Integer.parseInt(s[2]));
                    if (value != null && !value.equals(prevValues.put(s[1], value))) {
                        setComponentValue(s[1], value);
                    }
                    break;
                case "write":
                    if (!write(s[1], Integer.parseInt(s[2]))) {
                        return;
                    }
                    break;
                case "print":
                    printLines.add((s.length > 2 ? s[2] : s[1]) + ": " + getComponentValue(s[1]));
                    break;
                default:
                    status(s.length > 2 ? s[1] + " " + s[2] : s[1]);
            }
        }
    }

    private CommunicationSupportProvider link() {
        AbstractConnection connection = resource.getLookup().lookup(AbstractConnection.class);
        return connection != null && connection.isConnected() ? connection.getCommunicationSupportProvider() : null;
    }

    private String read(int register) {
        CommunicationSupportProvider link = link();
        if (link == null) {
            return null;
        }
        CommunicationSupportProvider.ReadResult result = link.readRegisters(register, 1, false);
        if (result.getStatus() != CommunicationSupportProvider.Status.OK) {
            status("read " + register + ": " + result.getStatus());
            return null;
        }
        return String.valueOf(ByteBuffer.wrap(result.getResult()).order(ByteOrder.LITTLE_ENDIAN).getShort());
    }

    private boolean write(String selector, int register) {
        CommunicationSupportProvider link = link();
        String value = getComponentValue(selector);
        if (link == null) {
            status("write " + selector + ": no device");
            return false;
        }
        short number;
        try {
            number = (short) Integer.parseInt(value.trim());
        } catch (NumberFormatException ex) {
            status(selector + ": " + value + " is no number");
            return false;
        }
        CommunicationSupportProvider.Status sent = link.writeRegisters(register, ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(number).array());
        if (sent == CommunicationSupportProvider.Status.OK) {
            prevValues.put(selector, value);
        } else {
            status("write " + register + ": " + sent);
        }
        return sent == CommunicationSupportProvider.Status.OK;
    }

    private void status(String text) {
        if (status1 != null) {
            status1.setText(mapTranslation.getOrDefault(text, text));
        }
    }

    private String getComponentValue(String selector) {
        Node node = screen == null ? null : screen.lookup(selector);
        if (node instanceof TextInputControl t) {
            return t.getText();
        } else if (node instanceof Labeled l) {
            return l.getText();
        } else if (node instanceof ComboBox<?> c) {
            return c.getValue() == null ? "" : c.getValue().toString();
        }
        return "";
    }

    @SuppressWarnings("unchecked")
    public void setComponentValue(String selector, String value) {
        Node node = screen == null ? null : screen.lookup(selector);
        if (node instanceof TextInputControl t) {
            t.setText(value);
        } else if (node instanceof Labeled l) {
            l.setText(value);
        } else if (node instanceof ComboBox<?> c) {
            ((ComboBox<String>) c).setValue(value);
        }
    }

    public void startTimer(boolean hold) {
        timerHeld = hold;
    }

    public void stopTimer() {
        stopMonitor();
    }

    /** Runs the "monitor" action every half second on the FX thread, while connected. */
    public synchronized void startMonitor() {
        if (timer != null || !existAction(MONITOR_ACTION)) {
            return;
        }
        timer = new Timer("WASL monitor", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (connected && !timerHeld) {
                    Platform.runLater(() -> execute(MONITOR_ACTION));
                }
            }
        }, 0, 500);
    }

    public synchronized void stopMonitor() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void deviceConnected(Boolean connected) {
        this.connected = Boolean.TRUE.equals(connected);
        if (!this.connected) {
            stopMonitor();
        }
    }

    public void resetPrevValues() {
        prevValues.clear();
    }

    public void setDefaultAction(boolean defaultAction) {
        this.defaultAction = defaultAction;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /** @return how many controls read from the device show another value now */
    public int isModified() {
        int modified = 0;
        for (Map.Entry<String, String> read : prevValues.entrySet()) {
            if (!read.getValue().equals(getComponentValue(read.getKey()))) {
                modified++;
            }
        }
        return modified;
    }

    public String getInternalVariableValue(String name) {
        return internalVariables.get(name);
    }

    public void setInternalVariableValue(String name, String value) {
        internalVariables.put(name, value);
    }

    public void addDndLine(String id, ArrayList<Double> points) {
        dndLines.put(id, points);
    }

    public void delDndLine(String id) {
        dndLines.remove(id);
    }

    public Map<String, ArrayList<Double>> getDndLines() {
        return dndLines;
    }

    public void updateConnections(Map<String, Map<String, String>> connections) {
        this.connections = connections;
    }

    /** Restores the values and drag-and-drop lines of a saved screen. */
    public void loadFromFile(FileObject file) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = file.getInputStream()) {
            properties.load(in);
        }
        dndLines.clear();
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith(DND_PREFIX)) {
                ArrayList<Double> points = new ArrayList<>();
                for (String p : properties.getProperty(key).split(",")) {
                    points.add(Double.valueOf(p));
                }
                dndLines.put(key.substring(DND_PREFIX.length()), points);
            } else {
                setComponentValue("#" + key, properties.getProperty(key));
            }
        }
    }

    /** @return the value of every control with an id, and the drag-and-drop lines */
    public Properties loadPropertiesFromScreen() {
        Properties properties = new Properties();
        collect(screen, properties);
        for (Map.Entry<String, ArrayList<Double>> line : dndLines.entrySet()) {
            StringBuilder points = new StringBuilder();
            for (Double p : line.getValue()) {
                points.append(points.length() == 0 ? "" : ",").append(p);
            }
            properties.setProperty(DND_PREFIX + line.getKey(), points.toString());
        }
        return properties;
    }

    private void collect(Parent parent, Properties properties) {
        if (parent == null) {
            return;
        }
        for (Node node : parent.getChildrenUnmodifiable()) {
            if (node.getId() != null && (node instanceof TextInputControl || node instanceof ComboBox)) {
                properties.setProperty(node.getId(), getComponentValue("#" + node.getId()));
            }
            if (node instanceof Parent p) {
                collect(p, properties);
            }
        }
    }

    public void clearPrint() {
        printLines.clear();
    }

    public List<String> getPrintLines() {
        return printLines;
    }

    /** @return a picture of the screen; called on the FX thread */
    public BufferedImage getPrintImage() {
        return screen == null ? null : SwingFXUtils.fromFXImage(screen.snapshot(null, null), null);
    }
}
