/*
 * A Retrofit interface in which each method maps one HTTP request; ApiProvider builds the
 * implementation, and Gson converts responses into the model classes. Each method returns a Call
 * that sends nothing until it is executed or enqueued. The paths have no leading slash, so they
 * resolve beneath the base URL and keep any path segment it carries.
 */
package com.vellaza.baselib;

import com.vellaza.baselib.model.CommentResponse;
import com.vellaza.baselib.model.PostComment;
import com.vellaza.baselib.model.booking_model.BookingDetailModel;
import com.vellaza.baselib.model.booking_model.BookingHistoryModel;
import com.vellaza.baselib.model.booking_model.BookingRequestModel;
import com.vellaza.baselib.model.booking_model.BookingResponse;
import com.vellaza.baselib.model.booking_model.CancellationResponse;
import com.vellaza.baselib.model.booking_model.FacilitiesListModel;
import com.vellaza.baselib.model.booking_model.FacilityProviderModel;
import com.vellaza.baselib.model.task_model.TaskDetail;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The booking server's calls. Every call sends the session as the Authorization header value
 * ("Token token=...,mobile_number=..."). Ids that follow the locale go as query parameters, since
 * Retrofit takes no path parameter after a query parameter.
 */
public interface BookingApi {

    /**
     * Page is a primitive and is always sent; Retrofit leaves a null query out of the URL, so
     * passing null lists without a filter.
     */
    @GET("api/v1/facilities")
    Call<FacilitiesListModel> getFacilitiesList(@Header("Authorization") String authorization,
                                                @Query("locale") String locale,
                                                @Query("page") int page,
                                                @Query("query") String query);

    /**
     * Seats is always sent, but duration is boxed, so null drops it from the URL: with duration
     * null the request carries only locale, facility_id, date and seats.
     */
    @GET("api/v1/providers")
    Call<FacilityProviderModel> getFacilityProviders(@Header("Authorization") String authorization,
                                                     @Query("locale") String locale,
                                                     @Query("facility_id") String facilityId,
                                                     @Query("date") String date,
                                                     @Query("seats") int seats,
                                                     @Query("duration") Integer duration);

    /**
     * Gson writes the body as {"booking": {...}} using BookingRequest's own field names such as
     * facility_id. ApiProvider does not enable null serialization, so a null service_provider_id
     * is left out of the body.
     */
    @POST("api/v1/bookings")
    Call<BookingResponse> createBooking(@Header("Authorization") String authorization,
                                        @Body BookingRequestModel booking);

    /**
     * Takes the same body as createBooking but posts it to the pay path.
     */
    @POST("api/v1/bookings/pay")
    Call<BookingResponse> createBookingWithPayment(@Header("Authorization") String authorization,
                                                   @Body BookingRequestModel booking);

    /**
     * Retrofit repeats the parameter for each array element, so {4, 9} becomes
     * submission_ids=4&submission_ids=9. An empty array adds no parameter.
     */
    @GET("api/v1/tasks")
    Call<TaskDetail> getTaskDetail(@Header("Authorization") String authorization,
                                   @Query("locale") String locale,
                                   @Query("submission_ids") int[] submissionIds);

    /**
     * Type is passed through as given, and a null type is left out. Page is always sent.
     */
    @GET("api/v1/bookings")
    Call<BookingHistoryModel> getBookingHistory(@Header("Authorization") String authorization,
                                                @Query("locale") String locale,
                                                @Query("type") String type,
                                                @Query("page") int page);

    /**
     * The booking id goes as a query parameter, not as a path segment.
     */
    @GET("api/v1/booking_detail")
    Call<BookingDetailModel> getBookingDetail(@Header("Authorization") String authorization,
                                              @Query("locale") String locale,
                                              @Query("booking_id") int bookingId);

    /**
     * Gson wraps the body as {"comment": {...}} with resource_id, resource_type and text.
     */
    @POST("api/v1/comments")
    Call<CommentResponse> postComment(@Header("Authorization") String authorization,
                                      @Body PostComment comment);

    /**
     * The id fills the {id} segment, so 42 gives api/v1/bookings/42/cancel. This call sends no
     * locale.
     */
    @POST("api/v1/bookings/{id}/cancel")
    Call<CancellationResponse> cancelBooking(@Header("Authorization") String authorization,
                                             @Path("id") int bookingId);
}
