/*
 * Sends a templated mail through SimpleMail to a GreenMail SMTP server that the rule starts for
 * each test. It then checks delivery to every recipient and that the template's header lines
 * became real headers, leaving none in the body.
 */
package net.evnevio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;
import org.springframework.mock.web.MockServletContext;

import com.icegreen.greenmail.Managers;
import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

public class SimpleMailTest {

	@Rule
	public final GreenMailRule greenMail = new GreenMailRule(ServerSetupTest.SMTP);

	@Test
	public void templateLinesBecomeHeadersAndBody() throws Exception {
		// This must come before rootContext, so anything that reads mail.port while the context
		// starts sees the test server's port.
		System.setProperty("mail.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
		MockServletContext context = Example.rootContext();
		Map model = new HashMap();
		model.put("name", "Taro");
		SimpleMail.create(context).send("mail.vm", "to@example.com", model);

		// Bcc does not appear in headers, so each address's inbox is checked for exactly one
		// message instead.
		for (String address : new String[] { "to@example.com", "cc@example.com", "bcc@example.com" }) {
			Managers managers = greenMail.getManagers();
			assertEquals(address, 1, managers.getImapHostManager()
					.getInbox(managers.getUserManager().getUserByEmail(address)).getMessageCount());
		}
		MimeMessage mail = greenMail.getReceivedMessages()[0];
		assertEquals("shop@example.com", mail.getFrom()[0].toString());
		assertEquals("Hello Taro", mail.getSubject());
		String body = GreenMailUtil.getBody(mail);
		assertTrue(body, body.contains("Dear Taro,") && body.contains("Thank you for your order."));
		// (?s) lets '.' cross line breaks, so a header-like line anywhere in the body fails the
		// test.
		assertFalse(body, body.matches("(?s).*(From|Subject|Cc|Bcc):.*"));
	}
}
