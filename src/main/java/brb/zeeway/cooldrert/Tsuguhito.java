/*
 * Shows a start screen whose seek bar fills from 0 to 100 over three seconds on a decelerating
 * curve, then opens Hajime and finishes. When the animation starts, it seeds the skins database on
 * first launch only, with one row per file in the image assets folder.
 */
package brb.zeeway.cooldrert;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.animation.DecelerateInterpolator;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import brb.zeeway.cooldrert.database.SingletonAppDB;
import brb.zeeway.cooldrert.database.Skins;
import brb.zeeway.cooldrert.database.SkinsDao;
import brb.zeeway.cooldrert.database.SkinsDatabase;

import java.io.IOException;

public class Tsuguhito extends AppCompatActivity {

    /**
     * Starts as an empty array, so the insert loop runs zero times if listing the assets fails.
     */
    String[] img = new String[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);

        getSupportActionBar().hide();

        SeekBar seekBar = findViewById(R.id.progr);

        ObjectAnimator animation = ObjectAnimator.ofInt(seekBar, "progress", 0, 100);

        animation.setDuration(3000);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // makeDB joins its worker thread, so on first launch the seeding is finished
                // before onAnimationStart returns.
                makeDB();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Intent intent = new Intent(Tsuguhito.this, Hajime.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animation.start();

    }

    /**
     * The firstStart preference, read as true when absent, gates the seeding. It is set to false
     * once the worker has been joined, even when listing threw and no rows were inserted.
     */
    private void makeDB() {

        SharedPreferences firstPreferences = getSharedPreferences("firstStart", MODE_PRIVATE);

        if(firstPreferences.getBoolean("firstStart", true)){
            try {
                Thread taskThread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            img = getAssets().list("image");

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        SingletonAppDB singletonAppDB = SingletonAppDB.getInstance();
                        SkinsDatabase skinsDatabase = singletonAppDB.getDatabase();
                        SkinsDao skinsDao = skinsDatabase.skinsDao();

                        Skins skins = new Skins();

                        // Positions run from 0 to n-1 in asset list order, so files a.png and
                        // b.png become rows 0 and 1, neither a favourite. This matches
                        // SecondRobotFragment.makeList, which stops at the first missing position.
                        // One Skins object is refilled and passed to insert for each file.
                        for (int i = 0; i < img.length; i++) {
                            skins.position = i;
                            skins.imageName = img[i];
                            skins.hasRedHeart = 0;
                            skinsDao.insert(skins);
                        }
                    }
                });
                taskThread.start();
                taskThread.join();

                SharedPreferences.Editor edit = firstPreferences.edit();
                edit.putBoolean("firstStart", false);
                edit.apply();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
