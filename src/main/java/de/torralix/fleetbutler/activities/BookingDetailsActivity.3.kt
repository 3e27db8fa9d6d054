package de.torralix.fleetbutler.activities

import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import dagger.hilt.android.AndroidEntryPoint
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.databinding.ActivityBookingDetailsBinding
import de.torralix.fleetbutler.events.Event
import de.torralix.fleetbutler.events.GeneralEvent
import de.torralix.fleetbutler.helper.CustomGraphicsProvider
import de.torralix.fleetbutler.helper.LocationManagerHelper
import de.torralix.fleetbutler.helper.MapHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.UserPinHelper
import de.torralix.fleetbutler.helper.VehicleConnectionHelper
import de.torralix.fleetbutler.viewmodels.BookingViewModel
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.EnumLocationKind
import de.torralix.fleetbutler_sdk.models.EnumVehicleType

@AndroidEntryPoint
class BookingDetailsActivity : BaseActivity(), BaseActivity.ConfirmationErrorListener,
    VehicleConnectionHelper.VehicleConnectionListener {

    companion object

    private var calculatedMarginTop: Int? = null
    private lateinit var binding: ActivityBookingDetailsBinding
    private var googleMap: GoogleMap? = null
    private var parkingAreaCircle: Circle? = null
    private var parkingAreaPolygon: Polygon? = null
    private var vehicleMarker: Marker? = null

    // region BookingData general events
    internal fun handleGeneralEvents(event: Event<out GeneralEvent>) {
        // Loading errors and completion both hide the progress indicator; errors are then passed
        // to the remote error handler.
        when (val content = event.content) {
            is GeneralEvent.LoadingDataError -> {
                dismissGlobalProgress()
                errorsHandler.handleRemoteError(content.remoteErrorWrapper)
            }
            is GeneralEvent.LoadingDataFinished -> {
                dismissGlobalProgress()
            }
            is GeneralEvent.LoadingDataInProgress -> {
                showGlobalProgress()
            }
        }
    }
    // endregion
    // region BookingData Map
    private fun handleMapLayout(
        booking: Booking?,
        bookingLocationState: BookingViewModel.EnumBookingLocationState
    ) {
        // A null booking leaves all map views as they were.
        if (booking != null) {
            // The map stays hidden until updateMap decides what to show
            binding.map.visibility = View.GONE
            // With NO_LOCATION the map stays hidden and is never initialised.
            if (bookingLocationState != BookingViewModel.EnumBookingLocationState.NO_LOCATION) {
                if (googleMap == null) {
                    binding.map.getMapAsync { map ->
                        googleMap = map
                        // Top padding falls back to 24 dp when no margin has been calculated yet.
                        googleMap?.setPadding(
                            0, calculatedMarginTop ?: PrintHelper.dpToPx(24), 0, 0
                        )
                        // The map is a static preview; gestures and the toolbar are disabled so
                        // taps reach the click listener instead.
                        googleMap?.uiSettings?.setAllGesturesEnabled(false)
                        googleMap?.uiSettings?.isMapToolbarEnabled = false
                        MapHelper.setStyleOnMap(this@BookingDetailsActivity, googleMap, R.raw.map_style_json_colored)
                        updateMap(booking, bookingLocationState)
                    }
                } else {
                    updateMap(booking, bookingLocationState)
                }
                googleMap?.setOnMapClickListener {
                    handleShowVehicleLocationEvent()
                }
            }
        }
    }

    private fun updateMap(
        booking: Booking,
        bookingLocationState: BookingViewModel.EnumBookingLocationState
    ) {
        when (bookingLocationState) {
            BookingViewModel.EnumBookingLocationState.CURRENT_LOCATION -> {
                showVehicleCurrentLocation(booking)
            }
            BookingViewModel.EnumBookingLocationState.PARKING_AREA -> {
                showParkingArea(booking)
            }
            BookingViewModel.EnumBookingLocationState.NOT_AVAILABLE_LOCATION -> {
                showUnknownLocation(booking)
            }
            else -> {
                binding.map.visibility = View.GONE
            }
        }
    }

    private fun showVehicleCurrentLocation(booking: Booking) {
        // The marker needs both lat and lng to parse; otherwise the map keeps the GONE state set
        // in handleMapLayout.
        booking.car?.location?.lat?.toDouble()?.let { lat ->
            booking.car?.location?.lng?.toDouble()?.let { lng ->
                binding.map.visibility = View.VISIBLE
                binding.grayedOutMapOverlay.visibility = View.GONE
                // Parking-area shapes are removed so only the vehicle marker remains on the map.
                parkingAreaCircle?.remove()
                parkingAreaCircle = null
                parkingAreaPolygon?.remove()
                parkingAreaPolygon = null
                val latLng = LatLng(lat, lng)
                // The marker is created once and then reused, so its icon reflects the vehicle
                // type from the first booking shown; later calls only move it.
                if (vehicleMarker == null) {
                    vehicleMarker = googleMap?.addMarker(
                        MarkerOptions()
                            .position(latLng)
                    )
                    vehicleMarker?.let { marker ->
                        marker.setIcon(CustomGraphicsProvider.legacyVehicleMapMarker(this,  booking.car?.vehicleType ?: EnumVehicleType.CAR))
                    }
                } else {
                    // The marker is moved only when the coordinates actually differ.
                    if (vehicleMarker?.position != latLng) {
                        vehicleMarker?.position = latLng
                    }
                }
                // Reads the position back from the marker, so if addMarker returned null because
                // the map is absent, the camera does not move.
                vehicleMarker?.position?.let { latLngPos ->
                    googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngPos, 16f))
                }
            }
        }
    }

    private fun showParkingArea(booking: Booking) {
        // Parking areas are centred on centerLat/centerLng, not on the vehicle's lat/lng used for
        // the marker.
        booking.car?.location?.centerLat?.toDouble()?.let { lat ->
            booking.car?.location?.centerLng?.toDouble()?.let { lng ->
                binding.map.visibility = View.VISIBLE
                val latLng = LatLng(lat, lng)
                val radius = booking.car?.location?.radius
                binding.grayedOutMapOverlay.visibility = View.GONE
                vehicleMarker?.remove()
                vehicleMarker = null
                val polygonPoints = booking.car?.location?.polygon
                // A polygon takes precedence; the radius circle is only the fallback
                if (!polygonPoints.isNullOrEmpty()) {
                    val pod = PolygonOptions()
                    // Points missing either coordinate are skipped, not treated as zero.
                    polygonPoints.forEach { point ->
                        val polygonLat = point.lat?.toDouble()
                        val polygonLng = point.lng?.toDouble()
                        if (polygonLat != null && polygonLng != null) {
                            pod.add(LatLng(polygonLat, polygonLng))
                        }
                    }
                    val polygonPod = pod
                        .strokeWidth(2f)
                        .strokeColor(ContextCompat.getColor(this, R.color.colorAccent))
                        .fillColor(
                            ContextCompat.getColor(
                                this,
                                R.color.twentyAlphaAccentColor
                            )
                        )
                    // Unlike the circle, the polygon is rebuilt from scratch each time, so the old
                    // one must be removed before adding the new one.
                    parkingAreaPolygon?.remove()
                    parkingAreaPolygon =
                        googleMap?.addPolygon(polygonPod)
                    // Fits the polygon into a box the display width minus 32 wide and 170 dp high,
                    // with 16 dp padding, without animation.
                    parkingAreaPolygon?.let { polygon ->
                        MapHelper.moveMapToPolygon(
                            this, polygon, googleMap, shouldAnimate = false,
                            PrintHelper.dpToPx(PrintHelper.getDisplayWidth(this, true) - 32),
                            PrintHelper.dpToPx(170), PrintHelper.dpToPx(16)
                        )
                    }
                } else if (radius != null) {
                    val circleOptions = CircleOptions()
                        .center(latLng)
                        .radius(radius.toDouble())
                        .strokeWidth(2f)
                        .strokeColor(
                            ContextCompat.getColor(
                                this,
                                R.color.colorAccent
                            )
                        )
                        .fillColor(
                            ContextCompat.getColor(
                                this,
                                R.color.twentyAlphaAccentColor
                            )
                        )
                    // The existing circle is updated in place rather than re-added, so repeated
                    // updates do not stack circles.
                    if (parkingAreaCircle == null) {
                        parkingAreaCircle = googleMap?.addCircle(circleOptions)
                    } else {
                        parkingAreaCircle?.center = latLng
                        parkingAreaCircle?.radius = radius.toDouble()
                    }
                    // The zoom is derived from the circle itself, so the whole radius fits on
                    // screen.
                    googleMap?.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            latLng,
                            MapHelper.getZoomLevelFromCircle(parkingAreaCircle, true)
                        )
                    )
                }
            }
        }
    }

    private fun showUnknownLocation(booking: Booking) {
        // The map is made visible even if no position is found, but the gray overlay and camera
        // move only happen once a position is known.
        binding.map.visibility = View.VISIBLE
        parkingAreaCircle?.remove()
        parkingAreaCircle = null
        parkingAreaPolygon?.remove()
        parkingAreaPolygon = null
        vehicleMarker?.remove()
        vehicleMarker = null
        val expectedLat = booking.car?.location?.lat?.toDouble()
        val expectedLng = booking.car?.location?.lng?.toDouble()
        // Expected pickup point first, then the device's last known location, then the default bounds
        val latLng = if (expectedLat != null && expectedLng != null && booking.car?.location?.kind == EnumLocationKind.EXPECTED_PICKUP) {
            LatLng(expectedLat, expectedLng)
        } else {
            // May return null when no last known location exists, which falls through to the
            // default map bounds.
            LocationManagerHelper.requestLastKnownLocation(this@BookingDetailsActivity)?.let {
                LatLng(it.latitude, it.longitude)
            } ?: MapHelper.getDefaultMapBound(this)?.center
        }
        latLng?.let {
            binding.grayedOutMapOverlay.visibility = View.VISIBLE
            googleMap?.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                   it,
                    11f
                )
            )
        }
    }
    // endregion
    // region BookingData Action
    private fun handleBookingActionLayout(
        booking: Booking?,
        bookingActionState: BookingViewModel.EnumBookingActionState
    ) {
        // Every action view is reset to GONE first, so each state only has to show its own views;
        // the bottom bar stays visible unless the state is NO_ACTION.
        if (booking != null) {
            binding.startBookingAction.visibility = View.GONE
            binding.bookingActionButton.visibility = View.GONE
            binding.intermediateActionsLayout.visibility = View.GONE
            binding.enterPinButton.visibility = View.GONE
            binding.bottomActionLayout.visibility = View.VISIBLE
            binding.dummyTapView.visibility = View.GONE
            when (bookingActionState) {
                BookingViewModel.EnumBookingActionState.STARTABLE -> {
                    setNormalStartableState(booking)
                    // When a PIN is still required, the slider is locked and the enter-PIN button
                    // opens authentication instead.
                    if (UserPinHelper.isPinEntryNeeded(this)) {
                        lockSliderWithAnimation()
                        binding.enterPinButton.setOnClickListener {
                            showAuthentication()
                        }
                    }
                }
                BookingViewModel.EnumBookingActionState.STARTABLE_NO_HARDWARE -> {
                    setNoHardwareStartableState()
                }
                BookingViewModel.EnumBookingActionState.STARTABLE_IN_FUTURE -> {
                    setStartableInFutureState(booking)
                }
                BookingViewModel.EnumBookingActionState.RUNNING -> {
                    setRunningState(false)
                }
                BookingViewModel.EnumBookingActionState.RUNNING_INTERMEDIATE -> {
                    // The intermediate running state differs from RUNNING only by this flag.
                    setRunningState(true)
                }
                BookingViewModel.EnumBookingActionState.BOOK_AGAIN -> {
                    setBookAgainState()
                }
                BookingViewModel.EnumBookingActionState.NO_ACTION -> {
                    binding.bottomActionLayout.visibility = View.GONE
                }
            }
        }
    }
    // endregion
}
