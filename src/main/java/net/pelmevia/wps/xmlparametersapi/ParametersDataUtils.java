/*
 * Reading of a parameter definition file and look-up of one parameter in it.
 */
package net.pelmevia.wps.xmlparametersapi;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ObjectFactory;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamParameter;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamParameters;

import org.openide.filesystems.FileObject;
import org.openide.util.Exceptions;

public final class ParametersDataUtils {

    private ParametersDataUtils() {
    }

    /**
     * @param file a parameter definition file
     * @return its definitions; empty ones when the file is missing or cannot be read
     */
    public static ParamParameters getParameters(FileObject file) {
        if (file != null) {
            try (InputStream input = file.getInputStream()) {
                return (ParamParameters) JAXBContext.newInstance(ObjectFactory.class).createUnmarshaller().unmarshal(input);
            } catch (JAXBException | IOException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        return new ParamParameters();
    }

    /**
     * @return the parameter of that id, or {@code null}
     */
    public static ParamParameter getParameters(ParamParameters parameters, String id) {
        return parameters.getParamParameter().stream()
                .filter(p -> id.equals(p.getParameterId()))
                .findFirst().orElse(null);
    }
}
