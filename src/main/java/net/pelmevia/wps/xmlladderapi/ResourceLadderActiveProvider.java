/*
 * Starts an asynchronous status update whose Future yields a Boolean for each FileObject.
 */
package net.pelmevia.wps.xmlladderapi;

import java.util.Map;
import java.util.concurrent.Future;

import org.openide.filesystems.FileObject;

public interface ResourceLadderActiveProvider {
    Future<Map<FileObject, Boolean>> updateStatus();
}
