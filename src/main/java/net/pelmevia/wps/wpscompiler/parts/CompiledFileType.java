/*
 * The kinds of image the variables compiler writes for the linkers, each with the extension of its
 * file: global variables by area (retain, initialised volatile, parameters, system, I/O, network),
 * the three images of a POU instance's locals (retain, zero-initialised, initialised volatile),
 * the constants of a POU and the table of a POU's inner parameters.
 */
package net.pelmevia.wps.wpscompiler.parts;

public class CompiledFileType {

    public enum FileType {
        VAR_RETAIN_GLOBAL(".vrg"),
        VAR_VOLINIT_GLOBAL(".vig"),
        VAR_PARAMETER(".vpg"),
        VAR_SYSTEM(".vsg"),
        VAR_GLOBAL_IO(".vio"),
        VAR_GLOBAL_NETWORK(".vng"),
        VAR_RETAIN_POUINST(".vri"),
        VAR_VOL0_POUINST(".v0i"),
        VAR_VOLINIT_POUINST(".vii"),
        LDD_CONSTANTS(".lc"),
        POU_PARAMINNER(".ppi");

        private final String extension;

        FileType(String extension) {
            this.extension = extension;
        }

        public String getExtension() {
            return extension;
        }
    }
}
