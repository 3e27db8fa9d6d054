/*
 * Serves as the shared base for driver dashboard screens. It turns incoming app links, scanned QR
 * codes and push-notification intent extras into the matching screen: booking details, carpool
 * details, my bookings, account, create booking or a browser tab. It usually switches the selected
 * team on the Api singleton first. It also runs the horizontal active-bookings carousel, where
 * freshly fetched bookings are merged with cached ones before being stored offline, and it checks
 * user notifications, PIN creation and the app version. Subclasses supply the hooks for app-link
 * start and finish, notification results, refresh state and static-link team selection.
 * setupBookingsLayout must run before setActiveBookings or updateCurrentBooking, and
 * setupQrCodeLayout before changeQrCodeButtonVisibility has any effect.
 */
package de.torralix.fleetbutler.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.adapter.ActiveBookingsAdapter;
import de.torralix.fleetbutler.api.BasicCallback;
import de.torralix.fleetbutler.damage.DamageHandlerHelper;
import de.torralix.fleetbutler.helper.AccountHelper;
import de.torralix.fleetbutler.helper.AcknowledgementHelper;
import de.torralix.fleetbutler.helper.AppLinksHelper;
import de.torralix.fleetbutler.helper.AppUpdateHelper;
import de.torralix.fleetbutler.helper.AppUserNotificationHelper;
import de.torralix.fleetbutler.helper.AppUserNotificationHelper.LocalAppUserNotification;
import de.torralix.fleetbutler.helper.BookingActionHelper;
import de.torralix.fleetbutler.helper.BookingActionHelper.BookingActionListener;
import de.torralix.fleetbutler.helper.BookingHelper;
import de.torralix.fleetbutler.helper.CalendarHelper;
import de.torralix.fleetbutler.helper.ErrorHelper;
import de.torralix.fleetbutler.helper.OnBoardingHelper;
import de.torralix.fleetbutler.helper.PrintHelper;
import de.torralix.fleetbutler.helper.TeamHelper;
import de.torralix.fleetbutler.helper.TeamHelper.TeamChangeListener;
import de.torralix.fleetbutler.helper.UserNotificationsHelper;
import de.torralix.fleetbutler.helper.UserPinHelper;
import de.torralix.fleetbutler.helper.WebRoutesHelper;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.AppUserNotification;
import de.torralix.fleetbutler_sdk.models.AppUserNotificationResponse;
import de.torralix.fleetbutler_sdk.models.AppVersionResponse;
import de.torralix.fleetbutler_sdk.models.Booking;
import de.torralix.fleetbutler_sdk.models.BookingsResponse;
import de.torralix.fleetbutler_sdk.models.Car;
import de.torralix.fleetbutler_sdk.models.Carpool;
import de.torralix.fleetbutler_sdk.models.EnumAppUpdateAction;
import de.torralix.fleetbutler_sdk.models.EnumAppUserNotificationName;
import de.torralix.fleetbutler_sdk.models.EnumOperatingSystem;
import de.torralix.fleetbutler_sdk.models.Team;

import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import org.json.JSONObject;

import static de.torralix.fleetbutler.extensions.ActivityExtensionKt.adjustToolbarMarginForNotch;
import static de.torralix.fleetbutler.extensions.ActivityExtensionKt.overridePendingTransitionOpen;

