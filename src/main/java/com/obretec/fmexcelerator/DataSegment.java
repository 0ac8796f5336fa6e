package com.obretec.fmexcelerator;

/**
 * A DataSegment contains a String with information about its location 
 * in an XLSX worksheet. 
 */
public class DataSegment {
    private final int row;
    private final int index;
    private final int length;
    /**
     * Data may be null. toString then prints "null" in its place.
     */
    private final String data;

    /**
     * Constructor with no arguments.
     */
    private DataSegment() {
        row = 0;
        index = 0;
        length = 0;
        data  = null;
    }
    
    /**
     * Constructor
     * @param row the row where the data is stored
     * @param index the cell where the data is stored
     * @param length the character length of the data
     * @param data the data this class stores
     */
    public DataSegment(int row, int index, int length, String data) {
        this.row = row;
        this.index = index;
        // Length is stored as given and is never checked against data.length().
        this.length = length;
        this.data = data;
    }
    
    @Override
    public String toString() {
        // For example, row 3, index 2, length 5 and data "Hello" give "Hello (3,2,5)".
        return data + " (" + row + "," + index + "," + length + ")";
    }
    
    /**
     * Get the row
     * @return this object's row
     */
    public int getRow() { return row; }
    
    /**
     * Get the index
     * @return this object's index
     */
    public int getIndex() { return index; }
    
    /**
     * Get the length
     * @return this object's length
     */
    public int getLength() { return length; }
    
    /**
     * Get the data 
     * @return the data this object wraps
     */
    public String getData() { return data; }
}
