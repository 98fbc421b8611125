/*
 * Holds one device's identity, its connection data (address and TCP port), its available and
 * selected scope variables, and a fixed-size list of Channel objects built from the selection.
 * createChannels fills maxNumberOfChannels slots. The first slots are bound to selected variables
 * and enabled, and the rest get disabled placeholders. updateChannels rebuilds the list after the
 * selected list changes. The sample count is stored and read back through updateNumberOfSamples
 * and getNumberOfSamples.
 */
package net.pelmevia.wps.engineeringscope;

import java.util.ArrayList;
import java.util.List;

import net.pelmevia.wps.engineeringscope.xmlclasses.ScopeVariable;
import net.pelmevia.wps.xmleqmtapi.xmlclasses.initialvariable.VariableText;

public class Device implements DeviceProvider {

    private final List<ScopeVariable> variableList;
    private final String name;
    private final String version;
    private final int maxNumberOfChannels;
    private final int deviceId;
    private int samplingRate;
    private final String address;
    private final int tcpPort;
    private final List<ScopeVariable> selectedVariableList;
    /**
     * Not final because updateChannels replaces it with a new list.
     */
    private List<Channel> deviceChannels;
    private double numberOfSamples;

    public Device(int deviceId, String name, String version, String address, int tcpPort, int maxNumberOfChannels, List<ScopeVariable> variableList, List<ScopeVariable> selectedVariableList) {
        this.deviceId = deviceId;
        this.variableList = variableList;
        this.selectedVariableList = selectedVariableList;
        this.address = address;
        this.name = name;
        this.tcpPort = tcpPort;
        this.version = version;
        this.maxNumberOfChannels = maxNumberOfChannels;
        // Must run after the other fields are set, because createChannels reads
        // maxNumberOfChannels, selectedVariableList, deviceId, name and address.
        deviceChannels = createChannels();
        numberOfSamples = 0;

    }

    public void updateChannels() {
        // Clearing the old list first empties any list that getChannels returned earlier rather
        // than leaving it stale. The rebuild reads selectedVariableList, which is the caller's
        // list held by reference, so changes made to it there are picked up.
        deviceChannels.clear();
        deviceChannels = createChannels();
    }

    private List<Channel> createChannels() {
        // For example, with maxNumberOfChannels 4 and two selected variables, channels 0 and 1 are
        // enabled and bound to those variables, while channels 2 and 3 are disabled placeholders.
        List<Channel> channels = new ArrayList<>();

        for (int i = 0; i < maxNumberOfChannels; i++) {
            Channel newChannel;
            // Selected variables beyond maxNumberOfChannels never get a channel.
            if (i < selectedVariableList.size()) {
                newChannel = new Channel(i, deviceId, name, address, selectedVariableList.get(i));
                newChannel.setChannelEnable(true);
            } else {
                // Channel slots without a selected variable get an empty placeholder and stay disabled
                ScopeVariable scopeVariableDisable = new ScopeVariable();
                VariableText variableText = new VariableText();
                variableText.setText("");
                scopeVariableDisable.setVariableText(variableText);
                scopeVariableDisable.setDatatype(ChannelProvider.Types.DINT.toString());
                scopeVariableDisable.setDecimalDigits(0);
                scopeVariableDisable.setId(0);
                scopeVariableDisable.setIndex(0);
                scopeVariableDisable.setProcessor(0);
                scopeVariableDisable.setUnit("");

                newChannel = new Channel(i, deviceId, name, address, scopeVariableDisable);
                newChannel.setChannelEnable(false);
            }
            channels.add(newChannel);
        }

        return channels;
    }

    @Override
    public List<Channel> getChannels() {
        // Returns the internal list itself, so callers share it and see the clear done by
        // updateChannels.
        return deviceChannels;
    }

    @Override
    public List<Channel> getEnabledChannels() {
        // Builds a new list on each call, keeping channel-number order.
        List<Channel> channels = new ArrayList<>();

        deviceChannels.stream().filter((channel) -> (channel.isChannelEnable())).forEachOrdered((channel) -> {
            channels.add(channel);
        });

        return channels;
    }

    @Override
    public int getTcpPort() {
        return tcpPort;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public List<ScopeVariable> getVariableList() {
        return variableList;
    }

    @Override
    public List<ScopeVariable> getSelectedVariableList() {
        return selectedVariableList;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public int getDeviceId() {
        return deviceId;
    }

    @Override
    public void updateNumberOfSamples(double samples) {
        numberOfSamples = samples;
    }

    @Override
    public double getNumberOfSamples() {
        return numberOfSamples;
    }

}
