/*
 * Shows a JavaFX dialog inside a NetBeans window and ties its toolbar and drag-and-drop wiring to
 * a device connection. The dialog's layout comes from an FXML file and its behaviour from a WASL
 * script. The constructor reads config flags and builds the toolbar controls. componentOpened runs
 * init, which on the FX thread builds the scene, creates the WASLParser, loads the script and any
 * saved data, redraws saved paths and sets button states from the connection. FXML handlers reach
 * the parser through jsCall, and drag handlers draw five-segment Line paths recorded in
 * dndConnections and the parser. componentClosed stops the parser and may save the screen to an
 * .fxdata file.
 */
package net.pelmevia.wps.wpsfxdialogs;

import java.awt.BorderLayout;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Random;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Orientation;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Separator;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToolBar;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.Border;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;

import javax.swing.GroupLayout;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import net.pelmevia.wps.wpscommunicationsupport.AbstractConnection;
import net.pelmevia.wps.wpsfxdialogs.project.FXDialogNode;
import net.pelmevia.wps.wpsfxdialogs.project.FXDialogUserDataObject;
import net.pelmevia.wps.wpsfxdialogs.project.FXDialogUserDataSaveSupport;
import net.pelmevia.wps.wpsfxdialogs.project.MapTranslation;
import net.pelmevia.wps.wpsprojectapi.ConnectionProvider;
import net.pelmevia.wps.wpsprojectapi.MainResourceProvider;
import net.pelmevia.wps.wpsprojectapi.NotifyProperties;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.project.utils.ResolvableHelper;
import net.pelmevia.wps.wpsutilities.Log;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectInformation;
import org.netbeans.api.project.ProjectUtils;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.cookies.SaveCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.util.lookup.Lookups;
import org.openide.windows.CloneableTopComponent;
import org.openide.windows.TopComponent;

/**
 * The component is its own handler for the four toolbar buttons, its own listener for
 * ConnectionProvider changes in the global context, and its own property listener for open
 * projects and the resource's NotifyProperties; the last two only refresh the icon.
 */
