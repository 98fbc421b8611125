/*
 * Links the task images of a drive resource into the work folder: tasks.tpcs (the POU-call tables
 * of all tasks, in task order) and varTasks.bin (their control images, in the same order), the part
 * of volatile.bin that the variables linker takes after the POU variables.
 */
package net.pelmevia.wps.wpsresourceprojectcfw300extension.compile.parts;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.pelmevia.wps.wpscompiler.AbstractCompiler;
import net.pelmevia.wps.wpsprojectapi.Resource;

public class WpsLinkerTasks {

    public static final String TASKS_POU_CALLS_FILE_NAME = "tasks.tpcs";
    public static final String VAR_TASKS_FILE_NAME = "varTasks.bin";

    private final Resource resource;
    private final WpsCompilerTasks_CFW300 tasksCompiler;

    public WpsLinkerTasks(Resource resource, WpsCompilerTasks_CFW300 tasksCompiler) {
        this.resource = resource;
        this.tasksCompiler = tasksCompiler;
    }

    public void link() {
        AbstractCompiler.concatAllToFile(imagesOf(".tpc"), TASKS_POU_CALLS_FILE_NAME, resource.getResourceWorkFolder());
    }

    public void linkVariablesTasks() {
        AbstractCompiler.concatAllToFile(imagesOf(".vtc"), VAR_TASKS_FILE_NAME, resource.getResourceWorkFolder());
    }

    /**
     * The images of one kind in task order (task0, task1, ...).
     */
    private List<byte[]> imagesOf(String extension) {
        Map<String, ByteArrayOutputStream> mapTasks = tasksCompiler.getMapTasks();
        List<byte[]> images = new ArrayList<>();
        for (int index = 0; mapTasks.containsKey("task" + index + extension); index++) {
            images.add(mapTasks.get("task" + index + extension).toByteArray());
        }
        return images;
    }
}
