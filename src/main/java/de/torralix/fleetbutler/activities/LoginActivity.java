/*
 * Runs the sign-in screen. It plays an intro animation that reveals an email/password form,
 * validates the input and signs in through the SDK's Api singleton, or signs in from a magic link
 * or a scanned QR code. Typed fields, a stored credential from the Credentials API and a
 * credential picked in a system dialog all end in attemptLogin. On success it registers for push,
 * records the authentication time and restarts the task at RoutingActivity. A keyboard watcher,
 * attached only while resumed, shifts the form above the keyboard, and intent extras select simple
 * mode and other start options.
 */
package de.torralix.fleetbutler.activities;

import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.dd.processbutton.iml.ActionProcessButton;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.material.textfield.TextInputEditText;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.api.BasicCallback;
import de.torralix.fleetbutler.extensions.ActivityExtensionKt;
import de.torralix.fleetbutler.helper.AnalyticsHelper;
import de.torralix.fleetbutler.helper.ApiHelper;
import de.torralix.fleetbutler.helper.AppLinksHelper;
import de.torralix.fleetbutler.helper.ErrorHelper;
import de.torralix.fleetbutler.helper.KeyboardHelper;
import de.torralix.fleetbutler.helper.PrintHelper;
import de.torralix.fleetbutler.helper.PushHelper;
import de.torralix.fleetbutler.helper.ResourceHelper;
import de.torralix.fleetbutler.helper.SoftKeyboardStateWatcher;
import de.torralix.fleetbutler.helper.StaticRedirectsHelper;
import de.torralix.fleetbutler.helper.TeamHelper;
import de.torralix.fleetbutler.helper.UserPinHelper;
import de.torralix.fleetbutler.helper.WebRoutesHelper;
import de.torralix.fleetbutler.ui.ActionButton;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.AppUserNotification;
import de.torralix.fleetbutler_sdk.models.EnumAppUserNotificationName;
import de.torralix.fleetbutler_sdk.models.SignInResponse;
import de.torralix.fleetbutler_sdk.models.Team;

import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own keyboard listener and as the connection callbacks for the credentials client
 * built in onCreate.
 */
