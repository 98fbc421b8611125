/*
 * Turns the compiled parts of a PLC300 resource into its binaries, info.bin and ladder.bin, in the
 * resource work folder. link() builds the task, log-event and variable linkers from the compiler
 * outputs passed to the constructor. It then links tasks and log events, writes the binaries, and
 * finally links variables. The device's number format picks which info and ladder structure
 * layouts are written. The ladder structure is filled from files read from the work folder, plus
 * task counts from the task map and, for the newer layout, constants held by the variables
 * compiler.
 */
package net.pelmevia.wps.wpsresourceprojectplc300extension.compile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.pelmevia.wps.wpscompiler.parts.PouInstanceList;
import net.pelmevia.wps.wpscompiler.struct.InfoStruct;
import net.pelmevia.wps.wpscompiler.struct.InfoStructR2;
import net.pelmevia.wps.wpscompiler.struct.InfoStructR3;
import net.pelmevia.wps.wpscompilerapi.analiser.CompilationAnaliser;
import net.pelmevia.wps.wpscompilerapi.analiser.WpsCompilerException;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceDevice;
import net.pelmevia.wps.wpsprojectapi.ResourceProperties;
import net.pelmevia.wps.wpsresourceprojectplc300extension.Compiler_PLC300;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsCompilerLogEvents;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsCompilerTasks;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsCompilerVariables_PLC300;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsLinkerCode;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsLinkerLogEvents;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsLinkerTasks;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.parts.WpsLinkerVariables;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct.LadderCodeStructR5;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct.LadderCodeStructR6;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct.PouCallStruct;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct.PouCallStructR5;
import net.pelmevia.wps.wpsresourceprojectplc300extension.compile.struct.PouCallStructR6;
import net.pelmevia.wps.wpsresourceprojectplc300extension.mqtt.controller.MqttController;
import net.pelmevia.wps.wpsutilities.Log;
import net.pelmevia.wps.xmllogeventapi.controller.AbstractLogEventController;
import net.pelmevia.wps.xmlmemoryareaapi.controller.AbstractControllerMemoryArea;
import net.pelmevia.wps.xmltaskapi.controller.AbstractTaskController;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;

public class WpsLinker {
    
    private final Resource resource;
    private final WpsCompilerVariables_PLC300 varCompiler;
    private final WpsCompilerTasks tasksCompiler;
    private final WpsCompilerLogEvents logEventsCompiler;
    private final PouInstanceList pouInstanceList;

    /**
     * These four linkers are created in link(), so they stay null until link() has run.
     */
    private WpsLinkerTasks tasksLinker;
    private WpsLinkerLogEvents logEventsLinker;
    private WpsLinkerVariables variablesLinker;
    private WpsLinkerCode codeLinker;
    
    /**
     * Task controllers grouped by task kind; the list sizes become the per-kind task counts
     * written into ladder.bin.
     */
    private final Map<Compiler_PLC300.TASKS, List<AbstractTaskController>> tasks;
    private final Collection<? extends AbstractLogEventController> logEvents;
    /**
     * Map of memory areas to entries; only the value of the VOLATILE entry is read, as the
     * volatile size handed to the variables linker.
     */
    private final EnumMap<AbstractControllerMemoryArea.AREAS, Map.Entry<Integer, Integer>> areasMap;
    
    /**
     * Set each time the info structure is generated; its date and time strings come from this one
     * instant, so they always agree.
     */
    private Date dateCompiled;
    
    public static final String LADDER_FILE_NAME = "ladder.bin"; // linked output file
    public static final String INFO_FILE_NAME = "info.bin";

    public WpsLinker(Resource project, 
            WpsCompilerVariables_PLC300 varCompiler, 
            Map<Compiler_PLC300.TASKS, List<AbstractTaskController>> tasks, 
            Collection<? extends AbstractLogEventController> logEvents, 
            WpsCompilerTasks tasksCompiler, 
            WpsCompilerLogEvents logEventsCompiler, 
            PouInstanceList pouInstanceList, 
            EnumMap<AbstractControllerMemoryArea.AREAS, Map.Entry<Integer, Integer>> areasMap
    ) {
        this.resource = project;
        this.varCompiler = varCompiler;
        this.tasks = tasks;
        this.logEvents = logEvents;
        this.tasksCompiler = tasksCompiler;
        this.logEventsCompiler = logEventsCompiler;
        this.pouInstanceList = pouInstanceList;
        this.areasMap = areasMap;
    }
    
