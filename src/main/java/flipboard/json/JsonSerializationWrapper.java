package flipboard.json;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayInputStream;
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

    /** Reads the first JSON value and ignores what follows it (a text column read as a blob ends in a NUL). */
    private static <T> T read(byte[] json, Type type) {
        return gson.fromJson(new JsonReader(new InputStreamReader(new ByteArrayInputStream(json), StandardCharsets.UTF_8)), type);
    }
}
