/*
 * Watches Domain's current-account stream and calls the listener when an emitted account differs
 * from the one passed to initHandle. A difference means a different reference with a null on
 * either side, or a different account ID. The subscription stays active until unlistener is
 * called.
 */
package com.belvatro.iot.Utils;

import com.belvatro.iot.domain.Domain;
import com.belvatro.iot.domain.account.IBelvatroAccount;

import rx.Subscription;
import rx.functions.Action1;

public class AccountChangeListener {

    IBelvatroAccount account;
    boolean isChanged = false;
    Subscription subscription;

    public void initHandle(IBelvatroAccount account, Action1<IBelvatroAccount> listener) {
        this.account = account;
        subscription = Domain.getInstance().getCurrentAccount()
                .subscribe(new Action1<IBelvatroAccount>() {
                    @Override
                    public void call(IBelvatroAccount newaccount) {
                        onAccountChange(newaccount, listener);
                    }
                });
    }

    /**
     * account is never replaced, so every emission is compared against the account passed to
     * initHandle. For two distinct objects that both have ID 7, isChanged becomes true but the
     * listener is not called.
     */
    private void onAccountChange(IBelvatroAccount newaccount, Action1<IBelvatroAccount> listener) {
        isChanged = true;
        // The same reference still reaches the listener; in that case isChanged is reset to false.
        if (account == newaccount) {
            isChanged = false;
            listener.call(newaccount);
        } else if (account == null || newaccount == null) {
            listener.call(newaccount);
        } else {
            if (ValueFormat.get(account.getAccountID(), 0L) != ValueFormat.get(newaccount.getAccountID(), 0L)) {
                listener.call(newaccount);
            }
        }
    }

    public boolean isChanged() {
        return isChanged;
    }

    public void unlistener() {
        if (Check.notNull(subscription) && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
