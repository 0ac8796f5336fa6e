package com.obretec.fmexcelerator;

/**
 * The CancelListener should be implemented by all classes that need to be 
 * notified when the cancel button is clicked.
 *
 */
public interface CancelListener {
    /**
     * called when the cancel button is clicked.
     * @param event information about the event
     */
    public void cancelled(CancelEvent event);
}
