/*
 * Drives a purchase-confirmation screen whose payment section depends on one of three pricing
 * modes, and leaves the action button and finishing rules to subclasses. setupViews caches the
 * views, picks the mode and hands it to handlePaymentInfoLayout. Two of the modes request a
 * booking preview straight away. The private priced mode first loads pay-in sources, shows the
 * default one and previews with it. Coupon and pay-in source pickers are separate activities whose
 * results return through the two launchers to updatePricing and selectPayinSource. The terms
 * switch and the selected source's availability together decide what is passed to
 * enableActionView.
 */
package de.torralix.fleetbutler.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.ConfirmPurchaseActivity
import de.torralix.fleetbutler.activities.CouponsActivity
import de.torralix.fleetbutler.activities.LegalDocumentsActivity
import de.torralix.fleetbutler.activities.PayInSourcesActivity
import de.torralix.fleetbutler.adapter.BookableExtrasAdapter
import de.torralix.fleetbutler.api.GraphitiBasicCallback
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.helper.KeyboardHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.TeamHelper
import de.torralix.fleetbutler.models.EnumGraphitiPayinSourceType
import de.torralix.fleetbutler.models.GraphitiGenericArrayResponse
import de.torralix.fleetbutler.models.GraphitiGenericResponse
import de.torralix.fleetbutler.models.GraphitiOrganization
import de.torralix.fleetbutler.models.GraphitiPayinSource
import de.torralix.fleetbutler.models.ParamsForGraphitiCallBuilder
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.Attachment
import de.torralix.fleetbutler_sdk.models.BookableExtra
import de.torralix.fleetbutler_sdk.models.CostCenter
import de.torralix.fleetbutler_sdk.models.Coupon
import de.torralix.fleetbutler_sdk.models.EnumPayinSourceAvailability
import de.torralix.fleetbutler_sdk.models.PayinSource
import de.torralix.fleetbutler_sdk.models.PayinSourceResponse

import org.json.JSONObject

abstract class ConfirmPurchaseFragment : Fragment() {
  private var mPayinSourceOwnerView: TextView? = null
  private var mPayinSourceTitleView: TextView? = null
  private var mParentView: View? = null
  private var mSelectedCouponValue: TextView? = null
  private var mSelectedCouponNotes: TextView? = null
  private var mSelectedCouponTitle: TextView? = null

  private var mRemoveCouponButton: ImageButton? = null

  /**
   * Assigned only in setupViews; the terms switch listener and the refresh button of
   * showLoadDataError read it, so either firing earlier throws
   * UninitializedPropertyAccessException.
   */
  protected lateinit var bookingPricingType:
    EnumBookingPricingType
  protected var passedCarId: Int? = null

  private var mPayinSourceIcon: ImageView? = null
  protected var mCostCenterSpinner: Spinner? = null
  /**
   * Null until handleCommercialPaymentLayout runs; handleCostCenters forces it to false when the
   * feature is off or the team has no cost-center list.
   */
  protected var mWithCostCenter: Boolean? = null
  /**
   * Read by handleCustomerReference and handleCommercialPaymentLayout, so a subclass must set it
   * before calling either of them.
   */
  protected var mWithCustomerReference: Boolean? = false
  protected var mCustomerReference: TextInputEditText? = null
  private var layoutCustomerReference: View? = null
  private var customerReferenceFrame: View? = null
  protected var mAcceptTermsAndConditions: SwitchCompat? = null
  /**
   * Set only by showPayinSource. While it is null, a tap on the pay-in source card asks the picker
   * to add a new source.
   */
  protected var mCurrentSelectedPayinSource: PayinSource? = null
  /**
   * Filled before updateCouponUsage(true) is called, and cleared by updateCouponUsage(false).
   */
  internal var mValidatedCoupon: Coupon? = null

  private var mPrivatePaymentRoot: View? = null
  private var mCommercialPaymentRoot: View? = null
  protected var mPaymentProgress: ProgressBar? = null
  protected var mPayinSourceFrame: CardView? = null
  private var mPayinSourceRemarkView: TextView? = null
  protected var mSelectCoupon: Button? = null
  private var mSelectedCouponLayout: View? = null
  private var mPriceLayout: View? = null
  private var mPayinSourceLayout: View? = null

  /**
   * Sent to the preview request as bookableExtraIds, but only when the list is not empty.
   */
  protected var mSelectedBookableExtras: ArrayList<Int>? = null
  protected var mIsCouponValid: Boolean = false

