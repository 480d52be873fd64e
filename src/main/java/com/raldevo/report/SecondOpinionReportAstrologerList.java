package com.raldevo.report;

import com.raldevo.presentation.base.BaseActivity;

/**
 * The astrologer list of a second-opinion report (missing from the files; not activities.SecondOpinionReportAstrolgerList,
 * whose extras differ): ReportDetailsNewActviity only opens it, with extras new_order_id, order_id and languageId.
 */
public class SecondOpinionReportAstrologerList extends BaseActivity {
}
