/*
 * Keeps a project resource's user slot configuration in a UserSlots file inside the resource's
 * properties folder, reading and writing it through a JAXB context shared by all instances.
 * getUserSlots loads the file on first use, falls back to a default configuration, and remembers
 * the file so that save can write it back. store merges pending changes through the parent class
 * and then saves. Every save that has a file notifies the registered change listeners.
 */
package net.pelmevia.wps.xmlparametersfilesupport.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.event.ChangeListener;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.xmlparametersapi.AbstractParametersData;
import net.pelmevia.wps.xmlparametersapi.DefaultParametersAcessory;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.acessory.Backplane;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.acessory.ObjectFactory;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.acessory.UserSlots;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamAcessories;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.ChangeSupport;
import org.openide.util.Exceptions;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

// declared for every device and version of the catalogue
@ServiceProviders({
    @ServiceProvider(service = ResourceLookup.class, path = "Device/ADW300/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/ADW300HB/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CFW09/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CFW100/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CFW11_RB/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CFW300/Application/4.20/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CFW320CETH/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CFW700/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CFW701/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CFW900/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CTW04/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/CVW500/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/DWE/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/ECMI/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/ETPM/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/FAW700/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/HSW100/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/LDW900/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/MVW3000/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC1101/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC200/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/1.50/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/1.70/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/2.10/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/2.30/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/2.40/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/4.10/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/4.20/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PLC300/Application/4.30/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/PSRW/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/RTDW/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/RWE/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/SCA-06/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/SRW01ETH/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/SSW7000/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/SSW900/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/THW/Application/1.00/Lookup"),
    @ServiceProvider(service = ResourceLookup.class, path = "Device/UMDW/Application/1.00/Lookup")
})
public final class ParametersAcessoryController extends DefaultParametersAcessory implements ResourceLookup {

    /**
     * Recurso do wpsProject.
     */
    private Resource resource;
    /**
     * Arquivo de configurações do usuário.
     */
    private FileObject userfile;

    /**
     * Contexto JAXB.
     */
    public static JAXBContext jaxbContext;

    /**
     * Módulo JAXB para leitura de arquivo XML.
     */
    public static Unmarshaller unmarshal;

    /**
     * Módulo JAXB para gravação de arquivo XML.
     */
    public static Marshaller marshal;
    /**
     * Suporte que notifica quando houve uma alteração nas configurações do
     * usuário.
     */
    protected final ChangeSupport support = new ChangeSupport(this);

    /**
     * Cria contexto JAXB.
     */
    public static void createJAXB() {
        // The context, unmarshaller and marshaller are built only while jaxbContext is null, so
        // after the first successful call every instance shares them. A JAXBException is printed,
        // not thrown.
        if (jaxbContext == null) {
            try {
                jaxbContext
                        = JAXBContext.newInstance(ObjectFactory.class);
                unmarshal
                        = jaxbContext.createUnmarshaller();
                marshal
                        = jaxbContext.createMarshaller();
            } catch (JAXBException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }

    /**
     * Adiciona um ouvinte para alterações de configuração do usuário.
     * @param l ouvinte para alterações de configuração do usuário
     */
    public void addChangeListener(ChangeListener l) {
        support.addChangeListener(l);
    }

    /**
     * Remove um ouvinte para alterações de configuração do usuário.
     * @param l ouvinte para alterações de configuração do usuário
     */
    public void removeChangeListener(ChangeListener l) {
        support.removeChangeListener(l);
    }

    /**
     * Cria os paramêtros acessórios de um recurso.
     * @return os paramêtros acessórios de um recurso
     */
    public ResourceLookup createResourceLookup() {
        // The new controller shares this resource but starts with its own cached slots, file and
        // listener list.
        ParametersAcessoryController controller = new ParametersAcessoryController();
        controller.setResource(resource);
        return controller;
    }

    /**
     * Seleciona o recurso.
     * @param resource recurso
     */
    public void setResource(Resource resource) {
        this.resource = resource;
    }

    /**
     * Retorna as configurações do usuário.
     * @return as configurações do usuário
     */
    public UserSlots getUserSlots() {
        // The file is read only once per instance, and later calls return the cached object.
        if (userSlots == null) {
            try {
                createJAXB();

                // createData returns the existing UserSlots file or creates an empty one. userfile
                // is set before parsing, so save can write there even when an empty or invalid
                // file falls into the default branch.
                userfile = FileUtil.createData(resource.getResourcePropertiesFolder(), "UserSlots");
                try (InputStream input = userfile.getInputStream()) {
                    userSlots = (UserSlots) unmarshal.unmarshal(input);
                }

            } catch (JAXBException ex) {
                // Content that cannot be parsed yields defaults: revision 0 and backplane number
                // 0.
                userSlots = new UserSlots();
                userSlots.setRevision(0);
                userSlots.setBackplane(new Backplane());
                userSlots.getBackplane().setBackplaneNumber(0);
            } catch (IOException ex) {
                // An IOException is printed, and the same defaults are used.
                Exceptions.printStackTrace(ex);
                userSlots = new UserSlots();
                userSlots.setRevision(0);
                userSlots.setBackplane(new Backplane());
                userSlots.getBackplane().setBackplaneNumber(0);
            }
        }

        // checkRevision runs on every call, not only after loading.
        checkRevision(userSlots);
        return userSlots;
    }

    /**
     * Carrega parâmetros acessórios do recurso.
     */
    public void load() {
        // component is cleared before the accessory parameters are loaded again from the
        // resource's AbstractParametersData.
        component = null;
        ParamAcessories paramAcessories
                = resource.getLookup().lookup(AbstractParametersData.class).getParameters().getParamAcessories();
        load(paramAcessories);
    }

    /**
     * Salva as alterações das configurações do usuário.
     * @return configuração do usuário.
     */
    @Override
    public UserSlots store() {
        // The parent's result replaces the cached slots before save writes them.
        userSlots = super.store();
        save();
        return userSlots;
    }

    /**
     * Salva as alterações das configurações do usuário.
     */
    public void save() {
        // Nothing happens until getUserSlots has resolved the file, so calling store before that
        // saves nothing and fires no change.
        if (userfile != null) {
            try {
                createJAXB();

                try (OutputStream output = userfile.getOutputStream()) {
                    marshal.marshal(userSlots, output);
                }
            } catch (JAXBException | IOException ex) {
                Exceptions.printStackTrace(ex);
            }
            // Listeners are notified even when writing failed, because the exception is caught
            // above.
            support.fireChange();
        }
    }

}
