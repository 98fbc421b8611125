/*
 * Maps a ERROR element of a CONVFILES document. No class reads its content, so it carries none; JAXB
 * keeps its place in the list.
 */
package net.pelmevia.wps.wlpdistribution.api.wpsfiles;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "ERROR")
public class ERROR {
}
