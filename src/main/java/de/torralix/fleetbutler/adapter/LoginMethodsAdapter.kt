/*
 * Shows each login method as a colored MaterialButton, built on SinglePageAdapter, which holds
 * mEntries and the item click listener. The constructor hands the methods to the base class
 * through setEntries and then reload, so the list is in place as soon as the adapter exists. Entry
 * and loading rows share one ViewHolder class, but they inflate different layouts. Each entry
 * button takes its label and optional colors from the LoginMethod, and a tap is forwarded to the
 * base class's item click listener with that method.
 */
package de.torralix.fleetbutler.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.helper.LoginMethodsHelper

class LoginMethodsAdapter(
    context: Context,
    bookingActions: List<LoginMethodsHelper.LoginMethod>
) : SinglePageAdapter<LoginMethodsHelper.LoginMethod, LoginMethodsAdapter.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Nullable because the same holder wraps the loading layout, where findViewById finds no
         * action_button and returns null.
         */
        internal val loginMethodButton: MaterialButton?

        init {
            loginMethodButton = itemView.findViewById(R.id.action_button)
        }
    }

    /**
     * Runs during construction, after the base class is set up, so the entries are loaded before
     * the adapter is attached.
     */
    init {
        loadData(context, bookingActions)
    }

    private fun loadData(
        context: Context,
        loginMethods: List<LoginMethodsHelper.LoginMethod>
    ) {
        setEntries(loginMethods)
        reload(context, false)
    }

    override fun onCreateEntryViewHolder(parent: ViewGroup): LoginMethodsAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_entry_button, parent, false)
        return ViewHolder(view)
    }

    override fun onCreateLoadingViewHolder(parent: ViewGroup): LoginMethodsAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_entry_loading, parent, false)
        return ViewHolder(view)
    }

    override fun onBindEntryViewHolder(holder: LoginMethodsAdapter.ViewHolder, position: Int) {
        val loginMethod = mEntries[position]
        // Holders without a button, such as loading rows, are left untouched.
        val loginMethodButton = holder.loginMethodButton ?: return
        val context = loginMethodButton.context ?: return
        loginMethodButton.text = loginMethod.title
        val backgroundColorHex = loginMethod.backgroundColorHex
        if (backgroundColorHex != null) {
            // Color.parseColor accepts forms like "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException on text it cannot parse. A null hex falls back to the
            // primary color.
            loginMethodButton.setBackgroundColor(Color.parseColor(backgroundColorHex))
        } else {
            loginMethodButton.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.colorPrimary
                )
            )
        }
        val textColorHex = loginMethod.textColorHex
        if (textColorHex != null) {
            // The same parsing rule applies, with a fallback to the dark text color when no hex is
            // given.
            loginMethodButton.setTextColor(Color.parseColor(textColorHex))
        } else {
            loginMethodButton.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.colorTextDark
                )
            )
        }
        // The listener is read at click time, so one set after binding still receives clicks.
        loginMethodButton.setOnClickListener { view ->
            mOnItemClickListener?.onItemClick(
                view,
                loginMethod
            )
        }
    }

}
