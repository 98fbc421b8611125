/*
 * What the scope knows of one device: its identity, where its scope server listens, the scope
 * variables it offers and those chosen, and the channels built from them.
 */
package net.pelmevia.wps.engineeringscope;

import java.util.List;

import net.pelmevia.wps.engineeringscope.xmlclasses.ScopeVariable;

public interface DeviceProvider {

    List<Channel> getChannels();

    List<Channel> getEnabledChannels();

    int getTcpPort();

    String getAddress();

    List<ScopeVariable> getVariableList();

    List<ScopeVariable> getSelectedVariableList();

    String getName();

    String getVersion();

    int getDeviceId();

    void updateNumberOfSamples(double samples);

    double getNumberOfSamples();
}
