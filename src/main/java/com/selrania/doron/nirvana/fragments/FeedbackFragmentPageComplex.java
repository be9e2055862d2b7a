/*
 * A feedback page that collects a gender choice and an age choice from two radio groups, plus
 * email and message text, and returns them together as a RatingComplex. onCreateView binds all
 * four views, so getRating can only run after the view exists. setTypeface walks a view tree
 * recursively, giving radio buttons the bold face and other text views the regular one. The
 * check-change listeners scan their group for the checked button and read its tag, catching and
 * printing any exception.
 */
package com.selrania.doron.nirvana.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.model.RatingComplex;

public class FeedbackFragmentPageComplex extends RatingPageFragment {
    RadioGroup rgGender;
    RadioGroup rgAge;
    EditText retMail;
    EditText retMessage;

    /**
     * The argument bundle is empty; this page takes no parameters.
     */
    public static FeedbackFragmentPageComplex newInstance() {
        Bundle args = new Bundle();
        FeedbackFragmentPageComplex fragment = new FeedbackFragmentPageComplex();
        fragment.setArguments(args);
        return fragment;
    }

    private void setTypeface(Typeface regular, Typeface bold, View v) {
        // RadioButton is tested first because it is also a TextView; if the order were swapped,
        // radio buttons would get the regular face.
        if (v instanceof RadioButton) {
            ((TextView) v).setTypeface(bold);
        } else if (v instanceof TextView) {
            ((TextView) v).setTypeface(regular);
        } else if (v instanceof ViewGroup) {
            for (int x = 0; x < ((ViewGroup) v).getChildCount(); x++) {
                setTypeface(regular, bold, ((ViewGroup) v).getChildAt(x));
            }
        }
    }

    public RatingComplex getRating() {
        // getCheckedRadioButtonId returns -1 when nothing is checked, and that case becomes a null
        // field in the result.
        int selectedAgeRadioButtonId = rgAge.getCheckedRadioButtonId();
        int selectedGenderRadioButtonId = rgGender.getCheckedRadioButtonId();
        String msg = "";
        // Any failure reading the message leaves it as "", while the email read has no such guard.
        try {
            msg = retMessage.getText().toString();
        } catch (Exception ignored) {
        }

        // Values are passed in the order gender, age, email, message, using each checked button's
        // visible text rather than its id.
        return new RatingComplex(
                selectedGenderRadioButtonId != -1
                        ? ((RadioButton) rgGender.findViewById(selectedGenderRadioButtonId)).getText().toString()
                        : null,
                selectedAgeRadioButtonId != -1
                        ? ((RadioButton) rgAge.findViewById(selectedAgeRadioButtonId)).getText().toString()
                        : null,
                retMail.getText().toString(),
                msg);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.feedback_page_complex, container, false);

        rgGender = view.findViewById(R.id.rg_gender);
        rgAge = view.findViewById(R.id.rg_age);
        rgGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try {
                    // Every child is cast to RadioButton; a child of another type throws, and the
                    // exception is printed, not propagated.
                    for (int i = 0; i < group.getChildCount(); i++) {
                        if (((RadioButton) group.getChildAt(i)).isChecked()) {
                            String tag = ((RadioButton) group.getChildAt(i)).getTag().toString();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        rgAge.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try {
                    for (int i = 0; i < group.getChildCount(); i++) {
                        if (((RadioButton) group.getChildAt(i)).isChecked()) {
                            String tag = ((RadioButton) group.getChildAt(i)).getTag().toString();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        retMail = view.findViewById(R.id.et_email);
        retMessage = view.findViewById(R.id.et_message);

        return view;
    }
}
