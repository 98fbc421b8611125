/*
 * The variable map of a resource (file varmap.xvm and the full map of the work folder): the
 * variables of each file of the resource, grouped by the file's folder relative to the resource.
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

    @XmlElement(name = "relativepath")
    protected List<VarmapRelativePath> relativePath;

    public List<VarmapRelativePath> getRelativePath() {
        if (relativePath == null) {
            relativePath = new ArrayList<>();
        }
        return relativePath;
    }
}
