package flipboard.json;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * Turns the app's objects into JSON and back, through gson.
 */
public class JsonSerializationWrapper {

    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(byte[] json, Class<T> type) {
        return read(json, type);
    }

    public static <T> T fromJson(byte[] json, TypeDescriptor<T> type) {
        return read(json, type.type);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public static <T> T readJson(InputStream in, TypeDescriptor<T> type) {
        return gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), type.type);
    }

    /** A text column read as a blob ends in a NUL, which is not part of the JSON. */
    private static <T> T read(byte[] json, Type type) {
        int length = json.length;
        while (length > 0 && json[length - 1] == 0) {
            length--;
        }
        return gson.fromJson(new String(json, 0, length, StandardCharsets.UTF_8), type);
    }
}
