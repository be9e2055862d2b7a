/*
 * Shows one question with a row of rating views and a message field. Tapping child k sets rate to
 * k + 1 and activates children 0 through k, so the row reads as a filled scale. getRating returns
 * the question text, rate and message as a SimpleRating, with rate 0 meaning nothing was tapped.
 * When the host supplies a cached SimpleRating, onCreateView restores its message and replays a
 * click on the saved position.
 */
package com.selrania.doron.nirvana.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.model.SimpleRating;

public class FeedbackFragmentSimpleRate extends RatingPageFragment {
    private static final String ARG_DESCRIPTION = "arg_desc";
    private static final String ARG_ANALYTICS = "arg_analytic";
    EditText retMessage;
    /**
     * Stays 0 until a rating child is tapped; otherwise it runs from 1 to the child count.
     */
    private int rate = 0;

    public static FeedbackFragmentSimpleRate newInstance(@NonNull String description, @NonNull String analyticsName) {
        Bundle args = new Bundle();
        args.putString(ARG_DESCRIPTION, description);
        args.putString(ARG_ANALYTICS, analyticsName);
        FeedbackFragmentSimpleRate fragment = new FeedbackFragmentSimpleRate();
        fragment.setArguments(args);
        return fragment;
    }

    public SimpleRating getRating() {
        // The question text from the arguments identifies which page the rating belongs to.
        return new SimpleRating(
                getArguments().getString(ARG_DESCRIPTION),
                rate,
                retMessage.getText().toString());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        SimpleRating cachedState = (SimpleRating) getCachedState();
        View view = inflater.inflate(R.layout.feedback_page_simple_rating, container, false);

        try {
            TextView description = view.findViewById(R.id.tv_description);
            description.setText(getArguments().getString(ARG_DESCRIPTION));

            retMessage = view.findViewById(R.id.et_message);
            final ViewGroup ratingGroup = view.findViewById(R.id.rating);
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = ratingGroup.indexOfChild(v);
                    // E.g. tapping the third child gives index 2, so rate becomes 3 and children
                    // 0, 1 and 2 are activated.
                    rate = index + 1;
                    for (int i = 0; i < ratingGroup.getChildCount(); i++) {
                        ratingGroup.getChildAt(i).setActivated(i <= index);
                    }
                }
            };
            for (int i = 0; i < ratingGroup.getChildCount(); i++) {
                ratingGroup.getChildAt(i).setOnClickListener(clickListener);
            }
            // Replaying the click reuses the listener, so rate and highlighting match the saved
            // value; the rating > 0 test keeps a 0 rating from asking for child -1.
            if (cachedState != null) {
                retMessage.setText(cachedState.extraMessage);
                if (cachedState.rating > 0) {
                    ratingGroup.getChildAt(cachedState.rating - 1).performClick();
                }
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return view;
    }
}
