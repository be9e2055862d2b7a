/*
 * Hosts the game's three screens (menu, game and grave) in one fragment container and runs Unity
 * ads around them. The static currentPageVisible records the screen shown; the moveTo methods swap
 * fragments and update it, and onStart uses it to refill an empty container after a recreation.
 * The static _ref holds the running instance from onStart or onResume until onStop, so the static
 * ad methods can show rewarded videos. A completed rewarded ad or a share result sets static flags
 * or writes App.getGameData(), then calls App.updateGameListeners so the listening screens react.
 * showDeathLogPopUP builds and shows a gravestone dialog for one death.
 */
package com.selrania.doron.nirvana.NEW.activities;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.NEW.activities.base.BaseGameActivity;
import com.selrania.doron.nirvana.NEW.activities.frags.GameFrag;
import com.selrania.doron.nirvana.NEW.activities.frags.GraveFrag;
import com.selrania.doron.nirvana.NEW.activities.frags.MenuFrag;
import com.selrania.doron.nirvana.NEW.prefs.PrefsManager;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.enums.eActionType;
import com.selrania.doron.nirvana.model.BasePropertyObj;
import com.selrania.doron.nirvana.model.DeathObj;
import com.selrania.doron.nirvana.utils.AnalyticMgr;
import com.selrania.doron.nirvana.utils.PropertyFactory;
import com.selrania.doron.nirvana.utils.SFXManager;
import com.selrania.doron.nirvana.utils.StringUtils;
import com.selnenix.shiftsdk.ShiftSDK;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;
import com.unity3d.services.banners.view.BannerPosition;

public class GameActivityNew extends BaseGameActivity {

    // static access
    public static pageType currentPageVisible = pageType.MENU;
    /**
     * Prefs key for the first-run timestamp in milliseconds, written once in onCreate.
     */
    public static final String firstRunGiftStartLong = "_firstRunGiftStartLong_key";
    /**
     * Prefs key for the flag that marks the first-run timestamp as already saved.
     */
    public static final String isFirstRunWithGift = "_isFirstRunWithGift_key";
    /**
     * The running instance, set in onStart and onResume and cleared in onStop; showAdRewarded
     * shows ads through it.
     */
    private static GameActivityNew _ref;
    FrameLayout fragmentContainer;
    FrameLayout adContainer;
    // prop anim
    View stoneView;
    TextView stoneText;
    AppCompatImageView graveCharacter;
    /**
     * The grave dialog views are looked up on the first showDeathLogPopUP call and stay null until
     * then, which is why onKeyDown and onBackPressed check dialogContainer for null.
     */
    FrameLayout dialogContainer;
    View rootView;
    private static final String unityGameID = "YOUR_UNITY_GAME_ID";
    private static boolean testMode = false;
    private static String placementIdREWARDED = "rewardedVideo";
    private static String placementIdBANNER = "bannerAd";
    /**
     * Set when a rewarded ad completes with neither the wheel flag nor the balance flag set, or
     * when the share activity returns; listeners are notified right after.
     */
    public static boolean addBreathOfLifeAfterShare = false;
    /**
     * When set before a rewarded ad, a completed ad sets health, joy, social and money to 50 and
     * queues the balance property; it is cleared once granted.
     */
    public static boolean isNirvanaRewared = false;
    /**
     * Set when the lucky wheel shows the rewarded ad; a completed ad then grants a spin.
     */
    public static boolean isLuckyWheelRewarded = false;


    /**
     * The banner on screen, or null; toggleBannerAd uses it to choose between loading and
     * destroying.
     */
    private View bannerView;

