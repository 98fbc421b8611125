/*
 * The configuration of a resource's user parameters (the parameters a device leaves to the
 * application: their text, unit, limits and type), with the dialog that edits it.
 */
package net.pelmevia.wps.xmlparametersapi;

import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

import net.pelmevia.wps.xmlparametersapi.xmlclasses.configuserparameter.ConfigUserParameter;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.configuserparameter.ConfigUserParameters;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamGroup;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamParameter;

public abstract class AbstractConfigUserParameter {

    /** The units a user parameter can show; NONE leaves the unit to the text of the configuration. */
    public enum USER_PARAMETERS_UNIT_OPTIONS {
        NONE(""), SECONDS("s"), MILLISECONDS("ms"), HERTZ("Hz"), RPM("rpm"), AMPERES("A"), VOLTS("V"), PERCENT("%");

        private final String text;

        USER_PARAMETERS_UNIT_OPTIONS(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    public abstract ConfigUserParameters getConfigUserParameters();

    /** @return whether the user parameter is shown in the group */
    public abstract boolean groupFilter(ParamGroup group, ParamParameter parameter, ConfigUserParameter config);

    /** @return the configured decimal digits, or the definition's when none is configured */
    public int decimalDigits(int defDigits, Integer cfgDigits) {
        return cfgDigits == null ? defDigits : cfgDigits;
    }

    /** Listeners are told, with this object as source, when the configuration was saved. */
    public abstract void addChangeListener(ChangeListener listener);

    public abstract void load();

    public abstract void store();

    public abstract void save();

    public abstract JComponent getComponent();

    /** Selects the user parameters of these ids in the component. */
    public abstract void selectIds(String... ids);

    /** The listener is called on every edit in the component. */
    public abstract void addModifiedListener(Consumer<Object> listener);

    public abstract boolean isValid();
}
