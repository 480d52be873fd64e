/*
 * Response shape with status, reason and a list of Datum entries, exposed through getters only.
 */
package com.raldevo.models.AddMoney;

import java.util.List;

public class AddMoneyModel {
    private String status, reason;
    private List<Datum> data;

    public String getStatus() { return status; }
    public String getReason() { return reason; }
    public List<Datum> getData() { return data; }
}
