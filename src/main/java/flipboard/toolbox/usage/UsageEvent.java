package flipboard.toolbox.usage;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import flipboard.util.Log;

/**
 * One usage event: an action in a category with its data, written to the "usage" log when submitted.
 */
public class UsageEvent {

    public enum EventAction {
        enter, exit, follow, subscribe, unsubscribe, unwanted, preload_article_data, use_preloaded_data, share_image_data
    }

    public enum EventCategory {
        general, social, section, app, firstlaunch
    }

    public enum CommonEventData {
        section_id, partner_id, type, nav_from, ad_id, ad_type, referring_section_id, target_id, display_style,
        number_items, view_count, success, method
    }

    /** How a person came to an event: new to the app, or with an account. */
    public enum MethodEventData {
        new_user, existing_user
    }

    static final Log log = Log.getLog("usage");

    public final EventAction action;
    public final EventCategory category;
    public final Map<CommonEventData, Object> data = new EnumMap<>(CommonEventData.class);
    /** Data of this event alone, under its own names. */
    public final Map<String, Object> extraData = new LinkedHashMap<>();

    private UsageEvent(EventAction action, EventCategory category) {
        this.action = action;
        this.category = category;
    }

    public static UsageEvent create(EventAction action, EventCategory category) {
        return new UsageEvent(action, category);
    }

    public UsageEvent set(CommonEventData key, Object value) {
        data.put(key, value);
        return this;
    }

    public UsageEvent set(String key, Object value) {
        extraData.put(key, value);
        return this;
    }

    public void submit() {
        log.info("%s/%s %s %s", action, category, data, extraData);
    }
}
