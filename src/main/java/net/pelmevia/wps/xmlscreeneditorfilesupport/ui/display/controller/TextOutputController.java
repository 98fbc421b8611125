/*
 * Edits a text output screen component bound to a variable, with an update value and a blink flag.
 * The position panel is child 0 and the text output panel is child 1, both built lazily. load
 * fills the panel and installs a variable picker, and store reads the fields back, parsing the
 * update text as an int. Each change event from either panel revalidates and fires PropValid with
 * the old and new state.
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
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.TextOutputComponent;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.panel.ComponentPositionPanel;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.panel.TextOutputPanel;
import net.pelmevia.wps.xmltagsandvariablesapi.GlobalVariables;
import net.pelmevia.wps.xmltagsandvariablesapi.controller.VariablesEditController;

public class TextOutputController extends AbstractComponentController implements PropertyChangeListener {
	private JPanel component;
	private final Display display;
	private final TextOutputComponent screenComponent;

	public TextOutputController(Display display, TextOutputComponent screenComponent,
			TextOutputComponent shadowComponent) {
		super(display, screenComponent, shadowComponent);

		this.display = display;
		this.screenComponent = screenComponent;
	}

	@Override
	public JPanel getComponent() {
		// Lazy one-time build; the getters below rely on the position panel at index 0 and the
		// output panel at index 1.
		if(this.component == null) {
			this.component = new JPanel();
			this.component.setLayout(new BoxLayout(this.component, BoxLayout.PAGE_AXIS));

			ComponentPositionPanel componentPositionPanel = new ComponentPositionPanel(this.display);
			componentPositionPanel.addPropertyChangeListener(this);
			this.component.add(componentPositionPanel, 0);

			TextOutputPanel bargraphPanel = new TextOutputPanel();
			bargraphPanel.addPropertyChangeListener(this);
			this.component.add(bargraphPanel, 1);
		}

		return this.component;
	}

	@Override
	public ComponentPositionPanel getComponentPositionPanel() {
		return (ComponentPositionPanel) this.getComponent().getComponent(0);
	}

	public TextOutputPanel getTextOutputPanel() {
		return (TextOutputPanel) this.getComponent().getComponent(1);
	}

	@Override
	public void load(GlobalVariables globalVariables) {
		super.load(globalVariables);

		VariablesEditController editController = new VariablesEditController();
		// Same overload as the text input controller: the "STRING" array comes first, then the
		// five global groups.
		editController.load(globalVariables, new String[]{"STRING"},
				Arrays.asList(EnumGroup.GLOBAL, EnumGroup.GLOBAL_RETAIN,
				EnumGroup.GLOBAL_SYSTEM, EnumGroup.GLOBAL_IO,
				EnumGroup.GLOBAL_NETWORK));
		editController.getComponent().setSelectedVariable(this.screenComponent.getVariable());
		this.getTextOutputPanel().setVariablesEditPanel(editController.getComponent());
		// The update value is shown as text; store and checkValidity parse it back with
		// Integer.valueOf.
		this.getTextOutputPanel().setUpdate(String.valueOf(this.screenComponent.getUpdate()));
		this.getTextOutputPanel().setBlink(this.screenComponent.isBlink());

		// Run later on the event thread so the repaint follows the panel updates above.
		SwingUtilities.invokeLater(
				() -> support.firePropertyChange("PropRepaint", false, true));
	}

	@Override
	public TextOutputComponent store() {
		TextOutputComponent newInstance = (TextOutputComponent) super.store();

		newInstance.setVariable(this.getTextOutputPanel().getVariablesEditPanel().getSelectedVariable());
		// Integer.valueOf throws NumberFormatException for text that is not a number, so store
		// assumes a valid form.
		newInstance.setUpdate(Integer.valueOf(this.getTextOutputPanel().getUpdate()));
		newInstance.setBlink(this.getTextOutputPanel().isBlink());

		return newInstance;
	}

	@Override
	protected boolean checkValidity() {
		boolean valid = super.checkValidity();

		valid &= !this.getTextOutputPanel().getVariablesEditPanel().getSelectedVariable().isEmpty();
		try {
			int update = Integer.valueOf(this.getTextOutputPanel().getUpdate());
			// Zero is an accepted update value, while negative or unparsable text makes the form
			// invalid.
			valid &= (update >= 0);
		} catch (NumberFormatException ex) {
			valid = false;
		}

		return valid;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);

		// Keeping the previous flag lets PropValid fire only when validity changes, since equal
		// old and new values produce no event.
		boolean valid = isValid;
		isValid = checkValidity();
		support.firePropertyChange("PropValid", valid, isValid);
	}
}
