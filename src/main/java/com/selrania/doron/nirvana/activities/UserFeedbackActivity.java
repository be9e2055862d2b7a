/*
 * Runs a four-page feedback questionnaire and then returns to GameActivityNew. onCreate builds the
 * rating pages and the page indicator, then shows page 0. Each send-button press stores the shown
 * page's answer in ratingsCache at that page's index and moves forward with changePage. On the
 * last page, the press instead posts every cached answer. Back steps one page back, and changePage
 * hands each page its cached answer so earlier input reappears. currentPage, fragmentList and
 * ratingsCache are shared by all these steps, and entry i of ratingsCache matches page i only
 * because answers are appended in page order.
 */
package com.selrania.doron.nirvana.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selrania.doron.nirvana.FeedbackEndPointTask;
import com.selrania.doron.nirvana.NEW.activities.GameActivityNew;
import com.selrania.doron.nirvana.NEW.activities.base.BaseActivityNew;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.fragments.FeedbackFragmentPageComplex;
import com.selrania.doron.nirvana.fragments.FeedbackFragmentSimpleRate;
import com.selrania.doron.nirvana.fragments.RatingPageFragment;
import com.selrania.doron.nirvana.model.FeedbackEndpointRequest;
import com.selrania.doron.nirvana.model.SimpleRating;

import java.util.ArrayList;
import java.util.List;

public class UserFeedbackActivity extends BaseActivityNew implements View.OnClickListener {

