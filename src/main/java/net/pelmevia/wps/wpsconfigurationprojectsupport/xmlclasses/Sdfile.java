/*
 * One file of a memory-card folder in download.xml, by its name in the work folder.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.xmlclasses;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class Sdfile {

    @XmlAttribute
    protected String filename = "";

    public String getFilename() {
        return filename;
    }
}
