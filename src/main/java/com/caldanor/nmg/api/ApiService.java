/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Retrofit's create method builds an
 * implementation that turns each annotated method into one request and decodes the reply into the
 * declared bean. Fixed paths resolve against the configured base URL. Methods taking an @Url
 * argument let the caller choose the whole target, so one signature serves many endpoints that
 * share a response shape. Request payloads arrive as ready-made RequestBody or MultipartBody.Part
 * objects, so callers do the serialization and only the reply is converted. Each method returns an
 * RxJava Observable, and with the RxJava call adapter a request is sent on each subscription, not
 * when the method is called.
 */
package com.caldanor.nmg.api;

import com.caldanor.nmg.base.GenericResponse;
import com.caldanor.nmg.bean.AppEntranceBean;
import com.caldanor.nmg.bean.AuthBean;
import com.caldanor.nmg.bean.AuthenticationBean;
import com.caldanor.nmg.bean.BaseBean;
import com.caldanor.nmg.bean.BaseOldResult;
import com.caldanor.nmg.bean.BaseResult;
import com.caldanor.nmg.bean.ChangePhoneBean;
import com.caldanor.nmg.bean.CustomResultBean;
import com.caldanor.nmg.bean.EncryptedUserInfo;
import com.caldanor.nmg.bean.FamilyMemberBean;
import com.caldanor.nmg.bean.FamilyMemberListBean;
import com.caldanor.nmg.bean.FeedBackDetailBean;
import com.caldanor.nmg.bean.FeedBackImageBean;
import com.caldanor.nmg.bean.FeedBackListBean;
import com.caldanor.nmg.bean.FileDataBean;
import com.caldanor.nmg.bean.HealthFileModelsBean;
import com.caldanor.nmg.bean.HealthMallHomeBean;
import com.caldanor.nmg.bean.HealthyInfoListBean;
import com.caldanor.nmg.bean.HotCitiesBean;
import com.caldanor.nmg.bean.HotSearchBean;
import com.caldanor.nmg.bean.InquryDiagnosis;
import com.caldanor.nmg.bean.IsApplyRegistrationCode;
import com.caldanor.nmg.bean.LoginBean;
import com.caldanor.nmg.bean.LoginCAData;
import com.caldanor.nmg.bean.MallMsgBean;
import com.caldanor.nmg.bean.MutualProvinceData;
import com.caldanor.nmg.bean.NationBean;
import com.caldanor.nmg.bean.NationCodePersonList;
import com.caldanor.nmg.bean.NationCodeQr;
import com.caldanor.nmg.bean.NationListBean;
import com.caldanor.nmg.bean.PlagueCityBean;
import com.caldanor.nmg.bean.PlagueInformationBean;
import com.caldanor.nmg.bean.QRCodeBean;
import com.caldanor.nmg.bean.RegisterCardBean;
import com.caldanor.nmg.bean.ResetHealthPwdBean;
import com.caldanor.nmg.bean.ResponseBean;
import com.caldanor.nmg.bean.ScanCodeBean;
import com.caldanor.nmg.bean.SearchDoctorBean;
import com.caldanor.nmg.bean.SearchHospitalBean;
import com.caldanor.nmg.bean.ThrdCodeBean;
import com.caldanor.nmg.bean.UnbindFamilyMemberBean;
import com.caldanor.nmg.bean.UploadPicBean;
import com.caldanor.nmg.bean.UserAuthInfoBean;
import com.caldanor.nmg.bean.UserInfoBean;
import com.caldanor.nmg.bean.UserSigBean;
import com.caldanor.nmg.bean.VersionBean;
import com.caldanor.nmg.bean.VisitorInformationBean;
import com.caldanor.nmg.bean.VisitorInformationResultBean;
import com.caldanor.nmg.bean.WechatBindInfoBean;
import com.caldanor.nmg.bean.YJtCodeBean;
import com.caldanor.nmg.cloud.bean.BaseCloudBean;
import com.caldanor.nmg.cloud.bean.CloudHospitalBean;
import com.caldanor.nmg.cloud.bean.CloudOrderInfo;
import com.caldanor.nmg.cloud.bean.CloudVideListBean;
import com.caldanor.nmg.cloud.bean.CloudVideoReadyBean;
import com.caldanor.nmg.cloud.bean.CloudVideoSign;
import com.caldanor.nmg.cloud.bean.DepartmentBean;
import com.caldanor.nmg.cloud.bean.DoctorBean;
import com.caldanor.nmg.cloud.bean.DoctorDutyBean;
import com.caldanor.nmg.cloud.bean.IllnessInfoBean;
import com.caldanor.nmg.cloud.bean.LatestVideoBean;
import com.caldanor.nmg.cloud.bean.RecipeBean;
import com.caldanor.nmg.cloud.bean.RegistrationRecordBean;
import com.caldanor.nmg.cloud.bean.SystemTimeBean;
import com.caldanor.nmg.cloud.bean.TabBean;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {

    /**
     * The caller supplies both the URL and the serialized body, so this one method posts to any
     * endpoint whose reply fits CustomResultBean. A relative URL is resolved against the base URL;
     * an absolute one bypasses it.
     */
    @POST
    Observable<CustomResultBean> postCustomRequest(@Url String url, @Body RequestBody requestBody);

    /**
     * Same shape as the generic post above, but decodes into AuthenticationBean. The target type
     * comes from the return type alone, so the URL passed in must really return that structure.
     */
    @POST
    Observable<AuthenticationBean> authenticate(@Url String url, @Body RequestBody body);

    //post boolean
    @POST
    Observable<BaseResult<Boolean>> postBooleanResult(@Url String url, @Body RequestBody body);

    //get boolean
    @GET
    Observable<BaseResult<Boolean>> checkBoolean(@Url String url);

    /**
     * 获取自定义入口列表
     */
    @GET
    Observable<BaseResult<List<AppEntranceBean>>> getAppEntrances(@Url String url, @Query("code") String code, @Query("title") String title, @Query("type") String type);
    /**
     * 获取家庭成员列表
     */
    @GET
    Observable<FamilyMemberListBean> getFamilyMembers(@Url String url);

    /**
     * The body is sent exactly as given, so its content type and encoding depend on how the caller
     * built the RequestBody. The raw BaseCloudBean fixes no payload type.
     */
    @POST("api/v2/consult-biz/pEmploy/v1/deleteDoctor")
    Observable<BaseCloudBean> deleteDoctor(@Body RequestBody params);

    /**
     * Same request shape as deleteDoctor, differing only in path, so callers build the body the
     * same way.
     */
    @POST("api/v2/consult-biz/pEmploy/v1/saveDoctor")
    Observable<BaseCloudBean> saveDoctor(@Body RequestBody params);

    /**
     * 更新用户信息
     *
     * @param params
     * @return
     */
    @POST("user_service/api/v2/user/update")
    Observable<UserInfoBean> updateUser(@Body RequestBody params);

    /**
     * 上传文件
     */
    @Headers({"Domain-Name:FILE"})
    @Multipart
    @POST
    Observable<UploadPicBean> uploadPic(@Url String url, @Part MultipartBody.Part file);

    /**
     * 提交意见反馈
     */
    @Multipart
    @POST("user_service/api/v1/feedback/add")
    Observable<ResponseBean> addFeedback(@Query("content") String desc,
                                         @Query("edition") String version,
                                         @Query("feedBackType") String[] type,
                                         @Query("number") String phoneNumber,
                                         @Query("userId") String userid,
                                         @Part List<MultipartBody.Part> file);

    //意见反馈列表
    @POST("user_service/api/v1/feedback/list")
    Observable<FeedBackListBean> getFeedbackList(@Query("page") int page, @Query("size") int size, @Query("userId") String userId);

    //意见反馈详情
    @POST("user_service/api/v1/feedback/detail")
    Observable<FeedBackDetailBean> getFeedbackDetail(@Query("feedBackId") String feedBackId);

    //获取版本号+下载地址
    @GET
    Observable<VersionBean> getVersion(@Url String url, @Header("User-Agent") String ua);

    //用户注销
    @GET("api/v2/user/user/cancel")
    Observable<BaseResult<Boolean>> cancelUser(@Query("code") String code, @Query("codeToken") String codeToken);

    //实名认证上传
    @Multipart
    @POST
    Observable<BaseOldResult<AuthBean>> uploadAuthFile(@Url String url, @Query("userId") String userId, @Part MultipartBody.Part file);

    //实名认证删除
    @GET("api/v2/user/real/user/off")
    Observable<BaseResult<Boolean>> cancelRealUser();

    //实名认证查询
    @POST("api/v2/user/real/info")
    Observable<BaseResult<UserAuthInfoBean>> getRealUserInfo();

    //获取挂号码
    @POST
    Observable<BaseResult<QRCodeBean>> getQrCode(@Url String url, @Header("relationId") String relationId);

    //获取注册码
    @POST
    Observable<BaseResult<RegisterCardBean>> getRegisterCard(@Url String url, @Header("relationId") String relationId, @Header("cityCode") String cityCode, @Header("APPID") String appId, @Header("openType") int openType);

    /**
     * Declared with the raw BaseResult type, so no payload type is fixed here and callers get no
     * compile-time check on what they read from the data part.
     */
    @POST
    Observable<BaseResult> postBaseResult(@Url String url, @Body RequestBody body);

    //获取注册码状态
    @POST("nmg_admission_service/api/v1/unit/existQrCode")
    Observable<BaseResult<IsApplyRegistrationCode>> checkExistQrCode(@Header("token") String token);

    //通过口令系统(扫码)
    @GET
    Observable<ThrdCodeBean> getThirdCode(@Url String url, @Query("appId") String appId, @Query("exchangeToken") String exchangeToken);

    /**
     * Hospital search goes through a caller-supplied URL and body, so the query format is set at
     * the call site, not by this declaration.
     */
    @POST
    Observable<SearchHospitalBean> searchHospital(@Url String url, @Body RequestBody params);

    /**
     *  病情图片 (获取图片列表)
     * @return
     */
    @POST("api/v2/consult-biz/illness/v1/getPic")
    Observable<BaseCloudBean<List<String>>> getIllnessPics(@Body RequestBody params);

    //病历查询
    @POST("api/v2/consult-biz/illness/v1/dateListIll")
    Observable<BaseCloudBean<IllnessInfoBean>> getIllnessList(@Body RequestBody params);

    /**
     * Although declared as POST, the only input is a relationId query parameter, so Retrofit sends
     * an empty body. A null userId drops the parameter from the URL entirely.
     */
    @POST("api/v2/consult-biz/client/v1/getToken")
    Observable<BaseCloudBean<String>> getConsultToken(@Query("relationId") String userId);

    /**
     * 获取用户标识userSig
     * @return
     */
    @GET("im_service/api/v1/sign/generate")
    @Headers({"Domain-Name:https://info.provider.example/"})
    Observable<UserSigBean> generateUserSig(@Query("identifer") String userId);

    /**
     * The token travels in the imall-token header. Retrofit omits a header whose value is null, so
     * a missing token produces a request without that header rather than an error.
     */
    @GET("imall/api/v1/mail/count")
    Observable<MallMsgBean> getMallMessageCount(@Header("imall-token") String imall_token);

    /**
     * GET to a caller-built URL, so any login parameters must already be encoded into the string
     * passed in.
     */
    @GET
    Observable<LoginBean> loginDynamic(@Url String url);

    /**
     * 用客户端的证书登录
     * @return
     */
    @GET
    Observable<LoginBean> loginByCert(@Url String url);

    /**
     * 认证sso用的
     * @param ssoToken
     * @return
     */
    @GET("sso_authenticate/api/v1/auth/token/{token}")
    Observable<LoginBean> authSsoToken(@Path("token") String ssoToken);

    /**
     * 调NMG API的登录方法
     * @return
     */
    @POST("api/v2/user/token/auth")
    Observable<LoginBean> authToken();

    /**
     * CA login and the CA token call below share this exact signature and response type. Only the
     * URL and body the caller passes tell them apart.
     */
    @POST
    Observable<LoginCAData> loginByCa(@Url String url, @Body RequestBody body);

    @POST
    Observable<LoginCAData> loginByCaToken(@Url String url, @Body RequestBody body);

    /**
     * Login variant that posts a prebuilt body; loginWithPart below sends a single multipart part
     * instead.
     */
    @POST
    Observable<LoginBean> loginWithBody(@Url String url, @Body RequestBody body);

    @Multipart
    @POST
    Observable<LoginBean> loginWithPart(@Url String url, @Part MultipartBody.Part part);

    /**
     * Logout is a plain GET with nothing but the URL declared, so any data the server needs must
     * already be inside that URL.
     */
    @GET
    Observable<BaseBean> logOut(@Url String url);

    /**
     * The wire name is cd, not the Java name mCode. Renaming the parameter leaves the request
     * unchanged, while editing the annotation string changes what the server receives.
     */
    @GET("api/v2/user/wx/client/login")
    Observable<BaseResult<String>> loginWechat(@Query("cd") String mCode);

    /**
     * Sends the same cd parameter as the login call but returns a raw BaseResult, so only its
     * status fields carry typed meaning.
     */
    @GET("api/v2/user/wx/client/bind")
    Observable<BaseResult> bindWechat(@Query("cd") String mCode);

    /**
     * Three query values are sent: mobile, mCode and code. The Java parameter vCode goes out as
     * mCode and code goes out as code, so swapped arguments at a call site are silently sent under
     * the wrong names.
     */
    @GET("api/v2/user/wx/register")
    Observable<BaseResult<String>>registerWechat(@Query("mobile") String phone, @Query("mCode") String vCode, @Query("code") String code);

    /**
     * Takes no arguments and wraps an EncryptedUserInfo in BaseResult. Any decryption of that
     * payload happens outside this call.
     */
    @GET("api/v2/user/nmg/token/me")
    Observable<BaseResult<EncryptedUserInfo>> getEncryptedUserInfo();

    /**
     * 修改手机号
     *
     * @param body
     * @return
     */
    @POST
    Observable<ChangePhoneBean> changePhone(@Url String url, @Body RequestBody body);

    @GET("api/v2/user/wx/info")
    Observable<BaseResult<WechatBindInfoBean>> getWechatBindInfo();

    /**
     * Unlike bindWechat, unbinding takes no code and returns the raw BaseResult.
     */
    @GET("api/v2/user/wx/unbind")
    Observable<BaseResult> unbindWechat();

    @POST
    Observable<GenericResponse> postGenericRequest(@Url String url, @Body RequestBody body);

    @GET
    Observable<NationBean> getNation(@Url String url);

    /**
     * Same request shape as getNation; only the decoded bean differs, so the URL chosen must match
     * NationListBean.
     */
    @GET
    Observable<NationListBean> getNationList(@Url String url);

    /**
     * 根据机构类型获取所有床位机构(公立)
     * @param
     * @return
     */
    @POST("api/v2/consult-base/consultInfo/v1/orgList")
    Observable<BaseCloudBean<ArrayList<CloudHospitalBean>>> getOrgList(@Body RequestBody params);

    /**
     * 科室分类（第二层科室）
     * @param
     * @return
     */
    @POST("api/v2/consult-base/consultInfo/v1/deptList")
    Observable<BaseCloudBean<List<DepartmentBean>>> getDepartmentList(@Body RequestBody params);

    /**
     * 关键词搜索
     * @return
     */
    @GET
    Observable<BaseResult<List<HotSearchBean>>> getHotSearch(@Url String url);

    /**
     * 模糊搜索
     * @param
     * @return
     */
    @POST
    Observable<SearchDoctorBean> searchDoctor(@Url String url, @Body RequestBody params);

    /**
     * The query key is spelled schedueDateId in the annotation while the Java parameter is
     * scheduleDateId. Only the annotation string reaches the server.
     */
    @GET("api/v2/consult-base/consultInfo/v1/employeeDetail")
    Observable<BaseCloudBean<DoctorBean>> getDoctorDetail(@Query("consultEmployeeId") String consultEmployeeId, @Query("schedueDateId") String scheduleDateId);

    /**
     * Both values go out as headers, not query parameters. A null value leaves that header off the
     * request.
     */
    @GET("api/v2/rat/inform/get")
    Observable<BaseResult<PlagueInformationBean>> getPlagueInformation(@Header("relationId") String relationId, @Header("cityCode") String cityCode);

    /**
     * Same shape as postBooleanResult; the body is sent unchanged to whatever URL the caller
     * passes.
     */
    @POST
    Observable<BaseResult<Boolean>> requestBooleanWithBody(@Url String url, @Body RequestBody body);
    /**
     * POST with no body parameter, so Retrofit attaches an empty body and all input must be in the
     * URL.
     */
    @POST
    Observable<BaseResult<Boolean>> requestBooleanByUrl(@Url String url);
    /**
     * mCode is appended under the query key mot, after any query string already present in the
     * caller's URL.
     */
    @GET
    Observable<BaseResult<Boolean>> checkMotCode(@Url String url, @Query("mot") String mCode);
    /**
     * 防疫登记信息提交
     * @param
     * @return
     */
    @POST("api/v2/rat/inform/save")
    Observable<BaseResult<VisitorInformationResultBean>> savePlagueInformation(@Header("relationId") String relationId, @Body RequestBody body, @Header("cityCode") String cityCode);

    //oss获取数据
    @GET("oss_service/api/v1/record/entirety")
    Observable<FileDataBean> getRecordEntirety(@Query("cityCode") String cityCode, @Query("phone") String phone);

    /**
     * The leading slash makes this path resolve from the host root, dropping any path segment of
     * the base URL. Paths without the slash keep that segment. The type argument is sent under the
     * key typ.
     */
    @GET("/api/v2/rat/mark/area/group")
    Observable<BaseResult<List<PlagueCityBean>>> getPlagueCities(@Query("typ") String type);

    //获取支付状态
    @POST("api/v2/consult-biz/pay/v1/allStatus")
    Observable<BaseCloudBean<Boolean>> getAllStatus();

    /**
     * Returns the saved registration as CloudOrderInfo. payH5 below takes its own body, so any
     * order data it needs must be copied in by the caller.
     */
    @POST("api/v2/consult-biz/register/v1/saveRegister")
    Observable<BaseCloudBean<CloudOrderInfo>> registration(@Body RequestBody params);

    /**
     * The payment payload is decoded as a plain String inside BaseCloudBean; its contents are not
     * interpreted here.
     */
    @POST("api/v2/consult-biz/pay/v1/H5Pay")
    Observable<BaseCloudBean<String>> payH5(@Body RequestBody params);

    /**
     * 挂号详情
     * @return
     */
    @POST("api/v2/consult-biz/register/v1/registerEntity")
    Observable<BaseCloudBean<RegistrationRecordBean>> registrationResultDetail(@Body RequestBody params);

    /**
     * 取消挂号
     * @return
     */
    @POST("api/v2/consult-biz/register/v1/cancel")
    Observable<BaseCloudBean<RegistrationRecordBean>> cancelRegistration(@Body RequestBody params);

    /**
     *自选预约挂号科室查询
     * @return
     */
    @POST("api/v2/consult-biz/schedule/v1/dept/clinicDate")
    Observable<BaseCloudBean<List<TabBean>>> getSelectDepartment(@Body RequestBody params);

    /**
     *自选预约挂号科室查询
     * @return
     */
    @POST("api/v2/consult-biz/schedule/v1/orgId/clinicDate")
    Observable<BaseCloudBean<List<TabBean>>> getSelectOrginfo(@Body RequestBody params);

    /**
     *自选预约挂号查询
     * @return
     */
    @POST("api/v2/consult-biz/schedule/v1/dateListByDeptAndDate")
    Observable<BaseCloudBean<List<DoctorBean>>> getScheduleByDept(@Body RequestBody params);

    /**
     *自选预约挂号查询
     * @return
     */
    @POST("api/v2/consult-biz/schedule/v1/dateListByOrgAndDate")
    Observable<BaseCloudBean<List<DoctorBean>>> getScheduleByOrg(@Body RequestBody params);

    /**
     *分诊预约挂号查询
     * @return
     */
    @POST("api/v2/consult-biz/schedule/v1/employee/clinicDate")
    Observable<BaseCloudBean<List<TabBean>>> getScheduleByEmpId(@Body RequestBody params);

    /**
     * POST with no parameters, so the request carries an empty body; the reply wraps a
     * SystemTimeBean.
     */
    @POST("api/v2/consult-biz/register/v1/systemTime")
    Observable<BaseCloudBean<SystemTimeBean>> getSystemTime();

    /**
     *选择医生获取医生详情
     * @return
     */
    @POST("api/v2/consult-biz/schedule/v1/doctorClinic")
    Observable<BaseCloudBean<DoctorDutyBean>> getDoctorDuty(@Body RequestBody params);

    /**
     *查询用户挂号记录
     * @return
     */
    @POST("api/v2/consult-biz/register/v1/dateListUser")
    Observable<BaseCloudBean<ArrayList<RegistrationRecordBean>>> getUserRegistrations(@Body RequestBody params);

    /**
     * An int parameter is always sent, so 0 goes out as inquiryOrderId=0 rather than being omitted
     * as a null String would be.
     */
    @GET("inquiry_service/patient/api/v1/getDiagnosis")
    Observable<InquryDiagnosis> getInquiryDiagnosis(@Query("inquiryOrderId") int id);

    /**
     * 获取视频列表
     * @return
     */
    @POST("api/v2/consult-biz/register/v1/videoList")
    Observable<BaseCloudBean<List<CloudVideListBean>>> getVideoList(@Body RequestBody params);

    /**
     * 最新视频会诊报告
     * @return
     */
    @POST("api/v2/consult-biz/register/v1/LatestVideo")
    Observable<BaseCloudBean<LatestVideoBean>> getLatestVideo(@Body RequestBody params);

    /**
     * 云病例保存
     * @param params
     * @return
     */
    @POST("api/v2/consult-biz/register/v1/saveIllness")
    Observable<BaseCloudBean> saveIllness(@Body RequestBody params);

    /**
     * 处方查询
     * @param params
     * @return
     */
    @POST("api/v2/consult-biz/register/v1/preList")
    Observable<BaseCloudBean<List<RecipeBean>>> getRecipe(@Body RequestBody params);

    /**
     * 删除问诊图片
     * @param registerId
     * @return
     */
    @POST("api/v2/consult-biz/register/v1/deletePic")
    Observable<BaseCloudBean> deleteRegisterPic(@Query("registerId") String registerId, @Query("fileId") String fileId);

    /**
     * 保存问诊图片
     * @param params
     * @return
     */
    @Multipart
    @POST("api/v2/consult-biz/register/v1/savePic")
    Observable<BaseCloudBean<FeedBackImageBean>> saveRegisterPic(@Part MultipartBody.Part params);

    /**
     * 获取随机生成签名
     * @param registerId
     * @return
     */
    @POST("api/v2/consult-base/sign/genSign")
    Observable<BaseCloudBean<CloudVideoSign>> getGenCloudSign(@Query("registerId") String registerId);

    /**
     * 刷新视频会诊通话状态
     * @param doctorId
     * @return
     */
    @POST("api/v2/consult-heartbeat/user/v1/refresh")
    Observable<BaseCloudBean<CloudVideoReadyBean>> videoReady(@Query("registerId") String registerId, @Query("doctorId") String doctorId, @Query("status") String videoReady);

    //获取热门城市
    @GET("https://www.region-portal.example/api/v2/channel/cities?businessType=CHANNEL")
    Observable<BaseResult<HotCitiesBean>> getHotCities();

    /**
     * The leading slash resolves from the host root. The Java name openId is sent under the key
     * rid.
     */
    @GET("/api/v2/visitor/gjykt/qr")
    Observable<NationCodeQr> getNationCodeQr(@Query("rid") String openId);

    /**
     * Uses the same rid key and root-relative path style as the QR call above, but decodes a
     * person list.
     */
    @GET("/api/v2/visitor/gjykt/search")
    Observable<NationCodePersonList> searchNationCodePersons(@Query("rid") String openId);

    //跨省就医
    @GET("/api/v2/visitor/mutual/list")
    Observable<MutualProvinceData> getMutualProvinces();

    //去登记
    @GET("api/v2/visitor/pass/inform/get")
    Observable<BaseResult<VisitorInformationBean>> getVisitorInformation(@Header("relationId") String relationId, @Header("cityCode") String cityCode);
    //提交登记
    @POST("api/v2/visitor/pass/inform/save")
    Observable<BaseResult<VisitorInformationResultBean>> saveVisitorInformation(@Header("relationId") String relationId, @Body RequestBody body, @Header("cityCode") String cityCode);
    //patId换取医健通加密串
    @GET
    Observable<YJtCodeBean> getYJtCode(@Url String url, @Query("patId") String patId, @Query("id") int id, @Query("type") int type);

    //patId换取医健通加密串
    @POST
    Observable<YJtCodeBean> fetchYJtCodeBody(@Url String url, @Body RequestBody body);

    //patId换取医健通加密串
    @POST
    Observable<YJtCodeBean> postYJtCode(@Url String url, @Body RequestBody body);

    /**
     * Latitude and longitude are passed as strings, so their number format is whatever the caller
     * produces. A null value drops that parameter.
     */
    @GET("imall/search/homepage")
    Observable<BaseResult<HealthMallHomeBean>> getMallHomepage(@Query("lat") String lat, @Query("lng") String lng);

    /**
     * Returns the token as the String payload of BaseResult. Nothing in this declaration stores or
     * reuses it.
     */
    @GET("api/v2/user/healthmall/token")
    Observable<BaseResult<String>> getHealthMallToken();

    /**
     * GET to a caller URL; the reply wraps a HealthFileModelsBean, so the URL must point at an
     * endpoint with that shape.
     */
    @GET
    Observable<BaseResult<HealthFileModelsBean>> getHealthFiles(@Url String url);

    /**
     * This annotation holds an absolute https URL, so the configured base URL plays no part in
     * where this request goes. The Domain-Name value is still sent as a request header. The int
     * page and size are always sent, so 0 goes out as page=0 rather than being left off.
     */
    @GET("https://info.provider.example/api/v2/article/list")
    @Headers({"Domain-Name:https://info.provider.example/"})
    Observable<BaseResult<HealthyInfoListBean>> searchHealthArticles(@Query("sword") String key, @Query("type") String type,
                                                                     @Query("page") int pageIndex, @Query("size") int pageSize, @Query("cityCode") String cityCode);

    /**
     * Sends the article id under the query key id; a null id produces a request with no id at all.
     */
    @GET("api/v2/article/click")
    Observable<BaseResult<String>> clickArticle(@Query("id") String id);

    /**
     * client认证
     * @param token
     * @return
     */
    @GET("api/v2/user/token/third/confirm")
    Observable<ScanCodeBean> confirmThirdToken(@Query("thc") String token);
    /**
     * client认证
     * @param token
     * @return
     */
    @GET("api/v2/user/token/third/info")
    Observable<ScanCodeBean> getThirdInfo(@Query("thc") String token);

    /**
     * 解绑家庭成员
     */
    @GET
    Observable<UnbindFamilyMemberBean> unbindFamilyMember(@Url String url, @Query("rid") String rid);

    /**
     * Decodes a typed list of FamilyMemberBean inside BaseResult, unlike getFamilyMembers, which
     * decodes its own URL into FamilyMemberListBean.
     */
    @GET
    Observable<BaseResult<List<FamilyMemberBean>>> getFamilyMemberItems(@Url String url);

    /**
     * Same signature as postBooleanResult and requestBooleanWithBody. Only the URL and body chosen
     * by the caller distinguish them.
     */
    @POST
    Observable<BaseResult<Boolean>> updateBoolean(@Url String url, @Body RequestBody params);

    /**
     * POST to a caller URL with a prebuilt body; the reply payload is a ResetHealthPwdBean inside
     * BaseResult.
     */
    @POST
    Observable<BaseResult<ResetHealthPwdBean>> resetHealthPwd(@Url String url, @Body RequestBody params);

    //获取短信验证码
    @GET
    Observable<BaseResult> sendVerifyCode(@Url String url, @Query("mob") String phoneNumber, @Query("typ") String phoneType);

    /**
     * POST with no parameters, so Retrofit sends an empty body.
     */
    @POST("api/v2/user/sms/token/cancel")
    Observable<BaseResult<String>> cancelSmsToken();

    /**
     * The payload is a boxed Integer, so callers that unbox it must handle a null value first.
     */
    @GET
    Observable<BaseResult<Integer>> getIntegerResult(@Url String url);

    /**
     * Raw BaseResult GET to a caller URL; like postBaseResult, it gives no typed payload.
     */
    @GET
    Observable<BaseResult> fetchBaseResult(@Url String url);

    /**
     * The fixed Domain-Name:BN header is added alongside the per-call st and cat headers. The
     * service value is appended to the query after anything already in the URL.
     */
    @GET
    @Headers({"Domain-Name:BN"})
    Observable<BaseResult<String>> loginByBn(@Url String url, @Query("service") String service, @Header("st") String st, @Header("cat") String cat);

}
