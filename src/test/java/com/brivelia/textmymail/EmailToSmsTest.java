package com.brivelia.textmymail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Arrays;

import javax.mail.internet.MimeMessage;

public class EmailToSmsTest extends AppTestBase {

	@Test
	public void smsRequestSendsTheBodyToNumbersAndContactNames() throws Exception {
		FakeContacts.phone.put("Jane", "5559876");
		launchLoggedIn();
		mailFrom("Bob <" + BOB + ">", "SMS: 5551234, Jane // note", "<b>Hello</b> there\nOn Monday " + OWNER + " wrote:\n> old text");

		waitFor(() -> service.getTotSmsSent() == 2, "two SMS sent");
		ShadowSmsManager.TextMultipartParams last = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("5559876", last.getDestinationAddress());
		assertEquals(Arrays.asList("Hello there\n"), last.getParts());
		Msg sent = service.getMsgs().values().iterator().next();
		assertEquals("5551234", sent.getSmsNumbers().get(0).getPhoneNumber());
		assertEquals("Jane", sent.getSmsNumbers().get(1).getContactName());
		assertEquals("2", text(R.id.textTotMsgsSentVal));
	}
}
