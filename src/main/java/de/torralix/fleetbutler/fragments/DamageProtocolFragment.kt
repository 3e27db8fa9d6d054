/*
 * Shows a booking's damage protocol as a square car image for one damage category, with a count
 * button over each location that has damages. The protocol and booking come from the fragment
 * arguments. If no protocol was passed, it is loaded from the API by booking id, falling back to
 * the copy stored for the car. AddNewDamageActivity is launched for a result, and an OK result
 * triggers a reload. Every load, category change or reload ends in updateUI, which removes the
 * previously added buttons before placing new ones.
 */
package de.torralix.fleetbutler.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.AddNewDamageActivity
import de.torralix.fleetbutler.activities.DamagesListActivity
import de.torralix.fleetbutler.activities.RoundEdgeModalActivity
import de.torralix.fleetbutler.api.BasicCallback
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.helper.DamageHelper
import de.torralix.fleetbutler.helper.DamageProtocolHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.Callback
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.DamageProtocol
import org.json.JSONObject

class DamageProtocolFragment : Fragment() {
    interface DamageProtocolListener {
        fun onNoNewDamageClicked()
    }

    companion object {
        internal const val ARGUMENT_DAMAGE_PROTOCOL = "ARGUMENT_DAMAGE_PROTOCOL"
        const val ARGUMENT_BOOKING = "ARGUMENT_BOOKING"

        /**
         * The listener is set on the instance, not in the bundle, so a fragment recreated by the
         * system has no listener. The no-new-damage click then falls back to the hosting activity
         * if that activity implements DamageProtocolListener.
         */
        fun newInstance(damageProtocol: DamageProtocol?, booking: Booking?, listener: DamageProtocolListener): DamageProtocolFragment {
            val fragment = DamageProtocolFragment()
            val args = Bundle()
            args.putParcelable(ARGUMENT_DAMAGE_PROTOCOL, damageProtocol)
            args.putParcelable(ARGUMENT_BOOKING, booking)
            fragment.arguments = args
            fragment.listener = listener
            return fragment
        }
    }

    private lateinit var listener: DamageProtocolListener
    internal var mDamageProtocol: DamageProtocol? = null
    var mBooking: Booking? = null
    private var mDamageCategoriesNames: Array<CharSequence>? = null
    /**
     * An index into mDamageCategoriesNames. It starts at 0, the first category, and is passed to
     * AddNewDamageActivity so the new damage starts in the category shown.
     */
    private var mSelectedDamageCategoryIndex: Int = 0
    private var mDamageCategoriesSelection: View? = null
    private var mSelectedDamageCategoryTitle: TextView? = null
    private var mDamageLocationImageView: ImageView? = null
    private var mConstraintLayout: ConstraintLayout? = null
    /**
     * Holds the ids of the buttons that the last updateUI added to mConstraintLayout. The next
     * redraw removes these views, so buttons do not pile up.
     */
    internal var mAddedDamageLocationsButtonIds: ArrayList<Int> = arrayListOf()

