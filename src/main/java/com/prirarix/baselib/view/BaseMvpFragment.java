package com.prirarix.baselib.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirarix.baselib.BaseApplication;
import com.prirarix.baselib.permission.PermissionActivity;

/**
 * Base of the fragments with a presenter: createPresenter() makes it and this fragment is
 * attached to it, the content comes from onCreateContentView(). The host must be a
 * PermissionActivity.
 */
public abstract class BaseMvpFragment extends Fragment implements BaseView {

    protected BasePresenter presenter;

    /** The host activity. */
    protected PermissionActivity activity;

    protected Context context;

    /** The application: its resources and main-thread handler. */
    protected BaseApplication hostActivity;

    public abstract BasePresenter createPresenter();

    public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        activity = (PermissionActivity) context;
        hostActivity = BaseApplication.getInstance();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        presenter.attach(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return onCreateContentView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        presenter.detach();
        super.onDestroy();
    }
}
