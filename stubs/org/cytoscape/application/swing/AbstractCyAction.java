// Stand-in for Cytoscape's API (not served by any registry here): called members only.
package org.cytoscape.application.swing;

import javax.swing.AbstractAction;

public abstract class AbstractCyAction extends AbstractAction implements CyAction {

    private String preferredMenu;

    public AbstractCyAction(String name) {
        super(name);
    }

    public void setPreferredMenu(String preferredMenu) {
        this.preferredMenu = preferredMenu;
    }

    public String getPreferredMenu() {
        return this.preferredMenu;
    }
}
