/*
 * Lists similar stories in a RecyclerView below a single header row. Position 0 is the header, and
 * positions 1 to n show items 0 to n-1. Each story row shows the story's title and a publisher
 * name, and tapping it opens the story within the given section.
 */
package flipboard.gui.section

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import butterknife.bindView
import flipboard.app.R
import flipboard.gui.FLStaticTextView
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.util.ActivityUtil

internal class SimilarStoryRecyclerViewAdapter(
        private val context: Context,
        private val section: Section,
        private val items: List<FeedItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
        return when (viewType) {
            storyViewType() ->
                SimilarStoryViewHolder(inflater.inflate(R.layout.similar_story, parent, false))
            headerViewType() ->
                SimilarStoryHeaderViewHolder(inflater.inflate(R.layout.similar_story_header, parent, false))
            else -> null
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Don't include header in position
        if (holder is SimilarStoryViewHolder) {
            // The header takes position 0; with three items the count is 4, and positions 1 to 3
            // read indices 0 to 2.
            val storyItem = items[position - 1]
            holder.storyTitle.text = storyItem.title

            // Author titles pointing at the CDN are not shown; fall back to the source name
            val authorSectionLink = storyItem.authorSectionLink
            // A missing link or a missing title falls back to the source name in the same way.
            val title = if (authorSectionLink != null && (authorSectionLink.title != null && !(authorSectionLink.title.contains("cdn.flipboard.com")))) authorSectionLink.title else null
            holder.storyPublisher.text = title ?: ItemDisplayUtil.sourceName(storyItem)

            // The listener is set on every bind and replaces the previous one, so a recycled row
            // opens the story it currently shows.
            holder.similarStoryView.setOnClickListener { v -> ActivityUtil.openItem(context, storyItem, section, "layout") }
        }
    }

    override fun getItemCount(): Int {
        // The extra row is the header, so an empty list still shows the header alone.
        return items.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) headerViewType() else storyViewType()
    }

    class SimilarStoryViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
        val storyTitleDelegate = bindView<FLStaticTextView>(R.id.similar_story_item_title)
        val storyTitle: FLStaticTextView by storyTitleDelegate
        val storyPublisherDelegate = bindView<FLStaticTextView>(R.id.similar_story_item_publisher)
        val storyPublisher: FLStaticTextView by storyPublisherDelegate
        val similarStoryViewDelegate = bindView<RelativeLayout>(R.id.relative_layout_story_item)
        val similarStoryView: RelativeLayout by similarStoryViewDelegate
    }

    /**
     * The header's layout is static, so it needs no binding, and onBindViewHolder leaves it
     * untouched.
     */
    class SimilarStoryHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
