/*
 * Shows a splash screen that cycles loading messages until both game data and store purchases are
 * ready, then restores the saved game state and offers a blinking start button. onCreate registers
 * a purchases listener, starts the card loader on the thread pool and schedules the message loop
 * on a static Handler. The purchases callback sets hasLoadedPurchases and calls
 * checkCanMoveToGameAndShow, which goes on only once hasLoadedData is also true. startGame stops
 * the message loop and wires flStart, whose click opens GameActivityNew or, when App.getGame() is
 * null, relaunches this splash. Both of these navigation paths clear the Handler first.
 */
package com.selrania.doron.nirvana.NEW.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.NEW.GameDataObj;
import com.selrania.doron.nirvana.NEW.activities.base.BaseGameActivity;
import com.selrania.doron.nirvana.NEW.model.GameObj;
import com.selrania.doron.nirvana.NEW.prefs.PrefsManager;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.utils.AsyncGameCardsLoader;
import com.selrania.doron.nirvana.utils.CardsUtils;
import com.selrania.doron.nirvana.utils.CheckAccessibility;
import com.selrania.doron.nirvana.utils.SFXManager;

public class SplashActivityNew extends BaseGameActivity implements View.OnClickListener
{
    /**
     * Index in the loadingSplashTexts array of the next message to show; it wraps back to 0 after
     * the last entry.
     */
    private int currentLoadingTextIndex = 0;

    private TextView tvLoadingText;
    private TextView privacyPolicy;
    private TextView tvWarning;
    private TextView tvCredit;
    private View flStart;

    /**
     * Static, so it outlives each activity instance; calling removeCallbacksAndMessages(null)
     * before posting or leaving drops runnables that an earlier instance left queued.
     */
    private static Handler loadingTextsHandler = new Handler();

    /**
     * Reset to false in each onCreate, and checkCanMoveToGameAndShow waits for this and
     * hasLoadedPurchases together; no code in this class sets it to true.
     */
    public static boolean hasLoadedData = false;
    /**
     * Set by the purchases callback; because it is static and onCreate does not reset it, it stays
     * true for later splash instances in the same process.
     */
    private static boolean hasLoadedPurchases = false;

    /**
     * Synchronized because it can be reached from more than one load callback. Once both flags are
     * set it loads the saved GameDataObj, falling back to a new one, and the saved card. The card
     * is replaced by a fresh one when it is null or when both title and description are empty (&&
     * binds before ||), so a card with only a title is kept.
     */
    synchronized public void checkCanMoveToGameAndShow()
    {
        if (hasLoadedData && hasLoadedPurchases)
        {
            App.setGameData(PrefsManager.getInstance().loadGameObject());

            if (App.getGameData() == null)
            {
                App.setGameData(new GameDataObj());
            }

            App.setCurrCard(PrefsManager.getInstance().loadCardObj());

            if (App.getCurrCard() == null || TextUtils.isEmpty(App.getCurrCard().cardTitle) && TextUtils.isEmpty(App.getCurrCard().cardDescription))
            {
                App.setCurrCard(CardsUtils.getInstance().getNewCardObj(null));
            }

            // Called for its side effect of creating the singleton; init then runs only when the
            // player name is empty or is the literal text "null", compared ignoring case.
            GameObj.getInstance();
            if (TextUtils.isEmpty(App.getGameData().playerName) || "null".equalsIgnoreCase(App.getGameData().playerName))
            {
                GameObj.getInstance().init(App.getAppContext());
            }

            startGame();
            // Cleared so that a later purchases callback cannot start the game a second time,
            // since the inventory listener checks it for null.
            loadedPurchasesListener = null;
        }
    }

    @Override
    public void onClick(final View _view)
    {
        // Reacts only to the start frame; the click listener is attached in startGame, so taps
        // before loading finishes do nothing.
        if (flStart.getId() == _view.getId())
        {
            Intent intent = new Intent();

            // With no game object the splash relaunches itself with CLEAR_TOP; otherwise the game
            // screen opens.
            if (App.getGame() == null)
            {
                intent.setClass(SplashActivityNew.this, SplashActivityNew.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            else
            {
                intent.setClass(SplashActivityNew.this, GameActivityNew.class);
            }

            // Stops the message loop before finishing so it does not keep updating this activity's
            // views.
            loadingTextsHandler.removeCallbacksAndMessages(null);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Assigned before super.onCreate because BaseGameActivity.onCreate starts the store query
        // and its error paths may call this listener during that call.
        loadedPurchasesListener = new iHasLoadedPurchases()
        {
            @Override
            public void onLoadedPurchases()
            {
                hasLoadedPurchases = true;
                checkCanMoveToGameAndShow();
            }
        };

        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_layout_activity);

        // Cleared on each creation so this splash waits for its own load even if an earlier
        // instance had finished.
        hasLoadedData = false;

        tvLoadingText = findViewById(R.id.tvLoadingText);
        privacyPolicy = findViewById(R.id.privacyPolicy);
        tvWarning = findViewById(R.id.warning);
        tvCredit = findViewById(R.id.tv_credit);
        flStart = findViewById(R.id.flStartGame);

        TextView tvVersionName = findViewById(R.id.tvVersionName);
        tvVersionName.setText("3.4.1");

        privacyPolicy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View _view)
            {
                Intent intent = new Intent(SplashActivityNew.this, PrivacyPolictyActivity.class);
                startActivity(intent);
            }
        });

