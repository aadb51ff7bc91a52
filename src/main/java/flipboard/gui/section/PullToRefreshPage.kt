/*
 * Shows a pull-to-refresh indicator made of an arrow and a text label. Callers drive it only by
 * setting willRefresh, and the view then animates the arrow and swaps the prompt text itself.
 */
package flipboard.gui.section

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import butterknife.bindView
import flipboard.app.R
import flipboard.gui.FLTextView

internal class PullToRefreshPage : RelativeLayout {
    /**
     * Each child view is looked up by id on first access, so these ids must exist in the layout
     * this view is inflated with.
     */
    private val arrowViewDelegate = bindView<View>(R.id.follow_indicator_iv)
    val arrowView: View by arrowViewDelegate
    private val textViewDelegate = bindView<FLTextView>(R.id.follow_indicator_tv)
    val textView: FLTextView by textViewDelegate

    /**
     * Setting the same value again does nothing, which keeps the arrow's turns paired. True
     * rotates it by +180 degrees over 300 ms and shows the release prompt. False turns it back by
     * -180 degrees and restores the pull prompt.
     */
    var willRefresh: Boolean = false
        set(willRefresh) {
            if (willRefresh != this.willRefresh) {
                field = willRefresh
                if (willRefresh) {
                    arrowView.animate().rotationBy(180f).setDuration(300).start()
                    textView.setText(R.string.release_to_refresh)
                } else {
                    arrowView.animate().rotationBy(-180f).setDuration(300).start()
                    textView.setText(R.string.follow_to_pull)
                }
            }
        }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)
}
