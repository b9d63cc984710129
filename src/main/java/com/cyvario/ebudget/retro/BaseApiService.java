/*
 * Declares the budget server's HTTP endpoints as a Retrofit interface; UtilsApi turns it into a
 * proxy whose methods each build one request against the shared base URL. Paths carry no leading
 * slash, so each is appended to that base URL. Calls typed Call<ApiResponse> have their JSON body
 * parsed by Gson into ApiResponse, while Call<ResponseBody> hands back the raw body for the caller
 * to read and close. Nothing is sent until the caller executes or enqueues the returned Call, and
 * every request passes through the header interceptor in RetrofitClient.
 */
package com.cyvario.ebudget.retro;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface BaseApiService {

    @FormUrlEncoded
    @POST("cari_password")
    Call<ResponseBody> cari_password(@Field("userid") int userid,
                                     @Field("nik") String nik,
                                     @Field("imei") String imei,
                                     @Field("handphone") String handphone,
                                     @Field("password") String password
    );

    /**
     * Sends old_password, new_password and ver_new_password as three separate fields; the
     * interface itself does not compare the two new values.
     */
    @FormUrlEncoded
    @POST("change_password")
    Call<ResponseBody> change_password(@Field("userid") int userid,
                                       @Field("nik") String nik,
                                       @Field("imei") String imei,
                                       @Field("handphone") String handphone,
                                       @Field("old_password") String old_password,
                                       @Field("new_password") String new_password,
                                       @Field("ver_new_password") String ver_new_password
    );
    /**
     * Carries the same identity fields as change_password plus old_password, with notelp and email
     * alongside; the reply is the raw body, which the caller must parse itself.
     */
    @FormUrlEncoded
    @POST("change_profile")
    Call<ResponseBody> change_profile(@Field("userid") int userid,
                                      @Field("nik") String nik,
                                      @Field("imei") String imei,
                                      @Field("handphone") String handphone,
                                      @Field("old_password") String old_password,
                                      @Field("notelp") String notelp,
                                      @Field("email") String email
    );
    /**
     * Unlike the calls above it sends no userid; posttoken travels with nik, email and handphone.
     */
    @FormUrlEncoded
    @POST("forgotpass")
    Call<ResponseBody> forgotpass(@Field("nik") String nik,
                                  @Field("email") String email,
                                  @Field("handphone") String handphone,
                                  @Field("posttoken") String posttoken
    );

    @GET("get_agreement_approve/{nik}/{level}/{modul}/{kodest}/{bulan}/{tahun}/{status}")
    Call<ApiResponse> get_agreement_approve(@Path("nik") String nik,
                                            @Path("level") String level,
                                            @Path("modul") String modul,
                                            @Path("kodest") String kodest,
                                            @Path("bulan") int bulan,
                                            @Path("tahun") int tahun,
                                            @Path("status") int status
    );

    /**
     * Same segments as get_agreement_approve minus the trailing status; tahun is an int here,
     * while the detail calls below take it as a String, and both end up as text in the path.
     */
    @GET("get_agreement_header/{nik}/{level}/{modul}/{kodest}/{bulan}/{tahun}")
    Call<ApiResponse> get_agreement_header(@Path("nik") String nik,
                                            @Path("level") String level,
                                            @Path("modul") String modul,
                                            @Path("kodest") String kodest,
                                            @Path("bulan") int bulan,
                                            @Path("tahun") int tahun
    );

    /**
     * Mixes a form field with path segments: nodoc goes in the POST body and the other six fill
     * the URL. Placeholders are matched by name, so nodoc can sit first in the parameter list
     * without shifting any segment.
     */
    @FormUrlEncoded
    @POST("get_agreement_header_detail_bom/{nik}/{modul}/{kodest}/{bulan}/{tahun}/{level}")
    Call<ApiResponse> get_agreement_header_detail_bom(@Field("nodoc") String nodoc,
                                                      @Path("nik") String nik,
                                                      @Path("modul") String modul,
                                                      @Path("kodest") String kodest,
                                                      @Path("bulan") int bulan,
                                                      @Path("tahun") String tahun,
                                                      @Path("level") String level
    );
    /**
     * Takes no nik or level, so the URL carries only modul, kodest, bulan and tahun, in that
     * order.
     */
    @GET("get_agreement_header_detail_pm/{modul}/{kodest}/{bulan}/{tahun}")
    Call<ApiResponse> get_agreement_header_detail_pm(@Path("modul") String modul,
                                           @Path("kodest") String kodest,
                                           @Path("bulan") int bulan,
                                           @Path("tahun") String tahun
    );

    /**
     * No parameters, so the request is just the base URL plus get_departemen; the JSON reply is
     * parsed into ApiResponse.
     */
    @GET("get_departemen")
    Call<ApiResponse>  get_departemen();

    /**
     * Eleven path segments ending in start and limit; as ints they appear as plain numbers, so
     * start 20 and limit 10 end the URL with /20/10. A String value containing a slash is
     * percent-encoded rather than split into extra segments.
     */
    @GET("get_lock_detail/{nik}/{modul}/{plan}/{kodest}/{kodedp}/{tipe}/{tanggal}/{bulan}/{tahun}/{start}/{limit}")
    Call<ApiResponse> get_lock_detail(@Path("nik") String nik,
                                      @Path("modul") String modul,
                                      @Path("plan") String plan,
                                      @Path("kodest") String kodest,
                                      @Path("kodedp") String kodedp,
                                      @Path("tipe") String tipe,
                                      @Path("tanggal") int tanggal,
                                      @Path("bulan") int bulan,
                                      @Path("tahun") String tahun,
                                      @Path("start") int start,
                                      @Path("limit") int limit
    );

    /**
     * Nine segments, with bulan, tahun and status all ints, unlike get_lock_month where tahun is a
     * String.
     */
    @GET("get_lock_header/{nik}/{modul}/{plan}/{kodest}/{kodedp}/{tipe}/{bulan}/{tahun}/{status}")
    Call<ApiResponse> get_lock_header(@Path("nik") String nik,
                                      @Path("modul") String modul,
                                      @Path("plan") String plan,
                                      @Path("kodest") String kodest,
                                      @Path("kodedp") String kodedp,
                                      @Path("tipe") String tipe,
                                      @Path("bulan") int bulan,
                                      @Path("tahun") int tahun,
                                      @Path("status") int status
    );

    /**
     * Its segments match get_plan_month one for one; only the endpoint name differs.
     */
    @GET("get_lock_month/{nik}/{modul}/{plan}/{kodest}/{kodedp}/{tipe}/{bulan}/{tahun}")
    Call<ApiResponse> get_lock_month(@Path("nik") String nik,
                                     @Path("modul") String modul,
                                     @Path("plan") String plan,
                                     @Path("kodest") String kodest,
                                     @Path("kodedp") String kodedp,
                                     @Path("tipe") String tipe,
                                     @Path("bulan") int bulan,
                                     @Path("tahun") String tahun
    );

    /**
     * Same eleven-segment shape as get_lock_detail, including start and limit as the last two.
     */
    @GET("get_plan_detail/{nik}/{modul}/{plan}/{kodest}/{kodedp}/{tipe}/{tanggal}/{bulan}/{tahun}/{start}/{limit}")
    Call<ApiResponse> get_plan_detail(@Path("nik") String nik,
                                      @Path("modul") String modul,
                                      @Path("plan") String plan,
                                      @Path("kodest") String kodest,
                                      @Path("kodedp") String kodedp,
                                      @Path("tipe") String tipe,
                                      @Path("tanggal") int tanggal,
                                      @Path("bulan") int bulan,
                                      @Path("tahun") String tahun,
                                      @Path("start") int start,
                                      @Path("limit") int limit
    );

    /**
     * Same eight segments as get_lock_month, with bulan as an int and tahun as a String.
     */
    @GET("get_plan_month/{nik}/{modul}/{plan}/{kodest}/{kodedp}/{tipe}/{bulan}/{tahun}")
    Call<ApiResponse> get_plan_month(@Path("nik") String nik,
                                     @Path("modul") String modul,
                                     @Path("plan") String plan,
                                     @Path("kodest") String kodest,
                                     @Path("kodedp") String kodedp,
                                     @Path("tipe") String tipe,
                                     @Path("bulan") int bulan,
                                     @Path("tahun") String tahun
    );

    /**
     * POST with nodoc as the only body field and nine path segments; this template uses its own
     * names cluster and tgl where the other detail calls use tanggal, modul, kodest and kodedp.
     */
    @FormUrlEncoded
    @POST("get_plan_tervalidasi_detail/{nik}/{tipe}/{plan}/{cluster}/{tgl}/{bulan}/{tahun}/{start}/{limit}")
    Call<ApiResponse> get_plan_tervalidasi_detail(@Path("nik") String nik,
                                                  @Field("nodoc") String nodoc,
                                                  @Path("tipe") String tipe,
                                                  @Path("plan") String plan,
                                                  @Path("cluster") String cluster,
                                                  @Path("tgl") int tgl,
                                                  @Path("bulan") int bulan,
                                                  @Path("tahun") String tahun,
                                                  @Path("start") int start,
                                                  @Path("limit") int limit
    );

    /**
     * GET with eight segments; tahun is an int here but a String in get_plan_tervalidasi_month.
     */
    @GET("get_plan_tervalidasi_header/{nik}/{modul}/{plan}/{kodest}/{kodedp}/{tipe}/{bulan}/{tahun}")
    Call<ApiResponse> get_plan_tervalidasi_header(@Path("nik") String nik,
                                                  @Path("modul") String modul,
                                                  @Path("plan") String plan,
                                                  @Path("kodest") String kodest,
                                                  @Path("kodedp") String kodedp,
                                                  @Path("tipe") String tipe,
                                                  @Path("bulan") int bulan,
                                                  @Path("tahun") int tahun
    );

    /**
     * POST with nodoc in the body and eight path segments; nodoc being declared second does not
     * affect the URL, which follows the template order.
     */
    @FormUrlEncoded
    @POST("get_plan_tervalidasi_month/{nik}/{modul}/{plan}/{kodest}/{kodedp}/{tipe}/{bulan}/{tahun}")
    Call<ApiResponse> get_plan_tervalidasi_month(@Path("nik") String nik,
                                                 @Field("nodoc") String nodoc,
                                                 @Path("modul") String modul,
                                                 @Path("plan") String plan,
                                                 @Path("kodest") String kodest,
                                                 @Path("kodedp") String kodedp,
                                                 @Path("tipe") String tipe,
                                                 @Path("bulan") int bulan,
                                                 @Path("tahun") String tahun
    );

    /**
     * Same segment list as get_plan_month but with tahun as an int.
     */
    @GET("get_plan_year/{nik}/{modul}/{plan}/{kodest}/{kodedp}/{tipe}/{bulan}/{tahun}")
    Call<ApiResponse> get_plan_year(@Path("nik") String nik,
                                    @Path("modul") String modul,
                                    @Path("plan") String plan,
                                    @Path("kodest") String kodest,
                                    @Path("kodedp") String kodedp,
                                    @Path("tipe") String tipe,
                                    @Path("bulan") int bulan,
                                    @Path("tahun") int tahun
    );

    /**
     * Sends only userid in the form body and returns the raw reply.
     */
    @FormUrlEncoded
    @POST("get_sesi")
    Call<ResponseBody> get_sesi(@Field("userid") int userid);

    /**
     * Parameterless GET whose JSON reply is parsed into ApiResponse.
     */
    @GET("get_site")
    Call<ApiResponse> get_site();

    /**
     * Unlike login_web and logout, the reply is parsed by Gson into ApiResponse, so the caller
     * reads its flags, message and arrays instead of raw text.
     */
    @FormUrlEncoded
    @POST("login_user")
    Call<ApiResponse> login_user(@Field("nik") String nik, @Field("password") String password,
                                                      @Field("imei") String imei,
                                                      @Field("handphone") String handphone,
                                                      @Field("posttoken") String posttoken
    );

    /**
     * Same fields as login_user without password; the raw body is returned.
     */
    @FormUrlEncoded
    @POST("login_web")
    Call<ResponseBody> login_web(@Field("nik") String nik, @Field("imei") String imei,
                                 @Field("handphone") String handphone,
                                 @Field("posttoken") String posttoken
    );

    /**
     * Names the id field iduser, whereas cari_password, change_password, change_profile and
     * get_sesi call it userid.
     */
    @FormUrlEncoded
    @POST("logout")
    Call<ResponseBody> logout( @Field("iduser") int iduser,
            @Field("nik") String nik,  @Field("imei") String imei,
                                 @Field("handphone") String handphone,
                                 @Field("posttoken") String posttoken
    );

    /**
     * Sends the same selectors as get_lock_month plus nodoc, all as form fields, so none of them
     * appear in the URL; a null field value is simply omitted.
     */
    @FormUrlEncoded
    @POST("open_lock")
    Call<ResponseBody> open_lock(@Field("nik") String nik,
                                 @Field("modul") String modul,
                                 @Field("plan") String plan,
                                 @Field("kodest") String kodest,
                                 @Field("kodedp") String kodedp,
                                 @Field("tipe") String tipe,
                                 @Field("bulan") int bulan,
                                 @Field("tahun") String tahun,
                                 @Field("nodoc") String nodoc
    );

    /**
     * Posts kodeverification together with notelp, handphone and password; no userid is sent.
     */
    @FormUrlEncoded
    @POST("requestpass")
    Call<ResponseBody> requestpass(@Field("nik") String nik,
                                   @Field("kodeverification") String kodeverification,
                                   @Field("notelp") String notelp,
                                   @Field("handphone") String handphone,
                                   @Field("password") String password
    );

    /**
     * List parameters repeat their key once per element: strname ["a","b"] encodes as
     * strname%5B%5D=a&strname%5B%5D=b, with the brackets percent-encoded in the form body. The
     * four lists are sent independently, so matching positions across strname, nilai, unit and
     * persentase relies on the caller passing them in the same order and length. An empty list
     * contributes no key.
     */
    @FormUrlEncoded
    @POST("save_agreement_budget")
    Call<ResponseBody> save_agreement_budget(@Field("nodoc") String nodoc,
                                             @Field("level") int level,
                                             @Field("nik") String nik,
                                             @Field("strname[]") List<String> strname,
                                             @Field("nilai[]") List<String> nilai,
                                             @Field("unit[]") List<String> unit,
                                             @Field("persentase[]") List<String> persentase,
                                             @Field("modul") String modul,
                                             @Field("kodest") String kodest,
                                             @Field("keterangan") String keterangan,
                                             @Field("status") int status,
                                             @Field("bulan") int bulan,
                                             @Field("tahun") String tahun,
                                             @Field("levelagreement") String levelagreement
    );

    /**
     * Same selectors as open_lock except that namadp takes the place of nodoc, all sent as form
     * fields.
     */
    @FormUrlEncoded
    @POST("save_validasi_plan")
    Call<ResponseBody> save_validasi_plan(@Field("nik") String nik,
                                          @Field("modul") String modul,
                                          @Field("plan") String plan,
                                          @Field("kodest") String kodest,
                                          @Field("kodedp") String kodedp,
                                          @Field("namadp") String namadp,
                                          @Field("tipe") String tipe,
                                          @Field("bulan") int bulan,
                                          @Field("tahun") String tahun
    );
}
