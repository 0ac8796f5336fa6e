/*
 * A Swing chooser for selecting the input report. Its title comes from the resource bundle, and
 * with the accept-all option disabled it offers only the FMFileFilter.
 */
package com.obretec.fmexcelerator;

import java.util.ResourceBundle;

import javax.swing.JFileChooser;

/**
 * File chooser for FM report files.
 */
public class FMFileChooser extends JFileChooser {
    
    private FMFileFilter inputFileFilter;
    
    public FMFileChooser() {
        setDialogTitle(ResourceBundle.getBundle("com/obretec/fmexcelerator/Bundle").getString("chooseFMReportFile"));
        setAcceptAllFileFilterUsed(false);
        
        inputFileFilter = new FMFileFilter();
        
        setFileFilter(inputFileFilter);
    }
}
