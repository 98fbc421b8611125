/*
 * Edits a bargraph component. It lazily builds a vertical panel holding the position panel at
 * index 0 and a bargraph panel at index 1. load fills the panels with the variable and the minimum
 * and maximum bounds, and store copies them into a new component. Both child panels report to this
 * controller. On every event it applies the base position handling, recomputes validity and fires
 * PROP_VALID. To the base geometric rule, validity adds a minimum width, a selected variable and
 * numeric bounds with maximum above minimum.
 */
package net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.controller;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.pelmevia.wps.xmlladderapi.enums.EnumGroup;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.BargraphComponent;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.Display;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.panel.BargraphPanel;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.panel.ComponentPositionPanel;
import net.pelmevia.wps.xmltagsandvariablesapi.GlobalVariables;
import net.pelmevia.wps.xmltagsandvariablesapi.controller.VariablesEditController;

/**
 * Controller de edição de bargraph.
 *
 */
public class BargraphController extends AbstractComponentController
        implements PropertyChangeListener {

  private JPanel component;
  /**
   * These are kept again here because the base class holds its copies privately.
   */
  private final Display display;
  private final BargraphComponent screenComponent;
  /**
   * Minimum width in cells; it is enforced only in checkValidity, not by the position panel.
   */
  public static final int BARGRAPH_MIN_SIZE = 3;

  public BargraphController(Display display,
                            BargraphComponent screenComponent,
                            BargraphComponent shadowComponent) {
    super(display, screenComponent, shadowComponent);
    this.display = display;
    this.screenComponent = screenComponent;
  }

  @Override
  public JPanel getComponent() {
    // The typed getters fetch the child panels by index 0 and 1, so inserting another child before
    // them would break their casts.
    if (this.component == null) {
      this.component = new JPanel();
      this.component.setLayout(new BoxLayout(this.component, BoxLayout.PAGE_AXIS));

      ComponentPositionPanel componentPositionPanel
              = new ComponentPositionPanel(this.display);
      componentPositionPanel.addPropertyChangeListener(this);
      this.component.add(componentPositionPanel, 0);

      BargraphPanel bargraphPanel = new BargraphPanel();
      bargraphPanel.addPropertyChangeListener(this);
      this.component.add(bargraphPanel, 1);
    }
    return this.component;
  }

  @Override
  public ComponentPositionPanel getComponentPositionPanel() {
    return (ComponentPositionPanel) this.getComponent().getComponent(0);
  }

  public BargraphPanel getBargraphPanel() {
    return (BargraphPanel) this.getComponent().getComponent(1);
  }

  @Override
  public void load(GlobalVariables globalVariables) {
    // super.load runs first: it stores the globals, creates the panels through getComponent and
    // fills the position panel.
    super.load(globalVariables);

    // A fresh variable picker is loaded with the listed global groups, preselected with the
    // component's current variable, and then handed to the bargraph panel.
    VariablesEditController ctrlVariablesEditPanel = new VariablesEditController();
    ctrlVariablesEditPanel.load(globalVariables,
            Arrays.asList(EnumGroup.GLOBAL,
                    EnumGroup.GLOBAL_RETAIN,
                    EnumGroup.GLOBAL_SYSTEM,
                    EnumGroup.GLOBAL_IO,
                    EnumGroup.GLOBAL_NETWORK), new String[]{"STRING"});
    ctrlVariablesEditPanel.getComponent().
            setSelectedVariable(this.screenComponent.getVariable());
    this.getBargraphPanel().setVariablesEditPanel(ctrlVariablesEditPanel.getComponent());

    // The bounds are shown as text converted from doubles, so a maximum of 100 appears as "100.0".
    this.getBargraphPanel().
            setMaximum(String.valueOf(this.screenComponent.getMaximum()));
    this.getBargraphPanel().
            setMinimum(String.valueOf(this.screenComponent.getMinimum()));


    // The repaint is queued on the Swing event thread, so listeners receive it after the events
    // already waiting there.
    SwingUtilities.invokeLater(()
            -> this.support.firePropertyChange(AbstractComponentController.PROP_REPAINT, false, true));
  }

  @Override
  public BargraphComponent store() {
    // super.store supplies position and size. Double.valueOf throws NumberFormatException on
    // non-numeric bound text, so store should follow only a state that checkValidity accepted.
    BargraphComponent newInstance = (BargraphComponent) super.store();
    newInstance.setVariable(this.getBargraphPanel().getVariablesEditPanel().
            getSelectedVariable());
    newInstance.setMinimum(Double.valueOf(this.getBargraphPanel().
            getMinimum()));
    newInstance.setMaximum(Double.valueOf(this.getBargraphPanel().
            getMaximum()));

    return newInstance;
  }

  @Override
  protected boolean checkValidity() {
    boolean valid = super.checkValidity();
    // Example: a width of 2 cells fails and a width of 3 passes.
    valid &= this.getComponentPositionPanel().
            getComponentWidth() >= BARGRAPH_MIN_SIZE;

    valid &= !this.getBargraphPanel().getVariablesEditPanel().
            getSelectedVariable().isEmpty();
    // Text such as "abc" in either bound makes the result false, as do equal bounds such as 5 and
    // 5.
    try {
      double maximum = Double.valueOf(this.getBargraphPanel().getMaximum());
      double minimum = Double.valueOf(this.getBargraphPanel().getMinimum());
      valid &= maximum > minimum;
    } catch (NumberFormatException ex) {
      valid = false;
    }

    return valid;
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // Validity is recomputed after every event from either panel. The PROP_VALID event reaches
    // listeners only when the value actually flips.
    super.propertyChange(evt);
    boolean valid = this.isValid;
    this.isValid = this.checkValidity();
    this.support.firePropertyChange(PROP_VALID, valid, this.isValid);
  }

}
