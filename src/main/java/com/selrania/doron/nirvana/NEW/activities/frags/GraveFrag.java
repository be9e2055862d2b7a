/*
 * Shows the player's past deaths as a grid of cards, with the total of years lived across them and
 * buttons back to the menu and into a new game. onCreateView wires only the menu icon. onResume
 * looks up the other views, animates them in and writes the total. While columnCount is still -1
 * it waits for the next layout pass to size the grid and attach a fresh adapter. onStop drops
 * those references and sets columnCount back to -1, so the next resume sizes the grid again and
 * reads the current game data. The game-loop hook is registered between onStart and onStop, but
 * its body is empty.
 */
package com.selrania.doron.nirvana.NEW.activities.frags;

import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.selrania.doron.nirvana.App;
import com.selrania.doron.nirvana.NEW.activities.GameActivityNew;
import com.selrania.doron.nirvana.NEW.custom.CustomButton;
import com.selrania.doron.nirvana.R;
import com.selrania.doron.nirvana.model.DeathObj;
import com.selrania.doron.nirvana.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;

public class GraveFrag extends Fragment implements View.OnClickListener, App.OnGameLoop {

    /**
     * The arguments bundle is empty, so no state is passed in through it.
     */
    public static GraveFrag newInstance() {
        Bundle args = new Bundle();
        GraveFrag fragment = new GraveFrag();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * recyclerView, yearsTextView and startGameButton are looked up in onResume rather than
     * onCreateView, while adapter and layoutManager are built in the layout callback there. onStop
     * sets all of these except yearsTextView back to null.
     */
    RecyclerView recyclerView;
    RecyclerAdapter adapter;
    GridLayoutManager layoutManager;
    TextView yearsTextView;
    CustomButton startGameButton;

    /**
     * Both are looked up once in onCreateView and kept for the fragment's view lifetime.
     * goToMainIcon is the only view whose listener is set there.
     */
    View goToMainIcon;
    View topPart;


    /**
     * Matches the clicked view by id against the two views this fragment listens to. Both
     * navigation calls cast the host to GameActivityNew, so the fragment must be hosted by that
     * activity.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == startGameButton.getId()) {
            ((GameActivityNew) getActivity()).moveToGameScreen();
        }
        if (v.getId() == goToMainIcon.getId()) {
            ((GameActivityNew) getActivity()).moveToMenuScreen();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, since the fragment manager adds the returned view to
        // the container itself.
        View v = inflater.inflate(R.layout.grave_yard_layout, container, false);
        goToMainIcon = v.findViewById(R.id.ivGoToMain);
        topPart = v.findViewById(R.id.top_part);

        goToMainIcon.setOnClickListener(this);


        return v;
    }


    @Override
    public void onResume() {
        super.onResume();


        // The top part is shown and faded in before the try block, so it still animates if a later
        // step throws.
        topPart.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeIn).duration(500).playOn(topPart);


        // getView() is null when no view exists. The resulting exception, like any other in this
        // method, is caught and reported, and the remaining steps are skipped.
        try {

            final View v = getView();
            recyclerView = v.findViewById(R.id.recyclerView);
            yearsTextView = v.findViewById(R.id.tv_amount_of_years);
            startGameButton = v.findViewById(R.id.startGameBtn);
            startGameButton.setBackgroundGreen();
            startGameButton.setText("START GAME");
            startGameButton.setOnClickListener(this);
            // The button is hidden here and shown in the posted runnable, so it appears only as
            // its bounce-in starts instead of sitting in place first.
            startGameButton.setVisibility(View.INVISIBLE);

            // post queues the runnable on the UI thread instead of running it now, so the three
            // entrance animations start after onResume has returned.
            startGameButton.post(new Runnable() {
                @Override
                public void run() {
                    startGameButton.setVisibility(View.VISIBLE);

                    YoYo.with(Techniques.BounceInUp).duration(300).
                            interpolate(new AccelerateDecelerateInterpolator())
                            .playOn(startGameButton);
                    YoYo.with(Techniques.FadeIn).duration(300).
                            interpolate(new AccelerateInterpolator())
                            .playOn(recyclerView);
                    YoYo.with(Techniques.BounceInDown).duration(300).
                            interpolate(new AccelerateInterpolator())
                            .playOn(topPart);
                }
            });

            // Sums every death's age, so ages 30 and 45 give "75 years". If the list can't be
            // read, the exception is reported and whatever was summed up to that point is shown.
            int yearsAlive = 0;
            try {
                for (DeathObj deadBody : App.getGameData().playerDeadBodiesArr) {
                    yearsAlive += deadBody.age;
                }
            } catch (Exception e) {
                StringUtils.sendExceptionToMail(e);
            }
            yearsTextView.setText(yearsAlive + " years");


            // -1 means no grid has been built since creation or since the last onStop. A resume
            // with no stop in between keeps the existing grid and adapter.
            if (columnCount == -1) {
                try {
                    recyclerView = getView().findViewById(R.id.recyclerView);
                    yearsTextView = getView().findViewById(R.id.tv_amount_of_years);
                    startGameButton = getView().findViewById(R.id.startGameBtn);

                    // The column count needs the RecyclerView's measured width, which is known
                    // only after layout, so the work waits for the next global layout pass.
                    recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    try {

                                        // The listener removes itself first, so the grid is built
                                        // once per registration. removeOnGlobalLayoutListener
                                        // exists from API 16, and older versions use the
                                        // deprecated spelling.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                                            recyclerView.getViewTreeObserver()
                                                    .removeOnGlobalLayoutListener(this);
                                        } else {

                                            recyclerView.getViewTreeObserver()
                                                    .removeGlobalOnLayoutListener(this);
                                        }

                                        int viewWidth = recyclerView.getMeasuredWidth();

                                        // fixed card width of 150dp
                                        int cardViewWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                                150,
                                                getResources().getDisplayMetrics());


                                        if (App.isLandscape() || App.isDeviceTv()) {
                                            // viewWidth and cardViewWidth are both ints, so the
                                            // division already rounds down. For example, 1080px
                                            // across and 150dp at density 3 (450px) gives 2 cards,
                                            // then 1 after halving. A width under two cards still
                                            // gets one column.
                                            columnCount = (int) Math.floor(viewWidth / cardViewWidth);
                                            columnCount = Math.max(1, columnCount / 2);
                                        } else {
                                            // Portrait phones get two columns whatever the width.
                                            columnCount = 2;
                                        }


                                        // A new layout manager and a new adapter are created each
                                        // time this callback runs. The adapter copies the death
                                        // list at this moment, so the grid shows the data as it
                                        // stood on this resume.
                                        layoutManager = new GridLayoutManager(getContext(), columnCount, RecyclerView.VERTICAL, false);
                                        layoutManager.setSpanCount(columnCount);
                                        layoutManager.requestLayout();

                                        recyclerView.setLayoutManager(layoutManager);

                                        adapter = new RecyclerAdapter();
                                        recyclerView.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();

                                    } catch (Exception e) {
                                        StringUtils.sendExceptionToMail(e);
                                    }
                                }
                            });

                } catch (Exception e) {
                    StringUtils.sendExceptionToMail(e);
                }
            }
        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Pairs with App.unregisterAsListener in onStop.
        App.registerAsListener(this);
    }


    @Override
    public void onStop() {
        super.onStop();

        // The order here matters. columnCount goes back to -1 before the next onResume, and the
        // adapter, if the layout callback built one, is emptied before its reference is dropped.
        // A failure on an earlier line skips the rest, including unregistering from the game loop.
        try {

            startGameButton.setOnClickListener(null);
            startGameButton = null;
            columnCount = -1;


            recyclerView = null;
            layoutManager = null;
            if (adapter != null)
                adapter.clean();
            adapter = null;
            App.unregisterAsListener(this);

        } catch (Exception e) {
            StringUtils.sendExceptionToMail(e);
        }
    }

    /**
     * Nothing happens per tick, and this screen changes only on resume.
     */
    @Override
    public void onGameLoop() {

    }

    /**
     * Holds its own reversed copy of the death list, so later changes to the game data don't show
     * until a later resume builds a new adapter.
     */
    private class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<DeathObj> items = new ArrayList<>();

        public RecyclerAdapter() {
            try {
                items.addAll(App.getGameData().playerDeadBodiesArr);
            } catch (Exception e) {
                StringUtils.sendExceptionToMail(e);
            }
            // Reversal puts the list's last element in the first cell, so [A, B, C] shows C, B, A.
            // If the copy failed, it reverses an empty list.
            Collections.reverse(items);
        }


        /**
         * Empties the copy and notifies the RecyclerView, so the view shows no rows before onStop
         * drops the adapter reference.
         */
        public void clean() {
            items.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            try {


                // The cast holds because onCreateViewHolder creates only GraveViewHolder.
                final GraveFrag.GraveViewHolder avatarHolder = (GraveFrag.GraveViewHolder) holder;
                final DeathObj deadBody = items.get(position);

                // Trimming first keeps a leading space from becoming the break. For example, " A B
                // C " shows "A" above "B C". A name with no inner space stays on one line.
                avatarHolder.nameText.setText(deadBody.name.trim().replaceFirst(" ", "\n"));//replace first space with a line break


                avatarHolder.yearsText.setText(deadBody.age + " years");


                try {

                    // The theme and image are found by name at runtime from the DeathObj's theme
                    // and drawable strings, and getIdentifier returns 0 for an unknown name. Any
                    // failure in this block is reported, and the row still gets its texts and
                    // click handler.
                    ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getContext(),
                            getResources().getIdentifier(deadBody.theme,
                                    "style",
                                    getContext().getPackageName()));


                    int mImageResourceId = getResources().getIdentifier(deadBody.drawable,
                            "drawable",
                            getContext().getPackageName());

                    // API 20 and below have no platform vector drawables, so VectorDrawableCompat
                    // inflates the image there. Both branches pass the death's theme so that
                    // themed attributes resolve.
                    if (Build.VERSION.SDK_INT <= 20) {
                        avatarHolder.avatarImage.setImageDrawable(VectorDrawableCompat
                                .create(getResources(), mImageResourceId,
                                        contextThemeWrapper.getTheme()));
                    } else {
                        avatarHolder.avatarImage.setImageDrawable(ResourcesCompat
                                .getDrawable(getResources(), mImageResourceId,
                                        contextThemeWrapper.getTheme()));
                    }
                } catch (Exception e) {
                    StringUtils.sendExceptionToMail(e);
                }

                // deadBody is captured on each bind, so a recycled row opens the death it
                // currently shows.
                avatarHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Checked rather than cast, because getActivity() is null once the
                        // fragment is detached, and then the click does nothing.
                        if (getActivity() instanceof GameActivityNew) {
                            ((GameActivityNew) getActivity()).showDeathLogPopUP(deadBody);
                        }
                    }


                });
                avatarHolder.itemView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                StringUtils.sendExceptionToMail(e);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates with the parent for layout params but without attaching, since the
            // RecyclerView attaches the row itself.
            return new GraveViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.grave_item_layout, parent, false));
        }
    }

    private class GraveViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView avatarImage;
        TextView nameText;
        TextView yearsText;


        public GraveViewHolder(View itemView) {
            super(itemView);

            avatarImage = itemView.findViewById(R.id.iv_avatar);
            nameText = itemView.findViewById(R.id.tv_name);
            yearsText = itemView.findViewById(R.id.tv_years);
        }

    }


    /**
     * -1 marks that the grid still needs building. The layout callback in onResume sets it, and
     * onStop resets it.
     */
    int columnCount = -1;
}
