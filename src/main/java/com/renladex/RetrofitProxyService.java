/*
 * Declares two POST calls made through the Retrofit instance from RetrofitClient. Each sends its
 * argument as a Gson JSON body and returns the reply body unparsed.
 */
package com.renladex;

import com.selvelin.dbcontoller.AttendanceList;
import com.selvelin.dbcontoller.ExamRecordForSyn;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Sync service calls, relative to RetrofitClient's base URL.
 */
public interface RetrofitProxyService {

    @POST("GhSynchAttendanceList")
    Call<ResponseBody> postAttendance(@Body AttendanceList attendanceList);

    @POST("GhSynchMalpracticeList")
    Call<ResponseBody> postMalpractice(@Body ExamRecordForSyn examRecordForSyn);
}
