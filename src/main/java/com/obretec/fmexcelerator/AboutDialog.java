/*
 * Builds a modal "about" window whose visible text all comes from the package resource bundle: a
 * bold, enlarged name-and-version title, an italic byline, a centered description and a scrollable
 * license text. The constructor runs initComponents, which creates the components, fills them from
 * the bundle, lays them out with two nested GroupLayouts, packs and centers the window. It then
 * runs formatApplicationDescriptionTextPane, which restyles the description pane. That step must
 * come second because it styles the text already in the document and needs the viewport built by
 * initComponents.
 */
package com.obretec.fmexcelerator;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * This dialog has information about the software and its authors.
 */
public class AboutDialog extends JDialog {
    /**
     * All components are created in initComponents; the description scroll pane and text pane are
     * also reached afterwards by formatApplicationDescriptionTextPane.
     */
    private JScrollPane applicationDescriptionScrollPane;
    private JTextPane applicationDescriptionTextPane;
    private JLabel applicationNameLabel;
    private JLabel developedByLine;
    private JPanel mainPanel;
    private JSeparator separator;
    private JLabel slaLabel;
    private JScrollPane slaScrollPane;
    private JTextArea slaTextArea;

    /**
     * Creates new form AboutDialog
     */
    public AboutDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Runs after initComponents so the description text is already set and its viewport
        // exists.
        formatApplicationDescriptionTextPane();
    }

    /**
     * Center justifies the text in the applicationDescriptionTextPane.
     */
    private void formatApplicationDescriptionTextPane() {
        StyledDocument doc = applicationDescriptionTextPane.getStyledDocument();
        SimpleAttributeSet center = new SimpleAttributeSet();
        StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);
        // The range 0 to getLength covers the whole description as it stands now, and false merges
        // the alignment into existing paragraph attributes rather than replacing them.
        doc.setParagraphAttributes(0, doc.getLength(), center, false);
        // Together with the scroll pane's empty border, this keeps the description from showing a
        // frame inside the dialog.
        applicationDescriptionScrollPane.setViewportBorder(null);  //remove border
        // The text pane and the scroll pane are already non-opaque. The viewport must
        // be non-opaque too, or it would paint its own background behind the text.
        applicationDescriptionScrollPane.getViewport().setOpaque(false); //make transparent
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    //<editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        mainPanel = new JPanel();
        applicationNameLabel = new JLabel();
        slaScrollPane = new JScrollPane();
        slaTextArea = new JTextArea();
        developedByLine = new JLabel();
        slaLabel = new JLabel();
        separator = new JSeparator();
        applicationDescriptionScrollPane = new JScrollPane();
        applicationDescriptionTextPane = new JTextPane();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Loaded for the default locale; getString throws MissingResourceException if any key used
        // below is absent.
        ResourceBundle bundle = ResourceBundle.getBundle("com/obretec/fmexcelerator/Bundle"); // NOI18N
        setTitle(bundle.getString("aboutDialogTitle")); // NOI18N
        // The window cannot be resized below 500 by 550. pack() still sizes it from the
        // preferred sizes.
        setMinimumSize(new Dimension(500, 550));
        setModal(true);

        // Keeps the label's current style, adds bold and enlarges it by five points, so a 12-point
        // plain font becomes 17-point bold.
        applicationNameLabel.setFont(applicationNameLabel.getFont().deriveFont(applicationNameLabel.getFont().getStyle() | Font.BOLD, applicationNameLabel.getFont().getSize()+5));
        applicationNameLabel.setText(bundle.getString("applicationNameAndVersion")); // NOI18N

        slaTextArea.setEditable(false);
        slaTextArea.setColumns(20);
        slaTextArea.setFont(slaTextArea.getFont());
        slaTextArea.setLineWrap(true);
        slaTextArea.setRows(5);
        slaTextArea.setText(bundle.getString("softwareLicenseAgreement")); // NOI18N
        slaTextArea.setWrapStyleWord(true);
        // Moves the caret back to the start so the scroll pane opens at the top of the license
        // rather than at its end.
        slaTextArea.setCaretPosition(0);
        // With no highlighter, a mouse selection in the license is not drawn.
        slaTextArea.setHighlighter(null);
        slaScrollPane.setViewportView(slaTextArea);

        // Adds italic to whatever style the label already has, keeping its size.
        developedByLine.setFont(developedByLine.getFont().deriveFont(developedByLine.getFont().getStyle() | Font.ITALIC));
        developedByLine.setText(bundle.getString("developedByline")); // NOI18N

        slaLabel.setFont(slaLabel.getFont().deriveFont(slaLabel.getFont().getStyle() | Font.BOLD));
        slaLabel.setText(bundle.getString("softwareLicenseAgreementTitle")); // NOI18N

        applicationDescriptionScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        applicationDescriptionScrollPane.setOpaque(false);

        applicationDescriptionTextPane.setEditable(false);
        applicationDescriptionTextPane.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        applicationDescriptionTextPane.setFont(applicationDescriptionTextPane.getFont());
        applicationDescriptionTextPane.setText(bundle.getString("applicationDescription")); // NOI18N
        // A read-only pane shows the ordinary arrow instead of the text I-beam.
        applicationDescriptionTextPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // Drops selection highlighting so the description reads as a plain label.
        applicationDescriptionTextPane.setHighlighter(null);
        applicationDescriptionTextPane.setOpaque(false);
        applicationDescriptionScrollPane.setViewportView(applicationDescriptionTextPane);

        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        // Every row shares the panel width; the two heading labels sit in a sequence ending in a
        // stretchable gap, so they keep their natural width and stay left-aligned. The
        // description's preferred width of 0 keeps its long text from widening the dialog, so it
        // wraps to the width set by the other rows.
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(Alignment.LEADING)
                .addComponent(slaScrollPane)
                .addComponent(developedByLine, GroupLayout.DEFAULT_SIZE, 476, Short.MAX_VALUE)
                .addComponent(separator, Alignment.TRAILING)
                .addComponent(applicationDescriptionScrollPane, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                .addGroup(mainPanelLayout.createSequentialGroup()
                    .addGroup(mainPanelLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(slaLabel)
                        .addComponent(applicationNameLabel))
                    .addGap(0, 0, Short.MAX_VALUE))
        );
        // From top to bottom come the title, byline, description, separator, license heading and
        // license. The gaps are fixed at 18 pixels and the separator at 6. The description is held
        // at its preferred height, so only the license scroll pane, preferring 334 pixels, grows
        // or shrinks when the window is resized.
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, mainPanelLayout.createSequentialGroup()
                    .addComponent(applicationNameLabel)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(developedByLine)
                    .addGap(18, 18, 18)
                    .addComponent(applicationDescriptionScrollPane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(18, 18, 18)
                    .addComponent(separator, GroupLayout.PREFERRED_SIZE, 6, GroupLayout.PREFERRED_SIZE)
                    .addGap(18, 18, 18)
                    .addComponent(slaLabel)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(slaScrollPane, GroupLayout.DEFAULT_SIZE, 334, Short.MAX_VALUE))
        );

        // Puts mainPanel inside the content pane with standard container margins on each side,
        // stretching it in both directions.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addContainerGap())
        );

        // Sizes the window from the preferred sizes above, subject to the 500 by 550 minimum.
        pack();
        // A null reference centers the dialog on the screen, not over the parent frame.
        setLocationRelativeTo(null);
    }// </editor-fold>//GEN-END:initComponents
}
