package de.torralix.fleetbutler.fragments

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * Returns the fragment's arguments Bundle when invoked, and throws IllegalStateException if the
 * fragment has none.
 */
class ImagePreviewFragmentNavArgs(private val fragment: Fragment): () -> Bundle  {
    override fun invoke(): Bundle = fragment.arguments ?: throw IllegalStateException("Fragment $fragment has null arguments")
}
