package com.obretec.fmexcelerator;

import javax.swing.SwingUtilities;

/**
 * Starts the program: the main window with no arguments, else the command line
 * [-R] infile outfile [delimPerLine].
 */
public class FMExcelerator {

    public static void main(String[] args) {
        if (args.length == 0) {
            SwingUtilities.invokeLater(() -> new FMExceleratorGUI().setVisible(true));
            return;
        }
        new FMExceleratorTUI(args);
    }
}
