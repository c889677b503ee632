/*
 * Offers a context menu on one view that starts either a camera capture or a gallery pick through
 * the shared ResultHelper. The Activity must forward its context-menu creation and item selection
 * callbacks here; results come back through ResultHelper, whose returned listener is the handle
 * created here.
 */
package com.belvatro.iot.Utils;

import android.app.Activity;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.belvatro.iot.R;

public class SelectImageHelper {
    Activity activity;
    ResultHelper helper;
    View view;
    int limit = 0;
    public SelectImageHelper(Activity activity, ResultHelper result){
        helper = result;
        this.activity = activity;
    }

    public void registerForContextMenu(View v){
        activity.registerForContextMenu(v);
        // Only the most recently registered view is tracked, and menus for other views are left
        // alone.
        view = v;
    }

    /**
     * The default of 0 is passed unchanged as the selector's maximum count.
     */
    public void setLimit(int limit){
        this.limit = limit;
    }

    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo){
        if(view == v) {
            MenuInflater inflater = activity.getMenuInflater();
            inflater.inflate(R.menu.menu_select_images, menu);
        }
    }

    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == R.id.menu_select_camera){
            // A new handle is made on each selection; after this point only ResultHelper's buffer
            // holds it.
            ResultHelper.CaptureImageHandle handle = new ResultHelper.CaptureImageHandle();
            helper.startActivityForResult(handle.getIntent(), handle, null);
            result = true;
        } else if (item.getItemId() == R.id.menu_select_gallery) {
            ResultHelper.SelectImageHandle handle = new ResultHelper.SelectImageHandle(activity, limit);
            helper.startActivityForResult(handle.Intent(), handle, null);
            result = true;
        }
        return result;
    }
}
