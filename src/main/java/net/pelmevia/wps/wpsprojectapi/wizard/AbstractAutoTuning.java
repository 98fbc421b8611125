/*
 * The auto-tuning step that a device adds to the new-resource wizard after its start-up step. The
 * device registers its step in its catalogue folder, where the wizard looks it up; the subclass is
 * the wizard panel and runs the tuning on the connected device. The result of the last run is
 * kept.
 */
package net.pelmevia.wps.wpsprojectapi.wizard;

public abstract class AbstractAutoTuning {

    private boolean autoTuningStatus;

    /**
     * Runs the auto-tuning and keeps its result.
     */
    public void startAutoTuning() {
        autoTuningStatus = runAutoTuning();
    }

    /**
     * @return {@code true} if the last auto-tuning run succeeded; {@code false} before any run
     */
    public boolean getAutoTuningStatus() {
        return autoTuningStatus;
    }

    /**
     * Runs the auto-tuning on the device.
     *
     * @return {@code true} if it succeeded
     */
    public abstract boolean runAutoTuning();

}
