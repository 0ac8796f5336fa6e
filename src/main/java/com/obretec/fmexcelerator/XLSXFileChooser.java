package com.obretec.fmexcelerator;

import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 *
 * A class for choosing the location to write an XLSX file.  It is simply a JFileChooser
 * with some additional controls.  It asks before overwriting files in the approveSelection method and only
 * uses the XLSX file filter.
 *
 * @see JFileChooser
 */


public class XLSXFileChooser extends JFileChooser{
    private XLSXFileFilter xlsxFileFilter;

    public XLSXFileChooser() {
        setDialogTitle(ResourceBundle.getBundle("com/obretec/fmexcelerator/Bundle").getString("saveXLSXFile"));
        // Only the XLSX filter is offered.
        setAcceptAllFileFilterUsed(false);
        xlsxFileFilter = new XLSXFileFilter();
        setFileFilter(xlsxFileFilter);
    }

    //this method also asks the user if it is ok to overwrite the file
    @Override
    public void approveSelection() {
        File file = getSelectedFile();
        if(file.exists()){
            String[] buttons = {ResourceBundle.getBundle("com/obretec/fmexcelerator/Bundle").getString("overwrite"),
                    ResourceBundle.getBundle("com/obretec/fmexcelerator/Bundle").getString("cancel")};
            // With custom buttons the result is the button index, so "overwrite" at index 0
            // matches YES_OPTION. Closing the dialog returns CLOSED_OPTION.
            int result = JOptionPane.showOptionDialog(this, ResourceBundle.getBundle("com/obretec/fmexcelerator/Bundle").getString("overwriteFileDialogPrompt"),
                    ResourceBundle.getBundle("com/obretec/fmexcelerator/Bundle").getString("overwriteFileDialogTitle"),
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[0]);
            switch(result){
                case JOptionPane.YES_OPTION:
                    super.approveSelection();
                    return;
                // Returning without calling super keeps the chooser open for another choice.
                default:
                    return;
            }
        }
        super.approveSelection();
    }
}
