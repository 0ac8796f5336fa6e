package com.obretec.fmexcelerator;

/**
 * An event that is fired whenever a cancel action occurs, such as when the user
 * clicks the cancel button on a dialog.
 *
 */
public class CancelEvent {
    /**
     * The source is stored as given; nothing here rejects null.
     */
    private final Object source;

    /**
     * Constructor
     * @param source the source that fired this event
     */
    public CancelEvent(Object source) {
        this.source = source;
    }

    /**
     * Get the source of this event
     * @return the source of this event
     */
    public Object getSource() { return source; }
}
