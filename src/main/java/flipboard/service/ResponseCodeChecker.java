/*
 * Rx side-effect step that fails the stream with a RuntimeException for any HTTP status other than
 * 200, including other 2xx codes.
 */
package flipboard.service;

import retrofit2.Response;

import rx.functions.Action1;

public class ResponseCodeChecker implements Action1 {
    final User user;
    public ResponseCodeChecker(User user) { super(); this.user = user; }
    @Override
    public void call(Object o) {
        Response response = (Response) o;
        if (response.code() != 200) {
            throw new RuntimeException("Unexpected response from flap: " +
                    response.message());
        }
    }
}
