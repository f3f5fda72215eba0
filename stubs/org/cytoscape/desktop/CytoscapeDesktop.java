// Stand-in for the Cytoscape desktop, the host program that loads this app (not served by any registry
// here): an embedded Felix framework, a frame with an Apps menu and a task manager.
package org.cytoscape.desktop;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

import org.apache.felix.framework.Felix;
import org.cytoscape.application.swing.CyAction;
import org.cytoscape.application.swing.CySwingApplication;
import org.cytoscape.engnet.CyActivator;
import org.cytoscape.work.TaskIterator;
import org.cytoscape.work.TaskMonitor;
import org.cytoscape.work.swing.DialogTaskManager;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;

public final class CytoscapeDesktop {

    public static void main(String[] args) throws Exception {
        Map<String, String> config = new HashMap<String, String>();
        config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix-cache").toString());
        Felix framework = new Felix(config);
        framework.start();
        BundleContext context = framework.getBundleContext();

        final JFrame frame = new JFrame("Cytoscape");
        JMenu appsMenu = new JMenu("Apps");
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(appsMenu);
        frame.setJMenuBar(menuBar);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(1200, 800);
        frame.setLocationRelativeTo(null);

        context.registerService(CySwingApplication.class, new CySwingApplication() {
            public JFrame getJFrame() {
                return frame;
            }
        }, null);
        // Cytoscape's DialogTaskManager shows task progress and errors in a dialog. This stub only
        // runs the tasks on a plain new thread and prints title, progress and stack traces to the
        // console.
        context.registerService(DialogTaskManager.class, new DialogTaskManager() {
            public void execute(final TaskIterator iterator) {
                new Thread(new Runnable() {
                    public void run() {
                        runTasks(iterator);
                    }
                }).start();
            }
        }, null);

        new CyActivator().start(context);
        for (ServiceReference<CyAction> reference : context.getServiceReferences(CyAction.class, null)) {
            CyAction action = context.getService(reference);
            if ("Apps".equals(action.getPreferredMenu()))
                appsMenu.add(action);
        }
        frame.setVisible(true);
    }

    /** Runs each task of the iterator in turn, with a monitor that prints to the console. */
    private static void runTasks(TaskIterator iterator) {
        TaskMonitor monitor = new TaskMonitor() {
            public void setTitle(String title) {
                System.out.println(title);
            }

            public void setProgress(double progress) {
                System.out.printf("%.1f%%%n", 100 * progress);
            }
        };
        try {
            while (iterator.hasNext())
                iterator.next().run(monitor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
