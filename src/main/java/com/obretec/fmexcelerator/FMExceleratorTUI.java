/*
 * Runs the command-line conversion. The constructor parses the arguments. displayTUI then reads
 * the input report through a ReportProcessor and writes the returned rows to an .xlsx file through
 * an XLSXFileWriter, running the two tasks in turn on one worker thread. Each task reports to its
 * own TextProgressListener, which redraws a single console line using carriage returns. If the
 * arguments are invalid, the constructor prints a message and returns before the executor exists,
 * so displayTUI never runs.
 */
package com.obretec.fmexcelerator;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FMExceleratorTUI {

    private final File inFile;
    private final File outFile;
    /**
     * Expected delimiters per line. It is -1 when the argument is omitted, which later selects the
     * ReportProcessor constructor without a count.
     */
    private final int delimPerLine;

    private final ExecutorService executor;

    /**
     * Set only by a leading -R flag; it allows an existing output file to be replaced.
     */
    private boolean overwrite = false;

    public FMExceleratorTUI(String... args) {
        // Accepts 2 to 4 arguments, and at least 3 when -R comes first so that both files follow
        // the flag. For example, "-R a.txt" is rejected and "-R a.txt b" is accepted. Because &&
        // binds tighter than ||, the -R condition is a separate alternative.
        if (args.length < 2 || args.length > 4 || args[0].equals("-R") && args.length < 3) {
            System.err.println("Usage: ReportProcessor [-R] infile outfile [delimPerLine]");
            // Every final field must be assigned before this early return, so the unused ones get
            // null or 0.
            executor = null;
            inFile = null;
            outFile = null;
            delimPerLine = 0;
            return;
        }

        String delimPerLineString;
        File tmpOutFile;

        // The -R flag shifts each positional argument one place to the right.
        if (args[0].equals("-R")) {
            overwrite = true;
            inFile = new File(args[1]);
            tmpOutFile = new File(args[2]);
            if (args.length == 4)
                delimPerLineString = args[3];
            else
                delimPerLineString = "-1";
        } else {
            inFile = new File(args[0]);
            tmpOutFile = new File(args[1]);
            if (args.length == 3)
                delimPerLineString = args[2];
            else
                delimPerLineString = "-1";
        }

        // When the extension is missing or is not xlsx in any letter case, .xlsx is appended to
        // the absolute path rather than replacing the existing extension.
        String extension = XLSXFileFilter.getExtension(tmpOutFile);
        if (extension == null || !extension.equalsIgnoreCase("xlsx"))
            tmpOutFile = new File(tmpOutFile.getAbsolutePath() + ".xlsx");

        outFile = tmpOutFile;

        int tmpDelimPerLine = 0;

        try {
            // A non-integer count stops construction with an error. Any other integer, including
            // negatives besides -1, is passed on unchanged.
            tmpDelimPerLine = Integer.parseInt(delimPerLineString);
        } catch (NumberFormatException ex) {
            System.err.println();
            System.err.println("The number of delimiters per line argument must be an integer.");
            executor = null;
            delimPerLine = 0;
            return;
        }

        delimPerLine = tmpDelimPerLine;

        // A single-thread executor runs processing and writing one after the other. Each get()
        // blocks this thread until its task finishes. It is shut down afterwards so its thread
        // does not keep the JVM alive.
        executor = Executors.newSingleThreadExecutor();

        displayTUI();
        executor.shutdown();
    }

    private void displayTUI() {
        System.out.printf("___    _______________________   __%n" +
                "__ |  / /_  ____/__  ____/__  | / /%n" +
                "__ | / /_  / __ __  __/  __   |/ /%n" +
                "__ |/ / / /_/ / _  /___  _  /|  /%n" +
                "_____/  \\____/  /_____/  /_/ |_/%n" +
                "__________                 ______                  _____%n" +
                "___  ____/___  _______________  /_________________ __  /______________%n" +
                "__  __/  __  |/_/  ___/  _ \\_  /_  _ \\_  ___/  __ `/  __/  __ \\_  ___/%n" +
                "_  /___  __>  < / /__ /  __/  / /  __/  /   / /_/ // /_ / /_/ /  /%n" +
                "/_____/  /_/|_| \\___/ \\___//_/  \\___//_/    " +
                "\\__,_/ \\__/ \\____//_/%n%n");

        System.out.printf("Version %s%n%n", "0.1 alpha");

        System.out.printf("A utility to easily convert RPMS FM reports into Excel,%n" +
                "with absolutely no limit on the number of characters per line,%n" +
                "and without needing to maximize the SecureCRT window.%n%n");

        System.out.println("Copyright (c) 2019 LT Alex Sample, PharmD");
        System.out.println();

        try {
            // Without -R, an existing output file ends the run before the input is read.
            if (outFile.exists() && !overwrite) {
                System.out.printf("The specified output file already exists.%n" +
                        "To overwrite it, run the program again with the -R flag:%n" +
                        "FMExcelerator -R infile outfile delimPerLine%n");
                return;
            }

            ReportProcessor processor;
            // -1 marks an omitted count.
            if (delimPerLine == -1)
                processor = new ReportProcessor(inFile);
            else
                processor = new ReportProcessor(inFile, delimPerLine);


            processor.addProgressListener(new TextProgressListener());

            LinkedHashMap<String, List<Object[]>> data = new LinkedHashMap<>();
            // get() blocks until processing finishes. A failure inside the task surfaces as
            // ExecutionException and is handled by the catch below. The data map holds this single
            // entry, keyed by a bundle string.
            data.put(
                    ResourceBundle.getBundle("com/obretec/fmexcelerator/Bundle")
                            .getString("vgenExcelerator"),
                    executor.submit(processor).get());

            // Holds the final processing progress line on screen for one second before anything
            // else is printed.
            Thread.sleep(1000);

            // Blanks the progress line with spaces between carriage returns, then leaves the
            // overwrite notice visible for three seconds.
            if (outFile.exists() && overwrite) {
                System.out.print("\r");
                System.out.print("                                                                           ");
                System.out.print("\r");
                System.out.print("The specified output file already exists, overwriting...");
                System.out.print("\r");
                Thread.sleep(3000);
            }

            XLSXFileWriter writer = new XLSXFileWriter(data, outFile);
            writer.addProgressListener(new TextProgressListener());
            // The writer is submitted only after processing has returned, because it needs the
            // completed data map.
            executor.submit(writer).get();
            System.out.print(" ");
            Thread.sleep(1000);
        } catch (InterruptedException | ExecutionException | IOException ex) {
            System.err.println();
            System.err.println("An error occurred while reading/writing.");
            ex.printStackTrace();
            return;
        }

        // Clears the writer's last progress line before printing the banner.
        System.out.print("\r");
        System.out.print("                                                                           ");
        System.out.print("\r");
        System.out.println(" ***************************************************************");
        System.out.println(" *                                                             *");
        System.out.println(" *                            WARNING                          *");
        System.out.println(" *               CONFIDENTIAL PATIENT INFORMATION              *");
        System.out.println(" *                                                             *");
        System.out.println(" ***************************************************************");
        System.out.println(" *                                                             *");
        System.out.println(" * The file generated by this program may contain confidential *");
        System.out.println(" *     patient information. This file should be stored in      *");
        System.out.println(" *               accordance with federal policy.               *");
        System.out.println(" *                                                             *");
        System.out.println(" ***************************************************************");
        System.out.println("Data written successfully.");
    }

    /**
     * Limits console redraws. A separate instance is attached to each task, so the timestamp and
     * last operation name are tracked per task.
     */
    private class TextProgressListener implements ProgressListener {
        long displayLastUpdated = 0;
        static final long DISPLAY_UPDATE_DELAY = 100;
        String lastOperation = "";
        private void updateDisplay(ProgressUpdateEvent event) {
            displayLastUpdated = System.currentTimeMillis();
            lastOperation = event.getOperationName();
            System.out.print("\r");
            System.out.print("                                                                           ");
            System.out.print("\r");
            String progressBar = "";
            // Draws one slash per 5 percent, padded to 20 columns. For example, 47 percent gives 9
            // slashes (47/5 in integer division) followed by 11 spaces.
            for (int i = 0; i < event.getProgress() / 5; i++) {
                progressBar += "/";
            }
            System.out.printf("%25s: %3d%% [%s] (%d/%d)",
                    event.getOperationName(), event.getProgress(),
                    String.format("%1$-20s", progressBar),
                    event.getAmountDone(), event.getTotalAmountToDo());
        }
        @Override
        public void progressUpdated(ProgressUpdateEvent event) {
            // Redraws on the first unit, when the operation name changes, at 100 percent, or once
            // more than 100 ms have passed since the last redraw. All other updates are dropped,
            // which keeps frequent events from flooding the console.
            if (event.getAmountDone() == 0
                    || !lastOperation.equals(event.getOperationName())
                    || event.getProgress() == 100
                    || System.currentTimeMillis() > displayLastUpdated + DISPLAY_UPDATE_DELAY) {
                updateDisplay(event);
            }
        }
    }

}
