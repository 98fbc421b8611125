/*
 * A device with a memory card.
 */
package net.pelmevia.wps.wpscommunicationsupport;

public interface SDCardProvider {

    boolean isSDCardPresent();

    int getEquipmentNumber();
}
