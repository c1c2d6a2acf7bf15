/*
 * Calls UserService through the app's shared HttpClient to check how answers are unwrapped. A
 * result of 0 yields the body, or an empty Optional when there is none. Any other result throws
 * ApiException, carrying the code and message from the server. Result 40015, produced by a login
 * on another device, throws LoginAntherException instead. The cases run in order: the second
 * sign-in replaces the first session, which the earlier calls relied on.
 */
package com.telderio.a1application.network;

import com.telderio.a1application.AppTestSupport;
import com.telderio.a1application.model.bean.LogoutParameter;
import com.telderio.a1application.network.service.UserService;
import com.telderio.a1application.user.TestUsers;
import com.telderio.a1application.user.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

/** The envelope {result, message, body} as the app's HttpClient reads the server's answers. */
@RunWith(RobolectricTestRunner.class)
public class GsonResponseBodyConverterTest {

    private UserService service;

    @Before
    public void setUp() {
        AppTestSupport.server();
        service = HttpClient.shared().create(UserService.class);
    }

    @Test
    public void resultZeroGivesBodyOrEmptyOptionalAndOtherCodesThrow() throws Exception {
        User user = TestUsers.signIn(RuntimeEnvironment.getApplication(), "13900000031");
        // A result-0 answer gives the body value "2" directly, with no envelope left around it.
        assertEquals("2", service.getBindCount(user.getUserCode()).blockingFirst());

        try {
            // The number starts with 2 instead of 1, so the server answers result 1 with a
            // message, which the converter copies into ApiException.
            service.getVerificationCode("23812345678").blockingFirst();
            fail("result 1 must fail");
        } catch (ApiException e) {
            assertEquals(1, e.getCode());
            assertEquals("手机号格式不正确", e.getMessage());
        }

        // Once the same mobile signs in under another client id, this device's next authenticated
        // call is answered with result 40015.
        TestUsers.signInElsewhere("13900000031");
        try {
            service.getBindCount(user.getUserCode()).blockingFirst();
            fail("result 40015 must fail");
        } catch (LoginAntherException expected) {
            // signed in elsewhere
        }

        User other = TestUsers.signIn(RuntimeEnvironment.getApplication(), "13900000032");
        LogoutParameter parameter = new LogoutParameter();
        parameter.setUserCode(other.getUserCode());
        // Logout answers with no body, which comes back as an empty Optional rather than null or
        // an error.
        Optional<Object> nothing = service.logout(parameter).blockingFirst();
        assertFalse(nothing.isPresent());
    }
}
