/*
 * Shows a wrapped item view with a horizontal strip below it listing the item's similar stories.
 * setItem builds a fresh adapter from item.similarItems, and setChildView supplies the upper view;
 * childViewHolder is lateinit, so measuring, laying out or forwarding actions before setChildView
 * throws. onMeasure gives the strip its own height and the child the rest, and onLayout places the
 * child on top and the strip below. onLayout records the strip's top and left edges, which
 * onInterceptTouchEvent reads so that gestures over the strip are not taken by this group.
 * onPageChanged reports page entry and exit to the hosting activity, using pageOffset to remember
 * the previous offset.
 */
package flipboard.gui.section.item

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View

import butterknife.bindView

import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.app.flipping.FLViewIntf
import flipboard.gui.FLViewGroup
import flipboard.gui.section.SimilarStoryRecyclerViewAdapter
import flipboard.model.FeedItem
import flipboard.service.Section

class RoundUpItemView : FLViewGroup, FLViewIntf, SectionViewHolder {
    lateinit var feedItem: FeedItem
    lateinit var section: Section
    internal lateinit var adapter: SimilarStoryRecyclerViewAdapter
    lateinit var childViewHolder: SectionViewHolder
    val recyclerView: RecyclerView by bindView<RecyclerView>(R.id.round_up_recycler_view)
    lateinit var flipboardActivity: FlipboardActivity
    /**
     * Starts at MIN_VALUE so a first non-zero offset does not report leaving a page that was never
     * entered.
     */
    var pageOffset = Integer.MIN_VALUE
    /**
     * recyclerLeft and recyclerTop are set in onLayout; before the first layout both are 0, so no
     * DOWN or MOVE is intercepted.
     */
    var recyclerLeft: Int = 0
    var recyclerTop: Int = 0

    constructor(context: Context) : super(context) {
        inflateLayout(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflateLayout(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        inflateLayout(context)
    }


    private fun inflateLayout(context: Context) {
        // Constructing this view with any context that is not a FlipboardActivity throws
        // ClassCastException.
        flipboardActivity = context as FlipboardActivity
        val inflater = LayoutInflater.from(context)
        // Inflates the layout with this view as its parent, which the bound recyclerView needs.
        inflater.inflate(R.layout.round_up_view, this)
    }

    override fun setItem(section: Section, item: FeedItem) {
        this.section = section
        this.feedItem = item
        // A new adapter and layout manager are created on every call, replacing the previous ones.
        adapter = SimilarStoryRecyclerViewAdapter(context, section, item.similarItems)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val space = resources.getDimensionPixelSize(R.dimen.space_m)
        // Adding the decoration only when none is present keeps repeated setItem calls from
        // stacking extra spacing.
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(RoundUpHorizontalSpaceItemDecoration(space))
        }
        recyclerView.adapter = adapter
    }

    fun setChildView(childViewHolder: SectionViewHolder) {
        this.childViewHolder = childViewHolder
        // The child is added after the inflated views, at the end of the child order.
        addView(childViewHolder.view)
    }

    // Touches on the recycler along the bottom are left to the recycler itself.
    public override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val action = ev.actionMasked
        if (action == MotionEvent.ACTION_DOWN) {
            // Returning false for touches at or right of recyclerLeft and at or below recyclerTop
            // lets those events pass on to the recycler.
            if (ev.x >= recyclerLeft && ev.y >= recyclerTop) {
                return false
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (ev.x >= recyclerLeft && ev.y >= recyclerTop) {
                return false
            }
        }
        // Touches above the strip and all other actions use the default handling.
        return super.onInterceptTouchEvent(ev)
    }

    override fun getItem(): FeedItem {
        return feedItem
    }

    override fun getView(): RoundUpItemView {
        return this
    }

    override fun getActionView(id: Int): View? {
        // Throws if called before setChildView.
        return childViewHolder.getActionView(id)
    }

    override fun setClickListener(id: Int, onClickListener: View.OnClickListener) {
        childViewHolder.setClickListener(id, onClickListener)
    }

    override fun isEnabledAt(xPosition: Int): Boolean {
        return false
    }

    override fun hasFixedHeight(): Boolean {
        return false
    }

    protected override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val height = View.MeasureSpec.getSize(heightMeasureSpec)
        // The view always takes the full size it is given, whatever the spec mode.
        setMeasuredDimension(width, height)

        measureChildView(recyclerView, widthMeasureSpec, heightMeasureSpec)
        val recyclerHeight = FLViewGroup.getChildMeasuredHeight(recyclerView)
        // The child gets what the strip leaves, e.g. height 1000 with a 200px strip gives the
        // child exactly 800.
        val heightForContent = height - recyclerHeight
        measureChildView(childViewHolder.view, View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(heightForContent, View.MeasureSpec.EXACTLY))
    }

    protected override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val actualRight = right - left - paddingRight

        // The returned child height is used as the top of the recycler.
        val childHeight = FLViewGroup.layoutChildFromTop(childViewHolder.view, paddingTop, paddingLeft, actualRight, Gravity.CENTER)
        FLViewGroup.layoutChildFromTop(recyclerView, childHeight, paddingLeft, actualRight, Gravity.CENTER)
        // Kept in this view's own coordinates, the same ones touch events arrive in, e.g. 1000 -
        // 200 = 800.
        recyclerTop = bottom - top - recyclerView.measuredHeight
        recyclerLeft = 0
    }

    // Tells the activity when this page becomes the current one and when it stops being it.
    override fun onPageChanged(current: Boolean, offset: Int) {
        // Offset 0 marks this as the current page, so entry is reported each time the offset is 0.
        if (offset == 0) {
            flipboardActivity.onPageEntered()
        } else if (pageOffset == 0) {
            flipboardActivity.onPageLeft()
        }
        pageOffset = offset
    }


    class RoundUpHorizontalSpaceItemDecoration
    (private val horizontalSpace: Int) : RecyclerView.ItemDecoration() {

        // Both sides of every item get the space, so adjacent items end up twice horizontalSpace
        // apart.
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            outRect.right = horizontalSpace
            outRect.left = horizontalSpace
        }
    }
}
