/*
 * Checks XLSXFileWriter on in-memory data, a map from sheet name to rows that call writes to a
 * file, returning true on success. A second test interrupts the writing thread partway and expects
 * call to return false and the file to be removed.
 */
package com.obretec.fmexcelerator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XLSXFileWriterTest {
    @TempDir
    File dir;

    @Test
    void writesSheetsInMapOrderAndJoinsStringArrays() throws Exception {
        // A LinkedHashMap keeps insertion order, so Zeta comes before Alpha and the sheets follow
        // the map, not the alphabet.
        LinkedHashMap<String, List<Object[]>> data = new LinkedHashMap<>();
        // A String array is joined with "; " and ends with a dot, so {"a", "b"} becomes "a; b.";
        // an empty array gives "", null gives a blank cell, and a plain string is written
        // unchanged.
        data.put("Zeta", Collections.singletonList(new Object[]{new String[]{"a", "b"}, new String[0], null, "t"}));
        // An Integer is stored as a numeric cell and read back as 7.0.
        data.put("Alpha", Collections.singletonList(new Object[]{7}));
        File file = new File(dir, "out.xlsx");

        assertTrue(new XLSXFileWriter(data, file).call());

        try (Workbook workbook = WorkbookFactory.create(file)) {
            assertEquals("Zeta", workbook.getSheetName(0));
            assertEquals("Alpha", workbook.getSheetName(1));
            Row row = workbook.getSheetAt(0).getRow(0);
            assertEquals("a; b.", row.getCell(0).getStringCellValue());
            assertEquals("", row.getCell(1).getStringCellValue());
            assertEquals(CellType.BLANK, row.getCell(2).getCellType());
            assertEquals("t", row.getCell(3).getStringCellValue());
            assertEquals(7.0, workbook.getSheetAt(1).getRow(0).getCell(0).getNumericCellValue());
        }
    }

    @Test
    void interruptReturnsFalseAndDeletesTheFile() throws Exception {
        LinkedHashMap<String, List<Object[]>> data = new LinkedHashMap<>();
        data.put("Sheet", Arrays.asList(new Object[]{"x"}, new Object[]{"y"}));
        File file = new File(dir, "out.xlsx");
        // The file exists beforehand, so its absence afterwards shows that the writer removed it.
        assertTrue(file.createNewFile());
        XLSXFileWriter writer = new XLSXFileWriter(data, file);
        // interrupts the writing thread once the first row is written
        writer.addProgressListener(event -> {
            if (event.getAmountDone() == 1) Thread.currentThread().interrupt();
        });

        assertFalse(writer.call());
        assertFalse(file.exists());
    }
}
