/* Stand-in for RxHttp's ParameterizedTypeImpl (RxHttp is not served here): raw<args...> for Gson. */
package rxhttp.wrapper.entity;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ParameterizedTypeImpl implements ParameterizedType {
    private final Type rawType;
    private final Type[] args;

    public ParameterizedTypeImpl(Type rawType, Type... args) {
        this.rawType = rawType;
        this.args = args;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return args.clone();
    }

    @Override
    public Type getRawType() {
        return rawType;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }
}
