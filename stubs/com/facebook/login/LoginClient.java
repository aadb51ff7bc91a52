/*
 * Stand-in for the Facebook SDK's LoginClient: only its Request, the permissions a login asks for.
 */
package com.facebook.login;

import java.util.List;

public class LoginClient {

    public static class Request {
        public final List<String> permissions;

        Request(List<String> permissions) {
            this.permissions = permissions;
        }
    }
}