    /**
     * The game fragment gets the first chance at every key. Back or escape then closes an open
     * grave dialog before anything else, or falls through to onBackPressed. Other keys return
     * false so the system handles them.
     */
    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        Log.d("debug", "we are here");
        Boolean result = false;
        Fragment cFragment = getSupportFragmentManager().findFragmentById(fragmentContainer.getId());
        if (cFragment instanceof GameFrag) {
            if (((GameFrag) cFragment).onKeyDown(keyCode, event)) {
                return true;
            }
        }
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_ESCAPE)) {
            if (dialogContainer != null && dialogContainer.getVisibility() == View.VISIBLE) {
                dialogContainer.setVisibility(View.GONE);
                rootView.setOnClickListener(null);
                return true;
            }
            onBackPressed();
            result = true;
        }
        return result;
    }

    private final IUnityBannerListener adListenerBanner = new IUnityBannerListener() {
        @Override
        public void onUnityBannerError(String error) {
            Log.d("IUnityBannerListener", "onUnityBannerUnloaded: ");
        }

        @Override
        public void onUnityBannerLoaded(String bannerId, View view) {
            try {
                adContainer.removeAllViews();
                // The container is cleared before this check, so a suppressed banner still removes
                // any old one. Buyers get no banner, and neither does anyone with two or fewer
                // stored deaths: with two dead bodies nothing shows, with three the banner is
                // added.
                if (BaseGameActivity.hasUserBoughtSomething() || App.getGameData().playerDeadBodiesArr.size() <= 2)
                    return;
                bannerView = view;
                adContainer.addView(view);
                AnalyticMgr.getInstnace().trackEvent("banner", new Bundle());
                ShiftSDK.Companion.reportBannerView(placementIdBANNER);
            } catch (Exception ex) {
            }
        }

        @Override
        public void onUnityBannerShow(String placementId) {
        }

        @Override
        public void onUnityBannerClick(String placementId) {
        }

        @Override
        public void onUnityBannerHide(String placementId) {
        }

        @Override
        public void onUnityBannerUnloaded(String placementId) {
            // Clearing the reference makes the next toggleBannerAd load a banner instead of
            // destroying one.
            bannerView = null;
            Log.d("IUnityBannerListener", "onUnityBannerUnloaded: ");
        }
    };

    private final IUnityAdsListener adListenerRewarded = new IUnityAdsListener() {

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            try {
                // Only a completed ad grants anything; skipped and failed ads leave every flag as
                // it was.
                if (finishState == UnityAds.FinishState.COMPLETED) {
                    // The checks run in order, so the wheel flag wins over the balance flag, and
                    // with neither set the reward falls back to the share bonus.
                    if (isLuckyWheelRewarded) {
                        // The wheel's ad grants one spin.
                        LuckyWheelActivity.canSpin = true;
                        isLuckyWheelRewarded = false;
                    } else if (isNirvanaRewared) {

                        // The balance reward sets all four action values to exactly 50, replacing
                        // whatever they held.
                        App.getGameData().playerActions.put(eActionType.HEALTH, 50);
                        App.getGameData().playerActions.put(eActionType.JOY, 50);
                        App.getGameData().playerActions.put(eActionType.SOCIAL, 50);
                        App.getGameData().playerActions.put(eActionType.MONEY, 50);
                        BasePropertyObj mPropObj = PropertyFactory.getInstance().getNirvanaProp();
                        mPropObj.title = "Life Been Balanced!";
                        // Queued so the screen plays this property's animation when the listeners
                        // update.
                        App.getGameData().playerPropsToShowAnimation.add(mPropObj);

                        App.updateGameListeners();
                        // Cleared so the next rewarded ad does not grant the balance again.
                        isNirvanaRewared = false;

                        Bundle params = new Bundle();
                        params.putString("gift", "NirvanaProp");
                        AnalyticMgr.getInstnace().trackEvent("rewarded_ad", params);
                        ShiftSDK.Companion.reportRewardVideoView(placementIdREWARDED);
                    } else {
                        // tricky!
                        addBreathOfLifeAfterShare = true;
                    }
                    App.updateGameListeners();
                } else if (finishState == UnityAds.FinishState.SKIPPED) {
                } else if (finishState == UnityAds.FinishState.ERROR) {
                }

            } catch (Exception ex) {
                StringUtils.sendExceptionToMail(ex);
            }
        }

        @Override
        public void onUnityAdsReady(String placementId) {
            Log.d("IUnityAdsListener", "onUnityAdsReady: ");
            // Only readiness of the banner placement starts a banner load; the rewarded placement
            // needs no action here.
            if (placementId.equals(placementIdBANNER)) {
                loadBannerAd();
                toggleBannerAd();
            }
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            Log.d("IUnityAdsListener", "onUnityAdsReady: ");
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
        }
    };

    /**
     * Maps a page type to a new fragment; any type not matched falls back to the menu.
     */
    private Fragment getFragmentByType(pageType type) {
        switch (type) {
            case GAME:
                return GameFrag.newInstance();
            case MENU:
                return MenuFrag.newInstance();
            case GRAVE:
                return GraveFrag.newInstance();
        }
        return MenuFrag.newInstance();
    }

    public static boolean isRewardedAdLoaded() {
        return UnityAds.isReady(placementIdREWARDED);
    }

    public static void loadRewardedAd() {
        UnityAds.load(placementIdREWARDED);
    }

    /**
     * Does nothing when the rewarded ad is not ready; otherwise it shows through _ref, the
     * instance held between onStart and onStop.
     */
    public static void showAdRewarded() {
        if (UnityAds.isReady(placementIdREWARDED)) {
            UnityAds.show(_ref, placementIdREWARDED);
        }
    }

    /**
     * After handleTextToUser, each slash pair is replaced with the word for the given gender, and
     * the capitalised pairs keep their capital. If that step leaves the text as is, "He/She lost
     * his/her job" becomes "She lost her job" for a female player. Null or empty input is returned
     * unchanged.
     */
    public String fixStrGender(String s, boolean isMale) {
        if (!TextUtils.isEmpty(s)) {
            s = StringUtils.handleTextToUser(s);
            return s.replaceAll("he/she", isMale ? "he" : "she").
                    replaceAll("He/She", !isMale ? "She" : "He").
                    replaceAll("his/her", isMale ? "his" : "her").
                    replaceAll("His/Her", !isMale ? "Her" : "His").
                    replaceAll("Him/Her", isMale ? "him" : "her").
                    replaceAll("him/her", !isMale ? "her" : "him");
        }
        return s;
    }

    /**
     * Requests a banner at the top centre and routes its callbacks to adListenerBanner, which
     * decides whether to display it.
     */
    public void loadBannerAd() {
        UnityBanners.loadBanner(this, placementIdBANNER);
        UnityBanners.setBannerPosition(BannerPosition.TOP_CENTER);
        UnityBanners.setBannerListener(adListenerBanner);
    }

    /**
     * Swaps in a fresh GameFrag unless the game page is already showing, so it is not rebuilt. The
     * back stack is popped first, then the static page marker is updated and sound restarted for
     * this activity.
     */
    public void moveToGameScreen() {
        System.gc();
        if (currentPageVisible != pageType.GAME) {
            // when we move back came back from menu press
            getSupportFragmentManager().popBackStack();
            getSupportFragmentManager().beginTransaction().replace(fragmentContainer.getId(),
                    GameFrag.newInstance()).commit();
            currentPageVisible = pageType.GAME;
            SFXManager.getInstance().onStart(this);
        }
    }

    /**
     * Same steps as moveToGameScreen, for the grave page.
     */
    public void moveToGraveScreen() {
        System.gc();
        if (currentPageVisible != pageType.GRAVE) {
            // when we move back came back from menu press
            getSupportFragmentManager().popBackStack();
            getSupportFragmentManager().beginTransaction().replace(fragmentContainer.getId(),
                    GraveFrag.newInstance()).commit();
            currentPageVisible = pageType.GRAVE;
            SFXManager.getInstance().onStart(this);
        }
    }

    /**
     * Same steps for the menu page; onBackPressed calls it to leave the game or grave screen.
     */
    public void moveToMenuScreen() {
        System.gc();
        if (currentPageVisible != pageType.MENU) {
            getSupportFragmentManager().popBackStack();
            getSupportFragmentManager().beginTransaction().replace(fragmentContainer.getId(),
                    MenuFrag.newInstance()).commit();
            currentPageVisible = pageType.MENU;
            SFXManager.getInstance().onStart(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The share flow answers with SHARE_REQUEST_CODE; any result, including cancel, grants
        // the reward.
        if (requestCode == GameFrag.SHARE_REQUEST_CODE) {
            // we try to check and react on success share
            addBreathOfLifeAfterShare = true;
            App.updateGameListeners();
        }
    }

    /**
     * Back is handled in three levels: an open grave dialog closes first, any page other than the
     * menu returns to the menu, and only on the menu does the default back action run.
     */
    @Override
    public void onBackPressed() {
        Fragment gameFragment = getSupportFragmentManager().findFragmentById(R.id.fl_frag_container);
        if (dialogContainer != null && dialogContainer.getVisibility() == View.VISIBLE) {
            dialogContainer.setVisibility(View.GONE);
        } else if (!(gameFragment instanceof MenuFrag)) {
            moveToMenuScreen();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_conatiner_layout);

        fragmentContainer = findViewById(R.id.fl_frag_container);
        adContainer = findViewById(R.id.fl_ad_container);

        // Runs only until the flag is saved as true, so the install timestamp is stored on the
        // first launch and never overwritten.
        if (!PrefsManager.getInstance().loadBoolean(isFirstRunWithGift)) {
            PrefsManager.getInstance().saveBoolean(isFirstRunWithGift, true);
            // save the time of first install
            PrefsManager.getInstance().saveLong(firstRunGiftStartLong, System.currentTimeMillis());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set here as well as in onStart, so showAdRewarded has a reference again after the
        // activity resumes.
        _ref = this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            _ref = this;
            // Ads are initialized on every start, with this activity as context and
            // adListenerRewarded for rewarded callbacks.
            UnityAds.initialize(this, unityGameID, adListenerRewarded, testMode);
            UnityBanners.setBannerListener(adListenerBanner);


            // Only an empty container gets the static page's fragment; on a return from the
            // background or a recreation the screen the player left is still there.
            if (getSupportFragmentManager().findFragmentById(R.id.fl_frag_container) == null)
                getSupportFragmentManager().beginTransaction().
                        add(R.id.fl_frag_container,
                                getFragmentByType(currentPageVisible))
                        .commit();
        } catch (Exception ex) {
            StringUtils.sendExceptionToMail(ex);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Game listeners are cleared, the banner is toggled and the static reference is dropped,
        // so _ref never points at a stopped activity.
        App.cleanGameUpdateListeners();
        toggleBannerAd();
        _ref = null;
    }

    /**
     * Builds the gravestone text for one death, then shows the dialog with the character's themed
     * drawable and animations. With a null death the text stays empty and nothing is shown. If the
     * dialog is already open, the call does not replace its text.
     */
    public void showDeathLogPopUP(DeathObj dObj) {
        // fix text
        StringBuilder sb = new StringBuilder();
        // Each section sits in its own try block, so a missing resource or field drops only that
        // section.
        if (dObj != null) {
            try {
                String firstline = getString(R.string.death_log);
                // In the death_log string, # becomes the name and % the age; for the name Rex and
                // age 42, "# died at %" would read "Rex died at 42".
                firstline = firstline.replace("#", dObj.name).replace("%", String.valueOf(dObj.age));
                sb.append(firstline + " ");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                // deathType names a string resource; getIdentifier returns 0 when none exists, so
                // unknown types add no text.
                int resourceId = getResources().getIdentifier(dObj.deathType, "string", getPackageName());
                if (resourceId != 1 && resourceId != 0) {
                    sb.append(getString(resourceId));
                }
                sb.append("\n");
            } catch (Exception ex) {
                ex.printStackTrace();
            }


            try {
                String secondline = getString(R.string.last_words);

                // Here # becomes the name plus "'s", and every hyphen in the template is replaced,
                // not only the first.
                secondline = secondline.replace("#", dObj.name + "'s").replace("-", String.valueOf(dObj.lastActionText));
                sb.append(secondline);
                sb.append("\n");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                for (BasePropertyObj mPropertyObj : dObj.props) {
                    // The props are changed in place: "parent" becomes "parent_male" or
                    // "parent_female", so later calls on the same death find the suffixed name and
                    // do not add a suffix twice.
                    if (mPropertyObj.text.equals("parent")) {
                        mPropertyObj.text = "parent" + (dObj.isMale ? "_male" : "_female");
                    }
                    // Each property's text names a string resource; each one found goes on its own
                    // line with its gender pairs resolved.
                    int resourceId = getResources().getIdentifier(mPropertyObj.text,
                            "string", getPackageName());
                    if (resourceId != 1 && resourceId != 0) {
                        sb.append("\n");
                        sb.append(fixStrGender(getString(resourceId), dObj.isMale));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // init if needed
        if (stoneView == null) {
            // These lookups run once, guarded by stoneView being null, and need the grave dialog
            // views in this activity's content view.
            try {
                stoneView = findViewById(R.id.fl_stone);
                graveCharacter = findViewById(R.id.iv_grave_character);
                stoneText = findViewById(R.id.tv_stone_text);
                dialogContainer = findViewById(R.id.flContainer);
                rootView = findViewById(R.id.clRoot);
                findViewById(R.id.ivCloseGraveDialog);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // An empty builder means a null death, so dObj is only dereferenced inside this block.
        if (!TextUtils.isEmpty(sb)) {
            Drawable charDrawable = null;
            try {
                ContextThemeWrapper themedContext;
                // Theme and drawable are resolved by resource name from the death record, and the
                // theme is applied when the drawable is inflated.
                int themeID = getResources().getIdentifier(dObj.theme, "style", getPackageName());
                themedContext = new ContextThemeWrapper(this, themeID);
                int drawableId = getResources().getIdentifier(dObj.drawable, "drawable", getPackageName());
                // Vector drawables need VectorDrawableCompat on API 20 and below; newer platforms
                // inflate them through ResourcesCompat.
                if (Build.VERSION.SDK_INT <= 20)
                    charDrawable = VectorDrawableCompat.create(getResources(), drawableId, themedContext.getTheme());
                else
                    charDrawable = ResourcesCompat.getDrawable(getResources(), drawableId, themedContext.getTheme());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // An already visible dialog is left untouched, so a second death shown while it is
            // open keeps the first text.
            if (dialogContainer.getVisibility() != View.VISIBLE) {
                graveCharacter.setImageDrawable(charDrawable);
                dialogContainer.setVisibility(View.VISIBLE);
                //show fade
                YoYo.with(Techniques.FadeIn).
                        playOn(stoneText);
                graveCharacter.setVisibility(View.VISIBLE);

                YoYo.with(Techniques.Landing)
                        .onStart(new YoYo.AnimatorCallback() {
                            @Override
                            public void call(Animator animator) {
                                graveCharacter.setVisibility(View.VISIBLE);
                            }
                        }).
                        playOn(stoneView);
                stoneText.setText(sb);

                // mark on top
                ScrollView scrollView = findViewById(R.id.stoneSroll);
                // The scroll resets to the top, so long texts start at the first line each time.
                scrollView.scrollTo(0, 0);

                // Tapping the scroll area, the text or the root hides the dialog and removes the
                // root's listener, so later taps on the root do nothing.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogContainer.setVisibility(View.GONE);
                        rootView.setOnClickListener(null);
                    }
                };
                findViewById(R.id.stoneSroll).setOnClickListener(listener);
                stoneText.setOnClickListener(listener);
                stoneText.setOnClickListener(listener);
                rootView.setOnClickListener(listener);
            }
        }
    }

    /**
     * Loads a banner when none is held and destroys the current one otherwise; bannerView is set
     * only when a banner is displayed and cleared on unload.
     */
    public void toggleBannerAd() {
        if (bannerView == null) {
            UnityBanners.setBannerPosition(BannerPosition.TOP_CENTER);
            UnityBanners.loadBanner(this, placementIdBANNER);
            UnityBanners.setBannerListener(adListenerBanner);
        } else {
            UnityBanners.destroy();
        }
    }

    /**
     * The screens the container can hold; currentPageVisible stores one of them.
     */
    public enum pageType {
        GAME, MENU, GRAVE
    }
}