public abstract class DriverDashboardActivity extends Hilt_DriverDashboardActivity {
    @Inject DamageHandlerHelper damageHandlerHelper;
    /**
     * Set to true only once the action-required dialog has actually been launched from
     * enrichWithLocalNotifications. If the activity was not resumed at that moment, the flag stays
     * false and the next notification check tries again.
     */
    protected Boolean mIsActionRequiredNotificationsDialogShowedOnce = false;
    protected View mScanQrCodeButton;
    protected ActiveBookingsAdapter mBookingsAdapter;
    private View mBookingsLayout;
    private RecyclerView mBookingsRecyclerView;
    private TextView mBookingsEmptyView;
    private TextView mActiveBookingsTitle;
    /**
     * The team that was selected before showBooking switched to the booking's team. It is restored
     * by resetOriginalTeam when booking details return, and stays null until showBooking runs.
     */
    private Team mOriginalSelectedTeam;
    /**
     * The launcher is registered as a field initializer, so registration happens during
     * construction, before the activity is started, as the Activity Result API requires. A booking
     * is opened only when the result is RESULT_OK and carries an intent; the booking itself is
     * read from the RESULT_BOOKING extra.
     */
    protected ActivityResultLauncher<Intent> mCreateBookingActivityResultLauncher = registerForActivityResult(
                                                                                                      new ActivityResultContracts
                                                                                                              .StartActivityForResult(),
                                                                                                      result -> {
                                                                                                          if ( result.getResultCode() == RESULT_OK ) {
                                                                                                              Intent data = result.getData();
                                                                                                              if ( data != null ) {
                                                                                                                  onBooked(data.getParcelableExtra("RESULT_BOOKING"));
                                                                                                              }
                                                                                                          }
                                                                                                      });
    /**
     * Unlike the other launchers, this one is assigned in onCreate. Any launch from
     * enrichWithLocalNotifications therefore relies on onCreate having already run.
     */
    private ActivityResultLauncher<Intent> mActionRequiredActivityResultLauncher;
    /**
     * Any result from booking details, whatever its code, restores the team saved by showBooking.
     */
    private final ActivityResultLauncher<Intent> mBookingActivityResultLauncher = registerForActivityResult(
                                                                                                      new ActivityResultContracts
                                                                                                              .StartActivityForResult(),
                                                                                                      result -> resetOriginalTeam());
    /**
     * A scanned QR code comes back as a URL string and is fed into handleAppLinks. A scan is
     * therefore handled exactly like an incoming app link.
     */
    private final ActivityResultLauncher<Intent> mImageCaptureActivityResultLauncher = registerForActivityResult(
                                                                                                      new ActivityResultContracts
                                                                                                              .StartActivityForResult(),
                                                                                                      result -> {
                                                                                                          if ( result.getResultCode() == RESULT_OK ) {
                                                                                                              Intent data = result.getData();
                                                                                                              if ( data != null ) {
                                                                                                                  String scannedQrCodeUrl = data.getStringExtra("ARGUMENT_SCANNED_QR_CODE");
                                                                                                                  if ( scannedQrCodeUrl != null ) {
                                                                                                                      handleAppLinks(Uri.parse(scannedQrCodeUrl));
                                                                                                                  }
                                                                                                              }
                                                                                                          }
                                                                                                      });
    /**
     * Only result code 55 is treated as a finished booking from the live map, and it then opens
     * booking details like a normal creation result. Public so other classes can launch the live
     * map through it.
     */
    public final ActivityResultLauncher<Intent> mLiveMapActivityResultLauncher = registerForActivityResult(
                                                                                                      new ActivityResultContracts
                                                                                                              .StartActivityForResult(),
                                                                                                      result -> {
                                                                                                          if ( result.getResultCode() == 55 ) {
                                                                                                              Intent data = result.getData();
                                                                                                              if ( data != null ) {
                                                                                                                  onBooked(data.getParcelableExtra("RESULT_BOOKING"));
                                                                                                              }
                                                                                                          }
                                                                                                      });
    /**
     * Every other result code from the message center is ignored.
     */
    private final ActivityResultLauncher<Intent> mAppUserNotificationsActivityResultLauncher = registerForActivityResult(
                                                                                                      new ActivityResultContracts
                                                                                                              .StartActivityForResult(),
                                                                                                      result -> {
                                                                                                          if ( result.getResultCode() == 11 ) {
                                                                                                              //Create pin view is requested by user. So it is allowed to show even if it has been shown before
                                                                                                              handleShowingCreatePinView(true);
                                                                                                          }
                                                                                                      });

    /**
     * Subclass hook that closes whatever handleAppLinks began. The paths below call it on each
     * early exit of the link, booking-action and create-booking flows.
     */
    protected abstract void onAppLinksHandlingFinished();
    protected abstract void onAppLinksHandlingStarted();

    /**
     * Parses the link type and returns early for a null URI, an unknown type, or any type other
     * than QR_CODE and DEEP_LINK. QR_CODE has no break, so after the QR code actions are
     * dispatched it continues into the DEEP_LINK steps. Those steps signal the start, then either
     * handle the notification embedded in the link or finish at once when the link carries none.
     */
    @Override
    protected void handleAppLinks(Uri appLinksData) {
        if ( appLinksData == null ) {
            return;
        }
        AppLinksHelper.EnumAppLinksType appLinksType = AppLinksHelper.getAppLinksType(appLinksData);
        if ( appLinksType == null ) {
            return;
        }
        switch ( appLinksType ) {
            case QR_CODE:
                BookingActionHelper
                        .handleQrCodeActions(this, appLinksData, getBookingActionListener());
            case DEEP_LINK:
                break;
            default:
                return;
        }
        onAppLinksHandlingStarted();
        AppUserNotification appUserNotification = AppLinksHelper.getAppUserNotificationFromAppLink(appLinksData);
        if ( appUserNotification != null ) {
            handleStaticLinkNotification(appUserNotification, appLinksData);
        } else {
            onAppLinksHandlingFinished();
        }
    }

    /**
     * Routes the push payload by its "action" extra. Payment failures open their internal URL only
     * when it is non-empty. Driver-log reminders open my bookings, booking lifecycle actions open
     * that booking, and the three license cases all open the account screen. The carpool guest
     * status change is deliberately a no-op. Unknown or missing actions fall back to the generic
     * booking/carpool id lookup.
     */
    @Override
    protected void handleBackgroundNotification() {
        String action = getIntent().getStringExtra("action");
        if ( action != null ) {
            switch ( action ) {
                case "notify_failed_payment":
                    String internalUrl = getIntent().getStringExtra("internal_url");
                    if ( !TextUtils.isEmpty(internalUrl) ) {
                        openFailedPaymentNotification(internalUrl);
                    }
                    break;
                case "incomplete_drivers_logs":
                    openMyBookingsNotification(action);
                    break;
                case "booking_with_insufficient_fuel_level_ends_soon":
                case "booking_is_finishing":
                case "booking_ends_soon":
                case "booking_cancelled":
                case "booking_created":
                case "booking_finished":
                    openBookingNotification(action);
                    break;
                case "carpooling_user_status_changed_guest":
                    break;
                case "license_check_overdue":
                    openAccountNotification();
                    break;
                case "license_expiration_reminder":
                    openAccountNotification();
                    break;
                case "license_expired":
                    openAccountNotification();
                    break;
                default:
                    handleGenericNotificationCase();
                    break;
            }
        } else {
            handleGenericNotificationCase();
        }
    }
    
