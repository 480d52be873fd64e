/*
 * Holds one day's bookable slots and fees, split into morning, afternoon and evening parts, and
 * reads them back through the index-based getFee and getSlots.
 */
package com.raldevo.model;

import java.util.ArrayList;

public class DaySlots {
    private double morningFee, afternoonFee, eveningFee;
    private String dateLabel;
    /**
     * The lists are stored by reference as passed to the setters.
     */
    private ArrayList<TimeSlot> morningSlots, afternoonSlots, eveningSlots;

    public void setMorningFee(double morningFee) { this.morningFee = morningFee; }
    public void setAfternoonFee(double afternoonFee) { this.afternoonFee = afternoonFee; }
    public void setEveningFee(double eveningFee) { this.eveningFee = eveningFee; }
    public String getDateLabel() { return dateLabel; }
    public void setDateLabel(String dateLabel) { this.dateLabel = dateLabel; }
    /** part 0 morning, 1 afternoon, 2 evening. */
    public double getFee(int part) { return part == 0 ? morningFee : part == 1 ? afternoonFee : eveningFee; }
    /**
     * Any index other than 0 or 1, such as 3 or -1, yields the evening list, just as getFee does
     * for fees; a part whose list was never set returns null.
     */
    public ArrayList<TimeSlot> getSlots(int part) { return part == 0 ? morningSlots : part == 1 ? afternoonSlots : eveningSlots; }
    public void setMorningSlots(ArrayList<TimeSlot> morningSlots) { this.morningSlots = morningSlots; }
    public void setAfternoonSlots(ArrayList<TimeSlot> afternoonSlots) { this.afternoonSlots = afternoonSlots; }
    public void setEveningSlots(ArrayList<TimeSlot> eveningSlots) { this.eveningSlots = eveningSlots; }
}
