/*
 * Asks whether the user likes the app and forwards the answer to the host activity, which must
 * implement RateUsDialogListener. Showing the dialog, and also the like button, records through
 * App.authentication that the prompt was shown. Both buttons dismiss before calling the host.
 */
package com.jalmero.vdpfiles.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.jalmero.vdpfiles.App
import com.jalmero.vdpfiles.R

/**
 * A simple [Fragment] subclass.
 */
class RateUsDialogFragment : DialogFragment() {

    private var listener: RateUsDialogListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = layoutInflater.inflate(R.layout.fragment_dialog_rate_us, container)
        // Runs each time the view is created, whatever the user answers.
        App.authentication.rateUsShown()
        view.findViewById<TextView>(R.id.like).setOnClickListener {
            // The like button records the prompt again before the host is called.
            App.authentication.rateUsShown()
            dismiss()
            listener?.likeIsClicked()
        }
        view.findViewById<TextView>(R.id.donTLike).setOnClickListener {
            dismiss()
            listener?.dislikeIsClicked()
        }
        return view
    }

    /**
     * Any host that does not implement the listener fails with an exception at attach time.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is RateUsDialogListener) {
            this.listener = context
        } else {
            throw RuntimeException("${context} must implement RateUsDialogListener")
        }
    }

    interface RateUsDialogListener {
        fun likeIsClicked()
        fun dislikeIsClicked()
    }

    companion object {
        /** Use this factory method to create a new instance of this fragment. */
        @JvmStatic
        fun newInstance() = RateUsDialogFragment()
    }
}