    /**
     * A booking_id takes precedence over a carpool_id. With neither extra present, nothing is
     * opened.
     */
    private void handleGenericNotificationCase() {
        String rawBookingId = getIntent().getStringExtra("booking_id");
        String carpoolId = getIntent().getStringExtra("carpool_id");
        if ( rawBookingId != null ) {
            openBookingNotification(null);
        } else if ( carpoolId != null ) {
            openCarpoolNotification();
        }
    }
    
    /**
     * The team_id extra must be a decimal integer string; without it nothing happens. The my
     * bookings screen is only started from the team-changed callback, so if the team switch fails
     * no screen opens.
     */
    private void openMyBookingsNotification(String action) {
        String rawTeamId = getIntent().getStringExtra("team_id");
        if ( rawTeamId == null ) {
            return;
        }
        final int teamId = Integer.parseInt(rawTeamId);
        /*
         * At first the selected team must be changed. Then the "My Bookings"
         * Screen will be opened.
         */
        TeamHelper.changeSelectedTeam(this, teamId, new TeamChangeListener() {
            @Override
            public void teamChanged(Team selectedTeam) {
                onTeamSelected(selectedTeam);
                
                // Open My Bookings, not the booking details
                Intent myBookingsIntent = new Intent(DriverDashboardActivity.this, MyBookingsActivity.class);
                // The only caller passes "incomplete_drivers_logs", so the flag to show open
                // driver logs is set on that path.
                if ( "incomplete_drivers_logs".equals(action) ) {
                    myBookingsIntent.putExtra("argument_show_open_drivers_logs", true);
                }
                startActivity(myBookingsIntent);
            }
            
            @Override
            public void teamChangeFailed() {
             // nothing to do
            }
        });
    }
    
    /**
     * The carpool_id extra is required. The team is switched first only when a team_id is present;
     * otherwise the carpool is fetched under the currently selected team.
     */
    private void  openCarpoolNotification() {
        final String carpoolId = getIntent().getStringExtra("carpool_id");
        String rawTeamId = getIntent().getStringExtra("team_id");
        if ( carpoolId == null ) {
            return;
        }
        
        if ( rawTeamId != null ) {
            TeamHelper.changeSelectedTeam(DriverDashboardActivity.this, Integer.parseInt(rawTeamId), new TeamChangeListener() {
                @Override
                public void teamChanged(Team selectedTeam) {
                    onTeamSelected(selectedTeam);
                    handleCarpoolNotification(carpoolId);
                }

                @Override
                public void teamChangeFailed() {
                    // nothing to do
                }
            });
        } else {
            handleCarpoolNotification(carpoolId);
        }
    }
    
    /**
     * Fetches the carpool and opens its details only on success. The failure side is left to
     * BasicCallback.
     */
    private void handleCarpoolNotification(String carpoolId) {
        Api.getInstance().getCarpool(this, carpoolId, new BasicCallback<Carpool>(this) {
            @Override
            public void success(Carpool carpool) {
                super.success(carpool);
                
                Intent intent = new Intent(DriverDashboardActivity.this, CarpoolDetailsActivity.class);
                intent.putExtra("ARGUMENT_CARPOOL", carpool);
                // REORDER_TO_FRONT brings an already running carpool details activity to the front
                // instead of stacking a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                overridePendingTransitionOpen(DriverDashboardActivity.this, R.anim.slide_from_right, R.anim.hold);
            }
        });
    }
    
