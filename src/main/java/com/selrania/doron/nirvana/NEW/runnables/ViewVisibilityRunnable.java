/*
 * Sets a stored visibility constant on a view when run; the view is held through a WeakReference,
 * and if it has been collected, run does nothing.
 */
package com.selrania.doron.nirvana.NEW.runnables;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Runnable to set a view's visibility
 */
public class ViewVisibilityRunnable implements Runnable {

    WeakReference<View> view;
    int visibility;

    public ViewVisibilityRunnable(View view, int visibility)
    {
        this.view = new  WeakReference(view);
        this.visibility = visibility;
    }
    @Override
    public void run() {
        if(this.view != null && this.view.get() != null){
            this.view.get().setVisibility(visibility);
        }
    }
}
