/*
 * Shows one zoomable image in a PhotoDraweeView, loaded through a Fresco controller. The URI comes
 * from the IMAGE_SINGLE argument. It is read in onCreate and read again on every resume, each time
 * with "/N/" segments collapsed to "/". loadimage runs once views are injected and again on each
 * resume, reusing the previous controller.
 */
package com.belvatro.iot.presenter.page;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.belvatro.iot.R;
import com.belvatro.iot.Utils.Check;

import me.relex.photodraweeview.PhotoDraweeView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_photo)
public class PhoneFragment extends DialogFragment {
    @ViewById(R.id.photo_drawee_view)
    PhotoDraweeView mPhotoDraweeView;
    /**
     * Argument key under which callers pass the image URI.
     */
    public static final String IMAGE_SINGLE = "sample.iot.single";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getShowsDialog()) {
            // The title bar is removed only when shown as a dialog.
            setStyle(STYLE_NO_TITLE, 0);
        }
        if(Check.notNull(getArguments())) {
            image = getArguments().getString(IMAGE_SINGLE);
        }
        if(!Check.isEmpty(image)) {
            // Every "/N/" becomes "/", e.g. "a/N/b.jpg" becomes "a/b.jpg".
            image = image.replace("/N/", "/");
        }
    }
    String image="";
    @Override
    public void onResume() {
        super.onResume();
        if(Check.notNull(getArguments())) {
            // Re-reading the raw argument means the replacement is applied to the original value,
            // not to an already rewritten one.
            image = getArguments().getString(IMAGE_SINGLE);
        }
        if(!Check.isEmpty(image)) {
            image = image.replace("/N/", "/");
        }
        Log.d("Corvin","getimage = "+image);
        loadimage();
    }

    @AfterViews
    void loadimage(){
        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
        controller.setUri(Uri.parse(image));
        // Passing the old controller lets Fresco reuse it when loading is repeated on resume.
        controller.setOldController(mPhotoDraweeView.getController());
        controller.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                // Nothing is resized when no image info arrived or the view is gone.
                if (imageInfo == null || mPhotoDraweeView == null) {
                    return;
                }
                // The decoded width and height let PhotoDraweeView size its zoomable image.
                mPhotoDraweeView.update(imageInfo.getWidth(), imageInfo.getHeight());
            }
        });
        mPhotoDraweeView.setController(controller.build());
    }
}
