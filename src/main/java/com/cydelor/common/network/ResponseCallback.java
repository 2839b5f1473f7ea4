/*
 * Splits Retrofit outcomes into one success path and one failure path that carries a short
 * message.
 */
package com.cydelor.common.network;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback that hands a successful body to onSuccess and every other outcome (transport
 * error, HTTP error, empty body, a BaseModel with a non-zero code) to onFailure with a message.
 */
public abstract class ResponseCallback<T> implements Callback<T> {

    protected abstract void onSuccess(T response);

    protected abstract void onFailure(String message);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Checked first: a non-2xx reply such as 404 reports "http 404", and its body is never
        // read.
        if (response == null || !response.isSuccessful()) {
            onFailure(response == null ? "no response" : "http " + response.code());
            return;
        }
        T body = response.body();
        if (body == null) {
            onFailure("empty body");
        } else if (body instanceof BaseModel && !((BaseModel) body).isSuccess()) {
            // A failed envelope reads as, e.g., "code 5: message"; codes 0 and 200 both count as
            // success through BaseModel.
            onFailure("code " + ((BaseModel) body).code + ": " + ((BaseModel) body).message);
        } else {
            onSuccess(body);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // A throwable without a message gives the text "null".
        onFailure(t == null ? "unknown error" : String.valueOf(t.getMessage()));
    }
}
