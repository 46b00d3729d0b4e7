/*
 * Runs the utilities end to end in request order on one mock servlet context: a SQL query through
 * the current Hibernate session, a spreadsheet merge driven by the arguments, a templated mail to
 * a local GreenMail server, and a printed redirect page. The servlet context from rootContext is
 * the shared state handed to the session and mail steps, so it must exist before either runs.
 */
package net.evnevio.util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.ContextLoader;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * <br>
 * <br>
 * Webアプリのアクションと同じように HibernateSession, MergeXls, SimpleMail, HTTPGetRedirection を呼ぶ例。<br>
 * spring-test の MockServletContext がサーブレットコンテナの、GreenMail がSMTPサーバの代わり。<br>
 * args: template.xls output.xls to-address key=value...
 */
public class Example {

	/**
	 * ContextLoaderListener と同じように applicationContext.xml からルートコンテキストを起動する。
	 */
	static MockServletContext rootContext() {
		MockServletContext servletContext = new MockServletContext();
		servletContext.addInitParameter(ContextLoader.CONFIG_LOCATION_PARAM, "classpath:applicationContext.xml");
		// initWebApplicationContext stores the started context as a servlet context attribute,
		// which is how later code given this servletContext reaches its beans.
		new ContextLoader().initWebApplicationContext(servletContext);
		return servletContext;
	}

	public static void main(String[] args) throws Exception {
		MockServletContext servletContext = rootContext();

		System.out.println("select 6 * 7 = "
				+ HibernateSession.currentSession(servletContext).createSQLQuery("select 6 * 7").uniqueResult());

		Map data = new HashMap();
		// Arguments from index 3 on are key=value pairs; the split limit of 2 keeps any later '='
		// in the value, so "a=b=c" maps a to "b=c".
		for (int i = 3; i < args.length; i++) {
			String[] pair = args[i].split("=", 2);
			data.put(pair[0], pair[1]);
		}
		new MergeXls(new File(args[0]), new FileOutputStream(args[1]), data);
		System.out.println("merged " + args[0] + " into " + args[1]);

		// Integer.getInteger reads the mail.port system property, falling back to 25; the server
		// starts before send so the message has somewhere to arrive.
		GreenMail smtp = new GreenMail(new ServerSetup(Integer.getInteger("mail.port", 25), "127.0.0.1", "smtp"));
		smtp.start();
		SimpleMail.create(servletContext).send("example.vm", args[2], data);
		MimeMessage mail = smtp.getReceivedMessages()[0];
		System.out.println("mail to " + args[2] + ": " + mail.getSubject() + "\n" + GreenMailUtil.getBody(mail));
		smtp.stop();

		MockHttpServletRequest req = new MockHttpServletRequest();
		req.setContextPath("/app");
		MockHttpServletResponse res = new MockHttpServletResponse();
		new HTTPGetRedirection(req, res, "report.do", "1");
		System.out.println(res.getContentAsString());
		// HibernateSession のタイマースレッドはデーモンではない
		System.exit(0);
	}
}
