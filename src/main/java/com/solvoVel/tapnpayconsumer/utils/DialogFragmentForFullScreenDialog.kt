/*
 * Base dialog fragment that swaps its dialog window's callback for a wrapper, so touches inside
 * the dialog count as user interaction on the hosting activity. The wrapper keeps the window's
 * previous callback and forwards every callback method to it, returning its result, so key, menu,
 * focus, accessibility and action-mode handling behave as before. Only dispatchTouchEvent adds
 * behaviour: for down, up and move events it calls onUserInteraction on the activity first.
 * Subclasses get this by extending the class, which declares no abstract members of its own.
 */
package com.solvoVel.tapnpayconsumer.utils

import android.os.Bundle
import android.view.ActionMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SearchEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import androidx.fragment.app.DialogFragment

abstract class DialogFragmentForFullScreenDialog : DialogFragment() {

    /**
     * Runs after the dialog exists, so its window can be wrapped here; dialog!! throws if the
     * fragment has no dialog at this point.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val dialog = dialog!!
        val window = dialog.window
        // With no window there is nothing to wrap, and touches are not reported.
        if (window != null) {
            // Keep the previous callback so every event can be forwarded to it
            val originalCallback = window.callback
            // The wrapper replaces the old callback rather than adding to it, so every method must
            // delegate to originalCallback; a method that returned a constant instead would cut
            // that event off from the dialog.
            window.callback = object : Window.Callback {
                override fun dispatchKeyEvent(event: KeyEvent): Boolean {
                    return originalCallback.dispatchKeyEvent(event)
                }

                override fun dispatchKeyShortcutEvent(event: KeyEvent): Boolean {
                    return originalCallback.dispatchKeyShortcutEvent(event)
                }

                override fun dispatchTouchEvent(event: MotionEvent): Boolean {

                    val action = event.action
                    // This is the fragment's activity, which is null once the fragment is
                    // detached; the check below then skips the notification.
                    val activity = activity
                    when (action) {
                        // Only these three action codes match, so cancel, outside and
                        // multi-pointer actions are not reported.
                        MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_MOVE -> if (activity != null) {
                            activity.onUserInteraction()
                        }
                    }

                    // The event is always passed on and its result returned, so reporting never
                    // consumes a touch.
                    return originalCallback.dispatchTouchEvent(event)
                }

                override fun dispatchTrackballEvent(event: MotionEvent): Boolean {
                    return originalCallback.dispatchTrackballEvent(event)
                }

                override fun dispatchGenericMotionEvent(event: MotionEvent): Boolean {
                    return originalCallback.dispatchGenericMotionEvent(event)
                }

                override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent): Boolean {
                    return originalCallback.dispatchPopulateAccessibilityEvent(event)
                }

                override fun onCreatePanelView(featureId: Int): View? {
                    return originalCallback.onCreatePanelView(featureId)
                }

                override fun onCreatePanelMenu(featureId: Int, menu: Menu): Boolean {
                    return originalCallback.onCreatePanelMenu(featureId, menu)
                }

                override fun onPreparePanel(featureId: Int, view: View?, menu: Menu): Boolean {
                    return originalCallback.onPreparePanel(featureId, view, menu)
                }

                override fun onMenuOpened(featureId: Int, menu: Menu): Boolean {
                    return originalCallback.onMenuOpened(featureId, menu)
                }

                override fun onMenuItemSelected(featureId: Int, item: MenuItem): Boolean {
                    return originalCallback.onMenuItemSelected(featureId, item)
                }

                override fun onWindowAttributesChanged(attrs: WindowManager.LayoutParams) {
                    originalCallback.onWindowAttributesChanged(attrs)
                }

                override fun onContentChanged() {
                    originalCallback.onContentChanged()
                }

                override fun onWindowFocusChanged(hasFocus: Boolean) {
                    originalCallback.onWindowFocusChanged(hasFocus)
                }

                override fun onAttachedToWindow() {
                    originalCallback.onAttachedToWindow()
                }

                override fun onDetachedFromWindow() {
                    originalCallback.onDetachedFromWindow()
                }

                override fun onPanelClosed(featureId: Int, menu: Menu) {
                    originalCallback.onPanelClosed(featureId, menu)
                }

                override fun onSearchRequested(): Boolean {
                    return originalCallback.onSearchRequested()
                }

                override fun onSearchRequested(searchEvent: SearchEvent): Boolean {
                    return originalCallback.onSearchRequested(searchEvent)
                }

                override fun onWindowStartingActionMode(callback: ActionMode.Callback): ActionMode? {
                    return originalCallback.onWindowStartingActionMode(callback)
                }

                override fun onWindowStartingActionMode(callback: ActionMode.Callback, type: Int): ActionMode? {
                    return originalCallback.onWindowStartingActionMode(callback, type)
                }

                override fun onActionModeStarted(mode: ActionMode?) {
                    originalCallback.onActionModeStarted(mode)
                }

                override fun onActionModeFinished(mode: ActionMode?) {
                    originalCallback.onActionModeFinished(mode)
                }
            }
        }
    }
}
