/*
 * Edits a numeric input screen component through a vertical two-panel form: the position panel is
 * child 0 and the numeric input panel is child 1. getComponent builds both panels on first use,
 * and the panel getters cast by child index, so the add order must stay fixed. load copies the
 * component's variable, limits, decimal digits and leading-zero flag into the panels and shows a
 * formatted range. store reads the same fields back into the instance made by the superclass.
 * Every property change from either panel reruns checkValidity and reports the result as
 * PropValid.
 */
package net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.controller;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.pelmevia.wps.xmlladderapi.enums.EnumGroup;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.Display;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.NumericInputComponent;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.panel.ComponentPositionPanel;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.panel.NumericInputPanel;
import net.pelmevia.wps.xmltagsandvariablesapi.GlobalVariables;
import net.pelmevia.wps.xmltagsandvariablesapi.controller.VariablesEditController;

public class NumericInputController extends AbstractComponentController implements PropertyChangeListener {
	private JPanel component;
	private final Display display;
	private final NumericInputComponent screenComponent;

	public NumericInputController(Display display, NumericInputComponent screenComponent,
			NumericInputComponent shadowComponent) {
		super(display, screenComponent, shadowComponent);

		this.display = display;
		this.screenComponent = screenComponent;
	}

	@Override
	public JPanel getComponent() {
		// Built only once, so later calls return the same panel and the controller stays
		// registered a single time on each child.
		if (this.component == null) {
			this.component = new JPanel();
			this.component.setLayout(new BoxLayout(this.component, BoxLayout.PAGE_AXIS));

			ComponentPositionPanel componentPositionPanel = new ComponentPositionPanel(this.display);
			componentPositionPanel.addPropertyChangeListener(this);
			this.component.add(componentPositionPanel, 0);

			NumericInputPanel numericInputPanel = new NumericInputPanel();
			numericInputPanel.addPropertyChangeListener(this);
			this.component.add(numericInputPanel, 1);
		}

		return this.component;
	}

	@Override
	public ComponentPositionPanel getComponentPositionPanel() {
		// Child 0 is always the position panel because getComponent adds it first with an explicit
		// index.
		return (ComponentPositionPanel) this.getComponent().getComponent(0);
	}

	public NumericInputPanel getNumericInputPanel() {
		return (NumericInputPanel) this.getComponent().getComponent(1);
	}

	@Override
	public void load(GlobalVariables globalVariables) {
		super.load(globalVariables);

		VariablesEditController editController = new VariablesEditController();
		// The variable picker covers these five global groups and takes the "STRING" array after
		// the list. The text controllers pass the two arguments in the reverse order, which
		// selects a different overload.
		editController.load(
				globalVariables,
				Arrays.asList(EnumGroup.GLOBAL, EnumGroup.GLOBAL_RETAIN, EnumGroup.GLOBAL_SYSTEM, EnumGroup.GLOBAL_IO,
						EnumGroup.GLOBAL_NETWORK), new String[]{"STRING"});
		editController.getComponent().setSelectedVariable(this.screenComponent.getVariable());
		this.getNumericInputPanel().setVariablesEditPanel(editController.getComponent());
		this.getNumericInputPanel().setDecimalDigits(String.valueOf(this.screenComponent.getDecimalDigits()));
		// With zero decimal digits the limit is cast to int before display, so 99.0 shows as "99"
		// rather than "99.0"; the cast truncates toward zero, so 12.7 would show as "12".
		this.getNumericInputPanel().setMaximum((this.screenComponent.getDecimalDigits() > 0) ? String.valueOf(this.screenComponent.getMaximum()) : String.valueOf((int)this.screenComponent.getMaximum()));
		this.getNumericInputPanel().setMinimum((this.screenComponent.getDecimalDigits() > 0) ? String.valueOf(this.screenComponent.getMinimum()) : String.valueOf((int)this.screenComponent.getMinimum()));
		this.getNumericInputPanel().setDecimalDigits(String.valueOf(this.screenComponent.getDecimalDigits()));
		this.getNumericInputPanel().setLeadingZeros(this.screenComponent.isLeadingZeros());
		// The pattern width is the component's XCells and the precision is its decimal digits. For
		// example, leading zeros, 6 cells, 2 digits and a minimum of -5 give "%06.2f", which
		// yields "-05.00". Locale.ENGLISH keeps '.' as the decimal separator.
		String infRange = String.format(Locale.ENGLISH, "%" + (this.screenComponent.isLeadingZeros() ? "0" : "") + this.screenComponent.getXCells() + "." +
				this.screenComponent.getDecimalDigits() + "f", this.screenComponent.getMinimum());
		String supRange = String.format(Locale.ENGLISH, "%" + (this.screenComponent.isLeadingZeros() ? "0" : "") + this.screenComponent.getXCells() + "." +
				this.screenComponent.getDecimalDigits() + "f", this.screenComponent.getMaximum());
		// With a maximum of 99.99 under the same pattern, the label reads "[ -05.00 .. 099.99]".
		this.getNumericInputPanel().setRange("[ " + infRange + " .. " + supRange + "]");

		// Queued on the event thread so the repaint request runs only after load has finished
		// filling the panels.
		SwingUtilities.invokeLater(
				() -> support.firePropertyChange("PropRepaint", false, true));
	}

