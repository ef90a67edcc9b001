/*
 * Tracks progress through a list of events: nextItem moves eventsPosition one step, and
 * isMoreItems stays true until eventsPosition reaches eventsSize. With a size of 0, isMoreItems is
 * false from the start.
 */
package com.fenrevel.agenda.model;

public class UpdateDetail {
    public int eventsPosition;
    public int rowHeight;
    public int eventsSize;
    public int currentDay;

    public UpdateDetail(int eventsPosition, int rowHeight, int eventsSize, int currentDay) {
        this.eventsPosition = eventsPosition;
        this.rowHeight = rowHeight;
        this.eventsSize = eventsSize;
        this.currentDay = currentDay;
    }

    public void nextItem(){
        eventsPosition++;
    }
    
    public boolean isMoreItems(){
        return  eventsPosition  < eventsSize;
    }
}
