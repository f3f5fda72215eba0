package org.cytoscape.engnet.controller.utils;

/**
 * Swing helpers over Cytoscape's desktop frame, which CyActivator hands over once at start.
 */
public class CySwing2 {

    /**
     * Null until setDesktopJFrame. JOptionPane then centres the popup over a default frame.
     */
    private static javax.swing.JFrame desktopJFrame;

    public static void setDesktopJFrame(javax.swing.JFrame frame) {
        desktopJFrame = frame;
    }

    public static javax.swing.JFrame getDesktopJFrame() {
        return desktopJFrame;
    }

    /** Shows the message over the desktop frame, on the event thread. */
    public static void displayPopUpMessage(final String message) {
        // invokeLater keeps Swing work on the event thread, so a task thread calling this does not
        // wait for the popup to close.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                javax.swing.JOptionPane.showMessageDialog(desktopJFrame, message);
            }
        });
    }
}
