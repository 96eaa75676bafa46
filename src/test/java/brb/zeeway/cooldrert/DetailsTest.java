/*
 * Drives the details screen under Robolectric: each test seeds the skins table through the splash,
 * builds the main screen, taps a home-grid card and then acts on the details views. Images are
 * compared by the colour of their middle pixel, which needs the class's native graphics mode.
 * Every Screen.tap idles the main looper, so the app's posted work lands before the asserts. The
 * heart test follows one flag through the DAO and both grids. The export tests check the Downloads
 * copy after the storage permission answer, then the .mcpack zip and the intent that opens it, or
 * the store page when that intent cannot resolve.
 */
package brb.zeeway.cooldrert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import brb.zeeway.cooldrert.database.SkinsDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The details screen, its heart and its two exports. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailsTest {

    /** Opens the details of the home grid's card at this position. */
    private static Hajime open(int position) {
        // Screen.main idles the looper after setup so the grid has laid out its cards; Screen.card
        // dereferences the view holder, so a card that is not laid out throws a
        // NullPointerException rather than failing an assert.
        Hajime main = Screen.main();
        Screen.tap(Screen.card(main, position));
        return main;
    }

    /**
     * Exports are expected to reproduce the bytes under assets/skins/ for the row's name, while
     * previews are decoded from assets/image/ under the same name.
     */
    private static byte[] skin(Hajime main, String name) throws Exception {
        try (InputStream in = main.getAssets().open("skins/" + name)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void cardTapOpensThatRowsPreviewAndHeartAndTheBackArrowClosesIt() throws Exception {
        // Row 1 is hearted before the screen opens, so the red heart on opening card 1 shows that
        // details reads the row's stored flag rather than a default.
        SkinsDao dao = Screen.seed(1);
        Hajime main = open(1);
        assertEquals(Screen.preview(main, dao.getByPosition(1).imageName), Screen.centre((ImageView) main.findViewById(R.id.df_largeImg)));
        assertEquals(Screen.heart(main, true), Screen.centre((ImageView) main.findViewById(R.id.df_heartImg)));
        Screen.tap(main.findViewById(R.id.bf_backImage));
        // The back arrow must remove the fragment tagged FragmentDetails while the activity itself
        // keeps running.
        assertNull(Screen.details(main));
        assertFalse(main.isFinishing());
    }

    @Test
    public void heartTapFlipsTheFlagAndBothGridsReload() {
        SkinsDao dao = Screen.seed();
        Hajime main = open(0);
        Screen.tap(main.findViewById(R.id.df_heartImg));
        // One tap on the details heart writes 1 to hasRedHeart for row 0, which seed left at 0.
        assertEquals(1, dao.getByPosition(0).hasRedHeart);
        assertEquals(Screen.heart(main, true), Screen.centre((ImageView) main.findViewById(R.id.df_heartImg)));
        Screen.tap(main.findViewById(R.id.bf_backImage));
        // After closing details, home card 0 shows red, so the home grid reloaded from the
        // database while it was hidden.
        assertEquals(Screen.heart(main, true), Screen.centre((ImageView) Screen.card(main, 0).findViewById(R.id.image_heart)));

        Screen.tab(main, 1);
        // Tab 1 is the favourites grid, and it holds just the row hearted above.
        assertEquals(1, Screen.grid(main).getAdapter().getItemCount());
        Screen.tap(Screen.card(main, 0));
        Screen.tap(main.findViewById(R.id.df_heartImg));
        // Unhearting from the details opened in favourites writes 0 and empties that grid while
        // details is still on screen.
        assertEquals(0, dao.getByPosition(0).hasRedHeart);
        assertEquals(0, Screen.grid(main).getAdapter().getItemCount());
    }

    @Test
    public void exportToDownloadsAsksForStorageThenCopiesTheSkin() throws Exception {
        SkinsDao dao = Screen.seed();
        Hajime main = open(0);
        String name = dao.getByPosition(0).imageName;
        // The expected copy goes straight into the public Downloads folder under the asset's own
        // file name.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);

        Screen.tap(main.findViewById(R.id.df_button_put_to_downloads));
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The first tap only asks for both storage permissions, write then read, in that order
        // since assertArrayEquals compares by position, and copies nothing yet.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertFalse(copy.exists());

        // Robolectric records the request but does not answer it, so the test grants the
        // permissions and then delivers the result to the activity itself.
        shadowOf(main.getApplication()).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(skin(main, name), Files.readAllBytes(copy.toPath()));
        assertEquals(main.getString(R.string.title_export_successful), ShadowToast.getTextOfLatestToast());

        // With the permissions now held, a second tap copies at once without asking again.
        assertTrue(copy.delete());
        Screen.tap(main.findViewById(R.id.df_button_put_to_downloads));
        assertTrue(copy.exists());
    }

    @Test
    public void exportToTheGameZipsThePackAndOpensItOrElseTheStorePage() throws Exception {
        SkinsDao dao = Screen.seed();
        Hajime main = open(0);
        String name = dao.getByPosition(0).imageName;
        // The pack name is the image name without its extension, for example "robot_a.png" gives
        // "robot_a", and both the zip file and the content URI carry it.
        String pack = name.substring(0, name.length() - ".png".length());

        Screen.tap(main.findViewById(R.id.df_button_put_to_game));
        Set<String> entries = new HashSet<>();
        String manifest = null;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(main.getFilesDir(), pack + ".mcpack")))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                entries.add(entry.getName());
                // On a ZipInputStream, readAllBytes stops at the end of the current entry, so
                // content holds just this entry's data.
                byte[] content = zip.readAllBytes();
                if (entry.getName().equals("manifest.json")) {
                    manifest = new String(content, StandardCharsets.UTF_8);
                } else if (entry.getName().equals("skins.json")) {
                    assertTrue(new String(content, StandardCharsets.UTF_8).contains("\"texture\":\"" + name + "\""));
                } else if (entry.getName().equals(name)) {
                    assertArrayEquals(skin(main, name), content);
                }
            }
        }
        // Set equality fails on a missing entry and on any extra one, so the pack must hold
        // exactly these four.
        assertEquals(new HashSet<>(Arrays.asList("manifest.json", "skins.json", "pack_icon.png", name)), entries);
        assertTrue(manifest.contains("\"name\":\"" + pack + "\""));
        Matcher uuids = Pattern.compile("\"uuid\":\"([^\"]+)\"").matcher(manifest);
        assertTrue(uuids.find());
        UUID header = UUID.fromString(uuids.group(1));
        // The manifest must carry at least two uuid fields, and the first must differ from the
        // second.
        assertTrue(uuids.find());
        assertNotEquals(header, UUID.fromString(uuids.group(1)));

        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The pack is shared through a content URI under the "fp" authority with the read grant
        // flag, not as a file path.
        assertEquals("content://brb.zeeway.cooldrert.fp/files/" + pack + ".mcpack", open.getDataString());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mojang.minecraftpe"));
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "store";
        storeApp.activityInfo.name = "Store";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(store, storeApp);
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves. The .mcpack view intent has no handler, while the store intent now
        // resolves to the registered activity, so the second tap must fall back to the store page.
        shadowOf(main.getApplication()).checkActivities(true);
        Screen.tap(main.findViewById(R.id.df_button_put_to_game));
        assertEquals(store.getData(), shadowOf(main).getNextStartedActivity().getData());
    }
}
