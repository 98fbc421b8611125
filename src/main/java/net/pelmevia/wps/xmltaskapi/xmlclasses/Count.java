/*
 * Settings of a count task: the counter source (the name of a AbstractTaskController.COUNT_SRC
 * constant) and the global variables that receive the count, hold the preset and restart the
 * counter (each null when none).
 */
package net.pelmevia.wps.xmltaskapi.xmlclasses;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "count")
public class Count {

    @XmlAttribute(name = "option")
    protected String option = "PULSE_A";
    @XmlAttribute(name = "countVariable")
    protected String countVariable;
    @XmlAttribute(name = "presetVariable")
    protected String presetVariable;
    @XmlAttribute(name = "restartVariable")
    protected String restartVariable;

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getCountVariable() {
        return countVariable;
    }

    public void setCountVariable(String countVariable) {
        this.countVariable = countVariable;
    }

    public String getPresetVariable() {
        return presetVariable;
    }

    public void setPresetVariable(String presetVariable) {
        this.presetVariable = presetVariable;
    }

    public String getRestartVariable() {
        return restartVariable;
    }

    public void setRestartVariable(String restartVariable) {
        this.restartVariable = restartVariable;
    }
}