    /**
     * Pages in display order; the last one is the send page, so size() - 1 is the final index
     * checked throughout.
     */
    private List<Fragment> fragmentList;
    /**
     * Entry i holds the answer read from page i when leaving it forward; entries may be
     * SimpleRating, RatingComplex, or null when the shown fragment is neither type.
     */
    private List<Object> ratingsCache;
    private int currentPage;
    /**
     * Has at least one dot per non-final page; only the dot at index currentPage is activated.
     */
    private ViewGroup pageIndicator;
    private boolean feedbackSent;
    /**
     * Set once sending starts; after that, the send button on the last page only returns to the
     * game.
     */
    private boolean feedbackSending;
    private Button btnSend;

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, UserFeedbackActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Returns "" for null or empty input; otherwise it upper-cases only the first character, e.g.
     * "abc d" becomes "Abc d".
     */
    private static String capitalize(String s) {
        //Capitalize the first letter
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    private void changePage(int page) {
        try {

            int previousPage = currentPage;
            currentPage = page;
            // With four pages, finishing is true only for page 3, which switches the label to SEND
            // and hides the indicator.
            boolean finishing = currentPage == fragmentList.size() - 1;

            btnSend.setText(finishing ? "SEND" : "NEXT");

            pageIndicator.setVisibility(currentPage == fragmentList.size() - 1 ? View.GONE : View.VISIBLE);

            RatingPageFragment nextFragment = (RatingPageFragment) fragmentList.get(page);

            // The page gets an earlier answer only if the cache reaches its index: moving forward
            // to page 2, the cache has two entries, so it gets null; coming back to page 1, it
            // gets entry 1.
            nextFragment.setCachedState((ratingsCache.size() - 1 >= currentPage) ? ratingsCache.get(currentPage) : null);

            // Forward moves slide the new page in from the right and the old one out to the left;
            // backward moves use the mirrored pair.
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(
                            currentPage > previousPage ? R.anim.slide_in_right : R.anim.slide_in_left,
                            currentPage > previousPage ? R.anim.slide_out_left : R.anim.slide_out_right,
                            currentPage > previousPage ? R.anim.slide_in_left : R.anim.slide_in_right,
                            currentPage > previousPage ? R.anim.slide_out_right : R.anim.slide_out_left)
                    .replace(R.id.fragment_container, nextFragment)
                    .commit();

            updatePageIndicator();

            //rate us on the store?
            if (finishing) {
                for (Object r : ratingsCache) {
                    if (r instanceof SimpleRating && ((SimpleRating) r).rating < 4)
                        return;
                }
                showRateOnStoreDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Object getCurrentPageRating() {
        // Reads whichever fragment is in the container now, so it must run before changePage
        // replaces it.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof FeedbackFragmentSimpleRate) {
            return ((FeedbackFragmentSimpleRate) fragment).getRating();
        } else if (fragment instanceof FeedbackFragmentPageComplex) {
            return ((FeedbackFragmentPageComplex) fragment).getRating();
        }
        return null;
    }

    /**
     * If the model already starts with the manufacturer, only the model is used, so "maker" with
     * model "maker 7" gives "Maker 7", not "Maker maker 7"; any exception yields "".
     */
    public static String getDeviceName() {
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            if (model.startsWith(manufacturer)) {
                return capitalize(model);
            } else {
                return capitalize(manufacturer) + " " + model;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void goToStore() {
        // Tries the store app's market scheme first; if no activity handles it, the catch opens
        // the web page for the same package.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store activity off the history stack once it is left; NEW_DOCUMENT
        // with MULTIPLE_TASK opens it as a separate task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Does nothing when no ratings were collected; otherwise posts them to the game's server,
     * returns to the game and closes this screen.
     */
    private void sendFeedback() {
        if (ratingsCache.isEmpty())
            return;
        feedbackSending = true;


        FeedbackEndpointRequest request = new FeedbackEndpointRequest();
        request.ratings.addAll(ratingsCache);
        // The request receives all cached ratings, then the task is started and this screen leaves
        // without waiting for a result.
        new FeedbackEndPointTask(request).execute();


        Intent intent = new Intent(UserFeedbackActivity.this, GameActivityNew.class);
        startActivity(intent);
        finish();

    }

    private void updatePageIndicator() {
        // Dot i lights only when i equals currentPage, so on the final page (index 3, with three
        // dots) none is lit.
        for (int i = 0; i < pageIndicator.getChildCount(); i++) {
            pageIndicator.getChildAt(i).setActivated(i == currentPage);
        }
    }

    @Override
    public void onBackPressed() {
        if (currentPage > 0) {
            // Drops entries whose index is above currentPage, scanning from the end and stopping
            // at the first kept one.
            for (int x = ratingsCache.size() - 1; x >= 0; x--) {
                if (currentPage < x)
                    ratingsCache.remove(x);
                else
                    break;
            }
            changePage(currentPage - 1);
            updatePageIndicator();
        } else {
            // On the first page, back leaves the screen as usual.
            super.onBackPressed();
        }
    }

    private void showRateOnStoreDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.rate_us_on_store_dialog_layout);
        dialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.findViewById(R.id.btn_send_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                goToStore();
            }
        });
        // The transparent window background lets only the dialog layout's own drawing show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        try {

            switch (v.getId()) {
                case R.id.btn_Send:
                    // On the last page, the first press appends that page's answer and sends; any
                    // later press only returns to the game.
                    if (currentPage >= fragmentList.size() - 1) {
                        //this is the last page
                        if (!feedbackSending && !feedbackSent) {
                            ratingsCache.add(getCurrentPageRating());
                            sendFeedback();
                        } else {
                            Intent intent = new Intent(UserFeedbackActivity.this, GameActivityNew.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        //changing to next page
                        //removing future pages
                        for (int x = ratingsCache.size() - 1; x >= currentPage; x--) {
                            ratingsCache.remove(x);
                        }

                        ratingsCache.add(getCurrentPageRating());
                        changePage(currentPage + 1);
                    }
                    break;
                // Close leaves without sending anything.
                case R.id.tv_close:
                    Intent intent = new Intent(UserFeedbackActivity.this, GameActivityNew.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        try {
            ratingsCache = new ArrayList<>();
            fragmentList = new ArrayList<Fragment>();
            //add the pages..
            fragmentList.add(FeedbackFragmentSimpleRate.newInstance("How much do you enjoy playing Nirvana?", "GENERAL"));
            fragmentList.add(FeedbackFragmentSimpleRate.newInstance("Rate the graphic and interface?", "DESIGN"));
            fragmentList.add(FeedbackFragmentSimpleRate.newInstance("Rate the music and sound effects?", "SOUND"));
            fragmentList.add(FeedbackFragmentSimpleRate.newInstance("How would you rate the story, content and text?", "CONTENT"));


            //page indicator
            pageIndicator = findViewById(R.id.page_indicator);
            // Inflates dots until the indicator has one fewer than the page count, three for four
            // pages, because the last page gets no dot.
            while (pageIndicator.getChildCount() < fragmentList.size() - 1) {
                getLayoutInflater().inflate(R.layout.page_indicator, pageIndicator, true);
            }

            TextView close = findViewById(R.id.tv_close);
            close.setOnClickListener(this);

            btnSend = findViewById(R.id.btn_Send);
            btnSend.setOnClickListener(this);

            // Showing page 0 also sets the button label and the lit dot; if any step above throws,
            // the trace is printed and the preloader stays visible.
            changePage(0);

            findViewById(R.id.rl_preloader).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fragmentList.clear();
    }


}
