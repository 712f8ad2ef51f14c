/*
 * Switches the activity between its WebView and a fullscreen custom view supplied by web content,
 * such as a video player. onShowCustomView stores the view and callback on the activity, forces
 * sensor landscape and lays the view over the whole decor. onHideCustomView reverses each step,
 * treating a non-null activity.customView as the sign that a view is showing.
 */
package app.pelbefen

import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import com.garderex.player.MainActivity

class FullscreenChromeClient(
    private val activity: MainActivity
) : WebChromeClient() {

    /**
     * Supplies a 1×1 ARGB bitmap in place of the platform's default video poster.
     */
    override fun getDefaultVideoPoster(): Bitmap {
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        // A second show request while a view is up hides the current one and dismisses the new
        // view without showing it.
        if (activity.customView != null) {
            onHideCustomView()
            callback.onCustomViewHidden()
            return
        }
        activity.customView = view
        activity.customViewCallback = callback
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        activity.applyImmersiveMode()
        val decor = activity.window.decorView as FrameLayout
        // -1 is MATCH_PARENT in both directions, so the view fills the decor.
        decor.addView(activity.customView, FrameLayout.LayoutParams(-1, -1))
        activity.webView.visibility = View.GONE
    }

    override fun onHideCustomView() {
        if (activity.customView == null) {
            return
        }
        // Frees the orientation again, undoing the landscape lock set on show.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        activity.applyImmersiveMode()
        val decor = activity.window.decorView as FrameLayout
        decor.removeView(activity.customView)
        activity.customView = null
        
        val callback = activity.customViewCallback
        callback?.onCustomViewHidden()
        
        activity.webView.visibility = View.VISIBLE
    }
}
