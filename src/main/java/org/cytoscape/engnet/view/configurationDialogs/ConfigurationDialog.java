/*
 * Collects a gene expression dataset file, an output folder and five numeric thresholds in a Swing
 * dialog, then starts an ExecuteEnGNetTask with them through Cytoscape's TaskManager.
 * initComponents builds and lays out every widget and wires the buttons to the handlers. The
 * dataset and folder handlers store the chosen paths in fields, and the run handler later reads
 * those fields together with the spinner values. A caller constructs the dialog and shows it; the
 * user then picks paths in any order before pressing run, and a path never picked is still null
 * when the task is built. The README button opens a separate window that describes the expected
 * input file.
 */
package org.cytoscape.engnet.view.configurationDialogs;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;

import org.cytoscape.engnet.controller.tasks.ExecuteEnGNetTask;
import org.cytoscape.engnet.controller.utils.CySwing2;
import org.cytoscape.work.TaskIterator;
import org.cytoscape.work.TaskManager;

/**
 * Keeps the user's choices in instance fields between button clicks, so one dialog instance
 * carries the state of one configuration session.
 */
public class ConfigurationDialog extends javax.swing.JDialog {

    /**
     * Assigned in the constructor after the widgets exist and used only by the run handler to
     * queue the task.
     */
    private final TaskManager taskManager;

    private String sPath;
    private String oPath;

    /**
     * Parent directory of the last chosen dataset file, null until a file is picked; the next file
     * chooser opens here and it is also passed to the task.
     */
    private File currentFolder;
    /**
     * Output folder as a File, null until chosen; folderPath holds the same location as a string
     * and the two are always set together.
     */
    private File outputFolderPath;
    /**
     * Absolute path of the chosen dataset file, null until the user picks one.
     */
    private String dataFilePath;
    private String folderPath;

    /**
     * Prune threshold spinner, labelled by jLabel4; nmi, kendall, spearman and thb are labelled by
     * jLabel1, jLabel2, jLabel3 and jLabel5.
     */
    private javax.swing.JSpinner averageT;
    private javax.swing.JLabel explanationLabel;
    private javax.swing.JLabel explanationLabelThr;
    private javax.swing.JButton loadDatasetButton;
    private javax.swing.JLayeredPane datasetsPanel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JSpinner kendall;
    private java.awt.Label label1;
    private javax.swing.JSpinner nmi;
    private javax.swing.JButton runEnGNetButton;
    private javax.swing.JSpinner spearman;
    private javax.swing.JSpinner thb;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JTextField genesFileTextField;
    private javax.swing.JTextField folderTextField;
    private javax.swing.JButton selectFolderButton;
    private javax.swing.JButton readmeButton;
    
   
    /**
     * Builds all widgets first so that centring works on a packed dialog of known size, then
     * places it over the frame returned by CySwing2.getDesktopJFrame. The dialog is not made
     * visible here; the caller must do that.
     */
    public ConfigurationDialog(TaskManager taskManager) {
        initComponents();
        this.setLocationRelativeTo(CySwing2.getDesktopJFrame());
        this.taskManager = taskManager;
    }


