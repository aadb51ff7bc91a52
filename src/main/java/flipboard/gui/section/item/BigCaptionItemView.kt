/*
 * Shows a feed item's caption as an author avatar, linked caption text and author name stacked
 * above a wrapped child item view, with a triangle at the child's top edge. onMeasure sizes the
 * avatar and author first and caps the caption to the height that remains. It then gives the child
 * the leftover height exactly, unless the child has no fixed height, in which case the child is
 * measured to the full size. onMeasure records that choice in childFillsParent, which onLayout
 * reads to either stack everything or place only the child. setChildView supplies the child,
 * setItem fills the texts, avatar and click listeners, and action-view lookups and click listeners
 * are forwarded to the child holder.
 */
package flipboard.gui.section.item

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView

import butterknife.bindView

import flipboard.app.R
import flipboard.gui.FLMediaView
import flipboard.gui.FLViewGroup
import flipboard.gui.TriangleView
import flipboard.gui.section.ItemDisplayUtil
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.toolbox.getColorCompat
import flipboard.util.ActivityUtil
import flipboard.util.FLTextUtil
import flipboard.util.SocialHelper

class BigCaptionItemView : FLViewGroup, SectionViewHolder {
    val avatarView: FLMediaView by bindView<FLMediaView>(R.id.big_caption_avatar)
    val captionView: TextView by bindView<TextView>(R.id.big_caption_caption)
    val authorView: TextView by bindView<TextView>(R.id.big_caption_author)
    val triangle: TriangleView by bindView<TriangleView>(R.id.big_caption_triangle)
    private var section: Section? = null
    /**
     * getItem throws until setItem has assigned this.
     */
    private lateinit var feedItem: FeedItem
    /**
     * Null until setChildView; every use goes through safe calls, so with no child the view shows
     * only the caption parts.
     */
    private var childViewHolder: SectionViewHolder? = null
    /**
     * Written by onMeasure and read by onLayout, so layout always follows the most recent measure
     * pass.
     */
    private var childFillsParent: Boolean = false


    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}


    protected override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The given size is used whatever the spec mode, so this view always reports the parent's
        // full height.
        val height = View.MeasureSpec.getSize(heightMeasureSpec)
        measureChildView(avatarView, widthMeasureSpec, heightMeasureSpec)
        measureChildView(authorView, widthMeasureSpec, heightMeasureSpec)
        val avatarHeight = FLViewGroup.getChildMeasuredHeight(avatarView)
        val authorHeight = FLViewGroup.getChildMeasuredHeight(authorView)
        // 60dp converted to pixels with the display density, e.g. 120px at density 2.
        val labelVerticalMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f, resources.displayMetrics).toInt()
        // This caps the caption's height: it is whatever is left after the
        // avatar, the author and a 60dp margin. For example, with height 1000, avatar 100, author
        // 50 and 60dp = 120px, the cap is 730.
        val captionMaxHeight = height - avatarHeight - authorHeight - labelVerticalMargin
        measureChildView(captionView, widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(captionMaxHeight, View.MeasureSpec.AT_MOST))
        measureChildView(triangle, widthMeasureSpec, heightMeasureSpec)
        // Uses the caption's actual height, not its cap, so unused cap space goes to the child:
        // with height 1000, avatar 100, author 50 and caption 300, the child gets 550.
        val childHeight = height - avatarHeight - authorHeight - captionView.measuredHeight

        val childView = childViewHolder?.view
        if (childView != null) {
            // EXACTLY forces the child to fill that leftover height.
            val childHeightSpec = View.MeasureSpec.makeMeasureSpec(childHeight, View.MeasureSpec.EXACTLY)
            childView.measure(widthMeasureSpec, childHeightSpec)
        }
        // A child without a fixed height takes the whole view and covers the caption.
        childFillsParent = childViewHolder != null && !childViewHolder!!.hasFixedHeight()
        // This second measure replaces the first one, giving the child the parent's full specs.
        if (childFillsParent && childViewHolder != null) {
            childView?.measure(widthMeasureSpec, heightMeasureSpec)
        }

        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), height)
    }

    protected override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val targetRight = right - left - paddingRight
        if (!childFillsParent) {
            // Each value returned by layoutChildFromTop is added to targetBottom, so the avatar,
            // caption and author stack downward in that order.
            var targetBottom = paddingTop + FLViewGroup.layoutChildFromTop(avatarView, paddingTop, paddingLeft, targetRight, Gravity.CENTER_HORIZONTAL)
            targetBottom += FLViewGroup.layoutChildFromTop(captionView, targetBottom, paddingLeft, targetRight, Gravity.CENTER_HORIZONTAL)
            targetBottom += FLViewGroup.layoutChildFromTop(authorView, targetBottom, paddingLeft, targetRight, Gravity.CENTER_HORIZONTAL)
            // The triangle overlaps the top of the child view.
            FLViewGroup.layoutChildFromTop(triangle, targetBottom, paddingLeft, targetRight, Gravity.CENTER_HORIZONTAL)
            // The child starts at the same top as the triangle; setChildView inserts it at index
            // 0, before the other views in child order.
            FLViewGroup.layoutChildFromTop(childViewHolder?.view, targetBottom, paddingLeft, targetRight, Gravity.NO_GRAVITY)
        } else {
            FLViewGroup.layoutChildFromTop(childViewHolder?.view, paddingTop, paddingLeft, targetRight, Gravity.NO_GRAVITY)
        }
    }

    override fun setItem(section: Section, item: FeedItem) {
        this.section = section
        this.feedItem = item
        val captionItem = item.captionItem
        // With no caption item the texts, avatar and listeners keep whatever an earlier call set.
        if (captionItem != null) {
            // The fit is chosen from the avatar view's current size at the time of the call.
            val imageUri = if (captionItem.authorImage == null) null else captionItem.authorImage.getBestFitUrl(avatarView.width, avatarView.height)
            ItemDisplayUtil.loadAuthorAvatar(context, captionItem.authorDisplayName, imageUri, avatarView, avatarView.width)

            captionView.text = FLTextUtil.createLinkedText(captionItem.plainText, captionItem.sectionLinks, section, null, "big_caption")
            authorView.text = captionItem.authorDisplayName

            // The cast requires this view's context to be an Activity; otherwise a tap throws
            // ClassCastException.
            captionView.setOnClickListener { view -> SocialHelper.openItem(item, section, context as Activity, "big_caption") }
            avatarView.setOnClickListener { view -> ActivityUtil.openSection(context, captionItem.authorSectionLink, "big_caption") }
        }
        // The triangle is styled on every call, with or without a caption item, and the 180-degree
        // rotation flips it.
        triangle.setTriangleColor(resources.getColorCompat(R.color.black_50))
        triangle.setTriangleSize(100, 50)
        triangle.setRotation(180f)
    }

    fun setChildView(childHolder: SectionViewHolder) {
        // Replaces any previous child so only one child view is attached at a time.
        removeView(childViewHolder?.view)
        childViewHolder = childHolder
        addView(childViewHolder?.view, 0)
    }

    /**
     * Returns false for every position.
     */
    override fun isEnabledAt(xPosition: Int): Boolean {
        return false
    }

    override fun hasFixedHeight(): Boolean {
        return false
    }

    override fun getItem(): FeedItem {
        return feedItem
    }

    override fun getView(): BigCaptionItemView {
        return this
    }

    /**
     * Returns null when no child has been set.
     */
    override fun getActionView(id: Int): View? {
        return childViewHolder?.getActionView(id)
    }

    override fun setClickListener(id: Int, onClickListener: View.OnClickListener) {
        childViewHolder?.setClickListener(id, onClickListener)
    }
}