  /**
   * setupViews maps isPrivate == true with pricing to PRIVATE_WITH_PRICING and isPrivate == true
   * without pricing to PRIVATE_WITHOUT_PRICING. Every other value, false or null, maps to
   * COMMERCIAL.
   */
  enum class EnumBookingPricingType {
    PRIVATE_WITH_PRICING,
    PRIVATE_WITHOUT_PRICING,
    COMMERCIAL,
  }

  /**
   * Subclasses call this once the layout is inflated. Some layouts lack ids, so most lookups are
   * null-tolerant; legal_docs_layout is the exception and must exist.
   */
  protected open fun setupViews(
    view: View,
    legalDocs: ArrayList<Attachment>?, selectedBookableExtras: List<BookableExtra>?,
    hasPricing: Boolean = false,
    isPrivate: Boolean? = false, carId: Int? = null,

    ) {
    mParentView = view
    mPrivatePaymentRoot = view.findViewById(R.id.confirm_purchase_payment_layout)
    mCommercialPaymentRoot = view.findViewById(R.id.confirm_purchase_commercial_payment_layout)
    mPriceLayout = view.findViewById(R.id.price_layout)
    mPaymentProgress = view.findViewById(R.id.progress)

    mPayinSourceLayout = view.findViewById(R.id.payin_source_layout)
    mPayinSourceTitleView = view.findViewById(R.id.payin_source_title)
    mPayinSourceOwnerView = view.findViewById(R.id.payin_source_owner)
    mPayinSourceRemarkView = view.findViewById(R.id.payin_source_remark)
    mPayinSourceIcon = view.findViewById(R.id.payin_source_icon)
    mCostCenterSpinner = view.findViewById(R.id.cost_center_spinner)

    // Has to be stored before handlePaymentInfoLayout, because that method may call previewBooking
    // straight away and previewBooking reads passedCarId.
    passedCarId = carId

    // Only an explicit true counts as private. For example, isPrivate = null with hasPricing =
    // true still gives COMMERCIAL.
    bookingPricingType = if (isPrivate == true) {
      if (hasPricing) {
        EnumBookingPricingType.PRIVATE_WITH_PRICING
      } else {
        EnumBookingPricingType.PRIVATE_WITHOUT_PRICING
      }

    } else {
      EnumBookingPricingType.COMMERCIAL
    }
    handlePaymentInfoLayout(view, bookingPricingType)

    // Bookable extras are only configured while a host activity exists; when the fragment is
    // detached this block is skipped.
    activity?.let { context ->
      val bookableExtrasLayout =
        view.findViewById<View>(R.id.confirm_purchase_bookable_extras_layout)
      bookableExtrasLayout?.findViewById<TextView>(R.id.additional_services_title)?.let {
        it.text = context.getString(R.string.confirm_rental_selected_bookable_extras_title)
      }
      val recyclerView =
        bookableExtrasLayout?.findViewById<RecyclerView>(R.id.bookable_extras_recycler_view)

      var adapter: BookableExtrasAdapter? = null
      // Reuses an adapter that is already attached, so a second setupViews call does not stack
      // another divider decoration or replace the adapter.
      if (recyclerView?.adapter is BookableExtrasAdapter) {
        adapter = recyclerView?.adapter as BookableExtrasAdapter
      }

      if (adapter == null) {
        recyclerView?.itemAnimator = DefaultItemAnimator()
        val mLayoutManager = LinearLayoutManager(context)
        recyclerView?.addItemDecoration(
          DividerItemDecoration(
            context,
            mLayoutManager.orientation
          )
        )
        recyclerView?.layoutManager = mLayoutManager
        adapter = BookableExtrasAdapter(mIsEditMode = false)
        recyclerView?.adapter = adapter
      }

      // A null or empty list hides the whole section.
      bookableExtrasLayout?.visibility = if ((selectedBookableExtras?.size ?: 0) > 0) {
        VISIBLE
      } else {
        GONE
      }
      adapter.setEntries(selectedBookableExtras)
      adapter.reload(context, false)
    }

    val attachmentFrame = view.findViewById<View>(R.id.legal_docs_layout)
    // The legal documents row starts hidden and is shown only when at least one attachment exists.
    attachmentFrame.visibility = GONE
    if (!legalDocs.isNullOrEmpty()) {
      attachmentFrame.visibility = VISIBLE
      attachmentFrame.setOnClickListener {
        activity?.let {
          val intent = Intent(it, LegalDocumentsActivity::class.java)
          intent.putParcelableArrayListExtra(
            "ARGUMENT_LEGAL_DOCUMENTS",
            legalDocs
          )
          startActivity(intent)
          it.overridePendingTransitionOpen(
            R.anim.slide_from_right,
            R.anim.hold
          )
        }
      }
    }

    // In PRIVATE_WITH_PRICING, switching the terms on enables the action only when the current
    // source is AVAILABLE. For example, checked with an unavailable or missing source gives false.
    // The other modes follow the switch state alone.
    mAcceptTermsAndConditions = view.findViewById<SwitchCompat?>(R.id.terms_and_conditions)?.also {
      it.visibility = VISIBLE
      it.setOnCheckedChangeListener { _, isChecked: Boolean ->
        if (bookingPricingType == EnumBookingPricingType.PRIVATE_WITH_PRICING) {
          val isEnabled =
            isChecked && mCurrentSelectedPayinSource?.availability == EnumPayinSourceAvailability.AVAILABLE
          enableActionView(isEnabled = isEnabled)
        } else {
          enableActionView(isEnabled = isChecked)
        }
      }
    }
  }

