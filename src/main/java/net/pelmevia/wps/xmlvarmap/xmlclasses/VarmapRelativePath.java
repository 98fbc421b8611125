/*
 * A folder of the resource in the variable map (its path relative to the resource, or the name of
 * the resource's properties folder for the global variables) with the files mapped in it.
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

    @XmlAttribute(name = "name")
    protected String relativePath;
    @XmlElement(name = "filename")
    protected List<VarmapFilename> filename;

    public String getRelativePath() {
        return relativePath;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    public List<VarmapFilename> getFilename() {
        if (filename == null) {
            filename = new ArrayList<>();
        }
        return filename;
    }
}
