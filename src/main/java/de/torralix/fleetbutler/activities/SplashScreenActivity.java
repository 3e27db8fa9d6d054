/*
 * Shows an animated splash screen and then hands over to RoutingActivity. onCreate sets up the
 * background, the optional overlay and, when the backend is changeable, a tap target that switches
 * the backend. Once the window is attached, onAttachedToWindow runs a chained animation of logo,
 * overlay and slogan. When that chain stops, the activity waits a further 700 ms, starts
 * RoutingActivity with ARGUMENT_SHOULD_SHOW_SPLASH set to false and finishes itself.
 */
package de.torralix.fleetbutler.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.github.florent37.viewanimator.ViewAnimator;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.helper.AnalyticsHelper;
import de.torralix.fleetbutler.helper.ApiHelper;
import de.torralix.fleetbutler.helper.PrintHelper;
import de.torralix.fleetbutler.helper.ResourceHelper;

public class SplashScreenActivity extends BaseActivity {

    private ImageView mLogo;
    private LottieAnimationView mLottieAnimationView;
    private View mOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        PrintHelper.setTransparentStatusBar(getWindow());

        PrintHelper.localPicture(this, R.drawable.image_promotion_background, findViewById(R.id.background));

        mLottieAnimationView = findViewById(R.id.animation_view);
        if ("flex".equals("moqowork")) {
            mLottieAnimationView.setAnimation("moqo_splash_animation.json");
        }
        mLogo = findViewById(R.id.logo);

        // The backend switch is placed on both the logo and the Lottie view, because the logo is
        // hidden when advanced animations are enabled.
        if (ApiHelper.isBackendChangeable()) {
            mLogo.setOnClickListener(view -> ApiHelper.changeCustomBackend(SplashScreenActivity.this));
            mLottieAnimationView.setOnClickListener(view -> ApiHelper.changeCustomBackend(SplashScreenActivity.this));
        }

        mOverlay = findViewById(R.id.overlay);
        // The overlay is only hidden here; the animation chain in onAttachedToWindow still
        // animates its background color.
        boolean showOverlay = ResourceHelper.getConfigurableBooleanResource(this, R.bool.show_background_image_overlay);
        mOverlay.setVisibility(showOverlay ? View.VISIBLE : View.GONE);
    }

    @Override
    void setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "splash_screen");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        TextView slogan = findViewById(R.id.slogan);
        boolean showSlogan = ResourceHelper.getConfigurableBooleanResource(this, R.bool.slogan);
        // Delay in milliseconds before the slogan fades out. It drops to 0 when the slogan is
        // hidden, so the chain does not wait on an invisible view.
        long sloganAnimationTime = 1500;
        if (!showSlogan) {
            slogan.setVisibility(View.GONE);
            sloganAnimationTime = 0;
        }

        // With advanced animations the static logo is hidden, and the Lottie animation plays after
        // 700 ms, the same delay the logo animation below starts with.
        if (isSupportingAdvancedAnimations()) {
            mLogo.setVisibility(View.GONE);
            new Handler().postDelayed(() -> mLottieAnimationView.playAnimation(), 700);
        }

        int height = PrintHelper.getDisplayHeight(this, true);
        float moveLogoUpBy = -300;
        // When the reported display height is under 600, the logo moves up by 200 instead of 300.
        if (height < 600) {
            moveLogoUpBy = -200;
        }

        // After 700 ms the logo moves up over 600 ms while the overlay darkens. The slogan then
        // fades in over 400 ms and fades out after sloganAnimationTime, while the overlay darkens
        // further over 500 ms. Example: with the slogan shown the fade-out waits 1500 ms; with it
        // hidden it starts at once.
        ViewAnimator
                .animate(mLogo)
                .translationY(0, moveLogoUpBy)
                .duration(600)
                .startDelay(700)
                .andAnimate(mOverlay)
                .backgroundColor(ContextCompat.getColor(this, R.color.zeroAlphaBlack), ContextCompat.getColor(this, R.color.fortyAlphaBlack)).duration(600)
                .thenAnimate(slogan)
                .fadeIn().duration(400)
                .thenAnimate(slogan)
                .fadeOut().duration(400).startDelay(sloganAnimationTime)
                .andAnimate(mOverlay)
                .backgroundColor(ContextCompat.getColor(this, R.color.fortyAlphaBlack), ContextCompat.getColor(this, R.color.fiftyAlphaBlack)).duration(500)
                .start()
                .onStop(() -> new Handler().postDelayed(this::hideSplashScreen, 700));
    }

    private boolean isSupportingAdvancedAnimations() {
        return ResourceHelper.getConfigurableBooleanResource(this, R.bool.advanced_login_animations);
    }

    /**
     * Finishing removes the splash from the back stack, so pressing back on the next screen does
     * not return here.
     */
    private void hideSplashScreen() {
        Intent mainIntent = new Intent(this, RoutingActivity.class);
        mainIntent.putExtra("ARGUMENT_SHOULD_SHOW_SPLASH", false);
        SplashScreenActivity.this.startActivity(mainIntent);
        SplashScreenActivity.this.finish();
    }

    @SuppressWarnings("deprecation")
    @Override
    void overridePendingTransitionExit() {
        // custom exit animation only below Android 14
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overridePendingTransition(android.R.anim.fade_out, R.anim.hold);
        }
    }
}
