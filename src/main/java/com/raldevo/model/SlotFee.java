/*
 * Fee table for one day, named by the day string, with separate morning, afternoon and evening
 * fees; it mirrors DaySlots' three fee fields without the slots.
 */
package com.raldevo.model;

public class SlotFee {
    private double morningFee, afternoonFee, eveningFee;
    private String day;

    public double getMorningFee() { return morningFee; }
    public void setMorningFee(double morningFee) { this.morningFee = morningFee; }
    public double getAfternoonFee() { return afternoonFee; }
    public void setAfternoonFee(double afternoonFee) { this.afternoonFee = afternoonFee; }
    public double getEveningFee() { return eveningFee; }
    public void setEveningFee(double eveningFee) { this.eveningFee = eveningFee; }
    public String getDay() { return day; }
    public void setDay(String day) { this.day = day; }
}
