/*
 * Shows a review form with a star rating, a subject and a review text, and passes the filled form
 * to the host activity. The host must implement BadReviewDialogListener, because onAttach throws
 * otherwise. When the view is built, the dialog records through App.authentication that the rating
 * prompt was shown. Both buttons hide the keyboard before they act.
 */
package com.jalmero.vdpfiles.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import com.jalmero.vdpfiles.App
import com.jalmero.vdpfiles.R

/**
 * A simple [DialogFragment] subclass.
 */
class BadReviewDialogFragment : DialogFragment() {

    /**
     * Set in onAttach to the host activity; a failed cast there ends in an exception, so it is set
     * for the dialog's whole attached life.
     */
    private var listener: BadReviewDialogListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = layoutInflater.inflate(R.layout.fragment_dialog_bad_review, container)
        view.findViewById<TextView>(R.id.cancel).setOnClickListener {
            hideKeyboard()
            dismiss()
        }
        view.findViewById<TextView>(R.id.leaveReview).setOnClickListener {
            hideKeyboard()
            // All three fields are required. A null text counts as empty because isEmpty() !=
            // false is true for both null and true. On failure a toast shows and the dialog stays
            // open.
            if (view.findViewById<SimpleRatingBar>(R.id.ratingBar).rating == 0f ||
                    view.findViewById<TextInputEditText>(R.id.subject).text?.isEmpty() != false ||
                    view.findViewById<TextInputEditText>(R.id.review).text?.isEmpty() != false) {
                Toast.makeText(context, R.string.fields_are_required, Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            // The rating is truncated to Int, so for example 3.5 stars is sent as 3.
            listener?.addReview(
                    view.findViewById<SimpleRatingBar>(R.id.ratingBar).rating.toInt(),
                    view.findViewById<TextInputEditText>(R.id.subject).text.toString(),
                    view.findViewById<TextInputEditText>(R.id.review).text.toString())
            dismiss()
        }
        // Runs each time the view is created, not only when a review is sent.
        App.authentication.rateUsShown()
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BadReviewDialogListener) {
            this.listener = context
        } else {
            throw RuntimeException("${context} must implement BadReviewDialogListener")
        }
    }

    private fun hideKeyboard() {
        if (activity != null) {
            val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The window token of the review field is enough to close the keyboard for the whole
            // dialog window.
            imm.hideSoftInputFromWindow(view?.findViewById<TextInputEditText>(R.id.review)?.windowToken, 0)
        }
    }

    interface BadReviewDialogListener {
        fun addReview(rating: Int, subject: String, review: String)
    }

    companion object {
        /** Use this factory method to create a new instance of this fragment. */
        @JvmStatic
        fun newInstance() = BadReviewDialogFragment()
    }
}
