package com.obretec.fmexcelerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFCreationHelper;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * This class takes a LinkedHashMap of worksheet names and an associated List of Object[] of data to be put in the
 * worksheet.  This class can be run as a separate thread and reports progress to any attached ProgressListeners. This takes the data from
 * a parsed FileMaker Pro report and output the contents (a FileMaker Pro Report) to an xlsx file specified by Files file.
 * @see Callable
 * @see ProgressListener
 */
public class XLSXFileWriter implements Callable<Boolean> {
    private final File file;
    private final LinkedHashMap<String, List<Object[]>> data;
    private final int dataSize;
    private int amountDataWritten;
    private int progress;
    private String operationName;
    private final ArrayList<ProgressListener> progressListeners;

    /**
     * dataSize is the row count over all sheets: sheets of 30 and 70 rows give 100.
     */
    public XLSXFileWriter(LinkedHashMap<String, List<Object[]>> data, File file) {
        this.file = file;
        this.data = data;
        int myDataSize = 0;
        for (List list : data.values()) {
            myDataSize += list.size();
        }
        dataSize = myDataSize;
        progressListeners = new ArrayList<>();
    }

    public void addProgressListener(ProgressListener listener) {progressListeners.add(listener);}
    public void removeProgressListener(ProgressListener listener) {progressListeners.remove(listener);}

