/*
 * Base for page view models: it keeps the IPage passed to setPage and offers action handlers
 * taking a View, every one with an empty body, so a subclass acts only on the handlers it
 * overrides.
 */
package com.belvatro.iot.presenter.modle;

import android.view.View;

import com.belvatro.iot.presenter.page.IPage;

public class ViewModel {

    protected IPage iPage;

    public void setPage(IPage ipage){
        this.iPage=ipage;
    }

    public void gotoRegisterPage(View view){}
    public void gotoLoginPage(View view){}
    public void gotoFindPSWPage(View view){}

    public void onActionLogin(View view){

    }
    public void onActionResetPSW(View view){

    }
    public void onActionRegister(View view){

    }
    public void onActionImproveUserinfo(View view){

    }
    public void onActionCallVerifyCode(View view){

    }

    public void onActionSelectImage(View view) {
    }

    public void onActionUploadImage(View view) {

    }

}
