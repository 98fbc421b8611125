/*
 * A widget of a device dialog bound to one parameter of the device: it shows a value of the
 * parameter and gives the value chosen as the text written to the device. Its id names it when a
 * GridBagPanel keeps the values chosen.
 */
package net.pelmevia.wps.xmlparametersapi.components;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamParameter;

public abstract class AbstractComponent extends JPanel {

    private final String id;
    private final ParamParameter parameter;

    protected AbstractComponent(String id, ParamParameter parameter) {
        super(new BorderLayout());
        this.id = id;
        this.parameter = parameter;
        setName(id);
    }

    public String getId() {
        return id;
    }

    /** @return the parameter the widget sets, or {@code null} */
    public ParamParameter getParameter() {
        return parameter;
    }

    /** @return the value chosen, as the number written to the parameter */
    public abstract String getParameterValue();

    /** Shows a value chosen before. */
    public abstract void setParameterValue(String value);
}
