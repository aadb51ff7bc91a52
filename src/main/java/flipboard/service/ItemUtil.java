/*
 * Static helpers for feed items. They validate server items (logging, tracking and, in debug
 * builds, reporting rejects), unwrap activity items, and build proxied magazine URLs and the URL
 * lists needed for offline reading. prefetchItem downloads the minimal list while passing per-kind
 * preload counters. reportPreloadUsage later drains all counter pairs into usage events. The
 * remaining helpers extract topic ids and test an item's language.
 */
package flipboard.service;

import android.content.SharedPreferences;
import android.text.TextUtils;

import flipboard.app.FlipboardApplication;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.toolbox.Format;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.FlipboardUsageManager;
import flipboard.util.Download;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.HttpUrl;

import rx.functions.Action1;

public class ItemUtil {

	/**
	 * Null is invalid. The else-if chain checks item kinds in order, and the first matching kind
	 * decides. Referenced, original and child items are validated recursively. An item that
	 * matches no branch is valid.
	 */
	public static boolean isValidItem(FeedItem item) {
		if (item == null) {
			return false;
		}
		boolean valid = true;
		// A status is rejected only when it has no text, no URLs and no valid original; an empty
		// status wrapping a valid original passes.
		if (item.isStatus() && item.getPlainText() == null && (item.urls == null || item.urls.isEmpty()) && (item.original == null || !isValidItem(item.original))) {
			Log.main.debug("Got empty status update");
			FlipboardUsageManager.trackEvent(UsageEvent.EventAction.unwanted, "empty_status");
			valid = false;
		} else if ((item.isImage() || item.isVideo()) && item.getImage() == null) {
			Log.main.debug("Got empty image");
			FlipboardUsageManager.trackEvent(UsageEvent.EventAction.unwanted, "empty_image");
			valid = false;
		} else if (item.isSection() && item.getDetailSectionLink() == null) {
			Log.main.debug("Got invalid section link");
			FlipboardUsageManager.trackEvent(UsageEvent.EventAction.unwanted, "empty_section_link");
			valid = false;
		} else if (item.isNativeAd() && !isValidItem(item.refersTo)) {
			Log.main.debug("Got invalid native ad");
			valid = false;
		} else if (item.isSectionCover() && !(item.section != null && item
				.section.remoteid != null)) {
			FlipboardUsageManager.trackEvent(UsageEvent.EventAction.unwanted, "invalid_section_cover_item");
			Log.main.debug("Got invalid section cover item");
			valid = false;
		} else if (item.isActivityItem() && !isValidItem(item.refersTo)) {
			FlipboardUsageManager.trackEvent(UsageEvent.EventAction.unwanted, "invalid_activity_item");
			Log.main.debug("Got invalid section cover item");
			valid = false;
		} else if (item.isGroup()) {
			// A group needs at least one child and allows no nested group. The loop keeps going
			// after an invalid child, so every child is still validated and logged until a nested
			// group stops it.
			valid = item.items != null && !item.items.isEmpty();
			if (valid) {
				for (FeedItem feedItem : item.items) {
					if (feedItem.isGroup()) {
						valid = false;
						Log.main.debug("Got group item within group item");
						break;
					}
					valid &= isValidItem(feedItem);
				}
			}
			if (!valid) {
				FlipboardUsageManager.trackEvent(UsageEvent.EventAction.unwanted, "invalid_franchise_item");
				Log.main.debug("Got invalid franchise item");
			}
		} else if (item.items != null && item.items.contains(null)) {
			FlipboardUsageManager.trackEvent(UsageEvent.EventAction.unwanted, "null_child_item");
			Log.main.debug("Got item with sub items containing null");
			valid = false;
		}
		// Debug builds also report the rejected item serialized as JSON.
		if (!valid && FlipboardApplication.instance.isDebugBuild) {
			FlipboardUtil.reportError(new IllegalStateException(Format.format("Invalid %s item from server", item.type)), FlipboardUtil.ErrorSeverity.INFO, JsonSerializationWrapper.toJson(item));
		}
		return valid;
	}

	public static FeedItem unwrapActivityItem(FeedItem item) {
		// Null and non-activity items are returned unchanged.
		return (item != null && item.isActivityItem()) ? item.refersTo : item;
	}

