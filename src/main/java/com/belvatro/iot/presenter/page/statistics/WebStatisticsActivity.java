/*
 * Hosts a WebFragment that loads either the check-in statistics page or the results statistics
 * page, chosen by the WEB_PAGE_RECORDING boolean extra (false when absent), and sets the action
 * bar title to match.
 */
package com.belvatro.iot.presenter.page.statistics;

import android.os.Bundle;
import android.view.View;

import com.belvatro.iot.R;
import com.belvatro.iot.domain.Domain;
import com.belvatro.iot.presenter.page.BaseDetailsActivity;
import com.belvatro.iot.presenter.page.WebFragment;

public class WebStatisticsActivity extends BaseDetailsActivity
{
    public static final String WEB_PAGE_RECORDING = "iot.web.recording";
    boolean isRecording = false;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Turned off before the base class's onCreate runs.
        setSupportMenu(false);
        super.onCreate(savedInstanceState);
        isRecording = getIntent().getBooleanExtra(WEB_PAGE_RECORDING,false);
        llcotainer.setVisibility(View.VISIBLE);
        getSupportActionBar().setTitle(isRecording ? "打卡统计" : "成果统计");
        loading();
    }

    private void loading() {
        WebFragment wf = new WebFragment();
        Bundle arguments = new Bundle();
        arguments.putString("base_url",isRecording ? Domain.getInstance().getRecordStatisticsUrl() :Domain.getInstance().getResultStatisticsUrl());
        wf.setArguments(arguments);
        // replace removes any fragment already in the container, so the page does not stack on top
        // of an earlier one.
        getSupportFragmentManager().beginTransaction().replace(R.id.llcontainer,wf).commit();
    }
}
