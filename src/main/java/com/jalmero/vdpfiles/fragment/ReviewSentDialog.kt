package com.jalmero.vdpfiles.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.jalmero.vdpfiles.R

/**
 * A simple [Fragment] subclass.
 */
class ReviewSentDialog : DialogFragment() {

    /**
     * This dialog has no listener. Close only dismisses it, so nothing is reported back to the
     * host.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = layoutInflater.inflate(R.layout.fragment_dialog_review_sent, container)
        view.findViewById<TextView>(R.id.close).setOnClickListener {
            dismiss()
        }
        return view
    }

    companion object {
        /** Use this factory method to create a new instance of this fragment. */
        @JvmStatic
        fun newInstance() = ReviewSentDialog()
    }
}