    // Link tasks, log events and variables and generate the resource binaries
    public void link() throws WpsCompilerException {      
        // The variables linker takes both of these linkers as arguments, so they must exist before
        // it is built.
        this.tasksLinker = new WpsLinkerTasks(this.resource, this.tasks, this.tasksCompiler);   
        this.logEventsLinker = new WpsLinkerLogEvents(this.resource, this.logEventsCompiler);
        
        // areasMap must hold a VOLATILE entry, otherwise get returns null and getValue throws a
        // NullPointerException.
        final int volatileSize = this.areasMap.get(AbstractControllerMemoryArea.AREAS.VOLATILE).getValue();
        
        this.variablesLinker = new WpsLinkerVariables(
                this.tasksLinker, 
                this.logEventsLinker, 
                this.resource.getResourceWorkFolder(), 
                this.resource.getLookup().lookup(ResourceDevice.class), 
                this.pouInstanceList, 
                this.varCompiler,
                volatileSize
        );
        
        // Fixed order: tasks and log events are linked first, then the resource binaries are
        // generated, and the variables are linked last.
        this.tasksLinker.link();             
        this.logEventsLinker.link();
        
        final ResourceDevice resourceDevice = this.resource.getLookup().lookup(ResourceDevice.class);
		
		this.generateResource(resourceDevice);
        // The MQTT controller is built on the resource properties folder and is used only by this
        // variables link step.
        this.variablesLinker.link(
                new MqttController(resource.getResourcePropertiesFolder())
        );
    }

	/**
	 * Chooses the structure layout from the device number format and writes info.bin before
	 * ladder.bin.
	 */
	private void generateResource(ResourceDevice resourceDevice) throws WpsCompilerException {
		Log.putString(NbBundle.getMessage(CompilationAnaliser.class,"DIC_STEP_BUILD_RESOURCE"));
		
		// Example: a format of 1.5 gives the plain InfoStruct with R5 code, 2.0 gives InfoStructR2
		// with R5 code, and 2.3 or higher gives InfoStructR3 with R6 code.
		if(resourceDevice.getVersionNumberFormat() < 1.7f) {
			this.generateInfoStruct(new InfoStruct());			
			this.generateResourceCodeStruct(
					resourceDevice, 
					new LadderCodeStructR5(resourceDevice.getVersionNumberFormat()),
					new PouCallStructR5()
			);
		}
		else if(resourceDevice.getVersionNumberFormat() < 2.3f) {
			this.generateInfoStruct(new InfoStructR2());			
			this.generateResourceCodeStruct(
					resourceDevice, 
					new LadderCodeStructR5(resourceDevice.getVersionNumberFormat()),
					new PouCallStructR5()
			);
		}
		else {
			this.generateInfoStruct(new InfoStructR3());			
			this.generateResourceCodeStruct(
					resourceDevice, 
					new LadderCodeStructR6(resourceDevice.getVersionNumberFormat()),
					new PouCallStructR6()
			);
		}
	}
    
    /**
     * Fills the info structure with identity, name, timestamp and author, fixes the header size,
     * and writes it to info.bin.
     */
    private void generateInfoStruct(InfoStruct infoStruct) throws WpsCompilerException {
		// Only structures that are InfoStructR2 instances carry a unique id.
		if(infoStruct instanceof InfoStructR2) {
			InfoStructR2 infoStructR2 = (InfoStructR2) infoStruct;
			String uniqueId = this.resource.getLookup().lookup(ResourceProperties.class).getUniqueId();
			// When the stored id is missing or empty, a random UUID is made and saved back to the
			// resource properties, so later compiles reuse the same id.
			if(uniqueId == null || uniqueId.isEmpty()) {
				uniqueId = UUID.randomUUID().toString();
				this.resource.getLookup().lookup(ResourceProperties.class).setUniqueId(uniqueId);				
			}
			
			infoStructR2.setUniqueId(uniqueId);
		}
		// set the name
        String name = resource.getNodeDelegate().getDisplayName();
        infoStruct.setName(name);
		// set the date
        dateCompiled = new Date();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
        infoStruct.setDate(dateFormatter.format(dateCompiled));
		// set the time		
        SimpleDateFormat timeFormatter = new SimpleDateFormat("HH.mm.ss");
        infoStruct.setTime(timeFormatter.format(dateCompiled));
		// set the author
        infoStruct.setAuthor(resource.getProperties().getProperty("resource.author", ""));
		// update info struct header
        infoStruct.getHeaderStruct().setSize(infoStruct.size());     
		// generate info.bin file
		try {
			FileObject infoStructFileObject = FileUtil.createData(this.resource.getResourceWorkFolder(), INFO_FILE_NAME);
			try (OutputStream infoStructOutput = infoStructFileObject.getOutputStream()) {
				infoStruct.writeObject(infoStructOutput);
			}
			
			Log.Item.CREATED.putItem(infoStructFileObject.getNameExt());
		} catch (IOException ex) {
			// Write failures are printed and then reported as a compile error, so link() stops
			// before the ladder binary.
			Exceptions.printStackTrace(ex);
			throw new WpsCompilerException(CompilationAnaliser.Code.E0004, new String[]{INFO_FILE_NAME});
		}
    }
	
