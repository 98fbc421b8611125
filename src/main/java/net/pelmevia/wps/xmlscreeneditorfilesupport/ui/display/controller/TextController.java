/*
 * Edits a static text screen component whose width is always derived from the text length rather
 * than typed in. The position panel is child 0 and the text panel is child 1, both built on first
 * use. load and store move only the text and blink flag beyond what the superclass handles. Each
 * text change resizes the component, trims the last character when the base position check fails,
 * then revalidates and fires PropValid.
 */
package net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.controller;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.pelmevia.wps.wpsutilities.display.DisplayUtils;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.Display;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen.component.TextComponent;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.panel.ComponentPositionPanel;
import net.pelmevia.wps.xmlscreeneditorfilesupport.ui.display.panel.TextPanel;
import net.pelmevia.wps.xmltagsandvariablesapi.GlobalVariables;

public class TextController extends AbstractComponentController implements PropertyChangeListener {
	private JPanel component;
	private final Display display;
	private final TextComponent screenComponent;

	public TextController(Display display, TextComponent screenComponent, TextComponent shadowComponent) {
		super(display, screenComponent, shadowComponent);

		this.display = display;
		this.screenComponent = screenComponent;
	}

	@Override
	public JPanel getComponent() {
		if(this.component == null) {
			this.component = new JPanel();
			this.component.setLayout(new BoxLayout(this.component, BoxLayout.PAGE_AXIS));

			ComponentPositionPanel componentPositionPanel = new ComponentPositionPanel(this.display);
			componentPositionPanel.addPropertyChangeListener(this);
			this.component.add(componentPositionPanel, 0);

			TextPanel bargraphPanel = new TextPanel();
			bargraphPanel.addPropertyChangeListener(this);
			this.component.add(bargraphPanel, 1);
		}

		return this.component;
	}

	@Override
	public ComponentPositionPanel getComponentPositionPanel() {
		// The width field is disabled on every fetch, since propertyChange sets the width from the
		// text length.
		ComponentPositionPanel panel = (ComponentPositionPanel) this.getComponent().getComponent(0);
		panel.setComponentWidthEnabled(false);
		return panel;
	}

	public TextPanel getTextPanel() {
		return (TextPanel) this.getComponent().getComponent(1);
	}

	@Override
	public void load(GlobalVariables globalVariables) {
		super.load(globalVariables);

		// Unlike the variable-based controllers, load queues no repaint event.
		this.getTextPanel().setText(this.screenComponent.getText());
		this.getTextPanel().setBlink(this.screenComponent.isBlink());
	}

	@Override
	public TextComponent store() {
		TextComponent newInstance = (TextComponent) super.store();

		newInstance.setText(this.getTextPanel().getText());
		newInstance.setBlink(this.getTextPanel().isBlink());

		return newInstance;
	}

	@Override
	protected boolean checkValidity() {
		boolean valid = super.checkValidity();

		// Empty text is invalid even though the displayed width never drops below 1.
		valid &= this.getTextPanel().getText().length() > 0;
		// The characters must also pass DisplayUtils.validity.
		valid &= DisplayUtils.validity(this.getTextPanel().getText().toCharArray());

		return valid;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);

		if(evt.getPropertyName().equals("PropText")) {
			int textLength = this.getTextPanel().getText().length();
			// Width follows the character count; for empty text it stays at 1. For example,
			// "Hello" gives a width of 5.
			this.getComponentPositionPanel().setComponentWidth(textLength > 0 ? textLength : 1);

			// text no longer fits: drop the last typed character
			if (!super.checkValidity()) {
				// Deferred to the event thread so the text is changed after the current event
				// finishes. For example, 21 characters become 20 and the width becomes 20.
				SwingUtilities.invokeLater(() -> {
					String text = this.getTextPanel().getText();
					int textLength1 = text.length();
					this.getTextPanel().setText(text.substring(0, textLength1 - 1));
					this.getComponentPositionPanel().setComponentWidth(textLength1 - 1);
				});
			}
		}

		// Validity is checked again on every event, including ones from the position panel.
		boolean valid = isValid;
		isValid = checkValidity();
		support.firePropertyChange("PropValid", valid, isValid);
	}
}
