/*
 * Plays one of three ending videos chosen by raw resource id, then loops a second clip and reveals
 * the ending screen. startActivity packs both ids into the intent; onCreate logs analytics,
 * records the ending as watched, hides and styles the end views, resets and saves game data, and
 * starts playback after one second. The completion listener swaps in the looping clip, starts
 * music, resizes the view and fades the views in on staggered delays, finally setting
 * animationDone, which gates the exit keys. The button and those keys return to GameActivityNew.
 */
package com.selrania.doron.nirvana.activities;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.AppCompatImageView;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.NEW.activities.GameActivityNew;
import com.selrania.doron.nirvana.NEW.activities.base.BaseActivityNew;
import com.selrania.doron.nirvana.NEW.prefs.PrefsManager;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.utils.AnalyticMgr;
import com.selrania.doron.nirvana.utils.SFXManager;

import java.util.ArrayList;

/**
 * Activity that plays the ending video and shows the ending screen
 */
public class EndingVideoActivity extends BaseActivityNew {

    /**
     * Set to true only by the last reveal runnable; until then onKeyDown ignores the exit keys.
     */
    View playAgainView;
    boolean animationDone = false;
    VideoView videoView;
    AppCompatImageView endBg;
    AppCompatImageView endButtonBg;
    TextView endText;
    TextView lifeLivedText;
    TextView endTitle;
    AppCompatImageView lostSoulImage;
    /**
     * Intent extra keys for the main and the looping video raw resource ids.
     */
    public static final String EndingVideoPath_key = "EndingVideoPath_key_keykey_keykey";
    public static final String EndingVideoPath_key_loop = "EndingVideoPath_key_keykey_keykey_loop";
    /**
     * Launched from the application context instead of an Activity, which requires
     * FLAG_ACTIVITY_NEW_TASK; NO_HISTORY keeps this screen out of the back stack once the user
     * leaves it.
     */
    public static void startActivity(int videoId, int loopVideoId) {
        Intent intent = new Intent();
        intent.putExtra(EndingVideoPath_key, videoId);
        intent.putExtra(EndingVideoPath_key_loop , loopVideoId);
        intent.setClass(App.getAppContext(), EndingVideoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getAppContext().startActivity(intent);
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_actiivty_layout);



        Bundle params = new Bundle();
        // Sends the game-over count as the dead-body list size plus one, so 4 bodies send "5", and
        // the swipe counter, which reads -1 if it was never saved.
        params.putString("number_of_game-over's",(App.getGameData().playerDeadBodiesArr.size()+1)+"");
        params.putString("number_of_total_swipes",PrefsManager.getInstance().loadInt("swipe_counter_prefs_key")+"");
        AnalyticMgr.getInstnace().trackEvent("completed_750",params);




        // Both ids default to 0 when the extra is missing.
        final int videoId = getIntent().getIntExtra(EndingVideoPath_key, 0);
        final int loopVideoId = getIntent().getIntExtra(EndingVideoPath_key_loop, 0);

        // add to prefs
        ArrayList<String> endingswatched = PrefsManager.getInstance().loadStringArr("endings_revelaed_to_users_key_");
        // Compares stored strings with the id's decimal form; if any entry matches, the flag stays
        // true and nothing is written, so each ending is recorded at most once.
        boolean isEndingAlreeadySeen=false;
        for(String watchedId : endingswatched) {
            isEndingAlreeadySeen |= (String.valueOf(videoId).equals(watchedId));
        }
        if(!isEndingAlreeadySeen)
        {
            endingswatched.add(String.valueOf(videoId));
            PrefsManager.getInstance().saveStringArr("endings_revelaed_to_users_key_" , endingswatched );

        }
        endBg = findViewById(R.id.iv_end_bg);
        videoView = findViewById(R.id.video_player);
        endButtonBg = findViewById(R.id.iv_end_button_bg);
        endText = findViewById(R.id.tv_end);
        playAgainView = findViewById(R.id.tvplayagain);
        endTitle = findViewById(R.id.tv_end_title);
        lifeLivedText = findViewById(R.id.tv_life_lived);
        lostSoulImage = findViewById(R.id.ivlostsoul);

        MediaController mediaController = new MediaController(this);
        mediaController.setVisibility(View.GONE);
        videoView.setMediaController(mediaController);

        // android.resource URIs address a packaged resource by its numeric id, so the raw id from
        // the intent can be played directly.
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + videoId);
        videoView.setVideoURI(uri);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(false);
            }
        });
        // Playback starts one second after onCreate, and the view is made visible only at that
        // point.
        videoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoView.start();
                videoView.setVisibility(View.VISIBLE);
            }
        }, 1000);

        // Every end-screen view starts invisible; the completion listener's delayed runnables
        // reveal them.
        endTitle.setVisibility(View.INVISIBLE);
        endButtonBg.setVisibility(View.INVISIBLE);
        endText.setVisibility(View.INVISIBLE);
        lifeLivedText.setVisibility(View.INVISIBLE);
        lostSoulImage.setVisibility(View.INVISIBLE);
        playAgainView.setVisibility(View.INVISIBLE);
        endBg.setVisibility(View.INVISIBLE);




        // Context.getColor exists only from API 23, so older devices use getResources().getColor.
        // The ending-specific blocks below set the text colors again for each of the three
        // endings, so their values are the ones shown, while the removed end text background
        // stays.
        if(videoId == R.raw.end_a || videoId == R.raw.end_b)
        {
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            {
                endText.setTextColor(getColor(R.color.game_white_window));
                lifeLivedText.setTextColor(getColor(R.color.colorAccent));
            }
            else
            {
                endText.setTextColor(getResources().getColor(R.color.game_white_window));
                lifeLivedText.setTextColor(getResources().getColor(R.color.colorAccent));
            }
            endText.setBackgroundResource(0);
        }

        if(videoId == R.raw.end_c)
        {
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            {
                endText.setTextColor(getColor(R.color.base_background));
                lifeLivedText.setTextColor(getColor(R.color.end_text_color));
            }
            else
            {
                endText.setTextColor(getResources().getColor(R.color.base_background));
                lifeLivedText.setTextColor(getResources().getColor(R.color.end_text_color));
            }

        }


        // Creator is bad , Create is bad, Creator is AMAZING



        // 1st ending!
        if(videoId == R.raw.end_a)
        {
            endText.setTextColor(Color.parseColor("#ffffff"));
            lifeLivedText.setTextColor(Color.parseColor("#00ffff"));
            endButtonBg.setImageResource(R.drawable.ending_button_1);
            endBg.setImageResource(R.drawable.ending_bg_1);
            endTitle.setText("The creator has devoured you and your expiriences He will be full for another 750 years.");
            // Marks achievement 28 as completed for this ending; the second and third endings use
            // 29 and 30.
            App.getGame().setCompletedAchivment(App.getAchivmentByID(28));
        }

        // 2nd ending!
        if(videoId == R.raw.end_b)
        {
            endText.setTextColor(Color.parseColor("#00f130"));
            lifeLivedText.setTextColor(Color.parseColor("#00f130"));
            endButtonBg.setImageResource(R.drawable.ending_button_2);
            endBg.setImageResource(R.drawable.ending_bg_2);
            endTitle.setText("You got trapped in the world of the living as a backup soul in case the next one gets away.");
            App.getGame().setCompletedAchivment(App.getAchivmentByID(29));
        }

        // 3rd ending!
        if(videoId == R.raw.end_c)
        {
            endText.setTextColor(Color.parseColor("#fff323"));
            lifeLivedText.setTextColor(Color.parseColor("#fff323"));
            endButtonBg.setImageResource(R.drawable.ending_button_3);
            endBg.setImageResource(R.drawable.ending_bg_3);
            endTitle.setText("The creator has imploded, and from his burning core came forth Nirvana. In this timeless space you will reside in eternal bliss.");
            App.getGame().setCompletedAchivment(App.getAchivmentByID(30));
            // Only the third ending sets this flag, and it is set before the game data is saved
            // below.
            App.getGameData().hasReachNirvana = true;

        }



        // These calls run in onCreate, not after the video ends. The data saved is
        // App.getGameData() as it stands after both calls, and the static page marker is set to
        // MENU before any return to GameActivityNew.
        App.getGame().handleFullGameCycle();
        App.getGame().init(getApplicationContext());
        PrefsManager.getInstance().saveGameObject(App.getGameData());
        GameActivityNew.currentPageVisible = GameActivityNew.pageType.MENU;


        // After the first clip ends, the same VideoView is pointed at the loop clip with looping
        // on, and the reveal sequence is scheduled.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                MediaController mediaController = new MediaController(EndingVideoActivity.this);
                mediaController.setVisibility(View.GONE);

                videoView.setMediaController(mediaController);

                Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + loopVideoId);
                videoView.setVideoURI(uri);
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.setLooping(true);
                    }
                });
                videoView.start();
                videoView.setVisibility(View.VISIBLE);

                // bad end song
                if(videoId == R.raw.end_a) {
                    SFXManager.getInstance().music("end_bad", true , true, EndingVideoActivity.this);
                }

                // bad end song
                if(videoId == R.raw.end_b) {
                    SFXManager.getInstance().music("end_bad", true , true, EndingVideoActivity.this);
                }

                if(videoId == R.raw.end_c) {
                    SFXManager.getInstance().music("end_good", true , true, EndingVideoActivity.this);
                }
                // Fits the view to the screen while keeping the view's current width-to-height
                // ratio. For example, a 1080x1920 view gives 0.5625 and a 1080x2340 screen gives
                // about 0.4615; since 0.5625 is larger, width becomes 1080 and height becomes
                // 1080/0.5625 = 1920. Otherwise height fills the screen and width is the ratio
                // times that height.
                float videoProportion = (float) videoView.getWidth() / (float) videoView.getHeight();
                int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
                int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
                float screenProportion = (float) screenWidth / (float) screenHeight;

                ViewGroup.LayoutParams lp = videoView.getLayoutParams();

                if (videoProportion > screenProportion) {
                    lp.width = screenWidth;
                    lp.height = (int) ((float) screenWidth / videoProportion);
                } else {
                    lp.width = (int) (videoProportion * (float) screenHeight);
                    lp.height = screenHeight;
                }
                videoView.setLayoutParams(lp);


                // show end text
                endText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        endText.animate().alpha(0.f).start();
                        endText.setVisibility(View.VISIBLE);
                        endText.animate().alpha(1.f).setDuration(800).setInterpolator(new AccelerateDecelerateInterpolator()).start();
                        endText.requestLayout();

                    }
                },350);

                // show end header
                lifeLivedText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        endTitle.animate().alpha(0.f).start();
                        endTitle.setVisibility(View.VISIBLE);
                        endTitle.animate().alpha(1).setDuration(550).setInterpolator(new AccelerateDecelerateInterpolator()).start();
                    }
                },600);


                // show the life lived
                lifeLivedText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the main video id from the intent again; the lost soul image is
                        // shown only for the second ending.
                        int endResource = getIntent().getIntExtra(EndingVideoPath_key, 0);
                        lostSoulImage.setVisibility(View.INVISIBLE);
                        if(endResource == R.raw.end_b) {
                            lostSoulImage.setVisibility(View.VISIBLE);
                        }

                        // This list is read after onCreate added the current ending, so the count
                        // normally includes it, and the fallback to 1 covers an empty list. For
                        // example, two stored ids give "2 of 3 endings\nrevealed".
                        ArrayList<String> endingswatched = PrefsManager.getInstance().loadStringArr("endings_revelaed_to_users_key_");
                        int revealedCount = endingswatched.size();
                        if(revealedCount == 0)
                            revealedCount =1;
                        String lifeLived = "# of 3 endings\nrevealed".replace("#",String.valueOf(revealedCount));
                        lifeLivedText.setText(lifeLived);
                        lifeLivedText.animate().alpha(0.f).start();
                        lifeLivedText.setVisibility(View.VISIBLE);
                        lifeLivedText.animate().alpha(1.f).setDuration(800).setInterpolator(new AccelerateDecelerateInterpolator()).start();
                        lifeLivedText.requestLayout();



                    }
                },1000);

                // show the button
                endButtonBg.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        endButtonBg.animate().alpha(0.f).start();
                        endButtonBg.setVisibility(View.VISIBLE);
                        endButtonBg.animate().alpha(1.f).setDuration(800).setInterpolator(new AccelerateDecelerateInterpolator()).start();
                        endButtonBg.requestLayout();

                        // playAgainView and endBg become visible only here; the other views are
                        // set visible again.
                        endTitle.setVisibility(View.VISIBLE);
                        endButtonBg.setVisibility(View.VISIBLE);
                        endText.setVisibility(View.VISIBLE);
                        lifeLivedText.setVisibility(View.VISIBLE);
                        playAgainView.setVisibility(View.VISIBLE);

                        // From here on, onKeyDown accepts back, enter, escape and numpad enter to
                        // leave.
                        animationDone = true;

                        // On TV devices the play-again view then takes focus for remote
                        // navigation.
                        endBg.setVisibility(View.VISIBLE);
                        // focus on onscreen button
                        if(App.isDeviceTv())
                            playAgainView.requestFocus();


                    }
                },1250);


            }
        });

        // A click opens GameActivityNew and finishes this screen.
        endButtonBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // back to game activity
                Intent gameActivityIntent = new Intent(EndingVideoActivity.this, GameActivityNew.class);
                startActivity(gameActivityIntent);
                finish();
            }
        });

    }



    /**
     * Returns true for every key, so the default back action never runs; the listed exit keys
     * return to GameActivityNew only once animationDone is set.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("debug","we are here");

        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) && animationDone) {
            Intent gameActivityIntent = new Intent(this, GameActivityNew.class);
            startActivity(gameActivityIntent);
            finish();

        }
        return true;
    }
}
