/*
 * Turns a JSON response envelope into a call's result by reading its result, message and body
 * fields, with body decoded by the given type adapter. Result 0 returns the body, 40015 throws
 * LoginAntherException, and any other code throws ApiException.
 */
package com.telderio.a1application.network;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class GsonResponseBodyConverter<T, B> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<B> adapter;
    private final boolean isOptional;

    public GsonResponseBodyConverter(
            Gson gson,
            TypeAdapter<B> adapter,
            boolean isOptional
    ) {
        this.gson = gson;
        this.adapter = adapter;
        this.isOptional = isOptional;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {

        // 把ResponseBody中读取的数据转换为result，message，body三种数据
        JsonReader jsonReader = gson.newJsonReader(value.charStream());
        // code starts at -1, so an envelope with no usable result field ends in ApiException.
        int code = -1;
        String message = null;
        Object body = null;
        try {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                // Null values and unknown names are skipped with skipValue, so the reader always
                // moves on to the next name.
                if (name.equals("result") && jsonReader.peek() != JsonToken.NULL) {
                    code = jsonReader.nextInt();
                } else if (name.equals("message") && jsonReader.peek() != JsonToken.NULL) {
                    message = jsonReader.nextString();
                } else if (name.equals("body") && jsonReader.peek() != JsonToken.NULL) {
                    body = adapter.read(jsonReader);
                } else {
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
        } finally {
            // The response body is closed even when parsing throws.
            value.close();
        }

        // 取出body的时候需要判断是否搭载了Optional
        if (code == 0) {
            // The body, which may still be null, is wrapped through Optional.ofNullable when the
            // call's type asked for it.
            if (isOptional) {
                return (T) Optional.ofNullable(body);
            }
            return (T) body;
        } else if (40015 == code) {
            throw new LoginAntherException();
        } else {
            throw new ApiException(code, message);
        }
    }

}
