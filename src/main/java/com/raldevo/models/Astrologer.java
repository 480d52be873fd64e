/*
 * Astrologer profile holding identity, prices, offer data, waitlist data, and separate call, chat
 * and video-call status strings plus busy and visibility flags. It is filled by setters or, for
 * offer and waitlist fields, by the JSONObject constructor. Many properties have several alias
 * getters or setters on one field, so renaming or retyping a field touches every alias. Equality
 * and hashing use only id, so two instances with the same id act as one astrologer in sets and
 * maps, whatever their other fields hold.
 */
package com.raldevo.models;

import org.json.JSONObject;

import java.io.Serializable;

public class Astrologer implements Serializable {
    private long id;
    /**
     * Every String field starts empty, so getters return empty rather than null unless a setter is
     * given null.
     */
    private String name = "", experience = "", skill = "", languages = "", pic = "", picId = "", tag = "", label = "",
            offerDisplayName = "", introVideo = "", next = "", nextCall = "", nextChat = "", nextVideoCall = "",
            nextOnlineText = "", nextOnlineTimeChat = "", nextOnlineTimeCall = "", nextOnlineTimeVideoCall = "",
            profileUrl = "", status = "", statusCall = "", statusChat = "", statusVideoCall = "", callStatus = "",
            chatStatus = "", videoCallStatus = "";
    /**
     * price and offerPrice are whole ints here, while emergencyPrice is a boxed Double that can be
     * null.
     */
    private int price, order, labelId, fo, freeOfferCount, followers, boostCount, waitTime, waitlistWaitTime,
            offerPrice, totalOfferMinutes, usedOfferMinutes;
    private double rating;
    private Double emergencyPrice;
    /**
     * Offer start and end times are longs copied by the constructor as given, with no unit change.
     */
    private long nextOnlineTimeMillis, offerStartTime, offerEndTime;
    private boolean firstOrder, noOrders, firstSession, online, notify, favourite, tick, po, poSo, foActive,
            freeOffer, hasFollowers, busy, boostOn, boosted, topOrder, introVideoActive, waitlistJoinable,
            waitlistJoined, busyFlag, callBusyFlag, chatBusyFlag, videoCallBusyFlag, visibleForChat,
            visibleForVideo, visibleForVideoCall, offerV3, newOffer, offerActive, liveEventOffer;

    /**
     * Keeps the field defaults: empty strings, zeros and false.
     */
    public Astrologer() {
    }

