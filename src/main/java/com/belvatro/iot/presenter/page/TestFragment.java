/*
 * Queries the Bmob "author" table for rows matching a fixed platform and platform ID, parses each
 * row with Gson into Author, writes its iotID to a text view and pushes it into a PublishSubject.
 * The subscriber set up by handle receives each Author on BelvatroExecutor threads, increments its
 * iotID and writes it back. A PublishSubject delivers only items emitted after subscription, so
 * handle must run before query for any update to happen.
 */
package com.belvatro.iot.presenter.page;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindCallback;
import cn.bmob.v3.listener.UpdateListener;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belvatro.iot.Utils.BelvatroExecutor;
import com.belvatro.iot.presenter.modle.widget.NighImageView;

import java.util.ArrayList;

import org.json.JSONArray;

import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * The fragment view is a NighImageView built in code, holding the text view that the query
 * results are written to; no layout is inflated.
 */
public class TestFragment extends Fragment {
    TextView textView;
    /**
     * Carries each parsed Author from the query callback to the update subscriber, holding nothing
     * for late subscribers.
     */
    PublishSubject<Author> publishSubject = PublishSubject.create();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base result is not used; the returned view is built in code.
        super.onCreateView(inflater, container, savedInstanceState);

        NighImageView nim = new NighImageView(getContext());
        textView = new TextView(getContext());
        nim.addView(textView);
        return nim;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Both subscription and delivery use the BelvatroExecutor executor, so update runs off the
     * main thread.
     */
    private  void  handle(){
        publishSubject
                .subscribeOn(Schedulers.from(BelvatroExecutor.getInstance().getExecutor()))
                .observeOn(Schedulers.from(BelvatroExecutor.getInstance().getExecutor()))
                .subscribe(new Subscriber<Author>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Author author) {
                        update(author);
                    }
                });

    }

    private void update(Author author){
        // iotID must be a decimal integer string, so "41" becomes "42"; a non-numeric or null
        // value throws in Integer.valueOf before any request is made.
        author.iotID = String.valueOf(Integer.valueOf(author.iotID)+1);
        Log.d("IotDebug","object id = "+author.getObjectId() );
        // Set on each object before update so the write goes to the "author" table.
        author.setTableName("author");
        author.update(getContext(), author.getObjectId(), new UpdateListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int i, String s) {
                Log.e("IotDebug", "Bmob:" + s);
            }
        });
    }
    private  void  query(){
        final BmobQuery<Author> query = new BmobQuery<>("author");
        query.addWhereEqualTo("platform","tecent");
        query.addWhereContains("platformID", "100000001");
        query.findObjects(getContext(), new FindCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                Gson gson = new GsonBuilder().create();
                ArrayList<Author>  list = new ArrayList<Author>();

                // Each row sets the text again, so only the last row's iotID stays visible; an
                // empty result leaves the text unchanged.
                for (int i=0; i<jsonArray.length();i++){
                    Author   author= gson.fromJson(String.valueOf(jsonArray.opt(i)), Author.class);
                    textView.setText(author.iotID);
                    publishSubject.onNext(author);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                textView.setText(s);
            }
        });

    }
/**
 * Gson fills these public fields by name from each query row.
 */
public static  class Author extends BmobObject {
    public  String  iotID;
    public  String  psw;
    public  boolean  binding;
    public  String  platform;
    public  String  platformID;
    public  String  phone;


}

}
