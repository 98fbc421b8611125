/*
 * Edits one screen component placed on a display grid. It copies the component's cell position and
 * size into a position panel. It mirrors later panel edits onto a separate shadow component, and
 * on save it builds a fresh component from the panel values. load must run before store or before
 * any position event, because it sets the globals and seeds the panel. Subclasses supply the
 * panels through getComponent and getComponentPositionPanel. Listeners registered here receive
 * PROP_REPAINT after load and after each position change, plus any PROP_VALID events that
 * subclasses fire through the shared support.
 */
package net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.controller;

import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collections;

import javax.swing.JPanel;

import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.AbstractComponent;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.Display;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.panel.ComponentPositionPanel;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.panel.DisplayPanel;
import net.pelmevia.wps.xmltagsandvariablesapi.GlobalVariables;

/**
 * Controller de edição de componente.
 *
 */
public abstract class AbstractComponentController implements PropertyChangeListener {

  /**
   * Each constant carries a readable label, returned by displayName(), while name() still gives
   * the upper-case constant.
   */
  public enum COMPONENT_TYPES {
    BARGRAPH("Bargraph"),
    NUMERIC_INPUT("Numeric Input"),
    NUMERIC_OUTPUT("Numeric Output"),
    MESSAGE("Message"),
    TEXT_OUTPUT("Text Output"),
    TEXT_INPUT("Text Input"),
    TEXT("Text");

    private final String displayName;

    COMPONENT_TYPES(String displayName) {
      this.displayName = displayName;
    }

    public String displayName() {
      return displayName;
    }
  }

  /**
   * Subclasses fire through this same support, so one listener registration hears both base and
   * subclass events, always with this controller as the source.
   */
  protected final PropertyChangeSupport support = new PropertyChangeSupport(this);
  public static final String PROP_VALID = "PropValid";
  public static final String PROP_REPAINT = "PropRepaint";
  /**
   * Starts true, and only subclasses overwrite it, inside their propertyChange; the base class
   * never recomputes it.
   */
  protected boolean isValid = true;

  private final Display display;
  private final AbstractComponent screenComponent;
  /**
   * The shadow is the preview copy that follows panel edits and receives the drop colour;
   * screenComponent itself is never changed here, and store builds a new instance instead.
   */
  private final AbstractComponent shadowComponent;
  protected GlobalVariables globalVariables;

  public AbstractComponentController(Display display,
                                     AbstractComponent screenComponent,
                                     AbstractComponent shadowComponent) {
    this.display = display;
    this.screenComponent = screenComponent;
    this.shadowComponent = shadowComponent;
  }

  public abstract JPanel getComponent();

  public abstract ComponentPositionPanel getComponentPositionPanel();

  public void addPropertyChangeListener(PropertyChangeListener l) {
    support.addPropertyChangeListener(l);
  }

  public void removePropertyChangeListener(PropertyChangeListener l) {
    support.removePropertyChangeListener(l);
  }

  /**
   * This is the overridable hook: subclasses call it and AND their own rules onto it. load uses
   * the private validity() instead, so it colours the shadow by geometry alone.
   */
  protected boolean checkValidity() {
    return validity();
  }

  /**
   * The shadow's rectangle, from getCoordinate plus width and height, must fit inside the display
   * and must not intersect any component other than the one being edited; a rectangle that fits
   * but overlaps a neighbour is still invalid.
   */
  private boolean validity() {
    return this.display.contains(this.shadowComponent.getCoordinate().x,
            this.shadowComponent.getCoordinate().y,
            this.shadowComponent.getWidth(),
            this.shadowComponent.getHeight())
          && !this.display.intersectsIgnoring(Collections.singleton(this.screenComponent),
            this.shadowComponent.getCoordinate().x,
            this.shadowComponent.getCoordinate().y,
            this.shadowComponent.getWidth(),
            this.shadowComponent.getHeight());

  }

  public boolean isValid() {
    return this.isValid;
  }

  /**
   * Carrega as informações do componente para o controller.
   *
   * @param globalVariables objeto global
   */
  public void load(GlobalVariables globalVariables) {
    this.globalVariables = globalVariables;
    // The panel shows 1-based column and row, while cell coordinates are 0-based: cell (0,2)
    // appears as column 1, row 3.
    this.getComponentPositionPanel().
            setComponentColumn(this.screenComponent.getCellCoordinate().x + 1);
    this.getComponentPositionPanel().
            setComponentRow(this.screenComponent.getCellCoordinate().y + 1);
    this.getComponentPositionPanel().setComponentWidth(this.screenComponent.getXCells());
    this.getComponentPositionPanel().setComponentHeight(this.screenComponent.getYCells());
    // The shadow is coloured only here, so later position changes handled in propertyChange do not
    // recolour it.
    if (this.validity()) {
      this.shadowComponent.setComponentColor(DisplayPanel.COLOR_DROP_OK);
    } else {
      this.shadowComponent.setComponentColor(DisplayPanel.COLOR_DROP_NOT_OK);
    }
    // PropertyChangeSupport drops events whose old and new values are equal, so the fixed
    // false-to-true pair guarantees delivery every time.
    this.support.firePropertyChange(PROP_REPAINT, false, true);
  }

  /**
   * Salva as informações do controller para o componente
   */
  public AbstractComponent store() {
    // This reverses load's +1: column 1, row 3 becomes cell (0,2). The result is a new object, so
    // the caller decides whether to replace the screen component.
    AbstractComponent newInstance = this.screenComponent.newInstance();
    newInstance.setCellCoordinate(new Point(this.getComponentPositionPanel().getComponentColumn() - 1,
            this.getComponentPositionPanel().getComponentRow() - 1));
    newInstance.setXCells(this.getComponentPositionPanel().getComponentWidth());
    newInstance.setYCells(this.getComponentPositionPanel().getComponentHeight());
    return newInstance;
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    switch (evt.getPropertyName()) {
      // Only position-panel events with this name are handled. They copy the panel values into the
      // shadow, converting back to 0-based, and request a repaint; every other property name falls
      // through untouched.
      case "PropPosition":
        this.shadowComponent.setCellCoordinate(new Point(this.getComponentPositionPanel()
                  .getComponentColumn() - 1, this.getComponentPositionPanel().getComponentRow() - 1));
        this.shadowComponent.setXCells(this.getComponentPositionPanel().getComponentWidth());
        this.shadowComponent.setYCells(this.getComponentPositionPanel().getComponentHeight());
        this.support.firePropertyChange(PROP_REPAINT, false, true);
        break;
    }
  }
}
