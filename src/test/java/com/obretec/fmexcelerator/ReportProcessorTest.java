/*
 * Feeds small report texts to ReportProcessor through a temporary file and checks the rows its
 * call returns as Object arrays: which lines are skipped, how wrapped records are joined, where
 * reading stops, and which Java type each field becomes.
 */
package com.obretec.fmexcelerator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportProcessorTest {
    @TempDir
    Path dir;

    /**
     * Every call rewrites the same file name, so each test sees only its own text.
     */
    private List<Object[]> process(String report) throws Exception {
        File file = dir.resolve("report.txt").toFile();
        Files.writeString(file.toPath(), report);
        return new ReportProcessor(file).call();
    }

    @Test
    void skipsReportLinesJoinsWrappedRecordsAndStopsAtTwoEmptyLines() throws Exception {
        // The device line, the two lines with a page heading and the dashed line are skipped, but
        // PAGE^1 is kept as a record. "ab ^cd" and "  ef" are trimmed and joined into "ab",
        // "cdef"; one blank line does not end the report, and "tail^3" counts without its
        // terminator. Two blank lines end it, so the ignored record is never read.
        List<Object[]> rows = process("DEVICE: HOME\n"
                + "SEARCH FOR DRUG    PAGE 1\n"
                + "H1^H2\\\\\n"
                + "-----------------------------------------\n"
                + "PAGE^1\\\\\n"
                + "LIST OF ORDERS    PAGE 2\n"
                + "ab ^cd\n"
                + "  ef\\\\\n"
                + "\n"
                + "gh^2\\\\\n"
                + "tail^3\n"
                + "\n\n"
                + "ignored^4\\\\\n");
        assertEquals(5, rows.size());
        assertArrayEquals(new Object[]{"H1", "H2"}, rows.get(0));
        assertArrayEquals(new Object[]{"PAGE", 1}, rows.get(1));
        assertArrayEquals(new Object[]{"ab", "cdef"}, rows.get(2));
        assertArrayEquals(new Object[]{"gh", 2}, rows.get(3));
        assertArrayEquals(new Object[]{"tail", 3}, rows.get(4));
    }

    @Test
    void convertsFieldsToTheirTypes() throws Exception {
        // 3000000000 does not fit in an int and becomes a double. A two-digit year stays text,
        // seconds are optional, and @ may separate date and time. Spaces around = are removed,
        // each semicolon is followed by one space, and an empty field in the middle becomes "".
        List<Object[]> rows = process("42^42.0^3000000000^1/8/2019^01/08/2019^1/8/19^1/8/2019 14:30"
                + "^1/8/2019 14:30:15^01/08/2019@08:05^x = 1; y=2^PRN; dose = 5^a ;b;  c^^end\\\\\n"
                + "1^2^^\\\\\n");
        assertArrayEquals(new Object[]{42, 42.0, 3.0e9, LocalDate.of(2019, 1, 8), LocalDate.of(2019, 1, 8), "1/8/19",
                LocalDateTime.of(2019, 1, 8, 14, 30), LocalDateTime.of(2019, 1, 8, 14, 30, 15),
                LocalDateTime.of(2019, 1, 8, 8, 5), "x=1; y=2", "PRN; dose=5", "a; b; c", "", "end"}, rows.get(0));
        // The trailing empty fields of "1^2^^" give no entries, so only two values remain.
        assertArrayEquals(new Object[]{1, 2}, rows.get(1));
    }

    @Test
    void countingTheDelimitersLeavesTheReportClosed() throws Exception {
        File file = dir.resolve("report.txt").toFile();
        Files.writeString(file.toPath(), "A^B\\\\\n1^2\\\\\n");
        // Only the constructor runs, and it reads the file to count delimiters; the Linux
        // /proc/self/fd listing then shows that no open descriptor of this process still points at
        // the report.
        new ReportProcessor(file);
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(file.getCanonicalPath(), fd.getCanonicalPath());
        }
    }
}
