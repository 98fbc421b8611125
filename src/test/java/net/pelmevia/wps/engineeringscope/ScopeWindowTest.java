/*
 * Opens the scope window through ScopeMenuAction, after two channels have been put into the
 * preference that ScopeSaveRestore restores. The test starts a StandInDevice with a ScopeServer on
 * top of it. It sends start and stop to the window's scope as property-change events, then checks
 * the plotted samples against the device's sine. Last, it closes the window and reads back the
 * channel set written on close. The @After method shuts the server and device down and clears the
 * preference, so no channel set carries over into the next test.
 */
package net.pelmevia.wps.engineeringscope;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.pelmevia.standin.ScopeServer;
import net.pelmevia.standin.StandInDevice;

import org.jfree.data.xy.XYSeries;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.openide.util.NbPreferences;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;

import static org.junit.Assert.*;

/**
 * The scope window as its menu action opens it: the last channel set comes back, Start plots what
 * the stand-in device's scope server samples, and closing the window stores the channel set.
 */
public class ScopeWindowTest {

    /**
     * The key that the ScopeSaveRestore module's preferences use to hold the last channel set, as
     * a JSON array.
     */
    private static final String LAST_CHANNELS = "lastChannelsConfigured";

    private StandInDevice device;
    private ScopeServer server;

    /**
     * Only the test creates server and device, so a non-null server means both have to be stopped.
     * The preference is removed whether or not the test passed.
     */
    @After
    public void stop() throws Exception {
        if (server != null) {
            server.stop();
            device.stop();
        }
        NbPreferences.forModule(ScopeSaveRestore.class).remove(LAST_CHANNELS);
    }

    /**
     * Builds one stored channel entry as JSON. The port is the one the server reports, so the
     * restored channel points at this test's server on 127.0.0.1.
     */
    private static String channel(int port, int variableId) {
        return "{\"deviceId\":1,\"deviceName\":\"PLC300\",\"deviceVersion\":\"2.10\",\"deviceAddress\":\"127.0.0.1\","
                + "\"devicePort\":" + port + ",\"variableId\":" + variableId + "}";
    }

    /**
     * Runs the menu action on the event thread, then scans the opened TopComponents for a
     * ScopeController. If several are open, the last one found is returned.
     */
    private static ScopeController openFromMenu() throws Exception {
        AtomicReference<ScopeController> opened = new AtomicReference<>();
        EventQueue.invokeAndWait(() -> {
            SystemAction.get(ScopeMenuAction.class).actionPerformed(null);
            for (TopComponent tc : TopComponent.getRegistry().getOpened()) {
                if (tc instanceof ScopeController) {
                    opened.set((ScopeController) tc);
                }
            }
        });
        assertNotNull("the menu action opens a scope window", opened.get());
        return opened.get();
    }

    @Test
    public void startPlotsTheSamplesOfTheDeviceAndCloseStoresTheChannels() throws Exception {
        device = new StandInDevice(0, List.of("PLC300", "2.10"), "");
        device.start();
        server = new ScopeServer(device, 0);
        server.start();
        // The preference is written before the window opens, so the window starts with variables 1
        // and 2 as its channels.
        NbPreferences.forModule(ScopeSaveRestore.class).put(LAST_CHANNELS,
                "[" + channel(server.getPort(), 1) + "," + channel(server.getPort(), 2) + "]");

        ScopeController scope = openFromMenu();
        List<Channel> channels = scope.getModel().getAllEnabledChannels();
        assertEquals(2, channels.size());
        // Variable 1 is the channel labelled %MW0, so channels.get(1) is %MW1.
        assertEquals("%MW0", channels.get(0).getChannelVariable().getVariableText().getText());

        // The events carry the scope panel as their source, the same as a press of the panel's
        // Start and Stop.
        scope.getScope().propertyChange(new PropertyChangeEvent(scope.getScopePanel(), "start", null, null));
        XYSeries mw1 = channels.get(1).getChannelSeries();
        // Polls for at most 50 × 100 ms, 5 s, and ends early once 256 points have been plotted.
        for (int i = 0; i < 50 && mw1.getItemCount() < 256; i++) {
            Thread.sleep(100);
        }
        scope.getScope().propertyChange(new PropertyChangeEvent(scope.getScopePanel(), "stop", null, null));
        assertTrue("two frames of 128 samples arrived", mw1.getItemCount() >= 256);
        // %MW1 is register 1 (0 here) with the stand-in's ripple of period 500 ms, one sample per ms
        for (int x : new int[]{0, 125, 200}) {
            // Worked values: x=0 gives 0, x=125 gives sin(π/2)·1000 = 1000, and x=200 gives
            // round(1000·sin(0.8π)) = 588.
            assertEquals(Math.round(1000 * Math.sin(2 * Math.PI * x / 500.0)), mw1.getY(mw1.indexOf((double) x)).doubleValue(), 0);
        }
        assertEquals(ScopePanel.ScopeStatus.STOPED, scope.getScopePanel().getStatus());

        // Clearing the key first means whatever is read after close can only have been written by
        // close.
        NbPreferences.forModule(ScopeSaveRestore.class).remove(LAST_CHANNELS);
        EventQueue.invokeAndWait(scope::close);
        JSONArray stored = new JSONArray(NbPreferences.forModule(ScopeSaveRestore.class).get(LAST_CHANNELS, "[]"));
        assertEquals(2, stored.length());
        // The stored order follows the channel order, so entry 1 is variable 2.
        assertEquals(2, stored.getJSONObject(1).getInt("variableId"));

        // editing or removing a device takes its channels out of the channel table
        EventQueue.invokeAndWait(() -> channels.forEach(scope.getScopePanel()::removeChannelTable));
    }
}
