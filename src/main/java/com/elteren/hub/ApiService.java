/*
 * Retrofit endpoint definitions resolved against the client's base URL. Each returns an unstarted
 * Call, and both service lookups hit get_services.php, differing only in whether category_id or
 * subcategory_id is sent.
 */
package com.elteren.hub;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiService {
    @GET("get_category.php")
    Call<ApiResponse> getCategories();

    @GET("get_subcategory.php")
    Call<ApiResponse> getSubcategories(@Query("category_id") int categoryId);

    @GET("get_services.php")
    Call<ApiResponse> getServices(@Query("category_id") int categoryId);

    @GET("get_services.php")
    Call<ApiResponse> getServicesBySubcategory(@Query("subcategory_id") int subcategoryId);
}
