/*
 * Exercises both ways of getting a Hibernate session: from a servlet context whose root context is
 * already started, and from a plain application context with an idle timeout in seconds.
 */
package net.evnevio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class HibernateSessionTest {

	@Test
	public void servletContextSessionRunsSql() {
		MockServletContext context = Example.rootContext();
		Session s = HibernateSession.currentSession(context);
		assertEquals(42, ((Number) s.createSQLQuery("select 6 * 7").uniqueResult()).intValue());
		// The factory comes from the same root context the session used and must still be open
		// after the query.
		assertFalse(((SessionFactory) WebApplicationContextUtils.getWebApplicationContext(context)
				.getBean("sessionFactory")).isClosed());
	}

	@Test
	public void sessionClosesAfterIdleTimeoutAndEachCallRenewsIt() throws Exception {
		ClassPathXmlApplicationContext factory = new ClassPathXmlApplicationContext("applicationContext.xml");
		Session s = HibernateSession.currentSession(factory, 2);
		assertFalse(((SessionFactory) factory.getBean("sessionFactory")).isClosed());
		// t = 0, 1, 2, 3 s: each call restarts the 2 s window, so the session outlives 2 s
		for (int i = 0; i < 4; i++) {
			assertTrue(s.isOpen());
			Thread.sleep(1000);
		}
		// The last isOpen runs near t = 3 s and the loop then sleeps to t = 4 s; two more seconds
		// leave it idle about 3 s, past the 2 s window.
		Thread.sleep(2000);
		assertFalse(s.isOpen());
	}

	@Test(expected = HibernateException.class)
	public void realSessionExceptionReachesCaller() {
		// JUnit's expected also accepts subclasses; the unknown entity in the query must raise a
		// HibernateException at the caller, not some other wrapper.
		HibernateSession.currentSession(new ClassPathXmlApplicationContext("applicationContext.xml"), 1)
				.createQuery("from Nope");
	}
}
