/*
 * Adds a settable title string to the IPage link and empty action handlers inherited from
 * ViewModel.
 */
package com.belvatro.iot.presenter.modle;

public class TitleBar extends ViewModel {
    String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
