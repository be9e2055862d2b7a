/*
 * Shows the store list in a RecyclerView and returns to GameActivityNew on back or close. The
 * adapter is a public static field that is rebuilt in each onResume and cleared in finish, so
 * other code reading it gets null before the first resume and after finish.
 */
package com.selrania.doron.nirvana.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.selrania.doron.nirvana.NEW.activities.GameActivityNew;
import com.selrania.doron.nirvana.NEW.activities.base.BaseGameActivity;
import com.selrania.doron.nirvana.R;

/**
 * Store activity - shows the store items list
 */
public class StoreActivity extends BaseGameActivity {
    public static StoreActivityAdapter adapter;

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, StoreActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Clears the static adapter so it does not outlive this activity.
     */
    @Override
    public void finish() {
        super.finish();
        adapter = null;
    }

    // close and go back to the game activity
    @Override
    public void onBackPressed() {
        Intent menuActivity = new Intent(this, GameActivityNew.class);
        startActivity(menuActivity);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.store_activity_layout);

        findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        YoYo.with(Techniques.FadeIn).repeat(1).duration(300).playOn(findViewById(R.id.tv_activate));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new adapter is created on every resume, so the list is rebuilt each time the screen
        // returns to the foreground.
        RecyclerView storeRV = findViewById(R.id.rv_store);
        storeRV.setLayoutManager(new LinearLayoutManager(this));
        adapter = new StoreActivityAdapter(this);
        storeRV.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
