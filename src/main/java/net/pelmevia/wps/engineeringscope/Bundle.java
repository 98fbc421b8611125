/*
 * Supplies localized text for the scope package. Each static method looks up one fixed key in the
 * resource bundle that NbBundle resolves for the Bundle class's package and returns the text for
 * the current locale. Callers such as ChannelProvider's status enum call these methods instead of
 * writing the text inline, so all wording lives in the properties file under the same keys. Only
 * Scope_disconnection takes an argument; every other method returns the stored text unchanged.
 */
package net.pelmevia.wps.engineeringscope;

import org.openide.util.NbBundle;

/**
 * Package-private holder of lookup methods. Each method name mirrors its key, with the dots turned
 * into underscores: key ChannelTableModel.ADDRESS is read by ChannelTableModel_ADDRESS(). Renaming
 * a key in the properties file requires renaming the matching method, and the reverse.
 */
class Bundle {

    /**
     * The lookup happens on every call, not when the class loads, so the text follows the locale
     * in effect at that moment. A key missing from the bundle makes NbBundle.getMessage throw
     * MissingResourceException only when that text is first requested, not at startup.
     */
    static String CTL_ScopeAction() {
        return NbBundle.getMessage(Bundle.class, "CTL_ScopeAction");
    }
    static String CTL_ScopeTopComponent() {
        return NbBundle.getMessage(Bundle.class, "CTL_ScopeTopComponent");
    }
    static String ChannelTableModel_ADDRESS() {
        return NbBundle.getMessage(Bundle.class, "ChannelTableModel.ADDRESS");
    }
    static String ChannelTableModel_AUTO_SCALE() {
        return NbBundle.getMessage(Bundle.class, "ChannelTableModel.AUTO_SCALE");
    }
    static String ChannelTableModel_AXIS_VISIBLE() {
        return NbBundle.getMessage(Bundle.class, "ChannelTableModel.AXIS_VISIBLE");
    }
    static String ChannelTableModel_COLOR() {
        return NbBundle.getMessage(Bundle.class, "ChannelTableModel.COLOR");
    }
    static String ChannelTableModel_DELTA() {
        return NbBundle.getMessage(Bundle.class, "ChannelTableModel.DELTA");
    }
    static String ChannelTableModel_DEVICE() {
        return NbBundle.getMessage(Bundle.class, "ChannelTableModel.DEVICE");
    }
    static String ChannelTableModel_MAXIMUM() {
        return NbBundle.getMessage(Bundle.class, "ChannelTableModel.MAXIMUM");
    }
    static String ChannelTableModel_MINIMUM() {
        return NbBundle.getMessage(Bundle.class, "ChannelTableModel.MINIMUM");
    }
    static String ChannelTableModel_NUMBER() {
        return NbBundle.getMessage(Bundle.class, "ChannelTableModel.NUMBER");
    }
    static String ChannelTableModel_OFFSET() {
        return NbBundle.getMessage(Bundle.class, "ChannelTableModel.OFFSET");
    }
    static String ChannelTableModel_POINT_A() {
        return NbBundle.getMessage(Bundle.class, "ChannelTableModel.POINT_A");
    }
    static String ChannelTableModel_POINT_B() {
        return NbBundle.getMessage(Bundle.class, "ChannelTableModel.POINT_B");
    }
    static String ChannelTableModel_SCALE() {
        return NbBundle.getMessage(Bundle.class, "ChannelTableModel.SCALE");
    }
    static String ChannelTableModel_STATUS() {
        return NbBundle.getMessage(Bundle.class, "ChannelTableModel.STATUS");
    }
    static String ChannelTableModel_UNIT() {
        return NbBundle.getMessage(Bundle.class, "ChannelTableModel.UNIT");
    }
    static String ChannelTableModel_VARIABLE() {
        return NbBundle.getMessage(Bundle.class, "ChannelTableModel.VARIABLE");
    }
    static String ChannelTableModel_VISIBLE() {
        return NbBundle.getMessage(Bundle.class, "ChannelTableModel.VISIBLE");
    }
    /**
     * The DeviceTableModel keys are lower-case (id, unit, variable), while the ChannelTableModel
     * keys are upper-case. Key lookup is case-sensitive, so each method's string must match the
     * properties entry exactly.
     */
    static String DeviceTableModel_id() {
        return NbBundle.getMessage(Bundle.class, "DeviceTableModel.id");
    }
    static String DeviceTableModel_unit() {
        return NbBundle.getMessage(Bundle.class, "DeviceTableModel.unit");
    }
    static String DeviceTableModel_variable() {
        return NbBundle.getMessage(Bundle.class, "DeviceTableModel.variable");
    }
    static String HINT_ScopeTopComponent() {
        return NbBundle.getMessage(Bundle.class, "HINT_ScopeTopComponent");
    }
    /**
     * These three keys feed ChannelProvider.MONITORING_VARIABLE_STATUS, which reads them once when
     * that enum is initialized. From then on their text stays fixed, even if the locale later
     * changes.
     */
    static String MONITORING_VARIABLE_READ_FAILURE() {
        return NbBundle.getMessage(Bundle.class, "MONITORING_VARIABLE_READ_FAILURE");
    }
    static String MONITORING_VARIABLE_STATUS_DEVICE() {
        return NbBundle.getMessage(Bundle.class, "MONITORING_VARIABLE_STATUS_DEVICE");
    }
    static String MONITORING_VARIABLE_STATUS_OK() {
        return NbBundle.getMessage(Bundle.class, "MONITORING_VARIABLE_STATUS_OK");
    }
    static String ScopeController_devicePanelTitle() {
        return NbBundle.getMessage(Bundle.class, "ScopeController.devicePanelTitle");
    }
    static String ScopeController_editDeviceTitle() {
        return NbBundle.getMessage(Bundle.class, "ScopeController.editDeviceTitle");
    }
    static String ScopeController_removeDeviceTitle() {
        return NbBundle.getMessage(Bundle.class, "ScopeController.removeDeviceTitle");
    }
    static String ScopeController_samplingChangeMsgAlert() {
        return NbBundle.getMessage(Bundle.class, "ScopeController.samplingChangeMsgAlert");
    }
    static String ScopeController_samplingChangeTitle() {
        return NbBundle.getMessage(Bundle.class, "ScopeController.samplingChangeTitle");
    }
    static String ScopeFile_invalidFile() {
        return NbBundle.getMessage(Bundle.class, "ScopeFile.invalidFile");
    }
    static String ScopeMenuAction_name() {
        return NbBundle.getMessage(Bundle.class, "ScopeMenuAction.name");
    }
    static String ScopePanel_btnAddDevice_toolTipText() {
        return NbBundle.getMessage(Bundle.class, "ScopePanel.btnAddDevice.toolTipText");
    }
    static String ScopePanel_btnEditDevice_toolTipText() {
        return NbBundle.getMessage(Bundle.class, "ScopePanel.btnEditDevice.toolTipText");
    }
    static String ScopePanel_btnErase_toolTipText() {
        return NbBundle.getMessage(Bundle.class, "ScopePanel.btnErase.toolTipText");
    }
    static String ScopePanel_btnExport_toolTipText() {
        return NbBundle.getMessage(Bundle.class, "ScopePanel.btnExport.toolTipText");
    }
    static String ScopePanel_btnFitAuto_toolTipText() {
        return NbBundle.getMessage(Bundle.class, "ScopePanel.btnFitAuto.toolTipText");
    }
    static String ScopePanel_btnFitRange_toolTipText() {
        return NbBundle.getMessage(Bundle.class, "ScopePanel.btnFitRange.toolTipText");
    }
    static String ScopePanel_btnForward_toolTipText() {
        return NbBundle.getMessage(Bundle.class, "ScopePanel.btnForward.toolTipText");
    }
    static String ScopePanel_btnImport_toolTipText() {
        return NbBundle.getMessage(Bundle.class, "ScopePanel.btnImport.toolTipText");
    }
    static String ScopePanel_btnMeasuringDual_toolTipText() {
        return NbBundle.getMessage(Bundle.class, "ScopePanel.btnMeasuringDual.toolTipText");
    }
    static String ScopePanel_btnMeasuring_toolTipText() {
        return NbBundle.getMessage(Bundle.class, "ScopePanel.btnMeasuring.toolTipText");
    }
    static String ScopePanel_btnPause_toolTipText() {
        return NbBundle.getMessage(Bundle.class, "ScopePanel.btnPause.toolTipText");
    }
    static String ScopePanel_btnRemoveDevice_toolTipText() {
        return NbBundle.getMessage(Bundle.class, "ScopePanel.btnRemoveDevice.toolTipText");
    }
    static String ScopePanel_btnStart_toolTipText() {
        return NbBundle.getMessage(Bundle.class, "ScopePanel.btnStart.toolTipText");
    }
    static String ScopePanel_btnStop_toolTipText() {
        return NbBundle.getMessage(Bundle.class, "ScopePanel.btnStop.toolTipText");
    }
    static String ScopePanel_btnZoomIn_toolTipText() {
        return NbBundle.getMessage(Bundle.class, "ScopePanel.btnZoomIn.toolTipText");
    }
    static String ScopePanel_btnZoomOut_toolTipText() {
        return NbBundle.getMessage(Bundle.class, "ScopePanel.btnZoomOut.toolTipText");
    }
    /**
     * The only parameterized lookup. The value is passed as a message argument, so the bundle text
     * can place it with a {0} placeholder, which MessageFormat then formats. A null value is
     * rendered as the text null.
     */
    static String Scope_disconnection(Object value) {
        return NbBundle.getMessage(Bundle.class, "Scope.disconnection", value);
    }
    /**
     * The class holds only static lookups, so the constructor is private and no instance is ever
     * created.
     */
    private Bundle() {
    }
}
