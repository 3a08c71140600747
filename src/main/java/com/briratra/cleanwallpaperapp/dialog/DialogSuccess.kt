/*
 * A DialogFragment that shows a title and message given to newInstance. One button finishes the
 * activity and those below it in its task; the other only closes the dialog.
 */
package com.briratra.cleanwallpaperapp.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.briratra.cleanwallpaperapp.databinding.DialogSuccessBinding

/**
 * The exit question shown on Back: one button closes the app, the other keeps it open.
 */
class DialogSuccess : DialogFragment() {
    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_MESSAGE = "message"

        /**
         * Title and message go into arguments rather than fields, so they survive the fragment
         * being recreated and onCreateView reads them again.
         */
        fun newInstance(title: String, message: String): DialogSuccess {
            return DialogSuccess().apply {
                arguments = Bundle().apply {
                    putString(KEY_TITLE, title)
                    putString(KEY_MESSAGE, message)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The no-title feature has to be requested before the dialog gets its content, which
        // happens after onCreateView returns.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val binding = DialogSuccessBinding.inflate(inflater, container, false)
        binding.textTitle.text = arguments?.getString(KEY_TITLE)
        binding.textMessage.text = arguments?.getString(KEY_MESSAGE)
        binding.buttonExit.setOnClickListener { requireActivity().finishAffinity() }
        binding.buttonStay.setOnClickListener { dismiss() }
        return binding.root
    }
}
