/*
 * Builds a dialog with no title from a layout holding a message, an OK button and a Cancel button.
 * The Builder's setters store values and return the builder for chaining, and create inflates the
 * layout and applies them. Cancel is shown only when the button count is exactly 2, and it just
 * dismisses. OK dismisses and then runs the stored action, which does nothing unless
 * setPositiveButton was called.
 */
package com.branovex.backgrounderaser.view

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.annotation.StringRes
import com.branovex.backgrounderaser.R

/**
 * A message with an OK button that runs an action, and a Cancel button when built with two
 * buttons.
 */
class DynamicDialog(context: Context) : Dialog(context) {

    class Builder(private val context: Context) {
        private var message = ""
        private var numberOfButton = 1
        @StringRes
        private var positiveText = R.string.ok
        private var positiveAction: () -> Unit = {}

        fun setDialogMsg(message: String): Builder {
            this.message = message
            return this
        }

        fun setNumberOfButton(numberOfButton: Int): Builder {
            this.numberOfButton = numberOfButton
            return this
        }

        fun setPositiveButton(@StringRes text: Int, action: () -> Unit): Builder {
            positiveText = text
            positiveAction = action
            return this
        }

        fun create(): DynamicDialog {
            val dialog = DynamicDialog(context)
            // The no-title feature must be requested before setContentView, which is why this call
            // comes first.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_dynamic)
            dialog.findViewById<TextView>(R.id.tvMessage).text = message
            val tvOk = dialog.findViewById<TextView>(R.id.tvOk)
            tvOk.setText(positiveText)
            tvOk.setOnClickListener {
                // The dialog is closed before the action runs, so the action already sees it
                // dismissed.
                dialog.dismiss()
                positiveAction()
            }
            val tvCancel = dialog.findViewById<TextView>(R.id.tvCancel)
            // Any count other than 2, such as 1 or 3, hides Cancel.
            tvCancel.visibility = if (numberOfButton == 2) View.VISIBLE else View.GONE
            tvCancel.setOnClickListener { dialog.dismiss() }
            return dialog
        }
    }
}
