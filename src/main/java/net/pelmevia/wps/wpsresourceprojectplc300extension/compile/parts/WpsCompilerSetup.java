/*
 * Turns a resource's setup configuration document into a binary setup.bin in the resource's work
 * folder, using one of three struct layouts picked by the controller's version number format. The
 * constructor finds or creates the "Setup Configuration.xsc" data object and takes its output link
 * provider from the node lookup. compile() then reads the configuration binding from that node and
 * resolves the owning resource and its device, which decide which builder runs. Each builder
 * copies the binding's values field by field into a struct, packs the dotted-quad addresses into
 * 32-bit ints, and writes the struct bytes; the two older layouts write only a leading part. Every
 * failure is logged through a CompilationAnaliser code against the link and added to numOfErrors,
 * which callers read after compile() has returned.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts;

import java.io.IOException;
import java.io.OutputStream;

import net.pelmevia.wps.wpscompilerapi.analiser.CompilationAnaliser;
import net.pelmevia.wps.wpscompilerapi.analiser.OutputLinkProvider;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceDevice;
import net.pelmevia.wps.wpsutilities.Log;
import net.pelmevia.wps.xmlsetupconfigurationplc300.AbstractSetupConfiguration;
import net.pelmevia.wps.xmlsetupconfigurationplc300.structs.SetupConfigurationStruct_PLC300_140;
import net.pelmevia.wps.xmlsetupconfigurationplc300.structs.SetupConfigurationStruct_PLC300_230;
import net.pelmevia.wps.xmlsetupconfigurationplc300.structs.SetupConfigurationStruct_PLC300_240;
import net.pelmevia.wps.xmlsetupconfigurationplc300.xmlclasses.SetupConfigurationBinding;
import net.pelmevia.wps.xmlsetupconfigurationplc300.xmlclasses.WatchdogOutput;
import net.pelmevia.wps.xmlsetupconfigurationplc300.xmlclasses.WatchdogOutputStatus;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

public class WpsCompilerSetup {

    /**
     * Incremented once for each E7001 or E7002 message that is logged. Nothing resets it, so
     * repeated compile() calls on the same instance add to the same total.
     */
    private int numOfErrors = 0;
    private int numOfWarnings = 0;
    /**
     * Stays null when the constructor catches an IOException. In that case compile() logs a
     * compile error and returns.
     */
    private DataObject dataObject;
    /**
     * Passed to every log call so each message links back to the setup document. It is null when
     * the node's lookup holds no OutputLinkProvider.
     */
    private OutputLinkProvider link;
    /**
     * Set by compile() just before it dispatches to a builder. The builders read it, so they
     * depend on compile() having assigned it first.
     */
    private SetupConfigurationBinding setupConfiguration;

    /**
     * FileUtil.createData returns the existing file or creates an empty one. Opening the document
     * this way always succeeds when the properties folder is writable, even for a resource that
     * has never saved a setup.
     */
    public WpsCompilerSetup(Resource resource) {
        try {
            FileObject file = FileUtil.createData(resource.getResourcePropertiesFolder(), "Setup Configuration.xsc");
            dataObject = DataObject.find(file);
            link = dataObject.getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);
        } catch (IOException ex) {
            // The exception is printed here, and compile() counts the missing document as an
            // error. The object is left with null dataObject and link fields.
            Exceptions.printStackTrace(ex);
        }
    }

    public void compile() {
        // The title is logged before any lookup, so it shows even when the steps below fail.
        Log.putTitle(NbBundle.getMessage(WpsCompilerSetup.class, "LBL_SETUPCOMPILEINIT"));
        if (dataObject == null) {
            CompilationAnaliser.Code.E7001.log(link, new String[]{"Setup Configuration.xsc"});
            numOfErrors++;
            return;
        }

        // The binding comes from the document's node, so compile() uses the configuration held by
        // that open document.
        AbstractSetupConfiguration setup = dataObject.getNodeDelegate().getLookup().lookup(AbstractSetupConfiguration.class);
        try {
            setupConfiguration = setup.getSetupConfiguration();
        } catch (IllegalStateException ex) {
            CompilationAnaliser.Code.E7002.log(link, new String[]{ex.getMessage(), dataObject.getName()});
            numOfErrors++;
            return;
        }
        
        // The owning resource is looked up again from the document file rather than taken from the
        // constructor argument. This is the resource whose device version and work folder are
        // used.
        Resource equipResource = Resource.fileOwnerQuery(dataObject.getPrimaryFile());
        if (equipResource != null) {
            ResourceDevice equipController = equipResource.getLookup().lookup(ResourceDevice.class);
            if (equipController != null) {
                // Thresholds are checked from highest to lowest, so the first match wins. For
                // example 2.5 goes to build240, 2.3 to build230, and 2.0 to build140. A version
                // below 1.4 writes no file and logs nothing.
                if (equipController.getVersionNumberFormat() >= 2.4F) {
                    build240(equipResource);
                } else if (equipController.getVersionNumberFormat() >= 2.3F) {
                    build230(equipResource);
                } else if (equipController.getVersionNumberFormat() >= 1.4F) {
                    build140(equipResource);
                }
            } else {
                // The resource has no ResourceDevice in its lookup, so no layout can be chosen.
                // One error is counted under the document's name.
                CompilationAnaliser.Code.E7001.log(link, new String[]{dataObject.getName()});
                numOfErrors++;
            }
        } else {
            // The document file belongs to no resource. This gets the same error code and count as
            // a missing device.
            CompilationAnaliser.Code.E7001.log(link, new String[]{dataObject.getName()});
            numOfErrors++;
        }
    }
            
    /**
     * Writes the full revision-4 layout. The stream is closed inside the try block so the file is
     * complete before it is reported as created. The finally block closes it again so the stream
     * is also released when any earlier step throws. A failure in that second close is logged and
     * counted like any other build error.
     */
    private void build240(Resource equipResource) {
        OutputStream output = null;
        try {
            // All three builders use this same name, so whichever layout runs replaces the
            // contents of any earlier setup.bin.
            FileObject file = FileUtil.createData(equipResource.getResourceWorkFolder(), "setup.bin");
            output = file.getOutputStream();
            
            byte[] data;
            SetupConfigurationStruct_PLC300_240 setupConfigurationStruct = new SetupConfigurationStruct_PLC300_240();
            // The revision byte identifies the layout to the reader of the file: 4, 3 and 2 in the
            // three builders.
            setupConfigurationStruct.lRevision.set((byte) 4);
            String text = setupConfiguration.getArdPwd();
            // getBytes() encodes with the platform default charset, so non-ASCII password
            // characters can give more than one byte each.
            data = text.getBytes();
            // password is padded with '0' up to four characters
            for(int i = 0; i < 4; i++) {
               if(data.length > i) {
                  setupConfigurationStruct.arcPwd[i].set((short)data[i]);
               } else {
                  setupConfigurationStruct.arcPwd[i].set((short)'0');
               }
            }
            setupConfigurationStruct.lLCDContrast.set(setupConfiguration.getLLCDContrast());
            setupConfigurationStruct.lKeyboardBeep.set(setupConfiguration.getLKeyboardBeep().value());
            setupConfigurationStruct.lAnalogInput.set(setupConfiguration.getLAnalogInput().value());    
            setupConfigurationStruct.lEncoderSupply.set(setupConfiguration.getLEncoderSupply().value());    
            // The RS-232 address is fixed to 1 and is not read from the binding. Only this layout
            // has the field.
            setupConfigurationStruct.lRS232Address.set((short) 1);
            setupConfigurationStruct.lRS232Parity.set(setupConfiguration.getLRS232Parity().value());    
            setupConfigurationStruct.lRS232BaudRate.set(setupConfiguration.getLRS232BaudRate().value());
            setupConfigurationStruct.lRS485Function.set(setupConfiguration.getLRS485Function().value());
            setupConfigurationStruct.lRS485Parity.set(setupConfiguration.getLRS485Parity().value());    
            setupConfigurationStruct.lRS485BaudRate.set(setupConfiguration.getLRS485BaudRate().value());
            setupConfigurationStruct.lRS485Address.set((short) setupConfiguration.getLRS485Address());
            setupConfigurationStruct.lCANAddress.set((short) setupConfiguration.getLCANAddress());
            setupConfigurationStruct.lCANBaudRate.set(setupConfiguration.getLCANBaudRate().value());
            setupConfigurationStruct.lAOType_IOA_AO101.set(setupConfiguration.getLAOTypeIOAAO101().value());
            setupConfigurationStruct.lAOType_IOA_AO102.set(setupConfiguration.getLAOTypeIOAAO102().value());    
            setupConfigurationStruct.lAOType_IOA_AO201.set(setupConfiguration.getLAOTypeIOAAO201().value());
            setupConfigurationStruct.lAOType_IOA_AO202.set(setupConfiguration.getLAOTypeIOAAO202().value());    
            // The dot is escaped because split() takes a regex. A non-numeric part raises
            // NumberFormatException, which is caught below as E7002. An address with fewer than
            // four parts raises ArrayIndexOutOfBoundsException, which is also caught below as
            // E7002.
            String [] strBytes = setupConfiguration.getLIPAddress().split("\\.");
            int octet0 = Integer.valueOf(strBytes[0]);   
            int octet1 = Integer.valueOf(strBytes[1]);   
            int octet2 = Integer.valueOf(strBytes[2]);   
            int octet3 = Integer.valueOf(strBytes[3]);   
            long lValue = (octet0<<24) | (octet1<<16) | (octet2<<8) | octet3;
            setupConfigurationStruct.lIPAddress.set((int) lValue);
            // The net mask, default gateway and IPAuth fields reuse the same split-and-pack steps,
            // and the same variables, as the IP address.
            strBytes = setupConfiguration.getLNetMask().split("\\.");
            octet0 = Integer.valueOf(strBytes[0]);   
            octet1 = Integer.valueOf(strBytes[1]);   
            octet2 = Integer.valueOf(strBytes[2]);   
            octet3 = Integer.valueOf(strBytes[3]);   
            lValue = (octet0<<24) | (octet1<<16) | (octet2<<8) | octet3;
            setupConfigurationStruct.lNetMask.set((int) lValue);
            strBytes = setupConfiguration.getLDefaultGW().split("\\.");
            octet0 = Integer.valueOf(strBytes[0]);   
            octet1 = Integer.valueOf(strBytes[1]);   
            octet2 = Integer.valueOf(strBytes[2]);   
            octet3 = Integer.valueOf(strBytes[3]);   
            lValue = (octet0<<24) | (octet1<<16) | (octet2<<8) | octet3;
            setupConfigurationStruct.lDefaultGW.set((int) lValue);
            setupConfigurationStruct.lSpeedDuplex.set(setupConfiguration.getLSpeedDuplex().value());
            setupConfigurationStruct.lDHCP.set(setupConfiguration.getLDHCP().value());    
            strBytes = setupConfiguration.getLIPAuth().split("\\.");
            octet0 = Integer.valueOf(strBytes[0]);   
            octet1 = Integer.valueOf(strBytes[1]);   
            octet2 = Integer.valueOf(strBytes[2]);   
            octet3 = Integer.valueOf(strBytes[3]);   
            lValue = (octet0<<24) | (octet1<<16) | (octet2<<8) | octet3;
            setupConfigurationStruct.lIPAuth.set((int) lValue);
            setupConfigurationStruct.lPort.set(setupConfiguration.getLPort());
            setupConfigurationStruct.lUnitID.set((short) setupConfiguration.getLUnitID());
            setupConfigurationStruct.lTimeout.set(setupConfiguration.getLTimeout());
            setupConfigurationStruct.lLanguage.set(setupConfiguration.getLLanguage().value());    
            setupConfigurationStruct.lWatchdogTime.set(setupConfiguration.getLWatchdogTime());
            setupConfigurationStruct.lWatchdogReset.set((short) setupConfiguration.getLWatchdogReset());    
            // A missing watchdog output falls back to the NONE constant's ordinal, while a present
            // one is stored through value(). The status on the next line falls back to OUTPUT_OFF
            // in the same way.
            setupConfigurationStruct.lWatchdogOutput.set((short) (setupConfiguration.getLWatchdogOutput() == null ? WatchdogOutput.NONE.ordinal() :  setupConfiguration.getLWatchdogOutput().value()));    
            setupConfigurationStruct.lWatchdogOutputStatus.set((short) (setupConfiguration.getLWatchdogOutputStatus() == null ? WatchdogOutputStatus.OUTPUT_OFF.ordinal() : setupConfiguration.getLWatchdogOutputStatus().value()));
            
            // Unlike the older builders, this one writes every byte the struct produces, with no
            // truncation.
            output.write(setupConfigurationStruct.getBytes());
            output.close();

            // Reached only when every step above succeeded. A failed build logs an error instead
            // of a created item.
            Log.Item.CREATED.putItem(file.getNameExt());
        } catch (IOException | NumberFormatException | ArrayIndexOutOfBoundsException ex) {
            // The exception message and the document name fill the message arguments, and the
            // error count rises by one.
            CompilationAnaliser.Code.E7002.log(link, new String[]{ex.getMessage(), dataObject.getName()});
            ++numOfErrors;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ex) {
                    CompilationAnaliser.Code.E7002.log(link, new String[]{ex.getMessage(), dataObject.getName()});
                    ++numOfErrors;
                }
            }
        }
    }

    /**
     * Builds the revision-3 layout. try-with-resources closes the stream before the file is
     * reported as created. This layout has no RS-232 address, and its watchdog fields fall back
     * like those of build240.
     */
    private void build230(Resource equipResource) {
        try {
            FileObject file = FileUtil.createData(equipResource.getResourceWorkFolder(), "setup.bin");
            
            // The stream is closed automatically even when a packing step throws, so a partly
            // filled struct never leaves an open file.
            try (OutputStream output = file.getOutputStream()) {
                byte[] data;
                SetupConfigurationStruct_PLC300_230 setupConfigurationStruct = new SetupConfigurationStruct_PLC300_230();
                setupConfigurationStruct.lRevision.set((byte) 3);
                String text = setupConfiguration.getArdPwd();
                data = text.getBytes();
                // password is padded with '0' up to four characters
                for(int i = 0; i < 4; i++) {
                   if(data.length > i) {
                      setupConfigurationStruct.arcPwd[i].set((short)data[i]);
                   } else {
                      setupConfigurationStruct.arcPwd[i].set((short)'0');
                   }
                }
                setupConfigurationStruct.lLCDContrast.set(setupConfiguration.getLLCDContrast());
                setupConfigurationStruct.lKeyboardBeep.set(setupConfiguration.getLKeyboardBeep().value());
                setupConfigurationStruct.lAnalogInput.set(setupConfiguration.getLAnalogInput().value());    
                setupConfigurationStruct.lEncoderSupply.set(setupConfiguration.getLEncoderSupply().value());    
                setupConfigurationStruct.lRS232Parity.set(setupConfiguration.getLRS232Parity().value());    
                setupConfigurationStruct.lRS232BaudRate.set(setupConfiguration.getLRS232BaudRate().value());
                setupConfigurationStruct.lRS485Function.set(setupConfiguration.getLRS485Function().value());
                setupConfigurationStruct.lRS485Parity.set(setupConfiguration.getLRS485Parity().value());    
                setupConfigurationStruct.lRS485BaudRate.set(setupConfiguration.getLRS485BaudRate().value());
                setupConfigurationStruct.lRS485Address.set((short) setupConfiguration.getLRS485Address());
                setupConfigurationStruct.lCANAddress.set((short) setupConfiguration.getLCANAddress());
                setupConfigurationStruct.lCANBaudRate.set(setupConfiguration.getLCANBaudRate().value());
                setupConfigurationStruct.lAOType_IOA_AO101.set(setupConfiguration.getLAOTypeIOAAO101().value());
                setupConfigurationStruct.lAOType_IOA_AO102.set(setupConfiguration.getLAOTypeIOAAO102().value());    
                setupConfigurationStruct.lAOType_IOA_AO201.set(setupConfiguration.getLAOTypeIOAAO201().value());
                setupConfigurationStruct.lAOType_IOA_AO202.set(setupConfiguration.getLAOTypeIOAAO202().value());
                String [] strBytes = setupConfiguration.getLIPAddress().split("\\.");
                int octet0 = Integer.valueOf(strBytes[0]);   
                int octet1 = Integer.valueOf(strBytes[1]);   
                int octet2 = Integer.valueOf(strBytes[2]);   
                int octet3 = Integer.valueOf(strBytes[3]);   
                long lValue = (octet0<<24) | (octet1<<16) | (octet2<<8) | octet3;
                setupConfigurationStruct.lIPAddress.set((int) lValue);
                strBytes = setupConfiguration.getLNetMask().split("\\.");
                octet0 = Integer.valueOf(strBytes[0]);   
                octet1 = Integer.valueOf(strBytes[1]);   
                octet2 = Integer.valueOf(strBytes[2]);   
                octet3 = Integer.valueOf(strBytes[3]);   
                lValue = (octet0<<24) | (octet1<<16) | (octet2<<8) | octet3;
                setupConfigurationStruct.lNetMask.set((int) lValue);
                strBytes = setupConfiguration.getLDefaultGW().split("\\.");
                octet0 = Integer.valueOf(strBytes[0]);   
                octet1 = Integer.valueOf(strBytes[1]);   
                octet2 = Integer.valueOf(strBytes[2]);   
                octet3 = Integer.valueOf(strBytes[3]);   
                lValue = (octet0<<24) | (octet1<<16) | (octet2<<8) | octet3;
                setupConfigurationStruct.lDefaultGW.set((int) lValue);
                setupConfigurationStruct.lSpeedDuplex.set(setupConfiguration.getLSpeedDuplex().value());
                setupConfigurationStruct.lDHCP.set(setupConfiguration.getLDHCP().value());    
                strBytes = setupConfiguration.getLIPAuth().split("\\.");
                octet0 = Integer.valueOf(strBytes[0]);   
                octet1 = Integer.valueOf(strBytes[1]);   
                octet2 = Integer.valueOf(strBytes[2]);   
                octet3 = Integer.valueOf(strBytes[3]);   
                lValue = (octet0<<24) | (octet1<<16) | (octet2<<8) | octet3;
                setupConfigurationStruct.lIPAuth.set((int) lValue);
                setupConfigurationStruct.lPort.set(setupConfiguration.getLPort());
                setupConfigurationStruct.lUnitID.set((short) setupConfiguration.getLUnitID());
                setupConfigurationStruct.lTimeout.set(setupConfiguration.getLTimeout());
                setupConfigurationStruct.lLanguage.set(setupConfiguration.getLLanguage().value());    
                setupConfigurationStruct.lWatchdogTime.set(setupConfiguration.getLWatchdogTime());
                setupConfigurationStruct.lWatchdogReset.set((short) setupConfiguration.getLWatchdogReset());    
                // A missing watchdog output or output status falls back to the NONE and
                // OUTPUT_OFF ordinals, as in build240.
                setupConfigurationStruct.lWatchdogOutput.set((short) (setupConfiguration.getLWatchdogOutput() == null ? WatchdogOutput.NONE.ordinal() : setupConfiguration.getLWatchdogOutput().value()));    
                setupConfigurationStruct.lWatchdogOutputStatus.set((short) (setupConfiguration.getLWatchdogOutputStatus() == null ? WatchdogOutputStatus.OUTPUT_OFF.ordinal() : setupConfiguration.getLWatchdogOutputStatus().value()));
                // only the bytes before lIPAddress0 belong to this format version
                int byteSize = setupConfigurationStruct.lIPAddress0.offset();
                data = new byte[byteSize];
                // getBytes() returns the whole buffer. Only its prefix is copied into the smaller
                // array that is written.
                System.arraycopy(setupConfigurationStruct.getBytes(), 0, data, 0, byteSize);
                output.write(data);
            }

            // Logged after the try-with-resources block has closed the stream, so the created
            // message follows a completed write.
            Log.Item.CREATED.putItem(file.getNameExt());
        } catch (IOException | NumberFormatException | ArrayIndexOutOfBoundsException ex) {
            // Catches the failures from both file creation and value parsing. A failure while the
            // stream is closing also reaches this handler.
            CompilationAnaliser.Code.E7002.log(link, new String[]{ex.getMessage(), dataObject.getName()});
            ++numOfErrors;
        }
    }
    /**
     * Builds the revision-2 layout. The steps match build230 up to the language field, but no
     * watchdog values are set and the output stops earlier.
     */
    private void build140(Resource equipResource) {
        try {
            FileObject file = FileUtil.createData(equipResource.getResourceWorkFolder(), "setup.bin");
            
            try (OutputStream output = file.getOutputStream()) {
                byte[] data;
                SetupConfigurationStruct_PLC300_140 setupConfigurationStruct = new SetupConfigurationStruct_PLC300_140();
                // Revision 2 marks this shortest layout.
                setupConfigurationStruct.lRevision.set((byte) 2);
                String text = setupConfiguration.getArdPwd();
                data = text.getBytes();
                // password is padded with '0' up to four characters
                for(int i = 0; i < 4; i++) {
                   if(data.length > i) {
                      setupConfigurationStruct.arcPwd[i].set((short)data[i]);
                   } else {
                      setupConfigurationStruct.arcPwd[i].set((short)'0');
                   }
                }
                setupConfigurationStruct.lLCDContrast.set(setupConfiguration.getLLCDContrast());
                setupConfigurationStruct.lKeyboardBeep.set(setupConfiguration.getLKeyboardBeep().value());
                setupConfigurationStruct.lAnalogInput.set(setupConfiguration.getLAnalogInput().value());    
                setupConfigurationStruct.lEncoderSupply.set(setupConfiguration.getLEncoderSupply().value());    
                setupConfigurationStruct.lRS232Parity.set(setupConfiguration.getLRS232Parity().value());    
                setupConfigurationStruct.lRS232BaudRate.set(setupConfiguration.getLRS232BaudRate().value());
                setupConfigurationStruct.lRS485Function.set(setupConfiguration.getLRS485Function().value());
                setupConfigurationStruct.lRS485Parity.set(setupConfiguration.getLRS485Parity().value());    
                setupConfigurationStruct.lRS485BaudRate.set(setupConfiguration.getLRS485BaudRate().value());
                setupConfigurationStruct.lRS485Address.set((short) setupConfiguration.getLRS485Address());
                setupConfigurationStruct.lCANAddress.set((short) setupConfiguration.getLCANAddress());
                setupConfigurationStruct.lCANBaudRate.set(setupConfiguration.getLCANBaudRate().value());
                setupConfigurationStruct.lAOType_IOA_AO101.set(setupConfiguration.getLAOTypeIOAAO101().value());
                setupConfigurationStruct.lAOType_IOA_AO102.set(setupConfiguration.getLAOTypeIOAAO102().value());    
                setupConfigurationStruct.lAOType_IOA_AO201.set(setupConfiguration.getLAOTypeIOAAO201().value());
                setupConfigurationStruct.lAOType_IOA_AO202.set(setupConfiguration.getLAOTypeIOAAO202().value());
                String [] strBytes = setupConfiguration.getLIPAddress().split("\\.");
                int octet0 = Integer.valueOf(strBytes[0]);   
                int octet1 = Integer.valueOf(strBytes[1]);   
                int octet2 = Integer.valueOf(strBytes[2]);   
                int octet3 = Integer.valueOf(strBytes[3]);   
                long lValue = (octet0<<24) | (octet1<<16) | (octet2<<8) | octet3;
                setupConfigurationStruct.lIPAddress.set((int) lValue);
                strBytes = setupConfiguration.getLNetMask().split("\\.");
                octet0 = Integer.valueOf(strBytes[0]);   
                octet1 = Integer.valueOf(strBytes[1]);   
                octet2 = Integer.valueOf(strBytes[2]);   
                octet3 = Integer.valueOf(strBytes[3]);   
                lValue = (octet0<<24) | (octet1<<16) | (octet2<<8) | octet3;
                setupConfigurationStruct.lNetMask.set((int) lValue);
                strBytes = setupConfiguration.getLDefaultGW().split("\\.");
                octet0 = Integer.valueOf(strBytes[0]);   
                octet1 = Integer.valueOf(strBytes[1]);   
                octet2 = Integer.valueOf(strBytes[2]);   
                octet3 = Integer.valueOf(strBytes[3]);   
                lValue = (octet0<<24) | (octet1<<16) | (octet2<<8) | octet3;
                setupConfigurationStruct.lDefaultGW.set((int) lValue);
                setupConfigurationStruct.lSpeedDuplex.set(setupConfiguration.getLSpeedDuplex().value());
                setupConfigurationStruct.lDHCP.set(setupConfiguration.getLDHCP().value());    
                strBytes = setupConfiguration.getLIPAuth().split("\\.");
                octet0 = Integer.valueOf(strBytes[0]);   
                octet1 = Integer.valueOf(strBytes[1]);   
                octet2 = Integer.valueOf(strBytes[2]);   
                octet3 = Integer.valueOf(strBytes[3]);   
                lValue = (octet0<<24) | (octet1<<16) | (octet2<<8) | octet3;
                setupConfigurationStruct.lIPAuth.set((int) lValue);
                setupConfigurationStruct.lPort.set(setupConfiguration.getLPort());
                setupConfigurationStruct.lUnitID.set((short) setupConfiguration.getLUnitID());
                setupConfigurationStruct.lTimeout.set(setupConfiguration.getLTimeout());
                // Language is the last field copied. Everything from lEquipNum onward is left out
                // of the written bytes.
                setupConfigurationStruct.lLanguage.set(setupConfiguration.getLLanguage().value());
                // only the bytes before lEquipNum belong to this format version
                int byteSize = setupConfigurationStruct.lEquipNum.offset();
                data = new byte[byteSize];
                System.arraycopy(setupConfigurationStruct.getBytes(), 0, data, 0, byteSize);
                // Writes only the copied prefix. setup.bin is therefore shorter for this version
                // than for the 2.3 and 2.4 layouts.
                output.write(data);
            }

            Log.Item.CREATED.putItem(file.getNameExt());
        } catch (IOException | NumberFormatException | ArrayIndexOutOfBoundsException ex) {
            CompilationAnaliser.Code.E7002.log(link, new String[]{ex.getMessage(), dataObject.getName()});
            ++numOfErrors;
        }
    }
    
    /**
     * Returns the total for all compile() calls made on this instance. Callers read it after
     * compile() returns to decide whether the setup build failed.
     */
    public int getNumberOfErrors() {
        return numOfErrors;
    }

    public int getNumberOfWarnings() {
        return numOfWarnings;
    }
}
