/*
 * Shows the grave yard: the deaths GamePrefs has stored, drawn as an avatar grid, a years count
 * filled into the layout's text, and a button that starts a new game. initViews builds all of this
 * only while activityRef still yields the activity, but it restarts the menu theme in either case.
 * RecyclerAdapter keeps its own copy of the deaths, dropping runs of the same name, and
 * GraveViewHolder caches each item's three views for binding. cleanupResources clears the activity
 * reference and drops the view fields; onPause pauses both theme layers.
 */
package com.selrania.doron.nirvana.activities.menu_frags;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.activities.game_fragments.BaseFragment;
import com.selrania.doron.nirvana.session.eSoundLayerType;
import com.selrania.doron.nirvana.utils.AnalyticMgr;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class UserStatFragment extends BaseFragment {

    TextView titleText;
    TextView yearsAmountText;
    TextView yearsLabelText;
    RecyclerView recyclerView;
    /**
     * This class sets it only in newInstance, so once cleanupResources clears it, a later
     * initViews skips the screen setup and the button does nothing.
     */
    WeakReference<com.selrania.doron.nirvana.activities.MainActivity> activityRef;


    public static UserStatFragment newInstance(com.selrania.doron.nirvana.activities.MainActivity activity){
        final Bundle args = new Bundle();
        final UserStatFragment fragment = new UserStatFragment();
        fragment.setArguments(args);
        fragment.activityRef = new WeakReference<>(activity);
        return fragment;
    }

    @Override
    protected void initViews(View v) {
        if(activityRef != null && activityRef.get() != null) {
            titleText = v.findViewById(R.id.page_title);
            yearsAmountText = v.findViewById(R.id.tv_amount_of_years);
            yearsLabelText = v.findViewById(R.id.tv_ofyears);
            titleText.setTypeface(com.selrania.doron.nirvana.utils.custom_views.TypeFaceUtil.getTypeFace("roboto_condensed_bold.ttf"));
            yearsAmountText.setTypeface(com.selrania.doron.nirvana.utils.custom_views.TypeFaceUtil.getTypeFace("roboto_condensed_bold.ttf"));
            yearsLabelText.setTypeface(com.selrania.doron.nirvana.utils.custom_views.TypeFaceUtil.getTypeFace("roboto_condensed_bold.ttf"));

            ArrayList<com.selrania.doron.nirvana.model.DeathObj> deaths = new ArrayList<>(com.selrania.doron.nirvana.utils.GamePrefs.getInstance().loadDeathsOfUserFromDevice());
            recyclerView = v.findViewById(R.id.recyclerView);
            // Four columns on tablets and two elsewhere. The last argument turns on reverse
            // layout, so the grid is laid out from the far end.
            int spanCount = com.selrania.doron.nirvana.App.isDeviceTablet() ? 4 : 2;
            recyclerView.setLayoutManager(new GridLayoutManager(activityRef.get(), spanCount, GridLayoutManager.VERTICAL, true));
            recyclerView.setAdapter(new RecyclerAdapter(deaths, App.getContext()));
            // Posted so the scroll runs later on the UI thread, after this method has finished
            // attaching the layout manager and adapter.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The adapter drops repeated names, so its own count gives the last index.
                        recyclerView.getLayoutManager().scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Sums every stored death, including the repeats the adapter drops; for example 30 and
            // 45 give 75. The total is sent only as the analytics value.
            int yearsAlive = 0;
            for (com.selrania.doron.nirvana.model.DeathObj death : deaths) {
                yearsAlive += death.yearsAlive;
            }
            // Every "#" in the layout's text is replaced with GamePrefs.getYearsAlive() plus one,
            // not with the sum above; a stored 41 shows as 42.
            yearsAmountText.setText(yearsAmountText.getText().toString().replaceAll("#", String.valueOf(com.selrania.doron.nirvana.utils.GamePrefs.getInstance().getYearsAlive() + 1)));
            // Only this local copy is emptied; the adapter copied the deaths into its own list in
            // its constructor, so the grid keeps its items.
            deaths.clear();
            AnalyticMgr.trackEvent("GRAVE YARD DISPLAYED", "GRAVE YARD DISPLAYED", "YEARSALIVE", yearsAlive);


            v.findViewById(R.id.btn_new_game).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The reference is checked again at tap time because cleanupResources may have
                    // cleared it after the screen was built.
                    if(activityRef == null || activityRef.get() == null){return;}
                    com.selrania.doron.nirvana.session.MusicHandler.getInstance().setLayerSourceAndPlay(eSoundLayerType.FURTH_CURRENT_EFFECT, R.raw.button_press_sound);
                    activityRef.get().moveToGameFrag();
                }
            });
        }
        // Runs even when the guard above skipped the setup, so the menu theme plays and the piano
        // layer is paused on every initViews.
        com.selrania.doron.nirvana.session.MusicHandler.getInstance().setLayerSourceAndPlay(eSoundLayerType.FIRST_THEME, R.raw.menu_theme);
        com.selrania.doron.nirvana.session.MusicHandler.getInstance().pause(eSoundLayerType.SECOND_RANDOM_PIANO_THEMES);

    }

    @Override
    public void cleanupResources() {
        if(activityRef != null){activityRef.clear();}
        recyclerView = null;
        titleText = null;
        yearsAmountText = null;
        yearsLabelText = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_state_activity_layout;
    }

    @Override
    public void onPause(){
        super.onPause();
        com.selrania.doron.nirvana.session.MusicHandler.getInstance().pause(eSoundLayerType.FIRST_THEME);
        com.selrania.doron.nirvana.session.MusicHandler.getInstance().pause(eSoundLayerType.SECOND_RANDOM_PIANO_THEMES);

    }

    @Override
    public void onResume() {
        super.onResume();
        com.selrania.doron.nirvana.utils.AnalyticMgr.setCurrentScreenTitle("GRAVE YARD SCREEN");

    }

    private static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        ArrayList<com.selrania.doron.nirvana.model.DeathObj> deaths = null;
        WeakReference<Context> contextRef;


        /**
         * Only deaths whose name differs from the one kept just before them are kept, so the names
         * A, A, B, A become A, B, A. The count shown and the last index scrolled to both come from
         * this list.
         */
        public RecyclerAdapter(ArrayList<com.selrania.doron.nirvana.model.DeathObj> deaths, Context context){
            contextRef = new WeakReference<>(context);
            this.deaths = new ArrayList<>();
            // skip consecutive entries with the same name
            String lastName = "";
            for(com.selrania.doron.nirvana.model.DeathObj death : deaths){
                if(!death.name.equals(lastName)){
                    this.deaths.add(death);
                    lastName = death.name;
                }
            }
        }


        @Override
        public int getItemCount() {return deaths.size();}

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            GraveViewHolder graveHolder = (GraveViewHolder) holder;
            // Each bind decodes the stored string into a fresh bitmap through
            // DeathObj.StringToBitMap; nothing here caches the result.
            Bitmap bmp = com.selrania.doron.nirvana.model.DeathObj.StringToBitMap(deaths.get(position).bitBytes);
           graveHolder.avatarImage.setImageBitmap(bmp);
            graveHolder.nameText.setTypeface(com.selrania.doron.nirvana.utils.custom_views.TypeFaceUtil.getTypeFace("roboto_condensed_bold.ttf"));
            graveHolder.yearsText.setTypeface(com.selrania.doron.nirvana.utils.custom_views.TypeFaceUtil.getTypeFace("roboto_condensed_regular.ttf"));
            graveHolder.nameText.setText(deaths.get(position).name);
            graveHolder.yearsText.setText(deaths.get(position).yearsAlive + " years");
            // The bound position is stored as the row's tag.
            graveHolder.itemView.setTag(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = null;
            try {
                // The context comes from App.getContext in initViews and is held weakly.
                itemView = LayoutInflater.from(contextRef.get()).inflate(R.layout.grave_item_layout, parent, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If inflation fails, itemView stays null and is passed on to the holder, which throws when
            // given a null view.
            return new GraveViewHolder(itemView);
        }
    }

    /**
     * Looks up the avatar, name and years views once per item view, so onBindViewHolder only sets
     * their contents.
     */
    private static class GraveViewHolder extends RecyclerView.ViewHolder{
        AppCompatImageView avatarImage;
        TextView nameText;
        TextView yearsText;

        public GraveViewHolder(final View itemView) {
            super(itemView);
            this.avatarImage = itemView.findViewById(R.id.iv_avatar);
            this.nameText = itemView.findViewById(R.id.tv_name);
            this.yearsText = itemView.findViewById(R.id.tv_years);
        }
    }
}
