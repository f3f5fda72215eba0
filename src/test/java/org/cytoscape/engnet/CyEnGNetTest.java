/*
 * Tests the app through its menu, its dialog and its task. The desktop starts once for the class,
 * and each test either clicks through the dialog or builds an ExecuteEnGNetTask directly. Results
 * are read back from the popup and the network file. The helpers find dialogs by polling
 * Window.getWindows() and walking component trees, since the dialogs are created on the event
 * thread, and every popup is closed once read.
 */
package org.cytoscape.engnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.cytoscape.desktop.CytoscapeDesktop;
import org.cytoscape.engnet.controller.tasks.ExecuteEnGNetTask;
import org.cytoscape.engnet.controller.utils.CySwing2;
import org.cytoscape.engnet.view.configurationDialogs.ConfigurationDialog;
import org.cytoscape.work.TaskMonitor;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Drives the app as the stand-in desktop loads it: Apps → CyEnGNet, the dialog, the task. */
public class CyEnGNetTest {

    /**
     * Shared by all tests: dataset() writes into its root, and each output folder is a new
     * subfolder, so it starts empty.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startDesktop() throws Exception {
        // main calls CyActivator.start, which stores the frame in CySwing2 and yields the CyEnGNet
        // item that openDialog clicks.
        CytoscapeDesktop.main(new String[0]);
    }

    @Test
    public void appsMenuOpensDialog() throws Exception {
        JDialog dialog = openDialog();
        assertEquals("CyEnGNet", dialog.getTitle());
        dialog.dispose();
    }

    @Test
    public void readmeButtonOpensSpecifications() throws Exception {
        JDialog dialog = openDialog();
        SwingUtilities.invokeAndWait(button(dialog, "README")::doClick);
        window(w -> w.isVisible() && w instanceof JDialog
                && "Input file specifications".equals(((JDialog) w).getTitle())).dispose();
        dialog.dispose();
    }

    /** A-B passes Kendall and Spearman but not NMI (B rounds down to 0): an edge. A-C and B-C pass one. */
    @Test
    public void runButtonWritesMajorityEdges() throws Exception {
        // At NMI, Kendall and Spearman thresholds of 0.6, 0.7 and 0.7, the values run() passes: B
        // floors to all zeros, so H(B) = 0 and NMI is 0, while both correlations are 1, giving
        // weight (0+1+1)/3 = 2/3. A-C has NMI 1 but |tau| 0.2 and |rho| 0.3, so it gets one vote,
        // and B-C gets none.
        File dataset = dataset("A\t1\t2\t3\t4\t5", "B\t0.1\t0.2\t0.3\t0.4\t0.5", "C\t5\t1\t4\t2\t3");
        File out = folder.newFolder();
        JDialog dialog = openDialog();
        choose(dialog, "Dataset file", dataset, "Change dataset file");
        choose(dialog, "Select Output Folder", out, "Change output folder");
        assertTrue(field(dialog, dataset.getAbsolutePath()).isVisible());
        assertTrue(field(dialog, out.getPath()).isVisible());

        SwingUtilities.invokeAndWait(button(dialog, "Execute CyEnGNet")::doClick);
        File network = new File(out, ExecuteEnGNetTask.NETWORK_FILE_NAME);
        assertEquals("CyEnGNet: 1 edges written to " + network, popUp());
        List<String> lines = Files.readAllLines(network.toPath());
        assertEquals(2, lines.size());
        assertTrue(lines.get(1).startsWith("A\tB\t"));
        assertEquals(2 / 3.0, Double.parseDouble(lines.get(1).split("\t")[2]), 1e-9);
    }

    /** A triangle: A-B and B-C weigh 0.9, A-C 0.8; A and C have degree 1 in the forest. */
    @Test
    public void pruningLeavesOutLightestEdgeUnlessHubPutsItBack() throws Exception {
        // A-B and B-C each have one discordant pair, so |tau| = 0.8 and |rho| = 1 - 6·2/120 = 0.9.
        // A-C has two, so tau = 0.6 fails, but NMI 1 and rho 0.8 pass. All NMIs are 1 because
        // every row holds five distinct integers.
        String dataset = dataset("A\t1\t2\t3\t4\t5", "B\t1\t2\t3\t5\t4", "C\t2\t1\t3\t5\t4").getPath();
        // Only A's and C's degrees, both 1, decide A-C. With hub 3 neither exceeds it. With hub 0
        // both do and 0.8 ≥ 0.75, so A-C is appended last in weight order. At prune 0.85 the
        // weight falls short. With hub 1, degree 1 is not above it.
        assertEquals(Arrays.asList("A\tB", "B\tC"), network(dataset, 0.7, 3));
        assertEquals(Arrays.asList("A\tB", "B\tC", "A\tC"), network(dataset, 0.75, 0));
        assertEquals(Arrays.asList("A\tB", "B\tC"), network(dataset, 0.85, 0));
        assertEquals(Arrays.asList("A\tB", "B\tC"), network(dataset, 0.75, 1));
    }

