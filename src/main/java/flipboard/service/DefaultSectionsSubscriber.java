/*
 * Receives the map from locale tag to default sections, picks the list for the device locale and
 * subscribes the user to each section in order. A failed fetch only records a usage event.
 */
package flipboard.service;

import flipboard.model.DefaultSectionInfo;
import flipboard.toolbox.rx.SubscriberAdapter;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.FlipboardUsageManager;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class DefaultSectionsSubscriber extends SubscriberAdapter {
    final User user;
    public DefaultSectionsSubscriber(User user) { super(); this.user = user; }
    @Override
    public void onNext(Object o) {
        Map<String, ArrayList<DefaultSectionInfo>> defaultSectionInfos = (Map<String, ArrayList<DefaultSectionInfo>>) o;

        String localeLanguageTag = Locale.getDefault().toString();
        String languageTag = Locale.getDefault().getLanguage();
        String defaultLanguageTag = "en";
        // Lookup falls back from the full locale tag to the language alone, then to English. For
        // example, with locale fr_CA and only "fr" in the map, the French list is used.
        if (!defaultSectionInfos.containsKey(localeLanguageTag)) {
            localeLanguageTag = defaultSectionInfos.containsKey(languageTag) ? languageTag : defaultLanguageTag;
        }
        ArrayList<DefaultSectionInfo> defaultSections = defaultSectionInfos.get(localeLanguageTag);
        for (int i = 0; i < defaultSections.size(); i++) {
            DefaultSectionInfo sectionInfo = defaultSections.get(i);
            Section section = new Section(sectionInfo.remoteid, sectionInfo.title, "flipboard", sectionInfo.imageURL, false);
            // notify is true only for the last section, which in addSectionAt also limits the
            // immediate item fetch to that one section.
            boolean isLast = (i == defaultSections.size() - 1);
            user.addSection(section, true, isLast, "default_toc");
        }
    }
    @Override
    public void onError(Throwable e) {
        FlipboardUsageManager.trackEvent(UsageEvent.EventAction.unwanted, "bundled_homefeed_onboarding_default_sections_not_added");
    }
}
