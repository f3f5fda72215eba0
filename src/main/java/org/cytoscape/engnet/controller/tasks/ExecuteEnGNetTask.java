package org.cytoscape.engnet.controller.tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.stat.correlation.KendallsCorrelation;
import org.apache.commons.math3.stat.correlation.SpearmansCorrelation;
import org.cytoscape.engnet.controller.utils.CySwing2;
import org.cytoscape.engnet.view.configurationDialogs.ConfigurationDialog;
import org.cytoscape.work.AbstractTask;
import org.cytoscape.work.TaskMonitor;

/**
 * Runs EnGNet on the chosen dataset: NMI, Kendall and Spearman scores for every pair of genes, a
 * majority vote over their thresholds, greedy pruning with hubs, and the network written into the
 * output folder. The user is told the outcome in a popup.
 */
public class ExecuteEnGNetTask extends AbstractTask {

    public static final String NETWORK_FILE_NAME = "EnGNet_network.tsv";

    private final String dataFilePath;
    private final File outputFolder;
    private final double nmiThreshold;
    private final double kendallThreshold;
    private final double spearmanThreshold;
    private final double pruneThreshold;
    private final int hubThreshold;

    public ExecuteEnGNetTask(File currentFolder, String dataFilePath, File outputFolder, String folderPath,
            double nmiThreshold, double kendallThreshold, double spearmanThreshold, double pruneThreshold,
            int hubThreshold, ConfigurationDialog dialog) {
        this.dataFilePath = dataFilePath;
        this.outputFolder = outputFolder;
        this.nmiThreshold = nmiThreshold;
        this.kendallThreshold = kendallThreshold;
        this.spearmanThreshold = spearmanThreshold;
        this.pruneThreshold = pruneThreshold;
        this.hubThreshold = hubThreshold;
    }

    @Override
    public void run(TaskMonitor taskMonitor) {
        taskMonitor.setTitle("CyEnGNet: inferring the co-expression network");
        try {
            // These checks end in the catch below as "ERROR: ..." popups, and nothing is written;
            // the tests match the messages word for word.
            if (this.dataFilePath == null)
                throw new IllegalStateException("no dataset file chosen");
            if (this.outputFolder == null)
                throw new IllegalStateException("no output folder chosen");

            List<String> genes = new ArrayList<String>();
            List<double[]> rows = new ArrayList<double[]>();
            readDataset(genes, rows);
            // Gene names and rows are added in the same order, so index i in an edge names
            // genes.get(i).
            List<double[]> network = prune(ensembleEdges(rows, taskMonitor), genes.size());

            List<String> lines = new ArrayList<String>();
            // Header line first, then one line per edge, heaviest first. Equal weights keep the i,
            // j order of ensembleEdges, because List.sort is stable.
            lines.add("gene1\tgene2\tweight");
            for (double[] edge : network)
                lines.add(genes.get((int) edge[0]) + "\t" + genes.get((int) edge[1]) + "\t" + edge[2]);
            File networkFile = new File(this.outputFolder, NETWORK_FILE_NAME);
            try {
                // With no options, Files.write creates the file or truncates it, and writes UTF-8.
                Files.write(networkFile.toPath(), lines);
            } catch (IOException e) {
                throw new IOException("can't write " + networkFile, e);
            }
            CySwing2.displayPopUpMessage("CyEnGNet: " + network.size() + " edges written to " + networkFile);
        } catch (Exception e) {
            CySwing2.displayPopUpMessage("ERROR: " + e.getMessage());
        }
    }

