/*
 * Runs activity-for-result calls on one Activity by giving each call a fresh request code and
 * keeping its listener under that code until a successful result arrives. The owning Activity must
 * forward its own onActivityResult to this helper, which finds the listener, lets it read the
 * returned intent and hands it back so the caller can query it. Listeners may change the outgoing
 * intent in prepare before it is sent. The nested handlers cover two flows: taking a photo into a
 * new file, and picking several images from a gallery.
 */
package com.belvatro.iot.Utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseArray;

import com.belvatro.iot.domain.Domain;
import com.belvatro.iot.repository.network.IOTCompress;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import rx.Subscriber;

public class ResultHelper{
    private Activity context;
    /**
     * Maps each request code still waiting for a result to its listener; entries are removed only
     * after a RESULT_OK delivery.
     */
    private SparseArray<IResultListener> requestBuffer = new SparseArray<IResultListener>(0);
    /**
     * incrementAndGet is called before use, so the first code issued is 2049 and each call after
     * that gets the next integer.
     */
    AtomicInteger requestCode = new AtomicInteger(REQ_CODE_BEGIN);
    private static final int REQ_CODE_BEGIN = 2048;

    public ResultHelper(Activity act) {
        context = act;
    }

    /**
     * Starts the intent only when some activity can handle it; if none can, the listener is never
     * registered or prepared, and only a log line records the failure.
     */
    @SuppressLint("NewApi")
    public void startActivityForResult(Intent intent, IResultListener listener, Bundle opt) {
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                // Java evaluates addAction while building the argument list, before the call runs,
                // so prepare can still add extras to this same intent object before it is sent.
                // Above API level 16 the options bundle is passed on; at or below that level the
                // bundle is dropped.
                context.startActivityForResult(intent, addAction(intent, listener), opt);
            } else {
                context.startActivityForResult(intent, addAction(intent, listener));
                Log.e("Ruiwen", "current version not support options(Bundle) parameter ");
            }
        } else {
            Log.e("Ruiwen", "no such activity");
        }
    }

    /**
     * Returns the registered listener for the code, or null for a code this helper never issued,
     * so the Activity can tell its own requests apart from others.
     */
    public IResultListener onActivityResult(int requestCode, int resultCode, Intent data) {
        IResultListener listener = requestBuffer.get(requestCode);
        // A cancelled or failed result leaves the listener registered and does not call it, so its
        // isSuccess() stays false when the caller reads it.
        if (null != listener && resultCode == Activity.RESULT_OK) {
            listener.onActivityResult(requestCode, resultCode, data);
            removeAction(requestCode);
        }
        return listener;
    }

    /**
     * Request codes only grow, which suits SparseArray.append, since that method is built for keys
     * added in increasing order.
     */
    private int addAction(Intent intent, IResultListener listener) {
        int rc = requestCode.incrementAndGet();
        requestBuffer.append(rc, listener);
        if (Check.notNull(listener))
            listener.prepare(intent);
        return rc;
    }

    private void removeAction(int RequestCode) {
        requestBuffer.remove(RequestCode);
    }

    public static interface IResultListener {

        /**
         * call back function when onActivityResult
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);

        boolean isSuccess();

        /**
         * Called with the intent before it is started.
         */
        void prepare(Intent data);

    }

    /**
     * Stores the success flag; it stays false until a subclass calls setResult.
     */
    public static abstract class ResultHandler implements IResultListener{
        boolean result = false;
        @Override
        public boolean isSuccess() {
            return result;
        }

        public void setResult(boolean result){
            this.result = result;
        }
    }

    /**
     * Takes a photo into a file made by ResOpt.createImageFile and keeps that file's URI for the
     * later upload or compression step.
     */
    public static class CaptureImageHandle extends ResultHandler {
        boolean result = false;

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri fileuri;
        String mCurrentPhotoPath;
        /**
         * Before prepare runs, fileuri is null, so the output extra put here is null; prepare then
         * overwrites it on the same intent object.
         */
        public Intent getIntent(){
            if(!Check.notNull(takePictureIntent))
                takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileuri);
            return takePictureIntent;
        }
        @Override
        public void prepare(Intent intent) {
            // The file is created only once for each handle, so preparing the same handle again
            // reuses the first file.
            if (!Check.notNull(fileuri))
                try {
                    File file = ResOpt.createImageFile();
                    fileuri = Uri.fromFile(file);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileuri);
                    // The path is kept as a URI string, not a filesystem path, which is the form
                    // ResOpt.prepareUploadFile can parse.
                    mCurrentPhotoPath = fileuri.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

        public Uri getCaptureImageUri(){
            return fileuri;
        }

        public String getCaptureImagePath(){
            return mCurrentPhotoPath;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // ResultHelper calls this only for RESULT_OK, so through that path it always records
            // success.
            setResult(resultCode == Activity.RESULT_OK);
        }

        /**
         * Hands the stored URI string and the subscriber to the domain layer's image compression
         * request; run it after a successful capture, since before prepare the path is null.
         */
        public void requestCompress(final Subscriber<IOTCompress> compressListener){
            Domain.getInstance().requestCompressImage(mCurrentPhotoPath, compressListener);
        }
    }
    /**
     * Picks images through the multi-image selector and turns the returned paths into file URIs.
     */
    public static class SelectImageHandle extends ResultHandler {
        boolean result = false;
        List<String> path;

        Intent takePictureIntent;
        public List<String> getImages(){
            return path;
        }
        public Intent Intent(){
            return takePictureIntent;
        }

        /**
         * limit becomes the selector's maximum count, and the camera tile is shown inside the
         * selector.
         */
        public SelectImageHandle(Context context, int limit){
            takePictureIntent = new Intent();
            takePictureIntent.setClass(context, MultiImageSelectorActivity.class);
            takePictureIntent.putExtra("show_camera", true);
            takePictureIntent.putExtra("max_select_count", limit);
            takePictureIntent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
        }
        /**
         * Nothing to prepare, because the intent is fully built in the constructor.
         */
        @Override
        public void prepare(Intent intent) {

        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            List<String> pathbuffer = data.getStringArrayListExtra("select_result");
            path = new ArrayList<>();
            setResult(Check.notNull(pathbuffer));
            if(Check.notNull(pathbuffer))
                for(String s : pathbuffer)
                    if(!Check.isEmpty(s))
                        path.add("file://" + s);
        }


    }
}