	/**
	 * Get a proxied URL for a magazine html page.
	 *
	 * @param url The original source URL
	 * @return The proxied URL
	 */
	public static String getProxiedUrl(String url) {
		// Appended with '&', so the URL is expected to already carry a query string; the contains
		// check keeps repeated calls from adding it twice.
		if (!FlipboardApplication.instance.isTablet && !url.contains("&formFactor=phone")) {
			url += "&formFactor=phone";
		}
		SharedPreferences prefs = FlipboardManager.instance.sharedPreferences;
		if (prefs.getBoolean("use_flipmag_proxy", false)) {
			String proxyServer = prefs.getString("flipmag_proxy_server", "http://cdn.example/flipmag-beta/flipmag");
			if (proxyServer.contains("cdn.example")) {
				url = url.replace("http://cdn.example/flipmag", "http://cdn.example/flipmag-beta/flipmag");
			} else {
				int flipmagPathIndex = url.indexOf("/flipmag?url=");
				if (flipmagPathIndex >= 0) {
					url = url.substring(flipmagPathIndex + 13); // 13 is the length of "/flipmag?url="
				}
				url = proxyServer + "/?url=tools/articleproxy/proxy.php%3Furl%3D" + url;
			}
		}
		return url;
	}

	public static void prefetchItem(FeedItem item) {
		// Uses the minimal offline list. Flipmag is tested before RSS, so an item that is both
		// counts as magazine, and anything else counts as an article.
		for (String url : getUrlsForOffline(item, false)) {
			final AtomicInteger count;
			final AtomicLong items;
			if (item.isFlipmagItem()) {
				count = magazinePreloadCount;
				items = magazinePreloadNumItems;
			} else if (item.isRssItem()) {
				count = rssPreloadCount;
				items = rssPreloadNumItems;
			} else {
				count = articlePreloadCount;
				items = articlePreloadNumItems;
			}
			Download.download(url, count, items);
		}
	}

	/**
	 * Rx adapter so prefetchItem can be used directly as a subscriber action.
	 */
	public static final Action1<FeedItem> downloadItemAction = new Action1<FeedItem>() {
		@Override
		public final void call(FeedItem item) {
			prefetchItem(item);
		}
	};

	/**
	 * Get a list of URLs for the given associated FeedItem.
	 *
	 * @param item The item
	 * @param all  If true, get all URLs which should be downloaded for the item. If false, only get the URLs needed for
	 *             minimal offline.
	 */
	public static List<String> getUrlsForOffline(FeedItem item, boolean all) {
		List<String> urls;
		// With all false, a server-provided minimal list wins and is returned as the item's own
		// list.
		if (all || item.urlsToPrepareForMinimalOffline == null) {
			if (item.article != null) {
				urls = new ArrayList<String>(4);

				// Add the magazine html document, both the proxied version and the latest
				if (!TextUtils.isEmpty(item.sourceMagazineURL)) {
					urls.add(getProxiedUrl(item.sourceMagazineURL));
					// Cached alongside the proxied page when a latest flipmag URL is stored in
					// preferences.
					String latestFlipmag = FlipboardManager.instance.sharedPreferences.getString("latest_flipmag_url", null);
					if (latestFlipmag != null) {
						urls.add(latestFlipmag);
					}
				}

				// Add the article html document and the article template resources
				if (!TextUtils.isEmpty(item.article.url)) {
					urls.add(item.article.url);
					if (!TextUtils.isEmpty(item.article.templatePath) && !TextUtils.isEmpty(item.sourceMagazineURL)) {
						HttpUrl magazineOrigin = HttpUrl.parse(item.sourceMagazineURL);
						HttpUrl.Builder builder = new HttpUrl.Builder().scheme(magazineOrigin.scheme()).host(magazineOrigin.host());
						for (String pathSegment : magazineOrigin.pathSegments()) {
							builder.addPathSegment(pathSegment);
						}
						String url = builder.build().toString() + "/" + item.article.templatePath;
						urls.add(url);
					}
				}
			} else if (all && item.isPost() && !item.isRssItem()) {
				urls = Collections.singletonList(item.sourceURL);
			} else {
				// Immutable empty list, so callers must not add to the result.
				urls = Collections.emptyList();
			}
		} else {
			urls = item.urlsToPrepareForMinimalOffline;
		}
		return urls;
	}

