/*
 * Runs the Create Archive Files action on a built PLC300 1.70 resource and answers its dialogs
 * with a lambda instead of a user. answer arms the static Form.answer, adds the resource to
 * ResourceWizardTest.Selection.CONTENT and runs CreateSapFilesAction on the event thread; the
 * finally block disarms both, so later tests get the platform's own dialogs. Form is a
 * DialogDisplayer service at position 1, which places it ahead of the platform's displayer in the
 * default lookup. Its notify passes the CreateSapFilesPanel of the form, or null for the build
 * question. parameters gives the resource the Parameters.xpr that the form and the parameter
 * archive read.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.xml.bind.JAXBContext;

import net.pelmevia.wps.wpsconfigurationprojectsupport.wizard.ResourceWizardTest;
import net.pelmevia.wps.wpsconfigurationprojectsupport.xmlclasses.Download;
import net.pelmevia.wps.wpsconfigurationprojectsupport.xmlclasses.Provider;
import net.pelmevia.wps.wpsprojectapi.CompileResourceProvider;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsutilitiesspecial.CreateSapFilesAction;
import net.pelmevia.wps.wpsutilitiesspecial.CreateSapFilesPanel;

import org.junit.Test;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.util.Lookup;
import org.openide.util.lookup.ServiceProvider;

import static org.junit.Assert.*;

/**
 * Create Archive Files on a built PLC300 1.70 resource: the application archive holds the binaries
 * and download.xml with every download provider, the CANopen one (no CANopen area in the
 * device's memory layout) not downloadable; the parameter text holds the writable parameters with
 * a value; a resource never built is built first; the form's checks.
 */
public class ArchivePlc300Test {

    @Test
    public void theApplicationArchiveHoldsDownloadXmlWithEveryProvider() throws Exception {
        // The ladder multiplies Speed and Ratio into Setpoint, a declared global, so the build has
        // no errors.
        Resource line1 = BuildPlc300Test.resource("Setpoint");
        // Building first means the action asks no build question, so each notify here is the form
        // itself.
        line1.getLookup().lookup(CompileResourceProvider.class).buildAll();
        // Without a main parameter the form reports "Parameter file not found" and keeps OK off,
        // as the next test shows.
        parameters(line1);

        // Returning OK_OPTION accepts the form once it is valid, which writes both archives into
        // the work folder.
        answer(line1, (descriptor, panel) -> {
            panel.setApplicationVersion("1.02");
            ((JCheckBox) Arrays.stream(panel.getComponents()).filter(c -> c instanceof JCheckBox).findFirst().orElseThrow()).doClick();
            panel.setVoltage("220/380");
            // typed key by key: a current that cannot be named keeps OK off
            for (String current : new String[]{"1", "10", "10."}) {
                // Each partial value is set in turn, as typing would, and must leave the message
                // at "Invalid current".
                panel.setCurrent(current);
                assertEquals("Invalid current", message(panel));
                assertFalse(descriptor.isValid());
            }
            // With version, voltage and a complete current filled in, the descriptor becomes
            // valid; the message is the failure text if it is not.
            panel.setCurrent("10.5");
            assertTrue(message(panel), descriptor.isValid());
            return NotifyDescriptor.OK_OPTION;
        });

        // The name joins resource, device, voltage and current, with "/" and "." written as "_":
        // "220/380" becomes 220_380 and "10.5" becomes 10_5. This archive carries v1_00, not the
        // typed 1.02.
        try (ZipFile zip = new ZipFile(new File(line1.getResourceWorkFolder().getPath(), "line1-plc300-220_380-10_5-v1_00-par.zip"))) {
            // Only the first entry is read, and each line is number, tab, value, tab, text, CRLF.
            // P0001 had the value 3 but is expected to be absent.
            assertEquals("the writable parameters with a value, not the read-only P0001",
                    "100\t5\tP0100 = 5 Modbus address\r\n200\t120\tP0200 = 120s Display backlight time\r\n",
                    new String(zip.getInputStream(zip.entries().nextElement()).readAllBytes(), StandardCharsets.UTF_8));
        }
        // The application archive carries the typed version: 1.02 becomes v1_02.
        File archive = new File(line1.getResourceWorkFolder().getPath(), "line1-plc300-220_380-10_5-v1_02-app.zip");
        List<String> entries = new ArrayList<>();
        Download download;
        try (ZipFile zip = new ZipFile(archive)) {
            zip.stream().map(ZipEntry::getName).forEach(entries::add);
            try (InputStream in = zip.getInputStream(zip.getEntry("download.xml"))) {
                // download.xml is unmarshalled with JAXB into the Download class so its providers
                // can be compared with the entries.
                download = (Download) JAXBContext.newInstance(Download.class).createUnmarshaller().unmarshal(in);
            }
        }
        assertTrue(entries.toString(), entries.containsAll(List.of("download.xml", "info.bin", "ladder.bin", "volatile.bin", "retain.bin")));
        // Providers with an empty binfile name no entry, so they are left out before matching.
        List<String> binaries = download.getProviders().stream().map(Provider::getBinfile).filter(b -> !b.isEmpty()).toList();
        assertTrue(binaries.toString(), entries.containsAll(binaries));
        // Every entry but download.xml needs a binary; with containsAll above, the equal counts
        // leave no unnamed entry.
        assertEquals("a provider for each binary", entries.size() - 1, binaries.size());
        // Exactly one provider has no binary and is marked not downloadable.
        assertEquals("the CANopen part, not downloadable", 1,
                download.getProviders().stream().filter(p -> p.getBinfile().isEmpty() && !p.isCandownload()).count());
    }

