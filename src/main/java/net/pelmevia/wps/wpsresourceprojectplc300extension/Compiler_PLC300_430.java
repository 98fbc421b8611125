/*
 * Compiles a PLC300 resource for firmware 4.30. It inherits the 4.10 flow and replaces only
 * buildCANopen. When canconfig.xml exists and CAN is enabled, the COBIDs of the validated
 * configuration are range-checked and the configuration is written as canopen.bin in the resource
 * work folder. When the file is missing or CAN is disabled, the parent's buildCANopen runs
 * instead. Configuration errors surface as WpsCompilerException code E0058 naming canconfig.xml.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension;

import java.io.IOException;
import java.io.OutputStream;

import net.pelmevia.wps.wpscompilerapi.analiser.CompilationAnaliser;
import net.pelmevia.wps.wpscompilerapi.analiser.WpsCompilerException;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.wpsprojectapi.ResourceProperties;
import net.pelmevia.wps.wpsresourceprojectplc300extension.canconfig.controller.CanConfigController;
import net.pelmevia.wps.wpsresourceprojectplc300extension.canconfig.xmlclasses.CanConfig;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct.CanConfigStruct;
import net.pelmevia.wps.wpsutilities.Log;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;

/**
 * Compiler para os PLCs PLC300 compatíveis com Firmare versão 4.30
 */
public class Compiler_PLC300_430 extends Compiler_PLC300_410 implements ResourceLookup {

    /**
     * Label texts are read once, when the class loads, from the generated Bundle class.
     */
    protected static final String LBL_CANBUSCOMPILEINIT = Bundle.Compiler_PLC300_430_LBL_CANBUSCOMPILEINIT();
    protected static final String LBL_NOCANBUSFILE = Bundle.Compiler_PLC300_430_LBL_NOCANBUSFILE();
    protected static final String LBL_CANBUSDISABLE = Bundle.Compiler_PLC300_430_LBL_CANBUSDISABLE();
    protected static final String LBL_INVALIDCOBID = Bundle.Compiler_PLC300_430_LBL_INVALIDCOBID();

    @Override
    public ResourceLookup createResourceLookup() {
        Compiler_PLC300_430 compiler = new Compiler_PLC300_430();
        compiler.setResource(resource);
        return compiler;
    }

    @Override
    public void setResource(Resource resource) {
        this.resource = resource;
    }

    @SuppressWarnings("checkstyle:ExecutableStatementCount")
    @Override
    public void buildCANopen() throws WpsCompilerException {
        Log.putTitle(LBL_CANBUSCOMPILEINIT);

        FileObject resourceFolder = resource.getResourcePropertiesFolder();
        CanConfigController controller = new CanConfigController(resource.getResourcePropertiesFolder());

        FileObject canFile = resourceFolder.getFileObject("canconfig.xml");//NOI18N
        try {
            if (canFile != null) {
                // CANOPEN is set to EDIT only when canconfig.xml exists. It reaches COMPILE only
                // after canopen.bin has been written.
                properties.setKey(ResourceProperties.KEY.CANOPEN, ResourceProperties.STATUS.EDIT);
                CanConfig canConfig = controller.getCanConfig(resourceFolder);

                if (canConfig.isEnable()) {
                    // If no validated configuration exists, no binary is written and no exception
                    // is thrown, so CANOPEN stays at EDIT.
                    CanConfig canValidateConfig = controller.getCanValidateConfig(resourceFolder);
                    // Verifica se a configuração validada existe
                    if (canValidateConfig != null) {
                        // Verifica se os COBIDs estão dentro do limite de 0x00000001 à 0x20000000
                        if (!canValidateConfig.getMsg().stream()
                                .map(m -> Integer.valueOf(m.getCobid(), 16))
                                .allMatch(v -> v <= 0x20000000 && v > 0)) {
                            // Each cobid is parsed as hexadecimal. For example, "181" gives 385
                            // and passes, while "0" gives 0 and fails the range check. A non-hex
                            // value throws NumberFormatException. The Throwable cause carries the
                            // label because the generic catch below reads getCause().
                            throw new Exception(LBL_INVALIDCOBID, new Throwable(LBL_INVALIDCOBID));
                        }

                        CanConfigStruct struct = new CanConfigStruct(canValidateConfig);
                        // createData makes canopen.bin in the work folder. The stream is closed by
                        // try-with-resources, and COMPILE is set only after writeObject returns.
                        FileObject file = FileUtil.createData(resource.getResourceWorkFolder(), "canopen.bin");//NOI18N
                        try (OutputStream output = file.getOutputStream()) {
                            struct.writeObject(output);
                            properties.setKey(ResourceProperties.KEY.CANOPEN, ResourceProperties.STATUS.COMPILE);
                            Log.Item.CREATED.putItem(file.getNameExt());
                        }
                    }
                } else {
                    Log.putString(LBL_CANBUSDISABLE);
                    // A disabled CAN configuration falls back to the parent's CANopen build.
                    super.buildCANopen();
                }
            } else {
                Log.putString(LBL_NOCANBUSFILE);
                // Se o arquivo canConfig.xml não existir, chamar método da super classe;
                super.buildCANopen();
            }
        } catch (WpsCompilerException ex) {
            throw ex;
        } catch (IOException ex) {
            // I/O failures are only printed, not rethrown. The compile continues and CANOPEN keeps
            // its previous status.
            Exceptions.printStackTrace(ex);
        } catch (NumberFormatException ex) {
            // Caught before the generic Exception, so a bad hex COBID reports the parser's own
            // message, for example one about the string that failed to parse.
            throw new WpsCompilerException(CompilationAnaliser.Code.E0058,
                    new String[]{"/ " + ex.getLocalizedMessage(), "canconfig.xml"});//NOI18N
        } catch (Exception ex) {
            // Reached by the COBID range failure and by any other exception. It reports the
            // message of the exception's cause, or of the exception itself when it has none.
            Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
            throw new WpsCompilerException(CompilationAnaliser.Code.E0058,
                    new String[]{"/ " + cause.getLocalizedMessage(), "canconfig.xml"});//NOI18N
        }
    }
}
