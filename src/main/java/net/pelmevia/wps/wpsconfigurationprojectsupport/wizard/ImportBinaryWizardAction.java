/*
 * Menu and toolbar action that runs the import-binary wizard, unpacks the chosen backup archive
 * into a fresh temporary configuration, reads its work/download.xml and hands the matching
 * binaries to DownloadAllAction for download through the wizard's communication client. Before the
 * wizard opens, it works out whether the selected main resource is a PLC-capable device and
 * whether that device is the one connected, and passes those flags, the device name and the
 * provider to the descriptor. DownloadImpl adapts each parsed Provider or Sdprovider entry, with
 * the files found for it, to the DownloadProvider and SDCardDownloadProvider interfaces.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.wizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import net.pelmevia.wps.wpscommunicationsupport.CommunicationSupportProvider;
import net.pelmevia.wps.wpsconfigurationprojectsupport.actions.DownloadAllAction;
import net.pelmevia.wps.wpsconfigurationprojectsupport.xmlclasses.Download;
import net.pelmevia.wps.wpsconfigurationprojectsupport.xmlclasses.Provider;
import net.pelmevia.wps.wpsconfigurationprojectsupport.xmlclasses.Sdfile;
import net.pelmevia.wps.wpsconfigurationprojectsupport.xmlclasses.Sdprovider;
import net.pelmevia.wps.wpsprojectapi.ConnectionProvider;
import net.pelmevia.wps.wpsprojectapi.DeviceConfig;
import net.pelmevia.wps.wpsprojectapi.DownloadProvider;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceProperties;
import net.pelmevia.wps.wpsprojectapi.SDCardDownloadProvider;
import net.pelmevia.wps.wpsprojectapi.project.utils.ConfigurationUtil;
import net.pelmevia.wps.xmleqmtapi.controller.EqmtInfo;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionReferences;
import org.openide.awt.ActionRegistration;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle.Messages;
import org.openide.util.NbPreferences;
import org.openide.util.Utilities;

/**
 * ActionListener that opens the import binary wizard and downloads the
 * imported binaries to the device
 */
@ActionID(
        category = "File",
        id = "net.pelmevia.wps.wpsconfigurationprojectsupport.wizard.ImportConfigurationWizardAction")
@ActionRegistration(
        iconBase = "net/pelmevia/wps/wpsconfigurationprojectsupport/wizard/importbinary.png",
        displayName = "#CTL_ImportConfigurationWizardAction")
@ActionReferences({
    @ActionReference(path = "Menu/File", position = 2127, separatorAfter = 2140),
    @ActionReference(path = "Toolbars/File", position = 270)
})
@Messages({
    "CTL_ImportConfigurationWizardAction=Import Binary",
    "File.Export2.menu=Export binary...",
    "ImportConfigurationWizardAction.dialogDisplayer1=Invalid import configuration file."
})
public final class ImportBinaryWizardAction implements ActionListener {

