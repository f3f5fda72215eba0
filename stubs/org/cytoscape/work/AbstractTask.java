// Stand-in for Cytoscape's API (not served by any registry here): called members only.
package org.cytoscape.work;

public abstract class AbstractTask implements Task {
}