public final class FXDialogTopComponent extends CloneableTopComponent
        implements LookupListener, EventHandler, ChangeListener, PropertyChangeListener {

    /**
     * Created in init on the calling thread, before the FX-thread part loads the FXML, so it exists
     * before any FXML handler can reach jsCall, which checks isValid before running an action.
     */
    private JFXPanel chartFxPanel;
    /**
     * A fresh pane holding the FXML root's children; every path Group and the drag line are added
     * here, and the parser is bound to it through setScreen.
     */
    private AnchorPane mainPane;
    /**
     * Created on the first jsMouseDragged event from an LB rectangle; later events only move its
     * end point until the drag is done, when it is removed.
     */
    private Line dragLine;
    public static JAXBContext jaxbContext;
    public static Marshaller marshal;
    public static Unmarshaller unmarshal;

    /**
     * Supplies the lookups for the connection, the NotifyProperties, the MainResourceProvider and
     * the Project; the constructor dereferences it, so it must not be null.
     */
    private final Resource resource;
    /**
     * Read from the config keys "monitor", "save" and "assist". Monitor-only hides the toolbar and
     * starts monitoring by itself. Save-monitor controls the close prompt and the fixed data file
     * name. Assistant mode keeps online and write disabled until the assist action runs.
     */
    private final boolean isOnlyMonitor;
    private final boolean isSaveMonitor;
    private final boolean isAssistantMode;
    /**
     * These names serve both as script action names checked with existAction and as case labels in
     * jsCall. Final String fields set from literals are constant variables, which is what lets
     * them be used as switch labels.
     */
    private final String ACTION_DEFAULT_PRINT = "defaultPrint";
    private final String ACTION_DEFAULT_WRITE = "defaultWrite";
    private final String ACTION_DEFAULT_ONLINE = "defaultOnline";
    private final String ACTION_DEFAULT_ASSIST = "defaultAssist";
    private final String ACTION_DEFAULT_CONNECTED = "defaultConnected";
    private final String ACTION_ENABLE_BUTTONS = "enableButtons";

    /**
     * Set true in init for assistant mode and false when the default assist action runs; the
     * enableButtons action only enables the buttons while it is true.
     */
    private boolean assistantStatus;

    /**
     * Stays null until init builds it on the FX thread, which is why resultChanged and
     * componentClosed test it for null.
     */
    private WASLParser parser;
    private final FileObject fxScriptFile;
    private final FileObject fxAppDataFolder;

    private final FileObject fxDataFile;
    /**
     * Built by joining with the path separator. For a script whose getPath() is "d/s" and getName()
     * is "s", the layout is "d/s/s.fxml", the script is "d/s/s.wasl" and the stylesheet is
     * "d/s/layout.css".
     */
    private final String FX_LAYOUT_FILE;
    private final String FX_SCRIPT_FILE;
    private final String FX_CSS_FILE;
    /**
     * Keyed by target control id; each value maps a path id ("path_<source>_<target>") to its
     * source id. drawPathPoints only adds a path when the target has no entry yet, so a target
     * holds at most one path.
     */
    public Map<String, Map<String, String>> dndConnections = new HashMap<>();
    /**
     * Maps a path id to the TextField it was dropped on, so that deleting the path can clear that
     * field's value through the parser.
     */
    public Map<String, TextField> dndTextFields = new HashMap<>();

    /**
     * Holds the MapTranslation passed to the constructor, so that type must be a HashMap<String,
     * String>. It is handed on to the WASLParser.
     */
    private final HashMap<String, String> mapTranslation;

    private final ToolBar bar;
    private final ToggleButton btnOnline;
    private final Button btnWrite;
    private final Button btnPrint;
    private final ToggleButton btnAssist;
    private final TextField lblStatus1;
    private final TextField lblStatus2;
    private final boolean lblStatus1Enable;
    private final boolean lblStatus2Enable;
    /**
     * Parsed from "status1_width" with a default of "0"; a non-numeric value makes the constructor
     * throw NumberFormatException.
     */
    private final int lblStatus1Width;

    /**
     * Attached to each path Group on mouse press. A primary press resets every Group in mainPane
     * to view order 0 and stroke 3.5, then lifts the clicked path to view order -1 (drawn on top)
     * and widens it to 5.5. The cast assumes every Group child of mainPane holds only Lines.
     */
    public EventHandler<MouseEvent> pathOnMouseClicked = new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent event) {
            Group path = (Group) event.getSource();
            if (event.getButton() == MouseButton.PRIMARY) {
                for (Node ch : mainPane.getChildren()) {
                    if (ch instanceof Group group) {
                        ch.setViewOrder(0);
                        group.getChildren().forEach(line -> {
                            ((Line) line).setStrokeWidth(3.5);
                        });
                    }
                }
                path.setViewOrder(-1);
                path.getChildren().forEach(line -> {
                    ((Line) line).setStrokeWidth(5.5);
                });
            } else if (event.getButton() == MouseButton.SECONDARY) {
                // Path ids have the form "path_<source>_<target>", so index 1 is the source and
                // index 2 the target; ids containing "_" would shift these. A secondary press
                // deletes the path from its target's map and drops the target key once it is
                // empty, so the target can take a new drop.
                var splitId = path.getId().split("_");
                System.out.println(dndConnections.get(splitId[1]));
                dndConnections.get(splitId[2]).remove(((Group) event.getSource()).getId());
                if (dndConnections.get(splitId[2]).isEmpty()) {
                    dndConnections.remove(splitId[2]);
                }
                mainPane.getChildren().remove((Group) event.getSource());
                // Only paths dropped on a TextField have an entry here. For those, the field's
                // component value is blanked. The parser forgets the stored line in every case.
                if (dndTextFields.containsKey(path.getId())) {
                    TextField tf = dndTextFields.get(path.getId());
                    parser.setComponentValue("#" + tf.getId(), "");
                }
                parser.delDndLine(path.getId());
            }
            // Consumed so the press does not also reach handlers on the pane below.
            event.consume();
        }
    };

    /**
     * Only line1 to line3 get this handler, so the open-hand cursor marks the segments that can be
     * dragged.
     */
    public EventHandler<MouseEvent> lineOnMouseEntered = (event) -> {
        Line line = (Line) event.getSource();
        line.setCursor(Cursor.OPEN_HAND);
    };

    /**
     * Each path is line0 to line4 joined end to start. line1 and line3 move only horizontally and
     * line2 only vertically; the neighbouring joint ends move with them so the path stays
     * connected. For example, dragging line1 to x=120 sets line0's end, both ends of line1 and
     * line2's start to x=120. line0 and line4 have no id and no drag handler, so the switch
     * ignores them.
     */
    public EventHandler<MouseEvent> lineOnMouseDragged = new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent event) {
            // only the middle segments (line1, line2, line3) can be dragged
            Line line = (Line) event.getSource();
            Group path = (Group) line.getParent();
            line.setCursor(Cursor.CLOSED_HAND);
            String lineId = line.getId();
            Line line0 = (Line) path.getChildren().get(0);
            Line line1 = (Line) path.getChildren().get(1);
            Line line2 = (Line) path.getChildren().get(2);
            Line line3 = (Line) path.getChildren().get(3);
            Line line4 = (Line) path.getChildren().get(4);
            switch (lineId) {
                case "line1":
                    line0.setEndX(event.getX());
                    line1.setStartX(event.getX());
                    line1.setEndX(event.getX());
                    line2.setStartX(event.getX());
                    break;
                case "line2":
                    line2.setStartY(event.getY());
                    line2.setEndY(event.getY());
                    line1.setEndY(event.getY());
                    line3.setStartY(event.getY());
                    break;
                case "line3":
                    line3.setStartX(event.getX());
                    line3.setEndX(event.getX());
                    line2.setEndX(event.getX());
                    line4.setStartX(event.getX());
                    break;
            }

            // Twelve values: the start points of line0 to line4 followed by line4's end point.
            // This is the same order as drawPathPoints' point parameters, so init can replay a
            // saved list directly. It is sent to the parser on every drag step under the path id.
            ArrayList<Double> pathPoints = new ArrayList<>(Arrays.asList(line0.getStartX(),
                    line0.getStartY(),
                    line1.getStartX(),
                    line1.getStartY(),
                    line2.getStartX(),
                    line2.getStartY(),
                    line3.getStartX(),
                    line3.getStartY(),
                    line4.getStartX(),
                    line4.getStartY(),
                    line4.getEndX(),
                    line4.getEndY()));
            parser.addDndLine(path.getId(), pathPoints);
            event.consume();
        }
    };

    private boolean saveOnExit = false;
    private final Lookup.Result<ConnectionProvider> lookupResult;

    /**
     * Only collects settings and builds the toolbar controls. The scene and the parser are built
     * later by init when the window opens, and the lookup listener is added there too.
     */
    public FXDialogTopComponent(FXDialogNode fxDialogNode, FileObject fxScriptFile, FileObject fxAppDataFolder, 
            FileObject fxDataFile, final MapTranslation mapTranslation, Resource resource) {
        this.fxScriptFile = fxScriptFile;
        this.fxDataFile = fxDataFile;
        this.resource = resource;
        this.mapTranslation = mapTranslation;
        this.fxAppDataFolder = fxAppDataFolder;
        this.isOnlyMonitor = mapTranslation.getCfgBool("monitor");
        this.isAssistantMode = mapTranslation.getCfgBool("assist");
        this.isSaveMonitor = mapTranslation.getCfgBool("save");
        // Uses the naming rule described on FX_LAYOUT_FILE; the three files sit inside the
        // script's own path.
        FX_LAYOUT_FILE = fxScriptFile.getPath() + File.separator + fxScriptFile.getName() + ".fxml";
        FX_SCRIPT_FILE = fxScriptFile.getPath() + File.separator + fxScriptFile.getName() + ".wasl";
        FX_CSS_FILE = fxScriptFile.getPath() + File.separator + "layout.css";
        this.lblStatus1Enable = mapTranslation.getCfgBool("status1");
        this.lblStatus1Width = Integer.parseInt(mapTranslation.getCfg("status1_width", "0"));
        this.lblStatus2Enable = mapTranslation.getCfgBool("status2");

        // The GroupLayout set by initComponents is replaced on the next line. init depends on the
        // BorderLayout for its PAGE_START and CENTER additions.
        initComponents();
        setLayout(new BorderLayout());

        // Puts this component into its own lookup so actions in the global context can find it.
        associateLookup(Lookups.singleton(this));
        // Tracks ConnectionProvider instances in the global action context; resultChanged only
        // fires once componentOpened has added the listener.
        lookupResult = Utilities.actionsGlobalContext().lookupResult(ConnectionProvider.class);

        lblStatus1 = new TextField("Status 1");
        lblStatus1.setId("sys_status1");
        lblStatus1.setEditable(false);
        lblStatus1.setBackground(Background.EMPTY);
        // Only a positive width is applied; the default of 0 leaves the field at its natural size.
        if (lblStatus1Width > 0) {
            lblStatus1.setPrefWidth(lblStatus1Width);
            lblStatus1.setMaxWidth(lblStatus1Width);
        }
        lblStatus1.setVisible(lblStatus1Enable);

        lblStatus2 = new TextField("Status 2");
        lblStatus2.setId("sys_status2");
        lblStatus2.setEditable(false);
        lblStatus2.setBackground(Background.EMPTY);
        // The oversized preferred width makes status 2 take up the rest of the toolbar.
        lblStatus2.setPrefWidth(3000);
        lblStatus2.setVisible(lblStatus2Enable);

        btnOnline = new ToggleButton("", new ImageView("net/pelmevia/wps/wpsfxdialogs/resources/monitor-upload-icon.png"));
        // All four buttons share this handler; handle() tells them apart by event source.
        btnOnline.setOnAction(this);
        btnOnline.setTooltip(new Tooltip(NbBundle.getMessage(FXDialogTopComponent.class, "BTN_ONLINE_TOOLTIP")));

        btnWrite = new Button("", new ImageView("net/pelmevia/wps/wpsconfigurationprojectsupport/resources/download.gif"));
        btnWrite.setOnAction(this);
        btnWrite.setTooltip(new Tooltip(NbBundle.getMessage(FXDialogTopComponent.class, "BTN_WRITE_TOOLTIP")));

        btnPrint = new Button("", new ImageView("net/pelmevia/wps/wpsfxdialogs/resources/printer-icon-16.png"));
        btnPrint.setOnAction(this);
        btnPrint.setTooltip(new Tooltip(NbBundle.getMessage(FXDialogTopComponent.class, "BTN_PRINT_TOOLTIP")));

        btnAssist = new ToggleButton("", new ImageView("net/pelmevia/wps/wpsfxdialogs/resources/wizard-icon-16.png"));
        btnAssist.setOnAction(this);
        btnAssist.setTooltip(new Tooltip(NbBundle.getMessage(FXDialogTopComponent.class, "BTN_ASSIST_TOOLTIP")));

        bar = new ToolBar();

        // May run off the Swing thread; updateIcon reposts itself to the event dispatch thread in
        // that case.
        updateIcon();
    }

    @Override
    public int getPersistenceType() {
        // The window is never stored across sessions.
        return TopComponent.PERSISTENCE_NEVER;
    }

    @Override
    protected String preferredID() {
        // A window opened from a data file is identified by that file's path, otherwise by the
        // resource folder plus the script path; findInstance accepts either form.
        if (fxDataFile != null) {
            return fxDataFile.getPath();
        } else {
            return resource.getResourceFolder() + fxScriptFile.getPath();
        }
    }

    /**
     * Disables online, write and print and creates the Swing panels on the calling thread, then
     * does the rest of the building on the FX thread. Buttons are re-enabled only after the script
     * loads and the connection has been checked.
     */
    public void init() {
        btnOnline.setDisable(true);
        btnWrite.setDisable(true);
        btnPrint.setDisable(true);
        // The toolbar lives in its own JFXPanel at the top of the BorderLayout.
        final JFXPanel panelBar = isOnlyMonitor ? null : new JFXPanel();
        if (panelBar != null) {
            add(panelBar, BorderLayout.PAGE_START);
        }
        chartFxPanel = new JFXPanel();
        // The dialog panel sits in a scroll pane. Wheel events on the panel are passed on so
        // the scroll pane scrolls.
        JScrollPane chartTablePanel = new JScrollPane(chartFxPanel);
        add(chartTablePanel, BorderLayout.CENTER);
        Platform.runLater(() -> {
            // Monitor-only windows get no toolbar at all.
            if (!isOnlyMonitor) {
                bar.getItems().clear();
                bar.setBorder(Border.EMPTY);
                bar.getItems().add(btnOnline);
                bar.getItems().add(btnWrite);
                bar.getItems().add(btnPrint);
                if (isAssistantMode) {
                    setAssistantStatus(true);
                    bar.getItems().add(btnAssist);
                    btnAssist.setSelected(true);
                }
                // Widths are chosen so the last visible item fills the bar: with status 1 only, it
                // is widened to 3000; with both, status 2 already has 3000 from the constructor;
                // with neither, the bar itself is widened.
                if (lblStatus1Enable) {
                    bar.getItems().add(new Separator(Orientation.VERTICAL));
                    bar.getItems().add(lblStatus1);
                    if (lblStatus2Enable) // status2 enabled
                    {
                        bar.getItems().add(new Separator(Orientation.VERTICAL));
                        bar.getItems().add(lblStatus2);
                    } else {
                        lblStatus1.setPrefWidth(3000); //ajust status bar to maximun width
                    }
                } else {
                    bar.setPrefWidth(3000); //ajust status bar to maximun width
                }

                panelBar.setScene(new Scene(new Pane(bar)));
            }

            FXMLLoader loader;
            File layoutFile = new File(FX_LAYOUT_FILE);
            try {
                // The layout is read as UTF-8 with this object as controller, so FXML handler
                // attributes such as jsCall, jsDragDropped and jsDragOver bind to the public
                // methods of this class.
                loader = new FXMLLoader(Utilities.toURI(layoutFile).toURL());
                loader.setCharset(Charset.forName("UTF-8"));
                loader.setController(this);
                loader.load();
                Parent root = loader.getRoot();
                // Only the root's children move into the new AnchorPane. The root node itself is
                // left out, so properties set on it in the FXML are not applied.
                mainPane = new AnchorPane(
                        root.getChildrenUnmodifiable().
                                toArray(new Node[root.getChildrenUnmodifiable().size()])
                );
                Scene scene = new Scene(mainPane);
                File css = new File(FX_CSS_FILE);
                // The stylesheet is optional; it is applied only if the file can be read.
                if (css.canRead()) {
                    scene.getStylesheets().addAll(css.toURI().toString());
                }
                chartFxPanel.setScene(scene);
                chartFxPanel.addMouseWheelListener((java.awt.event.MouseWheelEvent wheelEvent) -> {
                    chartTablePanel.dispatchEvent(wheelEvent);
                });
                chartFxPanel.addMouseListener(new java.awt.event.MouseAdapter() {
                    @Override
                    public void mousePressed(java.awt.event.MouseEvent e) {
                        // The first press on the panel sets the selected-tab variable to an empty
                        // string. jsCall's tab branch needs a non-null value unless forced, so tab
                        // actions start only after this.
                        if (parser.getInternalVariableValue("!sys_selected_tab") == null) {
                            parser.setInternalVariableValue("!sys_selected_tab", ""); // loose focus from tab
                        }

                    }
                });

                // The parser is built after mainPane so that setScreen can bind it to the pane and
                // the two status fields.
                parser = new WASLParser(resource, FX_SCRIPT_FILE, mapTranslation);
                parser.setScreen(mainPane, lblStatus1, lblStatus2);
                try {
                    parser.load();
                    parser.startTimer(true);
                    if (fxDataFile != null) {
                        try {
                            // A data file restores the screen values first, then its stored drag
                            // lines are redrawn.
                            parser.loadFromFile(fxDataFile);
                            //Manipulate the DND-Lines from Node
                            Map<String, ArrayList<Double>> dndLines = parser.getDndLines();
                            if (!dndLines.keySet().isEmpty()) {
                                var lineList = new ArrayList<String>(dndLines.keySet());
                                for (int i = 0; i < lineList.size(); i++) {
                                    String line = lineList.get(i);
                                    // Stored keys are path ids, "path_<source>_<target>", so in is
                                    // the source id and out the target id.
                                    String[] lineSplit = line.split("_");
                                    String in = lineSplit[1];
                                    String out = lineSplit[2];
                                    ArrayList<Double> points = dndLines.get(line);
                                    Double srcX = 0.0;
                                    Double srcY = 0.0;
                                    Double tgtX = 0.0;
                                    Double tgtY = 0.0;
                                    Node tgtNode = null;

                                    // The scan finds the target node so that a TextField target is
                                    // registered in dndTextFields. The path itself is drawn from
                                    // the saved points. Passing isSaved as true keeps the parser's
                                    // line and the field's value as loaded.
                                    for (Node ch : mainPane.getChildren()) {
                                        if (ch instanceof ComboBox && ch.getId().equals(in)) {
                                            srcX = ((ComboBox) ch).getLayoutX() + ((ComboBox) ch).getWidth();
                                            srcY = ((ComboBox) ch).getLayoutY() + ((ComboBox) ch).getHeight() / 2;
                                        } else if (ch instanceof TextField && ch.getId().equals(out)) {
                                            tgtX = ((TextField) ch).getLayoutX();
                                            tgtY = ((TextField) ch).getLayoutY() + ((TextField) ch).getHeight() / 2;
                                            tgtNode = ch;
                                        }
                                    }

                                    drawPathPoints(points.get(0), points.get(1),
                                            points.get(2), points.get(3),
                                            points.get(4), points.get(5),
                                            points.get(6), points.get(7),
                                            points.get(8), points.get(9),
                                            points.get(10), points.get(11),
                                            in, out, true, tgtNode, "");
                                }
                            }
                        } catch (Exception ex) {
                            Exceptions.printStackTrace(ex);
                        }
                    }
                    // The connection state picks the button setup. Monitor-only and connected
                    // starts monitoring. Otherwise, connected and not in assistant mode enables
                    // online (unselected) and enables write only when the script defines
                    // defaultWrite. These two branches differ only in whether a data file was
                    // loaded.
                    updateConnected(isMonitoring());
                    parser.startTimer(false);
                    if (isOnlyMonitor && isMonitoring()) {
                        parser.startMonitor();
                    } else if (!isOnlyMonitor && isMonitoring() && fxDataFile == null && !isAssistantMode) {
                        btnOnline.setDisable(false);
                        btnOnline.setSelected(false);
                        btnWrite.setDisable(!parser.existAction(ACTION_DEFAULT_WRITE));
                    } else if (!isOnlyMonitor && isMonitoring() && !isAssistantMode) {
                        btnOnline.setDisable(false);
                        btnOnline.setSelected(false);
                        btnWrite.setDisable(!parser.existAction(ACTION_DEFAULT_WRITE));
                    }
                    // Print depends only on the script defining defaultPrint. Assistant mode then
                    // overrides the other buttons so only assist is usable.
                    btnPrint.setDisable(!parser.existAction(ACTION_DEFAULT_PRINT));
                    if (isAssistantMode) {
                        btnWrite.setDisable(true);
                        btnOnline.setDisable(true);
                        btnOnline.setSelected(false);
                        btnAssist.setDisable(false);
                    }
                    //successfully initialized
                    parser.setInitialized(true);
                } catch (AssertionError e) {
                    Log.error("WASL Script Error. " + e);
                    try {
                        SwingUtilities.invokeAndWait(() -> {
                            close();
                        });

                    } catch (InterruptedException | InvocationTargetException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                }
            } catch (IOException ex) {
                // If the FXML cannot be loaded, the parser is never created and the window stays
                // open with an empty panel.
                Exceptions.printStackTrace(ex);
            }
            // Lay out the panels on the event thread once their scenes are set.
            SwingUtilities.invokeLater(() -> {
                revalidate();
                repaint();
            });
        });
    }

    /**
     * Process actions defined on FXML file (ex: mouseEntered="jsCall(defaultActionMouseMove)") Data flow FXML &gt;
     * WASLParser
     *
     * @param event
     * @param actionName
     * @param forceExecution
     */
    @FXML
    public void jsCall(final Event event, final String actionName, final boolean forceExecution) {
        // Always runs later on the FX thread, so callers on other threads are safe to use it.
        // Nothing runs if the panel is no longer valid or the parser was not
        // fully initialized. Only the default branch reads event, so the named actions may be
        // passed a null event.
        Platform.runLater(() -> {
            if (chartFxPanel.isValid()) {
                if (parser.isInitialized()) {
                    switch (actionName) {
                        case ACTION_DEFAULT_PRINT:
                            // Runs only if the user confirms the print dialog. The script's
                            // defaultPrint action fills the parser's print lines and image after
                            // clearPrint, and these feed an FXPrintController titled with the
                            // project, resource and window names.
                            PrinterJob job = PrinterJob.getPrinterJob();
                            if (job.printDialog()) {
                                // *** Print selected ***
                                Project configuration = resource.getLookup().lookup(Project.class);
                                ProjectInformation projectInfo = ProjectUtils.getInformation(configuration);
                                parser.clearPrint();
                                parser.execute(ACTION_DEFAULT_PRINT);
                                FXPrintController controller = new FXPrintController(parser.getPrintLines(),
                                        parser.getPrintImage(),
                                        projectInfo.getDisplayName(),
                                        resource.getName(),
                                        getName());
                                job.setPrintable(controller);
                                try {
                                    job.print();
                                } catch (PrinterException ex) {
                                    Exceptions.printStackTrace(ex);
                                }
                            }
                            break;

                        case ACTION_DEFAULT_WRITE:
                            // The parser's default-action flag is set only for the length of the
                            // call and is reset after it returns.
                            parser.setDefaultAction(true);
                            parser.execute(ACTION_DEFAULT_WRITE);
                            parser.setDefaultAction(false);
                            break;

                        case ACTION_DEFAULT_ONLINE:
                            parser.setDefaultAction(true);
                            parser.execute(ACTION_DEFAULT_ONLINE);
                            parser.setDefaultAction(false);
                            break;

                        case ACTION_DEFAULT_ASSIST:
                            // After the assist action runs, assist is disabled for good in this
                            // window. Online and write are enabled only when a device is
                            // connected.
                            setAssistantStatus(false);
                            parser.setDefaultAction(true);
                            parser.execute(ACTION_DEFAULT_ASSIST);
                            parser.setDefaultAction(false);
                            btnAssist.setDisable(true);
                            if (isMonitoring()) {
                                btnOnline.setDisable(false);
                                btnWrite.setDisable(false);
                            }
                            break;

                        case ACTION_ENABLE_BUTTONS:
                            btnAssist.setDisable(true);
                            if (isMonitoring() && assistantStatus == true) {
                                btnOnline.setDisable(false);
                                btnWrite.setDisable(false);
                                btnPrint.setDisable(false);
                            }
                            break;

                        case ACTION_DEFAULT_CONNECTED:
                            parser.setDefaultAction(true);
                            parser.execute(ACTION_DEFAULT_CONNECTED);
                            parser.setDefaultAction(false);
                            break;

                        default:
                            // For script actions from a control, the action runs only if that
                            // control has focus or forceExecution is set. This filters out events
                            // fired while the control is not being used.
                            Object sourceNode = event.getSource();
                            if (sourceNode instanceof Node n) {
                                if (n.isFocused() || forceExecution) {
                                    parser.execute(actionName);
                                }
                            } else {
                                Object sourceTab = event.getSource();
                                // For a Tab source, the action needs either a recorded tab
                                // selection or forcing, and runs only while its TabPane is
                                // hovered. Nested TabPanes are walked down to the innermost
                                // selected tab, whose id is stored before executing.
                                if (sourceTab instanceof Tab tab) {
                                    if (parser.getInternalVariableValue("!sys_selected_tab") != null || forceExecution) {
                                        Tab t = tab;
                                        TabPane tabPane = t.getTabPane();
                                        if (tabPane.isHover()) { //get node as TAB
                                            while (t.getContent() instanceof TabPane) {
                                                t = ((TabPane) t.getContent()).getSelectionModel().getSelectedItem();
                                            }
                                            parser.setInternalVariableValue("!sys_selected_tab", t.getId());
                                            parser.execute(actionName);
                                        }
                                    }
                                }
                            }
                    }
                }
            }
        });
    }

    /**
     * Only Tab sources are handled, and they are always forwarded with forceExecution true. Events
     * from any other source are ignored.
     */
    @FXML
    public void jsCall(final Event event, final String actionName, String eventOption) {
        if (event.getSource() instanceof Tab tmp) {
            if ((tmp.isSelected() && eventOption.toUpperCase().equals("ENTER")) || !tmp.isSelected() && eventOption.toUpperCase().equals("EXIT")) { //ActivatedTAB 
                jsCall(event, actionName, true);
            } else {
                jsCall(event, actionName, true);
            }
        }
    }

    /**
     * Process actions defined on FXML file (ex: onMouseClicked="jsCall(writePLC)")
     *
     * @param event
     * @param actionName
     */
    @FXML
    public void jsCall(final Event event, final String actionName) {
        // The unforced form, so control actions need focus as described in the three-argument
        // overload.
        this.jsCall(event, actionName, false);
    }

    /**
     * Acts only on rectangles whose id starts with "LB". The line starts at the rectangle's right
     * edge, halfway down, is created on the first event and only has its end moved afterwards.
     */
    @FXML
    public void jsMouseDragged(MouseEvent event) {
        if ((event.getSource() instanceof Rectangle) && ((Rectangle) event.getSource()).getId().startsWith("LB")) {
            Rectangle source = (Rectangle) event.getSource();
            Double xSourceCenter = source.getLayoutX() + source.getWidth();
            Double ySourceCenter = source.getLayoutY() + source.getHeight() / 2;
            if (dragLine == null) {
                dragLine = new Line(xSourceCenter, ySourceCenter, event.getX(), event.getY());
                mainPane.getChildren().add(dragLine);
            } else {
                dragLine.setEndX(event.getSceneX());
                dragLine.setEndY(event.getSceneY());
            }
            dragLine.setStrokeWidth(3.5);
        }
        event.consume();
    }

    @FXML
    public void jsDragDetected(MouseEvent event) {
        System.out.println("onDragDetected");
        Dragboard db;
        ClipboardContent content;
        if (event.getSource() instanceof Rectangle) {
            Rectangle source = (Rectangle) event.getSource();
            db = source.startDragAndDrop(TransferMode.COPY);
            content = new ClipboardContent();
            content.putString(source.getId());
            db.setContent(content);
        } else if (event.getSource() instanceof ComboBox) {
            ComboBox source = (ComboBox) event.getSource();
            db = source.startDragAndDrop(TransferMode.COPY);
            content = new ClipboardContent();
            content.putString(source.getId());
            db.setContent(content);
        }
        event.consume();
    }

    @FXML
    public void jsDragOver(DragEvent event) {
        System.out.println("onDragOver");
        if (event.getGestureSource() instanceof Rectangle) {
            Rectangle rec = (Rectangle) event.getGestureSource();
            if (rec.getId().startsWith("LB")) {
                event.acceptTransferModes(TransferMode.COPY);
            }
        } else if (event.getGestureSource() instanceof ComboBox) {
            ComboBox cb = (ComboBox) event.getGestureSource();
            if (cb.getId().startsWith("IN")) {
                event.acceptTransferModes(TransferMode.COPY);
            }
        }
        event.consume();
    }

    @FXML
    public void jsDragEntered(DragEvent event) {
        if (event.getGestureSource() instanceof Rectangle) {
            if (((Rectangle) event.getGestureSource()).getId().startsWith("LB")) {
                if (event.getSource() instanceof TextField) {
                    ((TextField) event.getSource()).setOpacity(0.5);
                } else if (event.getSource() instanceof Rectangle) {
                    ((Rectangle) event.getSource()).setOpacity(0.5);
                }
            }
        } else if (event.getGestureSource() instanceof ComboBox) {
            ComboBox cb = (ComboBox) event.getGestureSource();
            if (cb.getId().startsWith("IN")) {
                if (event.getSource() instanceof TextField) {
                    ((TextField) event.getSource()).setOpacity(0.5);
                } else if (event.getSource() instanceof Rectangle) {
                    ((Rectangle) event.getSource()).setOpacity(0.5);
                }
            }
        }
        event.consume();
    }

    @FXML
    public void jsDragExited(DragEvent event) {
        if (event.getSource() instanceof TextField) {
            ((TextField) event.getSource()).setOpacity(1.0);
        } else if (event.getSource() instanceof Rectangle) {
            ((Rectangle) event.getSource()).setOpacity(1.0);
        }
        event.consume();
    }

    @FXML
    public void jsDragDropped(DragEvent event) {
        System.out.println("onDragDropped");
        Dragboard db = event.getDragboard();
        boolean success = false;
        if (db.hasString()) {
            Random random = new Random();
            int r = random.nextInt(100);
            int g = random.nextInt(100);
            int b = random.nextInt(100);
            // These stay null unless the source is a Rectangle or ComboBox and the target a
            // Rectangle or TextField. The midpoint sums unbox them, so both anchors must have been
            // found.
            Double xSourceCenter = null;
            Double ySourceCenter = null;
            Double xTargetCenter = null;
            Double yTargetCenter = null;
            String tgtId = "";
            String srcId = "";
            String srcTxt = "";

            if (event.getGestureSource() instanceof Rectangle) {
                Rectangle rectangle = (Rectangle) event.getGestureSource();
                srcId = rectangle.getId();
                srcTxt = srcId;
                xSourceCenter = rectangle.getLayoutX() + rectangle.getWidth();
                ySourceCenter = rectangle.getLayoutY() + rectangle.getHeight() / 2;
            } else if (event.getGestureSource() instanceof ComboBox) {
                ComboBox comboBox = (ComboBox) event.getGestureSource();
                srcId = comboBox.getId();
                srcTxt = comboBox.getPromptText();
                xSourceCenter = comboBox.getLayoutX() + comboBox.getWidth();
                ySourceCenter = comboBox.getLayoutY() + comboBox.getHeight() / 2;
            }

            if (event.getGestureTarget() instanceof Rectangle) {
                Rectangle rectangle1 = (Rectangle) event.getGestureTarget();
                tgtId = rectangle1.getId();
                xTargetCenter = rectangle1.getLayoutX();
                yTargetCenter = rectangle1.getLayoutY() + rectangle1.getHeight() / 2;
            } else if (event.getGestureTarget() instanceof TextField) {
                TextField textField = (TextField) event.getGestureTarget();
                tgtId = textField.getId();
                xTargetCenter = textField.getLayoutX();
                yTargetCenter = textField.getLayoutY() + textField.getHeight() / 2;
            }
            // Refuses a second path from the same source into any target of the same logic block.
            boolean isValid = isValidDndPath(srcId, tgtId);
            if (isValid) {
                drawPathPoints(
                        xSourceCenter, ySourceCenter,
                        (xSourceCenter + xTargetCenter) / 2, ySourceCenter,
                        (xSourceCenter + xTargetCenter) / 2, yTargetCenter,
                        xTargetCenter, yTargetCenter,
                        xTargetCenter, yTargetCenter,
                        xTargetCenter, yTargetCenter,
                        srcId, tgtId, false, (Node) event.getGestureTarget(), srcTxt);
            }
            success = true;
        }
        event.setDropCompleted(success);
        event.consume();
    }

    /**
     * Builds one Group of five Lines sharing a random colour, each channel 0 to 99 divided by 100.
     * Only line1 to line3 get ids and drag handlers. The Group is registered under
     * "path_<source>_<target>" and that id is returned.
     */
    public String drawPathPoints(
            Double p0x, Double p0y,
            Double p1x, Double p1y,
            Double p2x, Double p2y,
            Double p3x, Double p3y,
            Double p4x, Double p4y,
            Double p5x, Double p5y,
            String sourceId, String targetId, boolean isSaved, Node tgtNode, String srcTxt) {
        Random random = new Random();
        int r = random.nextInt(100);
        int g = random.nextInt(100);
        int b = random.nextInt(100);
        Group path = new Group();
        Line line0 = new Line(p0x, p0y, p1x, p1y);
        line0.setStroke(Color.color(r / 100.0, g / 100.0, b / 100.0));
        path.getChildren().add(line0);
        Line line1 = new Line(p1x, p1y, p2x, p2y);
        line1.setStroke(line0.getStroke());
        line1.setId("line1");
        path.getChildren().add(line1);
        line1.setOnMouseDragged(lineOnMouseDragged);
        line1.setOnMouseEntered(lineOnMouseEntered);
        Line line2 = new Line(p2x, p2y, p3x, p3y);
        line2.setStroke(line0.getStroke());
        line2.setId("line2");
        path.getChildren().add(line2);
        line2.setOnMouseDragged(lineOnMouseDragged);
        line2.setOnMouseEntered(lineOnMouseEntered);
        Line line3 = new Line(p3x, p3y, p4x, p4y);
        line3.setStroke(line0.getStroke());
        line3.setId("line3");
        path.getChildren().add(line3);
        line3.setOnMouseDragged(lineOnMouseDragged);
        line3.setOnMouseEntered(lineOnMouseEntered);
        Line line4 = new Line(p4x, p4y, p5x, p5y);
        line4.setStroke(line0.getStroke());
        path.getChildren().add(line4);
        path.getChildren().stream().filter(line -> (line instanceof Line)).forEachOrdered(line -> {
            ((Line) line).setStrokeWidth(3.5);
        });
        path.setId("path_" + sourceId + "_" + targetId);
        path.setOnMousePressed(pathOnMouseClicked);

        ArrayList<Double> pathPoints = new ArrayList<>(Arrays.asList(line0.getStartX(),
                line0.getStartY(),
                line1.getStartX(),
                line1.getStartY(),
                line2.getStartX(),
                line2.getStartY(),
                line3.getStartX(),
                line3.getStartY(),
                line4.getStartX(),
                line4.getStartY(),
                line4.getEndX(),
                line4.getEndY()));

        // A target that already has a path gets no new Group in the pane and no map entries.
        if (!dndConnections.containsKey(targetId)) {
            // isSaved is true when replaying data at init. In that case the parser is not told again
            // and the TextField keeps its loaded value.
            if (!isSaved) {
                parser.addDndLine(path.getId(), pathPoints);
            }
            Map<String, String> conn = new HashMap<>();
            conn.put(path.getId(), sourceId);
            dndConnections.put(targetId, conn);
            if (tgtNode instanceof TextField textField) {
                dndTextFields.put(path.getId(), textField);
                if (!isSaved) {
                    // The new source text is written both into the parser's value for the field
                    // and into its prompt text.
                    parser.setComponentValue("#" + targetId, srcTxt); //update the new source text
                    textField.setPromptText(srcTxt);
                }
            }
            mainPane.getChildren().add(path);
        }
        //update dnd connections to parser
        parser.updateConnections(dndConnections);
        return path.getId();
    }

    @FXML
    public void jsDragDone(DragEvent event) {
        // Consumed only when the drag finished as a COPY transfer.
        System.out.println("onDragDone");
        if (dragLine != null) {
            mainPane.getChildren().remove(dragLine);
            dragLine = null;
        }
        if (event.getTransferMode() == TransferMode.COPY) {
            event.consume();
        }
    }

    /**
     * Sets a 400 by 300 default size through GroupLayout. The constructor replaces this layout
     * with a BorderLayout right after.
     */
    private void initComponents() {

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 300, Short.MAX_VALUE)
        );
    }

    /**
     * Check if there is a communication active
     *
     * @return true if device connected.
     */
    private boolean isMonitoring() {
        boolean isMonitoring = false;
        if (resource != null) { //check if resource still ok
            isMonitoring = resource.getLookup()
                    .lookup(AbstractConnection.class)
                    .isConnected();
        }
        return isMonitoring;
    }

    @Override
    public void componentOpened() {
        init();
        lookupResult.addLookupListener(this);
        // Both registrations end in propertyChange, which only refreshes the icon.
        OpenProjects.getDefault().addPropertyChangeListener(this);
        resource.getLookup().lookup(NotifyProperties.class).addPropertyChangeListener(this);
        updateIcon();
    }

    @Override
    public void componentClosed() {
        // Stops the parser's timer and monitor and clears the connection map before any save. The
        // saved properties come from the parser's screen, not from this map.
        lookupResult.removeLookupListener(this);
        OpenProjects.getDefault().removePropertyChangeListener(this);
        resource.getLookup().lookup(NotifyProperties.class).removePropertyChangeListener(this);

        if (parser != null) {
            parser.stopTimer();
            parser.stopMonitor();
        }
        dndConnections.clear();
        dragLine = null;

        if (saveOnExit) {
            try {
                FXDialogUserDataObject dob;
                // Without a data file a new one is created in the app data folder. Save-monitor
                // uses the fixed name "<script>.fxdata", so each close reuses it. Otherwise the
                // name gets a "yyyy-MM-dd HH-mm-ss" stamp, whose time uses hyphens instead of
                // colons.
                if (fxDataFile == null) {
                    String filename;
                    if (isSaveMonitor) {
                        filename = fxAppDataFolder.getPath() + File.separator + fxScriptFile.getName() + ".fxdata";
                    } else {
                        String pattern = "yyyy-MM-dd HH-mm-ss";
                        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
                        String dateFormatted = dateFormat.format(new Date());
                        filename = fxAppDataFolder.getPath() + File.separator + fxScriptFile.getName() + "_" + dateFormatted + ".fxdata";
                    }
                    dob = (FXDialogUserDataObject) FXDialogUserDataObject.find(FileUtil.createData(new File(filename)));
                } else {
                    dob = (FXDialogUserDataObject) FXDialogUserDataObject.find(fxDataFile);
                }

                Properties properties = null;
                if (parser != null) {
                    properties = parser.loadPropertiesFromScreen();
                }
                // The data object's SaveCookie is expected to be an FXDialogUserDataSaveSupport.
                // It is given the screen properties and then saved.
                FXDialogUserDataSaveSupport save = (FXDialogUserDataSaveSupport) dob.getLookup().lookup(SaveCookie.class);
                save.fireChange(properties);
                save.save();
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        // Removes the toolbar and scroll panels so a later componentOpened can rebuild them
        // through init.
        removeAll();
    }

    @Override
    public boolean canClose() {
        Object option;
        if (isOnlyMonitor && !isSaveMonitor) {
            option = NotifyDescriptor.NO_OPTION;
        } else {
            option = DialogDisplayer.getDefault().notify(
                    new NotifyDescriptor.Confirmation(
                            NbBundle.getMessage(FXDialogTopComponent.class, "MSG_SAVE_DATA"),
                            NotifyDescriptor.YES_NO_CANCEL_OPTION,
                            NotifyDescriptor.QUESTION_MESSAGE));
            saveOnExit = (option == NotifyDescriptor.YES_OPTION);
        }
        return (option != NotifyDescriptor.CANCEL_OPTION);
    }

    private void stopMonitoring() {
        // These three helpers only post parser calls to the FX thread. They assume the parser
        // already exists.
        Platform.runLater(() -> {
            parser.stopMonitor();
        });
    }

    private void startMonitoring() {
        Platform.runLater(() -> {
            parser.startMonitor();
        });
    }

    private void updateConnected(Boolean sts) {
        Platform.runLater(() -> {
            parser.deviceConnected(sts);
        });
    }

    @Override
    public final void resultChanged(LookupEvent ev) {
        // Runs on the FX thread, where the toolbar controls and the parser are used.
        Platform.runLater(() -> {
            if (parser != null) {
                if (isMonitoring()) {
                    updateConnected(true);
                    if (!isOnlyMonitor && !isAssistantMode) {
                        btnOnline.setDisable(false);
                        btnWrite.setDisable(!parser.existAction(ACTION_DEFAULT_WRITE));
                    } else {
                        //running only monitor code
                        if (!isAssistantMode) {
                            startMonitoring();
                        }
                    }
                } else {
                    btnOnline.setDisable(true);
                    btnOnline.setSelected(false);
                    btnWrite.setDisable(true);
                    stopMonitoring();
                    parser.resetPrevValues();
                    updateConnected(false);
                    if (lblStatus1 != null) {
                        lblStatus1.setText("");
                    }
                }

                if (parser.existAction(ACTION_DEFAULT_CONNECTED)) {
                    jsCall(null, ACTION_DEFAULT_CONNECTED);
                }
                updateIcon();
            }
        });
    }

    /**
     * Searches the opened windows for one whose preferredID matches the file either as a plain
     * path or prefixed by the resource folder, matching both forms preferredID can return.
     */
    public static final synchronized Optional<FXDialogTopComponent> findInstance(Resource resource, FileObject file) {
        // Loop through all the opened TopComponents to find the one we want
        return CloneableTopComponent.getRegistry().getOpened().stream()
                .filter(t -> t instanceof FXDialogTopComponent)
                .map(t -> (FXDialogTopComponent) t)
                .filter(t -> ((t.preferredID().equals(file.getPath())) || (t.preferredID().equals(resource.getResourceFolder() + file.getPath()))))
                .findFirst();
    }

    @Override
    public Object writeReplace() {
        // Serializes as a ResolvableHelper holding only the script path.
        return new ResolvableHelper(fxScriptFile.getPath());
    }

    @Override
    public void handle(Event e) {
        Object source = e.getSource();

        // When online is switched on while the screen is modified or was loaded from a data file,
        // the user must confirm an overwrite. NotifyDescriptor.YES_OPTION has the value 0, and any
        // other answer switches the button back off. Switching it off stops monitoring and resets
        // previous values. In every case, defaultOnline runs afterwards if the script defines it.
        if (source.equals(btnOnline)) {
            if (btnOnline.isSelected() && (parser.isModified() != 0 || fxDataFile != null)) {

                NotifyDescriptor.Confirmation msg = new NotifyDescriptor.Confirmation(
                        NbBundle.getMessage(FXDialogTopComponent.class, "MSG_OVERWRITE_DATA"),
                        NotifyDescriptor.YES_NO_OPTION,
                        NotifyDescriptor.QUESTION_MESSAGE);
                int option = (int) DialogDisplayer.getDefault().notify(msg);
                if (option == 0) {
                    startMonitoring();
                } else {
                    btnOnline.setSelected(false);
                }
            } else if (btnOnline.isSelected()) {
                startMonitoring();
            } else { //not selected action stop
                stopMonitoring();
                parser.resetPrevValues();
            }
            if (parser.existAction(ACTION_DEFAULT_ONLINE)) {
                jsCall(null, ACTION_DEFAULT_ONLINE);
            }
        } else if (source.equals(btnWrite)) {
            // The other buttons just run their default action through jsCall.
            jsCall(null, ACTION_DEFAULT_WRITE);
        } else if (source.equals(btnPrint)) {
            jsCall(null, ACTION_DEFAULT_PRINT);
        } else if (source.equals(btnAssist)) {
            jsCall(null, ACTION_DEFAULT_ASSIST);
        }
    }

    /**
     * The main resource gets the normal icon and plain title; any other resource gets a grey title
     * and a disabled icon. The work runs at once on the event dispatch thread and is posted there
     * otherwise.
     */
    private void updateIcon() {
        final boolean isMain = resource.getLookup().lookup(MainResourceProvider.class).isMainResource(resource.getResourceFolder());
        if (SwingUtilities.isEventDispatchThread()) {
            if (isMain) {
                setIcon(ImageUtilities.loadImage("net/pelmevia/wps/wpsfxdialogs/resources/window-app-data-icon-16.png"));
                setHtmlDisplayName("<html>" + getName() + "</html>");
            } else {
                setHtmlDisplayName("<html><font color='#AAAAAA'>" + getName() + "</font></html>");
                setIcon(ImageUtilities.createDisabledImage(ImageUtilities.loadImage("net/pelmevia/wps/wpsfxdialogs/resources/window-app-data-icon-16.png")));
            }
            return;
        }
        SwingUtilities.invokeLater(() -> {
            if (isMain) {
                setIcon(ImageUtilities.loadImage("net/pelmevia/wps/wpsfxdialogs/resources/window-app-data-icon-16.png"));
                setHtmlDisplayName("<html>" + getName() + "</html>");
            } else {
                setIcon(ImageUtilities.createDisabledImage(ImageUtilities.loadImage("net/pelmevia/wps/wpsfxdialogs/resources/window-app-data-icon-16.png")));
                setHtmlDisplayName("<html><font color='#AAAAAA'>" + getName() + "</font></html>");
            }
        });
    }

    @Override
    public void propertyChange(java.beans.PropertyChangeEvent pce) {
        // Every project or NotifyProperties change may change which resource is main, so the icon
        // is recomputed.
        updateIcon();
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        updateIcon();
    }

    /**
     * The target's logic block is "LB" plus the text between the first and second "LB" in its id,
     * so "xLB7" gives "LB7" and "aLB2LB5" gives "LB2". tgtId must contain "LB", otherwise index 1
     * does not exist. The path is rejected if any connected target in the same block already takes
     * a path from srcId.
     */
    private boolean isValidDndPath(String srcId, String tgtId) {
        boolean res = true;
        String logicBlock = "LB" + tgtId.split("LB")[1];
        for (Map.Entry<String, Map<String, String>> connection : dndConnections.entrySet()) {
            String outLb = "LB" + connection.getKey().split("LB")[1];
            if (logicBlock == null ? outLb == null : logicBlock.equals(outLb)) {
                if (connection.getValue().containsValue(srcId)) {
                    res = false;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Only stores the flag read by the enableButtons action.
     */
    private void setAssistantStatus(boolean sts) {
        assistantStatus = sts;
    }

}
