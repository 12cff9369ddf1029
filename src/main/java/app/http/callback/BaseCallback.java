/*
 * Parses a reply string into the type a subclass fixes; e.g. a class declared as BaseCallback<Foo>
 * gets a Foo from Gson.
 */
package app.http.callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import com.google.gson.Gson;

public abstract class BaseCallback<T> {
    /** s as the T that the subclass gives (String: as is, else gson); throws when unparsable. */
    @SuppressWarnings("unchecked")
    public T parse(String s) {
        Type t = getClass().getGenericSuperclass();
        // A raw subclass has no ParameterizedType superclass, so it falls back to String and gets
        // s back unchanged.
        t = t instanceof ParameterizedType ? ((ParameterizedType) t).getActualTypeArguments()[0] : String.class;
        return t == String.class ? (T) s : new Gson().fromJson(s, t);
    }
}
