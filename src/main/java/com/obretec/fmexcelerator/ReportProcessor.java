package com.obretec.fmexcelerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

/**
 * This class takes output from Filemaker Pro with non-friendly delimiters and formatting and converts it to an ArrayList
 * of Object[]. It is a callable class and can be run as a separate Thread. The input File is the output from a FileMaker
 * Pro report whose fields are separated by ^ delimiters.
 *
 * @see ArrayList
 * @see Object[]
 *
 */
public class ReportProcessor implements Callable<ArrayList<Object[]>> {
    /**
     * Literal caret, matched with String.replace in delimPerLine; processRow has to escape it
     * because a bare ^ is a regex anchor.
     */
    private static final String DELIMITER = "^";
    private final File vgenReport;
    private final int delimPerLine;
    ArrayList<Object[]> data;
    private final long fileSize;
    private long amountDataRead;
    private int progress;
    private static final String OPERATION_NAME = ResourceBundle.getBundle("com/obretec/fmexcelerator/Bundle").getString("processingFMReport...");
    private final ArrayList<ProgressListener> progressListeners;


    public ReportProcessor(File vgenReport, int delimPerLine) {
        this.vgenReport = vgenReport;
        this.delimPerLine = delimPerLine;
        data = new ArrayList<>();
        // Length in bytes, taken once when the processor is built; all progress percentages are
        // measured against this value.
        fileSize = vgenReport.length();
        progressListeners = new ArrayList<>();
    }
    
    /**
     * Creates a new ReportProcessor for a FileMaker Pro report. The number of delimiters per line is counted from the
     * header rows of the report.
     * @param vgenReport The report from FileMaker Pro
     * @throws IOException If there is an error reading the input file, it will bubble up
     */
    public ReportProcessor(File vgenReport) throws IOException {
        this.vgenReport = vgenReport;
        //count the ^ delimiters in the header rows of the report
        delimPerLine = delimPerLine();
        data = new ArrayList<>();
        fileSize = vgenReport.length();
        progressListeners = new ArrayList<>();
    }

    public void addProgressListener(ProgressListener listener) {progressListeners.add(listener);}
    public void removeProgressListener(ProgressListener listener) {progressListeners.remove(listener);}

    //TODO: this method needs updating to process dashes and years appended to dates... 1-8-19 instead of 1/8/2019
    /**
     * This process will take the vgenReport given to it in the constructor and convert each record of that report into
     * a row of data.
     * @return The rows of data read from the report
     * @throws IOException if for any reason it can't complete reading the file it throws an exception
     * @throws InterruptedException if the thread is interrupted while reading
     */
    public ArrayList<Object[]> processReport() throws IOException, InterruptedException {
        setProgress(0);
        BufferedReader reader = new BufferedReader(new FileReader(vgenReport));
        StringBuilder outputLine = new StringBuilder();

        String inputLine;
        while ((inputLine = reader.readLine()) != null) {
            if (Thread.currentThread().isInterrupted()) {
                reader.close();
                throw new InterruptedException();
            }

            // This counts characters without the line terminator, so the running total usually
            // ends below fileSize. That shortfall is why progress is capped at 99 until the final
            // update.
            updateAmountDataRead(inputLine.length() );

            //If the line is empty, or won't pass the parsing tests, then it isn't data we want so try to read the next line
            try {
                // An empty line makes the loop read the next line at once; a second empty line
                // ends the report. At end of file that read returns null and isEmpty() throws,
                // which the catch below treats as the end. If the second line is not empty, it
                // replaces the empty one and is handled below.
                if (inputLine.isEmpty() && (inputLine = reader.readLine()).isEmpty()) {     //two empty lines in a row mean we are finished
                    break;
                }
            } catch (NullPointerException e) {
                break;
            }
            // && binds tighter than ||, so PAGE only skips a line together with SEARCH or LIST.
            // Lines with DEVICE and dash rules are skipped on their own.
            if (inputLine.isEmpty()
                    || inputLine.contains("DEVICE")
                    || (inputLine.contains("SEARCH") || inputLine.contains("LIST")) && inputLine.contains("PAGE")
                    || inputLine.contains("-----------------------------------------")) {
                continue;
            }

            inputLine = inputLine.replaceAll(String.format("%n"), "");  //this takes the newline characters out
            if (inputLine.contains("\\\\")) {                                      //two backslashes in a row indicates end of record
                // As a regex this pattern matches one backslash, so every backslash on the line is
                // removed, not only the pair.
                inputLine = inputLine.replaceAll("\\\\", "");    //remove the backslashes
                // Lines of a record are joined after trimming with no separator, so "ABC "
                // followed by " DEF" becomes "ABCDEF".
                outputLine.append(inputLine.trim());    //any text on this final line and trim any whitespace

                //add the data to the ArrayList data and
                data.add(processRow(outputLine.toString()));
                outputLine = new StringBuilder();               //reset the outputLine
                continue;
            }
            outputLine.append(inputLine.trim());
        }            //end of infile loop
        reader.close();

        // Keeps a last record whose closing backslashes never came.
        if (!outputLine.toString().isEmpty()) {
            data.add(processRow(outputLine.toString()));  //in case there was no final backslash to close out the record
        }

        // Sets the total to the full file size because the character count falls short.
        // updateAmountDataRead and setAmountDataRead cap at 99, so only the setProgress(100) call
        // reports completion.
        setAmountDataRead(fileSize);
        setProgress(100);
        return data;
    }

