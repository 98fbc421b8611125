/*
 * The variable map of a resource (where the build put each variable in the device), as a service
 * of the resource's lookup. A build takes a new full map and a new light map from it
 * (readTempVarmap, readLightVarmap), fills them and saves them into the work folder
 * (saveTempVarmap): the full map as varmapTemp.xvm, the light map as varmap.xvm, the file that
 * the build packs into the device's varmap image. The log controllers and the parameter editor
 * find a global variable by its tag (findGlobalVarmap): in the full map of the last build, else
 * among the device's parameters, whose variable names lie at their Modbus registers.
 */
package net.pelmevia.wps.xmlvarmap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import net.pelmevia.wps.wpscompiler.AbstractCompiler;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceDevice;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.xmleqmtapi.controller.Iec61131Constants.DATATYPES;
import net.pelmevia.wps.xmlparametersapi.ParametersDataUtils;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamParameter;
import net.pelmevia.wps.xmlvarmap.xmlclasses.Varmap;
import net.pelmevia.wps.xmlvarmap.xmlclasses.VarmapFilename;
import net.pelmevia.wps.xmlvarmap.xmlclasses.VarmapModbus;
import net.pelmevia.wps.xmlvarmap.xmlclasses.VarmapRelativePath;
import net.pelmevia.wps.xmlvarmap.xmlclasses.VarmapVariable;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;

public class VarmapController implements ResourceLookup {

    /** The full map of the last build, in the work folder. */
    public static final String TEMP_VARMAP_FILE_NAME = "varmapTemp.xvm";
    /** The file of the global variables in the map. */
    public static final String GLOBAL_FILE_NAME = "Global Variables.xtg";

    protected Resource resource;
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
     * @return a new, empty full map for a build, kept until saveTempVarmap
     */
    public synchronized Varmap readTempVarmap() {
        tempVarmap = new Varmap();
        return tempVarmap;
    }

    /**
     * @return a new, empty light map for a build, kept until saveTempVarmap
     */
    public synchronized Varmap readLightVarmap() {
        lightVarmap = new Varmap();
        return lightVarmap;
    }

    /**
     * Writes the maps of the build into the work folder (a map not taken is not written).
     */
    public synchronized void saveTempVarmap() {
        FileObject work = resource.getResourceWorkFolder();
        if (tempVarmap != null) {
            write(tempVarmap, work, TEMP_VARMAP_FILE_NAME);
        }
        if (lightVarmap != null) {
            write(lightVarmap, work, AbstractCompiler.VARMAP_XML_FILE_NAME);
        }
    }

    /**
     * @return the global variable of that tag: from the full map of the last build, else the
     * device's parameter of that variable name at its Modbus register; {@code null} if none
     */
    public VarmapVariable findGlobalVarmap(String tag) {
        FileObject work = resource.getResourceWorkFolder();
        FileObject file = work == null ? null : work.getFileObject(TEMP_VARMAP_FILE_NAME);
        Varmap varmap = file == null ? null : read(file);
        if (varmap != null) {
            for (VarmapRelativePath relativePath : varmap.getRelativePath()) {
                for (VarmapFilename filename : relativePath.getFilename()) {
                    if (!GLOBAL_FILE_NAME.equals(filename.getFilename())) {
                        continue;
                    }
                    for (VarmapVariable variable : filename.getVariable()) {
                        if (tag.equals(variable.getTag())) {
                            return variable;
                        }
                    }
                }
            }
        }
        ResourceDevice device = resource.getLookup().lookup(ResourceDevice.class);
        if (device != null) {
            for (ParamParameter parameter : ParametersDataUtils.getParameters(device.getParameterFile()).getParamParameter()) {
                if (tag.equals(parameter.getVariableName())) {
                    VarmapModbus modbus = new VarmapModbus();
                    modbus.setAddress(parameter.getModbusAddress().shortValue());
                    String datatype = parameter.getDatatype();
                    modbus.setBitsize((short) Math.max(16, datatype != null && DATATYPES.contains(datatype) ? DATATYPES.valueOf(datatype).getBitsize() : 16));
                    modbus.setMsb(false);
                    modbus.setIsInput(Boolean.FALSE);
                    VarmapVariable variable = new VarmapVariable();
                    variable.setTag(tag);
                    variable.setModbus(modbus);
                    return variable;
                }
            }
        }
        return null;
    }

    private static Varmap read(FileObject file) {
        try (InputStream input = file.getInputStream()) {
            return (Varmap) JAXBContext.newInstance(Varmap.class).createUnmarshaller().unmarshal(input);
        } catch (JAXBException | IOException ex) {
            Exceptions.printStackTrace(ex);
            return null;
        }
    }

    private static void write(Varmap varmap, FileObject folder, String name) {
        try {
            FileObject file = FileUtil.createData(folder, name);
            try (OutputStream output = file.getOutputStream()) {
                Marshaller marshaller = JAXBContext.newInstance(Varmap.class).createMarshaller();
                marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                marshaller.marshal(varmap, output);
            }
        } catch (JAXBException | IOException ex) {
            throw new IllegalStateException("Cannot write " + name, ex);
        }
    }
}
