/*
 * Drives RDOTPListener two ways: a full run from MainActivity through the forgotten-password step,
 * where a hand-built SMS broadcast fills in the code and opens ResetPasswordActivity, and direct
 * getOTP calls with a sender and a body.
 */
package com.dralevan.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.android.internal.telephony.GsmAlphabet;
import com.dralevan.AppTestCase;
import com.dralevan.R;
import com.dralevan.run.AppSession;
import com.dralevan.view.LoginActivity;
import com.dralevan.view.LoginActivityTest;
import com.dralevan.view.MainActivity;
import com.dralevan.view.ResetPasswordActivity;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class RDOTPListenerTest extends AppTestCase {

    /** A GSM SMS-DELIVER PDU from an alphanumeric sender, as the radio hands it to the SMS_RECEIVED broadcast. */
    private static byte[] pdu(String from, String body) throws Exception {
        // The packed array's first byte is dropped when the sender is written below, so the
        // address length counts only the remaining bytes: n bytes give 2n semi-octets.
        byte[] sender = GsmAlphabet.stringToGsm7BitPacked(from);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0); // no service centre
        out.write(0x04); // SMS-DELIVER
        out.write((sender.length - 1) * 2); // sender length in semi-octets
        out.write(0xD0); // alphanumeric sender
        out.write(sender, 1, sender.length - 1);
        out.write(0); // protocol id
        out.write(0); // default alphabet
        out.write(new byte[] {0x52, 0x10, 0x10, 0, 0, 0, 0}, 0, 7); // time stamp 2025-01-01
        // Written whole, first byte included, unlike the sender.
        byte[] text = GsmAlphabet.stringToGsm7BitPacked(body);
        out.write(text, 0, text.length);
        return out.toByteArray();
    }

    private static Intent sms(String from, String body) throws Exception {
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu(from, body)});
    }

    @Test
    public void theMailedCodeBySmsFillsTheCodePageAndOpensTheNewPassword() throws Exception {
        MainActivity main = launch();
        PackageManager pm = main.getPackageManager();
        ComponentName receiver = new ComponentName(main, RDOTPListener.class);
        // The receiver is disabled after launch, enabled once the code page is open, and disabled
        // again after the code is used.
        assertFalse(pm.getReceiverInfo(receiver, PackageManager.MATCH_DISABLED_COMPONENTS).enabled);
        LoginActivity login = LoginActivityTest.forgotPassword(main);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(receiver));

        String code = server.codes().get(REPORTER_EMAIL);
        login.sendBroadcast(sms("AD-HOCWIR", "Your code is " + code + " for newsapp"));
        // The login screen finishing is the sign that the code was taken; the field is checked
        // afterwards.
        AppSession.idleUntil(login::isFinishing, 10000);
        assertEquals(code, ((EditText) login.findViewById(R.id.register_otp)).getText().toString());
        AppSession.follow(login, ResetPasswordActivity.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(receiver));
    }

    @Test
    public void onlyTheFirstSixDigitWordFromTheCodesSenderIsTheCode() {
        RDOTPListener listener = new RDOTPListener();
        // 12345 has five digits and 1234567 seven, so 654321 is the first six-digit word and
        // 111111 is ignored.
        assertEquals("654321", listener.getOTP("AD-HOCWIR", "Ref 12345 or 1234567 then 654321 and 111111"));
        // An unknown sender, a sender without the AD- part and a five-digit code all give null.
        assertNull(listener.getOTP("AD-OTHERS", "Your code is 654321"));
        assertNull(listener.getOTP("HOCWIR", "Your code is 654321"));
        assertNull(listener.getOTP("AD-HOCWIR", "Your code is 65432"));
    }
}
