/*
 * The canvas of the screen editor: the device's character display with the screen's components,
 * and below it the six function keys. A component is placed by dropping a palette item on the
 * display, moved by dragging it, and edited by a double-click; each opens the component's dialog
 * (its AbstractComponentController), whose preview is drawn as a shadow coloured by whether it
 * fits, and whose OK is enabled only while the controller finds the form valid. A double-click on
 * a function key asks for its dialog (PropButtonSelected), on the free display for the screen's
 * options (PropDefaultScreenAction). Copy, Cut, Paste and Delete act on the selected components.
 * Every change is announced (PropAddComponents, PropRemoveComponents) and posted as an undoable
 * edit.
 */
package net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.panel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoableEditSupport;

import net.pelmevia.wps.xmlscreeneditorapi.controller.ButtonTypes;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.AbstractComponent;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.BargraphComponent;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.ButtonComponent;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.DefaultComponent;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.Display;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.DisplayFactory;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.MessageComponent;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.NumericInputComponent;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.NumericOutputComponent;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.TextComponent;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.TextInputComponent;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.TextOutputComponent;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.controller.AbstractComponentController;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.controller.AbstractComponentController.COMPONENT_TYPES;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.controller.BargraphController;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.controller.MessageController;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.controller.NumericInputController;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.controller.NumericOutputController;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.controller.TextController;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.controller.TextInputController;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.controller.TextOutputController;
import net.pelmevia.wps.xmltagsandvariablesapi.GlobalVariables;

import org.netbeans.spi.palette.PaletteController;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

/**
 * Draws a character display as a grid of cells with the screen's components on it and six function
 * keys below, and turns mouse presses, drags, palette drops and keyboard shortcuts into changes of
 * the display's component list. Every change goes through change, which applies it with apply and
 * posts a ChangeEdit; undo and redo call apply with the lists swapped or in order, so listeners
 * see the same add and remove events either way. The selection, the clipboard and the shadow
 * preview are panel state shared by the mouse handler, the drop target, the actions and painting.
 * Component dialogs run through edit, which pairs the component with a preview and a kind-specific
 * controller and returns the stored result only on OK.
 */
public class DisplayPanel extends JPanel {

    /**
     * Translucent shadow colours with alpha 110: green while the preview passes fits, red
     * otherwise.
     */
    public static final Color COLOR_DROP_OK = new Color(0, 160, 0, 110);
    public static final Color COLOR_DROP_NOT_OK = new Color(220, 0, 0, 110);
    public static final String PROP_ADD_COMPONENTS = "PropAddComponents";
    public static final String PROP_REMOVE_COMPONENTS = "PropRemoveComponents";
    public static final String PROP_BUTTON_SELECTED = "PropButtonSelected";
    public static final String PROP_DEFAULT_SCREEN_ACTION = "PropDefaultScreenAction";
    public static final String PROP_SELECTION_CHANGED = "PropSelectionChanged";

    /**
     * Offset of the display's top-left corner in the panel on both axes; the key row lies one more
     * MARGIN below the display and is KEY_HEIGHT tall.
     */
    private static final int MARGIN = 20;
    private static final int KEY_HEIGHT = 36;
    private static final Color LCD = new Color(190, 214, 150);
    private static final Color GRID = new Color(176, 200, 138);

    private final Display display;
    private final GlobalVariables globalVariables;
    /**
     * Filled with six keys in the constructor; keyBounds divides the bezel width by this list's
     * size.
     */
    private final List<ButtonComponent> functionKeys = new ArrayList<>();
    private ButtonComponent selectedButton;
    /**
     * Selected components in the order they were picked; whether it is empty decides if Copy, Cut
     * and Delete are enabled.
     */
    private final List<AbstractComponent> selection = new ArrayList<>();
    /**
     * Starts as an immutable empty list so Paste is disabled until a Copy; each copy replaces the
     * list instead of changing it.
     */
    private List<AbstractComponent> clipboard = Collections.emptyList();
    /** The preview of a component being dropped, moved or edited; null when none. */
    private AbstractComponent shadow;
    /**
     * Edits are posted with this panel as source; listeners added through getUndoSupport receive
     * every ChangeEdit.
     */
    private final UndoableEditSupport undoSupport = new UndoableEditSupport(this);

