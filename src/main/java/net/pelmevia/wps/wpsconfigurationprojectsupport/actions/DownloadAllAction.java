/*
 * Download All (Online menu): sends the compiled binaries of the main resource to its device,
 * through every DownloadProvider and SDCardDownloadProvider of the resource (its lookup and the
 * lookups of its nodes), with the steps and options of the device's download exchange. The
 * resource must be built; the download goes only to the resource's device. downloadResource is
 * the download itself, which the import of an application archive uses too: the binaries in the
 * order of their providers, each written to the device's memory in parts (a provider's download
 * ranges, when it has some, else the whole file), then the card files; each provider is told the
 * outcome, which moves the resource's statuses to DOWNLOAD.
 */
package net.pelmevia.wps.wpsconfigurationprojectsupport.actions;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.pelmevia.wps.wpscommunicationsupport.AbstractConnection;
import net.pelmevia.wps.wpscommunicationsupport.AbstractDownloadDataExchange;
import net.pelmevia.wps.wpscommunicationsupport.CommunicationSupportProvider;
import net.pelmevia.wps.wpscommunicationsupport.ProgramControlConnectionImp;
import net.pelmevia.wps.wpscommunicationsupport.utils.SDFileWriter;
import net.pelmevia.wps.wpsconfigurationprojectsupport.xmlclasses.Download;
import net.pelmevia.wps.wpsprojectapi.CompileResourceProvider;
import net.pelmevia.wps.wpsprojectapi.DownloadProvider;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceProperties;
import net.pelmevia.wps.wpsprojectapi.SDCardDownloadProvider;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionRegistration;
import org.openide.filesystems.FileObject;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

/**
 * Works in two stages. On the event thread it checks that the main resource is built, offering to
 * build it, and shows the exchange's option checkboxes. It then posts the download to a background
 * processor. There the resource ID is checked against the device, and the program is stopped when
 * that option is ticked. The download and SD card providers are gathered, and downloadResource
 * identifies the device, writes each binary in chunks of at most PART bytes, and then writes each
 * card folder, stopping at the first failure. Only after full success does the exchange save,
 * restart a stopped program, and report completion.
 */
@ActionID(category = "Online", id = "net.pelmevia.wps.wpsconfigurationprojectsupport.actions.DownloadAllAction")
@ActionRegistration(displayName = "#CTL_DownloadAllAction")
@ActionReference(path = "Menu/Online", position = 250)
public final class DownloadAllAction implements ActionListener {

    /**
     * Posting here keeps the device I/O and the waits off the event thread.
     */
    private static final RequestProcessor RP = new RequestProcessor(DownloadAllAction.class);
    /** Bytes written with one memory request: its size in bits must fit a short. */
    private static final int PART = 4000;

    @Override
    public void actionPerformed(ActionEvent e) {
        // A null result means there is no main resource; the true argument lets that call tell the
        // user, as ConfigurationActionProvider relies on.
        Resource resource = Resource.getSelectedMainResource(true);
        if (resource == null) {
            return;
        }
        ResourceProperties properties = resource.getProperties();
        // A build is offered when the COMPILE status is missing or the work folder is empty. After
        // buildAll only the status is checked again, because a failed build leaves it unset.
        if (!properties.verifyKeys(ResourceProperties.STATUS.COMPILE) || resource.getResourceWorkFolder().getChildren().length == 0) {
            CompileResourceProvider compiler = resource.getLookup().lookup(CompileResourceProvider.class);
            NotifyDescriptor build = new NotifyDescriptor.Confirmation(message("DownloadAllAction.notBuilt"), NotifyDescriptor.OK_CANCEL_OPTION);
            // The dialog is shown before the compiler is checked, so a resource without a compiler
            // still asks and then just stops.
            if (DialogDisplayer.getDefault().notify(build) != NotifyDescriptor.OK_OPTION || compiler == null) {
                return;
            }
            compiler.buildAll();
            if (!properties.verifyKeys(ResourceProperties.STATUS.COMPILE)) {
                return;
            }
        }
        AbstractDownloadDataExchange exchange = resource.getLookup().lookup(AbstractDownloadDataExchange.class);
        // Without an exchange the map is empty, so no dialog is shown and stopRun is later false.
        LinkedHashMap<String, JCheckBox> options = exchange == null ? new LinkedHashMap<>() : exchange.getOptionsMap();
        if (!options.isEmpty()) {
            JPanel panel = new JPanel(new GridLayout(0, 1));
            options.values().forEach(panel::add);
            // The checkboxes stay live objects; download reads their selection later, on the
            // background thread.
            if (DialogDisplayer.getDefault().notify(new DialogDescriptor(panel, message("CTL_DownloadAllAction"))) != DialogDescriptor.OK_OPTION) {
                return;
            }
        }
        RP.post(() -> download(resource, exchange, options));
    }

