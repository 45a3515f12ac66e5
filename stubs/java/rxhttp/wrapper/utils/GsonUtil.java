/* Stand-in for RxHttp's GsonUtil (RxHttp is not served here): JSON through the served Gson. */
package rxhttp.wrapper.utils;

import java.lang.reflect.Type;

import com.google.gson.Gson;

public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
