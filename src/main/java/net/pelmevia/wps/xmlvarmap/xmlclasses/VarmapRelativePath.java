/*
 * A folder of the resource in the variable map and the files in it.
 */
package net.pelmevia.wps.xmlvarmap.xmlclasses;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class VarmapRelativePath {

    @XmlAttribute(name = "path")
    protected String relativePath;
    @XmlElement(name = "file")
    protected List<VarmapFilename> filename = new ArrayList<>();

    public String getRelativePath() {
        return relativePath;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    public List<VarmapFilename> getFilename() {
        return filename;
    }
}
