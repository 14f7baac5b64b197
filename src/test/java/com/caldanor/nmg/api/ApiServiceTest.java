/*
 * Runs ApiService as ApiServiceManager builds it against a MockWebServer whose base URL has a
 * /base/ path, and checks the path each call actually requests. Most endpoints resolve under
 * /base/, but two of them resolve at the server root. The tests also check that the stored h_token
 * becomes the Authorization header, that a null relationId adds no header, and that an HTTP 500
 * reaches onError with a message.
 */
package com.caldanor.nmg.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.caldanor.core.base.ApiCallback;
import com.caldanor.core.data.remote.ApiServiceManager;
import com.caldanor.core.network.retrofit.exeception.ApiException;
import com.caldanor.core.util.SpUtil;

import io.reactivex.Observable;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ApiService as ApiServiceManager builds it, on a base URL that has a path. */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {
    private final MockWebServer server = new MockWebServer();
    private ApiService api;

    @Before
    public void setUp() throws Exception {
        server.start();
        // The trailing slash makes Retrofit append relative paths after "base/" instead of
        // replacing it.
        SpUtil.put("base_url", server.url("/base/").toString());
        // Stored before the service is created, so the first request already carries it.
        SpUtil.put("h_token", "tok1");
        api = ApiServiceManager.getInstance().createService(RuntimeEnvironment.getApplication(), ApiService.class);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private RecordedRequest send(Observable<?> call) throws Exception {
        // The reply is queued before the call runs, so the blocking call finds it. Every endpoint
        // gets "{}", because only the request is checked.
        server.enqueue(new MockResponse().setBody("{}"));
        // Waits on the test thread until the response has been parsed, so the request has been
        // recorded before takeRequest reads it.
        call.blockingFirst();
        return server.takeRequest();
    }

    @Test
    public void requestsGoWhereTheCommentsSay() throws Exception {
        RecordedRequest r = send(api.getEncryptedUserInfo());
        assertEquals("/base/api/v2/user/nmg/token/me", r.getPath());
        assertEquals("tok1", r.getHeader("Authorization"));
        assertEquals("/base/x?mot=m", send(api.checkMotCode("x", "m")).getPath());
        // These two paths drop the "/base" prefix and resolve at the server root.
        assertEquals("/api/v2/rat/mark/area/group?typ=t", send(api.getPlagueCities("t")).getPath());
        assertEquals("/api/v2/visitor/gjykt/qr?rid=r", send(api.getNationCodeQr("r")).getPath());
        assertEquals("/base/api/v2/consult-biz/client/v1/getToken?relationId=u", send(api.getConsultToken("u")).getPath());
        assertEquals("/base/api/v2/consult-base/consultInfo/v1/employeeDetail?consultEmployeeId=e&schedueDateId=d",
                send(api.getDoctorDetail("e", "d")).getPath());
        assertEquals("/base/api/v2/user/wx/client/login?cd=c", send(api.loginWechat("c")).getPath());
        r = send(api.getPlagueInformation(null, "150100"));
        // Retrofit omits a header whose argument is null, while the non-null cityCode is sent.
        assertNull(r.getHeader("relationId"));
        assertEquals("150100", r.getHeader("cityCode"));
    }

    @Test
    public void httpFailureReachesOnErrorWithAMessage() {
        server.enqueue(new MockResponse().setResponseCode(500));
        String[] msg = new String[1];
        // No schedulers are set, and the assertion right after subscribe relies on the error
        // arriving on this thread before subscribe returns.
        api.getEncryptedUserInfo().subscribe(new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onError(ApiException e) {
                msg[0] = e.msg;
            }
        });
        assertEquals("服务器异常(500)", msg[0]);
    }
}
