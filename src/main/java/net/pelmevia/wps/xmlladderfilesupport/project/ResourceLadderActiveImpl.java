/*
 * Works out which ladder diagram files of a resource are active, meaning referenced by a task or
 * ladder file. It gathers referenced paths from each child's LadderActivePathsProvider and matches
 * each ladder file's parent folder name and file name against them. setResource must be called
 * before any folder lookup, and both folders are looked up once and then cached. updateStatus runs
 * the check on a background thread, pushes each result to the file's LadderActiveProvider and
 * returns a map of file to active flag.
 */
package net.pelmevia.wps.xmlladderfilesupport.project;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceLookup;
import net.pelmevia.wps.xmlladderapi.LadderActivePathsProvider;
import net.pelmevia.wps.xmlladderapi.LadderActiveProvider;
import net.pelmevia.wps.xmlladderapi.ResourceLadderActiveProvider;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;

/**
 * Implementation for the ResourceLadderActiveProvider
 *
 * Checks if a ladder file is used in a task.
 *
 */
public class ResourceLadderActiveImpl implements ResourceLookup, ResourceLadderActiveProvider {

    private Resource resource;
    private DataFolder ladderDataFolder;
    private DataFolder taskDataFolder;
    /**
     * Holds the latest background check; while it is still running, updateStatus hands back this
     * same Future instead of starting another.
     */
    private Future<Map<FileObject, Boolean>> submit;

    public enum LADDER_ACTIVE_TYPE {
        /**
         * Folder names resolved beneath the resource folder.
         */
        TASK("tasks"), LADDER("ladderdiagram");

        private final String folder;

        private LADDER_ACTIVE_TYPE(String folder) {
            this.folder = folder;
        }
    }

    /**
     * The new instance shares this resource but starts with empty folder caches and no pending
     * check.
     */
    public ResourceLookup createResourceLookup() {
        ResourceLookup lookup = new ResourceLadderActiveImpl();
        lookup.setResource(resource);
        return lookup;
    }

    @Override
    public void setResource(Resource resource) {
        this.resource = resource;
    }

    /**
     * Once found, the folder stays cached even if setResource is later given another resource.
     */
    private DataFolder getLadderFolder() {
        if (ladderDataFolder == null) {
            ladderDataFolder = DataFolder.findFolder(
                    resource.getResourceFolder().getFileObject(LADDER_ACTIVE_TYPE.LADDER.folder));
        }
        return ladderDataFolder;
    }

    private DataFolder getTaskFolder() {
        if (taskDataFolder == null) {
            taskDataFolder = DataFolder.findFolder(
                    resource.getResourceFolder().getFileObject(LADDER_ACTIVE_TYPE.TASK.folder));
        }
        return taskDataFolder;
    }

    private DataObject[] getActiveLadderFiles() {
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size and addAll
        // on it would throw.
        List<DataObject> dataObjects = new ArrayList<>(Arrays.asList(getTaskFolder().getChildren()));
        dataObjects.addAll(Arrays.asList(getLadderFolder().getChildren()));
        return dataObjects.toArray(new DataObject[dataObjects.size()]);
    }

    /**
     * Merges referenced names for the same key across all files; duplicates are kept, e.g. two
     * tasks both listing "main" under "ladderdiagram" yield ["main", "main"], which matching
     * tolerates.
     */
    private Map<String, List<String>> getPaths() {
        Map<String, List<String>> paths = new HashMap<>();
        for (DataObject task : getActiveLadderFiles()) {
            LadderActivePathsProvider activePaths = task.getNodeDelegate().getLookup().
                    lookup(LadderActivePathsProvider.class);
            if (activePaths != null) {
                for (Map.Entry<String, List<String>> entry : activePaths.getLadderActivePaths().entrySet()) {
                    if (!paths.containsKey(entry.getKey())) {
                        paths.put(entry.getKey(), new ArrayList<>());
                    }
                    paths.get(entry.getKey()).addAll(entry.getValue());
                }
            }
        }
        return paths;
    }

    @Override
    public Future<Map<FileObject, Boolean>> updateStatus() {
        if (submit == null || submit.isDone()) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            submit = executor.submit(()
                    -> {
                Map<FileObject, Boolean> activeMap = new HashMap<>();
                Map<String, List<String>> paths = getPaths();
                for (DataObject ladder : getLadderFolder().getChildren()) {
                    LadderActiveProvider provider = ladder.getNodeDelegate().getLookup().
                    lookup(LadderActiveProvider.class);
                    if (provider != null) {
                        boolean active = false;
                        // For ladderdiagram/main.xml, the entry "ladderdiagram" -> ["main"] marks
                        // it active; the break leaves only the inner loop, but active never
                        // returns to false.
                        for (Map.Entry<String, List<String>> entry : paths.entrySet()) {
                            if (provider.getFileObject().getParent().getName().equals(entry.getKey())) {
                                for (String filename : entry.getValue()) {
                                    if (provider.getFileObject().getName().equals(filename)) {
                                        active = true;
                                        break;
                                    }
                                }
                            }
                        }
                        // Every ladder with a provider gets an explicit status, so an unreferenced
                        // file is reset to false.
                        provider.setActiveStatus(active);
                        activeMap.put(provider.getFileObject(), active);
                    }
                }
                return activeMap;
            });
            executor.shutdown();
        }
        return submit;
    }
}
