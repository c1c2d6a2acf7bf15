/*
 * Plugs into Retrofit as its converter. Request bodies go through a stock GsonConverterFactory
 * built on the same Gson. Response bodies go to GsonResponseBodyConverter, with an adapter for the
 * declared type. When that type is this package's Optional<X>, the adapter is built for X and the
 * flag tells the converter to wrap the result.
 */
package com.telderio.a1application.network;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 请求体转为 Gson JSON；响应交给 GsonResponseBodyConverter 拆开 {result, message, body}，
 * 返回类型为 Optional<X> 时按 X 解析 body
 */
public class ResponseConvertFactory extends Converter.Factory {

    private final Gson gson;
    private final GsonConverterFactory requestFactory;

    private ResponseConvertFactory(Gson gson) {
        this.gson = gson;
        this.requestFactory = GsonConverterFactory.create(gson);
    }

    public static ResponseConvertFactory create() {
        return new ResponseConvertFactory(new Gson());
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        boolean isOptional = false;
        Type bodyType = type;
        // Only a parameterized Optional of this package matches; a raw Optional is not a
        // ParameterizedType and is treated as an ordinary body type.
        if (type instanceof ParameterizedType && getRawType(type) == Optional.class) {
            isOptional = true;
            // Takes the upper bound of the first type argument, so Optional<Foo> and Optional<?
            // extends Foo> both parse the body as Foo.
            bodyType = getParameterUpperBound(0, (ParameterizedType) type);
        }
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(bodyType));
        return new GsonResponseBodyConverter<>(gson, adapter, isOptional);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // Delegated unchanged, so requests serialize with the same Gson instance that parses
        // responses.
        return requestFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
