/*
 * Rx mapping step that parses a raw HTTP response body as JSON into a map from locale tag to the
 * default sections listed for that tag; DefaultSectionsSubscriber consumes the result.
 */
package flipboard.service;

import flipboard.json.JsonSerializationWrapper;
import flipboard.json.TypeDescriptor;
import flipboard.model.DefaultSectionInfo;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.functions.Func1;

public class DefaultSectionsMapper implements Func1 {
    final User user;
    public DefaultSectionsMapper(User user) { super(); this.user = user; }
    @Override
    public Object call(Object o) {
        Response<ResponseBody> response = (Response) o;
        // The anonymous subclass keeps the full generic type available at runtime, so the reader
        // can build the nested map and lists.
        TypeDescriptor<Map<String, ArrayList<DefaultSectionInfo>>> classInfo = new TypeDescriptor<Map<String, ArrayList<DefaultSectionInfo>>>() { };
        Map<String, ArrayList<DefaultSectionInfo>> defaultSectionInfos = JsonSerializationWrapper.readJson(response.body().byteStream(), classInfo);
        return defaultSectionInfos;
    }
}
