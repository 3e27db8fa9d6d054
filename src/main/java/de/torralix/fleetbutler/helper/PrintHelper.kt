package de.torralix.fleetbutler.helper

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.util.Log
import android.util.LruCache
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.libraries.places.api.model.Place
import de.torralix.fleetbutler.BuildConfig
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.models.EnumFilterSettingsCategory
import de.torralix.fleetbutler.models.EnumGraphitiCurrentDriverLicenseVerificationStatus
import de.torralix.fleetbutler.models.EnumGraphitiLatestDriverLicenseVerificationStatus
import de.torralix.fleetbutler.models.EnumGraphitiPayinSourceType
import de.torralix.fleetbutler.models.FilterSettingsItem
import de.torralix.fleetbutler.models.GraphitiPayinSource
import de.torralix.fleetbutler_sdk.models.Damage
import de.torralix.fleetbutler_sdk.models.EnumDamageKind
import de.torralix.fleetbutler_sdk.models.EnumDamageLocation
import de.torralix.fleetbutler_sdk.models.EnumFuelType
import de.torralix.fleetbutler_sdk.models.EnumInsuranceKind
import de.torralix.fleetbutler_sdk.models.EnumPayinSourceAvailability
import de.torralix.fleetbutler_sdk.models.Location
import de.torralix.fleetbutler_sdk.models.PayinSource
import de.torralix.fleetbutler_sdk.models.Pricing
import de.torralix.fleetbutler_sdk.models.RfidSlot
import de.torralix.fleetbutler_sdk.models.Tariff
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.text.DateFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Turns model values into text, drawables and bitmaps for the screens, and loads pictures into
 * image views.
 *
 * Enum values without a text of their own are shown by a string resource named after the enum
 * (for example "damage_kind_<constant in lower case>") when there is one, otherwise by their
 * value with underscores as spaces.
 */
