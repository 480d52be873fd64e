/*
 * Response with status, reason and a nested Data object of consultant permission flags, all
 * exposed through getters only.
 */
package com.raldevo.models.IntakePermissions;

public class IntakePermissons {
    private String status, reason;
    private Data data;

    public String getStatus() { return status; }
    public String getReason() { return reason; }
    public Data getData() { return data; }

    public static class Data {
        /**
         * Boxed Booleans, so an absent flag is null rather than false; unboxing into a boolean
         * throws on null, so check for null before use.
         */
        private Boolean accessPermissionGivenByUser, isSnipAllowedToConsultant, callRecordingAccessToConsultant,
                chatVisibilityAllowedToConsultant, imageDownloadAllowedToConsultant;

        public Boolean getAccessPermissionGivenByUser() { return accessPermissionGivenByUser; }
        public Boolean getIsSnipAllowedToConsultant() { return isSnipAllowedToConsultant; }
        public Boolean getCallRecordingAccessToConsultant() { return callRecordingAccessToConsultant; }
        public Boolean getChatVisibilityAllowedToConsultant() { return chatVisibilityAllowedToConsultant; }
        public Boolean getImageDownloadAllowedToConsultant() { return imageDownloadAllowedToConsultant; }
    }
}
