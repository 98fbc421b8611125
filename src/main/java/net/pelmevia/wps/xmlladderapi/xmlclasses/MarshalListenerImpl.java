/*
 * Marshaller listener whose before and after hooks do nothing for each marshalled object.
 */
package net.pelmevia.wps.xmlladderapi.xmlclasses;

import javax.xml.bind.Marshaller;

public class MarshalListenerImpl extends Marshaller.Listener {

    @Override
    public void beforeMarshal(Object source) {

    }

    @Override
    public void afterMarshal(Object source) {

    }
}
