package com.obretec.fmexcelerator;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File filter for Excel workbooks: shows directories and .xlsx files.
 */
public class XLSXFileFilter extends FileFilter {

    @Override
    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        String extension = getExtension(f);
        return extension != null && extension.equalsIgnoreCase("xlsx");
    }

    @Override
    public String getDescription() {
        return "Excel Workbook (*.xlsx)";
    }

    /**
     * Get the extension of a file.
     * @param f the file
     * @return the text after the last dot of the file's name, or null where there is none
     */
    public static String getExtension(File f) {
        String name = f.getName();
        int i = name.lastIndexOf('.');
        if (i < 0) {
            return null;
        }
        return name.substring(i + 1);
    }
}
