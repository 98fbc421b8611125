/*
 * Writes the log events compiled by WpsCompilerLogEvents to logEvents.lgevs in the resource's work
 * folder, which the linker puts into ladder.bin (below the R6 layout). No log event gives the
 * image of an empty list.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts;

import java.io.IOException;
import java.io.OutputStream;

import net.pelmevia.wps.wpscompilerapi.analiser.CompilationAnaliser;
import net.pelmevia.wps.wpscompilerapi.analiser.WpsCompilerException;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsutilities.Log;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

public class WpsLinkerLogEvents {

    public static final String LOGEVENTS_FILE_NAME = "logEvents.lgevs";

    private final Resource resource;
    private final WpsCompilerLogEvents logEventsCompiler;

    public WpsLinkerLogEvents(Resource resource, WpsCompilerLogEvents logEventsCompiler) {
        this.resource = resource;
        this.logEventsCompiler = logEventsCompiler;
    }

    public void link() throws WpsCompilerException {
        try {
            FileObject file = FileUtil.createData(resource.getResourceWorkFolder(), LOGEVENTS_FILE_NAME);
            try (OutputStream out = file.getOutputStream()) {
                logEventsCompiler.getLogEventStruct().writeObject(out);
            }
            Log.Item.CREATED.putItem(LOGEVENTS_FILE_NAME);
        } catch (IOException ex) {
            throw new WpsCompilerException(CompilationAnaliser.Code.E0004, new String[]{LOGEVENTS_FILE_NAME});
        }
    }
}
