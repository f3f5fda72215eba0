// Stand-in for Cytoscape's API (not served by any registry here): called members only.
package org.cytoscape.work.swing;

import org.cytoscape.work.TaskManager;

public interface DialogTaskManager extends TaskManager {
}
