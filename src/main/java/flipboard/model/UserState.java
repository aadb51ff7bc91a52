package flipboard.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import flipboard.json.JsonSerializationWrapper;

/**
 * A user's synced state: its table of contents, muted authors and domains, hidden URLs and settings, with the
 * revision the server gave it. The server's replies to getting and putting the state have the same form, with
 * success, errormessage and the revision the server holds.
 */
public class UserState {
    public boolean success;
    public String errormessage;
    public int revision;
    public State state;
    public Map<String, Object> statistics;

    public static class State {
        public int revision;
        /** Set by the server when the state did not change since the revision asked with; data is then left out. */
        public boolean unmodified;
        public Data data;
    }

    public static class Data {
        public List<TocSection> tocSections = new ArrayList<>();
        public List<String> mutedSourceDomains = new ArrayList<>();
        public List<MutedAuthor> mutedAuthors = new ArrayList<>();
        public List<String> hiddenURLs = new ArrayList<>();
        public String rateMeReply;
        public List<String> emailAddressesForBugReporting;
        public Map<String, Boolean> pushNotificationSettings;
        /** Companies the user does not want to be asked to follow again. */
        public List<String> flipboardCompanyFollowPromptBlacklist;
        /** How prominent items show in every section (Section.PROMINENCE_*), or null for each section's own. */
        public String prominenceOverrideType;

        public List<MutedAuthor> getMutedAuthors() {
            return mutedAuthors != null ? mutedAuthors : Collections.<MutedAuthor>emptyList();
        }
    }

    public static class MutedAuthor {
        public String authorID;
        public String authorUsername;
        public String authorDisplayName;
        public String serviceName;

        /** The same person: the same service and the same id or user name. */
        boolean matches(MutedAuthor other) {
            return serviceName != null && serviceName.equals(other.serviceName)
                    && (authorID != null && authorID.equals(other.authorID)
                    || authorUsername != null && authorUsername.equals(other.authorUsername));
        }
    }

    /**
     * A copy of the current state (a new one when there is none) that holds no sections yet: the state to send
     * gets the current sections added one by one.
     */
    public UserState(UserState current) {
        if (current != null && current.state != null) {
            state = JsonSerializationWrapper.fromJson(JsonSerializationWrapper.toJson(current.state), State.class);
            statistics = current.statistics;
        }
        else {
            state = new State();
        }
        if (state.data == null) {
            state.data = new Data();
        }
        state.data.tocSections = new ArrayList<>();
    }

    /** The state the server sent with a user's info. */
    public UserState(UserInfo info) {
        success = true;
        state = info.states == null || info.states.isEmpty() ? null : info.states.get(0);
    }

    public void addSection(TocSection section) {
        state.data.tocSections.add(section);
    }

    public int getRevision() {
        return state == null ? -1 : state.revision;
    }

    /** True when the server holds no state for the user. */
    public boolean empty() {
        return state == null;
    }

    /** Adds the authors not muted yet; true if any was added. */
    public boolean muteAuthors(List<MutedAuthor> authors) {
        boolean changed = false;
        for (MutedAuthor author : authors) {
            if (!isAuthorMuted(author)) {
                state.data.mutedAuthors.add(author);
                changed = true;
            }
        }
        return changed;
    }

    public boolean isAuthorMuted(MutedAuthor author) {
        for (MutedAuthor muted : state.data.getMutedAuthors()) {
            if (muted.matches(author)) {
                return true;
            }
        }
        return false;
    }

    public boolean isHiddenURL(String url) {
        return state.data.hiddenURLs != null && state.data.hiddenURLs.contains(url);
    }

    /** Hides the URL; true if it was not hidden yet. */
    public boolean addHiddenURL(String url) {
        if (state.data.hiddenURLs == null) {
            state.data.hiddenURLs = new ArrayList<>();
        }
        if (state.data.hiddenURLs.contains(url)) {
            return false;
        }
        return state.data.hiddenURLs.add(url);
    }

    /** Removes the muted authors that match any of the authors; true if any was removed. */
    public boolean unmuteAuthors(List<MutedAuthor> authors) {
        boolean changed = false;
        for (Iterator<MutedAuthor> it = state.data.getMutedAuthors().iterator(); it.hasNext(); ) {
            MutedAuthor muted = it.next();
            for (MutedAuthor author : authors) {
                if (muted.matches(author)) {
                    it.remove();
                    changed = true;
                    break;
                }
            }
        }
        return changed;
    }

    public Map<String, Boolean> getPushNotificationSettings() {
        return state.data.pushNotificationSettings;
    }

    public void setPushNotificationSettings(Map<String, Boolean> settings) {
        state.data.pushNotificationSettings = settings;
    }
}
