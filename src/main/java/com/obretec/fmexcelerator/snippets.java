package com.obretec.fmexcelerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class snippets {
    private final File report;

    private snippets() {
        report = null;
    }

    public snippets(File report) {
        this.report = report;
    }

    private List<String[]> importData() throws FileNotFoundException, IOException {
        //create a reader to read in a line at a time
        BufferedReader reader = new BufferedReader(new FileReader(report));
        ArrayList<String[]> data = new ArrayList<>();
        //prep a datastructure for holding the header info
        ArrayList<DataSegment> headers = new ArrayList<>();
        int numberOfHeaderRows = 0;
        boolean inReportHeaders = false;
        String line;

        while ((line = reader.readLine()) != null) {
            // A line containing this marker starts the report headers.
            if (line.contains("0;80;999999999999")) {
                inReportHeaders = true;
                continue;
            }

            if (inReportHeaders) {
                //get the individual col names
                int rowNumber = 0;
                //read the line until all header rows are read
                do {
                    // Lines containing SEARCH inside the headers are skipped.
                    if (!line.contains("SEARCH")) {
                        if (line.contains("--------------------------------------------------------------------------------")) {
                            //end of the report headers
                            inReportHeaders = false;
                            // The line after the dash rule is discarded as well.
                            reader.readLine();  //discard the following line and advance to the next
                            break;
                        }
                        //while these headers are being read, populate a data structure with the info that make up the header
                        //name, index, length, row...
                        //assuming that a field has at least 2 spaces between it and the next field to its right
                        String[] rowData = line.split("\\s{2,}");     //leading spaces give a blank first element, which is skipped below
                        int end = 0;
                        for(int i = 0; i < rowData.length; i++){
                            // Each name is searched for from the end of the one before it, so a
                            // repeated name, or one inside an earlier name, maps to its own column.
                            // Each field runs to the next field's start, and the last one runs to
                            // column 80. For "  Name      Qty": Name is at 2 with length 10, and
                            // Qty is at 12 with length 68.
                            int index = line.indexOf(rowData[i], end);
                            end = index + rowData[i].length();
                            int length = i + 1 < rowData.length ? line.indexOf(rowData[i+1], end) - index : 80 - index;
                            if (!rowData[i].isBlank()) {
                                headers.add(new DataSegment(rowNumber, index, length, rowData[i]));
                            }
                        }
                        //adjust the rowNumber variable
                        numberOfHeaderRows = rowNumber++;
                    }
                } while ((line = reader.readLine()) != null);  //advances to the next line
                continue;
            }
            //at this point, we should be getting actual data from the form, and the header information is populated
            int rowNumber = 0;
            int headerIndex = 0;
            String[] rowData = new String[headers.size()];
            // Fields are filled in header order. When the next header belongs to a later row, the
            // row counter advances and the next input line is read.
            while (true) {
                if (headerIndex < headers.size()) {
                    if (headers.get(headerIndex).getRow() == rowNumber) {
                        // The end is clamped to the line length: a 20-character line with a field
                        // at 12 of length 68 gives characters 12 to 20. A field that starts past
                        // the end of the line, or a row missing at the end of the file, is empty.
                        rowData[headerIndex] = line == null || line.length() < headers.get(headerIndex).getIndex() ? "" : line.substring(headers.get(headerIndex).getIndex(), line.substring(headers.get(headerIndex).getIndex()).length() < headers.get(headerIndex).getLength() ? headers.get(headerIndex).getIndex() + line.substring(headers.get(headerIndex).getIndex()).length() : headers.get(headerIndex).getIndex() + headers.get(headerIndex).getLength());
                        headerIndex++;
                        continue;
                    }
                }
                // numberOfHeaderRows holds the index of the last header row, not the count, so
                // three header lines leave it at 2. The record is complete once that row is read.
                if (rowNumber >= numberOfHeaderRows) {
                    //add the rowData to the data spreadsheet
                    data.add(rowData);
                    break;
                }
                rowNumber++;
                //readLine() advances to the next row of data
                line = reader.readLine();
            }
        }
        reader.close();
        System.out.println(headers);
        System.out.println(data);
        return data;
    }
}
