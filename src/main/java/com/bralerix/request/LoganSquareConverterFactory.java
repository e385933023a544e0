/*
 * Plugs LoganSquare into Retrofit in both directions. Retrofit asks responseBodyConverter for
 * every response type, and its converter hands the byte stream to parse. parse picks LoganSquare's
 * class, list or map entry point from the reflected type, and otherwise uses a run-time generic
 * mapper built by concrete. requestBodyConverter serializes the same way and wraps the JSON as a
 * request body. No type is refused, so a Retrofit built with this factory sends every body through
 * it.
 */
package com.bralerix.request;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.ParameterizedType;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit converter for the app's LoganSquare models: response bodies are parsed with the
 * model's JsonObjectMapper, generic ones such as ResultData&lt;SoundList&gt; included, and request
 * bodies are written with it.
 */
public class LoganSquareConverterFactory extends Converter.Factory {
    /**
     * The charset is stated so the server reads the serialized text as UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody body) throws IOException {
                InputStream in = body.byteStream();
                try {
                    // Parse failures come out as IOException, and the body is closed in every
                    // case, parsed or not.
                    return parse(in, type);
                } finally {
                    body.close();
                }
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(final Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return new Converter<Object, RequestBody>() {
            @Override
            @SuppressWarnings("unchecked")
            public RequestBody convert(Object value) throws IOException {
                // A plain class needs no type information. A generic parameter such as
                // ResultData<X> needs the run-time ParameterizedType so LoganSquare finds the
                // mapper for that exact combination.
                String json = type instanceof Class
                        ? LoganSquare.serialize(value)
                        : LoganSquare.serialize(value, (ParameterizedType<Object>) concrete(type));
                return RequestBody.create(JSON, json);
            }
        };
    }

    @SuppressWarnings("unchecked")
    static Object parse(InputStream in, Type type) throws IOException {
        if (type instanceof Class) {
            return LoganSquare.parse(in, (Class<Object>) type);
        }
        if (type instanceof java.lang.reflect.ParameterizedType) {
            java.lang.reflect.ParameterizedType generic = (java.lang.reflect.ParameterizedType) type;
            Type raw = generic.getRawType();
            Type[] args = generic.getActualTypeArguments();
            // List<X> and Map<String, X> with a plain class X use LoganSquare's list and map
            // parsers, and only the value argument of a Map is checked. Nested generics such as
            // List<List<X>> fall through to the generic mapper below.
            if (raw == List.class && args[0] instanceof Class) {
                return LoganSquare.parseList(in, (Class<Object>) args[0]);
            }
            if (raw == Map.class && args[1] instanceof Class) {
                return LoganSquare.parseMap(in, (Class<Object>) args[1]);
            }
        }
        // Reached for ResultData<SoundList>-style types and for any non-class, non-generic Type;
        // concrete either builds the mapper's type or throws IOException.
        return LoganSquare.mapperFor((ParameterizedType<Object>) concrete(type)).parse(in);
    }

    /**
     * LoganSquare describes a generic type with ParameterizedType, whose subclass for a type only
     * known at run time is package-private in 1.3.7: it is reached by reflection.
     */
    private static ParameterizedType<?> concrete(Type type) throws IOException {
        try {
            Class<?> cls = Class.forName("com.bluelinelabs.logansquare.ParameterizedType$ConcreteParameterizedType");
            Constructor<?> constructor = cls.getDeclaredConstructor(Type.class);
            constructor.setAccessible(true);
            return (ParameterizedType<?>) constructor.newInstance(type);
        } catch (Exception e) {
            // Any reflection failure becomes an IOException, so it travels the same path as a
            // parse error instead of escaping as an unchecked exception.
            throw new IOException("no LoganSquare type for " + type, e);
        }
    }
}
