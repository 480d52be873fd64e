/*
 * Holds one saved birth-details record, with an optional partner's birth details, as a
 * Gson-mapped, Serializable model in which @SerializedName binds each field to a JSON key and
 * @Expose includes it. The primary person's date and time are stored as separate numeric parts,
 * and the getConstructed methods join those parts into strings and hand them to DateFormatter with
 * an input pattern and an output pattern. Partner date and time parts are boxed Longs so a record
 * without partner data can leave them null, and isPartnerForm tells such records apart. The two
 * boolean flags can be changed after construction and also travel through JSON.
 */
package com.raldevo.models.kundli.KundliSortedList;

import androidx.annotation.Keep;

import com.raldevo.utils.DateFormatter;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class Datum implements Serializable {

    @Expose
    @SerializedName("isChecked")
    private boolean isChecked = false;

    /**
     * Stored under the JSON key isSelected, not isIntakeForm, so any JSON read into or written
     * from this object must use that key for this flag.
     */
    @Expose
    @SerializedName("isSelected")
    private boolean isIntakeForm = false;

    @Expose
    @SerializedName("creationTime")
    private long creationTime;

    @Expose
    @SerializedName("year")
    private long year;

    @Expose
    @SerializedName("lon")
    private double lon;

    @Expose
    @SerializedName("gender")
    private String gender;

    @Expose
    @SerializedName("updationTime")
    private long updationTime;

    @Expose
    @SerializedName("userId")
    private long userId;

    @Expose
    @SerializedName("min")
    private long min;

    @Expose
    @SerializedName("month")
    private long month;

    @Expose
    @SerializedName("hour")
    private long hour;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("place")
    private String place;

    @Expose
    @SerializedName("tzone")
    private double tzone;

    @Expose
    @SerializedName("day")
    private long day;

    @Expose
    @SerializedName("lat")
    private double lat;

    /**
     * Partner day, hour, minute, month and year are boxed so they can be null when no partner data
     * exists; isPartnerForm also treats a partnerDay of -1 as absent.
     */
    @Expose
    @SerializedName("partnerDay")
    private Long partnerDay;

    @Expose
    @SerializedName("partnerGender")
    private String partnerGender;

    @Expose
    @SerializedName("partnerHour")
    private Long partnerHour;

    /**
     * Partner coordinates are primitives, so they read 0.0 rather than null when the partner part
     * is absent.
     */
    @Expose
    @SerializedName("partnerLat")
    private double partnerLat;

    @Expose
    @SerializedName("partnerLon")
    private double partnerLon;

    @Expose
    @SerializedName("partnerMin")
    private Long partnerMin;

    @Expose
    @SerializedName("partnerMonth")
    private Long partnerMonth;

    @Expose
    @SerializedName("partnerName")
    private String partnerName;

    @Expose
    @SerializedName("partnerPlace")
    private String partnerPlace;

    @Expose
    @SerializedName("partnerYear")
    private Long partnerYear;

    /**
     * Sets only the primary person's fields; partner fields stay null or 0.0 and isIntakeForm
     * stays false, so isPartnerForm is false for any object built here.
     */
    public Datum(long creationTime, long year, double lon, String gender, long updationTime, long userId, long min, long month, long hour, String name, long id, String place, double tzone, long day, double lat, Boolean isChecked) {
        this.creationTime = creationTime;
        this.year = year;
        this.lon = lon;
        this.gender = gender;
        this.updationTime = updationTime;
        this.userId = userId;
        this.min = min;
        this.month = month;
        this.hour = hour;
        this.name = name;
        this.id = id;
        this.place = place;
        this.tzone = tzone;
        this.day = day;
        this.lat = lat;
        // The Boolean argument is unboxed into a primitive field, so passing null throws a
        // NullPointerException.
        this.isChecked = isChecked;
    }

    /**
     * Boxes the primitive flag, so the result is never null.
     */
    public Boolean getChecked() {
        return isChecked;
    }

    /**
     * Parts are joined without zero padding, so day 5, month 3 and year 1990 give 5-3-1990, which
     * is passed with the dd-MM-yyyy input pattern and the dd-MMMM-yyyy output pattern.
     */
    public String getConstructedDOB() {
        String currentDate = day + "-" + month + "-" + year;
        return DateFormatter.getInstance().formatDate(currentDate, "dd-MM-yyyy", "dd-MMMM-yyyy");
    }

    /**
     * Builds the same day-month-year string from the partner fields and reformats it with the same
     * two patterns as the primary date of birth.
     */
    public String getConstructedPartnerDOB() {
        String currentDate = partnerDay + "-" + partnerMonth + "-" + partnerYear;
        return DateFormatter.getInstance().formatDate(currentDate, "dd-MM-yyyy", "dd-MMMM-yyyy");
    }

    /**
     * Returns an empty string when partnerHour is null; otherwise hour 14 and minute 5 give 14:5,
     * passed with the 24-hour HH:mm input pattern and the 12-hour hh:mm a output pattern.
     */
    public String getConstructedPartnerTOB() {
        if (partnerHour == null)
            return "";
        String currentTime = partnerHour + ":" + partnerMin;
        return DateFormatter.getInstance().formatDate(currentTime, "HH:mm", "hh:mm a");
    }

    /**
     * Joins hour and minute the same way, so 9 and 30 give 9:30, converted from the HH:mm pattern
     * to the hh:mm a pattern.
     */
    public String getConstructedTOB() {
        String currentTime = hour + ":" + min;
        return DateFormatter.getInstance().formatDate(currentTime, "HH:mm", "hh:mm a");
    }

    public long getCreationTime() {
        return creationTime;
    }

    public long getDay() {
        return day;
    }

    public String getGender() {
        return gender;
    }

    public long getHour() {
        return hour;
    }

    public long getId() {
        return id;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public long getMin() {
        return min;
    }

    public long getMonth() {
        return month;
    }

    public String getName() {
        return name;
    }

    public Long getPartnerDay() {
        return partnerDay;
    }

    public String getPartnerGender() {
        return partnerGender;
    }

    public Long getPartnerHour() {
        return partnerHour;
    }

    public double getPartnerLat() {
        return partnerLat;
    }

    public double getPartnerLon() {
        return partnerLon;
    }

    public Long getPartnerMin() {
        return partnerMin;
    }

    public Long getPartnerMonth() {
        return partnerMonth;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public String getPartnerPlace() {
        return partnerPlace;
    }

    public Long getPartnerYear() {
        return partnerYear;
    }

    public String getPlace() {
        return place;
    }

    public double getTzone() {
        return tzone;
    }

    public long getUpdationTime() {
        return updationTime;
    }

    public long getUserId() {
        return userId;
    }

    public long getYear() {
        return year;
    }

    public boolean isIntakeForm() {
        return isIntakeForm;
    }

    /**
     * True only when partnerDay is present and not -1, so both null and -1 mark a record without
     * partner details.
     */
    public boolean isPartnerForm() {
        return partnerDay != null && partnerDay != -1;
    }

    /**
     * Unboxes the argument into the primitive field, so a null argument throws a
     * NullPointerException.
     */
    public void setChecked(Boolean checked) {
        isChecked = checked;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public void setDay(long day) {
        this.day = day;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHour(long hour) {
        this.hour = hour;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIntakeForm(boolean intakeForm) {
        isIntakeForm = intakeForm;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setMin(long min) {
        this.min = min;
    }

    public void setMonth(long month) {
        this.month = month;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPartnerDay(Long partnerDay) {
        this.partnerDay = partnerDay;
    }

    public void setPartnerGender(String partnerGender) {
        this.partnerGender = partnerGender;
    }

    public void setPartnerHour(Long partnerHour) {
        this.partnerHour = partnerHour;
    }

    public void setPartnerLat(double partnerLat) {
        this.partnerLat = partnerLat;
    }

    public void setPartnerLon(double partnerLon) {
        this.partnerLon = partnerLon;
    }

    public void setPartnerMin(Long partnerMin) {
        this.partnerMin = partnerMin;
    }

    public void setPartnerMonth(Long partnerMonth) {
        this.partnerMonth = partnerMonth;
    }

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    public void setPartnerPlace(String partnerPlace) {
        this.partnerPlace = partnerPlace;
    }

    public void setPartnerYear(Long partnerYear) {
        this.partnerYear = partnerYear;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setTzone(double tzone) {
        this.tzone = tzone;
    }

    public void setUpdationTime(long updationTime) {
        this.updationTime = updationTime;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setYear(long year) {
        this.year = year;
    }

    /**
     * Leaves every field at its default: both flags false, numeric fields zero and the boxed
     * partner fields and strings null.
     */
    public Datum() {
    }
}
