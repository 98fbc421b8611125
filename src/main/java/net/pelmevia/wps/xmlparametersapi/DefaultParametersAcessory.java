/*
 * The accessories fitted in a device's slots: the accessory definitions of the device and the
 * user's slots, kept in step with those definitions.
 */
package net.pelmevia.wps.xmlparametersapi;

import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JComponent;

import net.pelmevia.wps.xmlparametersapi.xmlclasses.acessory.UserSlots;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamAcessories;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamAcessory;

public class DefaultParametersAcessory {

    protected UserSlots userSlots;

    /** The component that edits the slots, made by the subclass that shows one. */
    protected JComponent component;

    private ParamAcessories acessories;

    public DefaultParametersAcessory() {
    }

    /** @param acessories the accessories the device accepts */
    public void load(ParamAcessories acessories) {
        this.acessories = acessories;
        if (userSlots != null) {
            checkRevision(userSlots);
        }
    }

    /** @return the user's slots, without accessories the device does not accept */
    public UserSlots store() {
        checkRevision(userSlots);
        return userSlots;
    }

    /**
     * Drops the slots that name an accessory the loaded definitions no longer hold, so a slot
     * file made for another revision of the device enables nothing unknown.
     */
    public void checkRevision(UserSlots slots) {
        if (slots != null && acessories != null) {
            Set<String> ids = acessories.getParamAcessory().stream().map(ParamAcessory::getAcessoryId).collect(Collectors.toSet());
            slots.getSlot().removeIf(slot -> !ids.contains(slot.getAcessoryId()));
        }
    }
}
