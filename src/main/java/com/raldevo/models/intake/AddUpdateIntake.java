/*
 * A response holding a status and, nested in Data, the id of the intake entry.
 */
package com.raldevo.models.intake;

public class AddUpdateIntake {
    private String status;
    private Data data;

    public String getStatus() { return status; }
    public Data getData() { return data; }

    public static class Data {
        private long id;

        public long getId() { return id; }
    }
}
