package flipboard.json;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Names a generic type for reading JSON: made as an anonymous subclass, new TypeDescriptor&lt;List&lt;X&gt;&gt;() {},
 * it keeps the full type that the class alone would lose.
 */
public abstract class TypeDescriptor<T> {

    final Type type;

    protected TypeDescriptor() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
