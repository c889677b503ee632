/*
 * Decides where the app opens after launch by logging in again with the stored account. On a first
 * launch the check is delayed by one second through handler; otherwise justify runs at once.
 * justify calls IDomain.login with cloneAccount(). A successful result starts MainActivity, while
 * an error or a failed or null result starts WrapActivity, and the splash finishes either way.
 * Every handler message, whatever its what code, leads to justify, and onDestroy drops any pending
 * messages.
 */
package com.belvatro.iot.presenter.page;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

import com.belvatro.iot.Application_;
import com.belvatro.iot.R;
import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.domain.Domain;
import com.belvatro.iot.domain.IDomain;
import com.belvatro.iot.presenter.modle.widget.VerticalTextView;
import com.belvatro.iot.repository.network.IOTLogin;

import java.util.Random;

import rx.Subscriber;

public class CustomSplashActivity extends Activity
        implements ViewSwitcher.ViewFactory {

    /**
     * Any message runs the login check; delayed empty messages are used as timers.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            justify();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_custom_spalish);
        load();
    }

    private void load() {
        // A first launch waits 1000 ms before the check; later launches check immediately.
        if (Application_.getInstance().isFirstLoad()) {
            handler.sendEmptyMessageDelayed(0, 1000);
        } else {
            justify();
        }
    }

    TextSwitcher content_start;
    TextSwitcher content_end;

    /**
     * Picks a random entry from loading_texts, splits it at the full-width semicolon, and types
     * the first two parts one after the other into the two switchers. Entries with fewer than two
     * parts animate nothing. When the set ends or is cancelled, the login check runs 2000 ms
     * later.
     */
    private void playAnimation() {

        content_start = (TextSwitcher) findViewById(R.id.content_start);
        content_end = (TextSwitcher) findViewById(R.id.content_end);
        content_start.setFactory(this);
        content_end.setFactory(this);

        String[] arrays = getResources().getStringArray(R.array.loading_texts);
        Log.d("Splash", "1");
        if (Check.notNull(arrays) && arrays.length > 0) {
            Random r = new Random();
            String str = arrays[r.nextInt(arrays.length)];
            String[] strings = str.split("；");
            Log.d("Splash", "2 " + strings);
            if (Check.notNull(strings) && strings.length >= 2) {
                content_start.setText("");
                content_end.setText("");
                Animator oneanimator = executeAnimation(content_start, strings[0]);
                Animator twoanimator = executeAnimation(content_end, strings[1]);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(oneanimator).before(twoanimator);
                animatorSet.start();

                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        handler.sendEmptyMessageDelayed(0, 2000);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        handler.sendEmptyMessageDelayed(0, 2000);
                    }
                });
                Log.d("Splash", strings[0] + "\n" + strings[1]);
            }

        }


    }

    private void justify() {
        IDomain iDomain = Domain.getInstance();
        // onCompleted does nothing, so routing depends on onNext or onError arriving.
        iDomain.login(iDomain.cloneAccount(), new Subscriber<IOTLogin>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                gotoLogin();
            }

            @Override
            public void onNext(IOTLogin iotLogin) {
                if (Check.notNull(iotLogin) && iotLogin.isSuccess()) {
                    gotohome();
                } else {
                    gotoLogin();
                }
            }
        });

    }

    private void gotoLogin() {
        Intent intent = new Intent();
        intent.setClass(this, WrapActivity.class);
        startActivity(intent);
        finish();
    }

    private void gotohome() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A login check still waiting must not open a screen after the splash is gone.
        handler.removeCallbacksAndMessages(null);
        // Counts one more load on Application_ each time the splash is destroyed.
        Application_.getInstance().increaseLoadTimes();
    }

    /**
     * Builds a typewriter animator that shows a growing prefix of the text at 200 ms per
     * character. For "Hello" it runs 1000 ms, with prefixes growing to all five characters. For
     * null or empty text it returns null.
     */
    private Animator executeAnimation(final TextSwitcher ts, final CharSequence world) {
        ValueAnimator valueAnimator = null;
        if (!TextUtils.isEmpty(world)) {
            final int times = world.length();
            valueAnimator = ValueAnimator.ofInt(times);
            valueAnimator.setTarget(ts);
            valueAnimator.setDuration(times * 200);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    Integer iter = (Integer) valueAnimator.getAnimatedValue();
                    ts.setText(world.subSequence(0, iter));
                }
            });
        }
        return valueAnimator;
    }

    @Override
    public View makeView() {
        VerticalTextView tv = new VerticalTextView(this);
        tv.setSingleLine(false);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(24);
        tv.setGravity(Gravity.TOP);
        return tv;
    }
}
