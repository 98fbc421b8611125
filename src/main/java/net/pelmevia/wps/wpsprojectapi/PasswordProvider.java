package net.pelmevia.wps.wpsprojectapi;

/**
 * Provides a password dialog.
 */
public interface PasswordProvider {

    /**
     * Shows the password dialog.
     */
    public boolean showPasswordDialog();
}
