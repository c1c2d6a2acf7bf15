/*
 * Retrofit interface for payment: one call prepares a payment for an order code and channel and
 * returns a PaymentResult, the other asks for a transaction's outcome as a Boolean.
 */
package com.telderio.a1application.network.service;

import com.telderio.a1application.model.bean.PaymentResult;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public interface PayService {

    @GET("pay/prepare/{orderCode}/{channel}")
    Observable<PaymentResult> getPayForWechat(@Path("orderCode") String orderCode, @Path("channel") String channel);

    @GET("pay/queryPayResult/{transactionNo}/{channel}")
    @Headers("Content-Type: application/json")
    Observable<Boolean> getPayResult(@Path("transactionNo") String transactionNo, @Path("channel") String channel);

}
