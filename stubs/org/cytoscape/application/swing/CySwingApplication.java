// Stand-in for Cytoscape's API (not served by any registry here): called members only.
package org.cytoscape.application.swing;

import javax.swing.JFrame;

public interface CySwingApplication {

    JFrame getJFrame();
}