    @Test
    public void failuresShowErrorAndWriteNoFile() throws Exception {
        File out = folder.newFolder();
        assertEquals("ERROR: no dataset file chosen", run(null, out, 0.7, 3));
        assertEquals("ERROR: no output folder chosen", run(dataset("A\t1\t2").getPath(), null, 0.7, 3));
        assertTrue(run(new File(out, "missing.tsv").getPath(), out, 0.7, 3).startsWith("ERROR: can't read"));
        assertTrue(run(dataset("A\t1\t2", "B\t1\tx").getPath(), out, 0.7, 3).endsWith("'x' is not a number"));
        // Each failure throws before Files.write and the datasets sit in the class root, so out
        // holds nothing.
        assertEquals(0, out.list().length);
    }

    private static File dataset(String... rows) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), ("gene\tsamples\n" + String.join("\n", rows) + "\n").getBytes());
        return file;
    }

    /** The gene pairs of the network file, with the weights left out. */
    private static List<String> network(String dataset, double prune, int hub) throws Exception {
        File out = folder.newFolder();
        run(dataset, out, prune, hub);
        List<String> lines = Files.readAllLines(new File(out, ExecuteEnGNetTask.NETWORK_FILE_NAME).toPath());
        lines.remove(0);
        lines.replaceAll(line -> line.substring(0, line.lastIndexOf('\t')));
        return lines;
    }

    /** Runs the task as the dialog builds it, with the dialog's default correlation thresholds. */
    private static String run(String dataset, File out, double prune, int hub) throws Exception {
        // Runs on the test thread with a monitor that ignores everything. The message still
        // arrives through invokeLater, which is why popUp polls for it.
        new ExecuteEnGNetTask(folder.getRoot(), dataset, out, out == null ? null : out.getPath(),
                0.6, 0.7, 0.7, prune, hub, null).run(new TaskMonitor() {
                    public void setTitle(String title) {
                    }

                    public void setProgress(double progress) {
                    }
                });
        return popUp();
    }

    private static JDialog openDialog() throws Exception {
        // Menu 0 is Apps, the only menu the desktop builds.
        JMenuItem item = CySwing2.getDesktopJFrame().getJMenuBar().getMenu(0).getItem(0);
        assertEquals("CyEnGNet", item.getText());
        SwingUtilities.invokeAndWait(item::doClick);
        return (JDialog) window(w -> w instanceof ConfigurationDialog && w.isVisible());
    }

    /** Presses the button, approves the file in the chooser it opens, and waits for the new button text. */
    private static void choose(JDialog dialog, String text, File file, String newText) throws Exception {
        // Posted with invokeLater so the test thread does not wait on the click and stays free to
        // find and approve the chooser it opens.
        SwingUtilities.invokeLater(button(dialog, text)::doClick);
        JFileChooser chooser = (JFileChooser) content(window(w -> content(w) instanceof JFileChooser));
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        await(() -> button(dialog, newText) != null);
    }

    /** Waits for the popup, closes it and returns its message. */
    private static String popUp() throws Exception {
        Window popUp = window(w -> content(w) instanceof JOptionPane);
        String message = (String) ((JOptionPane) content(popUp)).getMessage();
        SwingUtilities.invokeAndWait(popUp::dispose);
        return message;
    }

    /**
     * A message popup and a file chooser dialog are both recognised by the first component of
     * their content pane. Hidden or disposed windows give null, so they never match.
     */
    private static Component content(Window window) {
        return window.isVisible() && window instanceof JDialog
                && ((JDialog) window).getContentPane().getComponentCount() > 0
                        ? ((JDialog) window).getContentPane().getComponent(0) : null;
    }

    private static Window window(Predicate<Window> test) throws Exception {
        // Window.getWindows() still lists disposed windows, so every predicate passed here
        // requires visibility.
        await(() -> Arrays.stream(Window.getWindows()).anyMatch(test));
        return Arrays.stream(Window.getWindows()).filter(test).findFirst().get();
    }

    private static void await(BooleanSupplier condition) throws Exception {
        // Polls at most 400 × 50 ms, about 20 seconds, then asserts once more, so a timeout fails
        // the test instead of hanging.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    private static JButton button(Container container, String text) {
        return (JButton) find(container, c -> c instanceof JButton && text.equals(((JButton) c).getText()));
    }

    private static JTextField field(Container container, String text) {
        return (JTextField) find(container, c -> c instanceof JTextField && text.equals(((JTextField) c).getText()));
    }

    private static Component find(Container container, Predicate<Component> test) {
        for (Component child : container.getComponents()) {
            // Depth first: a matching component is returned without searching inside it, and the
            // first match in child order wins.
            Component found = test.test(child) ? child : child instanceof Container ? find((Container) child, test) : null;
            if (found != null)
                return found;
        }
        return null;
    }
}
