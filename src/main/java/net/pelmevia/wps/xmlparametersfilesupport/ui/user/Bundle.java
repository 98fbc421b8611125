/*
 * Localized text accessors for the user parameter editor UI: each static method returns the entry
 * with the same key from this package's resource bundle through NbBundle.getMessage, passing its
 * arguments in for placeholder substitution. A key that is missing from the bundle raises
 * MissingResourceException at the call, not at class load. Messages that take arguments go through
 * MessageFormat, so a literal single quote in those texts must be doubled in the bundle, while the
 * texts with no arguments are returned exactly as written.
 */
package net.pelmevia.wps.xmlparametersfilesupport.ui.user;

import org.openide.util.NbBundle;

/**
 * Package-private, so only classes in the ui.user package can use these accessors.
 */
class Bundle {

    static String BOOL_WITH_DECIMAL_DIGITS() {
        return NbBundle.getMessage(Bundle.class, "BOOL_WITH_DECIMAL_DIGITS");
    }

    static String BOOL_WITH_UNIT() {
        return NbBundle.getMessage(Bundle.class, "BOOL_WITH_UNIT");
    }

    static String CONFIG_USER_PARAMETER() {
        return NbBundle.getMessage(Bundle.class, "CONFIG_USER_PARAMETER");
    }

    /**
     * The lower limit fills placeholder {0} and the upper limit fills {1}, so swapping the
     * arguments swaps the numbers in the shown text.
     */
    static String DEFAULT_SIZE(Object lower_size_limit, Object upper_size_limit) {
        return NbBundle.getMessage(Bundle.class, "DEFAULT_SIZE", lower_size_limit, upper_size_limit);
    }

    static String EDIT_DIALOG() {
        return NbBundle.getMessage(Bundle.class, "EDIT_DIALOG");
    }

    static String EDIT_POPUP() {
        return NbBundle.getMessage(Bundle.class, "EDIT_POPUP");
    }

    /**
     * The encoding name is substituted as {0}; any object is accepted and formatted by
     * MessageFormat.
     */
    static String ENCODE_ERROR(Object encoding_name) {
        return NbBundle.getMessage(Bundle.class, "ENCODE_ERROR", encoding_name);
    }

    static String EXPORT_TABLE() {
        return NbBundle.getMessage(Bundle.class, "EXPORT_TABLE");
    }

    static String FACTORY_SETTINGS() {
        return NbBundle.getMessage(Bundle.class, "FACTORY_SETTINGS");
    }

    static String FUNCTION() {
        return NbBundle.getMessage(Bundle.class, "FUNCTION");
    }

    /**
     * The description size limit fills {0}; numbers are formatted by MessageFormat, so 1000 shows
     * as 1,000 in an English locale.
     */
    static String FUNCTION_SIZE(Object description_size_limit) {
        return NbBundle.getMessage(Bundle.class, "FUNCTION_SIZE", description_size_limit);
    }

    static String HEADER_TOOLTIP() {
        return NbBundle.getMessage(Bundle.class, "HEADER_TOOLTIP");
    }

    static String HEX_WITH_DECIMAL_DIGITS() {
        return NbBundle.getMessage(Bundle.class, "HEX_WITH_DECIMAL_DIGITS");
    }

    static String HEX_WITH_UNIT() {
        return NbBundle.getMessage(Bundle.class, "HEX_WITH_UNIT");
    }

    static String HIDE_GROUP() {
        return NbBundle.getMessage(Bundle.class, "HIDE_GROUP");
    }

    static String HIDE_PARAMETER() {
        return NbBundle.getMessage(Bundle.class, "HIDE_PARAMETER");
    }

    static String HIDE_UNHIDE_PARAMETERS() {
        return NbBundle.getMessage(Bundle.class, "HIDE_UNHIDE_PARAMETERS");
    }

    static String INVALID_NUMBER_FORMAT() {
        return NbBundle.getMessage(Bundle.class, "INVALID_NUMBER_FORMAT");
    }

