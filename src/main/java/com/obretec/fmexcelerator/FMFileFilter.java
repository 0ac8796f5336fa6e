package com.obretec.fmexcelerator;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File filter for FM reports: shows directories and plain-text (.txt) reports.
 */
public class FMFileFilter extends FileFilter {

    @Override
    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        String extension = XLSXFileFilter.getExtension(f);
        return extension != null && extension.equalsIgnoreCase("txt");
    }

    @Override
    public String getDescription() {
        return "FM Report (*.txt)";
    }
}
