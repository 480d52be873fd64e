/*
 * The outcome of rejoining a voice call: a status plus a nested Data with the name, token, picture
 * and ids.
 */
package com.raldevo.models.VoipCall.VoipRejoin;

public class VoipRejoinStatus {
    private String status;
    private Data data;

    public String getStatus() { return status; }
    public Data getData() { return data; }

    /**
     * getData() returns null when no data was filled in, so check it before reading these fields.
     */
    public static class Data {
        private String name, token, pic;
        private long id, consultantId;

        public String getName() { return name; }
        public String getToken() { return token; }
        public String getPic() { return pic; }
        public long getId() { return id; }
        public long getConsultantId() { return consultantId; }
    }
}