  /**
   * Called from setupViews and again from the refresh button of showLoadDataError. For the priced
   * mode this rewires the listeners and reloads the pay-in sources.
   */
  private fun handlePaymentInfoLayout(
    view: View,
    bookingPricingType: EnumBookingPricingType
  ) {
    // Both private modes show the payment root, but payment_related_layout appears only in the
    // priced mode.
    mPrivatePaymentRoot?.isVisible = when (bookingPricingType) {
      EnumBookingPricingType.PRIVATE_WITH_PRICING -> true
      EnumBookingPricingType.PRIVATE_WITHOUT_PRICING -> true
      else -> false
    }

    view.findViewById<View>(R.id.payment_related_layout)?.let {
      it.isVisible = bookingPricingType == EnumBookingPricingType.PRIVATE_WITH_PRICING
    }

    when (bookingPricingType) {
      EnumBookingPricingType.PRIVATE_WITHOUT_PRICING -> {
        previewBooking(view, bookingPricingType)
      }
      EnumBookingPricingType.PRIVATE_WITH_PRICING -> {
        handlePrivatePaymentRelatedLayout(view)
      }
      EnumBookingPricingType.COMMERCIAL -> {
        previewBooking(view, bookingPricingType)
      }
    }
  }

  /**
   * A preview is requested only when there is no source or the source is AVAILABLE. Otherwise no
   * request is made and the customer reference frame is hidden. A detached fragment returns
   * silently.
   */
  private fun previewBooking(
    view: View,
    bookingPricingType: EnumBookingPricingType,
    payinSource: PayinSource? = null
  ) {
    val context = context ?: return

    if (payinSource == null || payinSource.availability == EnumPayinSourceAvailability.AVAILABLE) {
      // Shows the host's global progress and hands context, this fragment, the mode and the view
      // to PreviewBookingCallback.
      showGlobalProgress()
      val params = Api.ParamsForPreviewBookingBuilder()

      params.carId = passedCarId
      // The two private modes send isPrivate = true, while COMMERCIAL sends false.
      params.isPrivate = when (bookingPricingType) {
        EnumBookingPricingType.PRIVATE_WITH_PRICING -> true
        EnumBookingPricingType.PRIVATE_WITHOUT_PRICING -> true
        EnumBookingPricingType.COMMERCIAL -> false
      }

      payinSource?.id?.let {
        params.payinSourceId = it
      }
      mSelectedBookableExtras?.takeIf { it.isNotEmpty() }?.let { params.bookableExtraIds = it }

      Api.getInstance().previewBooking(
        context,
        params,
        PreviewBookingCallback(context, this, bookingPricingType, view)
      )

    } else {
      customerReferenceFrame?.visibility = GONE
    }
  }

  abstract fun isFinishingActivityAllowed(): Boolean

