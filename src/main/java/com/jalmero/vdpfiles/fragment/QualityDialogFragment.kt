/*
 * Lets the user choose between maximum quality and maximum speed, and reports the choice to a
 * listener the caller sets. newInstance stores the current choice in the arguments, and
 * onCreateView checks the matching radio button. Apply maps the checked button to the ordinal of
 * its Quality value, or -1 if none is checked. Cancel only dismisses.
 */
package com.jalmero.vdpfiles.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.jalmero.vdpfiles.R
import com.jalmero.vdpfiles.model.Quality

/**
 * A simple [Fragment] subclass.
 */
class QualityDialogFragment : DialogFragment() {

    /**
     * Set by the caller after newInstance; apply reports nothing while it is null.
     */
    var listener: QualityDialogFragmentListener? = null

    /**
     * Stored choice: -1 means none, 0 selects the max-quality button and any other value selects
     * max speed.
     */
    private var position: Int = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_dialog_quality, null)
        // The dialog must be created through newInstance, since missing arguments fail here.
        position = arguments!!.getInt(POSITION, -1)
        if (position != -1) {
            view.findViewById<RadioGroup>(R.id.radioGroup).check(if (position == 0) R.id.maxQuality else R.id.maxSpeed)
        }
        view.findViewById<TextView>(R.id.cancel).setOnClickListener {
            dismiss()
        }
        view.findViewById<TextView>(R.id.apply).setOnClickListener {
            dismiss()
            // If neither button is checked, -1 is sent.
            position = when {
                view.findViewById<RadioButton>(R.id.maxQuality).isChecked -> Quality.MAX_QUALITY.ordinal
                view.findViewById<RadioButton>(R.id.maxSpeed).isChecked -> Quality.MAX_SPEED.ordinal
                else -> -1
            }
            listener?.qualitySelected(position)
        }
        return view
    }

    interface QualityDialogFragmentListener {
        fun qualitySelected(quality: Int)
    }

    companion object {
        /** Use this factory method to create a new instance of this fragment using the provided parameters. */
        @JvmStatic
        fun newInstance(position: Int) = QualityDialogFragment()
                .apply {
                    arguments = Bundle().apply {
                        putInt(POSITION, position)
                    }
                }
    }
}

/**
 * Argument key for the stored choice.
 */
private const val POSITION = "position"
/**
 * Fragment manager tag under which BrowserFragment shows this dialog.
 */
const val QUALITY_DIALOG = "QualityDialogFragment"
