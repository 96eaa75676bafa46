/*
 * Covers the app after the gate: the splash Tsuguhito seeds one Skins row per asset image and
 * opens Hajime, whose bottom tabs host the home grid and the favourites grid. Tests seed through
 * Screen first, then build the main screen, switch tabs with real taps on the nav view, and
 * compare each card with its asset and heart drawable by the middle pixel colour. The tab test
 * also pins that grids replaced by a tab change stop reloading on the two local broadcasts, and
 * that back closes details before it closes the activity.
 */
package brb.zeeway.cooldrert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import brb.zeeway.cooldrert.database.SingletonAppDB;
import brb.zeeway.cooldrert.database.Skins;
import brb.zeeway.cooldrert.database.SkinsDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The splash, the tabs, and the two grids with their hearts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    @Test
    public void splashSeedsOneRowPerImageOnceThenOpensTheMainScreen() throws Exception {
        // The first start of the splash is enough to seed the table; rows take the order of
        // assets/image, so position i holds images[i], all unhearted.
        Tsuguhito splash = Robolectric.buildActivity(Tsuguhito.class).create().start().resume().get();
        SkinsDao dao = SingletonAppDB.getInstance().getDatabase().skinsDao();
        String[] images = splash.getAssets().list("image");
        // At least three images are needed because other tests heart positions 1 and 2.
        assertTrue(images.length >= 3);
        for (int i = 0; i < images.length; i++) {
            Skins row = dao.getByPosition(i);
            assertEquals(images[i], row.imageName);
            assertEquals(0, row.hasRedHeart);
        }
        // Seeding adds no row past the last image, so the next position reads null.
        assertNull(dao.getByPosition(images.length));

        SeekBar bar = splash.findViewById(R.id.progr);
        assertEquals(0, bar.getProgress());
        assertNull(shadowOf(splash).getNextStartedActivity());
        long begun = SystemClock.uptimeMillis();
        Screen.idle();
        // The splash must let at least 3000 ms of uptime pass before its bar reaches 100 and it
        // starts Hajime and finishes.
        assertTrue(SystemClock.uptimeMillis() - begun >= 3000);
        assertEquals(100, bar.getProgress());
        assertEquals(Hajime.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // A second splash run must not reseed: row 0, deleted here, is still gone afterwards.
        dao.delete(dao.getByPosition(0));
        Robolectric.buildActivity(Tsuguhito.class).setup();
        assertNull(dao.getByPosition(0));
    }

    private static Fragment shown(Hajime main) {
        // The fragment that the nav host currently shows, which tells which tab is active.
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    @Test
    public void tabsSwapTheGridsAndCloseDetailsAndBackLeavesOnlyWithNoneOpen() {
        // Position 0 is hearted so the favourites grid starts with one row.
        SkinsDao dao = Screen.seed(0);
        Hajime main = Screen.main();
        assertTrue(shown(main) instanceof RobotFragment);
        RecyclerView.Adapter<?> home = Screen.grid(main).getAdapter();
        int rows = home.getItemCount();
        Screen.tab(main, 1);
        assertTrue(shown(main) instanceof SecondRobotFragment);
        assertTrue(main.navView.getMenu().getItem(1).isChecked());
        RecyclerView.Adapter<?> favourites = Screen.grid(main).getAdapter();
        Screen.tab(main, 0);
        assertTrue(shown(main) instanceof RobotFragment);
        // Grids that a tab change replaced no longer reload.
        dao.updateFav(1, 1);
        dao.delete(dao.getByPosition(rows - 1));
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("robot_notification"));
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("sRobot_notification"));
        Screen.idle();
        // The stale home adapter keeps its old count despite the deletion, and the stale
        // favourites adapter stays at 1 although row 1 was just hearted, which would make 2.
        assertEquals(rows, home.getItemCount());
        assertEquals(1, favourites.getItemCount());

        Screen.tap(Screen.card(main, 0));
        assertNotNull(Screen.details(main));
        Screen.tab(main, 1);
        // Switching tabs removes an open details fragment.
        assertNull(Screen.details(main));

        Screen.tap(Screen.card(main, 0));
        main.onBackPressed();
        Screen.idle();
        // The first back press only closes details and keeps the activity.
        assertNull(Screen.details(main));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeGridShowsEveryRowWithItsPreviewAndHeart() throws Exception {
        SkinsDao dao = Screen.seed(1);
        Hajime main = Screen.main();
        String[] images = main.getAssets().list("image");
        assertEquals(images.length, Screen.grid(main).getAdapter().getItemCount());
        for (int i = 0; i < images.length; i++) {
            assertEquals(Screen.preview(main, dao.getByPosition(i).imageName), Screen.centre((ImageView) Screen.card(main, i).findViewById(R.id.image_big)));
            // Only row 1 was hearted, so card 1 alone must show the red heart.
            assertEquals(Screen.heart(main, i == 1), Screen.centre((ImageView) Screen.card(main, i).findViewById(R.id.image_heart)));
        }
    }

    @Test
    public void heartTapInTheHomeGridFlipsTheFlagAndItsHeart() {
        SkinsDao dao = Screen.seed();
        Hajime main = Screen.main();
        Screen.tap(Screen.card(main, 0).findViewById(R.id.image_heart));
        assertEquals(1, dao.getByPosition(0).hasRedHeart);
        assertEquals(Screen.heart(main, true), Screen.centre((ImageView) Screen.card(main, 0).findViewById(R.id.image_heart)));
        // A second tap on the same heart turns the flag back from 1 to 0 and the gray heart
        // returns.
        Screen.tap(Screen.card(main, 0).findViewById(R.id.image_heart));
        assertEquals(0, dao.getByPosition(0).hasRedHeart);
        assertEquals(Screen.heart(main, false), Screen.centre((ImageView) Screen.card(main, 0).findViewById(R.id.image_heart)));
    }

    @Test
    public void favouritesGridShowsOnlyFavouritesDropsUnheartedOnesAndOpensTheRowOfACard() throws Exception {
        SkinsDao dao = Screen.seed(1, 2);
        Hajime main = Screen.main();
        Screen.tab(main, 1);
        // Rows 1 and 2 are hearted, so the favourites grid shows two cards in position order, with
        // row 1 on card 0.
        assertEquals(2, Screen.grid(main).getAdapter().getItemCount());
        assertEquals(Screen.preview(main, dao.getByPosition(1).imageName), Screen.centre((ImageView) Screen.card(main, 0).findViewById(R.id.image_big)));

        Screen.tap(Screen.card(main, 0).findViewById(R.id.image_heart));
        assertEquals(0, dao.getByPosition(1).hasRedHeart);
        assertEquals(1, Screen.grid(main).getAdapter().getItemCount());
        // Unhearting card 0 writes 0 for row 1 and drops its card, so row 2 moves up to card 0.
        assertEquals(Screen.preview(main, dao.getByPosition(2).imageName), Screen.centre((ImageView) Screen.card(main, 0).findViewById(R.id.image_big)));

        Screen.tap(Screen.card(main, 0));
        // The details argument under "image_name" holds the row's position, here 2, not a file
        // name.
        assertEquals(2, Screen.details(main).getArguments().getInt("image_name"));
    }
}
