/*
 * Stand-in for Google Play services' Smart Lock Credential: an account's id (its e-mail), name, password and ID
 * tokens, as the picker hands it back in an intent. Fields under the minified names the app reads.
 */
package com.google.android.gms.auth.api.credentials;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Credential implements Parcelable {

    /** The id, an e-mail address. */
    public final String b;
    /** The name. */
    public final String c;
    public final List<IdToken> e;
    /** The password. */
    public final String f;

    public Credential(String id, String name, String password, List<IdToken> idTokens) {
        b = id;
        c = name;
        f = password;
        e = idTokens;
    }

    /** The builder's inlined build(): the version, then the builder's fields in order. */
    public Credential(int version, String id, String name, Uri profilePictureUri, List<IdToken> idTokens, String password,
                      String accountType, String givenName, String familyName) {
        this(id, name, password, idTokens == null ? new ArrayList<IdToken>() : idTokens);
    }

    public static class Builder {
        /** The id. */
        public final String a;
        public String b;
        public Uri c;
        public List<IdToken> d;
        /** The password. */
        public String e;
        public String f;
        public String g;
        public String h;

        public Builder(String id) {
            a = id;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(b);
        out.writeString(c);
        out.writeString(f);
        out.writeInt(e.size());
        for (IdToken token : e) {
            out.writeString(token.b);
            out.writeString(token.c);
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
