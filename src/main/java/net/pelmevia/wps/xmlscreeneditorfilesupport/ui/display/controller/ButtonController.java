/*
 * Edits a button's two function keys, F1 and F2. Each key is either BIT, holding a variable and an
 * input value, or SCREEN, holding a screen number. The controller lazily builds a ButtonPanel and
 * listens to it and to its two bit panels; on each event it recomputes validity and fires
 * PROP_VALID to its own listeners. load copies a ButtonComponent into the panel. store writes back
 * into the object it is given rather than creating a new one.
 */
package net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.controller;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;

import net.pelmevia.wps.xmlladderapi.enums.EnumGroup;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.ButtonComponent;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.buttons.BitPanel;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.buttons.ButtonPanel;
import net.pelmevia.wps.xmltagsandvariablesapi.GlobalVariables;
import net.pelmevia.wps.xmltagsandvariablesapi.controller.VariablesEditController;

/**
 * Controller de edição de botão
 *
 */
public class ButtonController implements PropertyChangeListener {

  public static final String PROP_VALID = "PropValid";
  private ButtonPanel component;
  private final PropertyChangeSupport support = new PropertyChangeSupport(this);
  /**
   * Starts false and changes only when a panel event arrives, so right after load it reads false
   * until the first event.
   */
  private boolean isValid = false;

  /**
   * Listeners are attached only once, when the panel is first created, so repeated calls never
   * register this controller twice.
   */
  public ButtonPanel getComponent() {
    if (component == null) {
      this.component = new ButtonPanel();
      this.component.getBitPanelF1().addPropertyChangeListener(this);
      this.component.getBitPanelF2().addPropertyChangeListener(this);
      this.component.addPropertyChangeListener(this);
    }
    return this.component;
  }

  public void addPropertyChangeListener(PropertyChangeListener l) {
    this.support.addPropertyChangeListener(l);
  }

  public void removePropertyChangeListener(PropertyChangeListener l) {
    this.support.removePropertyChangeListener(l);
  }

  public boolean isValid() {
    return isValid;
  }

  /**
   * Carrega as informações do botão.
   *
   * @param button componente
   * @param variables objeto global
   */
  public void load(ButtonComponent button, GlobalVariables variables) {
    // The second key's title is offset by six: index 0 gives tabs "F1" and "F7", and index 2 gives
    // "F3" and "F9".
    this.getComponent().setF1TabTitle("F" + (button.getIndex() + 1));
    // Enum valueOf throws IllegalArgumentException if the stored text matches no constant name;
    // store writes name(), so a load after store round-trips.
    this.getComponent().setTypeF1(ButtonPanel.BUTTON_TYPES.valueOf(button.getTypeF1()));

    VariablesEditController ctrlVariablesEdiF1 = new VariablesEditController();
    // Each key gets its own picker over the same global groups with the "BOOL" filter, so the two
    // selections stay independent.
    ctrlVariablesEdiF1.load(variables, new String[]{"BOOL"},
            Arrays.asList(EnumGroup.GLOBAL,
                    EnumGroup.GLOBAL_RETAIN,
                    EnumGroup.GLOBAL_SYSTEM,
                    EnumGroup.GLOBAL_IO,
                    EnumGroup.GLOBAL_NETWORK));
    ctrlVariablesEdiF1.getComponent().setSelectedVariable(button.getBitVariableF1());
    this.getComponent().getBitPanelF1().setVariablesEditPanel(ctrlVariablesEdiF1.getComponent());

    // The stored input value is converted by constant name, under the same valueOf rule as the
    // type.
    this.getComponent().getBitPanelF1().setInputValue(BitPanel.INPUT_VALUE_OPTIONS.valueOf(button.getBitInputValueF1()));
    this.getComponent().getScreenPanelF1().setScreenNumber(button.getScreenNumberF1());

    this.getComponent().setF2TabTitle("F" + (button.getIndex() + 7));
    this.getComponent().setTypeF2(ButtonPanel.BUTTON_TYPES.valueOf(button.getTypeF2()));

    VariablesEditController ctrlVariablesEdiF2 = new VariablesEditController();
    ctrlVariablesEdiF2.load(variables, new String[]{"BOOL"},
            Arrays.asList(EnumGroup.GLOBAL,
                    EnumGroup.GLOBAL_RETAIN,
                    EnumGroup.GLOBAL_SYSTEM,
                    EnumGroup.GLOBAL_IO,
                    EnumGroup.GLOBAL_NETWORK));
    ctrlVariablesEdiF2.getComponent().setSelectedVariable(button.getBitVariableF2());
    this.getComponent().getBitPanelF2().setVariablesEditPanel(ctrlVariablesEdiF2.getComponent());

    this.getComponent().getBitPanelF2().setInputValue(BitPanel.INPUT_VALUE_OPTIONS.valueOf(button.getBitInputValueF2()));
    this.getComponent().getScreenPanelF2().setScreenNumber(button.getScreenNumberF2());
  }

  /**
   * Salva as informações do botão
   */
  public void store(ButtonComponent button) {
    // Only the fields of the selected type are written. Switching F1 from BIT to SCREEN updates
    // the screen number but leaves the previously stored bit variable and input value in the
    // button.
    button.setTypeF1(this.getComponent().getTypeF1().name());
    switch (this.getComponent().getTypeF1()) {
      case BIT:
        button.setBitInputValueF1(this.getComponent().getBitPanelF1().getInputValue().name());
        button.setBitVariableF1(this.getComponent().getBitPanelF1().getVariablesEditPanel().getSelectedVariable());
        break;
      case SCREEN:
        button.setScreenNumberF1(this.getComponent().getScreenPanelF1().getScreenNumber());
        break;
    }

    // The F2 key follows the same rule as F1, using its own panels.
    button.setTypeF2(this.getComponent().getTypeF2().name());
    switch (this.getComponent().getTypeF2()) {
      case BIT:
        button.setBitInputValueF2(this.getComponent().getBitPanelF2().getInputValue().name());
        button.setBitVariableF2(this.getComponent().getBitPanelF2().getVariablesEditPanel().getSelectedVariable());
        break;
      case SCREEN:
        button.setScreenNumberF2(this.getComponent().getScreenPanelF2().getScreenNumber());
        break;
    }
  }

  /**
   * The tab index is passed straight to the panel.
   */
  public void setSelectedTab(int tab) {
    this.getComponent().setSelectedTab(tab);
  }

  /**
   * A SCREEN key always passes; a BIT key passes only with a non-empty variable. Both keys must
   * pass.
   */
  private boolean checkValidity() {
    boolean valid = true;
    switch (this.getComponent().getTypeF1()) {
      case BIT:
        valid &= !this.getComponent().getBitPanelF1().getVariablesEditPanel().getSelectedVariable().isEmpty();
        break;
      case SCREEN:
        break;
    }
    switch (this.getComponent().getTypeF2()) {
      case BIT:
        valid &= !this.getComponent().getBitPanelF2().getVariablesEditPanel().getSelectedVariable().isEmpty();
        break;
      case SCREEN:
        break;
    }
    return valid;
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // Validity is recomputed for every event from the panel or either bit panel. Listeners hear
    // PROP_VALID only when the value flips.
    boolean valid = isValid;
    isValid = checkValidity();
    support.firePropertyChange(PROP_VALID, valid, isValid);
  }
}
