/*
 * Compiles an alarm table document into the binary file "alarm.bin" in the resource's work folder.
 * compile picks the alarm struct kind by device version and passes it to compileR3. compileR3
 * saves the editor, then packs a header and one fixed-size record per selected row into a byte
 * buffer, and hands the used bytes to the struct to write. getCodevar turns each row's variable
 * name into an address, including struct members and array elements. Failures are logged through
 * CompilationAnaliser and counted in numOfErrors rather than thrown, and variables used by a row
 * are removed from the caller's remainingVars.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Map;
import java.util.MissingResourceException;

import net.pelmevia.wps.ladderpaletteitemapi.LadderIecStructProvider;
import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.IecStruct;
import net.pelmevia.wps.ladderpaletteitemapi.structs.IecValue;
import net.pelmevia.wps.wpscompilerapi.analiser.CompilationAnaliser;
import net.pelmevia.wps.wpscompilerapi.analiser.OutputLinkProvider;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceDevice;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct.AlarmStructR3;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct.AlarmStructR4;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct.screen.StAlarmHeaderR3;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct.screen.StAlarmR3;
import net.pelmevia.wps.wpsutilities.Log;
import net.pelmevia.wps.xmleqmtapi.controller.Iec61131Constants;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmlscreeneditorapi.controller.AbstractAlarmController;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.alarm.Row;
import net.pelmevia.wps.xmlscreeneditorapi.xmlclasses.alarm.TextVariable;
import net.pelmevia.wps.xmltagsandvariablesapi.GlobalVariables;
import net.pelmevia.wps.xmltagsandvariablesapi.controller.VariableUtils;

import org.openide.cookies.SaveCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;
import org.openide.util.NbBundle;

public class WpsCompilerAlarm {

	private final DataObject dataObject;
	public static final int ID_FILE = 1095971664;
	/**
	 * Scratch buffer size in bytes; the header and all row records are written into it before
	 * being cut to the used length.
	 */
	public static final int BUFFER_SIZE = 1000000;
	/**
	 * Never reset, so repeated compile calls on one instance add up.
	 */
	private int numOfErrors = 0;
	public final Resource resource;
	public final GlobalVariables globalVariables;
	public final LadderIecStructProvider structProvider;
	public final ResourceDevice device;
        public final OutputLinkProvider link;
        
	/**
	 * Takes the global variables, struct provider and device from the lookup of the resource that
	 * owns the document; the output link from the document node lets logged errors point back at
	 * this file.
	 */
	public WpsCompilerAlarm(DataObject dataobject) {
		dataObject = dataobject;
		resource = Resource.fileOwnerQuery(dataObject.getPrimaryFile());
		globalVariables = resource.getLookup().lookup(GlobalVariables.class);
		structProvider = resource.getLookup().lookup(LadderIecStructProvider.class);
		device = resource.getLookup().lookup(ResourceDevice.class);
                link = dataObject.getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);
	}

	public int getNumberOfErrors() {
		return numOfErrors;
	}

	/**
	 * The controller must be in the node's lookup. alarmStruct only receives the packed bytes and
	 * writes them out; the header and row layout built here is the same whichever struct kind is
	 * passed.
	 */
	private void compileR3(Map<VARIABLE, CodeStruct.CODEVAR> mapCodeVar, Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars,
							AlarmStructR3 alarmStruct) {
		final Node nodeDelegate = dataObject.getNodeDelegate();
		// A failed save is logged as E6001 and counted, and compilation still goes on.
		SaveCookie sv = nodeDelegate.getLookup().lookup(SaveCookie.class);
		if (sv != null) {
			try {
				sv.save();
			} catch (IOException ex) {
				CompilationAnaliser.Code.E6001.log(); 
				numOfErrors++;
			}
		}

		AbstractAlarmController controller;
		controller = nodeDelegate.getLookup().lookup(AbstractAlarmController.class);
		try {
			StAlarmHeaderR3 stAlarmHeader = new StAlarmHeaderR3();
			int validRow = 0;
			ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
			buffer.order(stAlarmHeader.byteOrder());
			stAlarmHeader.setByteBuffer(buffer, 0);

			int len = controller.getAlarm().getRows().size();
			for (int i = 0; i < len; i++) {
				Row row = controller.getAlarm().getRows().get(i);
				// A row whose select flag is unset (null) counts as selected; only an explicit
				// false skips it.
				if (row.isSelect() == null || row.isSelect()) {
					try {
						StAlarmR3 stAlarm = new StAlarmR3();
						// Records are placed by validRow, not i, so each valid record follows the
						// previous one directly; with a header of 8 bytes and records of 100, the
						// third valid row starts at 8 + 2*100 = 208. Bytes from a row that fails
						// before validRow grows are overwritten by the next valid row or cut off
						// by the final length.
						stAlarm.setByteBuffer(buffer, stAlarmHeader.size() + validRow * stAlarm.size());

						String componentVariable = row.getMarker();
						try {

							// getCodevar reports an unknown or unmapped name by throwing
							// NullPointerException or ArrayIndexOutOfBoundsException, which the
							// catch below logs as E6002 with this row's 1-based number.
							Map.Entry<VARIABLE, CodeStruct.CODEVAR> entry = getCodevar(mapCodeVar,componentVariable);
							// Afterwards remainingVars holds only variables that no compiled row
							// referred to.
							remainingVars.remove(entry.getKey());

						CodeStruct.CODEVAR codevar = entry.getValue();
							stAlarm.address.ibase.set(codevar.ibase.get());
							stAlarm.address.type.set(codevar.type.get());
							stAlarm.address.len.set(codevar.len.get());
							stAlarm.address.offset.set(codevar.offset.get());
							stAlarm.address.position.set(codevar.position.get());
							// The transition text must name an EDGE constant and its ordinal is
							// stored. An unknown name throws IllegalArgumentException, which only
							// the outer catch handles, as E6003.
							stAlarm.fallingedge.set((short) AbstractAlarmController.EDGE.valueOf(row.getTransition()).ordinal());
							stAlarm.line1.set(row.getText1());

							TextVariable textVariable = row.getTextVariable();
							if (textVariable.isTextVariableOption()) {
								// The {0} placeholder becomes as many spaces as the display
								// length; length 4 turns "T={0}C" into "T=    C".
								char[] c = new char[row.getTextVariable().getLength()];
								Arrays.fill(c, ' ');
                                                                stAlarm.line2.set(
                                                                        row.getTextVariable().getText().replace("{0}", String.valueOf(c)));
								stAlarm.showVar.x.set(textVariable.getPosition().shortValue());
								stAlarm.showVar.size.set(textVariable.getLength().shortValue());
								stAlarm.showVar.ndec.set(textVariable.getNdec().shortValue());
								stAlarm.showVar.lead_zeros.set((short)(textVariable.isLeadingZeros()? 1 : 0));
								try{
									Map.Entry<VARIABLE, CodeStruct.CODEVAR> entryT = getCodevar(mapCodeVar,textVariable.getVariable());
                                                                        remainingVars.remove(entryT.getKey());
                                                                        CodeStruct.CODEVAR codevarT = entryT.getValue();
									stAlarm.showVar.tVar.ibase.set(codevarT.ibase.get());
									stAlarm.showVar.tVar.type.set(codevarT.type.get());
									stAlarm.showVar.tVar.len.set(codevarT.len.get());
									stAlarm.showVar.tVar.offset.set(codevarT.offset.get());
									stAlarm.showVar.tVar.position.set(codevarT.position.get());
								}
								catch(ArrayIndexOutOfBoundsException | NullPointerException ex){
									CompilationAnaliser.Code.E6002.log(link, dataObject.getName(),
                                                                                        String.valueOf(i + 1), textVariable.getVariable());
									numOfErrors++;
								}
							} else {
								stAlarm.line2.set(row.getTextVariable().getText());
							}
							Log.putString(NbBundle.getMessage(WpsCompilerAlarm.class, "LBL_ALARMTABLECOMPILEROWSUCESSFULL",i + 1));
							validRow++;
						} catch (ArrayIndexOutOfBoundsException | NullPointerException | MissingResourceException ex) {
							CompilationAnaliser.Code.E6002.log(link, dataObject.getName(), String.valueOf(i + 1), componentVariable);
							numOfErrors++;
						}
					} catch (Exception ex) {
						CompilationAnaliser.Code.E6003.log(link, ex.getMessage(), dataObject.getName(), String.valueOf(i + 1));
						numOfErrors++;
					}
				}
			}

			// Filled after the loop because the alarm count is only known then; format, type and
			// interval are stored as ordinals of the controller's enums.
			stAlarmHeader.alarmCount.set(validRow);
			stAlarmHeader.historyCount.set(controller.getMaxAlarmHistoryRow());
			stAlarmHeader.generalAlarms.set(controller.getAlarm().getAlarm());
			stAlarmHeader.extension.set((short) AbstractAlarmController.ALARM_FILE_TYPE.valueOf(controller.getAlarm().getFileFormat()).ordinal());
			stAlarmHeader.userOnly.set((short) AbstractAlarmController.ALARM_TYPE.valueOf(controller.getAlarm().getType()).ordinal());
			stAlarmHeader.intervalFile.set((short) AbstractAlarmController.ALARM_FILE_INTERVAL.valueOf(controller.getAlarm().getFileInterval()).ordinal());
			// A number-of-files text that is not a valid short throws NumberFormatException,
			// logged below as E6004, and no file is written.
			stAlarmHeader.saveFiles.set(Short.valueOf(controller.getAlarm().getNumberOfFiles()));

			FileObject file = FileUtil.createData(resource.getResourceWorkFolder(), "alarm.bin");
			// Used length is the header plus validRow records; the rest of the 1,000,000-byte
			// buffer is dropped.
			int lenBytesAlarm = stAlarmHeader.size() + validRow * new StAlarmR3().size();
			alarmStruct.setAlarmData(Arrays.copyOfRange(buffer.array(), 0, lenBytesAlarm));
			try (OutputStream outStream = file.getOutputStream()) {
				alarmStruct.writeObject(outStream);
			}

		} catch (IOException | IllegalArgumentException | NullPointerException ex) {			
			CompilationAnaliser.Code.E6004.log(link, ex.getMessage(), dataObject.getName());
			numOfErrors++;
		}

	}
	
	/**
	 * Finds the variable by name, then derives the address of the exact member or element named,
	 * starting from its base entry in mapCodeVar. The result is a new CODEVAR, so mapCodeVar
	 * itself is left unchanged.
	 */
	private Map.Entry<VARIABLE, CodeStruct.CODEVAR> getCodevar(Map<VARIABLE, CodeStruct.CODEVAR> mapCodeVar, String variableName) throws NullPointerException, ArrayIndexOutOfBoundsException {
                CodeStruct.CODEVAR codevarT = new CodeStruct.CODEVAR();
                VARIABLE variable = globalVariables.getSearch().byName(variableName);
                if(variable == null)
                        throw new NullPointerException("Variable " + variableName +" is null");
                if(!mapCodeVar.containsKey(variable))
                        throw new ArrayIndexOutOfBoundsException("Variable " + variableName +" not found");
                CodeStruct.CODEVAR codevar = mapCodeVar.get(variable);

                codevarT.ibase.set(codevar.ibase.get());
		// For a struct instance, type, bit length, bit index and member offset come from the
		// instance layout. The member name is built by VariableUtils, with "$" and the index
		// appended for an array access, and the member offset is added to the base offset.
		if(variable.isSetVarInstance() && variable.isVarInstance()){
                        IecStruct iec = structProvider.getInstanceIecStruct(variable.getDatatype());
                        String mameberName = VariableUtils.getVariableArrayString(VariableUtils.getVariableStructureChild(variableName));
                        if(VariableUtils.isVariableArray(variableName))
                                mameberName += "$" + VariableUtils.getVariableArrayIndex(variableName);
                        codevarT.type.set((short)(byte)IecValue.IECType.valueOf(iec.getMemberDataType(mameberName)).ordinal());
                        codevarT.len.set((short)iec.getMemberBitLength(mameberName));
                        codevarT.offset.set(codevar.offset.get() + iec.getMemberOffset(mameberName));
                        codevarT.position.set((short)iec.getMemberBitIndex(mameberName));
                }
                else{
                        codevarT.type.set(codevar.type.get());
                        codevarT.len.set(codevar.len.get());
                        final int varBitSize = Iec61131Constants.DATATYPES.valueOf(variable.getDatatype()).getBitsize();
                        final int index = VariableUtils.getVariableArrayIndex(variableName);
                        final int offset;
                        final int position;
                        // Bits are packed eight per byte from the base bit: base position 3 and
                        // index 10 give bit 13, so offset 1, position 5. Wider types step whole
                        // bytes: a 16-bit type at index 3 gives offset 6, position 0.
                        if(varBitSize == 1){
                                offset = (codevar.position.get()+index) / 8;
                                position = (codevar.position.get()+index) % 8;
                        }
                        else{
                                offset = index * (varBitSize / 8);
                                position = 0;
                        }
                        codevarT.offset.set(codevar.offset.get() + offset);
                        codevarT.position.set((short)position);
                }
                return new AbstractMap.SimpleEntry<>(variable, codevarT);
	}

	/**
	 * Below version format 2.3 the R3 struct is used and 3 is logged in the title, otherwise R4
	 * and 4. A null map throws IllegalArgumentException before anything is logged.
	 */
	public void compile(Map<VARIABLE, CodeStruct.CODEVAR> mapCodeVar, Map<VARIABLE, Map.Entry<String, FileObject>> remainingVars) {
		if (mapCodeVar != null && remainingVars != null) {

			if (device.getVersionNumberFormat() < 2.3f) {
				Log.putTitle(NbBundle.getMessage(WpsCompilerAlarm.class, "LBL_ALARMTABLECOMPILEINIT", 3));
				compileR3(mapCodeVar, remainingVars, new AlarmStructR3());
			} else {
				Log.putTitle(NbBundle.getMessage(WpsCompilerAlarm.class, "LBL_ALARMTABLECOMPILEINIT", 4));
				compileR3(mapCodeVar, remainingVars, new AlarmStructR4());
			}

		} else {
			throw new IllegalArgumentException("Map cannot be null");
		}
	}
}