public class LoginActivity extends BaseActivity
        implements SoftKeyboardStateWatcher.SoftKeyboardStateListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

  /**
   * Intent extra keys read in onCreate; simple mode is also forwarded to PasswordResetActivity.
   */
  public static final String ARGUMENT_SIMPLE_UI_MODE = "ARGUMENT_SIMPLE_UI_MODE";
  /**
   * When true, onConnected turns off automatic credential sign-in for the credentials client.
   */
  public static final String ARGUMENT_USER_HAS_BEEN_LOGGED_OUT = "ARGUMENT_USER_HAS_BEEN_LOGGED_OUT";
  /**
   * When true, onCreate opens the password reset screen at once.
   */
  public static final String ARGUMENT_PASSWORD_RESET_REQUESTED = "ARGUMENT_PASSWORD_RESET_REQUESTED";
  /**
   * Read in onCreate and applied to the close button when the form is revealed.
   */
  public static final String ARGUMENT_SHOULD_SHOW_CLOSE = "ARGUMENT_SHOULD_SHOW_CLOSE";

  /**
   * Every Smart Lock helper checks isConnected first and does nothing otherwise, so the screen
   * still works without a connection.
   */
  private GoogleApiClient mCredentialsApiClient;
  /**
   * Request codes for resolution dialogs; only the load result is handled in onActivityResult, and
   * the save result is not acted on.
   */
  private final static int REQUEST_CREDENTIAL_LOAD = 0;
  private final static int REQUEST_CREDENTIAL_SAVE = 1;

  private boolean mShouldShowCloseButton = false;

  /**
   * True while the form is shifted up for the keyboard; it makes each open or close apply its
   * movement once, and onResume resets it.
   */
  private boolean mKeyboardIsShown = false;

  private TextInputEditText mEmailView;
  private TextInputEditText mPasswordView;
  private ActionButton mEmailSignInButton;
  private TextView mResetPassword;
  private ImageView mLogo;
  private LottieAnimationView mLottieAnimationView;
  private View mLogin;
  private View mRootView;
  private View mCloseButton;
  private View mQRCodeScanButton;
  private View mOverlay;
  private SoftKeyboardStateWatcher mSoftKeyboardStateWatcher;

  /**
   * Read once from the intent; besides changing visibility it cuts every intro animation step to 1
   * ms.
   */
  private boolean mIsSimpleMode;

  /**
   * Set from the logged-out extra and consumed in onConnected.
   */
  private boolean mDisableAutoLogin;

  // Handles the QR code scanned in the ImageCaptureActivity as an app link
  private final ActivityResultLauncher<Intent> mImageCaptureActivityResultLauncher = registerForActivityResult(
          new ActivityResultContracts.StartActivityForResult(),
          result -> {
            // Cancelled scans and results without data or without the extra are ignored silently.
            if( result.getResultCode() == RESULT_OK ) {
              Intent data = result.getData();
              if( data != null ) {
                String scannedQrCode = data.getStringExtra( "ARGUMENT_SCANNED_QR_CODE" );
                if( scannedQrCode != null )
                  handleAppLinkData( Uri.parse( scannedQrCode ) );
              }
            }
          } );

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.activity_login );

    adjustBottomMargin( findViewById( R.id.layout_login ), 16 );

    PrintHelper.setTransparentStatusBar( getWindow() );

    // Simple mode uses the accent-colour background instead of the promotion image.
    mIsSimpleMode = getIntent().getBooleanExtra( ARGUMENT_SIMPLE_UI_MODE, false );
    int background = mIsSimpleMode ? R.drawable.bg_accent_color : R.drawable.image_promotion_background;
    PrintHelper.localPicture( this, background, (ImageView) findViewById( R.id.background ) );

    mLottieAnimationView = findViewById( R.id.animation_view );
    if( ! mIsSimpleMode && "flex".equals( "moqowork" ) )
      mLottieAnimationView.setAnimation( "moqo_splash_animation.json" );

    mLogo = findViewById( R.id.logo );

    // If the custom backend can be set by the user, clicking on the logo lets the user change it
    if( ApiHelper.isBackendChangeable() ) {
      mLogo.setOnClickListener( ( v ) -> ApiHelper.changeCustomBackend( this ) );
      mLottieAnimationView.setOnClickListener( ( v ) -> ApiHelper.changeCustomBackend( this ) );
    }

    mEmailSignInButton = findViewById( R.id.email_sign_in_button );
    // Passing null makes attemptLogin read the typed fields instead of a stored credential.
    mEmailSignInButton.setOnClickListener( ( v ) -> attemptLogin( null ) );

    mShouldShowCloseButton = getIntent().getBooleanExtra( ARGUMENT_SHOULD_SHOW_CLOSE, false );
    mCloseButton = findViewById( R.id.close_button );
    // Outside simple mode, closing goes to RoutingActivity; in simple mode it only finishes,
    // returning to whatever started this screen.
    mCloseButton.setOnClickListener( ( v ) -> {
      if( ! mIsSimpleMode )
        startActivity( new Intent( this, RoutingActivity.class ) );
      finish();
    } );

    mQRCodeScanButton = findViewById( R.id.qrcode_scan_button );
    mQRCodeScanButton.setOnClickListener( ( v ) -> {
      Intent i = new Intent( this, ImageCaptureActivity.class );
      i.putExtra( "info_text", getString( R.string.qrcode_reader_login_signup_info_text ) );
      i.putExtra( "ARGUMENT_CAMERA_PERMISSION_TEXT", getString( R.string.camera_permission_qr_code_scanner_info_text ) );
      i.putExtra( "feature_qr_code_scan", true );
      // The result arrives in the launcher above, which treats the scanned text as an app link.
      mImageCaptureActivityResultLauncher.launch( i );
    } );

    mResetPassword = findViewById( R.id.reset_password );
    // The reset link starts visible only in simple mode; otherwise the focus listener reveals it
    // once either field gains focus.
    mResetPassword.setVisibility( mIsSimpleMode ? View.VISIBLE : View.GONE );
    mResetPassword.setOnClickListener( ( v ) -> handlePasswordResetRequest() );

    if( ! mIsSimpleMode )
      handleRegister();

    mEmailView = findViewById( R.id.email );
    mPasswordView = findViewById( R.id.password );

    // Both fields get their own instance of the same reveal-on-focus behaviour.
    mEmailView.setOnFocusChangeListener( getLoginFormFocusChangeListener() );
    mPasswordView.setOnFocusChangeListener( getLoginFormFocusChangeListener() );

    mRootView = findViewById( R.id.login_root );
    mOverlay = findViewById( R.id.overlay );

    boolean showOverlay = ResourceHelper.getConfigurableBooleanResource( this, R.bool.show_background_image_overlay );
    mOverlay.setVisibility( showOverlay && ! mIsSimpleMode ? View.VISIBLE : View.GONE );

    // The watcher gets no listener here; onResume attaches it.
    mSoftKeyboardStateWatcher = new SoftKeyboardStateWatcher( mRootView );

    // Touching outside the fields moves focus to the root and hides the keyboard; returning true
    // consumes the touch.
    mRootView.setOnTouchListener( ( v, event ) -> {
      mRootView.requestFocus();
      KeyboardHelper.hideKeyboard( this, v );
      return true;
    } );

    // A static link handed in by the launching screen is handled like a scanned code; a missing
    // extra yields null, which handleAppLinkData ignores.
    handleAppLinkData( (Uri) getIntent().getParcelableExtra( "ARGUMENT_STATIC_LINK" ) );

    // enableAutoManage ties connecting and disconnecting to this activity's lifecycle; failures go
    // to onConnectionFailed, which is empty.
    mCredentialsApiClient = new GoogleApiClient.Builder( this )
            .addConnectionCallbacks( this )
            .enableAutoManage( this, this )
            .addApi( Auth.CREDENTIALS_API )
            .build();

    Bundle args = getIntent().getExtras();
    // getExtras is null when the activity is started without extras, so both flags default to
    // false.
    mDisableAutoLogin = args != null && args.getBoolean( ARGUMENT_USER_HAS_BEEN_LOGGED_OUT );

    if( args != null && args.getBoolean( ARGUMENT_PASSWORD_RESET_REQUESTED ) )
      handlePasswordResetRequest();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Attached here and removed in onPause so keyboard events are handled only while the screen is
    // in the foreground.
    mSoftKeyboardStateWatcher.setSoftKeyboardStateListener( this );

    // The keyboard may still be marked as shown, so move the login layout back to the bottom
    if( mKeyboardIsShown ) {
      moveLoginLayoutToBottom();
      mKeyboardIsShown = false;
    }
  }

  @Override
  void overridePendingTransitionExit() {
    // The exit transition is overridden only below API level 34.
    if( Build.VERSION.SDK_INT < 34 )
      overridePendingTransition( android.R.anim.fade_out, R.anim.hold );
  }

  @Override
  void setScreenName() {
    AnalyticsHelper.trackCustomScreen( this, "login" );
  }

  @Override
  protected void onPause() {
    super.onPause();
    mSoftKeyboardStateWatcher.removeSoftKeyboardStateListener();
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();

    // Because the LoginActivity is full screen, we need to manually set the top margin of the QR code scan button,
    // depending the smartphone notch height
    ActivityExtensionKt.adjustToolbarMarginForNotch( getWindow(), mQRCodeScanButton );

    // The intro sequence starts once the window is attached, since the animated views must exist.
    TextView slogan = this.findViewById( R.id.slogan );
    mLogin = findViewById( R.id.layout_login );

    // The slogan is shown only when configured and not in simple mode; the 1500 ms start delay on
    // its fade-out keeps it on screen that long, otherwise it is hidden and the delay stays 0.
    long sloganAnimationDelay = 0;
    if( ResourceHelper.getConfigurableBooleanResource( this, R.bool.slogan ) && ! mIsSimpleMode )
      sloganAnimationDelay = 1500;
    else
      slogan.setVisibility( View.GONE );

    // With advanced animations the static logo is hidden and the Lottie view plays after 700 ms,
    // the same delay the logo step uses below.
    if( isSupportingAdvancedAnimations() ) {
      mLogo.setVisibility( View.GONE );
      new Handler().postDelayed( () -> mLottieAnimationView.playAnimation(), 700 );
    }

    // Displays whose height from getDisplayHeight is under 600 lift the logo by 200 instead of
    // 300.
    float logoTranslateYEnd = PrintHelper.getDisplayHeight( this, true ) < 600 ? -200 : -300;

    // Steps run in sequence: the logo rises while the overlay darkens from zero to forty alpha,
    // the slogan fades in then out, and finally the form slides up from 1000 and fades in while
    // the overlay darkens to fifty alpha and the QR and close buttons fade in.
    ViewAnimator.animate( mLogo )
            .translationY( 0, logoTranslateYEnd )
            .duration( mIsSimpleMode ? 1 : 600 )
            .startDelay( mIsSimpleMode ? 1 : 700 )
            .andAnimate( mOverlay )
            .backgroundColor( ContextCompat.getColor( this, R.color.zeroAlphaBlack ), ContextCompat.getColor( this, R.color.fortyAlphaBlack ) )
            .duration( mIsSimpleMode ? 1 : 600 )
            .thenAnimate( slogan )
            .fadeIn()
            .duration( mIsSimpleMode ? 1 : 400 )
            .thenAnimate( slogan )
            .fadeOut()
            .duration( mIsSimpleMode ? 1 : 400 )
            .startDelay( sloganAnimationDelay )
            .thenAnimate( mLogin )
            .translationY( 1000, 0 )
            .alpha( 0, 1 )
            .duration( mIsSimpleMode ? 1 : 500 )
            .onStart( () -> {
              // The form, QR button and optional close button become visible when the last step
              // starts; the Smart Lock attempt follows 1500 ms later, or 150 ms in simple mode.
              mLogin.setVisibility( View.VISIBLE );
              mQRCodeScanButton.setVisibility( View.VISIBLE );
              mCloseButton.setVisibility( mShouldShowCloseButton ? View.VISIBLE : View.GONE );
              new Handler().postDelayed( this::trySmartLockLogin, mIsSimpleMode ? 150 : 1500 );
            } )
            .andAnimate( mOverlay )
            .backgroundColor( ContextCompat.getColor( this, R.color.fortyAlphaBlack ), ContextCompat.getColor( this, R.color.fiftyAlphaBlack ) )
            .duration( mIsSimpleMode ? 1 : 500 )
            .andAnimate( mQRCodeScanButton )
            .fadeIn()
            .duration( mIsSimpleMode ? 1 : 500 )
            .andAnimate( mCloseButton )
            .fadeIn()
            .duration( mIsSimpleMode ? 1 : 500 )
            .start();
  }

  /**
   * Requires non-simple mode and the configuration flag; the keyboard handlers use the same check
   * to pick which logo view to hide and show.
   */
  private boolean isSupportingAdvancedAnimations() {
    return ! mIsSimpleMode && ResourceHelper.getConfigurableBooleanResource( this, R.bool.advanced_login_animations );
  }

  /**
   * A non-null credential overrides the typed fields and its email is written into the email
   * field, while the password field is left untouched.
   */
  private void attemptLogin( Credential credential ) {
    mEmailView.setError( null );
    mPasswordView.setError( null );

    String email = mEmailView.getText() != null ? mEmailView.getText().toString() : "";
    String password = mPasswordView.getText() != null ? mPasswordView.getText().toString() : "";

    if( credential != null ) {
      email = credential.getId();
      password = credential.getPassword();
      mEmailView.setText( email );
    }

    boolean cancel = false;
    View focusView = null;

    // The password is checked only when non-empty, so an empty password passes this step and is
    // sent as is.
    if( ! TextUtils.isEmpty( password ) && ! isPasswordValid( password ) ) {
      mPasswordView.setError( getString( R.string.login_invalid_password_error ) );
      focusView = mPasswordView;
      cancel = true;
    }

    // Email is checked after the password, so when both fail, focus ends on the email field; for
    // example "abc" with "1234" sets both errors and focuses email.
    if( TextUtils.isEmpty( email ) ) {
      mEmailView.setError( getString( R.string.login_field_required_error ) );
      focusView = mEmailView;
      cancel = true;
    } else if( ! isEmailValid( email ) ) {
      mEmailView.setError( getString( R.string.login_invalid_email_error ) );
      focusView = mEmailView;
      cancel = true;
    }

    if( cancel ) {
      // focusView is set on every branch that sets cancel, so it is not null here.
      focusView.requestFocus();
    } else {
      KeyboardHelper.hideKeyboard( this, mLogin );
      showProgress( true );

      final String mail = email;
      final Credential smartLockCredential = credential;

      Api.getInstance().signIn( this, new Api.ParamsForSignInBuilder()
              .setEmail( mail )
              .setPassword( password ),
              new BasicCallback<SignInResponse>( this ) {
                @Override
                public void success( SignInResponse object ) {
                  // Only typed credentials are offered for saving; a credential that came from
                  // Smart Lock is already stored.
                  if( smartLockCredential == null )
                    saveSmartLockCredential();

                  onAfterSuccessfulLogin( null );
                }

                @Override
                public void failure( Callback.Error error, JSONObject responseData ) {
                  // NOT_FOUND is treated as wrong credentials, and a stored credential that failed
                  // is deleted so it is not offered again; other errors fall back to
                  // BasicCallback's handling.
                  if( error == Callback.Error.NOT_FOUND ) {
                    ErrorHelper.onApiError( LoginActivity.this, getString( R.string.login_login_failed_error ) );

                    if( smartLockCredential != null )
                      deleteSmartLockCredential( smartLockCredential );
                  } else {
                    super.failure( error, responseData );
                  }
                }

                @Override
                public void finished() {
                  // Returns the button to its idle state when the request completes.
                  showProgress( false );
                }
              } );
    }
  }

  private void handleAppLinkData( Uri appLinkData ) {
    // Links of any type other than magic link or QR code are ignored.
    if( appLinkData == null )
      return;

    AppLinksHelper.EnumAppLinksType appLinksType = AppLinksHelper.getAppLinksType( appLinkData );

    if( appLinksType == AppLinksHelper.EnumAppLinksType.MAGIC_LINK )
      attemptTemporaryTokenLogin( appLinkData );
    else if( appLinksType == AppLinksHelper.EnumAppLinksType.QR_CODE )
      handleGenericQrCodeAppLink( appLinkData );
  }

  private void attemptTemporaryTokenLogin( Uri magicLink ) {
    // Takes the team id from path segment 1 and the token from segment 3; for a path "/a/42/b/tok"
    // that gives team "42" and token "tok".
    List<String> segments = magicLink.getPathSegments();
    String teamId = segments.get( 1 );
    String temporaryToken = segments.get( 3 );
    Api.ParamsForSignInUsingTemporaryTokenBuilder params = new Api.ParamsForSignInUsingTemporaryTokenBuilder();
    params.setTemporaryToken( temporaryToken );
    showProgress( true );

    Api.getInstance().signInUsingTemporaryToken(
            this,
            params,
            new BasicCallback<SignInResponse>( this ) {
              @Override
              public void success( SignInResponse response ) {
                // Integer.parseInt throws on a non-numeric team id; the team is selected only if
                // it is among the response's available teams, yet the id is forwarded to
                // RoutingActivity either way.
                Team team = TeamHelper.getTeamFromList( Integer.parseInt( teamId ), response.availableTeams );

                if( team != null )
                  Api.getInstance().setSelectedTeam( LoginActivity.this, team );

                onAfterSuccessfulLogin( teamId );
              }

              @Override
              public void failure( Callback.Error error, JSONObject responseData ) {
                // NOT_FOUND shows the generic login failure message; other errors use
                // BasicCallback's handling.
                if( error == Callback.Error.NOT_FOUND ) {
                  ErrorHelper.onApiError( LoginActivity.this, getString( R.string.login_login_failed_error ) );
                } else {
                  super.failure( error, responseData );
                }
              }

              @Override
              public void finished() {
                showProgress( false );
              }
            }
    );
  }

  private void handleGenericQrCodeAppLink( Uri appLinkUri ) {
    String secretCode = AppLinksHelper.getSecretCodeFromAppLink( appLinkUri );
    // Without a secret code an error is shown and no request is made.
    if( secretCode == null || TextUtils.isEmpty( secretCode ) ) {
      ErrorHelper.showError( this, getString( R.string.error_qr_code_not_supported ) );
      return;
    }

    Api.getInstance().getStaticLink( this, secretCode, new BasicCallback<AppUserNotification>( this ) {
      @Override
      public void success( AppUserNotification staticLink ) {
        super.success( staticLink );
        // Only create-booking links with a non-empty URL open a browser tab; other link names do
        // nothing beyond the base success handling.
        if( staticLink.name == EnumAppUserNotificationName.ACTION_CREATE_BOOKING && ! TextUtils.isEmpty( staticLink.url ) )
          WebRoutesHelper.openUrlInChromeTab( LoginActivity.this, staticLink.url, true, false );
      }
    } );
  }

  /**
   * Only requires an "@", so "a@" passes.
   */
  private boolean isEmailValid( String value ) {
    return value.contains( "@" );
  }

  /**
   * Needs more than four characters: "12345" passes, "1234" fails, and null fails.
   */
  private boolean isPasswordValid( String value ) {
    return value != null && value.length() > 4;
  }

  private void showProgress( final boolean showProgress ) {
    // In endless mode progress 1 runs the indeterminate animation and 0 returns the button to
    // normal.
    mEmailSignInButton.setMode( ActionProcessButton.Mode.ENDLESS );
    mEmailSignInButton.setProgress( showProgress ? 1 : 0 );
  }

  private View.OnFocusChangeListener getLoginFormFocusChangeListener() {
    // Only reveals the reset link; losing focus never hides it again.
    return ( v, hasFocus ) -> {
      if( hasFocus )
        mResetPassword.setVisibility( View.VISIBLE );
    };
  }

  private void onAfterSuccessfulLogin( @Nullable String teamId ) {
    // The new task flags clear the back stack, so back from RoutingActivity cannot return here.
    finish();

    PushHelper.registerDevice( getApplicationContext() );
    UserPinHelper.saveLastSuccessfulUserAuthenticationTimestamp( this );

    Intent i = new Intent( this, RoutingActivity.class );
    i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
    // Password logins pass null, so only magic-link logins add the team extra.
    if( ! TextUtils.isEmpty( teamId ) )
      i.putExtra( "ARGUMENT_TEAM", teamId );
    startActivity( i );
  }

  // =====================================================================================================================
  // SoftKeyboardStateWatcher methods

  @Override
  public void onSoftKeyboardOpened( int keyboardHeight ) {
    // Ignores repeated open events while already shifted.
    if( ! mKeyboardIsShown ) {
      moveLoginLayoutToTop( keyboardHeight );
      mKeyboardIsShown = true;
    }
  }

  @Override
  public void onSoftKeyboardClosed() {
    // Ignores close events when the form was not shifted.
    if( mKeyboardIsShown ) {
      moveLoginLayoutToBottom();
      mKeyboardIsShown = false;
    }
  }

  private void moveLoginLayoutToTop( int keyboardHeight ) {
    // Hides whichever logo view is showing to make room for the raised form.
    if( isSupportingAdvancedAnimations() )
      mLottieAnimationView.setVisibility( View.GONE );
    else
      mLogo.setVisibility( View.GONE );

    int registerButtonHeight = mEmailSignInButton.getHeight();
    // Raises the form by the keyboard height minus the sign-in button height; a 800 keyboard with
    // a 120 button gives -680.
    float translateAmount = 0 - ( keyboardHeight - registerButtonHeight );

    ViewAnimator.animate( mLogin )
            .translationY( 0, translateAmount )
            .duration( 10 )
            .start();
  }

  private void moveLoginLayoutToBottom() {
    // Shows the same logo view that moveLoginLayoutToTop hid, then snaps the form back to
    // translation 0.
    if( isSupportingAdvancedAnimations() )
      mLottieAnimationView.setVisibility( View.VISIBLE );
    else
      mLogo.setVisibility( View.VISIBLE );

    ViewAnimator.animate( mLogin )
            .translationY( 0, 0 )
            .duration( 10 )
            .start();
  }

  // =====================================================================================================================
  // Google Smart Lock methods

  private void trySmartLockLogin() {
    // Without a connection the attempt is skipped and the form stays for manual entry.
    if( ! mCredentialsApiClient.isConnected() )
      return;

    // Asks only for password credentials.
    CredentialRequest request = new CredentialRequest.Builder()
            .setPasswordLoginSupported( true )
            .build();

    Auth.CredentialsApi.request( mCredentialsApiClient, request ).setResultCallback( credentialRequestResult -> {
      Status status = credentialRequestResult.getStatus();
      // A single stored credential signs in directly; RESOLUTION_REQUIRED shows the system picker,
      // whose choice returns through onActivityResult; other statuses are ignored.
      if( status.isSuccess() )
        attemptLogin( credentialRequestResult.getCredential() );
      else if( status.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED ) {
        try {
          status.startResolutionForResult( LoginActivity.this, REQUEST_CREDENTIAL_LOAD );
        } catch( IntentSender.SendIntentException e ) {
          e.printStackTrace();
        }
      }
    } );
  }

  @Override
  protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
    super.onActivityResult( requestCode, resultCode, data );
    // Only a successful load with data is handled; cancelled pickers and save results are ignored.
    if( resultCode == RESULT_OK && requestCode == REQUEST_CREDENTIAL_LOAD && data != null ) {
      Credential selectedCredential = data.getParcelableExtra( Credential.EXTRA_KEY );
      attemptLogin( selectedCredential );
    }
  }

  @Override
  public void onConnected( Bundle bundle ) {
    // Runs after each connection, so a user who was just logged out is not signed in automatically
    // by the credentials API.
    if( mDisableAutoLogin )
      Auth.CredentialsApi.disableAutoSignIn( mCredentialsApiClient );
  }

  @Override
  public void onConnectionSuspended( int i ) {}

  @Override
  public void onConnectionFailed( @NonNull ConnectionResult connectionResult ) {}

  private void saveSmartLockCredential() {
    if( ! mCredentialsApiClient.isConnected() )
      return;

    // Reads the fields, which attemptLogin used for this login since no stored credential was
    // involved.
    String email = mEmailView.getText() != null ? mEmailView.getText().toString() : "";
    String password = mPasswordView.getText() != null ? mPasswordView.getText().toString() : "";

    Credential credential = new Credential.Builder( email )
            .setPassword( password )
            .build();

    Auth.CredentialsApi.save( mCredentialsApiClient, credential ).setResultCallback( status -> {
      // Saving may need the user's confirmation, shown as a resolution dialog; a failure without a
      // resolution is ignored.
      if( ! status.isSuccess() && status.hasResolution() ) {
        try {
          status.startResolutionForResult( LoginActivity.this, REQUEST_CREDENTIAL_SAVE );
        } catch( IntentSender.SendIntentException e ) {
          e.printStackTrace();
        }
      }
    } );
  }

  private void deleteSmartLockCredential( @NonNull Credential credential ) {
    if( ! mCredentialsApiClient.isConnected() )
      return;

    // The result of the delete is not observed.
    Auth.CredentialsApi.delete( mCredentialsApiClient, credential );
  }

  // =====================================================================================================================
  // "Forgot password" methods

  private void handlePasswordResetRequest() {
    Intent i = new Intent( this, PasswordResetActivity.class );
    // Passes simple mode on so the reset screen matches this one's look.
    i.putExtra( ARGUMENT_SIMPLE_UI_MODE, mIsSimpleMode );
    startActivity( i );
  }

  // =====================================================================================================================
  // "Register" methods

  private void handleRegister() {
    ( (TextView) findViewById( R.id.register ) ).setVisibility( View.VISIBLE );
    // When configured, the register button is retargeted to open the suggested team registration.
    if( ResourceHelper.getConfigurableBooleanResource( this, R.bool.open_team_directly_on_register ) )
      showSuggestedTeamRegistrationDirectly();
  }

  private void showSuggestedTeamRegistrationDirectly() {
    TextView button = findViewById( R.id.register );
    // Replaces both the label and the click action of the register button.
    button.setText( R.string.login_register_button );
    button.setOnClickListener( ( view ) -> StaticRedirectsHelper.openSuggestedTeamRegistration( this ) );
  }
}
