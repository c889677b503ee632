/*
 * Lays out nine LiteImageView slots from one inflated layout and treats them as an ordered set of
 * picture urls. Images are added into empty slots, listed or joined with ';' in slot order, and
 * can be swapped by long-press drag between slots in edit mode; outside edit mode a tap opens a
 * viewer on the filled images. Each slot reports removals through action1, which hides the whole
 * grid once no image remains. Counts, joins and viewer positions all walk the views array, which
 * initViews rebuilds after finding the slots.
 */
package com.belvatro.iot.presenter.modle.widget;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belvatro.iot.R;
import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.Utils.ResOpt;
import com.belvatro.iot.Utils.ValueFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class NighImageView extends LinearLayout {
    private LiteImageView liveight;
    private LiteImageView livfive;
    private LiteImageView livfour;
    private LiteImageView livnigh;
    private LiteImageView livone;
    private LiteImageView livseven;
    private LiteImageView livsix;
    private LiteImageView livthree;
    private LiteImageView livtwo;
    /**
     * At field-initialisation time the slot fields are still unassigned, so this array holds nulls
     * until initViews replaces it; the order one to nigh is the slot order every method uses.
     */
    LiteImageView[] views={livone,livtwo,livthree,livfour,livfive,livsix,livseven,liveight,livnigh};
    /**
     * Starts true, matching the mode each slot is given in initViews.
     */
    boolean editmode=true;
    /**
     * Taps only matter outside edit mode, where they open the viewer at the tapped slot.
     */
    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!editmode){
                gotoShowImages(v.getId());
            }
        }
    };

    /**
     * Given to every slot as its remove callback; after a slot clears itself, hides this whole
     * grid if no image is left.
     */
    Action1 action1=new Action1() {
        @Override
        public void call(Object o) {
            if(getImagesCount()==0){
                NighImageView.this.setVisibility(GONE);
            }
        }
    };

    /**
     * Starts a drag only for a filled slot in edit mode. The clip carries the image url as item 0
     * and the source view id as text in item 1; ACTION_DROP reads them back in that order. Returns
     * false, leaving the long-press unconsumed, when no drag starts.
     */
    View.OnLongClickListener longClickListener=new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            LiteImageView liv= (LiteImageView) v;
            boolean hasdrag=false;
            if(Check.notNull(liv)&&liv.hasImage()&&editmode){
                ClipData.Item item=new ClipData.Item(liv.getImage());
                ClipData.Item originalview=new ClipData.Item(String.valueOf(v.getId()));
                ClipData data=new ClipData(new ClipDescription("image", new String[] {ClipDescription.MIMETYPE_TEXT_PLAIN}),item);
                data.addItem(originalview);
                View.DragShadowBuilder shadowBuilder=new DragShadowBuilder(liv);
                liv.startDrag(data,shadowBuilder,null,0);
                hasdrag=true;
            }
            return hasdrag;
        }
    };


    /**
     * Every slot uses this listener as both drag source and drop target. Colours mark the state:
     * green for slots accepting the drag, red while hovered, white once the drag ends.
     */
    View.OnDragListener dragListener=new OnDragListener() {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onDrag(View v, DragEvent event) {
            boolean hashandle=false;
            int action=event.getAction();
            switch (action){
                case DragEvent.ACTION_DRAG_STARTED:
                    // Only plain-text clips are accepted; a view returning false at drag start
                    // gets no further events for that drag, so it cannot take the drop.
                    if(event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)){
                        v.setBackgroundColor(Color.GREEN);
                        v.invalidate();
                        hashandle=true;
                    }
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    v.setBackgroundColor(Color.RED);
                    v.invalidate();
                    hashandle=true;
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    hashandle=true;
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    v.setBackgroundColor(Color.WHITE);
                    v.invalidate();
                    if (event.getResult()) {
                        String msg="The drop was handled.";
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG);
                    } else {
                        String msg="The drop didn't work.";
                        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG);
                    }
                    hashandle=true;
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    v.setBackgroundColor(Color.GREEN);
                    v.invalidate();
                    hashandle=true;
                    break;
                // Swaps the two slots: the source takes the target's image or its "empty"
                // placeholder, and the target takes the dragged url. Dropping a slot on itself
                // changes nothing and reports false.
                case DragEvent.ACTION_DROP:
                    ClipData data=event.getClipData();
                    String url=data.getItemAt(0).getText().toString();
                    String id=data.getItemAt(1).getText().toString();
                    // findViewById searches within this grid, so the id text from item 1 is looked
                    // up among its slots.
                    LiteImageView source= (LiteImageView) findViewById(ValueFormat.get(id, 0));
                    final LiteImageView target= (LiteImageView) v;
                    if(Check.notNull(source,target) && source !=target){
                        Log.d("Corwin","exchange "+source.getImage()+"<===>"+target.getImage()+"");
                        source.setImage(target.getImage());
                        target.setImage(url);
                        hashandle = true;
                    }
            }
            return hashandle;
        }
    };

    public NighImageView(Context context) {
        super(context);
        initViews(context);
    }

    public NighImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public NighImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NighImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * Finds each slot, rebuilds views in slot order, then wires the shared click, long-click, drag
     * and remove handlers onto every slot. The other methods walk views, so they depend on this
     * having run, which every constructor ensures.
     */
    private  void initViews(Context context){
        View v=LayoutInflater.from(context).inflate(R.layout.subitem_nigh_image,this,true);
        livnigh= (LiteImageView) v.findViewById(R.id.livnigh);
        liveight= (LiteImageView) v.findViewById(R.id.liveight);
        livseven= (LiteImageView) v.findViewById(R.id.livseven);
        livsix= (LiteImageView) v.findViewById(R.id.livsix);
        livfive= (LiteImageView) v.findViewById(R.id.livfive);
        livfour= (LiteImageView) v.findViewById(R.id.livfour);
        livthree= (LiteImageView) v.findViewById(R.id.livthree);
        livtwo= (LiteImageView) v.findViewById(R.id.livtwo);
        livone= (LiteImageView) v.findViewById(R.id.livone);
        views= new LiteImageView[]{livone, livtwo, livthree, livfour, livfive, livsix, livseven, liveight, livnigh};
        for (LiteImageView vie : views) {
            vie.setOnLongClickListener(longClickListener);
            vie.setOnClickListener(clickListener);
            vie.setOnDragListener(dragListener);
            vie.setEditMode(editmode);
            vie.setRemove(action1);
        }
    }

    /**
     * Slots minus empty slots; with three filled slots this is 9 - 6 = 3.
     */
    public int getImagesCount(){
        return views.length-getImagesLimit();
    }

    /**
     * Counts slots without an image, which is also how many more images addOneImage or
     * addManyImages can place.
     */
    public int getImagesLimit(){
        int i=0;
        for (LiteImageView vie :views){
            if(Check.notNull(vie)&&!vie.hasImage()){
                i++;
            }
        }
        return i;
    }

    /**
     * One entry per non-null slot in slot order, with "empty" for unfilled slots.
     */
    public List<String> getTotalImagesArray(){
        List<String> list=new ArrayList<String>();
        for (LiteImageView vie :views){
            if(Check.notNull(vie)){
               list.add(vie.getImage());
            }
        }
        return list;
    }

    /**
     * Joins every slot's value with ';', placeholders included, and cuts the final separator; with
     * images a and b in the first two slots the result is "a;b" followed by seven ";empty" parts.
     * Returns "" when no slot has an image.
     */
    public String getTotalImages(){
        String s="";
        if(getImagesCount()==0){
            return s;
        }
        StringBuilder sb=new StringBuilder();
        for (LiteImageView vie :views){
            if(Check.notNull(vie)){
                sb.append(vie.getImage());
                sb.append(";");
            }
        }
        s=sb.length()>0?sb.substring(0,sb.length()-1):"";
        return s;
    }

    /**
     * Same join as getTotalImages, but each filled slot's url is replaced by its value in convert,
     * while empty slots still write "empty". A url missing from convert appends the text "null",
     * as StringBuilder does for a null String; a null convert appends nothing and gives "".
     */
    public String getTotlaImages(Map<String,String> convert){
        String s="";
        if(getImagesCount()==0){
            return s;
        }
        StringBuilder sb=new StringBuilder();
        for (LiteImageView vie :views){
            if(Check.notNull(vie,convert)){
                if (!vie.hasImage()) {
                    sb.append(vie.getImage());
                } else {
                    sb.append(convert.get(vie.getImage()));
                }
                sb.append(";");
            }
        }
        s=sb.length()>0?sb.substring(0,sb.length()-1):"";
        return s;
    }

    /**
     * Puts the image into the first empty slot and shows the grid again, since action1 may have
     * hidden it; with all nine slots filled nothing changes.
     */
    public void addOneImage(String image){
        for (LiteImageView vie : views) {
            if(Check.notNull(vie)){
                if(!vie.hasImage()){
                    vie.setImage(image);
                    setVisibility(VISIBLE);
                    break;
                }
            }
        }
    }



    /**
     * Replaces all slots: the first images.length slots take the given values in order and the
     * rest get "", which LiteImageView stores as "empty". Values past the ninth are ignored, and a
     * null array clears every slot.
     */
    public void setTotalImages(String[] images){

        if(images==null){
            images=new String[0];
        }

        String[] ss= Arrays.copyOf(images,9);
        int index=0;
        for (LiteImageView vie: views) {
            if(index<images.length){
                vie.setImage(images[index]);
                index++;
            }else if(index>=images.length){
                vie.setImage("");
            }
        }
        boolean show=false;
        // Walking backwards, every slot from the last filled one down to the first stays visible
        for (int i =views.length-1;i>=0;i--) {
            LiteImageView vie=views[i];
            if(Check.notNull(vie)){
                // show becomes true at the first filled slot met from the end and, once true,
                // stays true whatever the slot holds.
                show=!show && !vie.hasImage()?false:true;
                vie.setVisibility(show?VISIBLE:GONE);

            }
        }

    }

    /**
     * Fills only currently empty slots, in slot order, keeping existing images. Stops when the
     * images run out; images left over once no empty slot remains are dropped. A null or empty
     * array changes nothing.
     */
    public void addManyImages(String[] images){

        List<String> list=new ArrayList<String>();
        if(images==null||images.length==0){
            return;
        }

        int index=0;
        for (LiteImageView vie : views) {
            if(Check.notNull(vie)&&!vie.hasImage()&&index<images.length) {
                vie.setImage(images[index]);
                index++;
            }
            if(index>=images.length){
                break;
            }
        }
    }


    /**
     * Slots are updated only when the mode actually changes; the field is stored either way.
     */
    public void setEditMode(boolean editMode){
        if(editMode!=this.editmode&&views!=null&&views.length>0){
            for (LiteImageView vie:views) {
                vie.setEditMode(editMode);
            }
        }
        this.editmode=editMode;
    }

    /**
     * Collects the filled slots' urls in slot order and the zero-based index of the tapped slot
     * among them, then opens the viewer. position starts at -1 and rises with each filled slot up
     * to the tapped one; with the first slot empty and the second and third filled, tapping the
     * third gives two urls and position 1. If the tapped slot is empty, position ends at the last
     * image's index.
     */
    private void gotoShowImages(int viewid){
        int position=-1;
        boolean hasfound=false;
        List<String> list=new ArrayList<String>();
        for (LiteImageView vie :views) {
            if (Check.notNull(vie)&&vie.hasImage()) {
                list.add(vie.getImage());
                if(!hasfound){
                    position++;
                }
                if(viewid==vie.getId()){
                    hasfound=true;
                }
            }
        }
        String[] arrays=new String[list.size()];
        list.toArray(arrays);
        ResOpt.gotoShowPics(getContext(),arrays,position);
    }
}
