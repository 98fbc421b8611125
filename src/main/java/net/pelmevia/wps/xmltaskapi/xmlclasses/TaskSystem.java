/*
 * Settings of a system task: when it runs, the name of a
 * AbstractTaskController.TASK_SYSTEM_MODE constant (START or STOP).
 */
package net.pelmevia.wps.xmltaskapi.xmlclasses;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "taskSystem")
public class TaskSystem {

    @XmlAttribute(name = "option")
    protected String option = "START";

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }
}
