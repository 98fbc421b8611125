/*
 * JAXB registry of the screen classes; ScreenDataNode builds its context from this package.
 */
package net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Gives JAXB one factory method for each screen class, so the classes bound from this package
 * include the nested component kinds as well as Screen.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Each method only calls the no-argument constructor, so lists such as the screen's components
     * and buttons start empty from their field initialisers.
     */
    public Screen createScreen() {
        return new Screen();
    }

    public Component createComponent() {
        return new Component();
    }

    public Button createButton() {
        return new Button();
    }

    public Bit createBit() {
        return new Bit();
    }

    public Bargraph createBargraph() {
        return new Bargraph();
    }

    public NumericInput createNumericInput() {
        return new NumericInput();
    }

    public NumericOutput createNumericOutput() {
        return new NumericOutput();
    }

    public Text createText() {
        return new Text();
    }

    public TextInput createTextInput() {
        return new TextInput();
    }

    public TextOutput createTextOutput() {
        return new TextOutput();
    }

    public Message createMessage() {
        return new Message();
    }

    public MessageTable createMessageTable() {
        return new MessageTable();
    }
}
