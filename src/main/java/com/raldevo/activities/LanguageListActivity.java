package com.raldevo.activities;

import com.raldevo.presentation.base.BaseActivity;

/**
 * The user's answer-language list (missing from the files): its callers only open it, with extra "from"
 * (1 = report details, 2 = free chat list, started for result 2); no screen of it is known.
 */
public class LanguageListActivity extends BaseActivity {
}