  /**
   * The dialog cannot be cancelled, so the user must choose. Refresh re-runs
   * handlePaymentInfoLayout with the current mode. Close finishes the screen only when the host is
   * a ConfirmPurchaseActivity; any other host only dismisses the dialog.
   */
  fun showLoadDataError() {
    val context = context ?: return

    val builder = MaterialAlertDialogBuilder(context, R.style.WhiteLabelAlertDialog)
      .setTitle(R.string.confirm_purchase_load_data_error_title)
      .setMessage(R.string.confirm_purchase_load_data_error_message)
      .setCancelable(false)
      .setPositiveButton(R.string.common_refresh) { dialog, _ ->
        dialog.dismiss()
        mParentView?.let { view ->
          handlePaymentInfoLayout(
            view,
            bookingPricingType
          )
        }
      }
      .setNegativeButton(R.string.common_close) { dialog, _ ->
        dialog.dismiss()
        val activity = activity
        when (activity) {
          is ConfirmPurchaseActivity -> {
            activity.finishActivity()
          }
        }
      }

    builder.create().show()
  }

  /**
   * Moves focus onto the price layout, which pulls it away from text fields such as the customer
   * reference.
   */
  private fun removeFocus() {
    mPriceLayout?.requestFocus()
  }

  /**
   * Shows the card in the primary color with the progress bar while loading. Unavailable sources
   * are requested too, so they can be shown greyed out with their reason.
   */
  private fun checkPayInSources() {
    val context = context ?: return
    mPayinSourceFrame?.setCardBackgroundColor(
      ContextCompat.getColor(
        context,
        R.color.colorPrimary
      )
    )
    mPayinSourceFrame?.isVisible = true
    mPaymentProgress?.isVisible = true
    val params = Api.ParamsForGetPayinSourcesBuilder()
    params.isIncludeUnavailable = true
    Api.getInstance().getPayinSources(
      context, params,
      object : Callback<PayinSourceResponse>() {
        override fun success(payinSourceResponse: PayinSourceResponse) {
          val payinSource = findDefaultPayinSource(payinSourceResponse.payinSources)
          if (payinSource != null) {
            selectPayinSource(payinSource)

          } else showAddNewPayinSource()
        }

        // On failure the card is hidden and the retry/close dialog is offered.
        override fun failure(error: Callback.Error, json: JSONObject?) {
          super.failure(error, json)
          mPayinSourceFrame?.isVisible = false
          showLoadDataError()
        }

        // Runs after both success and failure, so the card's progress bar is always hidden at the
        // end.
        override fun finished() {
          super.finished()
          mPaymentProgress?.isVisible = false
        }
      }
    )
  }

  /**
   * Picks the first source whose primary flag is true, falling back to the first element. For
   * example, [A(primary = null), B(primary = true)] gives B, and [A, B] with no primary gives A.
   * It also sets the card to light grey, and returns null when the list is empty or the fragment
   * is detached.
   */
  private fun findDefaultPayinSource(payinSources: List<PayinSource>?): PayinSource? {
    context?.let { context ->
      if (payinSources.isNullOrEmpty()) return null
      mPayinSourceFrame?.setCardBackgroundColor(
        ContextCompat.getColor(
          context,
          R.color.colorLightLightGray
        )
      )

      return payinSources.firstOrNull {
        it.primary ?: false
      }
        ?: payinSources[0]
    }

    return null
  }

  /**
   * Organization sources first fetch the organization so its image can be shown, which makes
   * showPayinSource run later. The preview request is sent right away without waiting, and always
   * in the priced private mode, the only flow that reaches here.
   */
  private fun selectPayinSource(payinSource: PayinSource) {
    if (EnumGraphitiPayinSourceType.fromString(payinSource.type)
      == EnumGraphitiPayinSourceType.ORGANIZATION
    ) {
      getGraphitiOrganization(payinSource.id) { org: GraphitiOrganization? ->
        showPayinSource(payinSource, org)
      }
    } else {
      showPayinSource(payinSource)
    }

    view?.let {
      previewBooking(it, EnumBookingPricingType.PRIVATE_WITH_PRICING, payinSource)
    }
  }

