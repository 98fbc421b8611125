/*
 * The MQTT settings of a resource, kept in its properties folder; the linker hands it to the
 * variables link.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.mqtt.controller;

import org.openide.filesystems.FileObject;

public class MqttController {

    private final FileObject propertiesFolder;

    public MqttController(FileObject propertiesFolder) {
        this.propertiesFolder = propertiesFolder;
    }
}
