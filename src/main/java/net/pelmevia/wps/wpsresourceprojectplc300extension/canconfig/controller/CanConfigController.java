/*
 * Reads canconfig.xml from a given resource folder into a CanConfig object through JAXB. One
 * method reads it without validation; the other first validates it against the XSD config file at
 * DTDs/xsd/canconfig. Both send the stream through unmarshalSecure, which parses with external
 * entities and external DTD loading turned off. Each call stores its result in the model field and
 * returns it, giving null when the folder has no canconfig.xml.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.canconfig.controller;

import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import net.pelmevia.wps.wpsresourceprojectplc300extension.canconfig.xmlclasses.CanConfig;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Classe para tratar o arquivo canconfig.xml
 *
 */
public class CanConfigController {

    /**
     * Holds the result of the latest call to either getter and is reset to null at the start of
     * each one, so a call that finds no file leaves it null.
     */
    private CanConfig model;

    private static final String XMLCANFILE = "canconfig.xml";
    private static final String XSDCANFILE = "DTDs/xsd/canconfig";
    private final FileObject resourceFolder;

    public CanConfigController(FileObject resourceFolder) {
        this.resourceFolder = resourceFolder;
    }

    public CanConfig getCanConfig(FileObject resourceFolder) throws Exception {
        model = null;
        // A new context bound to CanConfig is created on every call; Tmsg is reached through
        // CanConfig's msg field.
        JAXBContext context = JAXBContext.newInstance(CanConfig.class);
        Unmarshaller jaxbUnmarshaller = context.createUnmarshaller();
        // A null result means the file is absent; the method then returns null instead of
        // throwing.
        FileObject canFile = resourceFolder.getFileObject(XMLCANFILE);
        if (canFile != null) {
            // try-with-resources closes the stream even when unmarshalling throws; any exception
            // is passed on to the caller.
            try (InputStream input = canFile.getInputStream()) {
                model = (CanConfig) unmarshalSecure(jaxbUnmarshaller, input);
            }
        }
        return model;
    }

    public CanConfig getCanValidateConfig(FileObject resourceFolder) throws Exception {
        model = null;
        JAXBContext context = JAXBContext.newInstance(CanConfig.class);
        Unmarshaller jaxbUnmarshaller = context.createUnmarshaller();
        // The string is the standard W3C XML Schema language URI, so the schema is read as XSD.
        SchemaFactory sf = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
        // The schema is loaded before the XML file is looked up, so a schema failure makes the
        // method throw even when canconfig.xml is absent.
        Schema employeeSchema = sf.newSchema(FileUtil.getConfigFile(XSDCANFILE).toURL());
        // With a schema set, a document that breaks the XSD makes unmarshal throw instead of
        // returning a partly filled model.
        jaxbUnmarshaller.setSchema(employeeSchema);
        FileObject canFile = resourceFolder.getFileObject(XMLCANFILE);
        if (canFile != null) {
            try (InputStream input = canFile.getInputStream()) {
                model = (CanConfig) unmarshalSecure(jaxbUnmarshaller, input);
            }
        }
        return model;
    }

    /**
     * Lê o XML sem resolver entidades externas nem DTDs externos.
     */
    private static Object unmarshalSecure(Unmarshaller unmarshaller, InputStream input) throws Exception {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // JAXB matches elements by namespace, so the SAX reader it is given must be namespace
        // aware.
        spf.setNamespaceAware(true);
        // Stops the parser from fetching external general entities named in the document.
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // Keeps the parser from loading an external DTD even though it is not validating.
        spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        XMLReader reader = spf.newSAXParser().getXMLReader();
        // The unmarshaller reads from this configured reader rather than its own parser, so the
        // features above apply; a schema set on the unmarshaller still validates.
        return unmarshaller.unmarshal(new SAXSource(reader, new InputSource(input)));
    }
}