  /**
   * First enables the action from the terms switch alone, then disables it again further down if
   * the source is unavailable. This order lets the availability check override the switch.
   */
  private fun showPayinSource(
    payinSource: PayinSource,
    organization: GraphitiOrganization? = null
  ) {
    val context = context ?: return

    enableActionView(
      isEnabled = mAcceptTermsAndConditions?.isChecked ?: false,
    )
    // The terms switch listener and the card click handler both read this later.
    mCurrentSelectedPayinSource = payinSource
    mPayinSourceFrame?.setCardBackgroundColor(
      ContextCompat.getColor(
        context,
        R.color.colorLightLightGray
      )
    )
    mPayinSourceTitleView?.isVisible = true
    mPayinSourceOwnerView?.isVisible = true
    mPayinSourceRemarkView?.isVisible = false
    mPayinSourceLayout?.isVisible = true
    mPayinSourceIcon?.isVisible = true
    mPayinSourceTitleView?.text = PrintHelper.getGraphitiPayinSourceFormattedTitle(payinSource)
    mPayinSourceTitleView?.setTextColor(
      ContextCompat.getColor(
        context,
        R.color.colorTextDark
      )
    )
    mPayinSourceOwnerView?.text = PrintHelper.getPayinSourceSubtitle(context, payinSource)
    val imageUrl = organization?.image?.mediumUrl
    setPayinSourceIcon(context, payinSource, imageUrl)

    // For an unavailable source the owner line is replaced by reasonForUnavailability, the title
    // turns light grey and the action stays disabled.
    if (payinSource.availability != EnumPayinSourceAvailability.AVAILABLE) {
      enableActionView(false)
      mPayinSourceOwnerView?.isVisible = false
      mPayinSourceRemarkView?.isVisible = true
      mPayinSourceRemarkView?.text = payinSource.reasonForUnavailability
      mPayinSourceTitleView?.setTextColor(
        ContextCompat.getColor(
          context,
          R.color.colorLightGray
        )
      )
    }
  }

  /**
   * An organization image URL is loaded as a circle with a business placeholder. Without a URL, or
   * without an icon view, a drawable chosen from the source's kind is set instead.
   */
  private fun setPayinSourceIcon(
    context: Context,
    payinSource: PayinSource,
    organizationImage: String?
  ) {
    val imageView = mPayinSourceIcon

    if (organizationImage != null && imageView != null) {
      PrintHelper.picture(
        context,
        organizationImage,
        imageView,
        R.drawable.round_business_24,
        isCircle = true
      )
    } else {
      imageView?.setImageResource(PrintHelper.getPayinSourceKindDrawable(payinSource))
    }
  }

  /**
   * Used when the account has no sources. The icon and owner line are hidden, and
   * mCurrentSelectedPayinSource is left as it was.
   */
  private fun showAddNewPayinSource() {
    val context = context ?: return

    mPayinSourceFrame?.setCardBackgroundColor(
      ContextCompat.getColor(
        context,
        R.color.colorLightLightGray
      )
    )
    mPayinSourceTitleView?.text = getString(R.string.add_new_pay_in_source_title)
    mPayinSourceTitleView?.isVisible = true
    mPayinSourceOwnerView?.isVisible = false
    mPayinSourceLayout?.isVisible = true
    mPayinSourceIcon?.isVisible = false
  }

  /**
   * Opens the coupon list in selection mode; the chosen coupon comes back through
   * couponsActivityResultLauncher.
   */
  private fun openCouponManager() {
    activity?.let {
      val intent = Intent(it, CouponsActivity::class.java)
      intent.putExtra("ARGUMENT_SELECTION_MODE", true)
      couponsActivityResultLauncher.launch(intent)
      it.overridePendingTransitionOpen(
        R.anim.slide_from_right,
        R.anim.hold
      )
    }
  }

  /**
   * Registered as a property initializer, so registration happens while the fragment is
   * constructed, as the result API requires. Only RESULT_OK with a coupon extra triggers
   * updatePricing; a cancel keeps the current coupon state.
   */
  private val couponsActivityResultLauncher: ActivityResultLauncher<Intent> =
    registerForActivityResult(ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
      if (result.resultCode == Activity.RESULT_OK) {
        val intent = result.data
        val selectedCoupon: Coupon? =
          intent?.getParcelableExtra("RESULT_SELECTED_COUPON")
        selectedCoupon?.let {
          updatePricing(it.code)
        }
      }
    }

  /**
   * A null or blank code counts as removing the coupon. For example, "  " trims to empty and calls
   * updateCouponUsage(false) without any request. Otherwise the coupon is fetched from the path
   * coupons/<code>, and UpdatePricingCallback receives this fragment.
   */
  protected open fun updatePricing(couponCode: String?) {
    if (couponCode == null || TextUtils.isEmpty(couponCode.trim())) {
      updateCouponUsage(false); return
    }

    activity?.let { context ->
      showGlobalProgress()
      val params = ParamsForGraphitiCallBuilder()


      return@let Api.GraphitiApi<GraphitiGenericResponse<Coupon>>().getGraphitiCallResults(
        context,
        GraphitiGenericResponse(Coupon::class.java).classType,
        listOf("coupons", couponCode),
        params.export(),
        UpdatePricingCallback(context, this)
      )
    }
  }

