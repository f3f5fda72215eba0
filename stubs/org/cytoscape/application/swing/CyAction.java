// Stand-in for Cytoscape's API (not served by any registry here): called members only.
package org.cytoscape.application.swing;

import javax.swing.Action;

public interface CyAction extends Action {

    String getPreferredMenu();
}
