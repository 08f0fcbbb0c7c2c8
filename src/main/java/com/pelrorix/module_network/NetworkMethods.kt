/*
 * Wraps one Retrofit Api interface in static wrappers. Each wrapper takes the request values and
 * an Observer, gets the current Api from api(), calls the matching endpoint and subscribes through
 * deliver. The only shared state is the cached Api and the base URL it was built for. @Body
 * objects are written as JSON through Gson, and replies are read the same way into the Bean types.
 * The exception is download, which yields the raw ResponseBody.
 */
package com.pelrorix.module_network

import com.pelrorix.module_network.Bean.*
import com.pelrorix.module_network.Dao.*
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.*

/**
 * Every call to the backend. Each answer is fetched on an IO thread and handed to the observer on
 * the main thread, because every observer touches views.
 *
 * The backend's address is one setting, the system property `pelrorix.server` (a base URL ending
 * in "/"), read in [api] only; without it the calls go to a server on this machine.
 */
object NetworkMethods {

    private const val SERVER_SETTING = "pelrorix.server"
    private const val DEFAULT_SERVER = "http://127.0.0.1:8686/"

    // Cached client, paired with apiServer, the base URL it was built from. Both are read and
    // written only inside api().
    private var api: Api? = null
    private var apiServer: String? = null

    // Synchronized on the NetworkMethods object so that the compare and the rebuild happen as one
    // step. Example: if the property changes from one base URL to another between two calls, the
    // second call builds a fresh Api, while requests already started keep the old one.
    @Synchronized
    private fun api(): Api {
        // The default applies only when the property is unset. Retrofit's baseUrl throws
        // IllegalArgumentException for a URL it cannot parse or whose path does not end in "/".
        // That exception reaches the caller directly, not its observer.
        val server = System.getProperty(SERVER_SETTING, DEFAULT_SERVER)
        if (api == null || server != apiServer) {
            api = Retrofit.Builder().baseUrl(server)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(Api::class.java)
            apiServer = server
        }
        // Non-null here, since the branch above assigns it whenever it was null.
        return api!!
    }

