/*
 * One component of a screen: its cell position (column, row) and size in cells, with exactly one
 * of the kinds below set.
 */
package net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.screen;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Binds one component element of a screen: four int attributes place and size it on the grid, and
 * seven nested elements, one per kind, hold its settings. JAXB fills the fields directly, and a
 * kind whose element is absent stays null, so code finds a component's kind by which getter
 * returns non-null.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "component")
public class Component {

    /**
     * Primitive ints, so a missing column, row, width or height reads as 0, the same value an
     * unset field has.
     */
    @XmlAttribute(name = "column")
    private int column;
    @XmlAttribute(name = "row")
    private int row;
    @XmlAttribute(name = "width")
    private int width;
    @XmlAttribute(name = "height")
    private int height;
    /**
     * Each kind is an element, not an attribute, so its own attributes sit inside the component
     * element; when writing, JAXB leaves out any kind that is null.
     */
    @XmlElement(name = "bargraph")
    private Bargraph bargraph;
    @XmlElement(name = "numericInput")
    private NumericInput numericInput;
    @XmlElement(name = "numericOutput")
    private NumericOutput numericOutput;
    @XmlElement(name = "text")
    private Text text;
    @XmlElement(name = "textOutput")
    private TextOutput textOutput;
    @XmlElement(name = "textInput")
    private TextInput textInput;
    @XmlElement(name = "message")
    private Message message;

    public int getColumn() {
        return column;
    }

    public void setColumn(int value) {
        this.column = value;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int value) {
        this.row = value;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int value) {
        this.width = value;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int value) {
        this.height = value;
    }

    public Bargraph getBargraph() {
        return bargraph;
    }

    /**
     * Setting one kind does not clear the others, so keeping just one set is up to the caller.
     */
    public void setBargraph(Bargraph value) {
        this.bargraph = value;
    }

    public NumericInput getNumericInput() {
        return numericInput;
    }

    public void setNumericInput(NumericInput value) {
        this.numericInput = value;
    }

    public NumericOutput getNumericOutput() {
        return numericOutput;
    }

    public void setNumericOutput(NumericOutput value) {
        this.numericOutput = value;
    }

    public Text getText() {
        return text;
    }

    public void setText(Text value) {
        this.text = value;
    }

    public TextOutput getTextOutput() {
        return textOutput;
    }

    public void setTextOutput(TextOutput value) {
        this.textOutput = value;
    }

    public TextInput getTextInput() {
        return textInput;
    }

    public void setTextInput(TextInput value) {
        this.textInput = value;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message value) {
        this.message = value;
    }

}
