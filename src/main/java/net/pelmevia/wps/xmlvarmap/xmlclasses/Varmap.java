/*
 * The variable map of a resource (varmap.xvm): for each folder of the resource (relative path), its
 * files, and for each file the variables the build placed in the device.
 */
package net.pelmevia.wps.xmlvarmap.xmlclasses;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "varmap")
@XmlAccessorType(XmlAccessType.FIELD)
public class Varmap {

    @XmlElement(name = "relativePath")
    protected List<VarmapRelativePath> relativePath = new ArrayList<>();

    public List<VarmapRelativePath> getRelativePath() {
        return relativePath;
    }
}
