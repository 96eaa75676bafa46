/*
 * Tests the subscription gate that the manifest names as launcher, against the billing client in
 * stubs. PaidStore sets that client's static store before a screen is built: unpaid by default,
 * paid at checkout, or holding a purchase from before launch. Launcher.offer starts the gate and
 * runs the looper until the price text and the banner image are in, so most asserts read a settled
 * screen. Purchases that end on the splash are checked by waiting for the gate to finish and
 * reading the activity it started.
 */
package brb.zeeway.cooldrert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.billingclient.api.PaidStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** The subscription gate, started as the manifest's launcher. */
@RunWith(RobolectricTestRunner.class)
public class GateTest {

    /**
     * The held purchases and the paid flag are static in the billing client, so without this reset
     * a purchase made in one test could carry into the next.
     */
    @Before
    public void unpaidStore() {
        PaidStore.reset();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void withoutSubscriptionTheOfferShowsBannerPriceAndVideo() throws Exception {
        Activity gate = Launcher.offer();
        assertEquals(View.VISIBLE, gate.findViewById(R.id.constr).getVisibility());
        RelativeLayout banner = gate.findViewById(R.id.relative);
        // The banner's first child shows the qw555 drawable and its second child the njbhgjvskle
        // text, as the tap tests below also assume.
        assertEquals(Screen.centre(gate.getDrawable(R.drawable.qw555)), Screen.centre((ImageView) banner.getChildAt(0)));
        assertEquals(gate.getString(R.string.njbhgjvskle), ((TextView) banner.getChildAt(1)).getText().toString());
        // The price appears twice in the bottom text and once in the top text; it comes from the
        // SkuDetails that the billing client builds from catalogue.tsv.
        assertEquals(gate.getString(R.string.top1) + " $4.99 " + gate.getString(R.string.top2),
                ((TextView) gate.findViewById(R.id.top)).getText().toString());
        assertEquals(gate.getString(R.string.bot1) + " $4.99 " + gate.getString(R.string.bot2) + " $4.99 " + gate.getString(R.string.bot3),
                ((TextView) gate.findViewById(R.id.bot)).getText().toString());
        ShadowVideoView video = shadowOf((VideoView) gate.findViewById(R.id.videoView));
        assertEquals("android.resource://brb.zeeway.cooldrert/" + R.raw.urming, video.getVideoURIString());
        MediaPlayer player = new MediaPlayer();
        // Robolectric does not prepare the video, so the test calls the gate's prepared listener
        // itself with a fresh player to see that it turns on looping.
        video.getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping());
    }

    @Test
    public void bannerTapBeforeDetailsToastsAnErrorAndACancelledFlowKeepsTheGate() throws Exception {
        // The gate is built only through create, so the price query has not answered yet, and a
        // banner tap at this point must toast "Error".
        Activity gate = Launcher.launcher().get();
        RelativeLayout banner = gate.findViewById(R.id.relative);
        banner.getChildAt(0).performClick();
        assertEquals("Error", ShadowToast.getTextOfLatestToast());

        gate = Launcher.offer();
        ((RelativeLayout) gate.findViewById(R.id.relative)).getChildAt(0).performClick();
        // In an unpaid store the billing flow posts USER_CANCELED, so after idling, no activity
        // has started and the gate stays open.
        Screen.idle();
        assertNull(shadowOf(gate).getNextStartedActivity());
        assertFalse(gate.isFinishing());
    }

    @Test
    public void paidPurchaseIsAcknowledgedAndOpensTheSplash() throws Exception {
        Activity gate = Launcher.offer();
        // At checkout the client stores a purchase with a random token and posts OK; acknowledging
        // finds that token in the held list and answers OK, after which the gate should start the
        // splash and finish.
        PaidStore.payAtCheckout();
        ((RelativeLayout) gate.findViewById(R.id.relative)).getChildAt(0).performClick();
        assertTrue(Launcher.settle(gate::isFinishing));
        assertEquals(Tsuguhito.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void heldPurchaseOfThisPackageOpensTheSplashAndOfAnotherPackageDoesNot() throws Exception {
        PaidStore.hold("other.package");
        Activity gate = Launcher.launcher().start().resume().get();
        Screen.idle();
        // A held purchase carrying another package name leaves the gate showing its offer and
        // starts nothing.
        assertNull(shadowOf(gate).getNextStartedActivity());
        assertEquals(View.VISIBLE, gate.findViewById(R.id.constr).getVisibility());

        PaidStore.hold("brb.zeeway.cooldrert");
        Activity subscriber = Launcher.launcher().start().resume().get();
        // A held purchase for this package sends the gate to the splash at start, with no tap.
        assertTrue(Launcher.settle(subscriber::isFinishing));
        assertEquals(Tsuguhito.class.getName(), shadowOf(subscriber).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void policyAndTermsOpenTheirAddresses() throws Exception {
        Activity gate = Launcher.offer();
        gate.findViewById(R.id.start).performClick();
        // Both links open as ACTION_VIEW intents on their own document addresses.
        Intent policy = shadowOf(gate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://docs.example/document/privacy-policy", policy.getDataString());
        gate.findViewById(R.id.end).performClick();
        assertEquals("https://docs.example/document/terms-of-use", shadowOf(gate).getNextStartedActivity().getDataString());
    }
}