    // The request starts only on subscribe, on an IO thread. Results and errors, including
    // HttpException for non-2xx replies, reach the observer on the main thread.
    // subscribe(observer) returns nothing, so cancelling goes through the Disposable the observer
    // receives in onSubscribe.
    private fun <T> Observable<T>.deliver(observer: Observer<T>) =
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)

    // Retrofit generates the implementation from these annotations. Paths have no leading "/", so
    // they resolve below the base URL's path rather than from the host root.
    private interface Api {
        // Sent as form fields, not a JSON body; the @Body requests below are serialized to JSON by
        // Gson.
        @FormUrlEncoded
        @POST("user/login")
        fun login(@Field("username") username: String, @Field("password") password: String, @Field("rom") rom: String,
                  @Field("osVersion") osVersion: String, @Field("osType") osType: String): Observable<LoginBean>

        @POST("user")
        fun userPost(@Body body: UserPostDao): Observable<UserPostBean>

        // Needs no token; phone becomes a path segment that Retrofit URL-encodes.
        @GET("code/{phone}")
        fun codeGet(@Path("phone") phone: String, @Query("type") type: Int): Observable<GetCodeBean>

        // No token header is sent; the user is named only in the path.
        @PUT("user/{username}/password")
        fun passwordPut(@Path("username") username: String, @Body body: PasswordPutDao): Observable<PasswordPutBean>

        @GET("app/version")
        fun updateInfo(@Query("version") version: String, @Query("platform") platform: String): Observable<UpdataInfoBean>

        // The token goes in a request header named token, not in the query.
        @GET("user/{username}/baseInfo")
        fun baseInfoGet(@Path("username") username: String, @Header("token") token: String): Observable<BaseInfoGetBean>

        @PUT("user/{username}/baseInfo")
        fun baseInfoPut(@Path("username") username: String, @Header("token") token: String, @Body body: BaseInfoPutDao): Observable<BaseInfoPutBean>

        // Each part carries its own form name and file name. This call sends no username or token.
        @Multipart
        @POST("avatar")
        fun avatarPost(@Part file: MultipartBody.Part): Observable<AvatarPostBean>

        @GET("user/{username}/geneticInfo")
        fun geneticInfoGet(@Path("username") username: String, @Header("token") token: String): Observable<GeneticInfoGetBean>

        @PUT("user/{username}/geneticInfo")
        fun geneticInfoPut(@Path("username") username: String, @Header("token") token: String, @Body body: GeneticInfoDao): Observable<GeneticInfoPutBean>

        @GET("user/{username}/eyeInfo")
        fun eyeInfoGet(@Path("username") username: String, @Header("token") token: String): Observable<EyeInfoGetBean>

        @PUT("user/{username}/eyeInfo")
        fun eyeInfoPut(@Path("username") username: String, @Header("token") token: String, @Body body: EyeInfoPutDao): Observable<EyeInfoPutBean>

        @GET("user/{username}/home")
        fun home(@Path("username") username: String, @Query("time") time: Long, @Header("token") token: String): Observable<HomeDataGetBean>

        @GET("user/{username}/homeP1")
        fun homeP1(@Path("username") username: String, @Query("time") time: Long, @Header("token") token: String): Observable<HomeDataGetBean>

        // Unlike home, token comes before time here. username and token are both String, so a swap
        // in either wrapper would still compile.
        @GET("user/{username}/daily")
        fun daily(@Path("username") username: String, @Header("token") token: String, @Query("time") time: Long): Observable<DailyDataBean>

        @GET("user/{username}/onceDaily")
        fun onceDaily(@Path("username") username: String, @Header("token") token: String, @Query("time") time: Long): Observable<OnceDailyGetBean>

        @GET("user/{username}/trend/{type}")
        fun trend(@Path("username") username: String, @Path("type") type: String, @Query("time") time: Long,
                  @Header("token") token: String): Observable<TrendChartBean>

        // Queried by device address alone, with no user or token.
        @GET("fw/{mac}")
        fun fwGet(@Path("mac") mac: String): Observable<FwGetBean>

        @PUT("user/{username}/fw")
        fun fwBind(@Path("username") username: String, @Header("token") token: String, @Body body: FwBindInfoDao): Observable<FwBindInfoPutBean>

        @POST("user/{username}/data")
        fun dataPost(@Path("username") username: String, @Header("token") token: String, @Body body: EnvPostDao): Observable<EnvPostBean>

        /** Not streamed: Retrofit reads the whole body before it is handed on, so the main thread can read it. */
        @GET
        fun download(@Url url: String): Observable<ResponseBody>
    }

    // @JvmStatic lets Java call these as static methods without INSTANCE. Each wrapper returns
    // Unit, and the reply arrives only through the observer.
    @JvmStatic
    fun doLogin(username: String, password: String, rom: String, osVersion: String, osType: String, observer: Observer<LoginBean>) =
        api().login(username, password, rom, osVersion, osType).deliver(observer)

    @JvmStatic
    fun UserPost(body: UserPostDao, observer: Observer<UserPostBean>) = api().userPost(body).deliver(observer)

    /** type 0: registering, 1: finding the password. */
    @JvmStatic
    fun CodeGet(phone: String, type: Int, observer: Observer<GetCodeBean>) = api().codeGet(phone, type).deliver(observer)

    @JvmStatic
    fun PasswordPut(username: String, body: PasswordPutDao, observer: Observer<PasswordPutBean>) =
        api().passwordPut(username, body).deliver(observer)

    @JvmStatic
    fun UpdateInfo(version: String, platform: String, observer: Observer<UpdataInfoBean>) =
        api().updateInfo(version, platform).deliver(observer)

    @JvmStatic
    fun BaseInfoGet(username: String, token: String, observer: Observer<BaseInfoGetBean>) =
        api().baseInfoGet(username, token).deliver(observer)

    @JvmStatic
    fun BaseInfoPut(username: String, token: String, body: BaseInfoPutDao, observer: Observer<BaseInfoPutBean>) =
        api().baseInfoPut(username, token, body).deliver(observer)

    @JvmStatic
    fun AvatarPost(file: MultipartBody.Part, observer: Observer<AvatarPostBean>) = api().avatarPost(file).deliver(observer)

    @JvmStatic
    fun geneticInfoGet(username: String, token: String, observer: Observer<GeneticInfoGetBean>) =
        api().geneticInfoGet(username, token).deliver(observer)

    @JvmStatic
    fun geneticInfoPut(username: String, token: String, body: GeneticInfoDao, observer: Observer<GeneticInfoPutBean>) =
        api().geneticInfoPut(username, token, body).deliver(observer)

    @JvmStatic
    fun eyeInfoGet(username: String, token: String, observer: Observer<EyeInfoGetBean>) =
        api().eyeInfoGet(username, token).deliver(observer)

    @JvmStatic
    fun eyeInfoPut(username: String, token: String, body: EyeInfoPutDao, observer: Observer<EyeInfoPutBean>) =
        api().eyeInfoPut(username, token, body).deliver(observer)

    /** time in seconds: any moment of the wanted day. */
    @JvmStatic
    fun HomeDataGet(username: String, time: Long, token: String, observer: Observer<HomeDataGetBean>) =
        api().home(username, time, token).deliver(observer)

    // Same response type as HomeDataGet, but it calls a different endpoint, homeP1.
    @JvmStatic
    fun HomeP1DataGet(username: String, time: Long, token: String, observer: Observer<HomeDataGetBean>) =
        api().homeP1(username, time, token).deliver(observer)

    // Argument order is username, token, time, matching daily but not HomeDataGet.
    @JvmStatic
    fun DailyDataGet(username: String, token: String, time: Long, observer: Observer<DailyDataBean>) =
        api().daily(username, token, time).deliver(observer)

    @JvmStatic
    fun OnceDailyDataGet(username: String, token: String, time: Long, observer: Observer<OnceDailyGetBean>) =
        api().onceDaily(username, token, time).deliver(observer)

    /** type: read_time, outside_time, shakeView, dis, lux or angle_z. */
    @JvmStatic
    fun TrendChartGet(username: String, type: String, time: Long, token: String, observer: Observer<TrendChartBean>) =
        api().trend(username, type, time, token).deliver(observer)

    @JvmStatic
    fun FwDataGet(mac: String, observer: Observer<FwGetBean>) = api().fwGet(mac).deliver(observer)

    // Binds through a PUT with the token header, whereas FwDataGet needs no login.
    @JvmStatic
    fun FwBindInfoPut(username: String, token: String, body: FwBindInfoDao, observer: Observer<FwBindInfoPutBean>) =
        api().fwBind(username, token, body).deliver(observer)

    @JvmStatic
    fun DataPost(username: String, token: String, body: EnvPostDao, observer: Observer<EnvPostBean>) =
        api().dataPost(username, token, body).deliver(observer)

    /** url is absolute; the body comes fully read. */
    @JvmStatic
    fun musicGet(url: String, observer: Observer<ResponseBody>) = api().download(url).deliver(observer)
}
