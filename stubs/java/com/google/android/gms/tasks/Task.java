// Stand-in for the tasks library's Task (not served here): completes once on the main thread and
// then calls its listeners there, those added before and after.
package com.google.android.gms.tasks;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's Task, which is abstract, this is a concrete class completed directly
 * through its public setComplete.
 */
public class Task<T> {
    private final List<OnCompleteListener<T>> listeners = new ArrayList<>();
    private boolean complete;
    private boolean successful;

    public boolean isSuccessful() {
        return successful;
    }

    /** The activity is not watched here: the listener is called whenever the task completes. */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        if (complete) {
            listener.onComplete(this);
        } else {
            listeners.add(listener);
        }
        return this;
    }

    /** Called on the main thread by the code that runs the task. */
    public void setComplete(boolean successful) {
        this.complete = true;
        this.successful = successful;
        for (OnCompleteListener<T> listener : listeners) {
            listener.onComplete(this);
        }
        listeners.clear();
    }
}
