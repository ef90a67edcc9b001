package com.evvefen.android.agenda.adapter;

/**
 * An object to handle breaking lists into row formats, and dealing with section
 * headers.
 */
public interface RowCalculator {

    /**
     * Calculate list rows starting at the given position
     */
    void calculateRows(int startPosition);
}
