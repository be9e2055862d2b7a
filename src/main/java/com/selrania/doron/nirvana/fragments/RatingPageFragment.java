/*
 * Holds one opaque saved answer that the host sets before showing the page and subclasses read
 * back.
 */
package com.selrania.doron.nirvana.fragments;

import androidx.fragment.app.Fragment;

public class RatingPageFragment extends Fragment {
    private Object cachedState;

    public void setCachedState(Object cachedState) {
        this.cachedState = cachedState;
    }

    protected Object getCachedState() {
        return cachedState;
    }
}
