/*
 * The alarm table of a resource as it is saved in 'Alarm Config.xat': the rows, the general
 * alarms flag and how the alarm history is kept in files (format, which alarms, interval, number of
 * files). The format, type and interval are names of the AbstractAlarmController enums.
 */
package net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.alarm;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "alarm")
@XmlRootElement(name = "alarm")
public class Alarm {

    @XmlElement(name = "rows")
    private List<Row> rows = new ArrayList<>();
    @XmlAttribute(name = "alarm")
    private int alarm;
    @XmlAttribute(name = "fileFormat")
    private String fileFormat;
    @XmlAttribute(name = "type")
    private String type;
    @XmlAttribute(name = "fileInterval")
    private String fileInterval;
    @XmlAttribute(name = "numberOfFiles")
    private String numberOfFiles;

    public List<Row> getRows() {
        return rows;
    }

    public int getAlarm() {
        return alarm;
    }

    public void setAlarm(int value) {
        this.alarm = value;
    }

    public String getFileFormat() {
        return fileFormat;
    }

    public void setFileFormat(String value) {
        this.fileFormat = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public String getFileInterval() {
        return fileInterval;
    }

    public void setFileInterval(String value) {
        this.fileInterval = value;
    }

    public String getNumberOfFiles() {
        return numberOfFiles;
    }

    public void setNumberOfFiles(String value) {
        this.numberOfFiles = value;
    }

}
