package com.welmelin.iQ.Activities;

import com.welmelin.iQ.R;

/**
 * Report a bug screen: the contact screen with its own text and a bug-report subject.
 */
public class ReportABugActivity extends ContactUsActivity {

    @Override
    protected int layout() {
        return R.layout.activity_report_a_bug;
    }

    @Override
    protected String subject() {
        return "Bug report";
    }
}
