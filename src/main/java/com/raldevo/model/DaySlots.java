package com.raldevo.model;

import java.util.ArrayList;

public class DaySlots {
    private double morningFee, afternoonFee, eveningFee;
    private String dateLabel;
    private ArrayList<TimeSlot> morningSlots, afternoonSlots, eveningSlots;

    public void setMorningFee(double morningFee) { this.morningFee = morningFee; }
    public void setAfternoonFee(double afternoonFee) { this.afternoonFee = afternoonFee; }
    public void setEveningFee(double eveningFee) { this.eveningFee = eveningFee; }
    public String getDateLabel() { return dateLabel; }
    public void setDateLabel(String dateLabel) { this.dateLabel = dateLabel; }
    public void setMorningSlots(ArrayList<TimeSlot> morningSlots) { this.morningSlots = morningSlots; }
    public void setAfternoonSlots(ArrayList<TimeSlot> afternoonSlots) { this.afternoonSlots = afternoonSlots; }
    public void setEveningSlots(ArrayList<TimeSlot> eveningSlots) { this.eveningSlots = eveningSlots; }
}
