/*
 * Shows one picture slot: a SimpleDraweeView for the image and a remove view that clears it. The
 * literal "empty" stands for no image; setImage normalises any url that hasImage rejects to it,
 * and getImage returns it for an empty slot. refreshState shows the remove view only in edit mode
 * with an image, and runs after every change to the url or the mode. A tap on the remove view
 * calls setImage("empty") and then the optional action1 callback with null.
 */
package com.belvatro.iot.presenter.modle.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belvatro.iot.R;
import com.belvatro.iot.Utils.Check;

import rx.functions.Action1;

public class LiteImageView extends LinearLayout {
    boolean isEditMode = true;
    String url = "";
    private SimpleDraweeView ivavatar;
    private View vremove;
    public LiteImageView(Context context) {
        super(context);
        initViews(context);
    }

    public LiteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LiteImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LiteImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }
    /**
     * Inflates the slot layout into this view; the initial url "" counts as no image, so
     * refreshState hides the remove view from the start.
     */
    private void initViews(Context context){
        View v=LayoutInflater.from(context).inflate(R.layout.subitem_image_select,this,true);
        vremove=v.findViewById(R.id.vremove);
        ivavatar= (SimpleDraweeView) v.findViewById(R.id.iv_avatar);
        vremove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImage("empty");
                if(Check.notNull(action1)){
                    action1.call(null);
                }
            }
        });
        refreshState();
    }
    Action1 action1;

    public void setRemove(Action1 action1){
        this.action1=action1;
    }

    /**
     * False for a url Check.isEmpty rejects and for "empty" in any letter case.
     */
    public boolean hasImage(){
        return !Check.isEmpty(url)&&!"empty".equalsIgnoreCase(url);
    }

    public void setImage(String imageurl){
        this.url=imageurl;
        if(!hasImage()){
            url="empty";
            // INVISIBLE keeps the slot's space in the layout, unlike GONE.
            ivavatar.setVisibility(View.INVISIBLE);
        }else{
            ivavatar.setImageURI(Uri.parse(imageurl));
            ivavatar.setVisibility(View.VISIBLE);
        }
        refreshState();
    }

    private void refreshState(){
        if(isEditMode){
            if(!hasImage()){
                vremove.setVisibility(View.GONE);
            }else{
                vremove.setVisibility(View.VISIBLE);
            }
        }else{
            vremove.setVisibility(View.GONE);
        }
    }

    public void setEditMode(boolean editMode){
        isEditMode=editMode;
        refreshState();
    }

    public String getImage(){
        return hasImage()?url:"empty";
    }

}
