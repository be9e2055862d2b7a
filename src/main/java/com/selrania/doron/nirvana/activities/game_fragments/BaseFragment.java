/*
 * Base for game pages: it inflates the layout the subclass names, hands the root to initViews
 * before returning it, and calls cleanupResources whenever the page is reported as not visible to
 * the user.
 */
package com.selrania.doron.nirvana.activities.game_fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A layout id of 0 throws, so every subclass has to return a real layout.
        if (getLayoutId() != 0) {
            View view=inflater.inflate(getLayoutId(), container, false);
            initViews(view);
            return view;
        } else {
            throw new IllegalArgumentException("get layout Id was not implemented ? ...");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Called on each hide, so cleanup can run several times for one inflated view.
        if (!isVisibleToUser) {
            cleanupResources();
        }
    }

    protected abstract void initViews(View view);

    protected abstract int getLayoutId();

    public abstract void cleanupResources();
}
