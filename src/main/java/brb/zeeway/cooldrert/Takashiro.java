/*
 * Decides from the Play Billing state whether to move straight on to Tsuguhito or to show a
 * subscription purchase screen. That screen is layout_part1 with layout_part2 appended, holding a
 * stretched image under centred text, and it stays invisible until init(false) runs. init(false)
 * also asks for the subscription's details asynchronously. The reply fills skuDetails and the
 * price texts, and tapping the image starts the purchase flow only once skuDetails is set.
 */
package brb.zeeway.cooldrert;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import brb.zeeway.cooldrert.database.SingletonAppDB;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bumptech.glide.Glide;

import java.util.Collections;
import java.util.List;

public class Takashiro extends AppCompatActivity {

    ConstraintLayout constraintLayout;
    /**
     * Stays null until the details query succeeds; until then, tapping the image shows an error
     * toast instead of starting a purchase.
     */
    SkuDetails skuDetails;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_part1);

        constraintLayout = findViewById(R.id.constr);
        // Hidden while the subscription check runs; only init(false) makes it visible.
        constraintLayout.setVisibility(View.INVISIBLE);

        View view = getLayoutInflater().inflate(R.layout.layout_part2,null,false);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomToBottom = constraintLayout.getBottom();
        view.setLayoutParams(layoutParams);
        RelativeLayout relativeLayout = view.findViewById(R.id.relative);

        // Built in code and passed to initViewData, which loads the picture into it and places it
        // under a text overlay.
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (skuDetails == null) {
                    Toast.makeText(Takashiro.this, "Error", Toast.LENGTH_SHORT).show();
                }else {
                    ((SingletonAppDB)getApplication()).getBillingClient(Takashiro.this).launchBillingFlow(Takashiro.this, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
                }
            }
        });


        initViewData(view,relativeLayout,imageView);

        ((SingletonAppDB)getApplication()).getBillingClient(this).startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // Only a result of 0, the OK code, leads to a decision; any other result leaves
                // the screen as it is.
                if (billingResult.getResponseCode() == 0) {
                    // queryPurchases returns the subscription purchases the Play Store app has
                    // cached, synchronously, inside this callback.
                    Purchase.PurchasesResult ourresults = ((SingletonAppDB)getApplication()).getBillingClient(Takashiro.this).queryPurchases(BillingClient.SkuType.SUBS);
                    List<Purchase> purchases = ourresults.getPurchasesList();
                    if (purchases != null && !purchases.isEmpty()) {

                        // Each purchase for this package in the PURCHASED state calls init(true),
                        // while a non-matching purchase calls init(false) only when it is the last
                        // in the list. Example: with a single pending purchase, the loop reaches
                        // the last item and calls init(false). An empty or null list goes straight
                        // to init(false).
                        for (Purchase purchase : purchases) {
                            if (purchase.getPackageName().equals(getPackageName())
                                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                // if got a subscription
                                init(true);
                            } else if (purchases.indexOf(purchase) + 1 == purchases.size()) {
                                init(false);
                            }
                        }
                    }else {
                        init(false);
                    }
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * The image is loaded through Glide and a white centred text is added after it, so the text
     * draws on top. The filled layout is then attached to constraintLayout.
     */
    private void initViewData(View view,RelativeLayout relativeLayout,ImageView imageView) {
        Glide.with(this).load(R.drawable.qw555).into(imageView);

        TextView textView = new TextView(this);
        textView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));

        textView.setText(R.string.njbhgjvskle);
        textView.setTextSize(20);
        textView.setTextColor(Color.WHITE);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textView.setGravity(Gravity.CENTER);

        relativeLayout.addView(imageView);
        relativeLayout.addView(textView);

        constraintLayout.addView(view);
    }

    /**
     * Splices the price between fixed strings; the bottom text uses it twice. With price =
     * " 4.99 ", top becomes top1 + " 4.99 " + top2.
     */
    public void setPriceTexts(String price) {
        TextView top = findViewById(R.id.top);
        TextView bot = findViewById(R.id.bot);
        top.setText(getString(R.string.top1) + price + getString(R.string.top2));
        bot.setText(getString(R.string.bot1) + price + getString(R.string.bot2) + price + getString(R.string.bot3));

    }


    /**
     * With true, it hands over to Tsuguhito and finishes, so Back does not return here. With
     * false, it starts the details query for the single subscription product and, without waiting
     * for the reply, shows the screen, loops the bundled video and makes the two text views open
     * web pages.
     */
    public void init(Boolean s) {
        if (s) {
            startActivity(new Intent(Takashiro.this,Tsuguhito.class));
            this.finish();
        }else {
            ((SingletonAppDB)getApplication()).getBillingClient(Takashiro.this).querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                            .setSkusList(Collections.singletonList("best_approach_ev")).setType(BillingClient.SkuType.SUBS).build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,List<SkuDetails> skuDetailsList) {
                            // Process the result.
                            if (billingResult.getResponseCode() == 0 && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                                // The first entry is taken because only one product id was
                                // requested.
                                skuDetails = skuDetailsList.get(0);
                                setPriceTexts(" " + skuDetailsList.get(0).getPrice() + " ");
                            }
                        }
                    });

            constraintLayout.setVisibility(View.VISIBLE);
            VideoView videoView = findViewById(R.id.videoView);
            // An android.resource URI that addresses the raw video by its resource id inside this
            // package.
            videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.urming));
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Looping is set on the prepared player, and playback starts only after
                    // preparation has finished.
                    mp.setLooping(true);
                    videoView.start();
                }
            });
            TextView start = findViewById(R.id.start);
            TextView end = findViewById(R.id.end);
            start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/document/privacy-policy")));
                }
            });
            end.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/document/terms-of-use")));
                }
            });
        }
    }
}
