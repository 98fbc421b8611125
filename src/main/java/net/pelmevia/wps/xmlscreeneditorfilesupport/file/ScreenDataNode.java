/*
 * Presents one screen file in the project tree as a NetBeans node and keeps its editing panel in
 * step with the file. The node holds a ScreenDataObject, and its lookup also holds a
 * ScreenController, which the node queries for the model number, icons and actions. The controller
 * reads the file into a Screen model the first time it is asked: first through the shared JAXB
 * unmarshaller, and if that fails, by parsing the file as an older SVG screen and converting it.
 * load() copies the model into the DisplayPanel's function keys and display components, and
 * store() copies the panel back into the model. Variable renaming, search and output-link
 * navigation all work on the loaded panel, and each reloads it first when the data object has no
 * unsaved changes.
 */
package net.pelmevia.wps.xmlscreeneditorfilesupport.file;

import java.awt.Image;
import java.awt.Point;
import java.beans.BeanInfo;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import net.pelmevia.wps.wpscompilerapi.analiser.OutputLinkProvider;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.SearchProvider;
import net.pelmevia.wps.wpsutilities.Log;
import net.pelmevia.wps.xmlscreeneditorapi.controller.AbstractScreenController;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.Bargraph;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.Bit;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.Button;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.Component;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.Message;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.MessageTable;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.NumericInput;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.NumericOutput;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.Screen;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.Text;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.TextInput;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.TextOutput;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.AbstractComponent;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.BargraphComponent;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.ButtonComponent;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.DefaultComponent;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.MessageComponent;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.NumericInputComponent;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.NumericOutputComponent;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.Plc300Constants;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.TextComponent;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.TextInputComponent;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.TextOutputComponent;
import net.pelmevia.wps.xmlscreeneditorfilesupport.file.support.ScreenSupport;
import net.pelmevia.wps.xmlscreeneditorfilesupport.project.action.ScreenOptionsAction;
import net.pelmevia.wps.xmlscreeneditorfilesupport.project.action.ScreenOptionsController;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.buttons.BitPanel;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.buttons.ButtonPanel;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.controller.AbstractComponentController;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.controller.ButtonController;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.controller.PrintController;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.panel.DisplayPanel;
import net.pelmevia.wps.xmltagsandvariablesapi.GlobalVariables;
import net.pelmevia.wps.xmltagsandvariablesapi.RenameGlobalVariableProvider;
import net.pelmevia.wps.xmltagsandvariablesapi.controller.VariableUtils;

import org.apache.batik.dom.svg.SAXSVGDocumentFactory;
import org.apache.batik.util.XMLResourceDescriptor;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.actions.OpenAction;
import org.openide.cookies.SaveCookie;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataNode;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.loaders.OpenSupport;
import org.openide.nodes.Children;
import org.openide.nodes.Sheet;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.Pair;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Leaf node whose behaviour depends on whether the controller in its lookup reports a valid model.
 * With an invalid model it offers no actions and no preferred action, and it shows the old-model
 * icons. A node whose name is exactly "Home" cannot be deleted, renamed or cut, although it can
 * still be copied.
 */
public class ScreenDataNode extends DataNode {

    /**
     * JAXB objects shared by every node and controller. They stay null until createJAXB() runs,
     * which is why getModel() calls createJAXB() just before it unmarshals.
     */
    public static JAXBContext jaxbContext;
    public static Unmarshaller unmarshal;
    public static Marshaller marshal;

    /**
     * Creates a controller for the data object and passes it to the private constructor. This
     * makes the controller that listens to the data object the same instance that the node's
     * lookup returns.
     */
    public ScreenDataNode(ScreenDataObject obj, Lookup lookup) {
        this(obj, lookup, new ScreenController(obj));
    }

    /**
     * The node has no children. Its lookup joins the given lookup with a singleton lookup of the
     * controller, so getController() always finds this controller.
     */
    private ScreenDataNode(ScreenDataObject obj, Lookup lookup, ScreenController controller) {
        super(obj, Children.LEAF, new ProxyLookup(lookup, Lookups.singleton(controller)));
    }