    private final Action copyAction = new AbstractAction("Copy") {
        @Override
        public void actionPerformed(ActionEvent e) {
            copy();
        }
    };
    private final Action cutAction = new AbstractAction("Cut") {
        @Override
        public void actionPerformed(ActionEvent e) {
            copy();
            // The selection is passed as a copy because apply removes the removed components from
            // selection before ChangeEdit is built; passing selection itself would empty it first
            // and the edit would record nothing to undo.
            remove(new ArrayList<>(selection));
        }
    };
    private final Action pasteAction = new AbstractAction("Paste") {
        @Override
        public void actionPerformed(ActionEvent e) {
            paste();
        }
    };
    private final Action deleteAction = new AbstractAction("Delete") {
        @Override
        public void actionPerformed(ActionEvent e) {
            remove(new ArrayList<>(selection));
        }
    };

    public DisplayPanel(DisplayFactory displayFactory, GlobalVariables globalVariables) {
        this.display = new Display(displayFactory);
        this.globalVariables = globalVariables;
        // Key index i is labelled F(i+1) on its first line and F(i+7) on its second, so the six
        // keys show F1 to F12.
        for (int i = 0; i < 6; i++) {
            functionKeys.add(new ButtonComponent(i));
        }
        setBackground(Color.WHITE);
        setFocusable(true);
        getActionMap().put("Copy", copyAction);
        getActionMap().put("Cut", cutAction);
        getActionMap().put("Paste", pasteAction);
        getActionMap().put("Delete", deleteAction);
        // WHEN_FOCUSED bindings fire only while the panel has focus, which is why mouse presses
        // and adjustAndMoveComponent request it.
        getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK), "Copy");
        getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_DOWN_MASK), "Cut");
        getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK), "Paste");
        getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "Delete");
        // With an empty selection and clipboard, all four actions start disabled.
        updateActions();
        Mouse mouse = new Mouse();
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
        // palette items are dropped only where there is a screen
        if (!GraphicsEnvironment.isHeadless()) {
            // The last argument makes the Drop listener active at once; it advertises copy or
            // move, but the handlers accept only copies.
            setDropTarget(new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, new Drop(), true));
        }
    }

    public Display getDisplay() {
        return display;
    }

    /** The six keys, F1 (index 0) to F6. */
    public List<ButtonComponent> getFunctionKeys() {
        return functionKeys;
    }

    public ButtonComponent getSelectedButton() {
        return selectedButton;
    }

    public UndoableEditSupport getUndoSupport() {
        return undoSupport;
    }

    /**
     * Selects the component and shows it, as when a search hit or a message points at it.
     */
    public void adjustAndMoveComponent(AbstractComponent component) {
        setSelection(Collections.singletonList(component));
        // Component bounds are in display coordinates and are shifted by MARGIN into panel
        // coordinates before scrolling.
        scrollRectToVisible(toPanel(component.getBounds()));
        requestFocusInWindow();
    }

    @Override
    public Dimension getPreferredSize() {
        // Width is the display plus a margin on each side; height adds margins above the display,
        // between display and keys, and below the keys, plus the key height. A 240x64 display
        // gives 280x160.
        return new Dimension(display.getWidth() + 2 * MARGIN, display.getHeight() + 3 * MARGIN + KEY_HEIGHT);
    }

    // ---------------------------------------------------------------- drawing

    @Override
    protected void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        Graphics2D g = (Graphics2D) graphics.create();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        DisplayFactory f = display.getDisplayFactory();
        g.setColor(Color.DARK_GRAY);
        // The bezel reaches 8 pixels past the display on each side and is drawn before
        // translating, so the display itself starts at (MARGIN, MARGIN).
        g.fillRoundRect(MARGIN - 8, MARGIN - 8, display.getWidth() + 16, display.getHeight() + 16, 10, 10);
        g.translate(MARGIN, MARGIN);
        g.setColor(LCD);
        g.fillRect(0, 0, display.getWidth(), display.getHeight());
        g.setColor(GRID);
        for (int c = 0; c < f.getColumns(); c++) {
            for (int r = 0; r < f.getRows(); r++) {
                // Each cell outline is inset one pixel on every side, leaving two pixels between
                // neighbours; with 6x8 cells, column 2 and row 1 draw at (13, 9), 4x6 in size.
                g.drawRect(c * f.getCellWidth() + 1, r * f.getCellHeight() + 1, f.getCellWidth() - 2, f.getCellHeight() - 2);
            }
        }
        for (AbstractComponent component : display.getScreenComponents()) {
            component.paint(g, Color.BLACK);
            if (selection.contains(component)) {
                g.setColor(Color.BLUE);
                Rectangle r = component.getBounds();
                // The blue frame sits one pixel outside the component's bounds on each side.
                g.drawRect(r.x - 1, r.y - 1, r.width + 1, r.height + 1);
            }
        }
        if (shadow != null) {
            // The shadow is painted after every component, so it shows over any component it
            // overlaps.
            shadow.paint(g, Color.BLACK);
        }
        // Undoing the translation lets the key rectangles from keyBounds, which are in panel
        // coordinates, be drawn in place.
        g.translate(-MARGIN, -MARGIN);
        g.setFont(getFont().deriveFont(Font.PLAIN, 11f));
        for (ButtonComponent key : functionKeys) {
            Rectangle r = keyBounds(key.getIndex());
            g.setColor(key == selectedButton ? new Color(200, 210, 240) : new Color(230, 230, 230));
            g.fillRoundRect(r.x, r.y, r.width, r.height, 8, 8);
            g.setColor(Color.GRAY);
            g.drawRoundRect(r.x, r.y, r.width, r.height, 8, 8);
            g.setColor(Color.BLACK);
            // Each key carries two assignments, the F1 fields on the first line and the F2 fields
            // on the second, labelled index+1 and index+7.
            g.drawString("F" + (key.getIndex() + 1) + " " + keyText(key.getTypeF1(), key.getBitVariableF1(), key.getScreenNumberF1()), r.x + 4, r.y + 14);
            g.drawString("F" + (key.getIndex() + 7) + " " + keyText(key.getTypeF2(), key.getBitVariableF2(), key.getScreenNumberF2()), r.x + 4, r.y + 29);
        }
        g.dispose();
    }

    /**
     * Returns the variable for a BIT key, "#" and the number for a SCREEN key (screen 3 gives
     * "#3"), and an empty string for any other type or null; calling equals on the constant name
     * needs no null check.
     */
    private static String keyText(String type, String variable, int screen) {
        if (ButtonTypes.BUTTON_TYPES.BIT.name().equals(type)) {
            return variable;
        } else if (ButtonTypes.BUTTON_TYPES.SCREEN.name().equals(type)) {
            return "#" + screen;
        }
        return "";
    }

    private Rectangle keyBounds(int index) {
        // Keys share the bezel width evenly. A 240-pixel display gives (240+16)/6 = 42 per key,
        // each drawn 38 wide with 2 pixels of space on either side, starting at the bezel's left
        // edge.
        int width = (display.getWidth() + 16) / functionKeys.size();
        return new Rectangle(MARGIN - 8 + index * width + 2, MARGIN + display.getHeight() + MARGIN, width - 4, KEY_HEIGHT);
    }

    private Rectangle toPanel(Rectangle r) {
        return new Rectangle(r.x + MARGIN, r.y + MARGIN, r.width, r.height);
    }

    /** The cell under a point of the panel. */
    private Point cellAt(Point p) {
        DisplayFactory f = display.getDisplayFactory();
        // floorDiv rounds down, so points in the margin left of or above the display give -1
        // rather than 0. With 6-pixel cells, panel x 17 gives floorDiv(-3, 6) = -1, where plain
        // division would give 0.
        return new Point(Math.floorDiv(p.x - MARGIN, f.getCellWidth()), Math.floorDiv(p.y - MARGIN, f.getCellHeight()));
    }

    private AbstractComponent componentAt(Point p) {
        List<AbstractComponent> components = display.getScreenComponents();
        // Searches from the end, so among overlapping components the one painted last, and shown
        // on top, is the one hit.
        for (int i = components.size() - 1; i >= 0; i--) {
            if (toPanel(components.get(i).getBounds()).contains(p)) {
                return components.get(i);
            }
        }
        return null;
    }

    private boolean fits(AbstractComponent component, List<AbstractComponent> ignored) {
        // The check is delegated to the display using the cell coordinate and cell size. Moves
        // ignore the dragged component itself; new drops ignore nothing.
        return display.contains(component.getCoordinate().x, component.getCoordinate().y, component.getWidth(), component.getHeight())
                && !display.intersectsIgnoring(ignored, component.getCoordinate().x, component.getCoordinate().y, component.getWidth(), component.getHeight());
    }

    // ---------------------------------------------------------------- selection and clipboard

    private void setSelection(List<AbstractComponent> components) {
        selection.clear();
        selection.addAll(components);
        updateActions();
        repaint();
        // The null old value makes the event fire even when the selection did not change; the
        // array is a snapshot that later edits of selection do not reach.
        firePropertyChange(PROP_SELECTION_CHANGED, null, selection.toArray(new AbstractComponent[0]));
    }

    private void updateActions() {
        copyAction.setEnabled(!selection.isEmpty());
        cutAction.setEnabled(!selection.isEmpty());
        deleteAction.setEnabled(!selection.isEmpty());
        pasteAction.setEnabled(!clipboard.isEmpty());
    }

    private void copy() {
        List<AbstractComponent> copies = new ArrayList<>();
        // Builds a new list and then replaces clipboard, so no list handed out before is changed.
        // The display is untouched, so no edit is posted.
        selection.forEach(c -> copies.add(c.newInstance()));
        clipboard = copies;
        updateActions();
        firePropertyChange(PROP_SELECTION_CHANGED, null, selection.toArray(new AbstractComponent[0]));
    }

    /**
     * Pastes the copied components where they were, or else at the first free place they fit;
     * one that fits nowhere is left out.
     */
    private void paste() {
        List<AbstractComponent> added = new ArrayList<>();
        // placed starts as the screen's components and grows with each pasted one, so components
        // pasted together cannot overlap each other either.
        List<AbstractComponent> placed = new ArrayList<>(display.getScreenComponents());
        for (AbstractComponent copy : clipboard) {
            // Each paste works on newInstance of the clipboard entry and never moves the entry
            // itself, so the same clipboard can be pasted again.
            AbstractComponent component = copy.newInstance();
            if (!fitsAmong(component, placed)) {
                boolean found = false;
                // Scans rows top to bottom and columns left to right, and the found checks stop
                // both loops at the first cell that fits. If none fits, the component is skipped
                // and the rest are still tried.
                for (int row = 0; row < display.getDisplayFactory().getRows() && !found; row++) {
                    for (int column = 0; column < display.getDisplayFactory().getColumns() && !found; column++) {
                        component.setCellCoordinate(new Point(column, row));
                        found = fitsAmong(component, placed);
                    }
                }
                if (!found) {
                    continue;
                }
            }
            placed.add(component);
            added.add(component);
        }
        // When nothing fits, no edit is posted and the selection stays as it was.
        if (!added.isEmpty()) {
            change(Collections.emptyList(), added);
            setSelection(added);
        }
    }

    private boolean fitsAmong(AbstractComponent component, List<AbstractComponent> placed) {
        Rectangle r = component.getBounds();
        // Unlike fits, this tests getBounds rectangles against the placed list, which includes
        // pasted components not yet on the display.
        return display.contains(r.x, r.y, r.width, r.height) && placed.stream().noneMatch(c -> c.getBounds().intersects(r));
    }

    private void remove(List<AbstractComponent> components) {
        // An empty list posts no edit and leaves the selection alone.
        if (!components.isEmpty()) {
            change(components, Collections.emptyList());
            setSelection(Collections.emptyList());
        }
    }

    /**
     * Takes the removed components off the display and puts the added ones on, announces both and
     * posts the undoable edit.
     */
    private void change(List<AbstractComponent> removed, List<AbstractComponent> added) {
        apply(removed, added);
        // ChangeEdit copies both lists, so callers may reuse their lists after this returns.
        undoSupport.postEdit(new ChangeEdit(removed, added));
    }

    private void apply(List<AbstractComponent> removed, List<AbstractComponent> added) {
        // Removal comes before adding, so when a component is swapped for its edited or moved
        // version the two are never on the display together.
        display.getScreenComponents().removeAll(removed);
        added.forEach(display::addScreenComponent);
        // Removed components also leave the selection; PropSelectionChanged fires only if one was
        // actually taken out.
        if (selection.removeAll(removed)) {
            updateActions();
            firePropertyChange(PROP_SELECTION_CHANGED, null, selection.toArray(new AbstractComponent[0]));
        }
        if (!removed.isEmpty()) {
            // Removal is announced before addition, with the removed array as the old value and
            // the added array as the new value; an empty list announces nothing.
            firePropertyChange(PROP_REMOVE_COMPONENTS, removed.toArray(new AbstractComponent[0]), null);
        }
        if (!added.isEmpty()) {
            firePropertyChange(PROP_ADD_COMPONENTS, null, added.toArray(new AbstractComponent[0]));
        }
        repaint();
    }

    private final class ChangeEdit extends AbstractUndoableEdit {

        private final List<AbstractComponent> removed;
        private final List<AbstractComponent> added;

        ChangeEdit(List<AbstractComponent> removed, List<AbstractComponent> added) {
            // The lists are copied so later changes to the caller's lists cannot change what undo
            // and redo apply.
            this.removed = new ArrayList<>(removed);
            this.added = new ArrayList<>(added);
        }

        @Override
        public void undo() {
            super.undo();
            // Runs the change backwards: what was added is removed and what was removed comes
            // back. super.undo throws CannotUndoException when undo is not allowed, so apply runs
            // only on a valid undo.
            apply(added, removed);
        }

        @Override
        public void redo() {
            super.redo();
            apply(removed, added);
        }
    }

    // ---------------------------------------------------------------- component dialogs

    /**
     * A new component of a kind at a cell, with the size of its kind.
     */
    private static AbstractComponent newComponent(COMPONENT_TYPES type, DisplayFactory factory, Point cell) {
        // Size in cells by kind: TEXT 1 wide, BARGRAPH and MESSAGE 10, every other kind 5, all one
        // row high. A NUMERIC_INPUT dropped at cell (3, 2) covers columns 3 to 7 of row 2.
        int width;
        switch (type) {
            case TEXT:
                width = 1;
                break;
            case BARGRAPH:
            case MESSAGE:
                width = 10;
                break;
            default:
                width = 5;
                break;
        }
        DefaultComponent base = new DefaultComponent.Builder(factory).xCells(width).yCells(1).coordinate(cell.x, cell.y).build();
        switch (type) {
            case BARGRAPH:
                return new BargraphComponent(base);
            case NUMERIC_INPUT:
                return new NumericInputComponent(base);
            case NUMERIC_OUTPUT:
                return new NumericOutputComponent(base);
            case MESSAGE:
                return new MessageComponent(base);
            case TEXT_OUTPUT:
                return new TextOutputComponent(base);
            case TEXT_INPUT:
                return new TextInputComponent(base);
            default:
                // TEXT and any kind not listed above become a TextComponent.
                return new TextComponent(base);
        }
    }

    private AbstractComponentController createController(AbstractComponent component, AbstractComponent preview) {
        // Chooses the controller by the component's class and casts the preview to the same class;
        // a class with no branch gets null, which edit treats like a cancelled dialog.
        if (component instanceof BargraphComponent) {
            return new BargraphController(display, (BargraphComponent) component, (BargraphComponent) preview);
        } else if (component instanceof NumericInputComponent) {
            return new NumericInputController(display, (NumericInputComponent) component, (NumericInputComponent) preview);
        } else if (component instanceof NumericOutputComponent) {
            return new NumericOutputController(display, (NumericOutputComponent) component, (NumericOutputComponent) preview);
        } else if (component instanceof MessageComponent) {
            return new MessageController(display, (MessageComponent) component, (MessageComponent) preview);
        } else if (component instanceof TextOutputComponent) {
            return new TextOutputController(display, (TextOutputComponent) component, (TextOutputComponent) preview);
        } else if (component instanceof TextInputComponent) {
            return new TextInputController(display, (TextInputComponent) component, (TextInputComponent) preview);
        } else if (component instanceof TextComponent) {
            return new TextController(display, (TextComponent) component, (TextComponent) preview);
        }
        return null;
    }

    /**
     * Shows the dialog of the component, with its preview drawn on the display.
     *
     * @return the component as the dialog left it, or null when it was cancelled
     */
    private AbstractComponent edit(AbstractComponent component) {
        // The preview, not the component on the display, is drawn as the shadow while the dialog
        // is open.
        AbstractComponent preview = component.newInstance();
        AbstractComponentController controller = createController(component, preview);
        if (controller == null) {
            return null;
        }
        // The listener is added only after loading, so events fired during the load do not reach
        // the descriptor.
        controller.load(globalVariables);
        DialogDescriptor descriptor = new DialogDescriptor(controller.getComponent(), NbBundle.getMessage(DisplayPanel.class, "LBL_EditComponent"));
        controller.addPropertyChangeListener((PropertyChangeEvent evt) -> {
            if (AbstractComponentController.PROP_VALID.equals(evt.getPropertyName())) {
                // Only PropValid changes whether OK is enabled; every event repaints, so the
                // shadow follows fields that alter the preview.
                descriptor.setValid(controller.isValid());
            }
            repaint();
        });
        // the controllers check the form on each event: check the loaded one
        controller.propertyChange(new PropertyChangeEvent(this, "PropLoaded", null, null));
        // OK's first state comes from the check just run.
        descriptor.setValid(controller.isValid());
        shadow = preview;
        repaint();
        try {
            // notify blocks until the dialog closes; only OK returns what store gives, while
            // Cancel, closing the window or any other option returns null.
            return DialogDisplayer.getDefault().notify(descriptor) == DialogDescriptor.OK_OPTION ? controller.store() : null;
        } finally {
            // The finally clears the shadow and the preview's colour whether the dialog ended
            // normally or store threw.
            shadow = null;
            preview.setComponentColor(null);
            repaint();
        }
    }

    private void editComponent(AbstractComponent component) {
        AbstractComponent edited = edit(component);
        if (edited != null) {
            // The old component and its stored result are swapped in one edit, so a single undo
            // restores the original.
            change(Collections.singletonList(component), Collections.singletonList(edited));
            setSelection(Collections.singletonList(edited));
        }
    }

    // ---------------------------------------------------------------- mouse and drop

    private final class Mouse extends MouseAdapter {

        private AbstractComponent dragged;
        private Point dragCell;

        @Override
        public void mousePressed(MouseEvent e) {
            // Taking focus makes the shortcuts work after a click; drag state left from any
            // earlier press is cleared.
            requestFocusInWindow();
            dragged = null;
            for (ButtonComponent key : functionKeys) {
                // Keys are tested first and a hit returns at once, so a click on a key never
                // changes the component selection.
                if (keyBounds(key.getIndex()).contains(e.getPoint())) {
                    selectedButton = key;
                    repaint();
                    if (e.getClickCount() == 2) {
                        firePropertyChange(PROP_BUTTON_SELECTED, null, key);
                        repaint();
                    }
                    return;
                }
            }
            AbstractComponent component = componentAt(e.getPoint());
            if (component == null) {
                setSelection(Collections.emptyList());
                // A double-click counts as a screen action only on the display area itself, not on
                // the bezel, margins or the space around the keys.
                if (e.getClickCount() == 2 && toPanel(new Rectangle(0, 0, display.getWidth(), display.getHeight())).contains(e.getPoint())) {
                    firePropertyChange(PROP_DEFAULT_SCREEN_ACTION, false, true);
                }
            } else if (e.getClickCount() == 2) {
                editComponent(component);
            } else {
                // Ctrl toggles the component in the selection. A plain click on an already
                // selected component keeps the whole selection, but only the clicked component is
                // dragged.
                if (e.isControlDown()) {
                    List<AbstractComponent> list = new ArrayList<>(selection);
                    if (!list.remove(component)) {
                        list.add(component);
                    }
                    setSelection(list);
                } else if (!selection.contains(component)) {
                    setSelection(Collections.singletonList(component));
                }
                dragged = component;
                // The pressed cell is the reference point; moves are counted in whole cells from
                // it.
                dragCell = cellAt(e.getPoint());
            }
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            if (dragged != null) {
                Point cell = cellAt(e.getPoint());
                Point origin = dragged.getCellCoordinate();
                AbstractComponent moved = dragged.newInstance();
                // Keeps the offset between the pointer and the component. Pressing at cell (5, 1)
                // on a component at (3, 1) and dragging to (8, 2) puts the shadow at (6, 2).
                moved.setCellCoordinate(new Point(origin.x + cell.x - dragCell.x, origin.y + cell.y - dragCell.y));
                // The dragged component is ignored in the check, so a shadow overlapping its own
                // old place can still fit.
                moved.setComponentColor(fits(moved, Collections.singletonList(dragged)) ? COLOR_DROP_OK : COLOR_DROP_NOT_OK);
                shadow = moved;
                repaint();
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // A press with no drag leaves shadow null, so a plain click posts no edit.
            if (dragged != null && shadow != null) {
                AbstractComponent moved = shadow;
                shadow = null;
                // A move that does not fit, or that ends on the starting cell, is dropped without
                // an edit; the shadow's colour is reset before it becomes the real component.
                if (fits(moved, Collections.singletonList(dragged)) && !moved.getCellCoordinate().equals(dragged.getCellCoordinate())) {
                    moved.setComponentColor(null);
                    change(Collections.singletonList(dragged), Collections.singletonList(moved));
                    setSelection(Collections.singletonList(moved));
                }
                repaint();
            }
            dragged = null;
        }
    }

    private final class Drop extends DropTargetAdapter {

        /**
         * Returns the palette item's COMPONENT_TYPES from its Lookup. It returns null when the
         * transferable is not a palette item, when the item holds no type, or when reading fails,
         * in which case the exception is logged.
         */
        private COMPONENT_TYPES type(Transferable transferable) {
            try {
                if (transferable.isDataFlavorSupported(PaletteController.ITEM_DATA_FLAVOR)) {
                    Lookup item = (Lookup) transferable.getTransferData(PaletteController.ITEM_DATA_FLAVOR);
                    return item.lookup(COMPONENT_TYPES.class);
                }
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
            return null;
        }

        @Override
        public void dragOver(DropTargetDragEvent e) {
            // Each dragOver builds a new preview at the cell under the pointer, so the shadow
            // follows the pointer cell by cell.
            COMPONENT_TYPES type = type(e.getTransferable());
            if (type == null) {
                e.rejectDrag();
                return;
            }
            AbstractComponent preview = newComponent(type, display.getDisplayFactory(), cellAt(e.getLocation()));
            preview.setComponentColor(fits(preview, Collections.emptyList()) ? COLOR_DROP_OK : COLOR_DROP_NOT_OK);
            shadow = preview;
            repaint();
            // Only copy is accepted, though the target allows copy or move.
            e.acceptDrag(DnDConstants.ACTION_COPY);
        }

        @Override
        public void dragExit(DropTargetEvent e) {
            // Leaving the panel drops the preview, so no stale shadow stays on the display.
            shadow = null;
            repaint();
        }

        @Override
        public void drop(DropTargetDropEvent e) {
            // The shadow is cleared before the type check, so a rejected drop also leaves no
            // preview in state.
            shadow = null;
            COMPONENT_TYPES type = type(e.getTransferable());
            if (type == null) {
                e.rejectDrop();
                return;
            }
            e.acceptDrop(DnDConstants.ACTION_COPY);
            // The drop is reported complete at once; the component is placed later, through the
            // dialog.
            e.dropComplete(true);
            AbstractComponent component = newComponent(type, display.getDisplayFactory(), cellAt(e.getLocation()));
            // the dialog opens once the drop has ended
            javax.swing.SwingUtilities.invokeLater(() -> {
                AbstractComponent edited = edit(component);
                if (edited != null) {
                    // A dropped component is added in one edit that removes nothing, so undo takes
                    // it off the display again.
                    change(Collections.emptyList(), Collections.singletonList(edited));
                    setSelection(Collections.singletonList(edited));
                }
            });
        }
    }
}