	// used to help report preload stats.

	public static final AtomicInteger magazinePreloadCount = new AtomicInteger();
	/**
	 * Each count/items pair is handed to Download.download by prefetchItem and drained by
	 * reportPreloadStats; this class never updates the Used and shareImage pairs itself.
	 */
	public static final AtomicLong magazinePreloadNumItems = new AtomicLong();

	public static final AtomicInteger magazineUsedCount = new AtomicInteger();
	public static final AtomicLong magazineUsedNumItems = new AtomicLong();

	public static final AtomicInteger rssPreloadCount = new AtomicInteger();
	public static final AtomicLong rssPreloadNumItems = new AtomicLong();

	public static final AtomicInteger rssUsedCount = new AtomicInteger();
	public static final AtomicLong rssUsedNumItems = new AtomicLong();

	public static final AtomicInteger articlePreloadCount = new AtomicInteger();
	public static final AtomicLong articlePreloadNumItems = new AtomicLong();

	public static final AtomicInteger articleUsedCount = new AtomicInteger();
	public static final AtomicLong articleUsedNumItems = new AtomicLong();

	public static final AtomicInteger shareImageCount = new AtomicInteger();
	public static final AtomicLong shareImageNumItems = new AtomicLong();

	/**
	 * Every pair is reset by this call, so each report covers only activity since the previous
	 * one.
	 */
	public static void reportPreloadUsage() {
		reportPreloadStats(UsageEvent.EventAction.preload_article_data, magazinePreloadCount, magazinePreloadNumItems, "magazine");
		reportPreloadStats(UsageEvent.EventAction.use_preloaded_data, magazineUsedCount, magazineUsedNumItems, "magazine");

		reportPreloadStats(UsageEvent.EventAction.preload_article_data, rssPreloadCount, rssPreloadNumItems, "rss");
		reportPreloadStats(UsageEvent.EventAction.use_preloaded_data, rssUsedCount, rssUsedNumItems, "rss");

		reportPreloadStats(UsageEvent.EventAction.preload_article_data, articlePreloadCount, articlePreloadNumItems, null);
		reportPreloadStats(UsageEvent.EventAction.use_preloaded_data, articleUsedCount, articleUsedNumItems, null);

		reportPreloadStats(UsageEvent.EventAction.share_image_data, shareImageCount, shareImageNumItems, null);
	}

	private static void reportPreloadStats(UsageEvent.EventAction action, final AtomicInteger count, final AtomicLong items, String displayStyle) {
		// getAndSet reads and zeroes the count in one step. The items total is zeroed only when a
		// count was seen. For example, count 3 and items 12 submit view_count 3 and number_items
		// 12, then both are 0; with count 0 the items total is left untouched.
		final int currentCount = count.getAndSet(0);
		if (currentCount > 0) {
			UsageEvent event = UsageEvent.create(action, UsageEvent.EventCategory.general);
			event.set(UsageEvent.CommonEventData.display_style, displayStyle);
			event.set(UsageEvent.CommonEventData.number_items, items.getAndSet(0l));
			event.set(UsageEvent.CommonEventData.view_count, currentCount);
			event.submit();
		}
	}

	/**
	 * Parses sectionLinks to extract the IDs of topics to which this item is assigned.
	 */
	public static List<String> getTopicRemoteIds(FeedItem item) {
		// Stays null when the item or its sectionLinks are null, while an item with no topic links
		// yields an empty list.
		List<String> topicRemoteIds = null;
		if (item != null && item.sectionLinks != null) {
			topicRemoteIds = new ArrayList<String>(30);
			for (FeedSectionLink link : item.sectionLinks) {
				if (link.isType("topic")) {
					topicRemoteIds.add(link.remoteid);
				}
			}
		}
		return topicRemoteIds;
	}

	public static boolean isArabicItem (FeedItem item) {
		// Invalid items are never Arabic; validation here can also log and track events. A
		// language such as "ar-EG" matches by prefix.
		return isValidItem(item) && item.language != null && item.language.startsWith("ar");
	}
}
