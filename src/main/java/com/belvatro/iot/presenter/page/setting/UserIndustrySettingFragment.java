/*
 * Lets the user pick an industry from the ResOpt.industry array in a spinner and saves it through
 * updateUserIndustry. getIndustryData wraps each array entry in a one-key map so a SimpleAdapter
 * can show it as the row text. The selection listener maps the spinner position back into the same
 * array, so the rows and the array must keep the same order. current_type holds the choice sent on
 * save, and the dialog closes only after a successful response.
 */
package com.belvatro.iot.presenter.page.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.belvatro.iot.R;
import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.Utils.ResOpt;
import com.belvatro.iot.Utils.Show;
import com.belvatro.iot.domain.Domain;
import com.belvatro.iot.domain.IDomain;
import com.belvatro.iot.repository.network.IOTRespone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

public class UserIndustrySettingFragment extends DialogFragment {
    Spinner spinner_type = null;
    /**
     * This default is overwritten with the first array entry while the dialog is built.
     */
    String current_type = "其他";

    public UserIndustrySettingFragment() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder adb = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_modify_industry, null);
        adb.setView(v);
        spinner_type = (Spinner) v.findViewById(R.id.spinner_type);
        // SimpleAdapter binds each map's industry value to tvspinneritem in the spinner_item
        // layout.
        spinner_type.setAdapter(new SimpleAdapter(getContext(), getIndustryData(), R.layout.spinner_item, new String[]{"industry"}, new int[]{R.id.tvspinneritem}));
        spinner_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes ResOpt.industry directly; e.g. the third row, position 2,
                // gives industry[2].
                current_type = ResOpt.industry[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Set directly instead of relying on the listener for the initial selection, so a save
        // without touching the spinner sends the first industry.
        current_type = ResOpt.industry[0];
        spinner_type.setSelection(0);
        adb.setTitle("行业修改");
        adb.setNegativeButton("取消", null);
        final DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateInfo();
            }
        };
        adb.setPositiveButton("保存", positive);

        // It closes only through dismiss() on success: a failed save keeps the dialog and its choice.
        return Show.keepOpen(adb.create(), positive);
    }

    /**
     * Sends current_type as it stands; unlike the other setting dialogs, there is no emptiness
     * check before the request.
     */
    private void updateInfo() {
        IDomain iDomain = Domain.getInstance();
        iDomain.updateUserIndustry(current_type, new Subscriber<IOTRespone>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A failed request only toasts, so the dialog stays open with the same selection
                // and the user can save again.
                Show.msg(getContext(), "异常错误");
            }

            @Override
            public void onNext(IOTRespone iotRespone) {
                // A null response shows the connection message; otherwise the server message is
                // shown, and only a success closes the dialog.
                if (Check.notNull(iotRespone)) {
                    Show.msg(getContext(), iotRespone.getMsg());
                    if (iotRespone.isSuccess()){
                        dismiss();
                    }
                } else {
                    Show.msg(getContext(), "无法连接至服务器");
                }
            }
        });
    }

    /**
     * Returns an empty list when the array is null or empty, which gives an empty spinner. Each
     * map holds the single key industry, so its capacity is set to 1.
     */
    private List<? extends Map<String, ?>> getIndustryData() {
        List<HashMap<String, String>> industrydata = new ArrayList<HashMap<String, String>>();
        if (ResOpt.industry != null && ResOpt.industry.length > 0) {
            for (String industry : ResOpt.industry) {
                HashMap<String, String> map = new HashMap<String, String>(1);
                map.put("industry", industry);
                industrydata.add(map);
            }
        }
        return industrydata;
    }
}
