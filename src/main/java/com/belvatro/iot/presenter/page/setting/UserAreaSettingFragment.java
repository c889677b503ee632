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
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.belvatro.iot.R;
import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.Utils.Show;
import com.belvatro.iot.domain.Domain;
import com.belvatro.iot.repository.network.IOTArea;
import com.belvatro.iot.repository.network.IOTRespone;

import java.util.List;

import rx.Subscriber;
import rx.functions.Action1;

/**
 * Dialog for choosing a province, then a city, from the area data and saving both. currentProvince
 * and currentCity hold the latest selections and start empty.
 */
public class UserAreaSettingFragment extends DialogFragment {
    Spinner province = null;
    Spinner city = null;
    String currentProvince = "";
    String currentCity = "";

    public UserAreaSettingFragment() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder adb = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialong_modify_user_area, null);
        province = (Spinner) v.findViewById(R.id.spinner_province_search_event);
        city = (Spinner) v.findViewById(R.id.spinner_city_search_event);
        adb.setView(v);
        adb.setTitle("选择地区");
        final DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateArea();
            }
        };
        adb.setPositiveButton("保存", positive);
        adb.setNegativeButton("取消", null);
        // Area data arrives through this callback. Until setupViews runs, the spinners have no
        // adapters, so a save pressed before then finds both names empty and is refused.
        Domain.getInstance().getArea(new Action1<IOTArea>() {
            @Override
            public void call(IOTArea area) {
                setupViews(area);
            }
        });
        // It closes only through dismiss() on success: a failed save keeps the dialog and its choice.
        return Show.keepOpen(adb.create(), positive);
    }

    private void updateArea() {
        // Both names are required. If either is still empty, the user gets a prompt and nothing is
        // sent.
        if (Check.isEmpty(currentProvince) || Check.isEmpty(currentCity)) {
            Show.msg(getContext(), "请选择省市");
            return;
        }
        Domain.getInstance().updateUserArea(currentProvince, currentCity, new Subscriber<IOTRespone>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Show.msg(getContext(), "异常错误");
            }

            @Override
            public void onNext(IOTRespone iotRespone) {
                if (Check.notNull(iotRespone)) {
                    Show.msg(getContext(), iotRespone.getMsg());
                    // The server message is shown whatever the outcome, but the dialog is
                    // dismissed only when the response reports success.
                    if (iotRespone.isSuccess()) {
                        dismiss();
                    }
                } else {
                    Show.msg(getContext(), "无法连接至服务器");
                }
            }
        });
    }

    private void setupViews(final IOTArea area) {
        ArrayAdapter<String> provinceadapter = createAdapter(area.getData());
        province.setAdapter(provinceadapter);
        // Selecting a province reloads the city list
        province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The province name and the city list are taken from the same position in
                // area.getData(), so the province spinner must keep that list's order. A new city
                // adapter drops the old city choice, so currentCity stays empty until the city
                // listener next fires, which an empty city list never does.
                currentProvince = area.getData().get(position).name;
                currentCity = "";
                city.setAdapter(createAdapter(area.getData().get(position).sub));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The city name is read back from the adapter's display string, not from the sub
                // list.
                currentCity = String.valueOf(city.getAdapter().getItem(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Selecting the first province lets its listener fill the city list and set currentProvince.
        province.setSelection(0);
    }

    /**
     * Used for both the province and the city spinner. Labels come from IOTArea.getStrings.
     */
    private ArrayAdapter<String> createAdapter(List<? extends IOTArea.Item> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, android.R.id.text1, IOTArea.getStrings(items));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }
}
