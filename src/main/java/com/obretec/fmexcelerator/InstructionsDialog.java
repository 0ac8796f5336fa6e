/*
 * Shows the instructions text from the resource bundle in a read-only, word-wrapped, scrolling
 * text area under an enlarged bold title. The constructor hands owner and modality to JDialog and
 * then builds every component, so all text is fixed once the dialog exists.
 */
package com.obretec.fmexcelerator;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle.ComponentPlacement;

/**
 * This dialog tells the user how to turn an FM report into an XLSX file.
 */
public class InstructionsDialog extends JDialog {
    /**
     * The three components are created in initComponents, so they are null only while the
     * superclass constructor runs.
     */
    private JLabel instructionsTitleLabel;
    private JScrollPane instructionsScrollPane;
    private JTextArea instructionsTextArea;

    /**
     * Creates new form InstructionsDialog
     */
    public InstructionsDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    //<editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        instructionsTitleLabel = new JLabel();
        instructionsScrollPane = new JScrollPane();
        instructionsTextArea = new JTextArea();

        // Closing the dialog disposes it instead of only hiding it, which frees its native
        // resources.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Both the title and the body come from this bundle, and a missing key throws
        // MissingResourceException while the dialog is being built, so it is never shown.
        ResourceBundle bundle = ResourceBundle.getBundle("com/obretec/fmexcelerator/Bundle"); // NOI18N
        setTitle(bundle.getString("instructionsDialogTitle")); // NOI18N
        setMinimumSize(new Dimension(500, 450));

        // OR-ing BOLD into the current style keeps any italic already set, and the size grows by 5
        // points, so a 12-point label font becomes 17-point bold.
        instructionsTitleLabel.setFont(instructionsTitleLabel.getFont().deriveFont(instructionsTitleLabel.getFont().getStyle() | Font.BOLD, instructionsTitleLabel.getFont().getSize()+5));
        instructionsTitleLabel.setText(bundle.getString("instructionsDialogTitle")); // NOI18N

        instructionsTextArea.setEditable(false);
        // The 20 columns and 5 rows are only a size hint; the layout below gives the scroll pane
        // its own preferred size.
        instructionsTextArea.setColumns(20);
        instructionsTextArea.setLineWrap(true);
        instructionsTextArea.setRows(5);
        instructionsTextArea.setText(bundle.getString("instructions")); // NOI18N
        instructionsTextArea.setWrapStyleWord(true);
        // Setting the text can leave the caret at the end of it, which would scroll the view to
        // the bottom; moving the caret to 0 shows the instructions from their start.
        instructionsTextArea.setCaretPosition(0);
        instructionsScrollPane.setViewportView(instructionsTextArea);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally the scroll pane prefers 476 pixels and may grow without limit, and the
        // title keeps its natural width, with container gaps on both sides.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(instructionsScrollPane, GroupLayout.DEFAULT_SIZE, 476, Short.MAX_VALUE)
                        .addComponent(instructionsTitleLabel))
                    .addContainerGap())
        );
        // Vertically the title comes first, then a related gap, then the scroll pane at a
        // preferred 380 pixels that takes up any extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(instructionsTitleLabel)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(instructionsScrollPane, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                    .addContainerGap())
        );

        // pack must come first, because centring on the screen with a null reference uses the
        // dialog's packed size.
        pack();
        setLocationRelativeTo(null);
    }// </editor-fold>//GEN-END:initComponents
}
