/*
 * Stand-in for Google Play services' Smart Lock Credential: an account's id (its e-mail), name, password and ID
 * tokens, as the picker hands it back in an intent.
 */
package com.google.android.gms.auth.api.credentials;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds an account's id, name, password and ID tokens, parcelled in that order with the token
 * count before the tokens.
 */
public class Credential implements Parcelable {

    /** An e-mail address. */
    public final String id;
    public final String name;
    public final List<IdToken> idTokens;
    public final String password;

    public Credential(String id, String name, String password, List<IdToken> idTokens) {
        this.id = id;
        this.name = name;
        this.password = password;
        this.idTokens = idTokens;
    }

    /** The builder's inlined build(): the version, then the builder's fields in order. */
    public Credential(int version, String id, String name, Uri profilePictureUri, List<IdToken> idTokens, String password,
                      String accountType, String givenName, String familyName) {
        // The Play services class keeps the version, picture, account type and given and family
        // names; this stub drops them.
        this(id, name, password, idTokens == null ? new ArrayList<IdToken>() : idTokens);
    }

    public static class Builder {
        public final String id;
        public String name;
        public Uri profilePictureUri;
        public List<IdToken> idTokens;
        public String password;
        public String accountType;
        public String givenName;
        public String familyName;

        public Builder(String id) {
            this.id = id;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
        out.writeString(password);
        out.writeInt(idTokens.size());
        for (IdToken token : idTokens) {
            out.writeString(token.accountType);
            out.writeString(token.idToken);
        }
    }

    public static final Creator<Credential> CREATOR = new Creator<Credential>() {
        @Override
        public Credential createFromParcel(Parcel in) {
            String id = in.readString(), name = in.readString(), password = in.readString();
            List<IdToken> tokens = new ArrayList<>();
            for (int n = in.readInt(); n > 0; n--) {
                tokens.add(new IdToken(in.readString(), in.readString()));
            }
            return new Credential(id, name, password, tokens);
        }

        @Override
        public Credential[] newArray(int size) {
            return new Credential[size];
        }
    };
}
