/*
 * Printing of a parameter file: a report of its shown groups, each with the table of its shown
 * parameters (number, variable, type, unit, limits, default, digits, user value, read-only mark
 * and a mark where the value differs from the default), paged to the printer's page. Without a
 * printer the report is printed to a PostScript file the user chooses.
 */
package net.pelmevia.wps.xmlparametersfilesupport.ui;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.print.DocFlavor;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.swing.JFileChooser;

import net.pelmevia.wps.xmlparametersfilesupport.ui.user.GroupNodeModel;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.loaders.DataObject;
import org.openide.util.NbBundle;
import org.openide.windows.WindowManager;

/**
 * The column titles generate Bundle methods that make up the report's header row. PRINT_ERROR
 * takes the failure's message as {0}.
 */
@NbBundle.Messages({
    "HINT_TreeAndTableTopComponent=Parameters of the device",
    "Id=Parameter",
    "Name=Variable",
    "Type=Type",
    "Unit=Unit",
    "Min=Minimum",
    "Max=Maximum",
    "Default=Default",
    "Digits=Digits",
    "Value=Value",
    "ReadOnly=Read only",
    "Compare=Changed",
    "PRINT_TO_FILE=No printer is installed: print to a PostScript file",
    "PRINT_ERROR=The parameters could not be printed: {0}"
})
public final class ParameterPrintController implements Printable {

    // These are the x positions of the 11 columns, in page units before the horizontal scaling in
    // print. There is one position per text of a row; a row with more texts would run past the
    // array.
    private static final int[] COLUMNS = {0, 60, 150, 195, 235, 285, 335, 385, 420, 480, 520};

    /** The report's lines: a group title is one text, a parameter a row of texts. */
    private final List<String[]> lines = new ArrayList<>();
    // The title stays empty until load is called. It heads every page, names the print job and
    // suggests the PostScript file name.
    private String title = "";

    public ParameterPrintController() {
    }

    /**
     * @param dataObject the parameter file
     * @param root the file's group tree
     */
    public void load(DataObject dataObject, GroupNodeModel root) {
        // The file's name without its extension is used for the page headings and the job name.
        title = dataObject.getPrimaryFile().getName();
        // Clearing first makes a repeated load replace the report instead of appending to it.
        lines.clear();
        // The header row is the first line of the report, so it is printed once, at the top of
        // page one, and not on every page.
        lines.add(new String[]{Bundle.Id(), Bundle.Name(), Bundle.Type(), Bundle.Unit(), Bundle.Min(), Bundle.Max(),
            Bundle.Default(), Bundle.Digits(), Bundle.Value(), Bundle.ReadOnly(), Bundle.Compare()});
        // Without a group tree the report holds only the header row.
        if (root != null) {
            addGroup(root);
        }
    }

    private void addGroup(GroupNodeModel group) {
        // A group title is a one-element array. print tells it apart from a parameter row only by
        // that length.
        lines.add(new String[]{group.getText()});
        // Only rows the user can see are printed. The Changed mark compares the user value and the
        // default as text, so two null texts count as unchanged while 1.0 against 1 counts as
        // changed.
        group.getTable().stream().filter(GroupNodeModel.RowModel::isUserVisible).forEach(r -> lines.add(new String[]{
            r.getParameterDisplayName(), r.getVariableName(), r.getDatatype(), r.getUnit(), r.getMinimum(), r.getMaximum(),
            r.getDefaultSettings(), String.valueOf(r.getDecimalDigits()), r.getUser(), r.isReadOnly() ? "X" : "",
            Objects.equals(r.getUser(), r.getDefaultSettings()) ? "" : "X"}));
        // The walk is depth first: a group's parameters come before its subgroups. A hidden group
        // is skipped together with everything below it.
        group.getChildren().stream().filter(GroupNodeModel::isUserVisible).forEach(this::addGroup);
    }

    /** @return the report's lines, the column titles first */
    public List<String[]> getLines() {
        return lines;
    }

