package brb.zeeway.cooldrert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** Starts the app as the device does, and lets its main looper run. */
final class Launcher {

    /** Builds what the manifest's MAIN/LAUNCHER intent names, through create (not yet shown). */
    static ActivityController<? extends Activity> launcher() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).create();
    }

    /** Launches the app and runs it until billing has answered with the price and the banner is loaded. */
    static Activity offer() throws Exception {
        Activity gate = launcher().start().resume().visible().get();
        TextView top = gate.findViewById(R.id.top);
        RelativeLayout banner = gate.findViewById(R.id.relative);
        settle(() -> top.length() > 0 && ((ImageView) banner.getChildAt(0)).getDrawable() != null);
        return gate;
    }

    /** Runs the main looper until done holds, for 10 s at most, and says whether it held. */
    static boolean settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
