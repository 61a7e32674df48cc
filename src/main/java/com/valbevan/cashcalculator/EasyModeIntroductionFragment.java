/*
 * Shows the introduction layout with no calculation, and returns null for both the email body and
 * the planner title.
 */
package com.valbevan.cashcalculator;

public class EasyModeIntroductionFragment extends EasyModeBaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_easymode_introduction;
    }

    @Override
    protected String getEmailResultsBody() {
        return null;
    }

    @Override
    protected String getEasyMoneyPlannerTitle() {
        return null;
    }

}
