/*
 * Shows the login methods passed in the launching Intent and sends a tap either to the email login
 * screen or to a web sign-in opened in a Chrome custom tab. onCreate first reads the list and
 * leaves at once if it is missing. It then optionally reveals a close button and wires a
 * RecyclerView to LoginMethodsAdapter, whose click listener chooses the route by the method's
 * type. Email login copies every extra of the incoming Intent onto the LoginActivity Intent, so
 * the caller's arguments reach the next screen.
 */
package de.torralix.fleetbutler.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.adapter.LoginMethodsAdapter
import de.torralix.fleetbutler.extensions.adjustToolbarMarginForNotch
import de.torralix.fleetbutler.helper.AnalyticsHelper
import de.torralix.fleetbutler.helper.LoginMethodsHelper
import de.torralix.fleetbutler.helper.PrintHelper
import de.torralix.fleetbutler.helper.WebRoutesHelper
import de.torralix.fleetbutler.helper.LoginMethodsHelper.LoginMethod
import java.util.Locale

class LoginMethodsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_methods)
        adjustBottomPadding(findViewById(R.id.recycler_view), 8)
        PrintHelper.setTransparentStatusBar(window)

        //Get login methods from Intent. If they are not set,
        //then close activity
        val loginMethods = intent.getParcelableArrayListExtra<LoginMethod>(ARGUMENT_LOGIN_METHODS)
        if (loginMethods == null) {
            finish()
            return
        }

        // The key is a string literal rather than a companion constant, so callers must pass
        // exactly this string. When the extra is absent it defaults to false and the close button
        // keeps its layout visibility.
        val shouldShowClose = intent.getBooleanExtra("ARGUMENT_SHOULD_SHOW_CLOSE", false);
        if (shouldShowClose) {
            val closeButton = findViewById<View>(R.id.close_button)
            closeButton.visibility = View.VISIBLE
            // finish is followed by overridePendingTransitionExit, which this class overrides as a
            // no-op, so no custom exit animation is applied.
            closeButton.setOnClickListener {
                finish()
                overridePendingTransitionExit()
            }
        }

        // setup recycler view
        val rvLoginMethods = findViewById<RecyclerView>(R.id.recycler_view)
        val context: Context = this
        val adapter = LoginMethodsAdapter(context, loginMethods)
        val layoutManager = LinearLayoutManager(context)

        rvLoginMethods.itemAnimator = DefaultItemAnimator()
        rvLoginMethods.adapter = adapter
        rvLoginMethods.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        adapter.applyScrollListener(rvLoginMethods, layoutManager)
        adapter.setOnItemClickListener { _, loginMethod ->
            when (loginMethod.type) {
                LoginMethodsHelper.EnumLoginMethod.EMAIL -> {
                    showEmailLogin()
                }
                LoginMethodsHelper.EnumLoginMethod.CARLOG -> {
                    // Joins the portal base and the SSO path through "%s%s" into one absolute URL,
                    // formatted with the device locale.
                    val url = String.format(Locale.getDefault(), "%s%s",
                        "https://portal.fleet.example", "/auth/sso/carlog")
                    showWebLogin(url)
                }
                LoginMethodsHelper.EnumLoginMethod.LOGWIEN -> {
                    // The format string has no specifiers and no arguments, so String.format
                    // returns it unchanged.
                    val url = String.format("https://portal.partner-sharing.example/auth/sso/logwien")
                    showWebLogin(url)
                }
            }
        }
    }

    /**
     * The extras include ARGUMENT_LOGIN_METHODS and any other caller arguments, all forwarded
     * unchanged. This activity is not finished, so back returns to the method list.
     */
    internal fun showEmailLogin() {
        // Start login intent and pass on additional information
        val intentNext = Intent(this, LoginActivity::class.java)
        val extras = intent.extras
        extras?.let {
            intentNext.putExtras(it)
        }
        startActivity(intentNext)
    }

    /**
     * Only the URL varies between web methods; both in-app flags are fixed here.
     */
    private fun showWebLogin(url: String) {
        WebRoutesHelper.openUrlInChromeTab(this, url, isInAppContext = true, isWebLogInRequired = false)
    }

    /**
     * The close button view is the one passed as the toolbar whose margin is adjusted for a
     * display cutout. This runs once the window is attached, after onCreate has set the layout.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val toolbar = findViewById<View>(R.id.close_button)
        adjustToolbarMarginForNotch(window, toolbar)
    }

    override fun setScreenName() {
        AnalyticsHelper.trackCustomScreen(this, "login_methods")
    }

    override fun overridePendingTransitionExit() {
        // Intentionally no exit transition
    }

    companion object {
        /**
         * Key of the ArrayList<LoginMethod> extra; without it onCreate finishes before building
         * any UI.
         */
        const val ARGUMENT_LOGIN_METHODS = "ARGUMENT_LOGIN_METHODS"
    }
}