    public void writeDataToFile() throws IOException, InterruptedException {
        operationName = ResourceBundle.getBundle("com/obretec/fmexcelerator/Bundle").getString("writingXLSXFile...");
        setProgress(0);
        XSSFWorkbook xssfWorkbook = new XSSFWorkbook();

        // Styles are created on the XSSFWorkbook before it is wrapped, so the streaming workbook
        // shares them.
        XSSFCellStyle dateStyle = getDateStyle(xssfWorkbook);
        XSSFCellStyle dateTimeStyle = getDateTimeStyle(xssfWorkbook);

        //turn the xssfWorkbook into an sxssfWorkbook here to reduce memory usage
        SXSSFWorkbook workbook = new SXSSFWorkbook(xssfWorkbook, SXSSFWorkbook.DEFAULT_WINDOW_SIZE);
        // The streaming workbook keeps 100 rows per sheet in memory and flushes older ones to
        // temporary files, so rows are written once, in order. Sheets appear in the map's
        // insertion order.
        for(String sheetName: data.keySet()){
            operationName = ResourceBundle.getBundle("com/obretec/fmexcelerator/Bundle").getString("writingXLSXFile...");
            //Create a blank sheet
            Sheet sheet = workbook.createSheet(sheetName);

            //Iterate over data and write to sheet
            int rowNumber = 0;
            for (Object[] dataRow : data.get(sheetName)) {
                //interrupt called while writing... stop writing
                if(Thread.interrupted()) {
                    // Thread.interrupted() clears the flag, so the InterruptedException is the
                    // only record of the interrupt. It is checked once per row. The temporary
                    // files are deleted first.
                    workbook.dispose();
                    throw new InterruptedException();
                }

                //Create a row and set the value of each cell
                Row row = sheet.createRow(rowNumber++);
                // Rows start at index 0, so the first row of data is the sheet's first row.
                int cellNumber = 0;
                for (Object dataObject : dataRow) {
                    Cell cell = row.createCell(cellNumber++);
                    if (dataObject instanceof Double) {
                        cell.setCellValue((Double) dataObject);
                    } else if (dataObject instanceof Integer) {
                        // The Integer is widened to double; spreadsheet cells hold numbers as
                        // doubles.
                        cell.setCellValue((Integer) dataObject);
                    } else if (dataObject instanceof LocalDate) {
                        // The date becomes midnight in the system zone; the style shows only the
                        // date.
                        cell.setCellValue(Date.from(((LocalDate) dataObject).atStartOfDay(ZoneId.systemDefault()).toInstant()));
                        cell.setCellStyle(dateStyle);
                    } else if (dataObject instanceof LocalDateTime) {
                        // Seconds stay in the stored value, but the style shows only hours and
                        // minutes.
                        cell.setCellValue(GregorianCalendar.from(((LocalDateTime) dataObject).atZone(ZoneId.systemDefault())));
                        cell.setCellStyle(dateTimeStyle);
                    } else if (dataObject instanceof String[]) {
                        // Joined with "; " and ended with a full stop: {"a", "b"} becomes "a; b."
                        // An empty array gives an empty string.
                        int arrayLength = ((String[]) dataObject).length;
                        StringBuilder stringBuilder = new StringBuilder();
                        if (arrayLength > 0) {
                            for (int i = 0; i < arrayLength; i++) {
                                stringBuilder.append(((String[]) dataObject)[i]);
                                if(i < arrayLength - 1)
                                    stringBuilder.append("; ");
                                else
                                    stringBuilder.append(".");
                            }
                        }
                        cell.setCellValue(stringBuilder.toString());
                    } else {
                        // A null leaves the cell created but blank.
                        if (dataObject != null) {
                            cell.setCellValue(dataObject.toString());
                        }
                    }
                }

                updateAmountDataWritten(1);
            }
        }

        //write the workbook to the file with a FileOutputStream
        // dispose() afterwards deletes the streaming workbook's temporary files, even if the
        // write fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            workbook.write(out);
        } finally {
            workbook.dispose();
        }
    }

    /**
     * In Apache POI, dates are set as cells and then given a cell style to display the data properly.  This method
     * returns the appropriate date format to use.
     *
     * @param workbook The workbook the style is being applied to
     * @return The cell style to use with dates
     */
    private static XSSFCellStyle getDateStyle(XSSFWorkbook workbook) {
        XSSFCreationHelper createHelper = workbook.getCreationHelper();
        XSSFCellStyle cellStyle = workbook.createCellStyle();
        cellStyle.setDataFormat(createHelper.createDataFormat().getFormat("yyyy-MM-dd"));
        return cellStyle;
    }

    /**
     * In Apache POI, date times are set as cells and then given a cell style to display the data properly.  This method
     * returns the appropriate date and time format to use.
     *
     * @param workbook The workbook the style is being applied to
     * @return The cell style to use with dates and times
     */
    private static XSSFCellStyle getDateTimeStyle(XSSFWorkbook workbook) {
        XSSFCreationHelper createHelper = workbook.getCreationHelper();
        XSSFCellStyle cellStyle = workbook.createCellStyle();
        cellStyle.setDataFormat(createHelper.createDataFormat().getFormat("yyyy-MM-dd HH:mm"));
        return cellStyle;
    }

    private synchronized void updateAmountDataWritten(int dataProcessed) {
        amountDataWritten += dataProcessed;
        // Runs only after a row is written, so dataSize is at least 1. One row of 3 gives 33.
        setProgress(Math.min((int)(100.0 * amountDataWritten /dataSize), 99));
    }

    private synchronized void setAmountDataWritten(int dataProcessed) {
        amountDataWritten = dataProcessed;
    }

    /**
     * Listeners are notified on the writing thread while this object's lock is held.
     */
    private synchronized void setProgress(int progress) {
        this.progress = progress;
        for (ProgressListener l : progressListeners) {
            l.progressUpdated(new ProgressUpdateEvent(getCurrentOperation(), getProgress(), getAmountDataWritten(), getTotalDataToWrite()));
        }
    }

    public synchronized int getProgress() {return progress;}

    public synchronized long getAmountDataWritten() {return amountDataWritten;}
    public long getTotalDataToWrite() {return dataSize;}
    public synchronized String getCurrentOperation() {return operationName;}

    public synchronized void setCurrentOperation(String operationName) {
        this.operationName = operationName;
        //notify listeners of update by fire event with current state of this class
        for (ProgressListener l : progressListeners) {
            l.progressUpdated(new ProgressUpdateEvent(getCurrentOperation(), getProgress(), getAmountDataWritten(), getTotalDataToWrite()));
        }
    }

    @Override
    public Boolean call() throws Exception {
        // An interrupt returns false. Any other exception, including IOException, reaches the
        // caller of the Future.
        try {
            writeDataToFile();
        } catch (InterruptedException exception) {
            //if we got an interrupted exception, delete the file so no partially written file is left behind
            file.delete();
            return false;
        }
        return true;
    }
}
