// Stand-in for Cytoscape's API (not served by any registry here): called members only.
package org.cytoscape.work;

public interface Task {

    void run(TaskMonitor taskMonitor) throws Exception;
}