    /**
     * This is registered as a field initializer because registerForActivityResult must be called
     * before the fragment is created. Any result other than RESULT_OK keeps the current protocol
     * without reloading.
     */
    private val addNewDamageActivityResultLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                refreshDamageProtocol()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments both fields stay null. refreshDamageProtocol then returns at its
        // booking check, and nothing is drawn.
        if (arguments == null) {
            return
        }
        mDamageProtocol = arguments?.getParcelable(ARGUMENT_DAMAGE_PROTOCOL)
        mBooking = arguments?.getParcelable(ARGUMENT_BOOKING)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_damage_protocol, container, false)
        mConstraintLayout = view.findViewById(R.id.scrollable_content)
        mDamageCategoriesSelection = view.findViewById(R.id.change_damage_category)
        mSelectedDamageCategoryTitle = view.findViewById(R.id.damage_category_title)
        mDamageLocationImageView = view.findViewById(R.id.damage_location_image)
        view.findViewById<View>(R.id.add_new_damage_button).setOnClickListener { addNewDamageClicked() }
        view.findViewById<View>(R.id.no_new_damage_button).setOnClickListener {
            (if (::listener.isInitialized) listener else activity as? DamageProtocolListener)?.onNoNewDamageClicked()
        }
        // A protocol passed in is drawn directly, with no network call.
        if (mDamageProtocol == null) {
            refreshDamageProtocol()
        } else {
            updateUI()
        }
        return view
    }

    private fun addNewDamageClicked() {
        val activity: Activity = activity ?: return
        val intent = Intent(activity, AddNewDamageActivity::class.java)
        intent.putExtra(ARGUMENT_DAMAGE_PROTOCOL, mDamageProtocol)
        intent.putExtra(ARGUMENT_BOOKING, mBooking)
        intent.putExtra("ARGUMENT_SELECTED_DAMAGE_CATEGORY", mSelectedDamageCategoryIndex)
        addNewDamageActivityResultLauncher.launch(intent)
        activity.overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
    }

    private fun refreshDamageProtocol() {
        val cntx: Context = context ?: return
        // If the booking or its id is missing, nothing is loaded, the progress indicator is not
        // shown and updateUI is not called.
        val bookingId = mBooking?.id?.toInt() ?: return
        (activity as? RoundEdgeModalActivity)?.showGlobalProgress()
        Api.getInstance().getDamageProtocol(cntx, bookingId, object : BasicCallback<DamageProtocol>(cntx) {
            override fun success(result: DamageProtocol) {
                super.success(result)
                mDamageProtocol = result
                DamageHelper.updateOfflineRemoteDamageProtocol(cntx, mBooking?.car?.id, result)
            }

            // NO_CONNECTION skips the base class's failure handling. For every error, the protocol
            // stored for the car replaces mDamageProtocol only when one exists; otherwise the
            // previous value stays.
            override fun failure(error: Callback.Error, json: JSONObject?) {
                if (error != Callback.Error.NO_CONNECTION) {
                    super.failure(error, json)
                }
                // Fall back to the last stored protocol for this car
                DamageHelper.getOfflineRemoteDamageProtocol(cntx, mBooking?.car?.id)?.let { mDamageProtocol = it }
            }

            // Hides the progress and redraws from whatever mDamageProtocol now holds: the fresh
            // result, the stored fallback or the old value.
            override fun finished() {
                super.finished()
                (activity as? RoundEdgeModalActivity)?.dismissGlobalProgress()
                updateUI()
            }
        })
    }

    private fun onSelectDamageCategory() {
        val context = context ?: return
        val builder = MaterialAlertDialogBuilder(context, R.style.WhiteLabelAlertDialog)
        // Picking an entry stores its index and reruns updateUI, which swaps the title, image and
        // buttons to that category.
        builder.setSingleChoiceItems(mDamageCategoriesNames, mSelectedDamageCategoryIndex) { dialog, selectedIndex ->
            mSelectedDamageCategoryIndex = selectedIndex
            updateUI()
            dialog.dismiss()
        }
        builder.show()
    }

    fun updateUI() {
        val context = context ?: return

        mDamageCategoriesNames = DamageProtocolHelper.getAllDamageCategoriesNames(mDamageProtocol)?.toTypedArray()
        // The selector is shown only for two or more categories. With exactly one category it is
        // hidden and the index stays 0.
        val enableCategoriesSelector = (mDamageCategoriesNames?.size ?: 0) > 1
        if (enableCategoriesSelector) {
            mDamageCategoriesSelection?.visibility = View.VISIBLE
            mDamageCategoriesSelection?.setOnClickListener { onSelectDamageCategory() }
        } else {
            mDamageCategoriesSelection?.visibility = View.GONE
        }

        // getOrNull turns an index past the end, for example after a reload with fewer categories,
        // into null. The category is then matched by name, and the first match wins if names
        // repeat.
        val selectedCarDamageCategory = mDamageCategoriesNames?.getOrNull(mSelectedDamageCategoryIndex)
        // An early return here happens before the old buttons are removed, so the previous title
        // and buttons stay on screen.
        val damageCategory = mDamageProtocol?.categories?.firstOrNull { category -> category.name == selectedCarDamageCategory } ?: return
        val imageView = mDamageLocationImageView ?: return

        mSelectedDamageCategoryTitle?.text = selectedCarDamageCategory

        for (remove in mAddedDamageLocationsButtonIds) {
            mConstraintLayout?.removeView(mConstraintLayout?.findViewById(remove))
        }
        mAddedDamageLocationsButtonIds.clear()

        val layoutParams = imageView.layoutParams
        val margin = resources.getDimension(R.dimen.material_horizontal_margin).toInt()
        // The image is a square whose side is the display width minus the margin on both sides.
        // For example, 1080 minus 2 times 48 gives 984. The same size is passed to
        // addDamageButtonForLocation to place buttons over the image.
        val size = PrintHelper.getDisplayWidth(context, false) - (margin * 2)
        layoutParams.width = size
        layoutParams.height = size
        imageView.layoutParams = layoutParams

        damageCategory.image?.url?.let {
            PrintHelper.picture(context, it, imageView, 0, false)
        }

        // If the category has no locations, the image is still loaded but no buttons are added.
        for (damageLocation in damageCategory.locations ?: return) {
            val foundDamages = DamageProtocolHelper.getDamagesForLocation(mDamageProtocol, damageLocation.id)
            // Locations without damages get no button.
            if ((foundDamages?.size ?: 0) == 0) continue
            // If no button is returned, the location is skipped and no id is recorded for removal.
            val addedButton = DamageProtocolHelper.addDamageButtonForLocation(context, mConstraintLayout, size, imageView.id, damageLocation) ?: continue
            mAddedDamageLocationsButtonIds.add(addedButton.id)
            // The label is the number of damages at this location, for example "3".
            addedButton.text = foundDamages?.size?.toString()
            addedButton.setOnClickListener {
                val actvty = activity
                if (actvty != null && foundDamages != null) {
                    val intent = Intent(actvty, DamagesListActivity::class.java)
                    // putParcelableArrayListExtra needs an ArrayList, so the list is copied into
                    // one.
                    intent.putParcelableArrayListExtra("ARGUMENT_DAMAGES", ArrayList(foundDamages))
                    intent.putExtra("ARGUMENT_DAMAGE_LOCATION", damageLocation)
                    // This is started without the result launcher, so returning from the list does
                    // not reload the protocol.
                    this@DamageProtocolFragment.startActivity(intent)
                    actvty.overridePendingTransitionOpen(R.anim.slide_from_right, R.anim.hold)
                }
            }
        }
    }
}
