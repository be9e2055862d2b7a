/*
 * Applies a stored progress value to a ProgressBar when run, holding the bar weakly so a queued
 * instance does not keep it alive.
 */
package com.selrania.doron.nirvana.NEW.runnables;

import android.widget.ProgressBar;

import java.lang.ref.WeakReference;

/**
 * Runnable to set the progress of a progress bar
 */
public class UpdateProgresBarRunnable implements Runnable {
    private WeakReference<ProgressBar> prog;
    private int progress;

    public UpdateProgresBarRunnable(ProgressBar prog, int progress)
    {
        this.prog = new WeakReference<>(prog);
        this.progress = progress;
    }
    @Override
    public void run() {
        if(prog != null && prog.get() != null)
        {
            prog.get().setProgress(progress);
        }
    }
    /**
     * Changes only the value used by the next run; the bar itself is not touched here.
     */
    public void updateProgress(int progress)
    {
        this.progress = progress;
    }
}
