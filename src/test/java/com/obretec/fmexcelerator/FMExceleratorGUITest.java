/*
 * Starts the real application through its main method with no arguments and drives it as a user
 * would. Windows and components are found by polling Window.getWindows and walking each component
 * tree, with button labels and dialog titles matched against the application's own resource
 * bundle. The ordered tests share one main window and one temporary directory, so each test starts
 * from the state the previous one left. Clicks that open a modal dialog are posted with
 * invokeLater, because invokeAndWait would not return until that dialog closed. The empty
 * invokeAndWait calls wait until earlier queued events have run.
 */
package com.obretec.fmexcelerator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the main window as started by FMExcelerator.main. The last test leaves the success
 * message open, since closing it ends the JVM.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FMExceleratorGUITest {
    /**
     * Loading the same bundle as the application keeps the expected texts in step with any edit to
     * it.
     */
    static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com/obretec/fmexcelerator/Bundle");
    /**
     * Set once in start and used by every test, so the same window is shared.
     */
    static FMExceleratorGUI gui;

    /**
     * A static TempDir gives all tests of the class one directory, so report.txt is rewritten by
     * each chooseReport call.
     */
    @TempDir
    static File dir;

    @BeforeAll
    static void start() throws Exception {
        // With no arguments, main only queues the creation of the window on the event thread and
        // returns, so the window has to be found by polling.
        FMExcelerator.main(new String[0]);
        gui = find(FMExceleratorGUI.class, g -> true);
    }

    /** Waits up to 10 s for a component of a showing window. */
    static <T extends Component> T find(Class<T> type, Predicate<T> test) throws InterruptedException {
        // 200 rounds of 50 ms add up to the 10 seconds; fail throws, and its generic return type
        // only lets it stand as the return value.
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                // Only showing windows are searched, so dialogs disposed by earlier tests are not
                // matched.
                T found = window.isShowing() ? first(type, test, window) : null;
                if (found != null) return found;
            }
            Thread.sleep(50);
        }
        return fail(type.getSimpleName() + " not shown");
    }

    static <T extends Component> T first(Class<T> type, Predicate<T> test, Component component) {
        // A depth-first search that checks a component before its children and returns the first
        // match, or null when nothing in the tree matches.
        if (type.isInstance(component) && test.test(type.cast(component))) return type.cast(component);
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = first(type, test, child);
                if (found != null) return found;
            }
        }
        return null;
    }

    static AbstractButton button(Container in, String key) {
        // Matches a button by its exact text; an unknown key throws MissingResourceException
        // rather than returning null.
        return first(AbstractButton.class, b -> BUNDLE.getString(key).equals(b.getText()), in);
    }

    static Dialog dialog(String titleKey) {
        // Returns the first showing dialog with the given title, and null when there is none,
        // which the tests use to assert that a message is absent.
        for (Window window : Window.getWindows()) {
            if (window.isShowing() && window instanceof Dialog && BUNDLE.getString(titleKey).equals(((Dialog) window).getTitle()))
                return (Dialog) window;
        }
        return null;
    }

    static void chooseReport(String content) throws Exception {
        File report = new File(dir, "report.txt");
        Files.writeString(report.toPath(), content);
        chooseReport(report);
    }

    static void chooseReport(File report) throws Exception {
        // The button is looked up on the test thread right away; only the click is queued, because
        // it opens a modal chooser.
        SwingUtilities.invokeLater(button(gui, "loadFMReport...")::doClick);
        FMFileChooser chooser = find(FMFileChooser.class, c -> true);
        // Selecting the file and approving it on the event thread matches what a user's choice in
        // the chooser does.
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(report);
            chooser.approveSelection();
        });
    }

    @Test
    @Order(1)
    void windowAndDialogsShowTheirBundleText() throws Exception {
        assertEquals(BUNDLE.getString("vgenExcelerator"), gui.getTitle());
        for (String key : new String[]{"about", "viewInstructions", "loadFMReport...", "saveXLSX..."})
            assertNotNull(button(gui, key), key);

        // The About dialog is expected to show the license text from the bundle in some text
        // component.
        SwingUtilities.invokeLater(button(gui, "about")::doClick);
        AboutDialog about = find(AboutDialog.class, d -> true);
        assertEquals(BUNDLE.getString("aboutDialogTitle"), about.getTitle());
        assertNotNull(first(JTextComponent.class, t -> t.getText().equals(BUNDLE.getString("softwareLicenseAgreement")), about));
        // Disposing on the event thread removes the dialog from the showing windows before the
        // next search.
        SwingUtilities.invokeAndWait(about::dispose);

        SwingUtilities.invokeLater(button(gui, "viewInstructions")::doClick);
        InstructionsDialog instructions = find(InstructionsDialog.class, d -> true);
        assertEquals(BUNDLE.getString("instructionsDialogTitle"), instructions.getTitle());
        assertNotNull(first(JTextComponent.class, t -> t.getText().equals(BUNDLE.getString("instructions")), instructions));
        SwingUtilities.invokeAndWait(instructions::dispose);
    }

    @Test
    @Order(2)
    void saveIsEnabledOnlyOnceAReportIsChosen() throws Exception {
        SwingUtilities.invokeLater(button(gui, "loadFMReport...")::doClick);
        FMFileChooser chooser = find(FMFileChooser.class, c -> true);
        // After the cancel, the sleep and the empty invokeAndWait let any follow-up events run
        // before the save button is checked.
        SwingUtilities.invokeAndWait(chooser::cancelSelection);
        Thread.sleep(300);
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(button(gui, "saveXLSX...").isEnabled());

        chooseReport(FMExceleratorTUITest.REPORT);
        Thread.sleep(300);
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(button(gui, "saveXLSX...").isEnabled());
    }

    @Test
    @Order(3)
    void cancelWhileReadingShowsNoError() throws Exception {
        // A report that is still being written: its headers can be counted, then reading blocks.
        File report = new File(dir, "slow.txt");
        // mkfifo creates a named pipe, so this test needs a system with that command; an exit code
        // of 0 shows that the pipe exists.
        assertEquals(0, new ProcessBuilder("mkfifo", report.getPath()).start().waitFor());
        Thread writer = new Thread(() -> {
            try {
                // Opening a pipe for writing blocks until a reader opens it, so this first write
                // serves the first read, which counts the headers, and it ends with end of file.
                // The second open then keeps a writer attached for 5 seconds without writing, so
                // the next read finds no data and blocks.
                Files.writeString(report.toPath(), "H1^H2\\\\\n1^2\\\\\n3^4\\\\\n");
                try (FileOutputStream open = new FileOutputStream(report)) {
                    Thread.sleep(5000);
                }
            } catch (Exception ex) {
                // Wrapping the exception lets the lambda throw; a failure ends only the writer
                // thread.
                throw new RuntimeException(ex);
            }
        });
        writer.start();
        chooseReport(report);

        SwingUtilities.invokeLater(button(gui, "saveXLSX...")::doClick);
        ProgressIndicatorDialog progress = find(ProgressIndicatorDialog.class, d -> true);
        // The pause lets the blocked read get under way before the Cancel button, matched by its
        // literal label, is clicked.
        Thread.sleep(1000);
        SwingUtilities.invokeAndWait(first(JButton.class, b -> b.getText().equals("Cancel"), progress)::doClick);
        Thread.sleep(1000);

        // After a cancel, no message with the error or warning title may be showing, and the
        // progress dialog has to be gone.
        assertNull(dialog("error"));
        assertNull(dialog("warning"));
        assertFalse(progress.isShowing());
    }

    @Test
    @Order(4)
    void dismissingTheSaveChooserLeavesNoProgressDialog() throws Exception {
        chooseReport(FMExceleratorTUITest.REPORT);
        // Holding the event thread after the click lets the quick read end before the queued
        // show of the progress dialog runs, the order in which the old hide lost the race.
        SwingUtilities.invokeLater(() -> {
            // The click and the 1-second sleep run in one event, so the event thread stays busy
            // while the read finishes.
            button(gui, "saveXLSX...").doClick();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                throw new RuntimeException(ex);
            }
        });
        // The warning is found as the option pane whose window has the warning title; setting
        // OK_OPTION closes it as if OK had been pressed.
        JOptionPane warning = find(JOptionPane.class, p -> SwingUtilities.getWindowAncestor(p) == dialog("warning"));
        SwingUtilities.invokeAndWait(() -> warning.setValue(JOptionPane.OK_OPTION));
        XLSXFileChooser chooser = find(XLSXFileChooser.class, c -> true);
        SwingUtilities.invokeAndWait(chooser::cancelSelection);
        // The pause and the empty invokeAndWait let any queued show or hide of the progress dialog
        // run before the check that no progress dialog is showing.
        Thread.sleep(500);
        SwingUtilities.invokeAndWait(() -> { });
        for (Window window : Window.getWindows())
            assertFalse(window instanceof ProgressIndicatorDialog && window.isShowing());
    }

    @Test
    @Order(5)
    void savesTheReportThroughTheWarningAndTheSaveChooser() throws Exception {
        chooseReport(FMExceleratorTUITest.REPORT);
        SwingUtilities.invokeLater(button(gui, "saveXLSX...")::doClick);

        JOptionPane warning = find(JOptionPane.class, p -> SwingUtilities.getWindowAncestor(p) == dialog("warning"));
        assertEquals(BUNDLE.getString("saveFileConfidentialityWarning"), warning.getMessage());
        SwingUtilities.invokeAndWait(() -> warning.setValue(JOptionPane.OK_OPTION));

        XLSXFileChooser chooser = find(XLSXFileChooser.class, c -> true);
        SwingUtilities.invokeAndWait(() -> {
            // The chosen name has no extension, and the assertion below opens saved.xlsx, so the
            // extension is added when the file is saved.
            chooser.setSelectedFile(new File(dir, "saved"));
            chooser.approveSelection();
        });

        // This only waits for the success message; the message is left open.
        find(JOptionPane.class, p -> SwingUtilities.getWindowAncestor(p) == dialog("xlsxFileWrittenSuccessfullyTitle"));
        try (Workbook workbook = WorkbookFactory.create(new File(dir, "saved.xlsx"))) {
            // Row 1 is the first record of REPORT, and cell 4 is its COST field, 12.5, stored as a
            // number.
            assertEquals(12.5, workbook.getSheet(BUNDLE.getString("vgenExcelerator")).getRow(1).getCell(4).getNumericCellValue());
        }
    }

    @Test
    void progressDialogCancelReachesItsListeners() throws Exception {
        List<CancelEvent> events = new ArrayList<>();
        // A dialog built here without an owner, separate from the main window.
        ProgressIndicatorDialog progress = new ProgressIndicatorDialog(null, false);
        progress.addCancelListener(events::add);
        // Showing the dialog and clicking Cancel in one event-thread task means the listener has
        // run by the time invokeAndWait returns.
        SwingUtilities.invokeAndWait(() -> {
            progress.setModal(false);
            progress.setVisible(true);
            first(JButton.class, b -> b.getText().equals("Cancel"), progress).doClick();
        });
        // Exactly one event reaches the listener, with the dialog as its source, and the click
        // also disposes the dialog, so it is no longer displayable.
        assertEquals(1, events.size());
        assertSame(progress, events.get(0).getSource());
        assertFalse(progress.isDisplayable());
    }
}