        // Screen readers hear this until startGame replaces it with the start prompt, which it
        // does only when accessibility is enabled.
        flStart.setContentDescription("Loading please wait");

        AsyncGameCardsLoader loader = new AsyncGameCardsLoader(this);

        // Runs on the shared thread pool so the card load does not queue behind other AsyncTasks
        // on the default serial executor.
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        loadingTextsHandler.removeCallbacksAndMessages(null);
        // Posts at once, then the runnable reposts itself; with three texts it shows indexes 0, 1,
        // 2, 0, ... every second, or every 3.5 s when accessibility is on. Any exception ends the
        // loop, because the repost sits inside the try.
        loadingTextsHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    String loadingText = getResources().getStringArray(R.array.loadingSplashTexts)[currentLoadingTextIndex];
                    currentLoadingTextIndex++;

                    if (currentLoadingTextIndex == getResources().getStringArray(R.array.loadingSplashTexts).length)
                    {
                        currentLoadingTextIndex = 0;
                    }

                    tvLoadingText.setText(loadingText);
                    tvLoadingText.setContentDescription("Loading: " + loadingText);


                    loadingTextsHandler.postDelayed(this, (CheckAccessibility.isAccessibilityEnabled(SplashActivityNew.this))
                            ? 3500
                            : 1000);
                }
                catch (Exception _e)
                {

                }
            }
        }, 0);
    }

    /**
     * Back and Escape go through onBackPressed but return false. Enter starts the game only while
     * the label reads PRESS TO START, ignoring case, so the RE-START label needs a tap.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Log.d("debug", "we are here");

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                onBackPressed();
                return false;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                if (tvLoadingText.getText().toString().equalsIgnoreCase("PRESS TO START"))
                    flStart.performClick();
                return true;
        }
        return false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Made visible on every resume, including the first.
        findViewById(R.id.ll_anim).setVisibility(View.VISIBLE);
    }

    public void startGame()
    {
        try
        {
            // Fades the label from 0 to 1 over 500 ms and back again without end, giving a blink.
            final AlphaAnimation animation = new AlphaAnimation(0.0f, 1);

            animation.setDuration(500);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.REVERSE);

            animation.setFillAfter(true);
            loadingTextsHandler.removeCallbacksAndMessages(null);

            tvLoadingText.startAnimation(animation);
            tvLoadingText.setText("PRESS TO START");

            // Only here does the start frame become clickable, after loading has finished.
            flStart.setOnClickListener(this);
            flStart.requestFocus();
            if (CheckAccessibility.isAccessibilityEnabled(this))
            {
                flStart.setContentDescription("PRESS TO START");
                flStart.announceForAccessibility("Loading finished press to start");
            }

            tvCredit.setText(getString(R.string.splash_credit));

            SFXManager.getInstance().sound("bar_warning", this);

            flStart.setVisibility(View.VISIBLE);

            // An empty card list switches to the RE-START label and the error credit; a tap then
            // relaunches the splash if App.getGame() is null.
            if (App.getGameCards().isEmpty())
            {
                tvLoadingText.setText("PRESS TO RE-START");
                tvWarning.setVisibility(View.INVISIBLE);
                tvCredit.setBackgroundResource(R.drawable.splash_text_connection_error);
                tvCredit.setText(getString(R.string.splash_credit_error));
            }
        }
        catch (Exception _e)
        {
            // If any setup step throws, the same navigation as onClick runs at once, with no
            // transition animation.
            Intent intent = new Intent();

            if (App.getGame() == null)
            {
                intent.setClass(SplashActivityNew.this, SplashActivityNew.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            else
            {
                intent.setClass(SplashActivityNew.this, GameActivityNew.class);
            }

            loadingTextsHandler.removeCallbacksAndMessages(null);

            overridePendingTransition(0, 0);
            startActivity(intent);
            finish();
        }
    }
}
