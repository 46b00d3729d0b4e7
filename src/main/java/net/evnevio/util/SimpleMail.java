package net.evnevio.util;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;

import org.apache.velocity.app.VelocityEngine;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.ui.velocity.VelocityEngineUtils;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * <br>
 * <br>
 * Velocityテンプレートを使用してメール送信するサンプル <br>
 */
public class SimpleMail {

	public SimpleMail() {
	}

	private JavaMailSender mailSender;

	public void setMailSender(JavaMailSender mailSender) {
		this.mailSender = mailSender;
	}

	private VelocityEngine velocityEngine;

	public void setVelocityEngine(VelocityEngine velocityEngine) {
		this.velocityEngine = velocityEngine;
	}

	/**
	 * VelocityTemplate を使ってテキストメールを送信します。<br>
	 * テンプレートの結果のうち、From, Subject, Cc, Bcc で始まる行はそれぞれのヘッダとして設定し、
	 * それ以外の行を本文とします。
	 * <br>
	 * @param template Velocity template to be used for the mail text
	 * @param to the recipient’s email address
	 * @param model the model object that populates the template
	 * @throws Exception
	 */
	public void send(String template, String to, Map model) throws Exception {
		final String source = VelocityEngineUtils.mergeTemplateIntoString(
				velocityEngine, template, "utf-8", model);

		final MimeMessageHelper helper = new MimeMessageHelper(mailSender
				.createMimeMessage());
		// One entry per line; blank lines are kept.
		final String[] sources = source.split("\n");
		// With one line, the whole output becomes the body and no headers are parsed.
		if (sources.length >= 2) {
			StringBuilder builder = new StringBuilder();
			for(String line:sources){
				boolean body = true;
				
				// Header names are matched case-insensitively anywhere in a line, so a body line
				// starting "subject:" also becomes a header.
				for(String field:new String[]{"From","Subject","Cc","Bcc"}){
					final Matcher m = Pattern.compile(
							new StringBuilder("(?:^|\n)").
							append(field)
							.append("\\s*:\\s*(.+)").toString(), Pattern.CASE_INSENSITIVE)
							.matcher(line);
					if(m.find()){
						// The setter is found by name, so each field must match a
						// MimeMessageHelper setX(String) method, e.g. setSubject.
						MimeMessageHelper.class.getMethod(
								new StringBuilder("set").append(field)
								.toString(), String.class)
								.invoke(helper,m.group(1));
						body = false;
						break;
					}
				}
				
				if (body) {
					// Body lines are joined with newlines, blank lines included.
					builder.append(line).append("\n");
				}
			}
			helper.setText(builder.toString());
		} else {
			helper.setText(sources[0]);
		}

		// 宛先を設定
		helper.setTo(to);
		// メール送信
		mailSender.send(helper.getMimeMessage());
	}

	/**
	 * Velocitytemplateでメール送信機能を実現するimplementation
	 * @param servletContext ServletContext
	 * @return SimpleMail implements
	 */
	public static SimpleMail create(ServletContext servletContext) {
		BeanFactory factory = WebApplicationContextUtils
				.getWebApplicationContext(servletContext);
		// The Spring context must define a bean named "simpleMail" with mailSender and
		// velocityEngine set.
		return (SimpleMail) factory.getBean("simpleMail");
	}

	/**
	 * Velocitytemplateでメール送信機能を実現するimplementation
	 * @param context BeanFactory
	 * @return SimpleMail implements
	 */
	public static SimpleMail create(BeanFactory context) {
		return (SimpleMail) context.getBean("simpleMail");
	}

}
