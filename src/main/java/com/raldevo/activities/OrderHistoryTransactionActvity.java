package com.raldevo.activities;

/**
 * The order history shown when the transaction-history setting is on (ReportDetailsActivity,
 * ReportDetailsNewActviity): the same tabs, opened on the one that the "iden" extra names.
 */
public class OrderHistoryTransactionActvity extends OrderHistoreyActivity {
}
