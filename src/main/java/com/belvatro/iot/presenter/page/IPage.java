/*
 * Contract for a screen's loading, error and retry display, plus its Context.
 */
package com.belvatro.iot.presenter.page;

import android.content.Context;

public interface IPage {
    void showLoading();

    void hideLoading();

    Context getContext();

    void showError(String publicNetError);
    void showRetry();

    void hideRetry();
}
