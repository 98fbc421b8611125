/*
 * A compile step that cannot go on. The exception carries the analiser that holds the step's
 * messages; the constructors with a code make a new analiser that holds just that message.
 */
package net.pelmevia.wps.wpscompilerapi.analiser;

public class WpsCompilerException extends Exception {

    public final CompilationAnaliser analiser;

    public WpsCompilerException(CompilationAnaliser analiser) {
        this.analiser = analiser;
    }

    public WpsCompilerException(CompilationAnaliser.Code code, String... arguments) {
        this(null, code, arguments);
    }

    public WpsCompilerException(OutputLinkProvider link, CompilationAnaliser.Code code, String[] arguments) {
        analiser = new CompilationAnaliser();
        analiser.add(link, code, arguments);
    }
}
