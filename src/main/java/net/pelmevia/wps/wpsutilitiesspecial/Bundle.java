/*
 * Static accessors that return localized messages through NbBundle, with each key looked up in the
 * resource bundle of this class's package. Callers use a method instead of a raw key string. Where
 * a key contains a dot, the method name has an underscore in its place. The class only groups
 * these methods, and the private constructor keeps it from being instantiated.
 */
package net.pelmevia.wps.wpsutilitiesspecial;

import org.openide.util.NbBundle;

/**
 * Internationalization Bundle Helper
 */
@SuppressWarnings("all")
class Bundle {

    /**
     * Returns the message stored under the key that matches the method name; a key missing from
     * the bundle is not handled here but is left to NbBundle.
     */
    static String CTL_CreateSapFiles() {
        return NbBundle.getMessage(Bundle.class, "CTL_CreateSapFiles");
    }
    /**
     * Used as the title of the modal motor characteristics dialog.
     */
    static String CTL_MotorCharacteristicsAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_MotorCharacteristicsAction");
    }
    /**
     * Used as the text of the OK/Cancel confirmation that asks whether to build the resource
     * before creating the SAP files. The key name is used exactly as written.
     */
    static String DowloadAllAction_nd_edit() {
        return NbBundle.getMessage(Bundle.class, "DowloadAllAction_nd_edit");
    }
    /**
     * This method and the ones after it read keys qualified with the
     * MotorCharacteristicsController prefix and a dot, so every key is spelled out in full in the
     * call rather than derived from the method name.
     */
    static String MotorCharacteristicsController_INFO() {
        return NbBundle.getMessage(Bundle.class, "MotorCharacteristicsController.INFO");
    }
    static String MotorCharacteristicsController_MOTOR_CURRENT() {
        return NbBundle.getMessage(Bundle.class, "MotorCharacteristicsController.MOTOR_CURRENT");
    }
    static String MotorCharacteristicsController_MOTOR_DESCRIPTION() {
        return NbBundle.getMessage(Bundle.class, "MotorCharacteristicsController.MOTOR_DESCRIPTION");
    }
    static String MotorCharacteristicsController_MOTOR_EFFICIENCY() {
        return NbBundle.getMessage(Bundle.class, "MotorCharacteristicsController.MOTOR_EFFICIENCY");
    }
    static String MotorCharacteristicsController_MOTOR_FRAME() {
        return NbBundle.getMessage(Bundle.class, "MotorCharacteristicsController.MOTOR_FRAME");
    }
    static String MotorCharacteristicsController_MOTOR_FREQUENCY() {
        return NbBundle.getMessage(Bundle.class, "MotorCharacteristicsController.MOTOR_FREQUENCY");
    }
    static String MotorCharacteristicsController_MOTOR_INSULATION_CLASS() {
        return NbBundle.getMessage(Bundle.class, "MotorCharacteristicsController.MOTOR_INSULATION_CLASS");
    }
    static String MotorCharacteristicsController_MOTOR_LINE() {
        return NbBundle.getMessage(Bundle.class, "MotorCharacteristicsController.MOTOR_LINE");
    }
    static String MotorCharacteristicsController_MOTOR_MANUFACTURER() {
        return NbBundle.getMessage(Bundle.class, "MotorCharacteristicsController.MOTOR_MANUFACTURER");
    }
    static String MotorCharacteristicsController_MOTOR_POWER() {
        return NbBundle.getMessage(Bundle.class, "MotorCharacteristicsController.MOTOR_POWER");
    }
    static String MotorCharacteristicsController_MOTOR_POWER_FACTOR() {
        return NbBundle.getMessage(Bundle.class, "MotorCharacteristicsController.MOTOR_POWER_FACTOR");
    }
    static String MotorCharacteristicsController_MOTOR_SN() {
        return NbBundle.getMessage(Bundle.class, "MotorCharacteristicsController.MOTOR_SN");
    }
    static String MotorCharacteristicsController_MOTOR_SPEED() {
        return NbBundle.getMessage(Bundle.class, "MotorCharacteristicsController.MOTOR_SPEED");
    }
    static String MotorCharacteristicsController_MOTOR_VENTILATION() {
        return NbBundle.getMessage(Bundle.class, "MotorCharacteristicsController.MOTOR_VENTILATION");
    }
    static String MotorCharacteristicsController_MOTOR_VOLTAGE() {
        return NbBundle.getMessage(Bundle.class, "MotorCharacteristicsController.MOTOR_VOLTAGE");
    }
    static String MotorCharacteristicsController_SEARCHING() {
        return NbBundle.getMessage(Bundle.class, "MotorCharacteristicsController.SEARCHING");
    }

    /**
     * Private so that the class is never instantiated; every member is static.
     */
    private Bundle() {
    }
}