class PrintHelper {
    companion object {
        private const val TAG = "PrintHelper"
        private const val ELECTRIC_FUEL_TYPE = "electric"

        private val pictureCache = object : LruCache<String, Bitmap>(16 * 1024 * 1024) {
            override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
        }
        private val pictureExecutor = Executors.newFixedThreadPool(3)
        private val mainHandler = Handler(Looper.getMainLooper())

        // =========================================================================================
        // Display and views

        @JvmStatic
        fun dpToPx(dp: Int): Int {
            return (dp * Resources.getSystem().displayMetrics.density).roundToInt()
        }

        /**
         * In dp when inDp is true, otherwise in pixels. A null context gives 0.
         */
        @JvmStatic
        fun getDisplayWidth(context: Context?, inDp: Boolean): Int {
            val metrics = context?.resources?.displayMetrics ?: return 0
            return if (inDp) (metrics.widthPixels / metrics.density).toInt() else metrics.widthPixels
        }

        @JvmStatic
        fun getDisplayHeight(context: Context?, inDp: Boolean): Int {
            val metrics = context?.resources?.displayMetrics ?: return 0
            return if (inDp) (metrics.heightPixels / metrics.density).toInt() else metrics.heightPixels
        }

        /**
         * Lets the layout draw behind a transparent status bar. The flags already set on the
         * decor view, such as light status bar icons, are kept.
         */
        @JvmStatic
        @Suppress("DEPRECATION")
        fun setTransparentStatusBar(window: Window) {
            val decorView = window.decorView
            decorView.systemUiVisibility = decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = Color.TRANSPARENT
        }

        /**
         * Sets a large drawable, such as a background image, scaled down to the display size
         * while it is decoded.
         */
        @JvmStatic
        fun localPicture(context: Context, @DrawableRes drawableResId: Int, imageView: ImageView?) {
            if (imageView == null) return
            val resources = context.resources
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeResource(resources, drawableResId, bounds)
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                // Not a bitmap, for example a shape or vector drawable.
                imageView.setImageResource(drawableResId)
                return
            }
            val options = BitmapFactory.Options().apply {
                inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight,
                    getDisplayWidth(context, false), getDisplayHeight(context, false))
            }
            val bitmap = BitmapFactory.decodeResource(resources, drawableResId, options)
            if (bitmap != null) imageView.setImageBitmap(bitmap) else imageView.setImageResource(drawableResId)
        }

        /**
         * Loads the picture at url into the image view in the background.
         *
         * @param padding a drawable resource shown until the picture is there and when it cannot
         * be loaded; 0 for none
         * @param skipCache load the picture again even when it was loaded before
         * @param isCircle crop the picture to a circle
         */
        @JvmStatic
        @JvmOverloads
        fun picture(
            context: Context?,
            url: String?,
            imageView: ImageView?,
            @DrawableRes padding: Int = 0,
            skipCache: Boolean = false,
            isCircle: Boolean = false
        ) {
            if (context == null || imageView == null) return
            val placeholder = padding
            if (placeholder != 0) imageView.setImageResource(placeholder)
            // Tagged before the empty check too, so a load still running for an earlier url of a
            // recycled view no longer matches.
            imageView.tag = url
            if (url.isNullOrEmpty()) return
            loadBitmap(url, skipCache) { bitmap ->
                // A recycled view may have been given another url in the meantime.
                if (imageView.tag != url) return@loadBitmap
                when {
                    bitmap == null -> if (placeholder != 0) imageView.setImageResource(placeholder)
                    isCircle -> imageView.setImageDrawable(
                        RoundedBitmapDrawableFactory.create(context.resources, bitmap).apply { isCircular = true })
                    else -> imageView.setImageBitmap(bitmap)
                }
            }
        }

        /**
         * Shows the photo in the file cropped to a square of size pixels.
         */
        @JvmStatic
        fun squarePicture(context: Context, file: File?, imageView: ImageView?, size: Int) {
            if (file == null || imageView == null || size <= 0) return
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.absolutePath, bounds)
            val options = BitmapFactory.Options().apply {
                inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, size, size)
            }
            val bitmap = BitmapFactory.decodeFile(file.absolutePath, options) ?: return
            imageView.setImageBitmap(cropToSquare(bitmap, size))
        }

        /**
         * Loads the picture at url cropped to a square of size pixels. The progress bar is shown
         * while it loads.
         */
        @JvmStatic
        fun squarePicture(
            context: Context,
            url: String?,
            imageView: ImageView?,
            size: Int,
            progressBar: ProgressBar?,
            skipCache: Boolean
        ) {
            if (url.isNullOrEmpty() || imageView == null || size <= 0) return
            progressBar?.visibility = View.VISIBLE
            imageView.tag = url
            loadBitmap(url, skipCache) { bitmap ->
                progressBar?.visibility = View.GONE
                if (bitmap != null && imageView.tag == url) imageView.setImageBitmap(cropToSquare(bitmap, size))
            }
        }

        @JvmStatic
        fun getBitmapDescriptorFromVector(context: Context, @DrawableRes drawableResId: Int): BitmapDescriptor {
            val drawable = ContextCompat.getDrawable(context, drawableResId) ?: return BitmapDescriptorFactory.defaultMarker()
            val width = max(drawable.intrinsicWidth, 1)
            val height = max(drawable.intrinsicHeight, 1)
            drawable.setBounds(0, 0, width, height)
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            drawable.draw(Canvas(bitmap))
            return BitmapDescriptorFactory.fromBitmap(bitmap)
        }

        /**
         * Draws a view that is not attached to a window, such as an inflated map marker, at its
         * wrapped size.
         */
        @JvmStatic
        fun getMarkerBitmapFromView(view: View): Bitmap {
            val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            view.measure(unspecified, unspecified)
            val width = max(view.measuredWidth, 1)
            val height = max(view.measuredHeight, 1)
            view.layout(0, 0, width, height)
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            return bitmap
        }

        /**
         * Shows fullText with its first occurrence of part in the color and text style, underlined
         * if asked. Without an occurrence the text is shown plain.
         *
         * @param textStyle a [android.graphics.Typeface] style such as Typeface.BOLD
         */
        @JvmStatic
        fun setColorOnPartOfTextView(
            textView: TextView,
            fullText: String?,
            part: String?,
            @ColorInt color: Int,
            textStyle: Int,
            isUnderlined: Boolean
        ) {
            if (fullText == null) return
            val spannable = SpannableString(fullText)
            val start = if (part.isNullOrEmpty()) -1 else fullText.indexOf(part)
            if (start >= 0) {
                val end = start + part!!.length
                spannable.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannable.setSpan(StyleSpan(textStyle), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                if (isUnderlined) spannable.setSpan(UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            textView.text = spannable
        }

        /**
         * Keeps the words of a short text on one line.
         */
        @JvmStatic
        fun replaceSpaceWithNonBreakableSpace(text: String): String {
            return text.replace(' ', '\u00A0')
        }

        // =========================================================================================
        // Dates and times, in the device's locale

        @JvmStatic
        fun formatDate(date: Date): String {
            return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date)
        }

        @JvmStatic
        fun getDateString(calendar: Calendar?): String? {
            return calendar?.let { getDateString(it.time) }
        }

        @JvmStatic
        fun getDateString(date: Date?): String? {
            return date?.let { formatDate(it) }
        }

        @JvmStatic
        fun getTimeString(calendar: Calendar?): String? {
            return calendar?.let { DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(it.time) }
        }

        @JvmStatic
        fun getDateTimeString(calendar: Calendar?): String? {
            return calendar?.let {
                DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault()).format(it.time)
            }
        }

        /**
         * Weekday, day and month only, for example "Mon, 3/4".
         */
        @JvmStatic
        fun getVeryShortDateString(calendar: Calendar?): String? {
            if (calendar == null) return null
            val locale = Locale.getDefault()
            val pattern = android.text.format.DateFormat.getBestDateTimePattern(locale, "EEEdM")
            return SimpleDateFormat(pattern, locale).format(calendar.time)
        }

        // =========================================================================================
        // Fuel and charging

        private fun isElectric(fuelType: EnumFuelType?): Boolean = fuelType?.toString() == ELECTRIC_FUEL_TYPE

        /**
         * The level in percent, for example "80 %"; null without a level.
         */
        @JvmStatic
        fun fuelLevel(context: Context, fuelLevel: Int?, fuelType: EnumFuelType?, isCharging: Boolean): String? {
            if (fuelLevel == null) return null
            return if (isCharging && isElectric(fuelType)) {
                context.getString(R.string.fuel_level_charging_format, fuelLevel)
            } else {
                context.getString(R.string.fuel_level_format, fuelLevel)
            }
        }

        @JvmStatic
        fun getFuelTypeDrawable(context: Context, fuelType: EnumFuelType?, darkVersion: Boolean, isCharging: Boolean): Drawable? {
            val drawable = ContextCompat.getDrawable(context,
                if (isElectric(fuelType)) R.drawable.ic_plug_type2_balck_24dp else R.drawable.ic_car_white_detailed_24dp) ?: return null
            val tint = if (isCharging) R.color.colorSuccessContrast else if (darkVersion) R.color.colorTextDark else R.color.colorPrimary
            return drawable.mutate().apply { setTint(ContextCompat.getColor(context, tint)) }
        }

        @JvmStatic
        fun getFuelStatusTitle(context: Context, fuelType: EnumFuelType?): String {
            return context.getString(if (isElectric(fuelType)) R.string.fuel_status_title_electric else R.string.fuel_status_title)
        }

        @JvmStatic
        fun getRefuelTitle(context: Context, fuelType: EnumFuelType?): String {
            return context.getString(if (isElectric(fuelType)) R.string.refuel_title_electric else R.string.refuel_title)
        }

        @JvmStatic
        fun getFuelStatusInfoButtonTitle(context: Context, fuelType: EnumFuelType?): String {
            return context.getString(if (isElectric(fuelType)) R.string.fuel_status_info_button_title_electric else R.string.fuel_status_info_button_title)
        }

        /**
         * Null when no level is required.
         */
        @JvmStatic
        fun getFuelReturnRequirementText(context: Context, fuelType: EnumFuelType?, requiredFuelLevel: Int): String? {
            if (requiredFuelLevel <= 0) return null
            return context.getString(
                if (isElectric(fuelType)) R.string.fuel_return_requirement_text_electric else R.string.fuel_return_requirement_text,
                requiredFuelLevel)
        }

        @JvmStatic
        fun getIncludedFuelCardIcon(context: Context, fuelType: EnumFuelType?): Drawable? {
            return ContextCompat.getDrawable(context, R.drawable.credit_card_24px)
        }

        // =========================================================================================
        // Car and booking

        /**
         * For example "12,345 km"; null without a mileage.
         */
        @JvmStatic
        fun mileage(context: Context, mileage: Float?): String? {
            if (mileage == null) return null
            val number = NumberFormat.getIntegerInstance(Locale.getDefault()).format(mileage.roundToInt())
            return context.getString(R.string.mileage_format, number)
        }

        /**
         * The slot's own label, else the name of its kind.
         */
        @JvmStatic
        fun cardName(context: Context?, rfidSlot: RfidSlot?): String? {
            if (context == null || rfidSlot == null) return null
            if (!rfidSlot.label.isNullOrBlank()) return rfidSlot.label
            return rfidSlot.kind?.let { enumText(context, "rfid_slot_kind_", it.name) }
                ?: context.getString(R.string.rfid_slot_kind_fuel_card)
        }

        @JvmStatic
        fun getAppVersionString(context: Context): String? {
            return context.getString(R.string.app_version_format, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE.toString())
        }

        /**
         * An error sign for "error" and "critical", a warning sign for "warning", an info sign
         * otherwise.
         */
        @JvmStatic
        fun getBookingNotificationDrawable(context: Context, severity: String?): Drawable? {
            val drawable = when (severity?.lowercase(Locale.ROOT)) {
                "error", "critical" -> R.drawable.ic_error_outline_red_24dp
                "warning" -> R.drawable.ic_warning_outline_yellow_24dp
                else -> R.drawable.ic_info_outline_black_24dp
            }
            return ContextCompat.getDrawable(context, drawable)
        }

        /**
         * The location as coordinates, for example "48.13743, 11.57549"; empty without them.
         */
        @JvmStatic
        fun getAddressString(location: Location?): String {
            val lat = location?.lat ?: return ""
            val lng = location.lng ?: return ""
            return String.format(Locale.US, "%.5f, %.5f", lat, lng)
        }

        /**
         * @param type a [ReturnRequirementsHelper.EnumMissingReturnRequirementType]; taken as an
         * enum by its constant name, so that this helper does not depend on the vehicle
         * connection code behind ReturnRequirementsHelper
         */
        @JvmStatic
        @JvmOverloads
        @DrawableRes
        fun getMissingReturnRequirementDrawable(type: Enum<*>?, fuelType: EnumFuelType? = null): Int {
            return when (type?.name) {
                "MIN_FUEL_LEVEL" ->
                    if (isElectric(fuelType)) R.drawable.ic_plug_type2_balck_24dp else R.drawable.ic_car_white_detailed_24dp
                "MUST_BE_CHARGING" -> R.drawable.ic_plug_type2_balck_24dp
                "IGNITION", "KEYFOB" -> R.drawable.ic_vehicle
                "CENTRAL_LOCK", "IMMOBILIZER", "DOORS", "TOP_BOX", "SEAT_BOX", "LOCK_FAILURE" -> R.drawable.ic_locked_state_white_24dp
                "CARD1", "CARD2" -> R.drawable.credit_card_24px
                "POSITION" -> R.drawable.ic_parking_sign_white_24dp
                else -> R.drawable.ic_warning_outline_gray_24dp
            }
        }

        /**
         * The prices of the extra, for example "€5.00, €2.00/h, €0.20/km"; null when it has none.
         */
        @JvmStatic
        fun getBookableExtraTariff(tariff: Tariff?): String? {
            if (tariff == null) return null
            val parts = mutableListOf<String>()
            tariff.baseFee?.formatted?.let { parts.add(it) }
            tariff.tariffSlots?.forEach { slot -> slot.toPayPerHour?.formatted?.let { parts.add("$it/h") } }
            tariff.toPayPerKm?.formatted?.let { parts.add("$it/km") }
            return if (parts.isEmpty()) tariff.title else parts.joinToString(", ")
        }

        /**
         * The kilometres included in the price: the planned kilometres that are not charged.
         */
        @JvmStatic
        fun getIncludedKm(pricing: Pricing): Int {
            val km = pricing.km ?: return 0
            val kmToCharge = pricing.kmToCharge ?: 0
            return max(0f, km - kmToCharge).roundToInt()
        }

        // =========================================================================================
        // Insurance

        @JvmStatic
        fun getInsuranceKindDrawable(context: Context, kind: EnumInsuranceKind?): Drawable? {
            if (kind == null) return null
            return ContextCompat.getDrawable(context, R.drawable.ic_insurance_teilkasko_white)?.mutate()?.apply {
                setTint(ContextCompat.getColor(context, R.color.colorIcons))
            }
        }

        @JvmStatic
        fun insuranceKind(context: Context, kind: EnumInsuranceKind?): String? {
            return kind?.let { enumText(context, "insurance_kind_", it.name) }
        }

        /**
         * Whether the insurance covers the vehicle fully or only the basics.
         */
        @JvmStatic
        fun insuranceDescription(context: Context, insurance: CarHelper.ComparableInsurance): String? {
            val kind = insurance.kind ?: return null
            return context.getString(
                if (kind == EnumInsuranceKind.FULLY_COMPREHENSIVE) R.string.insurance_summary_full_coverage
                else R.string.insurance_summary_basic_coverage)
        }

        // =========================================================================================
        // Driver's licence verification and PIN

        @JvmStatic
        fun latestDriverLicenseVerificationStatus(context: Context, status: EnumGraphitiLatestDriverLicenseVerificationStatus?): String? {
            return status?.let { enumText(context, "driver_license_latest_status_", it.name) }
        }

        @JvmStatic
        @ColorInt
        fun latestDriverLicenseVerificationStatusColor(context: Context, status: EnumGraphitiLatestDriverLicenseVerificationStatus?): Int? {
            val color = when (status) {
                EnumGraphitiLatestDriverLicenseVerificationStatus.APPROVED -> R.color.colorSuccessContrast
                EnumGraphitiLatestDriverLicenseVerificationStatus.DECLINED -> R.color.colorPerfectRed
                else -> return null
            }
            return ContextCompat.getColor(context, color)
        }

        @JvmStatic
        fun currentDriverLicenseVerificationStatus(context: Context, status: EnumGraphitiCurrentDriverLicenseVerificationStatus?): String? {
            return status?.let { enumText(context, "driver_license_current_status_", it.name) }
        }

        @JvmStatic
        @ColorInt
        fun currentDriverLicenseVerificationStatusColor(context: Context, status: EnumGraphitiCurrentDriverLicenseVerificationStatus?): Int? {
            val color = when (status) {
                EnumGraphitiCurrentDriverLicenseVerificationStatus.VALID -> R.color.colorSuccessContrast
                EnumGraphitiCurrentDriverLicenseVerificationStatus.ABOUT_TO_EXPIRE -> R.color.warningBackground
                EnumGraphitiCurrentDriverLicenseVerificationStatus.MISSING,
                EnumGraphitiCurrentDriverLicenseVerificationStatus.EXPIRED -> R.color.colorPerfectRed
                else -> return null
            }
            return ContextCompat.getColor(context, color)
        }

        /**
         * @param type a DriverLicenseVerificationInfoActivity.EnumLatestAttemptInfoType, taken as
         * an enum by its constant name so that this helper does not depend on that screen
         */
        @JvmStatic
        fun latestAttemptInfoType(context: Context, type: Enum<*>): String {
            return enumText(context, "latest_attempt_info_type_", type.name)
        }

        /**
         * For example "3 attempts left"; null without a context.
         */
        @JvmStatic
        fun getRemainingIncorrectPinAttemptsString(context: Context?, remainingAttempts: Int): String? {
            return context?.resources?.getQuantityString(R.plurals.remaining_incorrect_pin_attempts, remainingAttempts, remainingAttempts)
        }

        // =========================================================================================
        // Payment

        private fun payinSourceType(payinSource: PayinSource): EnumGraphitiPayinSourceType {
            val kind = (payinSource as? GraphitiPayinSource)?.kind ?: payinSource.type
            return EnumGraphitiPayinSourceType.fromString(kind)
        }

        /**
         * The kind of payment, for example "SEPA direct debit". The function gets no context, so
         * the names are the English ones.
         */
        @JvmStatic
        fun getGraphitiPayinSourceFormattedTitle(payinSource: PayinSource): String {
            return when (val type = payinSourceType(payinSource)) {
                EnumGraphitiPayinSourceType.CARD, EnumGraphitiPayinSourceType.CREDITCARD_SCA -> "Credit card"
                EnumGraphitiPayinSourceType.SEPA -> "SEPA direct debit"
                EnumGraphitiPayinSourceType.SOFORT -> "Sofort"
                EnumGraphitiPayinSourceType.PAYPAL -> "PayPal"
                EnumGraphitiPayinSourceType.ORGANIZATION -> "Organization"
                EnumGraphitiPayinSourceType.DEFAULT -> humanize((payinSource as? GraphitiPayinSource)?.kind ?: payinSource.type ?: type.value)
            }
        }

        /**
         * Why the source cannot be used, or that it is the default one; null otherwise.
         */
        @JvmStatic
        fun getPayinSourceSubtitle(context: Context, payinSource: PayinSource): String? {
            if (payinSource.availability != EnumPayinSourceAvailability.AVAILABLE) {
                return payinSource.reasonForUnavailability
            }
            return if (payinSource.primary == true) context.getString(R.string.payin_source_default_label) else null
        }

        @JvmStatic
        @DrawableRes
        fun getPayinSourceKindDrawable(payinSource: PayinSource): Int {
            return payinSourceType(payinSource).iconResId
        }

        // =========================================================================================
        // Places, login methods, damages, filters

        /**
         * The place's name, else its address, else its coordinates.
         */
        @JvmStatic
        fun locationStringFromPlace(place: Place): String? {
            place.name?.takeIf { it.isNotBlank() }?.let { return it }
            place.address?.takeIf { it.isNotBlank() }?.let { return it }
            val latLng = place.latLng ?: return null
            return String.format(Locale.US, "%.5f, %.5f", latLng.latitude, latLng.longitude)
        }

        @JvmStatic
        fun loginMethod(context: Context, type: LoginMethodsHelper.EnumLoginMethod): String {
            return enumText(context, "login_method_", type.name)
        }

        /**
         * The damage's title, else its kind; with withLocation the location follows in brackets.
         */
        @JvmStatic
        fun damageTitle(context: Context, damage: Damage, withLocation: Boolean): String? {
            val title = damage.title?.takeIf { it.isNotBlank() } ?: damageKind(context, damage.kind) ?: return null
            val location = if (withLocation) damageLocation(context, damage.location) else null
            return if (location != null) "$title ($location)" else title
        }

        @JvmStatic
        fun damageKind(context: Context, kind: EnumDamageKind?): String? {
            return kind?.let { enumText(context, "damage_kind_", it.name) }
        }

        @JvmStatic
        fun damageLocation(context: Context, location: EnumDamageLocation?): String? {
            return location?.let { enumText(context, "damage_location_", it.name) }
        }

        /**
         * In the order of [EnumDamageKind], so the index of a name is the one
         * [getDamageKindEnum] takes.
         */
        @JvmStatic
        fun getAllDamageKindNames(context: Context): ArrayList<String> {
            return EnumDamageKind.values().mapTo(ArrayList()) { enumText(context, "damage_kind_", it.name) }
        }

        @JvmStatic
        fun getAllDamageLocationNames(context: Context): ArrayList<String> {
            return EnumDamageLocation.values().mapTo(ArrayList()) { enumText(context, "damage_location_", it.name) }
        }

        @JvmStatic
        fun getDamageKindEnum(index: Int): EnumDamageKind? = EnumDamageKind.values().getOrNull(index)

        @JvmStatic
        fun getDamageLocationEnum(index: Int): EnumDamageLocation? = EnumDamageLocation.values().getOrNull(index)

        /**
         * A booking state filter shows the short name of the state, any other filter its value.
         */
        @JvmStatic
        fun filterName(context: Context, filterSettingsItem: FilterSettingsItem): String? {
            val name = filterSettingsItem.filterName ?: return null
            return if (filterSettingsItem.filterCategory == EnumFilterSettingsCategory.BOOKING_STATE) {
                enumText(context, "booking_state_short_", name)
            } else {
                humanize(name)
            }
        }

        // =========================================================================================
        // Internals

        /**
         * The string resource prefix + value in lower case if there is one, otherwise the value
         * with underscores as spaces and a capital first letter.
         */
        private fun enumText(context: Context, prefix: String, value: String): String {
            val key = value.lowercase(Locale.ROOT)
            val resId = context.resources.getIdentifier(prefix + key, "string", context.packageName)
            return if (resId != 0) context.getString(resId) else humanize(key)
        }

        private fun humanize(value: String): String {
            return value.lowercase(Locale.ROOT).replace('_', ' ')
                .replaceFirstChar { it.titlecase(Locale.getDefault()) }
        }

        private fun sampleSize(width: Int, height: Int, targetWidth: Int, targetHeight: Int): Int {
            var sampleSize = 1
            if (width <= 0 || height <= 0 || targetWidth <= 0 || targetHeight <= 0) return sampleSize
            while (width / (sampleSize * 2) >= targetWidth && height / (sampleSize * 2) >= targetHeight) {
                sampleSize *= 2
            }
            return sampleSize
        }

        private fun cropToSquare(bitmap: Bitmap, size: Int): Bitmap {
            val side = min(bitmap.width, bitmap.height)
            val square = Bitmap.createBitmap(bitmap, (bitmap.width - side) / 2, (bitmap.height - side) / 2, side, side)
            return Bitmap.createScaledBitmap(square, size, size, true)
        }

        /**
         * Downloads and decodes the picture on a background thread and hands it, or null on
         * failure, to onLoaded on the main thread.
         */
        private fun loadBitmap(url: String, skipCache: Boolean, onLoaded: (Bitmap?) -> Unit) {
            if (!skipCache) {
                pictureCache.get(url)?.let { onLoaded(it); return }
            }
            pictureExecutor.execute {
                val bitmap = try {
                    val connection = URL(url).openConnection() as HttpURLConnection
                    connection.connectTimeout = 15000
                    connection.readTimeout = 15000
                    try {
                        connection.inputStream.use { BitmapFactory.decodeStream(it) }
                    } finally {
                        connection.disconnect()
                    }
                } catch (e: Exception) {
                    Log.w(TAG, "Loading picture $url failed: ${e.message}")
                    null
                }
                if (bitmap != null) pictureCache.put(url, bitmap)
                mainHandler.post { onLoaded(bitmap) }
            }
        }
    }
}
