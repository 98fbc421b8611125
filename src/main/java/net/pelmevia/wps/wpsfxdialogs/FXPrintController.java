/*
 * Prints a device dialog on one page: a title with the configuration, resource and window names,
 * the lines of the script's print action and the picture of the screen, scaled to the page width.
 */
package net.pelmevia.wps.wpsfxdialogs;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.List;

/**
 * Everything is drawn on a single page.
 */
public class FXPrintController implements Printable {

    private final List<String> lines;
    private final BufferedImage image;
    private final String title;

    public FXPrintController(List<String> lines, BufferedImage image, String project, String resource, String window) {
        this.lines = lines;
        this.image = image;
        this.title = project + " - " + resource + " - " + window;
    }

    @Override
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
        // Any index after 0 gets NO_SUCH_PAGE, which ends the job after one page.
        if (pageIndex > 0) {
            return NO_SUCH_PAGE;
        }
        Graphics2D g = (Graphics2D) graphics;
        // Moving the origin to the imageable area lets the drawing below start at 0,0 inside the
        // margins.
        g.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
        g.setFont(g.getFont().deriveFont(Font.BOLD, 12f));
        // The baseline is placed at the ascent, so the top of the title sits at the top edge.
        int y = g.getFontMetrics().getAscent();
        g.drawString(title, 0, y);
        g.setFont(g.getFont().deriveFont(Font.PLAIN, 10f));
        int step = g.getFontMetrics().getHeight();
        // This step and the one at the start of each loop pass leave a blank line after the title:
        // with ascent 10 and step 12, the title is at 10 and the first line at 34.
        y += step;
        for (String line : lines) {
            y += step;
            g.drawString(line, 0, y);
        }
        if (image != null) {
            y += step;
            double width = pageFormat.getImageableWidth();
            // The scale never enlarges the picture and fits both the page width and the height
            // left under the text; for example, a 1000-pixel-wide picture on a 500-point-wide area
            // gets 0.5, unless the remaining height needs less.
            double scale = Math.min(1, Math.min(width / image.getWidth(), (pageFormat.getImageableHeight() - y) / image.getHeight()));
            g.drawImage(image, 0, y, (int) (image.getWidth() * scale), (int) (image.getHeight() * scale), null);
        }
        return PAGE_EXISTS;
    }
}
