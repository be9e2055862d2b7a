/*
 * Shows the game's background: a still image chosen from the current card's type, plus a looping
 * video from a raw resource for the limbo cards. setupView prepares the video once. On each game
 * update onGameUpdateAccur swaps the image, starts or stops the video, and fades the image in or
 * out. The fade runs only when its direction changes, which is tracked in currentTechnique.
 */
package com.selrania.doron.nirvana.NEW.custom;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.Constants;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.model.BaseCardObj;
import com.selrania.doron.nirvana.utils.StringUtils;

public class CustomBackgroundView extends BaseCustomView
{
    AppCompatImageView backgroundImage;
    VideoView videoPlayer;
    RelativeLayout container;
    Techniques currentTechnique;

    public CustomBackgroundView(@NonNull Context context) {
        super(context);
    }

    public CustomBackgroundView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomBackgroundView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.game_background_view;
    }

    @Override
    public void hideMe() {
    }

    @Override
    public boolean getIsVisible() {
        return true;
    }

    @Override
    protected void setupView(View view) {
        container = view.findViewById(R.id.fl_container);
        container.setBackgroundColor(getResources().getColor(R.color.base_background));
        backgroundImage = view.findViewById(R.id.iv_background);
        videoPlayer = view.findViewById(R.id.video_player);

        // The media controller is attached but hidden, so the video has no on-screen controls;
        // looping is set in onPrepared, once the MediaPlayer exists.
        MediaController mc = new MediaController(getContext());
        videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
        mc.setVisibility(View.GONE);
        videoPlayer.setMediaController(mc);

        // The URI names the bundled video by its raw resource id under the app's package, a form
        // VideoView accepts.
        Uri uri = Uri.parse("android.resource://" + getContext().getPackageName() + "/" + R.raw.bg_skeleton_clap_video);
        videoPlayer.setVideoURI(uri);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // On detach the image is released and the image and container references are dropped.
        backgroundImage.setImageResource(0);
        backgroundImage = null;
        container = null;
    }

    @Override
    protected void onGameUpdateAccur() {

        BaseCardObj currCard = App.getCurrCard();
        // A null card or type leaves the background as it was.
        if (currCard != null && currCard.type != null) {
            try {
                switch (currCard.type) {
                    case SPHINX:
                        backgroundImage.setImageResource(R.drawable.bg_sphinx);
                        videoPlayer.setVisibility(View.INVISIBLE);
                        videoPlayer.stopPlayback();
                        hanldeBackgroundImageAnim(Techniques.FadeIn);
                        break;

                    case PRISON:
                        backgroundImage.setImageResource(R.drawable.bg_prison);
                        videoPlayer.setVisibility(View.INVISIBLE);
                        videoPlayer.stopPlayback();
                        hanldeBackgroundImageAnim(Techniques.FadeIn);
                        break;

                    // Creator and lost soul cards share the limbo image, play the looping video
                    // and fade the image out while the video runs.
                    case CREATOR:
                    case LOST_SOUL:
                        backgroundImage.setImageResource(R.drawable.bg_limbo);
                        videoPlayer.setVisibility(View.VISIBLE);
                        videoPlayer.start();
                        hanldeBackgroundImageAnim(Techniques.FadeOut);
                        break;

                    case HOUNTED_HOUSE:
                        backgroundImage.setImageResource(R.drawable.bg_haunted);
                        videoPlayer.setVisibility(View.INVISIBLE);
                        videoPlayer.stopPlayback();
                        hanldeBackgroundImageAnim(Techniques.FadeIn);
                        break;

                    case ZOMBIE:
                        backgroundImage.setImageResource(R.drawable.bg_zombie);
                        videoPlayer.setVisibility(View.INVISIBLE);
                        videoPlayer.stopPlayback();
                        hanldeBackgroundImageAnim(Techniques.FadeIn);
                        break;

                    case GRIM_REAPER:
                    case DEATH:
                        backgroundImage.setImageResource(R.drawable.bg_death);
                        videoPlayer.stopPlayback();
                        videoPlayer.setVisibility(View.INVISIBLE);
                        hanldeBackgroundImageAnim(Techniques.FadeIn);
                        break;

                    // Other card types clear the image, except during the zombie quest, when the
                    // zombie background shows for every card type not listed above.
                    default:
                        videoPlayer.setVisibility(View.INVISIBLE);
                        videoPlayer.stopPlayback();
                        backgroundImage.setImageResource(0);
                        hanldeBackgroundImageAnim(Techniques.FadeIn);
                        if (App.getGameData().playerQuest == Constants.enumCardType.ZOMBIE) {
                            backgroundImage.setImageResource(R.drawable.bg_zombie);
                        }
                        break;
                }

            } catch (Exception ex) {
                StringUtils.sendExceptionToMail(ex);
            }
        }
    }

    private void hanldeBackgroundImageAnim(Techniques tech)
    {
        // Repeated calls with the same technique do nothing, so consecutive fade-in cards do not
        // replay the fade. For example, PRISON followed by ZOMBIE swaps the image at once with no
        // new fade, while ZOMBIE followed by LOST_SOUL starts a fade-out that lasts 500 ms after a
        // 1000 ms delay.
        if(currentTechnique!=tech) {
            //Animation
            YoYo.with(tech)
                    .duration(500)
                    .delay(1000)
                    .playOn(backgroundImage);

            currentTechnique = tech;
        }
    }



}