    private static void download(Resource resource, AbstractDownloadDataExchange exchange, LinkedHashMap<String, JCheckBox> options) {
        ResourceProperties properties = resource.getProperties();
        // A resource-ID mismatch warns and ends the download before anything is stopped or
        // written.
        if (exchange != null && !exchange.verifyResourceID(properties.getUniqueId())) {
            notify(message("DownloadAllAction.otherApplication"), NotifyDescriptor.WARNING_MESSAGE);
            return;
        }
        boolean stopRun = options.containsKey(AbstractDownloadDataExchange.STOP_RUN_AUTO)
                && options.get(AbstractDownloadDataExchange.STOP_RUN_AUTO).isSelected();
        AbstractConnection connection = resource.getLookup().lookup(AbstractConnection.class);
        // The program is stopped only through a ProgramControlConnectionImp, but it is restarted
        // through the exchange whenever stopRun is set.
        if (stopRun && connection instanceof ProgramControlConnectionImp) {
            ((ProgramControlConnectionImp) connection).stopProgram();
        }
        Download info = new Download();
        info.setDevice(properties.getDeviceName());
        info.setVersion(properties.getDeviceVersion());
        // The LinkedHashSet drops providers found both in the resource lookup and in its nodes'
        // lookups, keeping the resource lookup's ones first.
        Set<DownloadProvider> providers = new LinkedHashSet<>(resource.getLookup().lookupAll(DownloadProvider.class));
        providers.addAll(Resource.lookupResourceAll(resource.getNodeDelegate(), DownloadProvider.class));
        Set<SDCardDownloadProvider> sdProviders = new LinkedHashSet<>(resource.getLookup().lookupAll(SDCardDownloadProvider.class));
        sdProviders.addAll(Resource.lookupResourceAll(resource.getNodeDelegate(), SDCardDownloadProvider.class));
        // Failures are reported inside downloadResource, so only success needs a message here.
        if (downloadResource(info, resource.getResourceWorkFolder(), new ArrayList<>(providers), new ArrayList<>(sdProviders),
                resource.getLookup().lookup(CommunicationSupportProvider.class))) {
            if (exchange != null) {
                exchange.writeAsrSave();
                if (stopRun) {
                    exchange.startProgram();
                }
            }
            notify(message("DownloadAllAction.done", resource.getName()), NotifyDescriptor.INFORMATION_MESSAGE);
        }
    }

    /**
     * Downloads binaries and card files to the device at the provider's link, when it is the
     * device they are made for; tells the user why not otherwise.
     *
     * @param info the device and version the binaries are made for
     * @param workFolder the folder of the binaries
     * @return whether everything was written
     */
    public static boolean downloadResource(Download info, FileObject workFolder, List<? extends DownloadProvider> providers,
            List<? extends SDCardDownloadProvider> sdProviders, CommunicationSupportProvider provider) {
        List<String> identification = new ArrayList<>();
        // readDeviceCommStatus fills the list; any status other than OK stops the download before
        // anything is sent.
        CommunicationSupportProvider.CommStatus commStatus = provider.readDeviceCommStatus(identification, null, null);
        if (commStatus != CommunicationSupportProvider.CommStatus.OK) {
            notify(CommunicationSupportProvider.getCommStatusMessage(commStatus), NotifyDescriptor.WARNING_MESSAGE);
            return false;
        }
        // The second entry the device reports is compared with the device the binaries were made
        // for.
        if (!identification.get(1).equals(info.getDevice())) {
            notify(message("DownloadAllAction.otherDevice", identification.get(1), info.getDevice()), NotifyDescriptor.WARNING_MESSAGE);
            return false;
        }
        // Works on a copy so the caller's list is left as it is.
        List<DownloadProvider> ordered = new ArrayList<>(providers);
        // only the parts that have a binary to send are ordered: a part the device has no area for
        // (the CANopen part of a PLC300 1.x) has no download order
        ordered.removeIf(downloadProvider -> !downloadProvider.canDownload() || downloadProvider.getBinFile() == null);
        // List.sort is stable, so providers with equal download orders keep their set order.
        ordered.sort(Comparator.comparingInt(DownloadProvider::getDownloadOrder));
        ProgressHandle handle = ProgressHandle.createHandle(message("CTL_DownloadAllAction"));
        // One work unit per binary and per card provider; done advances through both loops.
        handle.start(ordered.size() + sdProviders.size());
        boolean success = true;
        boolean written = false;
        int done = 0;
        try {
            for (DownloadProvider downloadProvider : ordered) {
                // After the first failure the remaining binaries are skipped, but done still
                // advances, and the card loop writes nothing.
                if (success && downloadProvider.canDownload() && downloadProvider.getBinFile() != null) {
                    handle.progress(downloadProvider.getBinFile().getNameExt(), done);
                    downloadProvider.download();
                    success = write(provider, downloadProvider);
                    // The provider is told the outcome, failure included.
                    downloadProvider.downloadResult(success);
                    written = true;
                }
                done++;
            }
            for (SDCardDownloadProvider sdProvider : sdProviders) {
                if (success) {
                    handle.progress(sdProvider.getSDCardFolderName(), done++);
                    success = writeCard(provider, sdProvider);
                    written = true;
                }
            }
        } finally {
            handle.finish();
        }
        if (!success) {
            notify(message("DownloadAllAction.failed"), NotifyDescriptor.ERROR_MESSAGE);
        } else if (!written) {
            notify(message("DownloadAllAction.nothing"), NotifyDescriptor.WARNING_MESSAGE);
        }
        // True only when at least one item was written and none failed. With no binaries and no
        // card providers the result is false, after the "nothing" warning.
        return success && written;
    }

