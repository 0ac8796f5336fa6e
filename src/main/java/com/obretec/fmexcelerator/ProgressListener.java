package com.obretec.fmexcelerator;

/**
 * Listens for changes in a process's progress.
 * 
 */
public interface ProgressListener {
    /**
     * Run when progress changed has been updated, so the listener can take
     * appropriate action, such as changing the progress indicator GUI.
     * @param event ProgressUpdateEvent fired during updating.
     */
    void progressUpdated(ProgressUpdateEvent event);
}