    /**
     * This returns the number of delimiters found in the row headers, which are the lines before the first line
     * starting with a digit.
     *
     * @return The number of delimiters in the header rows
     * @throws IOException if the report can't be read
     */
    private int delimPerLine() throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(vgenReport));
        int delimCount = 0;                         //delim count over the header rows
        boolean endOfHeaders = false;
        String inputLine;
        // The flag is tested after readLine, so one extra line is read after the headers end. The
        // line that starts with a digit is never counted.
        while ((inputLine = reader.readLine()) != null && !endOfHeaders) {
            //If the line is empty, then it isn't data we want and we can get the next row
            if (inputLine.isEmpty()) {
                continue;
            }
            if (Character.isDigit(inputLine.charAt(0))) {
                endOfHeaders = true;
                continue;
            }

            // Counts across all header lines, not per line: "A^B^C" and "D^E" give 3. If no line
            // starts with a digit, the whole file is counted.
            delimCount += inputLine.length() - inputLine.replace(DELIMITER, "").length();
        }                                                                            //end of infile loop
        reader.close();

        return delimCount;
    }

    /**
     * Take a string of data from FileMaker Pro, split it on the delimiter (^), and convert any strings that represent types
     * into their actual data types.  Supports integers, doubles, LocalDate, and LocalDateTime. Anything else is kept as
     * a String.
     *
     * @param row The String of data to process
     * @return The new row that should be added to the worksheet
     */
    private static Object[] processRow(String row) {
        // String.split drops trailing empty strings, so "1^2^^" gives two components, and rows can
        // have different lengths.
        String[] lineComponents = row.split("\\^");  //split on the ^ delimiter

        Object[] rowData = new Object[lineComponents.length];
        for (int i = 0; i < lineComponents.length; i++) {
            lineComponents[i] = lineComponents[i].trim();

            // Normalises list spacing: "a ;b;  c" becomes "a; b; c".
            if (lineComponents[i].contains(";")) {
                StringBuilder entrySet = new StringBuilder();
                String[] entries = lineComponents[i].split(";");
                for (int j = 0; j < entries.length; j++) {
                    entrySet.append(entries[j].trim());
                    if (j != entries.length - 1) {
                        entrySet.append("; ");
                    }
                }
                lineComponents[i] = entrySet.toString();
            }
            // Trims around each = and rejoins entries with "; ": "x = 1; y=2" becomes "x=1; y=2",
            // and an entry with no = is kept as it is: "PRN; x = 1" becomes "PRN; x=1".
            if (lineComponents[i].contains("=")) {
                StringBuilder entrySet = new StringBuilder();
                String[] entries = lineComponents[i].split(";");
                for (int j = 0; j < entries.length; j++) {
                    String[] elements = entries[j].split("=", -1);
                    for (int k = 0; k < elements.length; k++) {
                        entrySet.append(elements[k].trim());
                        if(k != elements.length - 1) entrySet.append("=");
                        if(k == elements.length - 1 && j != entries.length - 1) entrySet.append("; ");
                    }
                }
                lineComponents[i] = entrySet.toString();
            }

            //try each supported type in turn, falling back to the plain String
            try {
                // Order matters. "42" stays an Integer, while "42.0", "1e3" and "3000000000",
                // which overflows int, become Double. Double.parseDouble also accepts "NaN" and
                // "Infinity".
                int value = Integer.parseInt(lineComponents[i]);
                rowData[i] = value;
                continue;
            } catch (NumberFormatException e) {
            }
            try {
                double value = Double.parseDouble(lineComponents[i]);
                rowData[i] = value;
                continue;
            } catch (NumberFormatException e) {
            }

            try {
                // yyyy needs at least four year digits, so "1/8/19" fails every pattern and stays
                // a String. LocalDate.parse must consume the whole text, so values with a time
                // fall through to the LocalDateTime patterns.
                LocalDate value = LocalDate.parse(lineComponents[i], DateTimeFormatter.ofPattern("MM/dd/yyyy"));
                rowData[i] = value;
                continue;
            } catch (DateTimeParseException e) {
            }
            try {
                LocalDate value = LocalDate.parse(lineComponents[i], DateTimeFormatter.ofPattern("M/d/yyyy"));
                rowData[i] = value;
                continue;
            } catch (DateTimeParseException e) {
            }
            try {
                LocalDate value = LocalDate.parse(lineComponents[i], DateTimeFormatter.ofPattern("MM/d/yyyy"));
                rowData[i] = value;
                continue;
            } catch (DateTimeParseException e) {
            }
            try {
                LocalDate value = LocalDate.parse(lineComponents[i], DateTimeFormatter.ofPattern("M/dd/yyyy"));
                rowData[i] = value;
                continue;
            } catch (DateTimeParseException e) {
            }
            try {
                // Seconds patterns come before the minute-only ones; times are 24-hour.
                LocalDateTime value = LocalDateTime.parse(lineComponents[i], DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss"));
                rowData[i] = value;
                continue;
            } catch (DateTimeParseException e) {
            }
            try {
                LocalDateTime value = LocalDateTime.parse(lineComponents[i], DateTimeFormatter.ofPattern("M/dd/yyyy HH:mm:ss"));
                rowData[i] = value;
                continue;
            } catch (DateTimeParseException e) {
            }
            try {
                LocalDateTime value = LocalDateTime.parse(lineComponents[i], DateTimeFormatter.ofPattern("MM/d/yyyy HH:mm:ss"));
                rowData[i] = value;
                continue;
            } catch (DateTimeParseException e) {
            }
            try {
                LocalDateTime value = LocalDateTime.parse(lineComponents[i], DateTimeFormatter.ofPattern("M/d/yyyy HH:mm:ss"));
                rowData[i] = value;
                continue;
            } catch (DateTimeParseException e) {
            }
            try {
                LocalDateTime value = LocalDateTime.parse(lineComponents[i], DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm"));
                rowData[i] = value;
                continue;
            } catch (DateTimeParseException e) {
            }
            try {
                LocalDateTime value = LocalDateTime.parse(lineComponents[i], DateTimeFormatter.ofPattern("M/dd/yyyy HH:mm"));
                rowData[i] = value;
                continue;
            } catch (DateTimeParseException e) {
            }
            try {
                LocalDateTime value = LocalDateTime.parse(lineComponents[i], DateTimeFormatter.ofPattern("MM/d/yyyy HH:mm"));
                rowData[i] = value;
                continue;
            } catch (DateTimeParseException e) {
            }
            try {
                LocalDateTime value = LocalDateTime.parse(lineComponents[i], DateTimeFormatter.ofPattern("M/d/yyyy HH:mm"));
                rowData[i] = value;
                continue;
            } catch (DateTimeParseException e) {
            }
            try {
                // Same forms with @ between date and time instead of a space.
                LocalDateTime value = LocalDateTime.parse(lineComponents[i], DateTimeFormatter.ofPattern("MM/dd/yyyy@HH:mm:ss"));
                rowData[i] = value;
                continue;
            } catch (DateTimeParseException e) {
            }
            try {
                LocalDateTime value = LocalDateTime.parse(lineComponents[i], DateTimeFormatter.ofPattern("MM/d/yyyy@HH:mm:ss"));
                rowData[i] = value;
                continue;
            } catch (DateTimeParseException e) {
            }
            try {
                LocalDateTime value = LocalDateTime.parse(lineComponents[i], DateTimeFormatter.ofPattern("M/dd/yyyy@HH:mm:ss"));
                rowData[i] = value;
                continue;
            } catch (DateTimeParseException e) {
            }
            try {
                LocalDateTime value = LocalDateTime.parse(lineComponents[i], DateTimeFormatter.ofPattern("M/d/yyyy@HH:mm:ss"));
                rowData[i] = value;
                continue;
            } catch (DateTimeParseException e) {
            }
            try {
                LocalDateTime value = LocalDateTime.parse(lineComponents[i], DateTimeFormatter.ofPattern("MM/dd/yyyy@HH:mm"));
                rowData[i] = value;
                continue;
            } catch (DateTimeParseException e) {
            }
            try {
                LocalDateTime value = LocalDateTime.parse(lineComponents[i], DateTimeFormatter.ofPattern("M/dd/yyyy@HH:mm"));
                rowData[i] = value;
                continue;
            } catch (DateTimeParseException e) {
            }
            try {
                LocalDateTime value = LocalDateTime.parse(lineComponents[i], DateTimeFormatter.ofPattern("MM/d/yyyy@HH:mm"));
                rowData[i] = value;
                continue;
            } catch (DateTimeParseException e) {
            }
            try {
                LocalDateTime value = LocalDateTime.parse(lineComponents[i], DateTimeFormatter.ofPattern("M/d/yyyy@HH:mm"));
                rowData[i] = value;
                continue;
            } catch (DateTimeParseException e) {
            }

            // Anything unparsed, including an empty field, stays as the trimmed text.
            rowData[i] = lineComponents[i];
        }

        return rowData;
    }

    /**
     * 2500 characters read of a 10000-byte file gives 25. With a zero-length file the division
     * gives NaN or infinity, which the cast and the cap turn into 0 or 99.
     */
    private synchronized void updateAmountDataRead(long dataProcessed) {
        amountDataRead += dataProcessed;
        setProgress(Math.min((int)(100.0 * amountDataRead/fileSize), 99));
    }

    private synchronized void setAmountDataRead(long dataProcessed) {
        amountDataRead = dataProcessed;
        setProgress(Math.min((int)(100.0 * amountDataRead/fileSize), 99));
    }

    /**
     * Listeners run on the processing thread while this object's lock is held.
     */
    private synchronized void setProgress(int progress) {
        this.progress = progress;
        for (ProgressListener l : progressListeners) {
            l.progressUpdated(new ProgressUpdateEvent(OPERATION_NAME, getProgress(), getAmountDataRead(), getTotalDataToRead()));
        }
    }

    public synchronized int getProgress() {return progress;}

    public synchronized long getAmountDataRead() {return amountDataRead;}
    public long getTotalDataToRead() {return fileSize;}
    public String currentOperation() {return OPERATION_NAME;}

    /**
     * For use with an ExecutorService. The data list is never cleared, so a second run appends its
     * rows to the first.
     */
    @Override
    public ArrayList<Object[]> call() throws IOException, InterruptedException {
        return processReport();
    }
}
