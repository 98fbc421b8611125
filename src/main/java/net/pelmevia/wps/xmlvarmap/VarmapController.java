/*
 * The variable map of a resource (where the build put each variable in the device), as a service
 * of the resource's lookup. The parameter editor hands it on to the monitoring of its parameters,
 * which find a drive's parameters by their Modbus registers. A build fills a new (temp) map and
 * a light map that shares its variables, and saves the temp map to varmap.xvm in the resource's
 * work folder.
 */
package net.pelmevia.wps.xmlvarmap;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.xmlvarmap.xmlclasses.Varmap;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;

public class VarmapController implements ResourceLookup {

    public static final String VARMAP_XML_FILE_NAME = "varmap.xvm";

    private Resource resource;
    private Varmap tempVarmap;
    private Varmap lightVarmap;

    @Override
    public ResourceLookup createResourceLookup() {
        VarmapController controller = new VarmapController();
        controller.setResource(resource);
        return controller;
    }

    @Override
    public void setResource(Resource resource) {
        this.resource = resource;
    }

    /**
     * A new, empty map for the build to fill.
     */
    public Varmap readTempVarmap() {
        tempVarmap = new Varmap();
        return tempVarmap;
    }

    /**
     * A new, empty light map for the build to fill along with the temp map.
     */
    public Varmap readLightVarmap() {
        lightVarmap = new Varmap();
        return lightVarmap;
    }

    /**
     * Writes the temp map to varmap.xvm in the work folder.
     */
    public void saveTempVarmap() {
        if (tempVarmap == null) {
            return;
        }
        try {
            FileObject file = FileUtil.createData(resource.getResourceWorkFolder(), VARMAP_XML_FILE_NAME);
            try (OutputStream out = file.getOutputStream()) {
                Marshaller marshaller = JAXBContext.newInstance(Varmap.class).createMarshaller();
                marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                marshaller.marshal(tempVarmap, out);
            }
        } catch (IOException | JAXBException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
}
