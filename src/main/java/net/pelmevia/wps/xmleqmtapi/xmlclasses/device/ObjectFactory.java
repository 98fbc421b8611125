/*
 * JAXB registry of the device descriptor classes; each factory method returns a fresh empty
 * object.
 */
package net.pelmevia.wps.xmleqmtapi.xmlclasses.device;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public Device createDevice() {
        return new Device();
    }

    public Range createRange() {
        return new Range();
    }

    public Range.Rdirecttype createRangeRdirecttype() {
        return new Range.Rdirecttype();
    }

    public Range.Modbus createRangeModbus() {
        return new Range.Modbus();
    }
}
