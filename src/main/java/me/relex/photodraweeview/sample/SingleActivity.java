package me.relex.photodraweeview.sample;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.belvatro.iot.presenter.page.PhoneFragment_;

/**
 * Full-screen viewer for one picture, whose URL comes in the PhoneFragment.IMAGE_SINGLE extra:
 * PhoneFragment shows it. Back closes it.
 */
public class SingleActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Fragment photo = new PhoneFragment_();
            photo.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, photo).commit();
        }
    }
}
