/*
 * Describes a ladder source that has an active flag and a backing FileObject. It also offers a
 * static helper that walks an ELEMENT tree depth-first to gather function block calls.
 */
package net.pelmevia.wps.xmlladderapi;

import java.util.List;

import net.pelmevia.wps.xmlladderapi.xmlclasses.ELEMENT;

import org.openide.filesystems.FileObject;

public interface LadderActiveProvider {
    boolean isActiveStatus();
    
    void setActiveStatus(boolean pStatus);
    
    FileObject getFileObject();
    
    /**
     * Recursively collects the function block call elements that have arguments.
     */
    public static void searchCallElements(List<ELEMENT> callElements, List<ELEMENT> elements) {
        // Children are visited inside map, before the filter runs, so nested calls are added ahead
        // of their parent. callElements is only appended to, never cleared, and an empty elements
        // list adds nothing.
        elements.stream().map((element) -> {
            searchCallElements(callElements, element.getELEMENT());
            return element;
        }).filter((element) -> (element.getStrElementType().equals("FUNCTION") && element.getStrLadderType().startsWith("FB_CALL") && !element.getStrArguments().isEmpty())).forEach((element) -> {
            callElements.add(element);
        });
    }
}
