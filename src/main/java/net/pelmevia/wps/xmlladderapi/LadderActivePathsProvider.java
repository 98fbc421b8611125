/*
 * Supplies active ladder paths as a map from string keys to string lists.
 */
package net.pelmevia.wps.xmlladderapi;

import java.util.List;
import java.util.Map;

public interface LadderActivePathsProvider {
     Map<String, List<String>> getLadderActivePaths();
}
