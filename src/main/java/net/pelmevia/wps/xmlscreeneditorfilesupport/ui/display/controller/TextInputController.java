/*
 * Edits a text input screen component, whose only own setting is the bound variable. The position
 * panel is child 0 and the text input panel is child 1, built on first use. load puts a variable
 * picker into the panel with the stored variable preselected. store copies the selection back.
 * Each change event from either panel revalidates and fires PropValid.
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
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.TextInputComponent;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.panel.ComponentPositionPanel;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.panel.TextInputPanel;
import net.pelmevia.wps.xmltagsandvariablesapi.GlobalVariables;
import net.pelmevia.wps.xmltagsandvariablesapi.controller.VariablesEditController;

public class TextInputController extends AbstractComponentController implements PropertyChangeListener {
	private JPanel component;
	private final Display display;
	private final TextInputComponent screenComponent;

	public TextInputController(Display display, TextInputComponent screenComponent, TextInputComponent shadowComponent) {
		super(display, screenComponent, shadowComponent);

		this.display = display;
		this.screenComponent = screenComponent;
	}

	@Override
	public JPanel getComponent() {
		// Created once; both panels get this controller as listener only on that first call.
		if (this.component == null) {
			this.component = new JPanel();
			this.component.setLayout(new BoxLayout(this.component, BoxLayout.PAGE_AXIS));

			ComponentPositionPanel componentPositionPanel = new ComponentPositionPanel(this.display);
			componentPositionPanel.addPropertyChangeListener(this);
			this.component.add(componentPositionPanel, 0);

			TextInputPanel panel = new TextInputPanel();
			panel.addPropertyChangeListener(this);
			this.component.add(panel, 1);
		}

		return this.component;
	}

	@Override
	public ComponentPositionPanel getComponentPositionPanel() {
		return (ComponentPositionPanel) this.getComponent().getComponent(0);
	}

	public TextInputPanel getTextInputPanel() {
		return (TextInputPanel) this.getComponent().getComponent(1);
	}

	@Override
	public void load(GlobalVariables globalVariables) {
		super.load(globalVariables);

		VariablesEditController editController = new VariablesEditController();
		// This overload takes the "STRING" array before the list of the five global groups.
		editController.load(globalVariables, new String[]{"STRING"},
				Arrays.asList(EnumGroup.GLOBAL, EnumGroup.GLOBAL_RETAIN,
				EnumGroup.GLOBAL_SYSTEM, EnumGroup.GLOBAL_IO,
				EnumGroup.GLOBAL_NETWORK));
		// The stored variable is preselected before the picker is placed in the panel, so it shows
		// the current binding at once.
		editController.getComponent().setSelectedVariable(this.screenComponent.getVariable());
		this.getTextInputPanel().setVariablesEditPanel(editController.getComponent());

		// Queued so listeners repaint after load completes.
		SwingUtilities.invokeLater(
				() -> support.firePropertyChange("PropRepaint", false, true));
	}

	@Override
	protected boolean checkValidity() {
		boolean valid = super.checkValidity();

		// Besides the base rules, a form with no selected variable is invalid.
		valid &= !this.getTextInputPanel().getVariablesEditPanel().getSelectedVariable().isEmpty();

		return valid;
	}

	@Override
	public TextInputComponent store() {
		TextInputComponent newInstance = (TextInputComponent) super.store();

		// Only the variable is set here; every other field comes from the instance built by
		// super.store.
		newInstance.setVariable(this.getTextInputPanel().getVariablesEditPanel().getSelectedVariable());

		return newInstance;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);

		// PropValid reaches listeners only when the stored flag actually changes value.
		boolean valid = isValid;
		isValid = checkValidity();
		support.firePropertyChange("PropValid", valid, isValid);
	}
}
