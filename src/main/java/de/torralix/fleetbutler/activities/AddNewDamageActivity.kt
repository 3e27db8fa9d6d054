/*
 * Lets the user pick a damage location on the image of a damage protocol category, then continues
 * to CreateDamageActivity with the booking and that location. updateUI is the single redraw path.
 * It rebuilds the location buttons over the image for the selected category, highlights the chosen
 * one, and enables Continue only when a location is selected. Tapping a location or choosing
 * another category calls updateUI again; a category change clears the location first. An OK result
 * from CreateDamageActivity is passed back, and this screen then closes.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.extensions.overridePendingTransitionOpen
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.DamageProtocolHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler_sdk.models.Booking
import de.torralix.fleetbutler_sdk.models.DamageLocation
import de.torralix.fleetbutler_sdk.models.DamageProtocol

class AddNewDamageActivity : IndividualBluetoothConnectionAwareActivity() {

    companion object {
        const val ARGUMENT_DAMAGE_PROTOCOL = "ARGUMENT_DAMAGE_PROTOCOL"
        const val ARGUMENT_BOOKING = "ARGUMENT_BOOKING"
        const val ARGUMENT_SELECTED_DAMAGE_CATEGORY = "ARGUMENT_SELECTED_DAMAGE_CATEGORY"
    }

    private var mDamageProtocol: DamageProtocol? = null
    private var mBooking: Booking? = null
    /**
     * Index into mDamageCategoriesNames. It stays -1 until onCreate reads the intent, which
     * supplies 0 when the extra is missing.
     */
    private var mSelectedDamageCategoryIndex = -1
    private var mDamageCategoriesNames: Array<CharSequence>? = null
    private var mConstraintLayout: ConstraintLayout? = null
    /**
     * Ids of the buttons that updateUI added to the constraint layout. The next call removes
     * exactly these before adding new ones; without the list, buttons from an earlier draw or
     * category would stay stacked on the image.
     */
    private val mAddedDamageLocationsButtonIds = arrayListOf<Int>()
    private var mDamageLocationImageView: ImageView? = null
    /**
     * Null means no location is chosen. updateUI then shows the please-select text and disables
     * Continue.
     */
    private var mSelectedDamageLocation: DamageLocation? = null
    private var mSelectedDamageCategoryTitle: TextView? = null
    private var mContinueButton: MaterialButton? = null

    /**
     * Forwards only an OK result and closes. A cancelled create flow keeps the user here with the
     * current selection.
     */
    private val createDamageActivityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                setResult(RESULT_OK)
                overridePendingTransitionAndFinish()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_add_new_damage)
        setSupportActionBar(findViewById(R.id.toolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        mDamageProtocol = intent.getParcelableExtra(ARGUMENT_DAMAGE_PROTOCOL)
        mBooking = intent.getParcelableExtra(ARGUMENT_BOOKING)
        mSelectedDamageCategoryIndex = intent.getIntExtra(ARGUMENT_SELECTED_DAMAGE_CATEGORY, 0)

        mConstraintLayout = findViewById(R.id.scrollable_content)
        val changeDamageCategoryButton = findViewById<View>(R.id.change_damage_category)
        mSelectedDamageCategoryTitle = findViewById(R.id.damage_category_title)
        mDamageLocationImageView = findViewById(R.id.damage_location_image)
        mContinueButton = findViewById(R.id.continue_button)

        // The names become the dialog choices. The change button appears only for two or more
        // categories; with one category it is GONE, since there is nothing to switch to.
        mDamageCategoriesNames = DamageProtocolHelper.getAllDamageCategoriesNames(mDamageProtocol)?.toTypedArray()
        if ((mDamageCategoriesNames?.size ?: 0) > 1) {
            changeDamageCategoryButton.visibility = View.VISIBLE
            changeDamageCategoryButton.setOnClickListener { onSelectDamageCategory() }
        } else {
            changeDamageCategoryButton.visibility = View.GONE
        }

        // Continue is enabled only while mSelectedDamageLocation is set, so a click normally sends
        // a non-null location.
        mContinueButton?.setOnClickListener {
            val intent = Intent(this, CreateDamageActivity::class.java).apply {
                putExtra("ARGUMENT_BOOKING", mBooking)
                putExtra(
                    "ARGUMENT_DAMAGE_LOCATION",
                    mSelectedDamageLocation
                )
            }

            createDamageActivityResultLauncher.launch(intent)
            overridePendingTransitionOpen(
                R.anim.slide_from_right,
                R.anim.hold
            )
        }

        updateUI(mSelectedDamageCategoryIndex)
    }

    private fun onSelectDamageCategory() {
        val builder = MaterialAlertDialogBuilder(this, R.style.WhiteLabelAlertDialog)
        // The dialog pre-checks the current index. The location is cleared because it belonged to
        // the previous category, and then the screen is redrawn for index i.
        builder.setSingleChoiceItems(mDamageCategoriesNames, mSelectedDamageCategoryIndex) { dialogInterface, i ->
            mSelectedDamageLocation = null
            updateUI(i)
            dialogInterface.dismiss()
        }

        builder.show()
    }

    /**
     * Resolves the category by name, not by position. It takes the name at the index, then the
     * first category with that name, so duplicate names always resolve to the first. The index is
     * stored before the early returns. An out-of-range index, no matching category or a missing
     * image view leaves the view unchanged.
     */
    private fun updateUI(damageCategoryIndex: Int) {
        mSelectedDamageCategoryIndex = damageCategoryIndex
        val selectedDamageCategoryName =
            mDamageCategoriesNames?.getOrNull(mSelectedDamageCategoryIndex)
        val selectedDamageCategory =
            mDamageProtocol?.categories?.firstOrNull { it.name == selectedDamageCategoryName } ?: return
        val damageLocationImageView = mDamageLocationImageView ?: return

        mSelectedDamageCategoryTitle?.text = selectedDamageCategoryName
        val constraintLayout = mConstraintLayout
        if (constraintLayout != null) {
            // Removes the buttons left from the previous draw before the new ones are added.
            for (id in mAddedDamageLocationsButtonIds) {
                val child = constraintLayout.findViewById<View>(id)
                constraintLayout.removeView(child)
            }
        }

        mAddedDamageLocationsButtonIds.clear()

        // The image is made square at the display width minus one margin on each side. For
        // example, a 1080 px width with a 48 px margin gives 984 × 984. The same width is passed
        // to addDamageButtonForLocation for placing the buttons.
        val layoutParams = damageLocationImageView.layoutParams
        val marginDimension = resources.getDimension(R.dimen.material_horizontal_margin).toInt()
        val realDisplayWidth = PrintHelper.getDisplayWidth(this, false)
        val availableWidth = realDisplayWidth - marginDimension * 2
        layoutParams.width = availableWidth
        layoutParams.height = availableWidth
        damageLocationImageView.layoutParams = layoutParams

        damageLocationImageView.let {
            // The image loads only when the category has an image URL. Otherwise the view keeps
            // whatever it last showed.
            selectedDamageCategory.image?.url?.let { imageUrl ->
                PrintHelper.picture(this, imageUrl, it, 0, false)
            }
        }


        val damageLocations = selectedDamageCategory.locations
        if (damageLocations != null) {
            for (location in damageLocations) {
                val newButton = DamageProtocolHelper.addDamageButtonForLocation(
                    this,
                    mConstraintLayout,
                    availableWidth,
                    damageLocationImageView.id,
                    location,
                    true
                )

                // A null from the helper means no button was added, so nothing is tracked or wired
                // for that location.
                if (newButton != null) {
                    mAddedDamageLocationsButtonIds.add(newButton.id)

                    // Locations are compared by id. The match gets the darker accent tint to mark
                    // the current choice.
                    if (mSelectedDamageLocation?.id == location.id) {
                        ViewCompat.setBackgroundTintList(
                            newButton,
                            ContextCompat.getColorStateList(this, R.color.colorAccentDark)
                        )
                    }

                    // A tap stores the location and redraws the whole category. That moves the
                    // highlight to this button and enables Continue.
                    newButton.setOnClickListener {
                        mSelectedDamageLocation = location
                        updateUI(mSelectedDamageCategoryIndex)
                    }
                }
            }
        }

        val damageLocationSubHeader =
            findViewById<TextView>(R.id.damage_location_subtitle)
        if (mSelectedDamageLocation == null) {
            damageLocationSubHeader.text = getString(R.string.common_please_select)
            damageLocationSubHeader.setTextColor(ContextCompat.getColor(this, R.color.colorTextDisabled))
            setContinueButtonEnabled(false)
        } else {
            damageLocationSubHeader.text = mSelectedDamageLocation?.name
            damageLocationSubHeader.setTextColor(ContextCompat.getColor(this, R.color.colorTextDark))
            setContinueButtonEnabled(true)
        }
    }

    /**
     * Text color, background tint and the enabled flag change together, so the button's look
     * always matches its state. Disabled uses the disabled text color and a half-alpha gray tint.
     */
    private fun setContinueButtonEnabled(enable: Boolean) {
        if (mContinueButton != null) {
            mContinueButton?.setTextColor(
                ContextCompat.getColor(
                    this,
                    if (enable) R.color.colorPrimary else R.color.colorTextDisabled
                )
            )
            mContinueButton?.let {
                ViewCompat.setBackgroundTintList(
                    it,
                    ContextCompat.getColorStateList(
                        this,
                        if (enable) R.color.colorAccent else R.color.fiftyAlphaLightGray
                    )
                )
            }
            mContinueButton?.isEnabled = enable
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        return false
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "add_new_damage")
    }
}
