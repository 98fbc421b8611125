/*
 * Edits a numeric output screen component through a vertical form: the position panel is child 0
 * and the numeric output panel is child 1, and getComponent builds both on first use. load fills
 * the panels with the component's variable, decimal digits, update value, blink flag and
 * leading-zero flag. store parses them back into the instance from super.store. Every change event
 * from either panel revalidates the form and fires PropValid with the old and new state.
 */
package net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.controller;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.pelmevia.wps.xmlladderapi.enums.EnumGroup;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.Display;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.NumericOutputComponent;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.panel.ComponentPositionPanel;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.panel.NumericOutputPanel;
import net.pelmevia.wps.xmltagsandvariablesapi.GlobalVariables;
import net.pelmevia.wps.xmltagsandvariablesapi.controller.VariablesEditController;

public class NumericOutputController extends AbstractComponentController implements PropertyChangeListener {
	private JPanel component;
	private final Display display;
	private final NumericOutputComponent screenComponent;

	public NumericOutputController(Display display, NumericOutputComponent screenComponent,
			NumericOutputComponent shadowComponent) {
		super(display, screenComponent, shadowComponent);

		this.display = display;
		this.screenComponent = screenComponent;
	}

	@Override
	public JPanel getComponent() {
		// Lazily created once; the index-based getters below depend on this add order.
		if (this.component == null) {
			this.component = new JPanel();
			this.component.setLayout(new BoxLayout(this.component, BoxLayout.PAGE_AXIS));

			ComponentPositionPanel componentPositionPanel = new ComponentPositionPanel(this.display);
			componentPositionPanel.addPropertyChangeListener(this);
			this.component.add(componentPositionPanel, 0);

			NumericOutputPanel numericOutputPanel = new NumericOutputPanel();
			numericOutputPanel.addPropertyChangeListener(this);
			this.component.add(numericOutputPanel, 1);
		}

		return this.component;
	}

	@Override
	public ComponentPositionPanel getComponentPositionPanel() {
		return (ComponentPositionPanel) this.getComponent().getComponent(0);
	}

	public NumericOutputPanel getNumericOutputPanel() {
		// Cast by position; child 1 is always the NumericOutputPanel added in getComponent.
		return (NumericOutputPanel) this.getComponent().getComponent(1);
	}

	@Override
	public void load(GlobalVariables globalVariables) {
		super.load(globalVariables);

		VariablesEditController editController = new VariablesEditController();
		// The picker lists variables from the five global groups, with the "STRING" array passed
		// after the list as in the numeric input controller.
		editController.load(
				globalVariables,
				Arrays.asList(EnumGroup.GLOBAL, EnumGroup.GLOBAL_RETAIN, EnumGroup.GLOBAL_SYSTEM, EnumGroup.GLOBAL_IO,
						EnumGroup.GLOBAL_NETWORK), new String[]{"STRING"});
		editController.getComponent().setSelectedVariable(this.screenComponent.getVariable());
		this.getNumericOutputPanel().setVariablesEditPanel(editController.getComponent());
		this.getNumericOutputPanel().setDecimalDigits(String.valueOf(this.screenComponent.getDecimalDigits()));
		// The update value is shown as text and parsed back to an int in store and checkValidity.
		this.getNumericOutputPanel().setUpdate(String.valueOf(this.screenComponent.getUpdate()));
		this.getNumericOutputPanel().setBlink(this.screenComponent.isBlink());
		this.getNumericOutputPanel().setLeadingZeros(this.screenComponent.isLeadingZeros());

		// Deferred to the event thread so listeners repaint after all the setters above have run.
		SwingUtilities.invokeLater(
				() -> support.firePropertyChange("PropRepaint", false, true));
	}

	@Override
	public NumericOutputComponent store() {
		NumericOutputComponent newInstance = (NumericOutputComponent) super.store();

		newInstance.setVariable(this.getNumericOutputPanel().getVariablesEditPanel().getSelectedVariable());
		// Integer.valueOf throws on text that is not a number; store expects to be called only on
		// a valid form.
		newInstance.setDecimalDigits(Integer.valueOf(this.getNumericOutputPanel().getDecimalDigits()));
		newInstance.setUpdate(Integer.valueOf(this.getNumericOutputPanel().getUpdate()));
		newInstance.setBlink(this.getNumericOutputPanel().isBlink());
		newInstance.setLeadingZeros(this.getNumericOutputPanel().isLeadingZeros());

		return newInstance;
	}

	@Override
	protected boolean checkValidity() {
		boolean valid = super.checkValidity();

		valid &= !this.getNumericOutputPanel().getVariablesEditPanel().getSelectedVariable().isEmpty();

		try {
			int decimalDigits = Integer.valueOf(this.getNumericOutputPanel().getDecimalDigits());
			int update = Integer.valueOf(this.getNumericOutputPanel().getUpdate());
			// Zero is accepted for both fields; only negative numbers, or text that is not a
			// number, fail.
			valid &= (decimalDigits >= 0) && (update >= 0);
		} catch (NumberFormatException ex) {
			valid = false;
		}

		return valid;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);

		// Unlike the input controller, there is no range preview to refresh, so every event only
		// revalidates.
		boolean valid = isValid;
		isValid = checkValidity();
		support.firePropertyChange("PropValid", valid, isValid);
	}
}