    /**
     * Builds the shared context, unmarshaller and marshaller only while the context is null, so
     * later calls do nothing. If the context cannot be built, the stack trace is printed and the
     * context stays null, so the next call tries again.
     */
    public static void createJAXB() {
        if (jaxbContext == null) {
            try {
                // JAXBContext.newInstance with a package name binds every JAXB class of that
                // package, including Screen, Component and Button, which the unmarshaller returns
                // and the marshaller accepts.
                jaxbContext = JAXBContext.newInstance("net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen");
                unmarshal = jaxbContext.createUnmarshaller();
                marshal = jaxbContext.createMarshaller();
            } catch (JAXBException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    /**
     * Double-click opens the screen only when the model is valid. Otherwise this returns null and
     * no default action runs.
     */
    @Override
    public Action getPreferredAction() {
        SystemAction action = null;
        AbstractScreenController controller = getController();
        if(controller.isValidModel()) {
            action = SystemAction.get(OpenAction.class);
        }
        return action;
    }

    /**
     * An invalid model gives an empty action array, so an old-format screen shows no context menu
     * entries. A valid model uses the inherited actions.
     */
    @Override
    public Action[] getActions(boolean context) {
        Action[] actions = new Action[0];
        AbstractScreenController controller = getController();
        if(controller.isValidModel()) {
            actions = super.getActions(context);
        }
        return actions;
    }

    /**
     * Deletion is refused only for the exact, case-sensitive name "Home".
     */
    @Override
    public boolean canDestroy() {
        return !getName().equals("Home");
    }

    /**
     * The DataObject from the node's lookup is flagged modified before the superclass deletes it.
     * The cast assumes a DataObject is in that lookup.
     */
    @Override
    public void destroy() throws IOException {
        getLookup().lookup(DataObject.class).setModified(true);
        super.destroy();
    }

    @Override
    public boolean canRename() {
        return !getName().equals("Home");
    }

    /**
     * A name that VariableUtils rejects is dropped without any message, and the node keeps its old
     * name.
     */
    @Override
    public void setName(String name) {
        if(VariableUtils.isValidFileName(name)) {
            super.setName(name);
        }
    }

    @Override
    public boolean canCopy() {
        return true;
    }

    @Override
    public boolean canCut() {
        return !getName().equals("Home");
    }

    /**
     * Cuts the name at the first ".xse" when the name ends with that extension, then adds the
     * model's screen number when the model is valid. For example, "Main.xse" with screen number 3
     * becomes "3. Main". With an invalid model it becomes just "Main".
     */
    @Override
    public void setDisplayName(String name) {
        if (name.endsWith(".xse")) {
            name = name.substring(0, name.indexOf(".xse"));
        }
        AbstractScreenController controller = getController();
        String preffix = "";
        if (controller.isValidModel()) {
            preffix = controller.getModel().getNumber() + ". ";
        }
        super.setDisplayName(preffix + name);
    }

    @Override
    protected Sheet createSheet() {
        // The property sheet is the default empty sheet, so no properties are shown for a screen.
        return Sheet.createDefault();
    }

    /**
     * Returns the ScreenController that the constructor put into the lookup. Every node method
     * that checks the model depends on it.
     */
    private AbstractScreenController getController() {
        return getLookup().lookup(AbstractScreenController.class);
    }



    /**
     * Both 16x16 icon kinds get the small image, and every other kind falls to the 32x32 image.
     * The "old model" image is chosen whenever the controller reports an invalid model.
     */
    @Override
    public Image getIcon(int i) {
        AbstractScreenController controller = getController();
        Image image;
        switch (i) {
            case BeanInfo.ICON_COLOR_16x16:
            case BeanInfo.ICON_MONO_16x16:
                if( controller.isValidModel() ) {
                    image = ImageUtilities.loadImage("net/pelmevia/wps/xmlscreeneditorfilesupport/resources/icon_screen_16.png");
                }
                else {
                    image = ImageUtilities.loadImage("net/pelmevia/wps/xmlscreeneditorfilesupport/resources/icon_old_model_screen_16.png");
                }
                break;
            default:
                if( controller.isValidModel() ) {
                    image = ImageUtilities.loadImage("net/pelmevia/wps/xmlscreeneditorfilesupport/resources/icon_screen_32.png");
                }
                else {
                    image = ImageUtilities.loadImage("net/pelmevia/wps/xmlscreeneditorfilesupport/resources/icon_old_model_screen_32.png");
                }
                break;
        }
        return image;
    }

    /**
     * The number argument is not read. The display name is rebuilt from the node name, and
     * setDisplayName takes the prefix from the model's current number. The model number must
     * therefore already be updated before this is called.
     */
    public void updateNodeNumber(int number) {
        this.setDisplayName(this.getName());
    }

    /**
     * Holds the screen's model and its DisplayPanel, and is the only channel between them (load
     * and store). It listens to both the data object and the panel. It implements rename, search
     * and output-link handling over the panel's function keys and display components.
     */
    public static class ScreenController extends AbstractScreenController implements RenameGlobalVariableProvider, SearchProvider, OutputLinkProvider, PropertyChangeListener {

        /**
         * The data object is fixed for the controller's lifetime. The panel and the model are
         * built lazily on first use and are never reset afterwards.
         */
        private final DataObject dataObject;
        private DisplayPanel component;
        private Screen model;
        /**
         * Shared by the button and options dialogs. The validity listeners read this field when an
         * event fires, so each dialog's descriptor must be assigned before the dialog is shown.
         */
        private DialogDescriptor descriptor;
        private ButtonController controller;

        /**
         * The controller registers on the data object in its constructor. Every property event
         * from the data object reaches propertyChange, which ignores names it does not handle.
         */
        public ScreenController(DataObject dataObject) {
            this.dataObject = dataObject;
            dataObject.addPropertyChangeListener(this);
        }

        /**
         * Created on first call with the PLC300 display factory and the project's global
         * variables. The controller listens to the panel so that add, remove, button and options
         * events reach propertyChange.
         */
        @Override
        public DisplayPanel getComponent() {
            if (component == null) {
                component = new DisplayPanel(
                        Plc300Constants.plc300DisplayFactory(),
                        getGlobalVariables()
                );
                component.addPropertyChangeListener(this);

            }
            return this.component;
        }

        /**
         * Finds the project resource that owns this screen file and returns the GlobalVariables
         * object from that resource's lookup.
         */
        private GlobalVariables getGlobalVariables() {
            Resource resource = Resource.fileOwnerQuery(dataObject.getPrimaryFile());
            return resource.getLookup().lookup(GlobalVariables.class);
        }

        /**
         * Reloads the panel from the model only when there are no unsaved changes, so unsaved
         * edits in the panel are what gets printed. A new PrintController is then loaded from the
         * data object, the display and the function keys.
         */
        public PrintController getPrintController() {
            if (!dataObject.isModified()) {
                load();
            }

            PrintController printController = new PrintController();
            printController.load(dataObject, getComponent().getDisplay(), getComponent().getFunctionKeys());
            return printController;
        }

        /**
         * Uses the same text as the node's display name, built from the data object's name: the
         * ".xse" is cut off and the screen number is added when the model is valid.
         */
        @Override
        public String toString() {
            String text = dataObject.getName();
            if (text.endsWith(".xse")) {
                text = text.substring(0, text.indexOf(".xse"));
            }
            String preffix = "";
            if (this.isValidModel()) {
                preffix = this.getModel().getNumber() + ". ";
            }

            text = preffix + text;
            return text;
        }

        /**
         * Reads and caches the model on first call. If the file does not unmarshal as a Screen,
         * the SVG conversion path runs. If the file cannot be read at all, an empty Screen is
         * used. Because updateModel() assigns the model before it calls load(), the load() calls
         * getModel() again and gets that model back, instead of reparsing the file.
         */
        @Override
        public Screen getModel() {
            if (model == null) {

                // try-with-resources closes the stream on every path. createJAXB() runs first
                // because the shared unmarshaller is null until the context exists.
                try (InputStream input = dataObject.getPrimaryFile().getInputStream()) {
                    createJAXB();
                    model = (Screen) unmarshal.unmarshal(input);
                }
                catch (JAXBException ex) {

                    // the file is not in the current format: read it as the old SVG screen and convert it.
                    try {
                        // Batik's SAX SVG factory uses the default XML parser class. The file is
                        // opened a second time because the first stream was already read and
                        // closed.
                        String parser = XMLResourceDescriptor.getXMLParserClassName();
                        SAXSVGDocumentFactory f = new SAXSVGDocumentFactory(parser);
                        FileObject file = dataObject.getPrimaryFile();
                        Document componentDocument;
                        try (InputStream oldInput = file.getInputStream()) {
                            componentDocument = f.createDocument(file.getPath(), oldInput);
                        }

                        // Looks up the project resource that owns this file, so its folder's
                        // last-modified time can be used in the key below.
                        Resource resource = Resource.fileOwnerQuery(dataObject.getPrimaryFile());
                        resource.getNodeDelegate().getDisplayName();
                        // The key is stored in the JVM-wide system properties and includes the
                        // resource folder's last-modified time, so each folder state has its own
                        // entry. The shown code only ever stores Boolean.TRUE under the key, so
                        // conversion runs unless some other code has put a different value there.
                        String propertyKey = "Update" + resource.getResourceFolder().lastModified().getTime();
                        Properties properties = System.getProperties();
                        if (!properties.containsKey(propertyKey)) {
                            properties.put(propertyKey, Boolean.TRUE);
                        }
                        if (properties.get(propertyKey) == Boolean.TRUE) {
                            updateModel(componentDocument);
                        }
                    }
                    catch (IOException exception) {
                        // If the old document cannot be read either, the model falls back to an
                        // empty Screen.
                        model = new Screen();
                    }

                }
                catch (IOException ex) {
                    model = new Screen();
                }
            }

            return model;
        }

        /**
         * Converts an older SVG screen document into a new Screen and assigns it to model. It
         * first converts each SVG "g" element into a Component, then the wps button elements, then
         * the first wps properties element. After that it queues a save of the converted file and
         * calls load() to fill the panel. The save is queued on the event thread, so it runs after
         * this method and that load() have returned.
         */
        private void updateModel(Document componentDocument) {
            final String NAMESPACE = "http://www.w3.org/2000/svg";
            final String WPSNAMESPACE = "http://www.pelmevia.net/wps";
            final double OLD_WIDTH = 8.87;
            final double OLD_HEIGHT = 13.37;

            model = new Screen();
            // Every SVG "g" element is one screen component, and components are added in document
            // order.
            NodeList components = componentDocument.getElementsByTagNameNS(NAMESPACE, "g");
            for (int n = 0; n < components.getLength(); n++) {
                Component screenComponent = new Component();
                Element gElement = (Element) components.item(n);
                String translate = gElement.getAttribute("transform");
                // The transform attribute is expected in the form "translate(x,y)". The x value is
                // the text between '(' and ',', and the y value is the text between ',' and ')'.
                // Each is divided by the old cell size and truncated. For example,
                // "translate(45,30)" gives 45 / 8.87 ≈ 5.07, so column 5, and 30 / 13.37 ≈ 2.24,
                // so row 2.
                double xTranslate = Double.parseDouble(translate.substring(translate.indexOf('(') + 1, translate.indexOf(',')));
                double yTranslate = Double.parseDouble(translate.substring(translate.indexOf(',') + 1, translate.indexOf(')')));
                screenComponent.setColumn((int) (xTranslate / OLD_WIDTH));
                screenComponent.setRow((int) (yTranslate / OLD_HEIGHT));
                // Height is taken from the wps "row" attribute and width from the wps "column"
                // attribute. Both must be integer text, or Integer.valueOf throws.
                screenComponent.setHeight(Integer.valueOf(gElement.getAttributeNS(WPSNAMESPACE, "row")));
                screenComponent.setWidth(Integer.valueOf(gElement.getAttributeNS(WPSNAMESPACE, "column")));
                String componentName = gElement.getAttributeNS(WPSNAMESPACE, "name");

                // The wps name attribute selects the component kind. A name that matches no case
                // still adds the Component with only its position and size, and load() then
                // creates no display component for it.
                switch (componentName) {
                    case "Bargraph":
                        Bargraph bargraph = new Bargraph();
                        bargraph.setVariable(gElement.getAttributeNS(WPSNAMESPACE, "globalVariable"));
                        bargraph.setMinimum(Double.valueOf(gElement.getAttributeNS(WPSNAMESPACE, "minimum")));
                        bargraph.setMaximum(Double.valueOf(gElement.getAttributeNS(WPSNAMESPACE, "maximum")));
                        screenComponent.setBargraph(bargraph);
                        break;
                    case "Numeric Input":
                        NumericInput numericInput = new NumericInput();
                        numericInput.setVariable(gElement.getAttributeNS(WPSNAMESPACE, "globalVariable"));
                        numericInput.setMinimum(Double.valueOf(gElement.getAttributeNS(WPSNAMESPACE, "minimum")));
                        numericInput.setMaximum(Double.valueOf(gElement.getAttributeNS(WPSNAMESPACE, "maximum")));
                        numericInput.setDecimalDigits(Integer.valueOf(gElement.getAttributeNS(WPSNAMESPACE, "decimalDigits")));
                        // Unlike the other attributes, leadingZeros is read without a namespace.
                        // DOM getAttribute returns an empty string for an absent attribute, and
                        // Boolean.valueOf("") is false, so a missing flag means no leading zeros.
                        String leadingZerosString = gElement.getAttribute("leadingZeros");
                        boolean leadingZeros = leadingZerosString == null ? false : Boolean.valueOf(leadingZerosString);
                        numericInput.setLeadingZeros(leadingZeros);
                        screenComponent.setNumericInput(numericInput);
                        break;
                    case "Numeric Output":
                        NumericOutput numericOutput = new NumericOutput();
                        numericOutput.setVariable(gElement.getAttributeNS(WPSNAMESPACE, "globalVariable"));
                        numericOutput.setDecimalDigits(Integer.valueOf(gElement.getAttributeNS(WPSNAMESPACE, "decimalDigits")));
                        numericOutput.setBlink(Boolean.valueOf(gElement.getAttributeNS(WPSNAMESPACE, "isBlink")));
                        numericOutput.setUpdate(Integer.valueOf(gElement.getAttributeNS(WPSNAMESPACE, "refresh")));
                        leadingZerosString = gElement.getAttribute("leadingZeros");
                        leadingZeros = (leadingZerosString == null) ? false : Boolean.valueOf(leadingZerosString);
                        numericOutput.setLeadingZeros(leadingZeros);
                        screenComponent.setNumericOutput(numericOutput);
                        break;
                    case "Text":
                        Text text = new Text();
                        text.setText(gElement.getAttributeNS(WPSNAMESPACE, "def"));
                        text.setBlink(Boolean.valueOf(gElement.getAttributeNS(WPSNAMESPACE, "isBlink")));
                        screenComponent.setText(text);
                        break;
                    case "Text Output":
                        TextOutput textOutput = new TextOutput();
                        textOutput.setVariable(gElement.getAttributeNS(WPSNAMESPACE, "globalVariable"));
                        textOutput.setUpdate(Integer.valueOf(gElement.getAttributeNS(WPSNAMESPACE, "refresh")));
                        textOutput.setBlink(Boolean.valueOf(gElement.getAttributeNS(WPSNAMESPACE, "isBlink")));
                        screenComponent.setTextOutput(textOutput);
                        break;
                    case "Message":
                        Message message = new Message();
                        message.setVariable(gElement.getAttributeNS(WPSNAMESPACE, "globalVariable"));
                        message.setUpdate(Integer.valueOf(gElement.getAttributeNS(WPSNAMESPACE, "refresh")));
                        // Only the first wps table element is read. Each child element of the
                        // table (the text between them is skipped) gives one MessageTable entry
                        // from its VALUE and TEXT attributes.
                        NodeList tables = gElement.getElementsByTagNameNS(WPSNAMESPACE, "table");
                        if (tables.getLength() > 0) {
                            Element table = (Element) tables.item(0);
                            NodeList rows = table.getChildNodes();
                            for (int i = 0; i < rows.getLength(); i++) {
                                if (!(rows.item(i) instanceof Element)) {
                                    continue;
                                }
                                MessageTable messageTable = new MessageTable();
                                Element row = (Element) rows.item(i);
                                messageTable.setIndex(Integer.valueOf(row.getAttribute("VALUE")));
                                messageTable.setText(row.getAttribute("TEXT"));
                                message.getMessageTable().add(messageTable);
                            }
                        }
                        screenComponent.setMessage(message);
                        break;
                }
                model.getComponent().add(screenComponent);
            }
            // Buttons are read in document order. An id other than buttonf1 to buttonf6 ends the
            // labelled loop, so no buttons after it are converted.
            NodeList buttonNodes = componentDocument.getElementsByTagNameNS(WPSNAMESPACE, "button");
            buttonLoop:
            for (int n = 0; n < buttonNodes.getLength(); n++) {
                Element buttonElement = (Element) buttonNodes.item(n);
                Button button = new Button();
                String buttonId = buttonElement.getAttribute("id");
                switch (buttonId) {
                    // The ids buttonf1 to buttonf6 map to key indexes 0 to 5, the same indexes
                    // that load() uses to pick the panel's function key.
                    case "buttonf1":
                        button.setIndex(0);
                        break;
                    case "buttonf2":
                        button.setIndex(1);
                        break;
                    case "buttonf3":
                        button.setIndex(2);
                        break;
                    case "buttonf4":
                        button.setIndex(3);
                        break;
                    case "buttonf5":
                        button.setIndex(4);
                        break;
                    case "buttonf6":
                        button.setIndex(5);
                        break;
                    default:
                        // unknown button id: stop reading the buttons
                        break buttonLoop;
                }

                // SelectedFunction0 holds an ordinal of ButtonPanel.BUTTON_TYPES for the first
                // function. An empty value means ordinal 0, so "2" selects values()[2]. The enum
                // name, not the number, is stored in the model.
                String functionF1 = buttonElement.getAttribute("SelectedFunction0");
                ButtonPanel.BUTTON_TYPES selectedFunction1 = ButtonPanel.BUTTON_TYPES.values()[functionF1.isEmpty() ? 0 : Integer.valueOf(functionF1)];
                button.setTypeF1(selectedFunction1.name());

                // A SCREEN function keeps its target screen number (0 when ScreenId0 is empty). A
                // BIT function keeps its variable and an input-value option chosen by ordinal, 0
                // when empty. Other types store nothing more.
                if (selectedFunction1 == ButtonPanel.BUTTON_TYPES.SCREEN) {
                    String screenId = buttonElement.getAttribute("ScreenId0");
                    button.setScreenNumberF1(screenId == null || screenId.isEmpty() ? 0 : Integer.valueOf(screenId));
                } else if (selectedFunction1 == ButtonPanel.BUTTON_TYPES.BIT) {
                    Bit bit = new Bit();
                    String variable = buttonElement.getAttribute("GlobalVariableId0");
                    bit.setVariable(variable);
                    String valueInput = buttonElement.getAttribute("ValueInputId0");
                    bit.setInputValue(BitPanel.INPUT_VALUE_OPTIONS.values()[valueInput == null || valueInput.isEmpty() ? 0 : Integer.valueOf(valueInput)].name());
                    button.setBitF1(bit);
                }

                // The second function is read the same way from the attributes ending in 1, and it
                // fills the F2 fields of the same Button.
                String functionF2 = buttonElement.getAttribute("SelectedFunction1");
                ButtonPanel.BUTTON_TYPES selectedFunction2 = ButtonPanel.BUTTON_TYPES.values()[functionF2.isEmpty() ? 0 : Integer.valueOf(functionF2)];
                button.setTypeF2(selectedFunction2.name());

                if (selectedFunction2 == ButtonPanel.BUTTON_TYPES.SCREEN) {
                    String screenId = buttonElement.getAttribute("ScreenId1");
                    button.setScreenNumberF2(screenId == null || screenId.isEmpty() ? 0 : Integer.valueOf(screenId));
                } else if (selectedFunction2 == ButtonPanel.BUTTON_TYPES.BIT) {
                    Bit bit = new Bit();
                    String valueInput = buttonElement.getAttribute("ValueInputId1");
                    String variable = buttonElement.getAttribute("GlobalVariableId1");
                    bit.setInputValue(BitPanel.INPUT_VALUE_OPTIONS.values()[valueInput == null || valueInput.isEmpty() ? 0 : Integer.valueOf(valueInput)].name());
                    bit.setVariable(variable);
                    button.setBitF2(bit);
                }
                model.getButton().add(button);
            }

            // Only the first wps properties element is used. The screen number, the password level
            // and the auto-logoff flag come from its number, password-level and autologoff
            // attributes.
            NodeList properties = componentDocument.getElementsByTagNameNS(WPSNAMESPACE, "properties");
            if (properties.getLength() > 0) {
                Element property = (Element) properties.item(0);
                model.setNumber(Integer.valueOf(property.getAttribute("number")));
                model.setPasswordLevel(Integer.valueOf(property.getAttribute("password-level")));
                model.setAutoLogoff(Boolean.valueOf(property.getAttribute("autologoff")));
            }

            // chamar o save após a carga.
            SwingUtilities.invokeLater(() -> {
                try {
                    // Runs later on the Swing event thread. The data object is flagged modified
                    // and then saved through the SaveCookie in its lookup, so the converted model
                    // is written in the current format. A failed save only prints the stack trace.
                    dataObject.setModified(true);
                    dataObject.getLookup().lookup(SaveCookie.class).save();
                }
                catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            });

            // model já pronto, chama o load para gerar a view.
            load();
        }

        /**
         * Copies the model into the panel. Each model Button configures the function key found at
         * its index, and the type names are parsed as enum constants, so an unknown name throws.
         * The display's components are then discarded and rebuilt from the model's components in
         * order. Function keys that have no Button in the model keep their current settings.
         */
        @Override
        public void load() {
            getModel().getButton().stream().forEach((b) -> {
                // b.getIndex() is used as a list position, so a model button index outside the
                // panel's function-key list makes get() throw.
                ButtonComponent functionKey = getComponent().getFunctionKeys().get(b.getIndex());
                AbstractScreenController.BUTTON_TYPES typeF1 = AbstractScreenController.BUTTON_TYPES.valueOf(b.getTypeF1());
                functionKey.setTypeF1(typeF1.name());
                // Only BIT and SCREEN carry extra data. A BIT copies its input-value option
                // (checked by valueOf) and its variable, and a SCREEN copies its target screen
                // number.
                if (typeF1 == AbstractScreenController.BUTTON_TYPES.BIT) {
                    functionKey.setBitInputValueF1(BitPanel.INPUT_VALUE_OPTIONS.valueOf(b.getBitF1().getInputValue()).name());
                    functionKey.setBitVariableF1(b.getBitF1().getVariable());
                } else if (typeF1 == AbstractScreenController.BUTTON_TYPES.SCREEN) {
                    functionKey.setScreenNumberF1(b.getScreenNumberF1());
                }
                ButtonPanel.BUTTON_TYPES typeF2 = ButtonPanel.BUTTON_TYPES.valueOf(b.getTypeF2());
                functionKey.setTypeF2(typeF2.name());
                if (typeF2 == ButtonPanel.BUTTON_TYPES.BIT) {
                    functionKey.setBitInputValueF2(BitPanel.INPUT_VALUE_OPTIONS.valueOf(b.getBitF2().getInputValue()).name());
                    functionKey.setBitVariableF2(b.getBitF2().getVariable());
                } else if (typeF2 == ButtonPanel.BUTTON_TYPES.SCREEN) {
                    functionKey.setScreenNumberF2(b.getScreenNumberF2());
                }
            });
            // Clearing first keeps repeated load() calls, such as those from search and rename,
            // from adding the same components twice.
            getComponent().getDisplay().getScreenComponents().clear();
            getModel().getComponent().stream().forEach((c) -> {
                // The model's width and height become the cell counts, and its column and row
                // become the cell coordinate. Each kind-specific component below wraps this base.
                DefaultComponent defaultComponent = new DefaultComponent.Builder(Plc300Constants.plc300DisplayFactory()).xCells(c.getWidth()).yCells(c.getHeight()).coordinate(c.getColumn(), c.getRow()).build();
                // The first non-null kind in this chain decides the component type. A Component
                // with no kind set adds nothing to the display.
                if (c.getBargraph() != null) {
                    BargraphComponent bc = new BargraphComponent(defaultComponent);
                    Bargraph b = c.getBargraph();
                    bc.setVariable(b.getVariable());
                    bc.setMaximum(b.getMaximum());
                    bc.setMinimum(b.getMinimum());
                    getComponent().getDisplay().addScreenComponent(bc);
                } else if (c.getNumericInput() != null) {
                    NumericInputComponent nic = new NumericInputComponent(defaultComponent);
                    NumericInput ni = c.getNumericInput();
                    nic.setVariable(ni.getVariable());
                    nic.setMaximum(ni.getMaximum());
                    nic.setMinimum(ni.getMinimum());
                    nic.setDecimalDigits(ni.getDecimalDigits());
                    nic.setLeadingZeros(ni.isLeadingZeros());
                    getComponent().getDisplay().addScreenComponent(nic);
                } else if (c.getNumericOutput() != null) {
                    NumericOutputComponent noc = new NumericOutputComponent(defaultComponent);
                    NumericOutput no = c.getNumericOutput();
                    noc.setVariable(no.getVariable());
                    noc.setDecimalDigits(no.getDecimalDigits());
                    noc.setUpdate(no.getUpdate());
                    noc.setLeadingZeros(no.isLeadingZeros());
                    noc.setBlink(no.isBlink());
                    getComponent().getDisplay().addScreenComponent(noc);
                } else if (c.getText() != null) {
                    TextComponent tc = new TextComponent(defaultComponent);
                    Text t = c.getText();
                    tc.setText(t.getText());
                    tc.setBlink(t.isBlink());
                    getComponent().getDisplay().addScreenComponent(tc);
                } else if (c.getTextOutput() != null) {
                    TextOutputComponent toc = new TextOutputComponent(defaultComponent);
                    TextOutput to = c.getTextOutput();
                    toc.setVariable(to.getVariable());
                    toc.setUpdate(to.getUpdate());
                    toc.setBlink(to.isBlink());
                    getComponent().getDisplay().addScreenComponent(toc);
                } else if (c.getTextInput() != null) {
                    TextInputComponent tic = new TextInputComponent(defaultComponent);
                    TextInput to = c.getTextInput();
                    tic.setVariable(to.getVariable());
                    getComponent().getDisplay().addScreenComponent(tic);
                } else if (c.getMessage() != null) {
                    MessageComponent mc = new MessageComponent(defaultComponent);
                    Message m = c.getMessage();
                    mc.setVariable(m.getVariable());
                    mc.setUpdate(m.getUpdate());
                    // Older models may lack the default-text fields. A null text becomes an empty
                    // string, and a null enabled flag becomes false instead of failing when
                    // unboxed.
                    mc.setDefaultText(m.getDefaultText() == null ? "" : m.getDefaultText());
                    mc.setDefaultTextSelected(m.isDefaultTextEnabled() == null ? false : m.isDefaultTextEnabled());
                    // Message entries go into a map keyed by index, so if two entries share an
                    // index, the later one's text wins.
                    Map<Integer, String> table = new HashMap<>();
                    m.getMessageTable().stream().forEach((mt) -> {
                        table.put(mt.getIndex(), mt.getText());
                    });
                    mc.setTable(table);
                    getComponent().getDisplay().addScreenComponent(mc);
                }
            });
            // After the rebuild, focus is requested for the panel.
            getComponent().requestFocusInWindow();
        }

        /**
         * Writes the panel back into the model, replacing both the button list and the component
         * list. Button indexes come from each key's position in the function-key list, not from
         * the key's own index. The model's component list follows the display's order, and each
         * component's type is chosen with instanceof.
         */
        @Override
        public void store() {
            getModel().getButton().clear();
            int index = 0;
            for (ButtonComponent p : getComponent().getFunctionKeys()) {
                Button b = new Button();
                b.setIndex(index++);
                b.setTypeF1(p.getTypeF1());
                // The stored type string must be a ButtonPanel.BUTTON_TYPES name, or valueOf
                // throws. Only BIT and SCREEN write extra fields, and other types leave the Bit
                // and screen number unset.
                switch (ButtonPanel.BUTTON_TYPES.valueOf(p.getTypeF1())) {
                    case BIT:
                        Bit bit = new Bit();
                        bit.setInputValue(p.getBitInputValueF1());
                        bit.setVariable(p.getBitVariableF1());
                        b.setBitF1(bit);
                        break;
                    case SCREEN:
                        b.setScreenNumberF1(p.getScreenNumberF1());
                        break;
                }
                b.setTypeF2(p.getTypeF2());
                switch (ButtonPanel.BUTTON_TYPES.valueOf(p.getTypeF2())) {
                    case BIT:
                        Bit bit = new Bit();
                        bit.setInputValue(p.getBitInputValueF2());
                        bit.setVariable(p.getBitVariableF2());
                        b.setBitF2(bit);
                        break;
                    case SCREEN:
                        b.setScreenNumberF2(p.getScreenNumberF2());
                        break;
                }
                getModel().getButton().add(b);
            }

            getModel().getComponent().clear();
            // Each display component becomes a Component with its cell coordinate and cell counts,
            // plus the kind-specific element matching its class. A text input stores only its
            // variable.
            getComponent().getDisplay().getScreenComponents().stream().map((c) -> {
                Component cp = new Component();
                cp.setColumn(c.getCellCoordinate().x);
                cp.setRow(c.getCellCoordinate().y);
                cp.setWidth(c.getXCells());
                cp.setHeight(c.getYCells());
                if (c instanceof BargraphComponent) {
                    BargraphComponent bc = (BargraphComponent) c;
                    Bargraph b = new Bargraph();
                    b.setVariable(bc.getVariable());
                    b.setMaximum(bc.getMaximum());
                    b.setMinimum(bc.getMinimum());
                    cp.setBargraph(b);
                } else if (c instanceof NumericInputComponent) {
                    NumericInputComponent nic = (NumericInputComponent) c;
                    NumericInput ni = new NumericInput();
                    ni.setVariable(nic.getVariable());
                    ni.setMaximum(nic.getMaximum());
                    ni.setMinimum(nic.getMinimum());
                    ni.setDecimalDigits(nic.getDecimalDigits());
                    ni.setLeadingZeros(nic.isLeadingZeros());
                    cp.setNumericInput(ni);
                } else if (c instanceof NumericOutputComponent) {
                    NumericOutputComponent nic = (NumericOutputComponent) c;
                    NumericOutput no = new NumericOutput();
                    no.setVariable(nic.getVariable());
                    no.setDecimalDigits(nic.getDecimalDigits());
                    no.setUpdate(nic.getUpdate());
                    no.setLeadingZeros(nic.isLeadingZeros());
                    no.setBlink(nic.isBlink());
                    cp.setNumericOutput(no);
                } else if (c instanceof TextComponent) {
                    TextComponent tc = (TextComponent) c;
                    Text t = new Text();
                    t.setText(tc.getText());
                    t.setBlink(tc.isBlink());
                    cp.setText(t);
                } else if (c instanceof TextOutputComponent) {
                    TextOutputComponent toc = (TextOutputComponent) c;
                    TextOutput to = new TextOutput();
                    to.setVariable(toc.getVariable());
                    to.setUpdate(toc.getUpdate());
                    to.setBlink(toc.isBlink());
                    cp.setTextOutput(to);
                } else if (c instanceof TextInputComponent) {
                    TextInputComponent toc = (TextInputComponent) c;
                    TextInput to = new TextInput();
                    to.setVariable(toc.getVariable());
                    cp.setTextInput(to);
                } else if (c instanceof MessageComponent) {
                    MessageComponent mc = (MessageComponent) c;
                    Message m = new Message();
                    m.setVariable(mc.getVariable());
                    m.setUpdate(mc.getUpdate());
                    // Each map entry of the message table becomes one MessageTable entry with the
                    // same index and text. The default text and its enabled flag are written after
                    // the entries.
                    mc.getTable().entrySet().stream().map((mct) -> {
                        MessageTable mt = new MessageTable();
                        mt.setIndex(mct.getKey());
                        mt.setText(mct.getValue());
                        return mt;
                    }).forEach((mt) -> {
                        m.getMessageTable().add(mt);
                    });
                    m.setDefaultText(mc.getDefaultText());
                    m.setDefaultTextEnabled(mc.isDefaultTextSelected());
                    cp.setMessage(m);
                }
                return cp;
            }).forEach((cp) -> {
                getModel().getComponent().add(cp);
            });
        }

        /**
         * Only handles the property names listed here, whether they come from the data object or
         * from the panel. Adding or removing components only flags the data object as modified.
         * The button and default-screen events open modal dialogs, and an OK result writes the
         * dialog's values back and flags the file as modified.
         */
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            switch (evt.getPropertyName()) {
                case "PropRemoveComponents":
                    AbstractComponent[] oldValues = (AbstractComponent[]) evt.getOldValue();
                    dataObject.setModified(true);
                    break;
                case "PropAddComponents":
                    AbstractComponent[] newValues = (AbstractComponent[]) evt.getNewValue();
                    dataObject.setModified(true);
                    break;
                case "PropButtonSelected":
                    // A new ButtonController is loaded from the panel's currently selected key.
                    // Its listener enables the dialog's OK button from the controller's validity.
                    // The listener reads the descriptor field when an event fires, and that field
                    // is assigned before notify() shows the dialog.
                    controller = new ButtonController();
                    ButtonComponent selectedButton = getComponent().getSelectedButton();
                    controller.load(selectedButton, getGlobalVariables());
                    controller.addPropertyChangeListener((event) -> {
                        descriptor.setValid(controller.isValid());
                    });
                    descriptor = new DialogDescriptor(controller.getComponent(), NbBundle.getMessage(ScreenDataNode.class, "ScreenDataNode.EditButton"));
                    Object option = DialogDisplayer.getDefault().notify(descriptor);
                    if (option == DialogDescriptor.OK_OPTION) {
                        controller.store(selectedButton);
                        dataObject.setModified(true);
                    }
                    break;
                case "PropDefaultScreenAction":
                    // Opens the screen options dialog with the first ScreenSupport found under the
                    // project node, so at least one must exist. The flag passed to the options
                    // controller is true only for the screen named "Home".
                    Resource resource = Resource.fileOwnerQuery(dataObject.getPrimaryFile());
                    Collection<? extends ScreenSupport> lookupResource = Resource.lookupResource(resource.getNodeDelegate(), ScreenSupport.class);
                    ScreenSupport screenSupport = lookupResource.iterator().next();
                    ScreenOptionsController optionsController = new ScreenOptionsController();
                    optionsController.load(this, screenSupport, "Home".equals(dataObject.getName()));
                    descriptor = new DialogDescriptor(optionsController.getComponent(), NbBundle.getMessage(ScreenOptionsAction.class, "CTL_ScreenOptionsAction"));
                    Object result = DialogDisplayer.getDefault().notify(descriptor);
                    if (result == DialogDescriptor.OK_OPTION) {
                        optionsController.store();
                        dataObject.setModified(true);
                        // After OK, the node's display name takes the new number.
                        ((ScreenDataNode) dataObject.getNodeDelegate()).updateNodeNumber(getModel().getNumber());
                    }
                    break;
            }
        }

        @Override
        public boolean canRename() {
            return true;
        }

        /**
         * Finds the DataObject again from the primary file instead of using the stored field. It
         * returns null, after printing the stack trace, when no DataObject exists for that file.
         */
        private DataObject getValidDataObject() {
            DataObject dataObj = null;
            try {
                dataObj = DataObject.find(dataObject.getPrimaryFile());
            }
            catch (DataObjectNotFoundException ex) {
                Exceptions.printStackTrace(ex);
            }
            return dataObj;
        }

        /**
         * Renames references to a global variable in the loaded panel. Each BIT function of a key
         * and each bargraph, numeric input, numeric output, text output and message component is
         * checked. A structure or array reference is first reduced by VariableUtils, and when the
         * result equals oldName, the first oldName.length() characters of the full reference are
         * replaced with newName. For example, if "motor.speed" reduces to "motor", renaming
         * "motor" to "pump" gives "pump.speed".
         */
        @Override
        public void doRename(String oldName, String newName) {
            boolean modified = false;
            DataObject dataObj = getValidDataObject();
            // Reloads only when there are no unsaved changes, so pending edits in the panel are
            // kept and renamed in place.
            if (!dataObj.isModified()) {
                load();
            }

            for (ButtonComponent p : getComponent().getFunctionKeys()) {
                if (ButtonPanel.BUTTON_TYPES.valueOf(p.getTypeF1()) == ButtonPanel.BUTTON_TYPES.BIT) {
                    String variable = p.getBitVariableF1();
                    if (variable != null) {
                        if (VariableUtils.isVariableStructure(variable)) {
                            variable = VariableUtils.getVariableStructureString(variable);
                        }
                        else if (VariableUtils.isVariableArray(variable)) {
                            variable = VariableUtils.getVariableArrayString(variable);
                        }
                    }

                    // A null variable never equals oldName, so the substring below runs only on a
                    // non-null reference that starts with oldName.
                    if (oldName.equals(variable)) {
                        p.setBitVariableF1(newName + p.getBitVariableF1().substring(oldName.length()));
                        modified = true;
                    }
                }
                if (ButtonPanel.BUTTON_TYPES.valueOf(p.getTypeF2()) == ButtonPanel.BUTTON_TYPES.BIT) {
                    String variable = p.getBitVariableF2();
                    if (variable != null) {
                        if (VariableUtils.isVariableStructure(variable)) {
                            variable = VariableUtils.getVariableStructureString(variable);
                        }
                        else if (VariableUtils.isVariableArray(variable)) {
                            variable = VariableUtils.getVariableArrayString(variable);
                        }
                    }

                    if (oldName.equals(variable)) {
                        p.setBitVariableF2(newName + p.getBitVariableF2().substring(oldName.length()));
                        modified = true;
                    }
                }
            }

            for (AbstractComponent c : getComponent().getDisplay().getScreenComponents()) {
                if (c instanceof BargraphComponent) {
                    BargraphComponent bc = (BargraphComponent)c;
                    String variable = bc.getVariable();

                     if (variable != null) {
                         if (VariableUtils.isVariableStructure(variable)) {
                             variable = VariableUtils.getVariableStructureString(variable);
                         }
                         else if (VariableUtils.isVariableArray(variable)) {
                             variable = VariableUtils.getVariableArrayString(variable);
                         }
                     }

                    if (oldName.equals(variable)) {
                        bc.setVariable(newName + bc.getVariable().substring(oldName.length()));
                        modified = true;
                    }
                }
                else if(c instanceof NumericInputComponent) {
                    NumericInputComponent nic = (NumericInputComponent)c;
                    String variable = nic.getVariable();

                     if (variable != null) {
                         if (VariableUtils.isVariableStructure(variable)) {
                             variable = VariableUtils.getVariableStructureString(variable);
                         }
                         else if (VariableUtils.isVariableArray(variable)) {
                             variable = VariableUtils.getVariableArrayString(variable);
                         }
                     }

                    if (oldName.equals(variable)) {
                        nic.setVariable(newName + nic.getVariable().substring(oldName.length()));
                        modified = true;
                    }
                }
                else if(c instanceof NumericOutputComponent) {
                    NumericOutputComponent noc = (NumericOutputComponent)c;
                    String variable = noc.getVariable();

                     if (variable != null) {
                         if (VariableUtils.isVariableStructure(variable)) {
                             variable = VariableUtils.getVariableStructureString(variable);
                         }
                         else if (VariableUtils.isVariableArray(variable)) {
                             variable = VariableUtils.getVariableArrayString(variable);
                         }
                     }

                    if (oldName.equals(variable)) {
                        noc.setVariable(newName + noc.getVariable().substring(oldName.length()));
                        modified = true;
                    }
                }
                else if(c instanceof TextOutputComponent) {
                    TextOutputComponent toc = (TextOutputComponent)c;
                    String variable = toc.getVariable();

                     if (variable != null) {
                         if (VariableUtils.isVariableStructure(variable)) {
                             variable = VariableUtils.getVariableStructureString(variable);
                         }
                         else if (VariableUtils.isVariableArray(variable)) {
                             variable = VariableUtils.getVariableArrayString(variable);
                         }
                     }
                    if (oldName.equals(variable)) {
                        toc.setVariable(newName + toc.getVariable().substring(oldName.length()));
                        modified = true;
                    }
                }
                else if(c instanceof MessageComponent) {
                    MessageComponent mc = (MessageComponent)c;
                    String variable = mc.getVariable();

                     if (variable != null) {
                         if (VariableUtils.isVariableStructure(variable)) {
                             variable = VariableUtils.getVariableStructureString(variable);
                         }
                         else if (VariableUtils.isVariableArray(variable)) {
                             variable = VariableUtils.getVariableArrayString(variable);
                         }
                     }
                    if (oldName.equals(variable)) {
                        mc.setVariable(newName + mc.getVariable().substring(oldName.length()));
                        modified = true;
                    }                
                }
            }
            // Saves only when the file had no unsaved changes before the rename and at least one
            // reference changed. If the file was already modified, the renamed references stay in
            // the panel until the user saves.
            if (!dataObj.isModified() && modified) {
                dataObj.setModified(modified);
                try {
                    dataObj.getLookup().lookup(SaveCookie.class).save();
                }
                catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }

        /**
         * Search results from this controller are grouped under the screen group.
         */
        @Override
        public Groups getSearchGroup() {
            return Groups.SCREEN;
        }
        /**
         * result and resultVariables are parallel lists filled by addResult, so a result index
         * also selects its (text, location) pair in openSelection. count counts the additions.
         */
        List<String> result = new ArrayList<>();
        List<Pair<String, Point>> resultVariables = new ArrayList<>();
        int count = 0;

        /**
         * Builds the bundle message for a text match or a variable match, with the matched text,
         * the component label and the node's display name. The location is stored with the matched
         * text for later navigation.
         */
        public void addResult(String variable, String component, Types type, AbstractComponentController.COMPONENT_TYPES componentType, AbstractComponent cmp, Point p) {
            String msg;
            if(type == Types.TEXT)
                msg = NbBundle.getMessage(ScreenController.class, "ScreenController.searchText", variable , component, this.dataObject.getNodeDelegate().getDisplayName());
            else
                msg = NbBundle.getMessage(ScreenController.class, "ScreenController.searchVariable", variable , component, this.dataObject.getNodeDelegate().getDisplayName());

            result.add(msg);
            resultVariables.add(Pair.of(variable, (p != null)? p : null));
            count++;
        }

        /**
         * The search string is used as a regular expression, and String.matches must match the
         * whole value. Earlier results are cleared and the panel is reloaded when there are no
         * unsaved changes. VARIABLE or INSTANCE scans bit variables on function keys and the
         * variables of variable-bearing components. TEXT scans message table texts, message
         * default texts and text components.
         */
        @Override
        public void search(String variable, HashSet<Types> types) {
            if(!result.isEmpty()) {
                result.clear();
                resultVariables.clear();
            }
            count = 0;

            DataObject dataObj = getValidDataObject();
            if (!dataObj.isModified()) {
                load();
            }
            String variablesText = "";
            if(types.contains(Types.VARIABLE) || types.contains(Types.INSTANCE)) {
                for (ButtonComponent p : getComponent().getFunctionKeys()) {
                    if (ButtonPanel.BUTTON_TYPES.valueOf(p.getTypeF1()) == ButtonPanel.BUTTON_TYPES.BIT) {
                        String screenVariable = p.getBitVariableF1();
                        if(screenVariable != null && screenVariable.matches(variable)) {
                            // Point(-999, index) marks a function-key hit for openSelection. The
                            // first function of key index 0 is labelled F1.
                            addResult(screenVariable, "F" + (p.getIndex() + 1), Types.VARIABLE, null, null, new Point(-999, p.getIndex()));
                        }
                    }
                    if (ButtonPanel.BUTTON_TYPES.valueOf(p.getTypeF2()) == ButtonPanel.BUTTON_TYPES.BIT) {
                        String screenVariable = p.getBitVariableF2();
                        // The second function is labelled index + 7, so key index 0 becomes F7,
                        // matching link(), where "F7" maps back to key 0, second function.
                        if(screenVariable != null && screenVariable.matches(variable))
                            addResult(screenVariable, (variablesText.isEmpty() ? "" : "; ")  + "F" +(p.getIndex() + 7), Types.VARIABLE, null, null, new Point(-999, p.getIndex()));
                    }
                }
                for (AbstractComponent c : getComponent().getDisplay().getScreenComponents()) {
                    if (c instanceof BargraphComponent) {
                        BargraphComponent bc = (BargraphComponent)c;
                        String screenVariable = bc.getVariable();
                        // Display components are labelled "(row,column)" with y first, and they
                        // store their cell coordinate so openSelection can find them again.
                        if(screenVariable != null && screenVariable.matches(variable))
                            addResult(screenVariable, (variablesText.isEmpty() ? "" : "; ")  + AbstractComponentController.COMPONENT_TYPES.BARGRAPH.displayName()+ " (" + c.getCellCoordinate().y + "," + c.getCellCoordinate().x +")", Types.VARIABLE, AbstractComponentController.COMPONENT_TYPES.BARGRAPH, c, c.getCellCoordinate());
                    }
                    else if(c instanceof NumericInputComponent) {
                        NumericInputComponent nic = (NumericInputComponent)c;
                        String screenVariable = nic.getVariable();
                        if(screenVariable != null && screenVariable.matches(variable))
                            addResult(screenVariable, (variablesText.isEmpty() ? "" : "; ")  + AbstractComponentController.COMPONENT_TYPES.NUMERIC_INPUT.displayName()+ " (" + c.getCellCoordinate().y + "," + c.getCellCoordinate().x +")", Types.VARIABLE, AbstractComponentController.COMPONENT_TYPES.NUMERIC_INPUT, c, c.getCellCoordinate());
                    }
                    else if(c instanceof NumericOutputComponent) {
                        NumericOutputComponent noc = (NumericOutputComponent)c;
                        String screenVariable = noc.getVariable();
                        if(screenVariable != null && screenVariable.matches(variable))
                            addResult(screenVariable, (variablesText.isEmpty() ? "" : "; ")  + AbstractComponentController.COMPONENT_TYPES.NUMERIC_OUTPUT.displayName()+ " (" + c.getCellCoordinate().y + "," + c.getCellCoordinate().x +")", Types.VARIABLE, AbstractComponentController.COMPONENT_TYPES.NUMERIC_INPUT, c, c.getCellCoordinate());
                        
                    }
                    else if(c instanceof TextOutputComponent) {
                        TextOutputComponent toc = (TextOutputComponent)c;
                        String screenVariable = toc.getVariable();
                        if(screenVariable != null && screenVariable.matches(variable))
                            addResult(screenVariable, (variablesText.isEmpty() ? "" : "; ")  + AbstractComponentController.COMPONENT_TYPES.TEXT_OUTPUT.displayName()+ " (" + c.getCellCoordinate().y + "," + c.getCellCoordinate().x +")", Types.VARIABLE, AbstractComponentController.COMPONENT_TYPES.TEXT_OUTPUT, c, c.getCellCoordinate());
                        
                    }
                    else if(c instanceof MessageComponent) {
                        MessageComponent mc = (MessageComponent)c;
                        String screenVariable = mc.getVariable();
                        if(screenVariable != null && screenVariable.matches(variable))
                            addResult(screenVariable, (variablesText.isEmpty() ? "" : "; ")  + AbstractComponentController.COMPONENT_TYPES.MESSAGE.displayName()+ " (" + c.getCellCoordinate().y + "," + c.getCellCoordinate().x +")", Types.VARIABLE, AbstractComponentController.COMPONENT_TYPES.MESSAGE, c, c.getCellCoordinate());
                    }
                }

            }
            if(types.contains(Types.TEXT)) {
                for (AbstractComponent c : getComponent().getDisplay().getScreenComponents()) {
                    if(c instanceof MessageComponent) {
                        MessageComponent mc = (MessageComponent) c;
                        // Every text in a message table is tested, and each match is added as its
                        // own result, all pointing at the same component.
                        for(int key: mc.getTable().keySet()) {
                            String text = mc.getTable().get(key);
                            if(text.matches(variable)) {
                                addResult(text, (variablesText.isEmpty() ? "" : "; ")  + AbstractComponentController.COMPONENT_TYPES.MESSAGE.displayName()+ " (" + c.getCellCoordinate().y + "," + c.getCellCoordinate().x +")", Types.TEXT, AbstractComponentController.COMPONENT_TYPES.MESSAGE, c, c.getCellCoordinate());
                            }
                        }
                        if(mc.getDefaultText().matches(variable))
                            addResult(mc.getDefaultText(), (variablesText.isEmpty() ? "" : "; ")  + AbstractComponentController.COMPONENT_TYPES.MESSAGE.displayName()+ " (" + c.getCellCoordinate().y + "," + c.getCellCoordinate().x +")", Types.TEXT, AbstractComponentController.COMPONENT_TYPES.MESSAGE, c, c.getCellCoordinate());
                    }
                    else if(c instanceof TextComponent) {
                        TextComponent tc = (TextComponent) c;
                        if(tc.getText().matches(variable))
                            addResult(tc.getText(), (variablesText.isEmpty() ? "" : "; ")  + AbstractComponentController.COMPONENT_TYPES.TEXT.displayName()+ " (" + c.getCellCoordinate().y + "," + c.getCellCoordinate().x +")", Types.TEXT, AbstractComponentController.COMPONENT_TYPES.TEXT, c, c.getCellCoordinate());
                    }
                }
            }
        }

        @Override
        public int countFound() {
            return count;
        }

        @Override
        public List<String> getResult() {
            return result;
        }

        /**
         * Reloads if there are no unsaved changes, opens the editor and takes the stored pair at
         * the given index, so an index outside the last search's results throws. An x of -999
         * marks a function key, and its button dialog opens. Otherwise, each display component
         * whose cell coordinate equals the stored point is passed to adjustAndMoveComponent.
         */
        @Override
        public void openSelection(int index) {
            DataObject dataObj = getValidDataObject();
            if (!dataObj.isModified()) {
                load();
            }
            dataObj.getLookup().lookup(OpenSupport.class).open();
            Pair<String, Point> pair = resultVariables.get(index);
            String variable = pair.first();
            double pointX = pair.second().getX();
            double pointY = pair.second().getY();


            if(variable != null) {
                //Verificar a qual componente a variavel ou string está e abrir a lista.
                int tab = -1;
                // tab is updated on every key before the match test: a key with a BIT first
                // function sets 0, and a BIT second function then sets 1 unless the first
                // function is BIT and holds the matched variable. A key with neither keeps the
                // value from earlier keys.
                for (ButtonComponent p : getComponent().getFunctionKeys()) {
                    if (ButtonPanel.BUTTON_TYPES.valueOf(p.getTypeF1()) == ButtonPanel.BUTTON_TYPES.BIT) {
                        tab = 0;
                    }
                    if (ButtonPanel.BUTTON_TYPES.valueOf(p.getTypeF2()) == ButtonPanel.BUTTON_TYPES.BIT
                            && !(ButtonPanel.BUTTON_TYPES.valueOf(p.getTypeF1()) == ButtonPanel.BUTTON_TYPES.BIT && variable.equals(p.getBitVariableF1()))) {
                        tab = 1;
                    }
                    //Button
                    if(pointY == (p.getIndex()) && pointX == -999) {
                        controller = new ButtonController();
                        controller.load(p, getGlobalVariables());
                        controller.setSelectedTab(tab);
                        controller.addPropertyChangeListener((PropertyChangeEvent evt) -> {
                            descriptor.setValid(controller.isValid());
                        });
                        // Before the dialog opens, the variable field on the chosen tab's bit
                        // panel is selected. Any tab other than 0 uses the second function's
                        // panel.
                        if (tab == 0) {
                            controller.getComponent().getBitPanelF1().getVariablesEditPanel().selectText();
                        }
                        else {
                            controller.getComponent().getBitPanelF2().getVariablesEditPanel().selectText();
                        }
                        descriptor = new DialogDescriptor(controller.getComponent(), NbBundle.getMessage(ScreenDataNode.class, "ScreenDataNode.EditButton"));
                        Object option = DialogDisplayer.getDefault().notify(descriptor);
                        if (option == DialogDescriptor.OK_OPTION) {
                            controller.store(p);
                            dataObj.setModified(true);
                        }
                    }
                }
                getComponent().getDisplay().getScreenComponents().stream().filter((c) -> (c.getCellCoordinate().getX() == pointX && c.getCellCoordinate().getY() == pointY)).forEachOrdered((c) -> {
                    getComponent().adjustAndMoveComponent(c);
                });
            }
        }

        @Override
        public void replaceSelection(int index, String regSource, String regDest) {
        }

        /**
         * Opens the screen and shows the location named by an output-log entry. A FUNCTIONKEY
         * entry opens the button dialog on the matching key and tab. A SCREENCOMPONENT entry
         * highlights the component at the given row and column.
         */
        @Override
        public void link(Map<Log.Key, String> data) {
            DataObject dataObj = getValidDataObject();
            dataObj.getLookup().lookup(OpenSupport.class).open();
            if(data.containsKey(Log.Key.FUNCTIONKEY)) {
                //open edit screen.
                String functionKey = data.get(Log.Key.FUNCTIONKEY);
                for (ButtonComponent bc : getComponent().getFunctionKeys()) {
                    // "F8" gives 8 - 1 = 7. Then 7 % 6 = 1 picks the key with index 1, and 7 / 6 =
                    // 1 picks the second function's tab. "F1" gives key 0 and tab 0, matching the
                    // F1 to F6 and F7 to F12 labels used by search.
                    int functionKeyIndex = Integer.valueOf(functionKey.substring(1)) - 1;
                    if(bc.getIndex() == (functionKeyIndex % 6)) {
                        controller = new ButtonController();
                        controller.load(bc, getGlobalVariables());
                        int selectedTab = functionKeyIndex / 6;
                        controller.setSelectedTab(selectedTab);
                        // When the entry also names a variable, the variable field on the selected
                        // tab is selected before the dialog opens.
                        if(data.containsKey(Log.Key.VARIABLE)) {
                            if(selectedTab > 0) {
                                controller.getComponent().getBitPanelF2().getVariablesEditPanel().selectText();
                            }
                            else {
                                controller.getComponent().getBitPanelF1().getVariablesEditPanel().selectText();
                            }
                        }
                        controller.addPropertyChangeListener((PropertyChangeEvent evt) -> {
                            descriptor.setValid(controller.isValid());
                        });
                        descriptor = new DialogDescriptor(controller.getComponent(), NbBundle.getMessage(ScreenDataNode.class, "ScreenDataNode.EditButton"));
                        Object option = DialogDisplayer.getDefault().notify(descriptor);
                        if (option == DialogDescriptor.OK_OPTION) {
                            controller.store(bc);
                            dataObj.setModified(true);
                        }
                    } 
                }
            } else if(data.containsKey(Log.Key.SCREENCOMPONENT)) {
                // ROW and COLUMN are one-based in the log data, so 1 is subtracted from each to
                // compare with zero-based cell coordinates. Exactly the component at that cell
                // gets a border, and every other component has its border turned off.
                int row = Integer.valueOf(data.get(Log.Key.ROW)) - 1;
                int column = Integer.valueOf(data.get(Log.Key.COLUMN)) - 1;
                getComponent().getDisplay().getScreenComponents().stream().forEach((c) -> {
                    if(c.getCellCoordinate().x == column && c.getCellCoordinate().y == row) {
                        c.setBorder(true);
                    }
                    else {
                        c.setBorder(false);
                    }
                });
            }
        }


    }

}
