/*
 * Turns each log event definition of a resource into a firmware-specific configuration record.
 * Each record, with the address descriptors of the variables it uses, is appended to one
 * LogEventStruct that the constructor picks from the device version. buildLogEvents drives the
 * work: it needs a LadderIecStructProvider from the resource lookup, then handles each controller
 * in turn. Variable names are resolved through the PLC300 variables compiler, and each resolved
 * variable is removed from the caller's remaining-variables map. Problems are collected in one
 * shared CompilationAnaliser, and an exception is raised only after every event has been
 * processed.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.pelmevia.wps.ladderpaletteitemapi.LadderIecStructProvider;
import net.pelmevia.wps.ladderpaletteitemapi.structs.CodeStruct;
import net.pelmevia.wps.wpscompilerapi.analiser.CompilationAnaliser;
import net.pelmevia.wps.wpscompilerapi.analiser.OutputLinkProvider;
import net.pelmevia.wps.wpscompilerapi.analiser.WpsCompilerException;
import net.pelmevia.wps.wpscompilerapi.struct.TVar;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct.LogEventConfigStruct;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct.LogEventConfigStructR2;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct.LogEventConfigStructR3;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct.LogEventControlStruct;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct.LogEventControlStructR2;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct.LogEventStruct;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct.LogEventStructR2;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct.LogEventStructR3;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct.LogEventStructR4;
import net.pelmevia.wps.wpsutilities.Log;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmllogeventapi.controller.AbstractLogEventController;

import org.openide.filesystems.FileObject;
import org.openide.util.NbBundle;

public class WpsCompilerLogEvents {

    private final Resource resource;
    private final Collection<? extends AbstractLogEventController> logEvents;
    private final WpsCompilerVariables_PLC300 variablesCompiler;
    /**
     * Diagnostics from all events build up here and are never cleared in this class, so the error
     * count checked in buildLogEvents covers everything recorded so far.
     */
    private final CompilationAnaliser analiser = new CompilationAnaliser();
    /**
     * Fixed once in the constructor. Its concrete class also decides which config record type is
     * built, which save-file limit applies and which addLogEventList overload receives each event.
     */
    private final LogEventStruct logEventStruct;

    /**
     * Longer log file names are only reported as E0066. The name is still used for the event.
     */
    private final int MAX_FILENAME_SIZE = 150;

    public WpsCompilerLogEvents(Resource resource, Collection<? extends AbstractLogEventController> logEvents, WpsCompilerVariables_PLC300 variablesCompiler, WpsCompilerCode_PLC300 codeCompiler) {
        this.resource = resource;
        this.logEvents = logEvents;
        this.variablesCompiler = variablesCompiler;

        // The struct layout depends on the device firmware version
        int[] intVersion = resource.getProperties().getDeviceVersionNumber();
        // Version parts {major, minor} become a float with the minor part zero-padded to two
        // digits. For example {3, 5} gives "3.05" = 3.05 and {3, 53} gives 3.53. intVersion must
        // have at least two elements.
        float floatVersionNumber = Float.valueOf(String.format("%d.%02d", intVersion[0], intVersion[1]));

        // Ranges are tested in ascending order, so each branch covers [previous bound, this
        // bound). For example 3.10 falls under 3.53 and gets R2 with 0x0001, while 3.60 gets R4
        // with 0x0003.
        if (floatVersionNumber < 1.9f) {
            logEventStruct = new LogEventStruct();
        } else if (floatVersionNumber < 2.0f) {
            logEventStruct = new LogEventStructR3();
        } else if (floatVersionNumber < 2.3f) {
            logEventStruct = new LogEventStruct();
        } else if (floatVersionNumber < 2.5f) {
            logEventStruct = new LogEventStructR2((short) 0x0001);
        } else if (floatVersionNumber < 3.0f) {
            logEventStruct = new LogEventStructR2((short) 0x0002);
        } else if (floatVersionNumber < 3.53f) {
            logEventStruct = new LogEventStructR2((short) 0x0001);
        } else if (floatVersionNumber < 4.0f) {
            logEventStruct = new LogEventStructR4((short) 0x0003);
        } else if (floatVersionNumber < 4.25f) {
            logEventStruct = new LogEventStructR2((short) 0x0001);
        } else if (floatVersionNumber == 4.3f) {
            logEventStruct = new LogEventStructR2((short) 0x0001);
        } else {
            logEventStruct = new LogEventStructR4((short) 0x0003);
        }

    }

    public LogEventStruct getLogEventStruct() {
        return logEventStruct;
    }

    /**
     * remaingVars is modified in place: every variable that a log event resolves is removed from
     * it.
     */
    public void buildLogEvents(Map<VARIABLE, Map.Entry<String, FileObject>> remaingVars) throws WpsCompilerException {
        Log.putString(NbBundle.getMessage(CompilationAnaliser.class, "DIC_STEP_BUILD_LOGEVENT"));

        LadderIecStructProvider structProv = resource.getLookup().lookup(LadderIecStructProvider.class);
        // Without the provider no variable can be resolved, so the whole step fails at once
        // instead of once per event.
        if (structProv == null) {
            throw new WpsCompilerException(CompilationAnaliser.Code.E0057, new String[]{"LogEvents"});
        }

        // Per-event problems go to the analiser instead of being thrown, so every event is checked
        // and all errors are reported together.
        for (AbstractLogEventController logEvent : logEvents) {
            buildLogEventConfig(logEvent, structProv, remaingVars);
        }

        if (analiser.getNumberOfErrors() > 0) {
            throw new WpsCompilerException(analiser);
        }
    }

    public CompilationAnaliser getAnaliser() {
        return analiser;
    }

    /**
     * Builds one event's config and variable list, records any problems in the analiser, and
     * always appends the result to logEventStruct, even when errors were recorded.
     */
    private void buildLogEventConfig(AbstractLogEventController logEvent, LadderIecStructProvider structProv, Map<VARIABLE, Map.Entry<String, FileObject>> remaingVars) {
        LogEventConfigStruct logEventConfig;
        // R4 has no config type of its own and uses the R3 layout.
        if (logEventStruct instanceof LogEventStructR2) {
            logEventConfig = new LogEventConfigStructR2();
        } else if (logEventStruct instanceof LogEventStructR3) {
            logEventConfig = new LogEventConfigStructR3();
        } else if (logEventStruct instanceof LogEventStructR4) {
            logEventConfig = new LogEventConfigStructR3();
        } else {
            logEventConfig = new LogEventConfigStruct();
        }
        List<TVar> tVarList = new ArrayList<>();
        // Diagnostics are attached to this link, which is looked up from the event's node.
        OutputLinkProvider link = logEvent.getDataObject().getNodeDelegate().getLookup().lookup(OutputLinkProvider.class);

        if (logEvent.getLogFileName().length() > MAX_FILENAME_SIZE) {
            analiser.add(link, CompilationAnaliser.Code.E0066, new String[]{String.valueOf(MAX_FILENAME_SIZE), logEvent.getLogFileName()});
        }

        String logEventName = logEvent.getLogFileName();
        // valueOf throws IllegalArgumentException for a type string that names no constant. The
        // ordinal is what gets stored, so the order of the enum constants is the encoding written
        // to the device.
        AbstractLogEventController.LOGEVENT_MODE type = AbstractLogEventController.LOGEVENT_MODE.valueOf(logEvent.getLogEvent().getType());
        logEventConfig.setByType((byte) type.ordinal());
        logEventConfig.setByDaily((byte) AbstractLogEventController.LOGEVENT_FILE_INTERVAL.valueOf(logEvent.getLogEvent().getFileInterval()).ordinal());

        // R2 and R3 accept up to 65535 saved files, the others up to 255. Above the limit a W0076
        // warning is recorded and the setter is skipped. The short cast keeps the 16-bit pattern,
        // so 40000 is stored as -25536 (0x9C40).
        if (logEvent.getLogEvent().isSetNumberOfFiles()) {
            int fileLimit;
            if (logEventStruct instanceof LogEventStructR2 || logEventStruct instanceof LogEventStructR3) {
                fileLimit = 65535;
            } else {
                fileLimit = 255;
            }
            if (logEvent.getLogEvent().getNumberOfFiles() > fileLimit) {
                analiser.add(link, CompilationAnaliser.Code.W0076, new String[]{String.valueOf(fileLimit), logEvent.getLogFileName()});
            } else {
                logEventConfig.setByNumSaveFiles((short) logEvent.getLogEvent().getNumberOfFiles());
            }
        } else {
            // Zero is written when the definition sets no number of files.
            logEventConfig.setByNumSaveFiles((short) 0);
        }

        String varName = logEvent.getLogEvent().getEnableVariable();
        Map.Entry<VARIABLE, CodeStruct.CODEVAR> finalCodeVar;
        // Everything below, including the type-specific variables, period and variable count, is
        // filled in only when an enable variable is named. With a null name, tVarList stays empty.
        if (varName != null) {
            // Names are resolved against the global variable map. A null result means the name
            // could not be resolved and is reported as E0048.
            finalCodeVar = variablesCompiler.getFinalCodeVar(varName, variablesCompiler.getGlobalVarMap(), structProv);
            if (finalCodeVar == null) {
                analiser.add(link, CompilationAnaliser.Code.E0048, new String[]{logEvent.getLogFileName(), varName});
            } else {
                CodeStruct.CODEVAR enableLog = finalCodeVar.getValue();
                // The address fields are narrowed to the widths of the config record: byte for
                // ibase, len, position and type, and int for offset.
                logEventConfig.getTEnableLog().setIbase((byte) enableLog.ibase.get());
                logEventConfig.getTEnableLog().setLen((byte) enableLog.len.get());
                logEventConfig.getTEnableLog().setOffset((int) enableLog.offset.get());
                logEventConfig.getTEnableLog().setPosition((byte) enableLog.position.get());
                logEventConfig.getTEnableLog().setType((byte) enableLog.type.get());
                // Removing the variable marks it as consumed by this log event.
                remaingVars.remove(finalCodeVar.getKey());
            }

            switch (type) {
                case CHANGE_OF_STATE:
                    varName = logEvent.getLogEvent().getChangeOfState().getVariable();
                    if (varName != null) {
                        finalCodeVar = variablesCompiler.getFinalCodeVar(varName, variablesCompiler.getGlobalVarMap(), structProv);
                        if (finalCodeVar == null) {
                            analiser.add(link, CompilationAnaliser.Code.E0048, new String[]{logEvent.getLogFileName(), varName});
                        } else {
                            remaingVars.remove(finalCodeVar.getKey());
                            CodeStruct.CODEVAR cv = finalCodeVar.getValue();
                            // Every TVar repeats the same conversion of CODEVAR fields. The order
                            // in which entries are added to tVarList is the order they reach
                            // addLogEventList.
                            tVarList.add(new TVar((int) cv.offset.get(), (byte) cv.ibase.get(), (byte) cv.position.get(), (byte) cv.type.get(), (byte) cv.len.get()));
                        }
                    }
                    // Recomputed exactly as in the constructor.
                    int[] intVersion = resource.getProperties().getDeviceVersionNumber();
                    float floatVersionNumber = Float.valueOf(String.format("%d.%02d", intVersion[0], intVersion[1]));
                    // && binds tighter than ||, so sample variables are allowed for [2.5, 3.0) and
                    // for 3.2 and above. For example 3.10 is rejected and 3.20 accepted.
                    if (floatVersionNumber >= 2.5f && floatVersionNumber < 3.0f || floatVersionNumber >= 3.2f) {
                        // The count includes null names, which are skipped below. It also
                        // includes the watched variable added above.
                        logEventConfig.setByNumVars((byte) (logEvent.getLogEvent().getChangeOfState().getSampleVariables().size() + 1));
                        for (String name : logEvent.getLogEvent().getChangeOfState().getSampleVariables()) {
                            if (name != null) {
                                finalCodeVar = variablesCompiler.getFinalCodeVar(name, variablesCompiler.getGlobalVarMap(), structProv);
                                if (finalCodeVar == null) {
                                    analiser.add(link, CompilationAnaliser.Code.E0048, new String[]{logEvent.getLogFileName(), name});
                                } else {
                                    remaingVars.remove(finalCodeVar.getKey());
                                    CodeStruct.CODEVAR cv = finalCodeVar.getValue();
                                    tVarList.add(new TVar((int) cv.offset.get(), (byte) cv.ibase.get(), (byte) cv.position.get(), (byte) cv.type.get(), (byte) cv.len.get()));
                                }
                            }
                        }
                    } else {
                        // Older firmware cannot sample extra variables, so any sample variable is
                        // an error. Otherwise the count is 0 + 1 = 1, covering only the watched
                        // variable.
                        if (logEvent.getLogEvent().getChangeOfState().getSampleVariables().size() > 0) {
                            analiser.add(link, CompilationAnaliser.Code.E3001, new String[]{logEvent.getLogFileName()});
                        } else {
                            logEventConfig.setByNumVars((byte) (logEvent.getLogEvent().getChangeOfState().getSampleVariables().size() + 1));
                        }
                    }
                    break;
                case TIME:
                    logEventConfig.setByNumVars((byte) logEvent.getLogEvent().getTime().getSampleVariables().size());
                    // The period is converted to seconds through UNIT. For example a period of 2
                    // in a minute unit gives 120. The value is then narrowed to int.
                    long period = AbstractLogEventController.UNIT.valueOf(logEvent.getLogEvent().getTime().getUnit()).toSeconds(logEvent.getLogEvent().getTime().getPeriod());
                    logEventConfig.setDwTs((int) period);
                    for (String name : logEvent.getLogEvent().getTime().getSampleVariables()) {
                        if (name != null) {
                            finalCodeVar = variablesCompiler.getFinalCodeVar(name, variablesCompiler.getGlobalVarMap(), structProv);
                            if (finalCodeVar == null) {
                                analiser.add(link, CompilationAnaliser.Code.E0048, new String[]{logEvent.getLogFileName(), name});
                            } else {
                                remaingVars.remove(finalCodeVar.getKey());
                                CodeStruct.CODEVAR cv = finalCodeVar.getValue();
                                tVarList.add(new TVar((int) cv.offset.get(), (byte) cv.ibase.get(), (byte) cv.position.get(), (byte) cv.type.get(), (byte) cv.len.get()));
                            }
                        }
                    }
                    break;
                case TRIGGER:
                    // The three fixed slots are the trigger, upper-limit and lower-limit
                    // variables, added to tVarList in that order ahead of the samples. A null or
                    // unresolved name among them leaves tVarList shorter than this count.
                    logEventConfig.setByNumVars((byte) (3 + logEvent.getLogEvent().getTrigger().getSampleVariables().size()));
                    period = AbstractLogEventController.UNIT.valueOf(logEvent.getLogEvent().getTrigger().getUnit()).toSeconds(logEvent.getLogEvent().getTrigger().getPeriod());
                    logEventConfig.setDwTs((int) period);
                    varName = logEvent.getLogEvent().getTrigger().getTriggerVariable();
                    if (varName != null) {
                        finalCodeVar = variablesCompiler.getFinalCodeVar(varName, variablesCompiler.getGlobalVarMap(), structProv);
                        if (finalCodeVar == null) {
                            analiser.add(link, CompilationAnaliser.Code.E0048, new String[]{logEvent.getLogFileName(), varName});
                        } else {
                            remaingVars.remove(finalCodeVar.getKey());
                            CodeStruct.CODEVAR cv = finalCodeVar.getValue();
                            tVarList.add(new TVar((int) cv.offset.get(), (byte) cv.ibase.get(), (byte) cv.position.get(), (byte) cv.type.get(), (byte) cv.len.get()));
                        }
                    }
                    varName = logEvent.getLogEvent().getTrigger().getUpperLimitVariable();
                    if (varName != null) {
                        finalCodeVar = variablesCompiler.getFinalCodeVar(varName, variablesCompiler.getGlobalVarMap(), structProv);
                        if (finalCodeVar == null) {
                            analiser.add(link, CompilationAnaliser.Code.E0048, new String[]{logEvent.getLogFileName(), varName});
                        } else {
                            remaingVars.remove(finalCodeVar.getKey());
                            CodeStruct.CODEVAR cv = finalCodeVar.getValue();
                            tVarList.add(new TVar((int) cv.offset.get(), (byte) cv.ibase.get(), (byte) cv.position.get(), (byte) cv.type.get(), (byte) cv.len.get()));
                        }
                    }
                    varName = logEvent.getLogEvent().getTrigger().getLowerLimitVariable();
                    if (varName != null) {
                        finalCodeVar = variablesCompiler.getFinalCodeVar(varName, variablesCompiler.getGlobalVarMap(), structProv);
                        if (finalCodeVar == null) {
                            analiser.add(link, CompilationAnaliser.Code.E0048, new String[]{logEvent.getLogFileName(), varName});
                        } else {
                            remaingVars.remove(finalCodeVar.getKey());
                            CodeStruct.CODEVAR cv = finalCodeVar.getValue();
                            tVarList.add(new TVar((int) cv.offset.get(), (byte) cv.ibase.get(), (byte) cv.position.get(), (byte) cv.type.get(), (byte) cv.len.get()));
                        }
                    }
                    for (String name : logEvent.getLogEvent().getTrigger().getSampleVariables()) {
                        if (name != null) {
                            finalCodeVar = variablesCompiler.getFinalCodeVar(name, variablesCompiler.getGlobalVarMap(), structProv);
                            if (finalCodeVar == null) {
                                analiser.add(link, CompilationAnaliser.Code.E0048, new String[]{logEvent.getLogFileName(), name});
                            } else {
                                remaingVars.remove(finalCodeVar.getKey());
                                CodeStruct.CODEVAR cv = finalCodeVar.getValue();
                                tVarList.add(new TVar((int) cv.offset.get(), (byte) cv.ibase.get(), (byte) cv.position.get(), (byte) cv.type.get(), (byte) cv.len.get()));
                            }
                        }
                    }
                    break;
            }
        }

        // R4 is tested first and is the only branch that uses LogEventControlStructR2. Each cast
        // selects the addLogEventList of that struct class.
        if (logEventStruct instanceof LogEventStructR4) {
            ((LogEventStructR4) logEventStruct).addLogEventList(new LogEventControlStructR2(), logEventConfig, logEventName, tVarList);
        } else if (logEventStruct instanceof LogEventStructR2) {
            ((LogEventStructR2) logEventStruct).addLogEventList(new LogEventControlStruct(), logEventConfig, logEventName, tVarList);
        } else if (logEventStruct instanceof LogEventStructR3) {
            ((LogEventStructR3) logEventStruct).addLogEventList(new LogEventControlStruct(), logEventConfig, logEventName, tVarList);
        } else {
            logEventStruct.addLogEventList(new LogEventControlStruct(), logEventConfig, logEventName, tVarList);
        }
    }

}
