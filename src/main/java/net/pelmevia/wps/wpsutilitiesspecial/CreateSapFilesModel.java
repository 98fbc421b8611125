/*
 * Immutable snapshot taken by CreateSapFilesController.store. It holds the parameter and
 * application base names without extensions, since the action appends ".txt" and ".zip", along
 * with the output folder path.
 */
package net.pelmevia.wps.wpsutilitiesspecial;

public class CreateSapFilesModel {
    private final String parFileName;
    private final String appFileName;
    private final String outputFolder;
    /**
     * Taken from the current-and-voltage checkbox. When false, the action leaves out every
     * parameter marked as depending on the model.
     */
    private final boolean dependsOnModel;

    public CreateSapFilesModel(String parFileName, String appFileName, String outputFolder, boolean dependsOnModel) {
        this.parFileName = parFileName;
        this.appFileName = appFileName;
        this.outputFolder = outputFolder;
        this.dependsOnModel = dependsOnModel;
    }

    public String getParFileName() {
        return parFileName;
    }

    public String getAppFileName() {
        return appFileName;
    }

    public String getOutputFolder() {
        return outputFolder;
    }

    public boolean isDependsOnModel() {
        return dependsOnModel;
    }
    
}