    /**
     * Loads the booking by its numeric booking_id extra. If the server call fails, the booking is
     * looked up in the offline active bookings instead, and if no offline booking has that id
     * nothing opens.
     */
    private void openBookingNotification(String action) {
        final String rawBookingId= getIntent().getStringExtra("booking_id");
        if ( rawBookingId == null ) {
            return;
        }
        
        // Finished/Finishing bookings must be removed from quick access, if they still exist
        Api.getInstance().getBooking(this, Integer.parseInt(rawBookingId), new Callback<Booking>() {
            @Override
            public void success(Booking booking) {
                // Only the state check in BookingHelper.isFinished decides whether the local
                // finishing flag for this booking id is dropped.
                if(BookingHelper.isFinished(booking.state)) {
                    BookingHelper.removeIsFinishingBookingState(DriverDashboardActivity.this, booking.id);
                }
                handleBookingNotification(booking);
            }
            
            @Override
            public void failure(Callback.Error e, JSONObject json) {
                
                BookingsResponse bookingsResponse = BookingHelper.getActiveOfflineBookings(DriverDashboardActivity.this);
                
                if(bookingsResponse != null && bookingsResponse.bookings != null) {     
                    for(Booking booking : bookingsResponse.bookings) {
                        // booking.id is an Integer and is unboxed for the comparison, which is why
                        // it is checked for null first.
                        if(booking.id != null && booking.id == Integer.parseInt(rawBookingId)) {
                            handleBookingNotification(booking);
                            break;
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Booking details are opened only after the selected team has become the booking's team. This
     * order makes later screens work against that team. A failed switch opens nothing.
     */
    private void handleBookingNotification(Booking booking) {
        // At first the selected team must be changed.
        TeamHelper.changeSelectedTeam(this, booking.teamId, new TeamChangeListener() {
            @Override
            public void teamChanged(Team selectedTeam) {
                onTeamSelected(selectedTeam);
                openBooking(booking);
            }

            @Override
            public void teamChangeFailed() {
                // nothing to do
            }
        });
    }
    
    /**
     * Same screen as onBooked but overridable by subclasses. Notification-driven openings go
     * through here.
     */
    protected void openBooking(Booking booking) {
        Intent intent = new Intent(this, BookingDetailsActivity.class);
        intent.putExtra("ARGUMENT_BOOKING", booking);
        startActivity(intent);
        overridePendingTransitionOpen(this, R.anim.slide_from_right, R.anim.hold);
    }
    
    /**
     * The account intent comes from AccountHelper. All three license reminders end up here.
     */
    private void openAccountNotification() {
        Intent accountIntent =  AccountHelper.getAccountIntent(this);
        startActivity(accountIntent);
        overridePendingTransitionOpen(this, R.anim.slide_from_right, R.anim.hold);
    }
    
    private void openFailedPaymentNotification(String url) {
        WebRoutesHelper.openUrlInChromeTab(this, url, true, true);
    }
    
    
    /**
     * Launched through mAppUserNotificationsActivityResultLauncher so that result code 11 can
     * bring up the PIN creation view afterwards.
     */
    protected void showMessageCenter() {
        Intent intent = new Intent(this,AppUserNotificationsActivity.class);
        mAppUserNotificationsActivityResultLauncher.launch(intent);
        overridePendingTransitionOpen(this, R.anim.slide_from_bottom, R.anim.hold);
    }
    
    protected void onRecommendedCar(Car car) {
        onRecommendedCar(car, null);
    }
    
    /**
     * A null car does nothing. The team may be null when called through the single-argument
     * overload. Cost center and customer reference are offered only when the team is not
     * restricted to private bookings and the matching feature is on. For example, with only
     * private bookings possible both flags are false regardless of the features.
     */
    protected void onRecommendedCar(Car car, Team team) {
        if ( car == null ) {
            return;
        }
        Intent intent = new Intent(this, CreateBookingActivity.class);
        intent.putExtra("ARGUMENT_CAR", car);
        intent.putExtra("ARGUMENT_TEAM", team);
        intent.putExtra("ARGUMENT_IS_PRIVATE", TeamHelper.isDefaultModePrivate());
        intent.putExtra("ARGUMENT_WITH_COST_CENTER", !TeamHelper.onlyPrivateBookingsPossible() && TeamHelper.featureCostCenters());
        intent.putExtra("ARGUMENT_WITH_CUSTOMER_REFERENCE", !TeamHelper.onlyPrivateBookingsPossible() && TeamHelper.featureCustomerReference());
        intent.putExtra("ARGUMENT_FROM", car.availableFrom);
        // The requested period starts at the car's availableFrom and ends at whatever
        // CalendarHelper derives from that same start.
        intent.putExtra("ARGUMENT_UNTIL", CalendarHelper.getSuitableRecommendedCarAvailableUntil(car.availableFrom));
        mCreateBookingActivityResultLauncher.launch(intent);
        overridePendingTransitionOpen(this, R.anim.slide_from_right, R.anim.hold);
    }
    
    /**
     * Called from the create-booking launcher and from the live map launcher with result code 55.
     */
    private void onBooked(Booking booking) {
        // Open Booking Details
        Intent intent = new Intent(this, BookingDetailsActivity.class);
        intent.putExtra("ARGUMENT_BOOKING", booking);
        startActivity(intent);
        overridePendingTransitionOpen(this, R.anim.slide_from_right, R.anim.hold);
    }

    /**
     * Must run before changeQrCodeButtonVisibility, which skips silently while the button field is
     * still null.
     */
    protected void setupQrCodeLayout() {
        mScanQrCodeButton = findViewById(R.id.scan_qr_code);
        mScanQrCodeButton.setOnClickListener(v -> showQrCodeReader());
    }
    
    /**
     * The button is visible only when the caller asks for it and the team has QR code vehicle
     * search enabled; in every other case it is GONE rather than INVISIBLE, so it takes no space.
     */
    protected void changeQrCodeButtonVisibility(Boolean isVisible) {
        if ( mScanQrCodeButton != null ) {
            mScanQrCodeButton.setVisibility(isVisible && TeamHelper.featureQrCodeVehicleSearch() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Binds the views that setActiveBookings dereferences without null checks, so it must run
     * first. Nested scrolling is turned off so an enclosing scroll container handles vertical
     * scrolling. The pager snap helper makes the horizontal list settle on one booking at a time.
     */
    protected void setupBookingsLayout() {
        mBookingsLayout = findViewById(R.id.bookings_layout);
        mBookingsEmptyView = (TextView)findViewById(R.id.bookings_empty);
        mBookingsRecyclerView = (RecyclerView)findViewById(R.id.list_bookings);
        mBookingsRecyclerView.setNestedScrollingEnabled(false);
        new PagerSnapHelper().attachToRecyclerView(mBookingsRecyclerView);
        mActiveBookingsTitle = (TextView)findViewById(R.id.title_bookings);
    }

    /**
     * First shows the offline active bookings without forcing the layout visible, then decides
     * whether to reload. A background refresh always reloads. Otherwise, if the offline bookings
     * were marked dirty under five seconds ago, the reload is skipped and only the refresh
     * indicator is stopped. A missing dirty timestamp also leads to a reload.
     */
    protected void updateCurrentBooking(boolean backgroundRefresh) {
        setActiveBookings(BookingHelper.getActiveOfflineBookings(this), false);

        Calendar lastBookingUpdateTime = BookingHelper.getOfflineBookingsDirtySince();
        boolean cachedBookingsAvailable = !backgroundRefresh &&
                                          ( lastBookingUpdateTime != null );

        if ( cachedBookingsAvailable ) {
            // Cloned so that adding five seconds does not move the Calendar returned by
            // BookingHelper. For example, dirty since 10:00:00 and now 10:00:03 is before
            // 10:00:05, so the refresh is skipped.
            Calendar maxCacheTime = (Calendar) lastBookingUpdateTime.clone();
            // Skip the refresh if the offline bookings became dirty less than 5 seconds ago
            maxCacheTime.add(Calendar.SECOND, 5);
            Calendar currentTime = Calendar.getInstance();
            if ( currentTime.before(maxCacheTime) ) {
                setRefreshing(false);
                return;
            }
        }
        // Passing null with the force flag keeps the layout visible and builds a fresh adapter,
        // which does the loading.
        setActiveBookings(null, true);
    }

    /**
     * The bookings layout is shown when forced, or when the response has a non-empty booking list;
     * otherwise it is hidden and nothing else happens. Each visible call replaces mBookingsAdapter
     * with a new adapter and registers all listeners again.
     */
    protected void setActiveBookings(BookingsResponse activeBookings, boolean showProgressIfForced) {
        boolean hasActiveBookings = ( activeBookings != null ) &&
                                    ( activeBookings.bookings != null ),
                bookingsAvailable = showProgressIfForced ||
                                  ( hasActiveBookings && !activeBookings.bookings.isEmpty() );
        mBookingsLayout.setVisibility(bookingsAvailable ? View.VISIBLE : View.GONE);
        if ( !bookingsAvailable ) {
            // Nothing to do here
            return;
        }
        // On the station-based map dashboard the section title is hidden, and the adapter is told
        // it runs in map mode.
        boolean isMapDashboard = this instanceof StationBasedMapDashboardActivity;

        mBookingsRecyclerView.setVisibility(View.VISIBLE);
        mActiveBookingsTitle.setVisibility((isMapDashboard) ? View.GONE : View.VISIBLE);
        // Each card is 90 percent of the display width. Multiplying before dividing keeps integer
        // precision, for example 1080 * 90 / 100 = 972.
        int bookingsWidth = PrintHelper.getDisplayWidth(this, false) * 90 / 100;
        mBookingsAdapter = new ActiveBookingsAdapter(bookingsWidth, mActiveBookingsTitle, isMapDashboard);
        // Both the start and the show buttons lead to the same team-switching booking details
        // flow.
        mBookingsAdapter.setOnBookingActionButtonClickListener(new ActiveBookingsAdapter.OnBookingActionButtonClickListener() {
            @Override
            public void onStartBookingClicked(Booking booking) {
                showBooking(booking);
            }

            @Override
            public void onShowBookingClicked(Booking booking) {
                showBooking(booking);
            }
        });
        // Runs when the adapter has fetched bookings. Each finished booking has its local
        // finishing flag cleared. Where a cached booking with the same id carries a newer car
        // state, the cached booking replaces the fetched one at the same position. The merged list
        // then becomes the new offline bookings and drives the damage sync.
        mBookingsAdapter.setOnActiveBookingsLoadedListener(fetchedBookings -> {
            BookingsResponse cachedBookings = BookingHelper.getActiveOfflineBookings(this);

            if ( fetchedBookings.bookings != null ) {
                for ( Booking fetchedBooking : fetchedBookings.bookings ) {
                    // indexOf gives the slot that set later overwrites, so the list keeps its
                    // length and order.
                    int bookingPosition = fetchedBookings.bookings.indexOf(fetchedBooking);
                    if ( BookingHelper.isFinished(fetchedBooking.state) ) {
                        BookingHelper.removeIsFinishingBookingState(this, fetchedBooking.id);
                    }
                    if ( ( cachedBookings != null ) && ( cachedBookings.bookings != null ) ) {
                        for ( Booking cachedBooking : cachedBookings.bookings ) {
                            if ( Objects.equals(cachedBooking.id, fetchedBooking.id) ) {
                                if ( ( cachedBooking.carState != null ) &&
                                     ( cachedBooking.carState.updatedAt != null ) ) {
                                    // The cached booking wins when the fetched car state or its
                                    // timestamp is missing, or when the cached timestamp is
                                    // strictly later. For example, cached 10:05 against fetched
                                    // 10:03 keeps the cached one, while equal times keep the
                                    // fetched one.
                                    if ( ( fetchedBooking.carState == null ) ||
                                         ( fetchedBooking.carState.updatedAt == null ) ||
                                         ( cachedBooking.carState.updatedAt.getTimeInMillis() >
                                           fetchedBooking.carState.updatedAt.getTimeInMillis() ) ) {
                                        // The cached booking status is more up to date, so it will be used
                                        fetchedBookings.bookings.set(bookingPosition, cachedBooking);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Chosen after the merge so that damage syncing sees the car state that was kept.
            Booking activeBooking = BookingHelper.getMostSignificantBooking(fetchedBookings);
            BookingHelper.setOfflineBookings(this, fetchedBookings);

            // Update active damages if supported by current car type
            damageHandlerHelper.setOfflineDamagesFromRemoteIfSupported(this, activeBooking);
        });
        mBookingsRecyclerView.setAdapter(mBookingsAdapter);
        // The adapter installs its own horizontal linear layout manager together with the scroll
        // listener.
        mBookingsAdapter.applyScrollListener(this.mBookingsRecyclerView, new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mBookingsAdapter.applyEmptyState(mBookingsRecyclerView, mBookingsEmptyView);
        mBookingsAdapter.setOnItemClickListener((view, booking) -> {
            showBooking(booking);
        });
        // After each page load the app version check runs, told whether any active booking exists.
        // This lets AppUpdateHelper take a running booking into account.
        mBookingsAdapter.setOnPageLoadedListener((bookings, response) -> {
            boolean isActiveBookingAvailable = ( bookings != null ) && !bookings.isEmpty();
            checkAppVersion(isActiveBookingAvailable, false);
        });
    }

    /**
     * The current team is saved before switching, because the booking details launcher restores it
     * on return. The two trailing flags are passed as given to TeamHelper. A failed switch opens
     * nothing, but the saved team is still kept.
     */
    private void showBooking(Booking booking) {
        // Save original team to restore it when the booking details are closed
        mOriginalSelectedTeam = Api.getInstance().getSelectedTeam();
        TeamHelper.changeSelectedTeam(this, booking.teamId, new TeamChangeListener() {
            @Override
            public void teamChanged(Team selectedTeam) {
                Intent intent = new Intent(DriverDashboardActivity.this,
                                                  BookingDetailsActivity.class);
                intent.putExtra("ARGUMENT_BOOKING", booking);
                mBookingActivityResultLauncher.launch(intent);
                overridePendingTransitionOpen(DriverDashboardActivity.this, R.anim.slide_from_right, R.anim.hold);
            }
            
            @Override
            public void teamChangeFailed() {
                // nothing to do
            }
        }, true, true);
    }

    /**
     * The capture screen is started with QR scanning enabled and explanatory texts. The scanned
     * URL comes back through mImageCaptureActivityResultLauncher.
     */
    protected void showQrCodeReader() {
        Intent intent = new Intent(this, ImageCaptureActivity.class);
        intent.putExtra("info_text", getString(R.string.fast_booking_qrcode_reader_info_text));
        intent.putExtra("ARGUMENT_CAMERA_PERMISSION_TEXT", getString(R.string.camera_permission_qr_code_scanner_info_text));
        intent.putExtra("feature_qr_code_scan", true);
        mImageCaptureActivityResultLauncher.launch(intent);
    }

    /**
     * Both success and failure go on to enriching. After a failed request the local notifications
     * are still merged into an empty response.
     */
    protected void checkAppUserNotifications() {
        Api.getInstance().getAppUserNotifications(this, new BasicCallback<AppUserNotificationResponse>(this) {
            @Override
            public void success(AppUserNotificationResponse fetchedResponse) {
                super.success(fetchedResponse);
                enrichWithLocalNotifications(fetchedResponse);
            }

            @Override
            public void failure(Callback.Error e, JSONObject content) {
                super.failure(e, content);

                enrichWithLocalNotifications(null);
            }
        });
    }

    /**
     * A null response is replaced by an empty one so that AppUserNotificationHelper always
     * receives an object to add local notifications to.
     */
    protected void enrichWithLocalNotifications(@Nullable AppUserNotificationResponse fetchedUserNotifications) {
        fetchedUserNotifications = (fetchedUserNotifications != null)
                                   ? fetchedUserNotifications
                                   : new AppUserNotificationResponse();
        AppUserNotificationHelper.addLocalNotificationsIfNeeded(this, fetchedUserNotifications, new AppUserNotificationHelper.OnEnrichRemoteNotificationsListener() {
            @Override
            public void onEnrichingIsDone(List<AppUserNotification> userNotifications) {
                List<AppUserNotification> actionRequiredNotifications = UserNotificationsHelper.getActionRequiredNotificationsOnly(userNotifications);
                // The action-required dialog opens at most once per activity instance, and only
                // while the activity is at least RESUMED. Launching from a paused or stopped state
                // is avoided, and the attempt repeats on the next check. The full notification
                // list is delivered to the subclass in either case.
                if ( !actionRequiredNotifications.isEmpty() && !mIsActionRequiredNotificationsDialogShowedOnce ) {
                    if ( getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED) ) {
                        Intent intent = new Intent(DriverDashboardActivity.this, ActionRequiredDialogActivity.class);
                        intent.putExtra("ARGUMENT_NUMBER_OF_ACTIONS", actionRequiredNotifications.size());
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        mActionRequiredActivityResultLauncher.launch(intent);
                        overridePendingTransitionOpen(DriverDashboardActivity.this, android.R.anim.fade_in, R.anim.hold);
                        mIsActionRequiredNotificationsDialogShowedOnce = true;
                    }
                }
                onReceivedAppUserNotifications(userNotifications);
            }

            @Override
            public void onNoNotificationsInHand() {
                onReceivedEmptyAppUserNotifications();
            }
        });
    }

    protected abstract void onReceivedAppUserNotifications(List<AppUserNotification> userNotifications);
    protected abstract void onReceivedEmptyAppUserNotifications();

    /**
     * A local CREATE_PIN notification forces the PIN view even if it was shown before, and other
     * local types do nothing. A remote notification is first offered to AppUserNotificationHelper.
     * Only when that returns false is its URL opened in a browser tab, with the two flags set for
     * non-custom notifications and cleared for custom ones.
     */
    protected void handleAppUserNotificationClicked(AppUserNotification userNotification) {
        if ( userNotification instanceof AppUserNotificationHelper.LocalAppUserNotification ) {
            if ( ((LocalAppUserNotification) userNotification).localType == AppUserNotificationHelper.EnumLocalAppUserNotificationType.CREATE_PIN ) {
                handleShowingCreatePinView(true);
                return;
            }
        } else if ( !AppUserNotificationHelper.openUserNotification(this, userNotification) ) {
            if ( UserNotificationsHelper.isCustomNotification(userNotification) ) {
                WebRoutesHelper.openUrlInChromeTab(this, userNotification.url, false, false);
            } else {
                WebRoutesHelper.openUrlInChromeTab(this, userNotification.url, true, true);
            }
        }
    }

    /**
     * Dispatches the notification decoded from a deep link. A booking action needs its id, which
     * is passed on as a string. Every other name, and a booking action without an id, ends the
     * link handling immediately.
     */
    private void handleStaticLinkNotification(@NonNull AppUserNotification appUserNotification, Uri staticLinkData) {
        if ( appUserNotification.name == EnumAppUserNotificationName.ACTION_CREATE_BOOKING ) {
            handleCreateBookingNotification(appUserNotification, staticLinkData);
        } else if ( appUserNotification.name == EnumAppUserNotificationName.BOOKING_ACTION ) {
            if ( ( appUserNotification.bookingAction != null ) && ( appUserNotification.bookingAction.id != null ) ) {
                BookingActionHelper.handleBookingAction(this, Integer.toString(appUserNotification.bookingAction.id), getBookingActionListener());
            } else {
                onAppLinksHandlingFinished();
            }
        } else {
            onAppLinksHandlingFinished();
        }
    }
    
    /**
     * A new listener is created per call. It maps the booking-action lifecycle onto the subclass
     * start and finish hooks. The success dialog and the error message are shown only when their
     * text is non-empty, and always after the finish hook has run.
     */
    private BookingActionListener getBookingActionListener() {
        return new BookingActionListener() {
            
            @Override
            public void onReceivedCreateBookingNotification(AppUserNotification createBookingAction, Uri appLinksUri) {
                // A create-booking request without a link URI is dropped, and this path does not
                // call the finish hook.
                if ( appLinksUri != null ) {
                    handleCreateBookingNotification(createBookingAction, appLinksUri);
                }
            }
            
            @Override
            public void onBookingActionHandlingStarted() {
                onAppLinksHandlingStarted();
            }
            
            @Override
            public void onBookingActionHandlingFinished(String acknowledgement) {
                onAppLinksHandlingFinished();
                if ( ( acknowledgement != null ) && !TextUtils.isEmpty(acknowledgement) ) {
                    AcknowledgementHelper.showSuccessDialog(DriverDashboardActivity.this, acknowledgement, null);
                }
            }
            
            @Override
            public void onBookingActionHandlingFailed(String errorMessage) {
                onAppLinksHandlingFinished();
                if ( ( errorMessage != null ) && !TextUtils.isEmpty(errorMessage) ) {
                    ErrorHelper.showError(DriverDashboardActivity.this, errorMessage);
                }
            }
        };
    }

    /**
     * Requires both a team id and a car id; otherwise the link handling ends. If the link's team
     * is already selected, the booking screen opens directly with no team switch. Otherwise the
     * team is switched and the subclass continues through onTeamSelectedForStaticLink.
     */
    private void handleCreateBookingNotification(AppUserNotification appUserNotification, final Uri staticLinkData) {
        if ( ( appUserNotification == null ) ||
             ( appUserNotification.teamId == null ) ||
             ( appUserNotification.carId == null )) {
            onAppLinksHandlingFinished();
            return;
        }

        Team selectedTeam = Api.getInstance().getSelectedTeam();
        if ( ( selectedTeam != null ) &&
             ( selectedTeam.id != null ) && selectedTeam.id.equals(appUserNotification.teamId) ) {
            openCreateBooking(appUserNotification.carId, selectedTeam);
            return;
        }
        TeamHelper.changeSelectedTeam(this, appUserNotification.teamId, new TeamChangeListener() {
            @Override
            public void teamChanged(Team selectedTeam) {
                onTeamSelectedForStaticLink(selectedTeam, staticLinkData);
            }

            @Override
            public void teamChangeFailed() {
                // When switching to the link's team fails, the notification URL, if any, is opened
                // on the UI thread as a fallback, and link handling is closed in either case.
                if ( !TextUtils.isEmpty(appUserNotification.url) ) {
                    runOnUiThread(() -> WebRoutesHelper.openUrlInChromeTab(DriverDashboardActivity.this, appUserNotification.url, true, true));
                }
                onAppLinksHandlingFinished();
            }
        }, true, false);
    }

    abstract void onTeamSelectedForStaticLink(Team selectedTeam, final Uri staticLinkData);

    /**
     * Loads the car, including unavailable cars and its next available slot, so the booking can be
     * prefilled from car.availableFrom. The finish hook is called from finished(), separate from
     * success, which hands the car and team to onRecommendedCar.
     */
    protected void openCreateBooking(Integer carId, Team team) {
        if ( carId == null ) {
            onAppLinksHandlingFinished();
            return;
        }
        Api.ParamsForGetCarBuilder paramsForGetCar = new Api.ParamsForGetCarBuilder();
        paramsForGetCar.setIncludeNextAvailableSlot(true);
        paramsForGetCar.setIncludeUnavailableCars(true);

        Api.getInstance().getCar(DriverDashboardActivity.this, carId, paramsForGetCar, new BasicCallback<Car>(this) {
            @Override
            public void success(Car car) {
                super.success(car);
                onRecommendedCar(car, team);
            }

            @Override
            public void finished() {
                super.finished();
                onAppLinksHandlingFinished();
            }
        });
    }

    protected abstract void setRefreshing(boolean refreshing);

    /**
     * Does nothing unless UserPinHelper says a PIN is still needed. Without the force flag, the
     * view appears only while OnBoardingHelper reports it has not been shown yet. The forced calls
     * come from the message center result and from the local CREATE_PIN notification.
     */
    protected void handleShowingCreatePinView(boolean isCreatePinViewRequestedForcefully) {
        if (UserPinHelper.isPinCreationNeeded(this)) {
            if (!OnBoardingHelper.getCreatePinViewShowedStatus(this)
                    || isCreatePinViewRequestedForcefully) {
                Intent intent = new Intent(this, UserPinActivity.class);
                startActivity(intent);
                overridePendingTransitionOpen(this, R.anim.slide_from_bottom, R.anim.hold);
            }
        }
    }

    /**
     * Uses the version endpoint only for its custom URL. The update screen is never shown on this
     * path.
     */
    protected void checkCustomUrlFromServer() {
        checkAppVersion(false, true);
    }

    /**
     * Sends the platform and a fixed version value to the server. In custom-URL mode, only an
     * OPEN_DIRECTLY recommendation opens the returned URL. Otherwise the update screen opens when
     * AppUpdateHelper agrees, given whether a booking is active and the recommended action. The
     * shown date is recorded before launching, so AppUpdateHelper can take it into account on
     * later checks. Failures are left to BasicCallback.
     */
    protected void checkAppVersion(boolean isCurrentBookingAvailable, boolean justCheckCustomUrl) {
        Api.ParamsForGetCurrentAppVersionBuilder paramsForGetCurrentAppVersion = new Api.ParamsForGetCurrentAppVersionBuilder();
        paramsForGetCurrentAppVersion.setOs(EnumOperatingSystem.ANDROID);
        paramsForGetCurrentAppVersion.setVersion(String.valueOf(101032));
        Api.getInstance().getCurrentAppVersion(this, paramsForGetCurrentAppVersion, new BasicCallback<AppVersionResponse>(this) {
            @Override
            public void success(AppVersionResponse appVersionResponse) {
                // Custom URL from server is opened immediately
                if ( justCheckCustomUrl && ( appVersionResponse.recommendedAction == EnumAppUpdateAction.OPEN_DIRECTLY ) ) {
                    WebRoutesHelper.openUrlInChromeTab(DriverDashboardActivity.this, appVersionResponse.appUpdateUrl, false, false);
                } else if ( !justCheckCustomUrl && AppUpdateHelper.shouldShowAppUpdateScreen(DriverDashboardActivity.this, isCurrentBookingAvailable,
                                                                                                           appVersionResponse.recommendedAction) ) {
                    AppUpdateHelper.setLastAppUpdateScreenShownDate(DriverDashboardActivity.this);
                    Intent intent = new Intent(DriverDashboardActivity.this, AppUpdateActivity.class);
                    intent.putExtra("ARGUMENT_APP_VERSION", appVersionResponse);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    overridePendingTransitionOpen(DriverDashboardActivity.this, android.R.anim.fade_in, R.anim.hold);
                }
            }
        });
    }

    /**
     * Opens search options with a period from now to the suitable end derived by CalendarHelper,
     * the team's private default and allowed booking kinds, and a planned distance of zero.
     */
    protected void onSearchOptions() {
        Calendar from = Calendar.getInstance();
        Calendar until = CalendarHelper.getSuitableRecommendedCarAvailableUntil(from);
        Intent intent = new Intent(this, SearchOptionsActivity.class);
        intent.putExtra("ARGUMENT_FROM_DATE", from);
        intent.putExtra("ARGUMENT_UNTIL_DATE", until);
        intent.putExtra("ARGUMENT_IS_PRIVATE", TeamHelper.isDefaultModePrivate());
        intent.putExtra("ARGUMENT_COMMERCIAL_ALLOWED", TeamHelper.featureCommercialBookings());
        intent.putExtra("ARGUMENT_PRIVATE_ALLOWED", TeamHelper.featurePrivateBookings());
        intent.putExtra("ARGUMENT_PLANNED_DISTANCE", 0);
        startActivity(intent);
        overridePendingTransitionOpen(this, R.anim.slide_from_bottom, R.anim.hold);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here, inside onCreate, which still precedes the STARTED state that the
        // Activity Result API requires for registration. Result code 10 from the action-required
        // dialog opens the message center; other codes do nothing.
        mActionRequiredActivityResultLauncher = registerForActivityResult(
                                                                                                      new ActivityResultContracts
                                                                                                              .StartActivityForResult(),
                                                                                                      result -> {
                                                                                                          if ( result.getResultCode() == 10 ) {
                                                                                                              showMessageCenter();
                                                                                                          }
                                                                                                      });
        // Checked on every creation, without forcing, so the PIN view appears automatically only
        // while it is still needed and not yet shown.
        handleShowingCreatePinView(false);
    }

    @Override
    protected void onLocationPermissionDenied() {
        // No action needed
    }

    @Override
    protected void onLocationPermissionGranted() {
        // No action needed
    }

    /**
     * The notch adjustment runs here because the window is attached at this point.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        handleFriendsReferralVisibility();
        adjustToolbarMarginForNotch(getWindow(), findViewById(R.id.toolbar_layout));
    }

    /**
     * Does nothing until showBooking has saved a team. The saved team is not cleared afterwards,
     * so later returns restore the same team again.
     */
    private void resetOriginalTeam() {
        if ( mOriginalSelectedTeam == null ) {
            return;
        }
        Api.getInstance().setSelectedTeam(this, mOriginalSelectedTeam);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
