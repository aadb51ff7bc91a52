/*
 * Rebuilds group franchise information from a Bundle: the parent group item is looked up by
 * section id and item id among the current user's sections, then the page counters, remote id,
 * title and footer title are copied from the extras.
 */
package flipboard.gui.section;

import android.os.Bundle;

import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/**
 * Information about the group we're displaying.
 */
public class GroupFranchiseMeta {
	final FeedItem item;

	/**
	 * What is the page in the franchise.
	 * unknown = -1
	 */
	public int pageInFranchise = -1;

	/**
	 * Total number of pages in the franchise.
	 * unknown = -1
	 */
	public int totalPagesInFranchise = -1;

	String remoteId;

	String title;

	public String heading;

	public String footerTitle;

	public GroupFranchiseMeta(FeedItem groupItem) {
		this.item = groupItem;
	}

	public static GroupFranchiseMeta fromBundle(Bundle extras) {
		// restore the parent item
		String parentSectionId = extras.getString("franchiseGroupItemSectionId");
		Section parentSection = FlipboardManager.instance.user.findSection(parentSectionId);
		if(parentSection != null) {
			String parentItemId = extras.getString("franchiseGroupItemId");
			FeedItem parentItem = parentSection.findItemById(parentItemId);
			if (parentItem != null) {
				GroupFranchiseMeta groupFranchiseMeta = new GroupFranchiseMeta(parentItem);
				// Bundle.getInt yields 0, not -1, for an absent key.
				groupFranchiseMeta.pageInFranchise = extras.getInt("pageInFranchise");
				groupFranchiseMeta.totalPagesInFranchise = extras.getInt("totalPagesInFranchise");
				groupFranchiseMeta.remoteId = extras.getString("remoteid");
				groupFranchiseMeta.title = extras.getString("title");
				groupFranchiseMeta.footerTitle = extras.getString("footerTitle");
				return groupFranchiseMeta;
			}
		}
		// Reached when either the section or the item cannot be found, so callers get null rather
		// than a partly filled object.
		return null;
	}
}
