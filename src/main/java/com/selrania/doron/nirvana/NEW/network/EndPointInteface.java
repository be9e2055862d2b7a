/*
 * Retrofit endpoint declarations: each method returns an unexecuted Call for the raw ResponseBody
 * of a GET on its relative path.
 */
package com.selrania.doron.nirvana.NEW.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;

public interface EndPointInteface
{
    //main requests
    @GET("metadata") Call<ResponseBody> getMetaData();
    @GET("achievements") Call<ResponseBody> getAchievements();
    /**
     * The cards are requested from the "beta" path, not a path named after cards.
     */
    @GET("beta") Call<ResponseBody> getCards();


}