    /**
     * Method to open the wizard dialog
     *
     * @param e Action event object
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Resource resource = Resource.getSelectedMainResource(false);
        String resourceDeviceName = "";
        boolean resourceDefined = false;
        boolean resourceConnected = false;
        ArrayList<String> devices = new ArrayList<>();
        // Only devices reported as having the PLC function are eligible; a resource counts as
        // defined only if its device name is in this list.
        Arrays.asList(EqmtInfo.list(EqmtInfo.devices(), false)).forEach((deviceName) -> {
            if (EqmtInfo.getDeviceWithPlcFuntion(deviceName)) {
                devices.add(deviceName);
            }
        });
        CommunicationSupportProvider provider;
        if (resource != null) {
            ResourceProperties properties = resource.getLookup().lookup(ResourceProperties.class);

            resourceDeviceName = properties.getDeviceName();
            provider = resource.getLookup().lookup(CommunicationSupportProvider.class);
            // Any active connection is stopped before reading the device status.
            ConnectionProvider conn = Utilities.actionsGlobalContext().lookup(ConnectionProvider.class);
            if (conn != null) {
                conn.stopConnection();
            }
            List<String> list = new ArrayList<>();
            // The status read fills list; index 1 is compared with the resource's device name
            // below.
            CommunicationSupportProvider.CommStatus commStatus = provider.readDeviceCommStatus(list, null, null);

            for (String device : devices) {
                if (properties.getDeviceName().equals(device)) {
                    resourceDefined = true;
                    // Connected only when the read succeeded and the reported name matches; the
                    // loop stops at the first matching device.
                    if (commStatus.equals(CommunicationSupportProvider.CommStatus.OK)
                            && properties.getDeviceName().equals(list.get(1))) {
                        resourceConnected = true;
                    }
                    break;
                }
            }
        } else {
            // Without a selected resource a new provider is used, both flags stay false and the
            // device name stays empty.
            provider = new CommunicationSupportProvider();
        }
        FileObject newConfiguration = null;

        ImportBinaryWizardDescriptor wizardDescriptor = new ImportBinaryWizardDescriptor();
        wizardDescriptor.setDefaultSettings(resourceDefined, resourceConnected, resourceDeviceName, provider);

        //Display wizard
        Object result = DialogDisplayer.getDefault().notify(wizardDescriptor);
        //Create configuration
        if (result == DialogDescriptor.OK_OPTION) {

            //Download to the new project
            CommunicationSupportProvider commProvider = (CommunicationSupportProvider) wizardDescriptor.getProperty("PropConnectionClient");
            // Source and configuration paths are remembered for the next import before unpacking,
            // so they are saved even if the unpack fails.
            Preferences preferences = NbPreferences.forModule(ImportBinaryWizardDescriptor.class);
            String sourcePathName = (String) wizardDescriptor.getProperty("DestinationPathName");
            preferences.put("ImportSourcePath", sourcePathName);
            String configurationPathName = (String) wizardDescriptor.getProperty("ConfigurationPath");
            preferences.put("ImportConfigurationPath", configurationPathName);
            // The archive path is DestinationPathName, the separator, FileName, a dot and
            // BackupExtension, e.g. "backups", "plant" and "zip" give "backups/plant.zip" on a
            // system using "/".
            String inputPath = sourcePathName + File.separator + (String) wizardDescriptor.getProperty("FileName") + "." +
                    wizardDescriptor.getProperty("BackupExtension");

            File folder = new File(System.getProperty("java.io.tmpdir"));
            String fileName = (String) wizardDescriptor.getProperty("ConfigurationName");
            FileObject fileObject = FileUtil.toFileObject(folder);
            // A folder name not yet used in the temp directory is chosen so repeated imports of
            // the same configuration do not collide.
            String freeFolderName = FileUtil.findFreeFolderName(fileObject, fileName);
            File freeFolder = FileUtil.toFile(ConfigurationUtil.createConfiguration(folder.getPath(), freeFolderName));

            // When the unpack fails, the error is shown once and the action returns without the
            // download.
            if (!ConfigurationUtil.unPackFolder(FileUtil.toFileObject(new File(inputPath)), freeFolder.getPath())) {
                DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(Bundle.ImportConfigurationWizardAction_dialogDisplayer1(), NotifyDescriptor.ERROR_MESSAGE));
                return;
            } else {
                newConfiguration = FileUtil.toFileObject(freeFolder);
            }
            if (newConfiguration == null) {
                DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(Bundle.ImportConfigurationWizardAction_dialogDisplayer1(), NotifyDescriptor.ERROR_MESSAGE));
            } else {
                // Refresh makes the filesystem layer see the files just written by the unpack.
                FileUtil.refreshFor(new File[]{FileUtil.toFile(newConfiguration.getParent())});
                String fileResource = "";

                // Each child not named "configuration" overwrites fileResource, so with several
                // the last in getChildren order wins; with none it stays empty.
                for (FileObject f : newConfiguration.getChildren()) {
                    if (!f.getName().equals("configuration")) {
                        // The resource folder
                        fileResource = f.getNameExt();
                    }
                }

                if (fileResource.isEmpty()) {
                    DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(Bundle.ImportConfigurationWizardAction_dialogDisplayer1(), NotifyDescriptor.ERROR_MESSAGE));
                    return;
                }
                FileObject workDir = newConfiguration.getFileObject(fileResource).getFileObject("work");

                FileObject download = workDir.getFileObject("download.xml");

                // If parsing fails the stack trace is logged and this default Download object is
                // used for the loops below.
                Download downloadParam = new Download();
                // Read the download description without DTDs or external entities
                XMLInputFactory inputFactory = XMLInputFactory.newFactory();
                // DTDs and external entities are turned off on the stream reader so XML from an
                // imported archive does not pull in outside content.
                inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                try (InputStream inputStream = new FileInputStream(FileUtil.toFile(download))) {
                    JAXBContext jaxbContext = JAXBContext.newInstance(Download.class);
                    Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
                    downloadParam = (Download) jaxbUnmarshaller.unmarshal(inputFactory.createXMLStreamReader(inputStream));
                } catch (JAXBException | XMLStreamException | IOException ex) {
                    Exceptions.printStackTrace(ex);
                }

                ArrayList<DownloadProvider> downloadProviders = new ArrayList<>();
                // Each provider is matched to a work file by case-insensitive name; the last match
                // is kept and providers with no file are left out.
                for (Provider p : downloadParam.getProviders()) {
                    FileObject fo = null;
                    for (FileObject f : workDir.getChildren()) {
                        if (f.getNameExt().toUpperCase().equals(p.getBinfile().toUpperCase())) {
                            fo = f;
                        }
                    }
                    if (fo != null) {
                        DownloadImpl mdp = new DownloadImpl(p, fo, downloadParam);
                        downloadProviders.add(mdp);
                    }
                }

                ArrayList<SDCardDownloadProvider> sdDownloadProviders = new ArrayList<>();
                // Each SD provider collects every work file its sdfiles name, compared
                // case-insensitively; a provider with no matching file is left out.
                for (Sdprovider s : downloadParam.getSdproviders()) {
                    ArrayList<FileObject> sdfiles = new ArrayList<>();
                    for (FileObject f : workDir.getChildren()) {
                        for (Sdfile sdfile : s.getSdfiles()) {
                            if (sdfile.getFilename().toUpperCase().equals(f.getNameExt().toUpperCase())) {
                                sdfiles.add(f);
                            }
                        }
                    }
                    if (sdfiles.size() > 0) {
                        DownloadImpl mdp = new DownloadImpl(s, sdfiles, downloadParam);
                        sdDownloadProviders.add(mdp);
                    }
                }

                // The download uses the communication client taken from the wizard's
                // "PropConnectionClient" property.
                DownloadAllAction.downloadResource(downloadParam, workDir, downloadProviders, sdDownloadProviders, commProvider);
            }
        }

    }

    // Each instance is built by one constructor only; the other side keeps its default empty
    // Provider or Sdprovider, so provider getters on an SD instance read the default object's
    // values.
    private class DownloadImpl implements DownloadProvider, SDCardDownloadProvider {

        private Provider provider = new Provider();
        private Sdprovider sdprovider = new Sdprovider();
        private FileObject bin;
        private ArrayList<FileObject> sdFiles = new ArrayList<>();
        private final Download info;

        public DownloadImpl(Provider p, FileObject f, Download info) {
            this.provider = p;
            this.bin = f;
            this.info = info;
        }

        public DownloadImpl(Sdprovider s, ArrayList<FileObject> files, Download info) {
            this.sdprovider = s;
            this.sdFiles = files;
            this.info = info;
        }

        public void addSdfile(FileObject sdFile) {
            this.sdFiles.add(sdFile);
        }

        @Override
        public boolean canDownload() {
            return this.provider.isCandownload();
        }

        public void download() {
        }

        public void downloadResult(boolean state) {
        }

        @Override
        public byte getSection() {
            return this.provider.getSection();
        }

        @Override
        public int getDownloadOrder() {
            return this.provider.getDownloadorder();
        }

        @Override
        public int getAddress() {
            return this.provider.getAddress();
        }

        @Override
        public short getPouCallIndex() {
            return this.provider.getPoucallindex();
        }

        @Override
        public FileObject getBinFile() {
            return this.bin;
        }

        public Resource getResource() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public FileObject[] getFiles() {
            // Returns a new array sized to the current list.
            return this.sdFiles.toArray(new FileObject[this.sdFiles.size()]);
        }

        @Override
        public String getSDCardFolderName() {
            return this.sdprovider.getSdcardfoldername();
        }

        public List<int[]> getDownloadRanges() {
            // Ranges come from the device configuration for the device and version named in
            // download.xml; the version is parsed as a Float, e.g. "1.5" becomes 1.5f, and a
            // non-numeric string throws NumberFormatException.
            return DeviceConfig.getDeviceConfig(this.info.getDevice()).getDownloadRanges(Float.valueOf(this.info.getVersion()));
        }

    }

}
