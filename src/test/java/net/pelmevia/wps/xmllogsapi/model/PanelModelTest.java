/*
 * Fills a fault history panel with two variable descriptions, one failure description and one log
 * record, and works it through its two combo boxes on the event thread. The log's id links it to
 * the failure text shown in the record combo. Choosing the record shows the STS value as binary,
 * and choosing CUR builds two charts, one from each interval's samples. The helpers build LogInfo
 * entries, find a chart's dataset by title, and collect components of a type in a depth-first
 * order that the combo indexes depend on.
 */
package net.pelmevia.wps.xmllogsapi.model;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import net.pelmevia.wps.xmllogsapi.xmlclasses.Log;
import net.pelmevia.wps.xmllogsapi.xmlclasses.LogInfo;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The fault history panel: choosing a record shows its snapshot values, and choosing one of its
 * recorded variables draws the detail and standard charts from the samples of each interval.
 */
public class PanelModelTest {

    @Test
    public void aChosenRecordShowsItsValuesAndChartsOfItsCurve() throws Exception {
        // The whole test runs on the event thread, because the panel creates and updates Swing
        // components.
        EventQueue.invokeAndWait(() -> {
            PanelModel panel = new PanelModel();
            panel.addVarDescription("CUR", "A", 0L, 2000L, 1, "Motor current", 0);
            // STS is described with 8 as its last argument, and its value 5 is expected to be
            // shown as the eight-digit binary "00000101".
            panel.addVarDescription("STS", "", 0L, 0L, 0, "Status word", 8);
            panel.addFailure("7", "Overcurrent");
            Log log = new Log();
            // The id "7" matches the failure added above, which gives the record its
            // "(Overcurrent)" text.
            log.setId("7");
            log.setDate("2026-12-01 10:00");
            log.setType("F");
            log.getLogInfo().add(info("STS", 0, (short) 5));
            // Two CUR entries with different intervals, 10 and 1000, feed the detail and standard
            // charts respectively.
            log.getLogInfo().add(info("CUR", 10, (short) 100, (short) 150, (short) 120));
            log.getLogInfo().add(info("CUR", 1000, (short) 90, (short) 95));
            // An entry with no values is included among the record's entries.
            log.getLogInfo().add(info("EMPTY", 0));
            panel.addLog(log);

            List<JComboBox> combos = all(panel, JComboBox.class);
            // The record combo comes before the variable combo in the depth-first order of all().
            JComboBox records = combos.get(0);
            JComboBox variables = combos.get(1);
            assertEquals("2026-12-01 10:00 (Overcurrent)", records.getItemAt(1));
            records.setSelectedIndex(1);
            assertTrue(all(panel, JLabel.class).stream().anyMatch(l -> "00000101".equals(l.getText())));
            assertEquals("CUR - Motor current", variables.getItemAt(1));

            // Choosing a variable builds two charts, titled "Detail" and "Standard".
            variables.setSelectedIndex(1);
            List<ChartPanel> charts = all(panel, ChartPanel.class);
            assertEquals(2, charts.size());
            XYDataset detail = dataset(charts, "Detail");
            assertEquals(3, detail.getItemCount(0));
            // Three samples at interval 10 give x values of 0, 10 and 20, so item 2 lies at x =
            // 20.
            assertEquals(20.0, detail.getXValue(0, 2), 0.0);
            // The stored sample 150 is expected as 15.0, a value divided by ten.
            assertEquals(15.0, detail.getYValue(0, 1), 1e-9);
            XYDataset standard = dataset(charts, "Standard");
            assertEquals(2, standard.getItemCount(0));
            // Two samples at interval 1000 lie at x = 0 and 1000.
            assertEquals(1000.0, standard.getXValue(0, 1), 0.0);
        });
    }

    /**
     * Builds an entry with a name, an interval and the given samples in order, and no samples
     * gives an empty list.
     */
    private static LogInfo info(String name, int interval, short... values) {
        LogInfo info = new LogInfo();
        info.setName(name);
        info.setInterval(interval);
        for (short value : values) {
            info.getLogValue().add(value);
        }
        return info;
    }

    /**
     * Returns the first dataset of the chart with the given title, and fails the test if no chart
     * has that title.
     */
    private static XYDataset dataset(List<ChartPanel> charts, String title) {
        for (ChartPanel chart : charts) {
            if (title.equals(chart.getChart().getTitle().getText())) {
                XYPlot plot = chart.getChart().getXYPlot();
                return plot.getDataset(0);
            }
        }
        throw new AssertionError("no chart " + title);
    }

    /**
     * Walks the tree depth-first in component order, adding a match before searching inside it, so
     * the list order follows the layout order.
     */
    private static <T> List<T> all(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }
}
