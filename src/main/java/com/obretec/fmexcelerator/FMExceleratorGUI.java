package com.obretec.fmexcelerator;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * This class is the main Graphical User Interface of the Excel-erator. It 
 * allows the user to load the report of interest, then processes it and 
 * saves the result as an XLSX file.
 */
public class FMExceleratorGUI extends JFrame implements CancelListener {
    /** this is the original report created by VGEN */
    private static File vgenReport;
    
    /** executor used to run the report processor and the file writer on */
    private static ExecutorService executor;
    
    /** the background process that does all of the work */
    private static SwingWorker<Void,Void> worker;
    
    
    /**
     * Creates new form FMExceleratorGUI
     */
    public FMExceleratorGUI() {
        initComponents();
    }
    
    /**
     * Displays an error message
     * @param title the title of the window
     * @param message the message to display
     */
    private void displayErrorMessage(final String title, final String message) throws InterruptedException, InvocationTargetException {
        // A null parent centers the message on the screen rather than over this frame. It is shown
        // on the event thread, and the calling worker waits until it is closed.
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
            }
        });
    }

    /**
     * Loads the original vgen file.
     */
    private void loadFMReportFile() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        FMFileChooser fileChooser = new FMFileChooser();
        int returnVal = fileChooser.showOpenDialog(this);
        if (returnVal == FMFileChooser.APPROVE_OPTION) {
            // If the chooser is dismissed, vgenReport and the save button keep their earlier
            // state, so saving stays disabled until a file has been chosen.
            vgenReport = fileChooser.getSelectedFile();
            saveXLSXButton.setEnabled(true);
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
    
    /**
     * Processes and then saves the report as an XLSX file
     */
    private void processAndSaveReport() {
        // display a dialog that will contain a progress bar.
        final ProgressIndicatorDialog progressIndicator =  new ProgressIndicatorDialog(this, true);
        progressIndicator.addCancelListener(this);
        // A new executor is made for each run because a run shuts its own down when it ends, and
        // cancelled() shuts it down at once.
        // Being single-threaded, it runs the processor and the writer one after another.
        executor = Executors.newSingleThreadExecutor();
                
        // The whole read, ask and write sequence runs off the event thread, so the event thread
        // stays free to paint and to handle the cancel button.
        worker = new SwingWorker<Void,Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                // The one entry is keyed by the localized "vgenExcelerator" string. LinkedHashMap
                // hands entries to the writer in insertion order.
                LinkedHashMap<String, List<Object[]>> data = new LinkedHashMap<>();
                
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        progressIndicator.setVisible(true);
                    }
                });
                
                // process the original report into a Map 
                try {
                    ReportProcessor processor = new ReportProcessor(vgenReport);
                    processor.addProgressListener(progressIndicator);
                    FMExceleratorGUI.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // get() blocks this worker thread until the processor returns its rows or
                    // fails.
                    data.put(ResourceBundle.getBundle("com/obretec/fmexcelerator/Bundle").getString("vgenExcelerator"),executor.submit(processor).get());
                    FMExceleratorGUI.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                } catch (ExecutionException | InterruptedException | IOException ex) {
                    FMExceleratorGUI.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    // A cancel interrupts this thread in get(), or the processor, whose
                    // InterruptedException then reaches here as the cause of an
                    // ExecutionException. Both are treated as a user cancel, with no error message.
                    if ( ex instanceof InterruptedException || ex.getCause() instanceof InterruptedException ) {
                        cancel(true);
                    } else {
                        displayErrorMessage(ResourceBundle.getBundle("com/obretec/fmexcelerator/Bundle").getString("error"), ResourceBundle.getBundle("com/obretec/fmexcelerator/Bundle").getString("errorReadingFMReport"));
                        cancel(true);
                    }
                }

                // The same progress dialog is put away here so the save chooser can be used, and it
                // is shown again for the write phase. It is disposed on the event thread, after the
                // queued show, so a quick read cannot leave it showing; disposing also removes its
                // native window, which a window manager could otherwise still map.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        progressIndicator.dispose();
                    }
                });
                
                // don't proceed if we've cancelled the operation
                if ( isCancelled() ) {
                    executor.shutdown();
                    return null;
                }
            
                // open a save dialog
                XLSXFileChooser xlsxFileChooser = new XLSXFileChooser();
                File xlsxFile = null;

                // The name is "FM Report " followed by 14 digits in yyyyMMddHHmmss order and
                // ".xlsx". Two saves within the same second get the same proposed name.
                String defaultFileName = "FM Report " + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + ".xlsx";

                xlsxFileChooser.setSelectedFile(new File(defaultFileName));
                final int[] returnVal = new int[1];
                // This warning is shown every time, before the save chooser opens. Both are shown
                // on the event thread, and this worker waits for the answer.
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        JOptionPane.showMessageDialog(null, ResourceBundle.getBundle("com/obretec/fmexcelerator/Bundle").getString("saveFileConfidentialityWarning"), ResourceBundle.getBundle("com/obretec/fmexcelerator/Bundle").getString("warning"), JOptionPane.WARNING_MESSAGE);
                        returnVal[0] = xlsxFileChooser.showSaveDialog(FMExceleratorGUI.this);
                    }
                });
                if (returnVal[0] == XLSXFileChooser.APPROVE_OPTION) {
                    xlsxFile = xlsxFileChooser.getSelectedFile();
                    String extension = XLSXFileFilter.getExtension(xlsxFile);
                    // The comparison ignores case, so "a.XLSX" is kept. "report.csv" and "report"
                    // become "report.csv.xlsx" and "report.xlsx".
                    if (extension == null || !extension.equalsIgnoreCase("xlsx")) {
                        xlsxFile = new File(xlsxFile.getAbsolutePath() + ".xlsx");
                    }
                }

                // don't proceed if no save file was chosen
                if ( xlsxFile == null ) {
                    executor.shutdown();
                    return null;
                } 

                XLSXFileWriter writer = new XLSXFileWriter(data, xlsxFile);
                writer.addProgressListener(progressIndicator);
                
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        progressIndicator.setVisible(true);
                    }
                });

                FMExceleratorGUI.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                try {
                    // This blocks until the file is written. A writer failure arrives as an
                    // ExecutionException, and its message is added to the error text on a new line
                    // (%n is the platform line separator).
                    executor.submit(writer).get();
                } catch (InterruptedException ex) {
                    cancel(true);
                } catch (ExecutionException ex) {
                    displayErrorMessage(ResourceBundle.getBundle("com/obretec/fmexcelerator/Bundle").getString("error"), ResourceBundle.getBundle("com/obretec/fmexcelerator/Bundle").getString("errorWritingFile") + String.format("%n") + ex.getMessage());
                    cancel(true);
                }

                FMExceleratorGUI.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                executor.shutdown();

                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        progressIndicator.dispose();
                    }
                });
              
                // don't proceed if we cancelled the operation.
                if ( isCancelled() ) {
                    return null;
                }
                
                // report to the user our success! The message is shown on the event thread, and
                // this worker waits until it is closed.
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        JOptionPane.showMessageDialog(null, ResourceBundle.getBundle("com/obretec/fmexcelerator/Bundle").getString("xlsxFileWrittenSuccessfully"), ResourceBundle.getBundle("com/obretec/fmexcelerator/Bundle").getString("xlsxFileWrittenSuccessfullyTitle"), JOptionPane.INFORMATION_MESSAGE);
                    }
                });
                
                // done, so exit.
                System.exit(0);
                
                return null;
            }
        };

        // execute the worker
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // execute() starts doInBackground on a SwingWorker thread and returns at once.
        worker.execute();
    }
    
    /**
     * Called whenever the cancel button is clicked on a progress dialog.
     * @param event information about the cancel event
     */
    @Override
    public void cancelled(CancelEvent event) {
        // shutdownNow interrupts the running processor or writer task. worker.cancel(true) then
        // interrupts the worker thread blocked in get() and marks the worker cancelled for the
        // isCancelled() checks.
        executor.shutdownNow();
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        worker.cancel(true);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    //<editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        titlePanel = new JPanel();
        reportProcessorTitleLabel = new JLabel();
        developerBylineLabel = new JLabel();
        aboutButton = new JButton();
        loadReportButton = new JButton();
        instructionsButton = new JButton();
        saveXLSXButton = new JButton();

        // Closing the main window ends the JVM.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        ResourceBundle bundle = ResourceBundle.getBundle("com/obretec/fmexcelerator/Bundle"); // NOI18N
        setTitle(bundle.getString("vgenExcelerator")); // NOI18N
        setMinimumSize(new Dimension(350, 150));
        setResizable(false);

        reportProcessorTitleLabel.setFont(reportProcessorTitleLabel.getFont().deriveFont(reportProcessorTitleLabel.getFont().getStyle() | Font.BOLD, reportProcessorTitleLabel.getFont().getSize()+5));
        reportProcessorTitleLabel.setText(bundle.getString("vgenExcelerator")); // NOI18N

        developerBylineLabel.setFont(developerBylineLabel.getFont().deriveFont(developerBylineLabel.getFont().getStyle() | Font.ITALIC));
        developerBylineLabel.setText(bundle.getString("developedByline")); // NOI18N

        GroupLayout titlePanelLayout = new GroupLayout(titlePanel);
        titlePanel.setLayout(titlePanelLayout);
        titlePanelLayout.setHorizontalGroup(
                titlePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(titlePanelLayout.createSequentialGroup()
                        .addComponent(reportProcessorTitleLabel)
                        .addGap(0, 0, Short.MAX_VALUE))
                .addComponent(developerBylineLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        titlePanelLayout.setVerticalGroup(
                titlePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(titlePanelLayout.createSequentialGroup()
                        .addComponent(reportProcessorTitleLabel)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(developerBylineLabel))
        );

        reportProcessorTitleLabel.getAccessibleContext().setAccessibleName("");
        reportProcessorTitleLabel.getAccessibleContext().setAccessibleDescription("");

        aboutButton.setText(bundle.getString("about")); // NOI18N
        aboutButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                aboutButtonActionPerformed(evt);
            }
        });

        loadReportButton.setText(bundle.getString("loadFMReport...")); // NOI18N
        loadReportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                loadReportButtonActionPerformed(evt);
            }
        });

        instructionsButton.setText(bundle.getString("viewInstructions")); // NOI18N
        instructionsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                instructionsButtonActionPerformed(evt);
            }
        });

        saveXLSXButton.setText(bundle.getString("saveXLSX...")); // NOI18N
        // The button stays disabled until a report file has been chosen.
        saveXLSXButton.setEnabled(false);
        saveXLSXButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveXLSXButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(instructionsButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(titlePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(aboutButton))
                                .addComponent(loadReportButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(saveXLSXButton, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(titlePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(aboutButton))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(instructionsButton)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(loadReportButton)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(saveXLSXButton)
                        .addContainerGap())
        );

        pack();
        setLocationRelativeTo(null);
    }// </editor-fold>//GEN-END:initComponents

    private void aboutButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_aboutButtonActionPerformed
        // The dialog is modal, so setVisible blocks here until it is closed.
        AboutDialog dialog = new AboutDialog(this, true /* modal */);
        dialog.setVisible(true);
    }//GEN-LAST:event_aboutButtonActionPerformed

    private void instructionsButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_instructionsButtonActionPerformed
        InstructionsDialog dialog = new InstructionsDialog(this, true /* modal */);
        dialog.setVisible(true);
    }//GEN-LAST:event_instructionsButtonActionPerformed

    private void loadReportButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_loadReportButtonActionPerformed
       loadFMReportFile();
    }//GEN-LAST:event_loadReportButtonActionPerformed

    private void saveXLSXButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveXLSXButtonActionPerformed
        processAndSaveReport();
    }//GEN-LAST:event_saveXLSXButtonActionPerformed

    private JButton aboutButton;
    private JLabel developerBylineLabel;
    private JButton instructionsButton;
    private JButton loadReportButton;
    private JLabel reportProcessorTitleLabel;
    private JButton saveXLSXButton;
    private JPanel titlePanel;
}
