/*
 * Runs the command-line converter on a small report that is written into a fresh temporary
 * directory before each test, and checks the workbook it writes. The tests cover how fields become
 * typed cells, how -R governs overwriting an existing file, and that bad argument lists write
 * nothing. Each constructor call does the whole conversion before it returns.
 */
package com.obretec.fmexcelerator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.Set;

import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FMExceleratorTUITest {
    /**
     * A device line, a header row, a dashed line, two records ended by two backslashes (the second
     * wrapped across two lines) and trailing blank lines. The GUI test reuses it.
     */
    static final String REPORT = "DEVICE: HOME\n"
            + "PATIENT^DOB^VISIT^QTY^COST^MEDS\\\\\n"
            + "-----------------------------------------------\n"
            + "SMITH,JOHN^1/8/2019^1/8/2019 14:30^3^12.5^aspirin ;ibuprofen\\\\\n"
            + "DOE,JANE^12/25/2018^12/25/2018@08:05^10^0.75^\n"
            + "none\\\\\n\n\n";

    @TempDir
    File dir;
    File report;

    @BeforeEach
    void writeReport() throws Exception {
        report = new File(dir, "report.txt");
        Files.writeString(report.toPath(), REPORT);
    }

    @Test
    void convertsAReportIntoTypedCells() throws Exception {
        // The threads that exist before the run, so that only the threads the conversion starts
        // are checked.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // The output name has no extension, and the workbook is later read from out.xlsx.
        new FMExceleratorTUI(report.getPath(), new File(dir, "out").getPath());
        // No worker thread is left to keep the JVM alive.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Each new non-daemon thread gets up to 5 seconds to end; one still alive would keep
            // the JVM running after main returns.
            if (!before.contains(thread) && !thread.isDaemon()) {
                thread.join(5000);
                assertFalse(thread.isAlive(), thread.getName());
            }
        }

        try (Workbook workbook = WorkbookFactory.create(new File(dir, "out.xlsx"))) {
            Sheet sheet = workbook.getSheet("VGEN Excelerator");
            assertEquals("PATIENT", sheet.getRow(0).getCell(0).getStringCellValue());
            Row row = sheet.getRow(1);
            assertEquals("SMITH,JOHN", row.getCell(0).getStringCellValue());
            // A date without a time becomes midnight of that day in a date-formatted cell.
            assertEquals(LocalDateTime.of(2019, 1, 8, 0, 0), row.getCell(1).getLocalDateTimeCellValue());
            assertTrue(DateUtil.isCellDateFormatted(row.getCell(1)));
            assertEquals(LocalDateTime.of(2019, 1, 8, 14, 30), row.getCell(2).getLocalDateTimeCellValue());
            assertEquals(3.0, row.getCell(3).getNumericCellValue());
            assertEquals(12.5, row.getCell(4).getNumericCellValue());
            // The space before the semicolon is removed and one space is put after it.
            assertEquals("aspirin; ibuprofen", row.getCell(5).getStringCellValue());
            // A date and a time joined by @ are read the same way as ones joined by a space.
            assertEquals(LocalDateTime.of(2018, 12, 25, 8, 5), sheet.getRow(2).getCell(2).getLocalDateTimeCellValue());
            // The wrapped line is joined onto the record's last field.
            assertEquals("none", sheet.getRow(2).getCell(5).getStringCellValue());
        }
    }

    @Test
    void overwritesAnExistingFileOnlyWithR() throws Exception {
        File out = new File(dir, "out.xlsx");
        Files.writeString(out.toPath(), "old");

        new FMExceleratorTUI(report.getPath(), out.getPath());
        // Without -R the existing file keeps its content, so no workbook is written.
        assertEquals("old", Files.readString(out.toPath()));

        new FMExceleratorTUI("-R", report.getPath(), out.getPath(), "6");
        try (Workbook workbook = WorkbookFactory.create(out)) {
            // With -R and a delimPerLine of 6 the file is rewritten: one header row plus two
            // records gives 3 rows.
            assertEquals(3, workbook.getSheetAt(0).getPhysicalNumberOfRows());
        }
    }

    @Test
    void badArgumentsWriteNothing() {
        File out = new File(dir, "out.xlsx");
        // Too few arguments, a delimPerLine that is not a number, and too many arguments each
        // return without writing the output file.
        new FMExceleratorTUI(report.getPath());
        new FMExceleratorTUI(report.getPath(), out.getPath(), "six");
        new FMExceleratorTUI("-R", report.getPath(), out.getPath(), "6", "extra");
        assertFalse(out.exists());
    }
}
