/*
 * Lists the user's pay-in sources and lets them add one, delete one or make one the default. When
 * started in selection mode, it instead returns the tapped source to the caller as the activity
 * result. onCreate reads the mode flags from the intent before building the adapter, which takes
 * both flags in its constructor. Adding starts with the SDK's initiateNewPayinSource call. Results
 * delivered to the launcher field are either forwarded to the caller or trigger a list reload.
 * onResume reloads the list only while mShouldReloadOnResume is true.
 */
package de.torralix.fleetbutler.activities

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.PayInSourcesAdapter
import de.torralix.fleetbutler.extensions.setupToolbarWithHome
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler_sdk.Api
import de.torralix.fleetbutler_sdk.models.PayinSource

class PayInSourcesActivity : IndividualActivity() {

    var mPayInSourcesAdapter: PayInSourcesAdapter? = null

    /**
     * Set from the intent in onCreate. When true, a tapped item or a successfully added source
     * finishes this activity with RESULT_OK instead of opening the options menu.
     */
    private var mIsInPayinSourceSelectionMode: Boolean = false
    private var isOverviewOnlyMode: Boolean = false

    internal var mShouldReloadOnResume: Boolean = false

    var popupMenu: PopupMenu? = null

    // handles the result of the activity that adds a new pay-in source
    private val addNewPayInSourceActivityResultLauncher: ActivityResultLauncher<Intent> =
        this.registerForActivityResult(ActivityResultContracts.StartActivityForResult()){ result ->
            if(result.resultCode == RESULT_OK) {
                // In selection mode the returned data is forwarded unchanged as this activity's
                // own result and the screen closes. Otherwise the list reloads so the new source
                // appears.
                if (mIsInPayinSourceSelectionMode) {
                    setResult(RESULT_OK, result.data)
                    overridePendingTransitionAndFinish()
                } else {
                    mPayInSourcesAdapter?.reload(this, false)
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_in_sources)

        setupToolbarWithHome()

        mIsInPayinSourceSelectionMode = intent.getBooleanExtra(ARGUMENT_PAYIN_SOURCE_SELECTION_MODE, false)
        if (mIsInPayinSourceSelectionMode) title = getString(R.string.select_payin_source_title)

        isOverviewOnlyMode = intent.getBooleanExtra(ARGUMENT_OVERVIEW_ONLY_MODE, false)

        // Starts the add flow at once, before the list is built. addNewPayinSource shows the
        // global progress indicator before its request.
        if(intent.getBooleanExtra(ARGUMENT_SHOULD_ADD_NEW_PAYIN_SOURCE, false)) addNewPayinSource()

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)

        // Both mode flags are fixed at construction, so they must already be read from the intent
        // at this point.
        mPayInSourcesAdapter = PayInSourcesAdapter(mIsInPayinSourceSelectionMode, isOverviewOnlyMode)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = mPayInSourcesAdapter
        val planLayoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                this,
                planLayoutManager.orientation
            )
        )
        val emptyView = findViewById<View>(R.id.empty)
        val layoutManager = LinearLayoutManager(this)
        mPayInSourcesAdapter?.applyScrollListener(recyclerView, layoutManager)
        mPayInSourcesAdapter?.applyEmptyState(recyclerView, emptyView)
        mPayInSourcesAdapter?.setOnItemClickListener { view, source ->
            if(mIsInPayinSourceSelectionMode) {
                val data = Intent()
                // The cast selects putExtra's Parcelable overload. The caller reads the chosen
                // source under RESULT_SELECTED_PAYIN_SOURCE.
                data.putExtra(RESULT_SELECTED_PAYIN_SOURCE, source as Parcelable?)
                setResult(RESULT_OK, data)
                overridePendingTransitionAndFinish()
            } else {
                popupMenu = PopupMenu(this@PayInSourcesActivity, view)

                val inflater = popupMenu?.menuInflater
                inflater?.inflate(R.menu.menu_pay_in_source_options, popupMenu?.menu)

                // Menu actions run only when the source has a non-null id. With a null id the
                // click is still reported as handled but nothing happens.
                popupMenu?.setOnMenuItemClickListener { item ->
                    (source as PayinSource).id?.let { onMenuItemSelected(item, it) }
                    true
                }

                popupMenu?.show()
            }
        }

        findViewById<View>(R.id.add_pay_in_source).setOnClickListener { addNewPayinSource() }

    }

    private fun addNewPayinSource(){
        showGlobalProgress()
        // The request runs through the SDK with a callback that holds this activity. The progress
        // indicator is shown beforehand so the user sees the wait.
        Api.getInstance().initiateNewPayinSource(this, AddNewPayinSourceCallback(this))
    }

    private fun onMenuItemSelected(item: MenuItem, payInSourceEntryId: Int) {
        when (item.itemId) {
            // The source is deleted only after the user confirms. Cancel just closes the dialog.
            R.id.delete -> MaterialAlertDialogBuilder(this, R.style.WhiteLabelAlertDialog)
                .setTitle(getString(R.string.pay_in_sources_delete_confirmation_title))
                .setMessage(getString(R.string.pay_in_sources_delete_confirmation_text))
                .setPositiveButton(getString(R.string.common_delete)) { _, _ -> deletePayInSource(payInSourceEntryId) }
                .setNegativeButton(getString(R.string.common_cancel)) { dialog, _ -> dialog.cancel() }.show()
            R.id.set_default -> {
                // Only the primary flag is set in the builder, so this update makes the chosen
                // source the default. UpdatePayinSourceCallback handles the outcome.
                val builder = Api.ParamsForUpdatePayinSourceBuilder()
                builder.setIsPrimary(true)
                Api.getInstance().updatePayinSource(this, payInSourceEntryId, builder, UpdatePayinSourceCallback(this))
            }
        }
    }

    private fun deletePayInSource(payInSourceEntryId: Int) {
        Api.getInstance().deletePayinSource(this, payInSourceEntryId, DeletePayInSourceCallback(this))
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "pay_in_sources")
    }

    override fun onResume() {
        super.onResume()
        // Reloads only when the flag is true. The adapter's reload is called with false here, as
        // in the add-result handler.
        if (mShouldReloadOnResume) mPayInSourcesAdapter?.reload(this, false)
    }

    override fun onSupportNavigateUp(): Boolean {
        overridePendingTransitionAndFinish()
        // The activity is already finishing with its custom transition, and false is returned.
        return false
    }

    companion object{
        /**
         * Intent extra keys. Callers pass the three boolean ARGUMENT_ flags, all defaulting to
         * false. The selected source comes back under RESULT_SELECTED_PAYIN_SOURCE.
         */
        const val ARGUMENT_PAYIN_SOURCE_SELECTION_MODE = "ARGUMENT_PAYIN_SOURCE_SELECTION_MODE"
        const val RESULT_SELECTED_PAYIN_SOURCE = "RESULT_SELECTED_PAYIN_SOURCE"
        const val ARGUMENT_OVERVIEW_ONLY_MODE = "ARGUMENT_OVERVIEW_ONLY_MODE"
        const val ARGUMENT_SHOULD_ADD_NEW_PAYIN_SOURCE = "ARGUMENT_SHOULD_ADD_NEW_PAYIN_SOURCE"
    }

}