    /**
     * Copies only the listed keys; id, name, status and every other field keep their defaults, so
     * a caller must still use setters for those. optBoolean, optInt and optLong return false or 0
     * for a missing or unconvertible key, so sparse JSON does not throw. For example, price given
     * as the string "25" becomes 25 because org.json coerces numeric strings, while a missing
     * isOfferActive key yields false.
     */
    public Astrologer(JSONObject json) {
        // The JSON keys carry the is prefix, as in isWaitListJoined feeding waitlistJoined.
        // waitlistJoined, the offer fields and nextOnlineTimeVideoCall have no setters, so this
        // constructor is their only source.
        waitlistJoined = json.optBoolean("isWaitListJoined");
        offerV3 = json.optBoolean("isOfferV3");
        newOffer = json.optBoolean("isNewOffer");
        offerActive = json.optBoolean("isOfferActive");
        liveEventOffer = json.optBoolean("isLiveEventOffer");
        price = json.optInt("price");
        offerPrice = json.optInt("offerPrice");
        offerStartTime = json.optLong("offerStartTime");
        offerEndTime = json.optLong("offerEndTime");
        totalOfferMinutes = json.optInt("totalOfferMinutes");
        usedOfferMinutes = json.optInt("usedOfferMinutes");
        nextOnlineTimeVideoCall = json.optString("nextOnlineTimeVideoCall");
        profileUrl = json.optString("profileUrl");
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    /**
     * getConsultantId is another name for id, the same as getId.
     */
    public long getConsultantId() { return id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    /**
     * getFirstname returns the whole name field, not a split first part.
     */
    public String getFirstname() { return name; }
    public void setExperience(String experience) { this.experience = experience; }
    /**
     * setExp writes experience, the same as setExperience.
     */
    public void setExp(String exp) { experience = exp; }
    public void setSkill(String skill) { this.skill = skill; }
    public String getLanguages() { return languages; }
    public void setLanguages(String languages) { this.languages = languages; }
    public void setPic(String pic) { this.pic = pic; }
    public void setPicId(String picId) { this.picId = picId; }
    /**
     * All three profile picture getters return picId rather than pic, so only setPicId changes
     * what they return.
     */
    public String getProfilePic() { return picId; }
    public String getProfilePicture() { return picId; }
    public String getProfileImage() { return picId; }
    public String getProfileUrl() { return profileUrl; }
    public void setProfileUrl(String profileUrl) { this.profileUrl = profileUrl; }
    public void setPrice(int price) { this.price = price; }
    /**
     * getOrderPrice returns price, the int set by setPrice or by the constructor's price key.
     */
    public int getOrderPrice() { return price; }
    /**
     * getOrderInfo returns offerDisplayName.
     */
    public String getOrderInfo() { return offerDisplayName; }
    public void setRating(double rating) { this.rating = rating; }
    public void setOrder(int order) { this.order = order; }
    public void setFirstOrder(boolean firstOrder) { this.firstOrder = firstOrder; }
    public void setNoOrders(boolean noOrders) { this.noOrders = noOrders; }
    public void setFirstSession(boolean firstSession) { this.firstSession = firstSession; }
    public void setOnline(boolean online) { this.online = online; }
    public boolean isOnline() { return online; }
    public void setNotify(boolean notify) { this.notify = notify; }
    public void setFavourite(boolean favourite) { this.favourite = favourite; }
    public void setTick(boolean tick) { this.tick = tick; }
    /**
     * hasGreenTick and skipsGreenTickPopup both return tick, so they always agree.
     */
    public boolean hasGreenTick() { return tick; }
    public boolean skipsGreenTickPopup() { return tick; }
    public void setTag(String tag) { this.tag = tag; }
    public void setLabel(String label) { this.label = label; }
    public void setLabelId(int labelId) { this.labelId = labelId; }
    public void setOfferDisplayName(String offerDisplayName) { this.offerDisplayName = offerDisplayName; }
    /**
     * isPo, isPO and getIsPo all return po.
     */
    public boolean isPo() { return po; }
    public boolean isPO() { return po; }
    public boolean getIsPo() { return po; }
    public void setPo(boolean po) { this.po = po; }
    public boolean getPoSo() { return poSo; }
    public void setPoSo(boolean poSo) { this.poSo = poSo; }
    public void setFo(int fo) { this.fo = fo; }
    public void setFoActive(boolean foActive) { this.foActive = foActive; }
    /**
     * isFreeCall reads foActive, not fo or freeOffer; getIsOffer reads freeOffer.
     */
    public boolean isFreeCall() { return foActive; }
    public boolean getIsOffer() { return freeOffer; }
    public void setFreeOffer(boolean freeOffer) { this.freeOffer = freeOffer; }
    public void setFreeOfferCount(int freeOfferCount) { this.freeOfferCount = freeOfferCount; }
    public void setHasFollowers(boolean hasFollowers) { this.hasFollowers = hasFollowers; }
    public void setFollowers(int followers) { this.followers = followers; }
    public void setBusy(boolean busy) { this.busy = busy; }
    public void setBoostOn(boolean boostOn) { this.boostOn = boostOn; }
    public void setBoosted(boolean boosted) { this.boosted = boosted; }
    public void setBoostCount(int boostCount) { this.boostCount = boostCount; }
    public void setTopOrder(boolean topOrder) { this.topOrder = topOrder; }
    public void setIntroVideoActive(boolean introVideoActive) { this.introVideoActive = introVideoActive; }
    public void setIntroVideo(String introVideo) { this.introVideo = introVideo; }
    public void setEmergencyPrice(Double emergencyPrice) { this.emergencyPrice = emergencyPrice; }
    /**
     * setWt also writes waitTime; waitlistWaitTime is a separate field with its own setter.
     */
    public int getWaitTime() { return waitTime; }
    public void setWaitTime(int waitTime) { this.waitTime = waitTime; }
    public void setWt(int wt) { waitTime = wt; }
    public void setWaitlistWaitTime(int waitlistWaitTime) { this.waitlistWaitTime = waitlistWaitTime; }
    public boolean isWaitlistJoinable() { return waitlistJoinable; }
    public void setWaitlistJoinable(boolean waitlistJoinable) { this.waitlistJoinable = waitlistJoinable; }
    public boolean isWaitlistJoined() { return waitlistJoined; }
    public void setNext(String next) { this.next = next; }
    public void setNextCall(String nextCall) { this.nextCall = nextCall; }
    public void setNextChat(String nextChat) { this.nextChat = nextChat; }
    public void setNextVideoCall(String nextVideoCall) { this.nextVideoCall = nextVideoCall; }
    /**
     * getNextOnlineTime returns nextOnlineText, not the next field that setNext fills.
     */
    public String getNextOnlineTime() { return nextOnlineText; }
    public void setNextOnlineText(String nextOnlineText) { this.nextOnlineText = nextOnlineText; }
    public String getNextOnlineTimeChat() { return nextOnlineTimeChat; }
    public void setNextOnlineTimeChat(String nextOnlineTimeChat) { this.nextOnlineTimeChat = nextOnlineTimeChat; }
    public String getNextOnlineTimeCall() { return nextOnlineTimeCall; }
    public void setNextOnlineTimeCall(String nextOnlineTimeCall) { this.nextOnlineTimeCall = nextOnlineTimeCall; }
    public String getNextOnlineTimeVideoCall() { return nextOnlineTimeVideoCall; }
    public void setNextOnlineTimeMillis(long nextOnlineTimeMillis) { this.nextOnlineTimeMillis = nextOnlineTimeMillis; }
    /**
     * getStatus, getLiveStatus and getWaitlistStatus all return the single status field.
     */
    public String getStatus() { return status; }
    public String getLiveStatus() { return status; }
    public String getWaitlistStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    /**
     * Each channel has two status fields. statusCall, statusChat and statusVideoCall are written
     * by setStatusX or setRawXStatus. callStatus, chatStatus and videoCallStatus are written by
     * setXStatus.
     */
    public void setStatusCall(String statusCall) { this.statusCall = statusCall; }
    public void setRawCallStatus(String statusCall) { this.statusCall = statusCall; }
    public void setStatusChat(String statusChat) { this.statusChat = statusChat; }
    public void setRawChatStatus(String statusChat) { this.statusChat = statusChat; }
    public void setStatusVideoCall(String statusVideoCall) { this.statusVideoCall = statusVideoCall; }
    public void setRawVideoStatus(String statusVideoCall) { this.statusVideoCall = statusVideoCall; }
    /**
     * These read callStatus and chatStatus, not the statusCall or statusChat values written by
     * setStatusCall or setRawCallStatus.
     */
    public String getCallStatus() { return callStatus; }
    public String getChatStatus() { return chatStatus; }
    public void setCallStatus(String callStatus) { this.callStatus = callStatus; }
    public void setChatStatus(String chatStatus) { this.chatStatus = chatStatus; }
    public void setVideoCallStatus(String videoCallStatus) { this.videoCallStatus = videoCallStatus; }
    /**
     * busyFlag is separate from busy, and each channel's busy flag has two setter names that write
     * it.
     */
    public void setBusyFlag(boolean busyFlag) { this.busyFlag = busyFlag; }
    public void setBusyCallFlag(boolean flag) { callBusyFlag = flag; }
    public void setCallBusyFlag(boolean flag) { callBusyFlag = flag; }
    public void setBusyChatFlag(boolean flag) { chatBusyFlag = flag; }
    public void setChatBusyFlag(boolean flag) { chatBusyFlag = flag; }
    public void setBusyVideoFlag(boolean flag) { videoCallBusyFlag = flag; }
    public void setVideoCallBusyFlag(boolean flag) { videoCallBusyFlag = flag; }
    /**
     * canChatWhenOffline reads visibleForChat.
     */
    public boolean canChatWhenOffline() { return visibleForChat; }
    public void setVisibleForChat(boolean visible) { visibleForChat = visible; }
    public void setVisibleForChatLocal(boolean visible) { visibleForChat = visible; }
    /**
     * isAvailable returns visibleForVideo alone, ignoring online, busy and the status strings.
     */
    public boolean isAvailable() { return visibleForVideo; }
    public void setVisibleForVideo(boolean visible) { visibleForVideo = visible; }
    public void setVisibleForVideoLocal(boolean visible) { visibleForVideo = visible; }
    /**
     * visibleForVideoCall is a separate field from visibleForVideo, so isAvailable does not see
     * it.
     */
    public void setVisibleForVideoCall(boolean visible) { visibleForVideoCall = visible; }
    public void setVisibleForVideoCallLocal(boolean visible) { visibleForVideoCall = visible; }
    public boolean isOfferV3() { return offerV3; }
    public boolean isNewOffer() { return newOffer; }
    public boolean isOfferActive() { return offerActive; }
    public boolean isLiveEventOffer() { return liveEventOffer; }
    public int getOfferPrice() { return offerPrice; }
    public long getOfferStartTime() { return offerStartTime; }
    public long getOfferEndTime() { return offerEndTime; }
    public int getTotalOfferMinutes() { return totalOfferMinutes; }
    public int getUsedOfferMinutes() { return usedOfferMinutes; }

    /**
     * Equality uses only id and an instanceof check, so subclasses count too; two instances built
     * from different sources with the same id are equal.
     */
    @Override
    public boolean equals(Object o) { return o instanceof Astrologer && ((Astrologer) o).id == id; }

    /**
     * Hashes id alone, consistent with equals; changing id while the object is in a HashSet or
     * used as a HashMap key makes it unreachable there.
     */
    @Override
    public int hashCode() { return Long.hashCode(id); }
}
