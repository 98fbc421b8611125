/*
 * The alarm table node of a resource: "Alarm Config.xat" of its properties folder, made with an
 * empty table the first time. Declared in the device catalogue's Nodes/GroupScreen folder of the
 * devices with a display.
 */
package net.pelmevia.wps.xmlscreeneditorfilesupport.project;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceNodeProvider;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.alarm.Alarm;
import net.pelmevia.wps.xmlscreeneditorfilesupport.file.AlarmTableDataNode;
import net.pelmevia.wps.xmlscreeneditorfilesupport.file.AlarmTableDataObject;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.nodes.FilterNode;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;

public class AlarmNodeFactory implements ResourceNodeProvider {

    @Override
    public Node createNodes(Resource resource) {
        FileObject properties = resource.getResourcePropertiesFolder();
        if (properties == null) {
            return null;
        }
        try {
            FileObject file = properties.getFileObject(AlarmTableDataObject.FILE_NAME);
            if (file == null) {
                file = properties.createData(AlarmTableDataObject.FILE_NAME);
                try (OutputStream out = file.getOutputStream()) {
                    JAXBContext.newInstance(Alarm.class).createMarshaller().marshal(AlarmTableDataNode.AlarmController.newAlarm(), out);
                }
            }
            return new FilterNode(DataObject.find(file).getNodeDelegate());
        } catch (IOException | JAXBException ex) {
            Exceptions.printStackTrace(ex);
            return null;
        }
    }
}
