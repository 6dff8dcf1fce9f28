package com.prirarix.baselib.view;

/**
 * Presenter of a BaseView: attach gives it its view and calls onAttach, detach drops the view.
 */
public class BasePresenter<V extends BaseView> {

    public V view;

    public final void attach(V view) {
        this.view = view;
        onAttach();
    }

    public final void detach() {
        view = null;
    }

    /**
     * Called once the view is set; the place to start loading.
     */
    protected void onAttach() {
    }
}
