/*
 * Covers binding a phone number. ChangeBindPhone shows the phone from its extra masked and leads
 * to BindPhoneNumber, where a texted code must be entered before the new number is bound. The code
 * is captured by Session.codeTextedDuring around the tap that requests it, and a code other than
 * that one is tried first to check the refusal. Success is read back from shared data, from the
 * https scheme of both requests, and from the member record on the server.
 */
package com.zalrelia.beikeyunma.activity.setting;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrelia.beikeyunma.R;
import com.zalrelia.beikeyunma.Session;
import com.zalrelia.beikeyunma.Wait;
import com.zalrelia.yunma.util.PhoneBaseUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneNumberTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Test
    public void theBoundPhoneIsShownMaskedAndANewOneIsBoundWithItsCode() throws Exception {
        String token = Session.logIn(Session.newMember());
        ChangeBindPhone bound = Robolectric.buildActivity(ChangeBindPhone.class, new Intent().putExtra("phone", "13812345678")).setup().get();
        // The middle four digits are masked: 13812345678 shows as 138****5678.
        assertEquals("138****5678", ((TextView) bound.findViewById(R.id.phone_num_textview)).getText().toString());
        bound.findViewById(R.id.change_bind_phone_num_layout).performClick();
        assertEquals(BindPhoneNumber.class.getName(), Wait.nextScreen().getComponent().getClassName());

        BindPhoneNumber bind = Robolectric.buildActivity(BindPhoneNumber.class).setup().get();
        String phone = Session.freshPhone();
        ((EditText) bind.findViewById(R.id.phone_num_edittext)).setText(phone);
        String code = Session.codeTextedDuring(phone, () -> bind.findViewById(R.id.get_verification_button_textview).performClick());
        ((EditText) bind.findViewById(R.id.verify_num_edittext)).setText(code.equals("0000") ? "1111" : "0000");
        bind.findViewById(R.id.next_step_button_textview).performClick();
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());

        ((EditText) bind.findViewById(R.id.verify_num_edittext)).setText(code);
        bind.findViewById(R.id.next_step_button_textview).performClick();
        Wait.until(bind::isFinishing);
        // The bound number is also stored locally under phone_number.
        assertEquals(phone, PhoneBaseUtil.getShareData(bind, "phone_number"));
        assertEquals("https", StandInServer.SCHEMES.get("api/sms/send"));
        assertEquals("https", StandInServer.SCHEMES.get("api/member/editphone"));
        assertEquals(phone, Session.post("api/member/index", "userToken", token).getJSONObject("content").getString("phone"));
        Session.stopCountdown(bind);
    }
}