    static String MAXIMUM() {
        return NbBundle.getMessage(Bundle.class, "MAXIMUM");
    }

    /**
     * The upper size limit fills {0}.
     */
    static String MAXIMUM_GREATER_SIZE(Object upper_size_limit) {
        return NbBundle.getMessage(Bundle.class, "MAXIMUM_GREATER_SIZE", upper_size_limit);
    }

    /**
     * The upper size limit fills {0}.
     */
    static String MAXIMUM_LESS_SIZE(Object upper_size_limit) {
        return NbBundle.getMessage(Bundle.class, "MAXIMUM_LESS_SIZE", upper_size_limit);
    }

    static String MINIMUM() {
        return NbBundle.getMessage(Bundle.class, "MINIMUM");
    }

    /**
     * The lower size limit fills {0}.
     */
    static String MINIMUM_GREATER_SIZE(Object lower_size_limit) {
        return NbBundle.getMessage(Bundle.class, "MINIMUM_GREATER_SIZE", lower_size_limit);
    }

    /**
     * The value passed in fills {0}; the caller decides which limit is shown.
     */
    static String MINIMUM_LESS_SIZE(Object upper_size_limit) {
        return NbBundle.getMessage(Bundle.class, "MINIMUM_LESS_SIZE", upper_size_limit);
    }

    static String MONITORED() {
        return NbBundle.getMessage(Bundle.class, "MONITORED");
    }

    static String NUMBER() {
        return NbBundle.getMessage(Bundle.class, "NUMBER");
    }

    static String READ_GROUP() {
        return NbBundle.getMessage(Bundle.class, "READ_GROUP");
    }

    static String READ_PARAMETER() {
        return NbBundle.getMessage(Bundle.class, "READ_PARAMETER");
    }

    static String READ_TABLE() {
        return NbBundle.getMessage(Bundle.class, "READ_TABLE");
    }

    static String REAL_WITH_DECIMAL_DIGITS() {
        return NbBundle.getMessage(Bundle.class, "REAL_WITH_DECIMAL_DIGITS");
    }

    static String SEARCH_LABEL() {
        return NbBundle.getMessage(Bundle.class, "SEARCH_LABEL");
    }

    static String SEARCH_PARAMETER() {
        return NbBundle.getMessage(Bundle.class, "SEARCH_PARAMETER");
    }

    static String SELECT_GROUPS() {
        return NbBundle.getMessage(Bundle.class, "SELECT_GROUPS");
    }

    static String SELECT_PARAMETERS() {
        return NbBundle.getMessage(Bundle.class, "SELECT_PARAMETERS");
    }

    static String TYPE() {
        return NbBundle.getMessage(Bundle.class, "TYPE");
    }

    static String UNHIDE_GROUP() {
        return NbBundle.getMessage(Bundle.class, "UNHIDE_GROUP");
    }

    static String UNHIDE_PARAMETER() {
        return NbBundle.getMessage(Bundle.class, "UNHIDE_PARAMETER");
    }

    static String UNIT() {
        return NbBundle.getMessage(Bundle.class, "UNIT");
    }

    /**
     * The unit size limit fills {0}, formatted in the same way as the other size messages.
     */
    static String UNIT_SIZE(Object unit_size_limit) {
        return NbBundle.getMessage(Bundle.class, "UNIT_SIZE", unit_size_limit);
    }

    static String USER() {
        return NbBundle.getMessage(Bundle.class, "USER");
    }

    static String WRITE_GROUP() {
        return NbBundle.getMessage(Bundle.class, "WRITE_GROUP");
    }

    static String WRITE_PARAMETER() {
        return NbBundle.getMessage(Bundle.class, "WRITE_PARAMETER");
    }

    static String WRITE_TABLE() {
        return NbBundle.getMessage(Bundle.class, "WRITE_TABLE");
    }

    /**
     * The private constructor prevents instances, because every member is a static accessor.
     */
    private Bundle() {
    }
}