    /**
     * Creates the widgets, sets texts and spinner models, wires three button listeners, lays out
     * the threshold panel jPanel2 and then the content pane with GroupLayout, hides the two path
     * fields and packs the dialog.
     */
    private void initComponents() {

        label1 = new java.awt.Label();
        runEnGNetButton = new javax.swing.JButton();
        loadDatasetButton = new javax.swing.JButton();
        readmeButton = new javax.swing.JButton();
        datasetsPanel = new javax.swing.JLayeredPane();
        explanationLabel = new javax.swing.JLabel();
        explanationLabelThr = new javax.swing.JLabel();
        spearman = new javax.swing.JSpinner();
        averageT = new javax.swing.JSpinner();
        thb = new javax.swing.JSpinner();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        kendall = new javax.swing.JSpinner();
        nmi = new javax.swing.JSpinner();
        jScrollPane1 = new javax.swing.JScrollPane();
        jPanel2 = new javax.swing.JPanel();
        genesFileTextField = new javax.swing.JTextField();
        folderTextField = new javax.swing.JTextField();
        selectFolderButton = new javax.swing.JButton();
        
        // The dialog cannot be resized, so its size is fixed by pack at the end of this method.
        setTitle("CyEnGNet");
        setResizable(false);

        // Each listener only forwards the event to a private handler, so the handlers hold all the
        // behaviour.
        loadDatasetButton.setText("Dataset file");
        loadDatasetButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	loadDatasetButtonActionPerformed(evt);
            }
        });
        
        selectFolderButton.setText("Select Output Folder");
        selectFolderButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	selectFolderButtonActionPerformed(evt);
            }
        });
        
        readmeButton.setText("README");
        readmeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	selectReadmeButtonActionPerformed(evt);
            }
        });
        
        // The grey background and missing border make these text fields look like labels. The
        // handlers read the path fields, not this text, so editing the shown text has no effect on
        // the run.
        genesFileTextField.setBackground(new java.awt.Color(238, 238, 238));
        genesFileTextField.setText("Dataset file...");
        genesFileTextField.setBorder(null);
        
       
        folderTextField.setBackground(new java.awt.Color(238, 238, 238));
        folderTextField.setText("Folder path...");
        folderTextField.setBorder(null);
        
        
        datasetsPanel.setLayer(loadDatasetButton, javax.swing.JLayeredPane.DEFAULT_LAYER);

        explanationLabel.setText("<html><p>Select a gene expression data file to generate co-expression network with using EnGNet. You can select each input parameter.</p><html>");
        // Only the 60 px height counts: the layout below gives this label a preferred width of 0,
        // so the other rows set the width of the non-resizable dialog.
        explanationLabel.setPreferredSize(new java.awt.Dimension(958, 60));

        
        jPanel2.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        
       
        
        explanationLabelThr.setText("<html><p><b>Threshold selection:</b></p></html>");
        explanationLabelThr.setPreferredSize(new java.awt.Dimension(150, 30));
        
        jLabel1.setText("NMI Corr.:");
        jLabel1.setToolTipText("Normalized Mutual Information (NMI) measures threshold. the NMI is able to detect linear and also non-linear dependencies between genes. Model Range: 0.0 - 1.0");

        // All four arguments are doubles, so the model holds Double values between 0.0 and 1.0 in
        // steps of 0.01; the (double) casts in the run handler depend on this.
        nmi.setModel(new javax.swing.SpinnerNumberModel(0.6, 0.0, 1.0, 0.01));

        jLabel2.setText("Kendall Corr.:");
        jLabel2.setToolTipText("Kendall correlation threshold. Kendall’s measure is also able to detect linear dependencies. Model Range: 0.0 - 1.0");

        kendall.setModel(new javax.swing.SpinnerNumberModel(0.7, 0.0, 1.0, 0.01));

        jLabel3.setText("Spearman Corr.:");
        jLabel3.setToolTipText("Spearman correlation threshold. The Spearman coefficient is able to detect linear dependencies between two genes unaffected by data distribution. Model Range: 0.0 - 1.0");

        spearman.setModel(new javax.swing.SpinnerNumberModel(0.7, 0.0, 1.0, 0.01));

        jLabel4.setText("Prune threshold:");
        jLabel4.setToolTipText("Nodes or connections with values lower than the threshold are removed during this process. Model Range: 0.0 - 1.0");

        averageT.setModel(new javax.swing.SpinnerNumberModel(0.7, 0.0, 1.0, 0.01));

        jLabel5.setText("Hub threshold:");
        jLabel5.setToolTipText("Hub threshold is employed to determine the biological relevance level of the removed edges. No restrictions on the model's value range.");


        // Integer arguments make this model hold Integer values, which the (int) cast in the run
        // handler relies on. The minimum is 0, the null maximum leaves no upper bound, and the
        // step is 1.
        thb.setModel(new javax.swing.SpinnerNumberModel(3, 0, null, 1));

        datasetsPanel.setLayer(loadDatasetButton, javax.swing.JLayeredPane.DEFAULT_LAYER);
        datasetsPanel.setLayer(jScrollPane1, javax.swing.JLayeredPane.DEFAULT_LAYER);
        datasetsPanel.setLayer(selectFolderButton, javax.swing.JLayeredPane.DEFAULT_LAYER);
        datasetsPanel.setLayer(readmeButton, javax.swing.JLayeredPane.DEFAULT_LAYER);

        runEnGNetButton.setFont(new java.awt.Font("Lucida Grande", java.awt.Font.PLAIN, 18));
        // The icon is loaded from the classpath, so the image has to be packaged at that resource
        // path.
        runEnGNetButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/play.png")));
        runEnGNetButton.setText("Execute CyEnGNet");
        runEnGNetButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                runEnGNetButtonActionPerformed(evt);
            }
        });

        // Arranges the thresholds as a grid: one row with NMI, Kendall and Spearman, then a second
        // row with prune and hub, each label sitting above its spinner. A 30 px gap separates the
        // first column from the rest, and a flexible gap pushes the Spearman column to the right.
        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(explanationLabelThr)
                    .addComponent(jLabel1)
                    .addComponent(jLabel4)
                    .addComponent(nmi, javax.swing.GroupLayout.PREFERRED_SIZE, 83, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(averageT, javax.swing.GroupLayout.PREFERRED_SIZE, 83, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(30, 30, 30)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jLabel5)
                        .addContainerGap(243, Short.MAX_VALUE))
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                            .addComponent(thb, javax.swing.GroupLayout.DEFAULT_SIZE, 83, Short.MAX_VALUE)
                            .addComponent(jLabel2, javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(kendall, javax.swing.GroupLayout.Alignment.LEADING))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel3)
                            .addComponent(spearman, javax.swing.GroupLayout.PREFERRED_SIZE, 84, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addGap(15, 15, 15))))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(explanationLabelThr)
                .addGap(10, 10, 10)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jLabel2)
                    .addComponent(jLabel3))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(nmi, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(kendall, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(spearman, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(30, 30, 30)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(jLabel5))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(averageT, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(thb, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(23, Short.MAX_VALUE))
        );

        // Stacks from top to bottom the README button, the explanation, the dataset row, the
        // threshold panel, the output folder row and a 44 px high run button. The run button spans
        // the full width with no side gaps, while the other rows are inset by container gaps.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);

        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            
            .addComponent(runEnGNetButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
            .addContainerGap()
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(readmeButton, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                        .addComponent(explanationLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(selectFolderButton)
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                            .addComponent(folderTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 50, Short.MAX_VALUE)
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED))
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(loadDatasetButton)
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                            .addComponent(genesFileTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 50, Short.MAX_VALUE))
                        .addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(readmeButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(explanationLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(loadDatasetButton)
                        .addComponent(genesFileTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(selectFolderButton)
                        .addComponent(folderTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(runEnGNetButton, javax.swing.GroupLayout.PREFERRED_SIZE, 44, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        
        // GroupLayout skips invisible components by default, so hiding both fields before pack
        // leaves them out of the initial size. The handlers show them later without packing again,
        // so they must fit inside the existing fixed size.
        genesFileTextField.setVisible(false);
        folderTextField.setVisible(false);
        
        pack();
    }

    /**
     * Hides the dialog before anything else, so on failure only the error popup is seen and the
     * dialog stays hidden. It reads the five spinners and queues one task that also receives this
     * dialog.
     */
    private void runEnGNetButtonActionPerformed(ActionEvent evt) {

        this.setVisible(false);
        
        try {

            // getValue returns the model's Double, which the cast unboxes; untouched defaults give
            // 0.6 here and 0.7 for Kendall, Spearman and prune.
            double fNMI       = (double) nmi.getValue();
            double fKendall   = (double) kendall.getValue();
            double fSpearman  = (double) spearman.getValue();
            double fAverage   = (double) averageT.getValue();
            
            // An Integer from the thb model, 3 by default. A model created with double arguments
            // would make this cast throw, and the catch below would report it.
            int fThb          = (int) thb.getValue();

            // Any path the user never chose is still null at this point and is passed to the task
            // as it is.
            // execute queues the task and returns, so this handler does not wait for the run to
            // finish.
            taskManager.execute(new TaskIterator(new ExecuteEnGNetTask(this.currentFolder, this.dataFilePath, this.outputFolderPath, this.folderPath, fNMI, fKendall, fSpearman, fAverage, fThb, this)));

        } catch (Exception e) {

            // Any exception thrown while reading values or building the task ends up here, and its
            // message is shown after the "ERROR:" prefix.
            CySwing2.displayPopUpMessage("ERROR:" + e.getMessage());
        }
    }

    /**
     * Lets the user pick the dataset file. Cancelling or an error in the chooser returns early and
     * keeps the earlier choice. Picking data/expr.tsv sets currentFolder to data and dataFilePath
     * to the absolute path of expr.tsv.
     */
    private void loadDatasetButtonActionPerformed(java.awt.event.ActionEvent evt) {
    	
    final JFileChooser fileChooser = new JFileChooser();
        
        // currentFolder is null on the first pick, which opens the chooser in the user's default
        // directory; later picks reopen the last dataset's folder.
        fileChooser.setCurrentDirectory(currentFolder);

        final int returnValue = fileChooser.showOpenDialog(this);

        if (returnValue != JFileChooser.APPROVE_OPTION) return;

        currentFolder = new File(fileChooser.getSelectedFile().getParent());
        dataFilePath = fileChooser.getSelectedFile().getAbsolutePath();

        // The button is relabelled and the path field appears, which shows the user that a dataset
        // has been chosen.
        loadDatasetButton.setText("Change dataset file");
        genesFileTextField.setText(dataFilePath);
        genesFileTextField.setVisible(true);
    }
    
    /**
     * Lets the user pick an output directory. Cancelling keeps the previous folder, and a new pick
     * overwrites both outputFolderPath and folderPath.
     */
    private void selectFolderButtonActionPerformed(ActionEvent evt) {
        
    	final JFileChooser folderChooser = new JFileChooser();
        // With DIRECTORIES_ONLY set, getSelectedFile returns the chosen directory itself rather
        // than a file inside it.
        folderChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        // The chooser starts in the last chosen output folder, or in the default directory while
        // none has been chosen.
        folderChooser.setCurrentDirectory(outputFolderPath);

        final int returnValue = folderChooser.showOpenDialog(this);

        if (returnValue != JFileChooser.APPROVE_OPTION)
            return;

        outputFolderPath = folderChooser.getSelectedFile();
        folderPath = outputFolderPath.getPath();

        selectFolderButton.setText("Change output folder");
        
        folderTextField.setText(folderPath);
        folderTextField.setVisible(true);
        
    }
    
    
    
    /**
     * Opens a new, ownerless, non-modal window that explains the input file format. Each click
     * creates another window, and none of the dialog's state is touched.
     */
    private void selectReadmeButtonActionPerformed(ActionEvent evt) {
        
        JDialog dialog = new JDialog();
        dialog.setTitle("Input file specifications");

        // The HTML text lets the label wrap the paragraphs to its width instead of drawing one
        // long line.
        JLabel textLabel = new JLabel(
        		  "<html><body style='padding:10px; font-size: 14px;'>"
        		+ "<p>The application expects a tab-delimited file. The file must have the following characteristics: in the first column the name of the genes. This column can contain gene identifiers, regardless of the origin of the identifier. Each row must represent a unique gene. The following columns are study samples of transcriptomic expression data. Each column corresponds to a sample and contains the gene expression levels associated with each gene in that sample.</p>"
        		+ "<p>It is recomended that the gene expression data be normalized to be compatible with the EnGNet application.</p>"
        		+ "<p></p>"
        		+ "<p><b>Note: </b>Execution time is dataset-dependent; a 50,000-gene dataset may take up more than an hour.</p>"
        		+ "</body></html>");

        
        // The content pane uses BorderLayout, so add places the label in the centre, where it
        // fills the whole window. The size given by setSize decides the layout, not this preferred
        // size.
        textLabel.setPreferredSize(new Dimension(250, 250));
        
        
        dialog.setSize(400, 500);
        dialog.setResizable(false);
        dialog.add(textLabel);
        dialog.setVisible(true);
        
    }
    
}
