/*
 * Adapts the PLC300 download step for this controller. The ladder-area and ASR-saving checks
 * always pass, and the ASR save always reports failure. The download dialog offers a fixed set of
 * option checkboxes.
 */
package net.pelmevia.wps.wpsresourceprojectplc.plc200;

import java.util.LinkedHashMap;

import javax.swing.JCheckBox;

import net.pelmevia.wps.wpsresourceprojectplc.plc300.DownloadDataExchange_PLC300_230;

public class DownloadDataExchange_PLC200 extends DownloadDataExchange_PLC300_230 {

    @Override
    public DownloadDataExchange_PLC200 createResourceLookup() {
        DownloadDataExchange_PLC200 resourceDownload = new DownloadDataExchange_PLC200();
        resourceDownload.setResource(resource);
        return resourceDownload;
    }

    @Override
    protected boolean verifyLadderArea() {
        return true;
    }

    @Override
    public boolean writeAsrSave() {
        // Stores false in the inherited success field as well as returning it, so code that reads
        // success later sees the same result.
        success = false;
        return success;
    }

    @Override
    public boolean verifyAsrSaving() {
        return true;
    }

    @Override
    public LinkedHashMap<String, JCheckBox> getOptionsMap() {
        // LinkedHashMap keeps insertion order, so the options iterate in the order they are put
        // below, keyed by their bundle key names.
        LinkedHashMap<String, JCheckBox> optionsMap = new LinkedHashMap<String, JCheckBox>();
        JCheckBox jcbRecipe = new JCheckBox(Bundle.ConfirmDownloadPanel_DOWNLOAD_RECIPE_INTERNAL());
        // The internal-recipe option is forced on and disabled so it cannot be unchecked; the
        // other boxes start unselected.
        jcbRecipe.setSelected(true);
        jcbRecipe.setEnabled(false);
        optionsMap.put("ConfirmDownloadPanel.STOP_RUN_AUTO", new JCheckBox(Bundle.ConfirmDownloadPanel_STOP_RUN_AUTO()));
        optionsMap.put("ConfirmDownloadPanel.SOURCE_CODE_DOWNLOAD", new JCheckBox(Bundle.ConfirmDownloadPanel_SOURCE_CODE_DOWNLOAD()));
        optionsMap.put("ConfirmDownloadPanel.INITIALIZE_VARIABLES", new JCheckBox(Bundle.ConfirmDownloadPanel_INITIALIZE_VARIABLES()));
        optionsMap.put("ConfirmDownloadPanel.DOWNLOAD_RECIPE_INTERNAL", jcbRecipe);
        return optionsMap;
    }
}
