package brb.zeeway.cooldrert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import brb.zeeway.cooldrert.database.SingletonAppDB;
import brb.zeeway.cooldrert.database.SkinsDao;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

/** Seeds the app as its splash does, opens its main screen, and reads and taps what it shows. */
final class Screen {

    /** Seeds the database through the splash's first start; the rows at these positions become favourites. */
    static SkinsDao seed(int... favourites) {
        Robolectric.buildActivity(Tsuguhito.class).create();
        SkinsDao dao = SingletonAppDB.getInstance().getDatabase().skinsDao();
        for (int position : favourites) {
            dao.updateFav(1, position);
        }
        return dao;
    }

    static Hajime main() {
        Hajime main = Robolectric.buildActivity(Hajime.class).setup().get();
        idle();
        return main;
    }

    static Fragment details(Hajime main) {
        return main.getSupportFragmentManager().findFragmentByTag("FragmentDetails");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A user's tap on the bottom tab at this index. */
    static void tab(Activity main, int index) {
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.nav_view)).getChildAt(0)).getChildAt(index).performClick();
        idle();
    }

    static RecyclerView grid(Activity main) {
        return main.findViewById(R.id.recycler_grid_all__recycler_view_all);
    }

    static View card(Activity main, int index) {
        return grid(main).findViewHolderForAdapterPosition(index).itemView;
    }

    static void tap(View view) {
        view.performClick();
        idle();
    }

    /** The colour at the middle of what a view shows (needs the native graphics mode). */
    static int centre(ImageView view) {
        return centre(view.getDrawable());
    }

    static int centre(Drawable drawable) {
        return centre(((BitmapDrawable) drawable).getBitmap());
    }

    static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static int heart(Activity activity, boolean red) {
        return centre(activity.getDrawable(red ? R.drawable.ic_red_heart : R.drawable.ic_gray_heart));
    }

    static int preview(Activity activity, String name) throws IOException {
        try (InputStream in = activity.getAssets().open("image/" + name)) {
            return centre(BitmapFactory.decodeStream(in));
        }
    }
}