  protected abstract fun enableActionView(isEnabled: Boolean)

  /**
   * Clears every coupon field first and resets the notes color to the error color. A later call
   * therefore never shows leftovers from an earlier coupon or the grey auto-apply hint color.
   */
  internal open fun updateCouponUsage(isCouponValid: Boolean) {
    val context = context ?: return
    mIsCouponValid = isCouponValid

    mSelectedCouponTitle?.text = ""
    mSelectedCouponNotes?.isVisible = false
    mSelectedCouponNotes?.text = ""
    mSelectedCouponNotes?.setTextColor(
      ContextCompat.getColor(
        context,
        R.color.errorBackground
      )
    )
    mSelectedCouponValue?.text = ""
    mRemoveCouponButton?.isVisible = true

    if (isCouponValid) {
      mSelectedCouponLayout?.visibility = VISIBLE
      mSelectCoupon?.visibility = GONE

      mSelectedCouponTitle?.text = mValidatedCoupon?.label ?: mValidatedCoupon?.code

      // A lost value of 0 cents, or a missing one, adds no note. Any other amount shows the
      // formatted lost value in the error color.
      if ((mValidatedCoupon?.lostValue?.cents ?: 0) != 0) {
        mSelectedCouponNotes?.isVisible = true
        mSelectedCouponNotes?.text = context.getString(
          R.string.confirm_booking_used_coupon_lost_value,
          mValidatedCoupon?.lostValue?.formatted
        )
      }
      mSelectedCouponValue?.text = mValidatedCoupon?.value?.formatted

      mValidatedCoupon?.let {
        // Auto-applied coupons cannot be removed, so the remove button is hidden. The grey hint
        // appears only when no lost-value note has already filled the notes text.
        if (it.autoApply == true) {
          mRemoveCouponButton?.isVisible = false
          if (mSelectedCouponNotes?.text == "") {
            mSelectedCouponNotes?.text =
              context.getString(R.string.coupon_applied_automatically_hint)
            mSelectedCouponNotes?.setTextColor(
              ContextCompat.getColor(
                context,
                R.color.colorLightGray
              )
            )
            mSelectedCouponNotes?.isVisible = true
          }
        }
      }
    } else {
      // An invalid or removed coupon drops the validated coupon and shows the select button again.
      mValidatedCoupon = null
      mSelectedCouponLayout?.visibility = GONE
      mSelectCoupon?.visibility = VISIBLE
    }
  }

  /**
   * Runs only in PRIVATE_WITH_PRICING. It builds a white rounded, bordered card background, but
   * only when a context is available to read the dimensions and color.
   */
  private fun handlePrivatePaymentRelatedLayout(
    view: View
  ) {
    mPayinSourceFrame = view.findViewById(R.id.payin_source_frame)

    val radius: Float? = context?.resources?.getDimension(R.dimen.card_radius)
    val strokeWidth: Float? = context?.resources?.getDimension(R.dimen.card_border_width)
    val strokeColor: Int? = context?.resources?.getColor(R.color.colorLightGray)

    if (radius != null && strokeWidth != null && strokeColor != null) {
      val gd = GradientDrawable()
      gd.shape = GradientDrawable.RECTANGLE
      gd.setColor(Color.WHITE)
      gd.cornerRadius = radius
      gd.setStroke(strokeWidth.toInt(), strokeColor)
      mPayinSourceFrame?.background = gd
    }

    mPayinSourceFrame?.setOnClickListener {
      activity?.let {
        val intent = Intent(it, PayInSourcesActivity::class.java)
        intent.putExtra("ARGUMENT_PAYIN_SOURCE_SELECTION_MODE", true)

        // With no source chosen yet, the picker is asked to start adding a new one.
        if (mCurrentSelectedPayinSource == null) {
          intent.putExtra("ARGUMENT_SHOULD_ADD_NEW_PAYIN_SOURCE", true)
        }

        payInSourcesActivityResultLauncher.launch(intent)
        it.overridePendingTransitionOpen(
          R.anim.slide_from_right,
          R.anim.hold
        )
      }
    }

    // Loading starts before the coupon views are looked up. The load is asynchronous, so its
    // callbacks run after this method has finished.
    removeFocus()
    checkPayInSources()

    mSelectCoupon = view.findViewById(R.id.select_coupon)
    mSelectCoupon?.setOnClickListener {
      openCouponManager()
    }
    mRemoveCouponButton = view.findViewById(R.id.remove_coupon)
    mRemoveCouponButton?.setOnClickListener {
      updatePricing(null)
    }
    mSelectedCouponLayout = view.findViewById(R.id.layout_selected_coupon)
    mSelectedCouponLayout?.setOnClickListener {
      openCouponManager()
    }
    mSelectedCouponTitle = view.findViewById(R.id.coupon_title)
    mSelectedCouponNotes = view.findViewById(R.id.coupon_notes)
    mSelectedCouponValue = view.findViewById(R.id.coupon_value)
  }