    /** Skips the header line; every other line is a gene name and then one value per sample. */
    private void readDataset(List<String> genes, List<double[]> rows) throws IOException {
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(this.dataFilePath));
        } catch (IOException e) {
            throw new IOException("can't read the dataset file " + this.dataFilePath, e);
        }
        // Starts at 1 to skip the header. A file with only a header gives no genes and writes an
        // empty network.
        for (int l = 1; l < lines.size(); l++) {
            String[] fields = lines.get(l).split("\t");
            double[] row = new double[fields.length - 1];
            for (int k = 1; k < fields.length; k++) {
                try {
                    row[k - 1] = Double.parseDouble(fields[k]);
                } catch (NumberFormatException e) {
                    throw new IOException("line " + (l + 1) + " of the dataset: '" + fields[k] + "' is not a number");
                }
            }
            // A name is added only after its whole row has parsed, so genes and rows stay the same
            // length.
            genes.add(fields[0]);
            rows.add(row);
        }
    }

    /**
     * A pair of genes is an edge when at least two of its NMI, |Kendall| and |Spearman| scores reach
     * their thresholds; its weight is the mean of the three. Each edge is {gene, gene, weight}.
     */
    private List<double[]> ensembleEdges(List<double[]> rows, TaskMonitor taskMonitor) {
        KendallsCorrelation kendall = new KendallsCorrelation();
        SpearmansCorrelation spearman = new SpearmansCorrelation();
        List<double[]> edges = new ArrayList<double[]>();
        int n = rows.size();
        // n (n - 1) / 2 pairs: 3 genes give 3. It is a double so that done / pairs is not integer
        // division.
        double pairs = n * (n - 1) / 2.0;
        long done = 0;
        for (int i = 0; i < n - 1; i++) {
            for (int j = i + 1; j < n; j++) {
                double nmi = nmi(rows.get(i), rows.get(j));
                // Absolute values, so a strong negative correlation votes as well as a positive
                // one.
                double tau = Math.abs(kendall.correlation(rows.get(i), rows.get(j)));
                double rho = Math.abs(spearman.correlation(rows.get(i), rows.get(j)));
                int votes = (nmi >= this.nmiThreshold ? 1 : 0) + (tau >= this.kendallThreshold ? 1 : 0)
                        + (rho >= this.spearmanThreshold ? 1 : 0);
                if (votes >= 2)
                    edges.add(new double[] { i, j, (nmi + tau + rho) / 3 });
            }
            // Row i covers the n - 1 - i pairs (i, j > i). With 3 genes, progress goes 2/3 and
            // then 1.
            done += n - 1 - i;
            taskMonitor.setProgress(done / pairs);
        }
        return edges;
    }

    /** 2 I(X;Y) / (H(X) + H(Y)) over the values rounded down to whole numbers; 0 when H(X) + H(Y) is 0. */
    private static double nmi(double[] x, double[] y) {
        Map<String, Integer> countsX = new HashMap<String, Integer>();
        Map<String, Integer> countsY = new HashMap<String, Integer>();
        Map<String, Integer> countsXY = new HashMap<String, Integer>();
        for (int k = 0; k < x.length; k++) {
            // Values are binned by floor: 0.1 to 0.5 all fall in bin 0, and -0.5 falls in bin -1.
            long a = (long) Math.floor(x[k]);
            long b = (long) Math.floor(y[k]);
            countsX.merge(a + "", 1, Integer::sum);
            countsY.merge(b + "", 1, Integer::sum);
            countsXY.merge(a + "," + b, 1, Integer::sum);
        }
        double hX = entropy(countsX, x.length);
        double hY = entropy(countsY, x.length);
        // I(X;Y) = H(X) + H(Y) - H(X,Y). If one gene is constant after rounding, H(X,Y) equals the
        // other entropy and the result is 0. If both are constant, the sum is 0 and 0 is returned
        // instead of 0/0.
        return hX + hY == 0 ? 0 : 2 * (hX + hY - entropy(countsXY, x.length)) / (hX + hY);
    }

    private static double entropy(Map<String, Integer> counts, int n) {
        double h = 0;
        for (int count : counts.values())
            h -= (double) count / n * Math.log((double) count / n);
        return h;
    }

    /**
     * Keeps the maximum spanning forest of the edges (Kruskal, heaviest first). A gene whose degree
     * in it is above the hub threshold is a hub, and a left-out edge of a hub is put back when its
     * weight reaches the prune threshold.
     */
    private List<double[]> prune(List<double[]> edges, int genes) {
        // Heaviest first, so Kruskal keeps the heaviest edge that joins two trees. This sorts the
        // caller's list in place.
        edges.sort((a, b) -> Double.compare(b[2], a[2]));
        int[] parent = new int[genes];
        for (int g = 0; g < genes; g++)
            parent[g] = g;
        int[] degree = new int[genes];
        boolean[] inForest = new boolean[edges.size()];
        for (int e = 0; e < edges.size(); e++) {
            int a = (int) edges.get(e)[0];
            int b = (int) edges.get(e)[1];
            int rootA = root(parent, a);
            int rootB = root(parent, b);
            // Joining only different roots keeps the forest acyclic: in a triangle of weights 0.9,
            // 0.9, 0.8, the 0.8 edge is left out.
            if (rootA != rootB) {
                parent[rootA] = rootB;
                inForest[e] = true;
                // Degrees count forest edges only, not every voted edge.
                degree[a]++;
                degree[b]++;
            }
        }
        List<double[]> network = new ArrayList<double[]>();
        for (int e = 0; e < edges.size(); e++) {
            double[] edge = edges.get(e);
            // The test is strictly above: a hub threshold of 0 makes every gene with a forest edge
            // a hub.
            boolean hub = degree[(int) edge[0]] > this.hubThreshold || degree[(int) edge[1]] > this.hubThreshold;
            // && binds tighter than ||. Forest edges stay whatever their weight, and the prune
            // threshold applies only to left-out edges.
            if (inForest[e] || hub && edge[2] >= this.pruneThreshold)
                network.add(edge);
        }
        return network;
    }

    private static int root(int[] parent, int gene) {
        while (parent[gene] != gene)
            gene = parent[gene] = parent[parent[gene]];
        return gene;
    }
}