    private static boolean write(CommunicationSupportProvider provider, DownloadProvider downloadProvider) {
        byte[] bytes;
        try {
            // An unreadable binary counts as a failed write for this provider.
            bytes = downloadProvider.getBinFile().asBytes();
        } catch (IOException ex) {
            return false;
        }
        List<int[]> ranges = downloadProvider.getDownloadRanges();
        if (ranges == null || ranges.isEmpty()) {
            // Without ranges the whole file is sent, from offset 0.
            ranges = List.of(new int[]{0, bytes.length});
        }
        for (int[] range : ranges) {
            // Each range is [start, end), clipped to the file length. For the range {0, 10000} on
            // a 9000-byte file, parts start at 0, 4000 and 8000 with lengths 4000, 4000 and 1000,
            // sent as 32000, 32000 and 8000 bits. Each part goes to the provider's address plus
            // its offset in the file.
            for (int start = range[0]; start < Math.min(range[1], bytes.length); start += PART) {
                byte[] part = Arrays.copyOfRange(bytes, start, Math.min(Math.min(range[1], bytes.length), start + PART));
                CommunicationSupportProvider.Status status = provider.writeData(downloadProvider.getPouCallIndex(),
                        downloadProvider.getAddress() + start, (short) (part.length * 8), downloadProvider.getSection(), part);
                // The first non-OK status ends the write; parts already sent stay on the device.
                if (status != CommunicationSupportProvider.Status.OK) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean writeCard(CommunicationSupportProvider provider, SDCardDownloadProvider sdProvider) {
        // A backslash path under the card root.
        String folder = "\\" + sdProvider.getSDCardFolderName();
        // An existing folder is reused; the write fails only when the folder can be neither opened
        // nor created.
        if (provider.openDir(folder) != CommunicationSupportProvider.Status.OK
                && provider.createDir(folder) != CommunicationSupportProvider.Status.OK) {
            return false;
        }
        for (FileObject file : sdProvider.getFiles()) {
            SDFileWriter writer;
            try {
                // The whole file is read into memory and written as folder\name.ext.
                writer = new SDFileWriter(provider, folder + "\\" + file.getNameExt(), file.getNameExt(), file.asBytes());
            } catch (IOException ex) {
                return false;
            }
            // Runs on this thread, so the status is final when checked.
            writer.run();
            if (writer.getSendStatus() != CommunicationSupportProvider.Status.OK) {
                return false;
            }
        }
        return true;
    }

    private static String message(String key, Object... arguments) {
        // NbBundle fills the {0}, {1} ... placeholders of the key's text with the arguments.
        return NbBundle.getMessage(DownloadAllAction.class, key, arguments);
    }

    private static void notify(String text, int type) {
        // notifyLater queues the dialog instead of waiting for it, so the background download does
        // not block on the user.
        DialogDisplayer.getDefault().notifyLater(new NotifyDescriptor.Message(text, type));
    }
}