    @Override
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
        Graphics2D g = (Graphics2D) graphics;
        // The fixed 7-point font sets the line height that decides how many lines fit on a page.
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 7));
        FontMetrics fm = g.getFontMetrics();
        // One point of spacing is added below each text line.
        int lineHeight = fm.getHeight() + 1;
        // Two line heights are held back for the heading and the blank line after it. For example,
        // an imageable height of 720 with a line height of 10 gives (720 - 20) / 10 = 70 lines per
        // page.
        int perPage = (int) ((pageFormat.getImageableHeight() - 2 * lineHeight) / lineHeight);
        int first = pageIndex * perPage;
        if (first >= lines.size()) {
            // The printer job keeps asking for higher page indexes until this answer, so it ends
            // the job.
            return NO_SUCH_PAGE;
        }
        g.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
        // Only the width is scaled, so that 570 units of columns fit the printable width. A width
        // of 468 gives about 0.82, and a factor of 1 caps it, so the report is never enlarged.
        // Heights are left alone, which keeps the paging above exact.
        double scale = Math.min(1, pageFormat.getImageableWidth() / 570);
        g.scale(scale, 1);
        int y = lineHeight;
        // The page number shown is one-based.
        g.drawString(title + "  (" + (pageIndex + 1) + ")", 0, y);
        y += lineHeight;
        for (int i = first; i < Math.min(lines.size(), first + perPage); i++) {
            // y is advanced before each line is drawn, so the first report line sits at three line
            // heights and the last at (2 + perPage) line heights, inside the printable height.
            y += lineHeight;
            String[] line = lines.get(i);
            if (line.length == 1) {
                g.drawString(line[0], 0, y);
            } else {
                for (int c = 0; c < line.length; c++) {
                    // A null cell is printed as empty because Graphics.drawString does not accept
                    // null.
                    g.drawString(line[c] == null ? "" : line[c], COLUMNS[c], y);
                }
            }
        }
        return PAGE_EXISTS;
    }

    /** Prints the report on a printer the user picks, or into a PostScript file when there is no printer. */
    public void print() {
        try {
            PrinterJob job = PrinterJob.getPrinterJob();
            job.setJobName(title);
            job.setPrintable(this);
            // This asks whether any installed print service can print a Printable. If none can,
            // the report goes to a file instead.
            if (PrintServiceLookup.lookupPrintServices(DocFlavor.SERVICE_FORMATTED.PRINTABLE, null).length > 0) {
                // Cancelling the print dialog prints nothing and does not offer the file route.
                if (job.printDialog()) {
                    job.print();
                }
                return;
            }
            JFileChooser chooser = new JFileChooser(System.getProperty("user.home"));
            chooser.setDialogTitle(Bundle.PRINT_TO_FILE());
            // The suggested file is the report title plus .ps in the user's home folder.
            chooser.setSelectedFile(new File(System.getProperty("user.home"), title + ".ps"));
            if (chooser.showSaveDialog(WindowManager.getDefault().getMainWindow()) == JFileChooser.APPROVE_OPTION) {
                printToFile(chooser.getSelectedFile());
            }
        } catch (PrinterException | IOException ex) {
            // Printer failures and file failures alike end in an error message that shows the
            // exception's text.
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(Bundle.PRINT_ERROR(ex.getMessage()), NotifyDescriptor.ERROR_MESSAGE));
        }
    }

    /** Prints the report as PostScript into a file. */
    public void printToFile(File file) throws IOException, PrinterException {
        // This looks for stream services that can turn a Printable into PostScript bytes.
        StreamPrintServiceFactory[] factories = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
                DocFlavor.SERVICE_FORMATTED.PRINTABLE, DocFlavor.BYTE_ARRAY.POSTSCRIPT.getMimeType());
        if (factories.length == 0) {
            // When there is no such service, the PrinterException is caught by print() and
            // reported like any other failure.
            throw new PrinterException("PostScript");
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // The first matching factory is used. Its service writes into the open file stream.
            StreamPrintService service = factories[0].getPrintService(out);
            PrinterJob job = PrinterJob.getPrinterJob();
            job.setJobName(title);
            job.setPrintService(service);
            job.setPrintable(this);
            job.print();
            // The service is disposed inside the try block, before the stream is closed at the end
            // of it.
            service.dispose();
        }
    }
}
