package com.prirarix.whistle.common.widget;

/**
 * An android.os.AsyncTask without parameters: doInBackground works on a pool thread and its
 * result goes to onPostExecute on the main thread.
 */
public abstract class AsyncTask extends android.os.AsyncTask<Void, Void, Object> {

    protected abstract Object doInBackground();

    @Override
    protected final Object doInBackground(Void... params) {
        return doInBackground();
    }
}
