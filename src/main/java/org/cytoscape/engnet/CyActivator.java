/*
 * Plugs the app into Cytoscape through OSGi: start looks up the host's task manager and desktop
 * frame as services, then registers a menu action that builds a new ConfigurationDialog with that
 * task manager on each click.
 */
package org.cytoscape.engnet;

import java.awt.event.ActionEvent;
import java.util.Properties;

import org.cytoscape.application.swing.AbstractCyAction;
import org.cytoscape.application.swing.CyAction;
import org.cytoscape.application.swing.CySwingApplication;
import org.cytoscape.engnet.controller.utils.CySwing2;
import org.cytoscape.engnet.view.configurationDialogs.ConfigurationDialog;
import org.cytoscape.service.util.AbstractCyActivator;
import org.cytoscape.work.swing.DialogTaskManager;
import org.osgi.framework.BundleContext;

/**
 * The app's start: hands Cytoscape's desktop frame to CySwing2 and registers the "CyEnGNet" action
 * of the Apps menu, which opens a new ConfigurationDialog.
 */
public class CyActivator extends AbstractCyActivator {

    @Override
    public void start(BundleContext bc) {
        final DialogTaskManager taskManager = getService(bc, DialogTaskManager.class);
        // CySwing2 keeps the frame in a static field that later popups use as their parent, so it
        // is stored before the action is registered and can be clicked.
        CySwing2.setDesktopJFrame(getService(bc, CySwingApplication.class).getJFrame());

        AbstractCyAction action = new AbstractCyAction("CyEnGNet") {
            public void actionPerformed(ActionEvent evt) {
                new ConfigurationDialog(taskManager).setVisible(true);
            }
        };
        action.setPreferredMenu("Apps");
        registerService(bc, action, CyAction.class, new Properties());
    }
}
