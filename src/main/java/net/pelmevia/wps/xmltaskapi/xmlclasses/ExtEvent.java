/*
 * Settings of an external event task: the source that starts it, the name of a
 * AbstractTaskController.COUNT_SRC constant.
 */
package net.pelmevia.wps.xmltaskapi.xmlclasses;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "extEvent")
public class ExtEvent {

    @XmlAttribute(name = "option")
    protected String option = "DI01";

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }
}
