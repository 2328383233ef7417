/*
 * A base for dialogs that own a presenter of type P bound to view type V. createPresenter runs
 * once, before RyComDialog's own onCreate.
 */
package com.bravaRa.view;

import android.content.Context;
import android.os.Bundle;

import com.bravaRa.view.com.RyComDialog;
import com.bravaRa.view.presenter.RyBasePresenter;

/**
 * Dialog with a presenter. The presenter is made once, in the first onCreate, because subclasses
 * set their own fields only after super(context).
 */
public abstract class RyBaseDialog<V, P extends RyBasePresenter<V>> extends RyComDialog {
    protected P mPresenter;
    protected int loginType;

    public RyBaseDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (mPresenter == null) {
            mPresenter = createPresenter();
        }
        // The presenter already exists when super.onCreate runs, so subclass code that runs after
        // it can call the presenter.
        super.onCreate(savedInstanceState);
    }

    protected abstract P createPresenter();
}
