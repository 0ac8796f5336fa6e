package com.obretec.fmexcelerator;

/**
 * Progress Update Event that gets passed into a listener.
 * 
 */
public class ProgressUpdateEvent {

    /**
     * Immutable, with every field final and set once. progress is a percentage: the console
     * listener forces a redraw when it equals 100 and draws progress/5 slashes.
     */
    private final String operationName;
    private final int progress;
    private final long amountDone;
    private final long totalAmountToDo;

    /**
     * Progress Update Event, passed to a Progress Listener.
     * @param operationName Name of operation process is currently performing.
     * @param progress Percent progress through current operation.
     * @param amountDone Units of amount completed so far, where total is totalAmountToDo.
     * @param totalAmountToDo Total units currently being processed.
     */
    public ProgressUpdateEvent(String operationName, int progress, long amountDone,
            long totalAmountToDo) {
        // Nothing is validated or derived. progress is not computed from amountDone and
        // totalAmountToDo, so callers must keep the three consistent.
        this.operationName = operationName;
        this.progress = progress;
        this.amountDone = amountDone;
        this.totalAmountToDo = totalAmountToDo;
    }

    /**
     * @return Name of the operation currently being performed.
     */
    public String getOperationName() {
        return operationName;
    }

    /**
     * @return Percent through current process this event represents.
     */
    public int getProgress() {
        return progress;
    }

    /**
     * @return Units complete so far in current process.
     */
    public long getAmountDone() {
        return amountDone;
    }

    /**
     * @return Units of current process that must be completed.
     */
    public long getTotalAmountToDo() {
        return totalAmountToDo;
    }
    
}
