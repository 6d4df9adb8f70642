/*
 * Reads a response body fully into an org.json JSONObject, returning null when the text does not
 * parse as a JSON object, and closes the body in every case.
 */
package com.dravevo.core.net.convert;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

@SuppressWarnings({"NullableProblems", "UnstableApiUsage"})
final class JsonResponseBodyConverter<T> implements Converter<ResponseBody, JSONObject> {

    @Override
    public JSONObject convert(ResponseBody value) throws IOException {
        try {
            return new JSONObject(value.string());
        } catch (JSONException e) {
            return null;
        } finally {
            value.close();
        }
    }

}
