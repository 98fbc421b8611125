/*
 * One program a task runs: the folder under the resource folder, the file name without extension
 * and the extension without its dot, e.g. ladderdiagram / main / xdd.
 */
package net.pelmevia.wps.xmltaskapi.xmlclasses;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "path")
public class Path {

    @XmlAttribute(name = "folder", required = true)
    protected String folder;
    @XmlAttribute(name = "fileName", required = true)
    protected String fileName;
    @XmlAttribute(name = "extension", required = true)
    protected String extension;

    public Path() {
    }

    public Path(String folder, String fileName, String extension) {
        this.folder = folder;
        this.fileName = fileName;
        this.extension = extension;
    }

    public String getFolder() {
        return folder;
    }

    public String getFileName() {
        return fileName;
    }

    public String getExtension() {
        return extension;
    }
}
