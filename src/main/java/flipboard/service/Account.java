package flipboard.service;

import flipboard.json.JsonSerializationWrapper;
import flipboard.model.UserService;
import flipboard.toolbox.Format;

/**
 * One of a user's accounts: the app's own or a linked outside service, as the server lists it in userService,
 * with the app's own notes on it in metaData. Two accounts are equal when the server lists them alike.
 */
public class Account {
    public long id;
    public UserService userService;
    public Meta metaData;

    public static class Meta {
        public boolean modified;
        public boolean readLater;
    }

    public Account(UserService userService) {
        this(userService, false);
    }

    public Account(UserService userService, boolean readLater) {
        this.userService = userService;
        this.metaData = new Meta();
        this.metaData.readLater = readLater;
    }

    /** The account of the accounts row the handler's cursor stands on. */
    Account(DatabaseHandler handler) {
        id = handler.getLong("id");
        userService = JsonSerializationWrapper.fromJson(handler.getBlob("descriptor"), UserService.class);
        metaData = JsonSerializationWrapper.fromJson(handler.getBlob("metaData"), Meta.class);
    }

    /** The name the account's profile shows. */
    public String getName() {
        return userService.name;
    }

    public String getService() {
        return userService.service;
    }

    /** The user's id at the service. */
    public String getUserId() {
        return userService.userid;
    }

    /** "service:userid", the key of the user's accounts map. */
    public String getKey() {
        return userService.service + ":" + userService.userid;
    }

    public boolean isSubscribed() {
        return userService.subscribed;
    }

    public boolean isEntitled() {
        return userService.entitled;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Account
                && JsonSerializationWrapper.toJson(userService).equals(JsonSerializationWrapper.toJson(((Account) o).userService));
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    @Override
    public String toString() {
        return Format.format("Account[%s, id=%d]", getKey(), id);
    }
}
