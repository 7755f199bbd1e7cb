/*
 * Full-screen dialog fragment whose layout, theme and content setup come from arguments built by
 * newInstance. onCreate reads those arguments and applies the theme. onCreateView inflates the
 * layout and hands it to the supplied OnSetFullScreenDialogView, which returns the view to show;
 * the same object is told when the dialog is dismissed. Touches inside the dialog hide the soft
 * keyboard and are reported to the activity as user interaction.
 */
package com.solvoVel.tapnpayconsumer.utils

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.DialogFragment

class FullScreenDialog : DialogFragment() {

    private var themeId: Int = 0
    private var layoutId: Int = 0
    private var title: String? = null
    private var onSetFullScreenDialogView: OnSetFullScreenDialogView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // arguments!! requires creation through newInstance; a fragment built with the bare
        // constructor throws here.
        themeId = arguments!!.getInt(THEME_KEY)
        layoutId = arguments!!.getInt(LAYOUT_KEY)
        title = arguments!!.getString(TITLE_KEY)
        onSetFullScreenDialogView = arguments!!.getParcelable(DIALOG_KEY)
        // Must run before onCreateDialog, which reads the theme set here.
        setStyle(STYLE_NORMAL, themeId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // attachToRoot is true, so when container is non-null, inflate returns the container
        // rather than the layout's own root.
        val view = inflater.inflate(layoutId, container, true)

        // Whatever setView returns becomes the fragment's view. The listener is restored from the
        // arguments bundle, which is why it must be Parcelable.
        return onSetFullScreenDialogView!!.setView(view, dialog)

    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onSetFullScreenDialogView!!.onDismiss(dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(activity!!, theme) {

            override fun dispatchTouchEvent(motionEvent: MotionEvent): Boolean {

                // Hide the keyboard when the user touches the dialog
                val focusedView = currentFocus
                if (focusedView != null) {
                    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                    inputMethodManager.hideSoftInputFromWindow(
                        focusedView.windowToken, 0
                    )
                }

                if (getActivity() != null) {
                    getActivity()!!.onUserInteraction()
                }

                return super.dispatchTouchEvent(motionEvent)
            }
        }
    }

    interface OnSetFullScreenDialogView : Parcelable {

        fun setView(view: View?, dialog: Dialog?): View?

        fun onDismiss(dialog: DialogInterface)
    }

    companion object {

        val TAG = "FullScreenDialog"
        val LAYOUT_KEY = "layout"
        val THEME_KEY = "theme"
        val TITLE_KEY = "title"
        val DIALOG_KEY = "dialog"

        fun newInstance(layoutResourceID: Int, themeResourceId: Int, title: String?,
                        onSetFullScreenDialogView: OnSetFullScreenDialogView?): FullScreenDialog {
            val fullScreenDialog = FullScreenDialog()
            val bundle = Bundle()
            bundle.putInt(LAYOUT_KEY, layoutResourceID)
            bundle.putInt(THEME_KEY, themeResourceId)
            bundle.putString(TITLE_KEY, title)
            bundle.putParcelable(DIALOG_KEY, onSetFullScreenDialogView)
            fullScreenDialog.arguments = bundle

            return fullScreenDialog
        }
    }
}