  /**
   * Only RESULT_OK carrying a source leads to selectPayinSource, which shows the source and
   * requests a new preview.
   */
  private val payInSourcesActivityResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
    ActivityResultContracts.StartActivityForResult()
  ) { result: ActivityResult ->
    if (result.resultCode == Activity.RESULT_OK) {
      val intent = result.data

      val selectedPayinSource: PayinSource? =
        intent?.getParcelableExtra("RESULT_SELECTED_PAYIN_SOURCE")
      selectedPayinSource?.let {
        selectPayinSource(it)
      }
    }
  }

  /**
   * Uses the private variants of the customer reference ids. Subclasses call it themselves;
   * setupViews does not.
   */
  internal fun handlePrivateNonPaymentRelatedLayout(view: View) {
    mCustomerReference = view.findViewById(R.id.private_customer_reference)
    layoutCustomerReference = view.findViewById(R.id.private_customer_reference_layout)
    customerReferenceFrame = view.findViewById(R.id.private_customer_reference_frame)
    handleCustomerReference()
  }

  /**
   * The commercial root is shown here when a customer reference is wanted. showCostCenters can
   * also show it when there are cost centers to display.
   */
  internal fun handleCommercialPaymentLayout(view: View) {
    if (mWithCustomerReference == true) {
      mCommercialPaymentRoot?.isVisible = true
    }

    mCustomerReference = view.findViewById(R.id.customer_reference)
    layoutCustomerReference = view.findViewById(R.id.customer_reference_layout)
    customerReferenceFrame = view.findViewById(R.id.customer_reference_frame)

    mWithCostCenter = TeamHelper.featureCostCenters()
    handleCostCenters(view)

    handleCustomerReference()
  }

  /**
   * A missing cost-center list on the selected team, or a disabled feature, leaves mWithCostCenter
   * false and shows nothing.
   */
  private fun handleCostCenters(view: View) {
    val costCenters: List<CostCenter>? = Api.getInstance().selectedTeam?.costCenters

    if (mWithCostCenter != true || costCenters == null) {
      mWithCostCenter = false
    } else {
      showCostCenters(view, costCenters)
    }
  }

  private fun showCostCenters(view: View, costCenters: List<CostCenter>) {
    mCommercialPaymentRoot?.isVisible = true
    val costCenterView = view.findViewById<TextView>(R.id.cost_center)
    val costCenterLabel = view.findViewById<TextView>(R.id.label_cost_center)
    val costCenterFrame = view.findViewById<View>(R.id.cost_center_frame)

    costCenterFrame?.isVisible = true
    costCenterLabel?.isVisible = true

    mCostCenterSpinner?.adapter = CostCenterEntry.fromList(context, costCenters)

    // With several cost centers a spinner is shown. With exactly one, its name is shown as plain
    // text, although the spinner still holds the adapter.
    if (costCenters.size > 1) {
      mCostCenterSpinner?.isVisible = true
      costCenterView?.isVisible = false
    } else if (costCenters.size == 1) {
      mCostCenterSpinner?.isVisible = false
      costCenterView?.isVisible = true
      costCenterView?.text = costCenters[0].name
    }
  }

  /**
   * toString returns the name, so ArrayAdapter shows the name in the spinner, while id stays
   * available to subclasses.
   */
  protected class CostCenterEntry(
    val id: Int,
    val name: String,
  ) {
    override fun toString(): String {
      return name
    }

    companion object {
      /**
       * Returns null without a context. A null list gives an empty adapter, and entries missing an
       * id or a name are skipped.
       */
      fun fromList(
        context: Context?,
        costCenters: List<CostCenter>?,
      ): ArrayAdapter<CostCenterEntry>? {
        if (context == null) {
          return null
        }

        val list = costCenters ?: mutableListOf<CostCenter>()
        val values = ArrayList<CostCenterEntry>(list.size)
        for (costCenter in list) {
          if (costCenter.id == null) {
            continue
          }

          val id = costCenter.id
          val name = costCenter.name

          if (id != null && name != null) {
            values.add(CostCenterEntry(id, name))
          }
        }

        return ArrayAdapter(
          context,
          android.R.layout.simple_spinner_dropdown_item,
          values
        )
      }
    }
  }

  /**
   * The Done key is consumed: focus moves away and the keyboard hides. Any other editor action
   * returns false, so default handling still applies.
   */
  private fun handleCustomerReference() {
    if (mWithCustomerReference == true) {
      customerReferenceFrame?.isVisible = true
      layoutCustomerReference?.isVisible = true

      mCustomerReference?.setOnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          removeFocus()

          KeyboardHelper.hideKeyboard(context, mCustomerReference)
          return@setOnEditorActionListener true
        }

        return@setOnEditorActionListener false
      }
    } else {
      customerReferenceFrame?.isVisible = false
      layoutCustomerReference?.isVisible = false
    }
  }

  /**
   * Two requests. The first looks up the pay-in source by id to read its organization_id extra
   * field, and the second loads that organization. Failure passes null to onLoad. A detached
   * fragment returns without calling onLoad.
   */
  private fun getGraphitiOrganization(payinSourceId: Int?, onLoad: (org: GraphitiOrganization?) -> Unit) {
    val context = activity ?: return
    val params = ParamsForGraphitiCallBuilder()

    val includedRelations = listOf("organization_id")
    params.setFields("payin_sources", listOf("id", "kind"))
    params.setExtraFields("payin_sources", includedRelations)
    params.setFilter("id", null, value = payinSourceId.toString())

    Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiPayinSource>>().getGraphitiCallResults(
      context,
      GraphitiGenericArrayResponse(GraphitiPayinSource::class.java).classType,
      listOf("payin_sources"),
      params.export(),
      object : GraphitiBasicCallback<GraphitiGenericArrayResponse<GraphitiPayinSource>>(context) {
        override fun success(payinSourceResponse: GraphitiGenericArrayResponse<GraphitiPayinSource>) {
          super.success(payinSourceResponse)
          // When the response has no data, onLoad is not invoked, so the caller's callback does
          // not run.
          payinSourceResponse.data?.firstOrNull()?.let { payinSource ->
            getOrganizationFromGraphitiApi(payinSource.organizationId) { org ->
              onLoad.invoke(org)
            }
          }
        }

        override fun failure(error: Callback.Error, json: JSONObject?) {
          super.failure(error, json)
          onLoad.invoke(null)
        }
      }
    )
  }

  /**
   * A null organizationId calls onLoad(null) at once without a request. The request asks for id
   * and name plus the image extra field. onLoad receives the first result, or null when the list
   * is empty or the call fails.
   */
  internal fun getOrganizationFromGraphitiApi(
    organizationId: String?,
    onLoad: (org: GraphitiOrganization?) -> Unit
  ) {
    val context = activity ?: return

    if (organizationId == null) {
      onLoad.invoke(null)

      return
    }

    val params = ParamsForGraphitiCallBuilder()

    val includedRelations = listOf("image")

    params.setFields("organizations", listOf("id", "name"))
    params.setExtraFields("organizations", includedRelations)
    params.setFilter("id", null, value = organizationId)

    Api.GraphitiApi<GraphitiGenericArrayResponse<GraphitiOrganization>>().getGraphitiCallResults(
      context,
      GraphitiGenericArrayResponse(GraphitiOrganization::class.java).classType,
      listOf("organizations"),
      params.export(),
      object : GraphitiBasicCallback<GraphitiGenericArrayResponse<GraphitiOrganization>>(context) {

        override fun success(organizationsResponse: GraphitiGenericArrayResponse<GraphitiOrganization>) {
          super.success(organizationsResponse)
          onLoad.invoke(organizationsResponse.data?.getOrNull(0))
        }

        override fun failure(error: Callback.Error, json: JSONObject?) {
          super.failure(error, json)
          onLoad.invoke(null)
        }
      }
    )
  }

  /**
   * Does nothing unless the host is a ConfirmPurchaseActivity; the same applies to
   * dismissGlobalProgress.
   */
  protected fun showGlobalProgress() {
    val confirmActivity = activity as? ConfirmPurchaseActivity
    confirmActivity?.showGlobalProgress()
  }

  internal fun dismissGlobalProgress() {
    val confirmActivity = activity as? ConfirmPurchaseActivity
    confirmActivity?.dismissGlobalProgress()
  }


}
