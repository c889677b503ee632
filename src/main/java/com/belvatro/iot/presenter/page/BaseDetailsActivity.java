/*
 * Base screen for detail pages: it inflates a shared layout with a toolbar, a progress bar and a
 * container, makes the toolbar the action bar with an up arrow, and can add an up/share/forward
 * menu whose action views subclasses reach through protected fields. Subclasses turn the menu off
 * with setSupportMenu before the options menu is built, override onUpClick to react to the up
 * view, and toggle the progress bar with showinProcess. Images open in one dialog fragment that
 * the activity keeps and reuses.
 */
package com.belvatro.iot.presenter.page;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.belvatro.iot.R;
import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.presenter.modle.widget.ForwardContentView;
import com.belvatro.iot.presenter.modle.widget.ShareContentView;
import com.belvatro.iot.presenter.modle.widget.UpView;

public class BaseDetailsActivity extends AppCompatActivity implements IShowImage {

    protected UpView ups;
    protected ShareContentView shares;
    protected ForwardContentView forwards;
    protected Toolbar toolbar;
    protected ProgressBar pbprocess;
    /**
     * Read only in onCreateOptionsMenu, so a change takes effect only when the menu is built or
     * rebuilt.
     */
    protected boolean supportMenu = true;
    protected View llcotainer;

    protected void setSupportMenu(boolean supportMenu) {
        this.supportMenu = supportMenu;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_details);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        pbprocess = (ProgressBar) findViewById(R.id.pbprocess);
        llcotainer= findViewById(R.id.llcontainer);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was just installed as the
        // action bar; the arrow it shows is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void showinProcess(boolean inProcess) {
        pbprocess.setVisibility(inProcess ? View.VISIBLE : View.GONE);
    }

    /**
     * The state is read back from the bar's visibility instead of a separate flag, so INVISIBLE
     * also counts as not in process.
     */
    public boolean isinProcess() {
        return pbprocess.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       // With the menu off, ups, shares and forwards stay null, so subclasses must check them
       // before use.
       if(supportMenu){
           getMenuInflater().inflate(R.menu.menu_up_share_forward, menu);
           MenuItem up = menu.findItem(R.id.menu_up);
           ups = (UpView) up.getActionView();
           MenuItem share = menu.findItem(R.id.menu_share);
           shares = (ShareContentView) share.getActionView();
           MenuItem forward = menu.findItem(R.id.menu_forward);
           forwards = (ForwardContentView) forward.getActionView();
           ups.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   onUpClick();
               }
           });
       }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Hook for subclasses, empty by default; only the up view is given a click listener.
     */
    protected void onUpClick(){
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    PhoneFragment_ phoneFragment = null;

    @Override
    public void showImage(String image) {
        // The fragment is kept in a field and reused, so each call replaces its arguments with the
        // new image before showing it again under the tag photo.
        if (!Check.notNull(phoneFragment)) {
            phoneFragment = new PhoneFragment_();
        }
        Bundle argument=    new Bundle();
        argument.putString("sample.iot.single",image);
        phoneFragment.setArguments(argument);
        phoneFragment.show(getSupportFragmentManager(), "photo");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The toolbar's up arrow arrives as android.R.id.home and is handled the same way as the
        // back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