	@Override
	public NumericInputComponent store() {
		NumericInputComponent newInstance = (NumericInputComponent) super.store();

		newInstance.setVariable(this.getNumericInputPanel().getVariablesEditPanel().getSelectedVariable());
		// Double.valueOf throws NumberFormatException on text that is not a number, so store
		// relies on checkValidity having passed.
		newInstance.setMaximum(Double.valueOf(this.getNumericInputPanel().getMaximum()));
		newInstance.setMinimum(Double.valueOf(this.getNumericInputPanel().getMinimum()));
		newInstance.setDecimalDigits(Integer.valueOf(this.getNumericInputPanel().getDecimalDigits()));
		newInstance.setLeadingZeros(this.getNumericInputPanel().isLeadingZeros());

		return newInstance;
	}

	@Override
	protected boolean checkValidity() {
		boolean valid = super.checkValidity();

		valid &= !this.getNumericInputPanel().getVariablesEditPanel().getSelectedVariable().isEmpty();

		try {
			double maximum = Double.valueOf(this.getNumericInputPanel().getMaximum());
			double minimum = Double.valueOf(this.getNumericInputPanel().getMinimum());
			// The maximum must be strictly greater than the minimum, so equal limits are rejected.
			valid &= (maximum > minimum);

			int decimalDigits = Integer.valueOf(this.getNumericInputPanel().getDecimalDigits());
			valid &= (decimalDigits >= 0);
		} catch (NumberFormatException ex) {
			// Any field that does not parse makes the whole form invalid instead of letting the
			// exception escape.
			valid = false;
		}

		return valid;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);

		if (evt.getPropertyName().equals("PropDecimalDigits") ||
				evt.getPropertyName().equals("PropMaximum") ||
				evt.getPropertyName().equals("PropMinimum")) {
			try {
				int decimalDigits = Integer.valueOf(this.getNumericInputPanel().getDecimalDigits());

				// A negative precision would produce an illegal format pattern, so the range label
				// keeps its old text.
				if (decimalDigits >= 0) {
					float minimum = Float.valueOf(this.getNumericInputPanel().getMinimum());
					float maximum = Float.valueOf(this.getNumericInputPanel().getMaximum());

					// Here the width comes from the position panel's current component width, not
					// from the stored XCells, so the preview follows what is being edited.
					String infRange = String.format(Locale.ENGLISH, "%" +
							(this.getNumericInputPanel().isLeadingZeros() ? "0" : "") + this.getComponentPositionPanel().getComponentWidth() + "." +
							decimalDigits + "f", minimum);
					String supRange = String.format(Locale.ENGLISH, "%" +
							(this.getNumericInputPanel().isLeadingZeros() ? "0" : "") + this.getComponentPositionPanel().getComponentWidth() + "." +
							decimalDigits + "f", maximum);

					this.getNumericInputPanel().setRange("[ " + infRange + " .. " + supRange + "]");
				}
			} catch (NumberFormatException ex) {
				// incomplete input: keep the previous range
			}
		}

		// The old state is kept because PropertyChangeSupport fires only when the old and new
		// values differ, so listeners hear only when validity flips.
		boolean valid = isValid;
		isValid = checkValidity();
		support.firePropertyChange("PropValid", valid, isValid);
	}
}