	/**
	 * Assembles the ladder code structure from the work folder files and writes it to ladder.bin.
	 * The R5 parameter type also accepts an R6 structure, and the R6 case is detected below.
	 */
	private void generateResourceCodeStruct(ResourceDevice resourceDevice, LadderCodeStructR5 ladderCodeStruct, PouCallStruct pouCall) throws WpsCompilerException {
		try {
			// link pous
			this.codeLinker = new WpsLinkerCode(resource.getResourceWorkFolder(), resourceDevice);
			FileObject pouArgTableFile = this.resource.getResourceWorkFolder().getFileObject("pouArgTable.arg");       
			byte[] pouArgBytes;
			// The POU argument table file may be absent; an empty array is used then, and a length
			// of 0 is passed to the code linker.
			if(pouArgTableFile == null) {
				pouArgBytes = new byte[0];
			}
			else {
				pouArgBytes = pouArgTableFile.asBytes();
			}
				
			ladderCodeStruct.setPouArgTable(pouArgBytes);	
            // The pous offset is read only after the argument table has been stored in the
            // structure, and the argument table length goes along with it.
            this.codeLinker.link(this.pouInstanceList.listToCallTable(), ladderCodeStruct.getPousOffset(), pouArgBytes.length, pouCall);
            FileObject pousFile = this.resource.getResourceWorkFolder().getFileObject("pous.lps");          
			// Unlike the argument table, these files and the task and log-event files below are
			// read with no null check, so each must exist in the work folder.
			ladderCodeStruct.setPous(pousFile.asBytes());		
			FileObject pouCallTableFile = this.resource.getResourceWorkFolder().getFileObject("pouCallTable.bin");
			ladderCodeStruct.setPouCallTable(pouCallTableFile.asBytes());
            // set tasks binaries
            FileObject sysTasksFile = this.resource.getResourceWorkFolder().getFileObject("tasks_sys.taskconfigs");
            ladderCodeStruct.setSysTaskConfig(sysTasksFile.asBytes());
            // Each task count is cast to byte, so a count above 127 wraps; for example 200 is
            // written as -56.
            ladderCodeStruct.setNumSysTask((byte)this.tasks.get(Compiler_PLC300.TASKS.SYS).size());
            FileObject t100usTasksFile = this.resource.getResourceWorkFolder().getFileObject("tasks_100us.taskconfigs");
            ladderCodeStruct.setT100usTaskConfig(t100usTasksFile.asBytes());
            ladderCodeStruct.setNumT100usTask((byte)this.tasks.get(Compiler_PLC300.TASKS.T_100US).size());
            FileObject eint1TasksFile = this.resource.getResourceWorkFolder().getFileObject("tasks_eint1.taskconfigs");
            ladderCodeStruct.setEint1TaskConfig(eint1TasksFile.asBytes());  
            ladderCodeStruct.setNumEint1Task((byte)this.tasks.get(Compiler_PLC300.TASKS.EINT1).size());
            FileObject eint3TasksFile = this.resource.getResourceWorkFolder().getFileObject("tasks_eint2.taskconfigs");
            ladderCodeStruct.setEint3TaskConfig(eint3TasksFile.asBytes());  
            ladderCodeStruct.setNumEint3Task((byte)this.tasks.get(Compiler_PLC300.TASKS.EINT3).size());
            FileObject tasksPouCallsFile = this.resource.getResourceWorkFolder().getFileObject("tasks.tpcs");
            ladderCodeStruct.setTaskPouCalls(tasksPouCallsFile.asBytes());
			// The R6 layout stores constants and no log events; the R5 layout stores the log
			// events configuration and count instead.
			if (ladderCodeStruct instanceof LadderCodeStructR6) {
				LadderCodeStructR6 ladderCodeStructR6 = (LadderCodeStructR6) ladderCodeStruct; 
				ByteArrayOutputStream constantsFile = varCompiler.getMapVars().get("const.lc"); 
				// If the variables compiler produced no "const.lc" entry, an empty constants block
				// is written.
				if (constantsFile != null) {
					ladderCodeStructR6.setConstVariables(constantsFile.toByteArray());
				}
				else {
					ladderCodeStructR6.setConstVariables(new byte[] {});
			}
			}
			else {
            // set the log events binary
            FileObject logEventFile = this.resource.getResourceWorkFolder().getFileObject("logEvents.lgevs");
            ladderCodeStruct.setLogEventsConfig(logEventFile.asBytes());
            // The log event count is also cast to byte, with the same wrap above 127.
            ladderCodeStruct.setNumLogEvents((byte)this.logEvents.size());
			}
            // generate ladder.bin file
            FileObject outputFileObject = FileUtil.createData(this.resource.getResourceWorkFolder(), LADDER_FILE_NAME);           
            try (OutputStream output = outputFileObject.getOutputStream()) {
                ladderCodeStruct.writeObject(output);
            }
			
			Log.Item.CREATED.putItem(outputFileObject.getNameExt());
		} catch (IOException ex) {
			Exceptions.printStackTrace(ex);
			throw new WpsCompilerException(CompilationAnaliser.Code.E0004, new String[]{LADDER_FILE_NAME});
		}
	}
}