    @Test
    public void withNoParameterFileTheFormSaysSoAndKeepsOkOff() throws Exception {
        Resource line1 = BuildPlc300Test.resource("Setpoint");
        line1.getLookup().lookup(CompileResourceProvider.class).buildAll();
        List<String> seen = new ArrayList<>();
        // The lambda records what the form shows and cancels, so no archive is written.
        answer(line1, (descriptor, panel) -> {
            seen.add(message(panel) + ", valid " + descriptor.isValid());
            return NotifyDescriptor.CANCEL_OPTION;
        });
        // A single entry proves the built resource got no build question and that only the form
        // was shown.
        assertEquals(List.of("Parameter file not found, valid false"), seen);
    }

    @Test
    public void aResourceNeverBuiltIsBuiltFirst() throws Exception {
        Resource line1 = BuildPlc300Test.resource("Setpoint");
        parameters(line1);
        List<String> seen = new ArrayList<>();
        answer(line1, (descriptor, panel) -> {
            // A null panel is the build question. The resource has never been built, so it comes
            // first.
            seen.add(panel == null ? "build?" : message(panel));
            // OK to the build question lets the build run; the form that follows is cancelled.
            return panel == null ? NotifyDescriptor.OK_OPTION : NotifyDescriptor.CANCEL_OPTION;
        });
        // The order shows the build question before the form, and the form's first check is the
        // empty application version.
        assertEquals(List.of("build?", "Application version field cannot be empty"), seen);
    }

    private static void parameters(Resource resource) throws Exception {
        // Parameters.xpr is created in the resource's properties folder; createData fails if it
        // already exists, so each resource gets it once.
        FileObject parameters = resource.getResourcePropertiesFolder().createData("Parameters", "xpr");
        try (OutputStream out = parameters.getOutputStream()) {
            // Three user values: P0001 is expected to be read-only and so left out of the
            // parameter archive, while P0100 and P0200 are kept.
            out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<user_parameters><user_parameter parameterRef=\"P0001\" userValue=\"3\"/>"
                    + "<user_parameter parameterRef=\"P0100\" userValue=\"5\"/><user_parameter parameterRef=\"P0200\" userValue=\"120\"/></user_parameters>\n").getBytes(StandardCharsets.UTF_8));
        }
        // Makes the written document the resource's main parameter, which the form looks for.
        resource.setMainParameter(parameters);
    }

    /** Answers the build question (no panel) and the form of Create Archive Files. */
    private static void answer(Resource resource, BiFunction<NotifyDescriptor, CreateSapFilesPanel, Object> answer) throws Exception {
        ResourceWizardTest.Selection.CONTENT.add(resource);
        Form.answer = answer;
        try {
            // invokeAndWait blocks until the action returns, so every dialog has been answered
            // before the caller's asserts run. An assertion failing inside the lambda comes back
            // wrapped in InvocationTargetException.
            EventQueue.invokeAndWait(() -> new CreateSapFilesAction().actionPerformed(null));
        } finally {
            // Disarming in finally, even on failure, keeps later notify calls going to the
            // platform.
            Form.answer = null;
            ResourceWizardTest.Selection.CONTENT.remove(resource);
        }
    }

    private static String message(CreateSapFilesPanel panel) {
        // The form's message is read from its last component, which is taken to be a JLabel.
        return ((JLabel) panel.getComponent(panel.getComponentCount() - 1)).getText();
    }

    /** Answers the form of Create Archive Files, while armed. */
    @ServiceProvider(service = DialogDisplayer.class, position = 1)
    public static final class Form extends DialogDisplayer {

        /**
         * volatile because the test thread writes it and the event thread reads it in notify.
         */
        static volatile BiFunction<NotifyDescriptor, CreateSapFilesPanel, Object> answer;

        private DialogDisplayer platform() {
            // Looks up every DialogDisplayer and takes the first one that is not this, failing
            // with NoSuchElementException if there is none.
            return Lookup.getDefault().lookupAll(DialogDisplayer.class).stream().filter(d -> d != this).findFirst().orElseThrow();
        }

        @Override
        public Object notify(NotifyDescriptor descriptor) {
            if (answer == null) {
                // While unarmed, each descriptor goes to the platform displayer unchanged.
                return platform().notify(descriptor);
            }
            // A message that is no CreateSapFilesPanel gives null, which is how the lambda tells
            // the build question from the form.
            return answer.apply(descriptor, descriptor.getMessage() instanceof CreateSapFilesPanel panel ? panel : null);
        }

        @Override
        public Dialog createDialog(DialogDescriptor descriptor) {
            // Only notify is answered; a dialog built from a DialogDescriptor always goes to the
            // platform.
            return platform().createDialog(descriptor);
        }
    }
}
