package net.evnevio.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.ServletContext;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * <br>
 * <br>
 * Hibernate Managed Session 代用クラス <br>
 * bean name=sessionFactory <br>
 * <br>
 * usege sample: <br>
 * <br>
 * {@code} Session session =HibernateSession.currentSession(context);//context=arg0.getServletContext()).<br>
 * <br>
 */
public class HibernateSession {

	public static final ThreadLocal session = new ThreadLocal();
	Session hibernateSession;

	public HibernateSession() {

	}

	/**
	 * <br>
	 * <br>
	 * 第２引数で指定したセカンド秒でセッションの維持時間を指定します。
	 * 
	 * @param servletContext
	 * @param secound 
	 * @return
	 * @throws HibernateException
	 */
	public static Session currentSession(ServletContext servletContext,int secound)
			throws HibernateException {
		
		BeanFactory factory = WebApplicationContextUtils
				.getWebApplicationContext(servletContext);
		SessionFactory sessionFactory = (SessionFactory) factory
				.getBean("sessionFactory");
		// The factory is the shared Spring singleton and stays open; every later call goes
		// through the proxy.
		Session s = sessionFactory.openSession();
		// Seconds become milliseconds for the Timer; 5 gives a 5000 ms idle limit, multiplied as
		// long so a large int does not overflow.
		s = createSession(s, sessionFactory,secound * 1000L);
		return s;
	}

	/**
	 * <br>
	 * <br>
	 * 第２引数で指定したセカンド秒でセッションの維持時間を指定します。
	 * 
	 * @param factory
	 * @param secound 
	 * @return
	 * @throws HibernateException
	 */
	public static Session currentSession(BeanFactory factory,int secound)
			throws HibernateException {
		
		SessionFactory sessionFactory = (SessionFactory) factory
				.getBean("sessionFactory");
		Session s = sessionFactory.openSession();
		s = createSession(s, sessionFactory,secound * 1000L);
		return s;
	}
	
	/**
	 * <br>
	 * <br>
	 * ５秒経過で期限切れのセッションを返す。
	 * @param factory
	 * @return
	 * @throws HibernateException
	 */
	public static Session currentSession(BeanFactory factory)
	throws HibernateException {
		// Each call through the proxy restarts the 5 second window, so the session closes after 5
		// seconds idle, not 5 seconds total.
		return currentSession(factory, 5);
	}

	/**
	 * <br>
	 * <br>
	 * 期限切れの５秒のセッションを返す。
	 * @param servletContext
	 * @return
	 * @throws HibernateException
	 */
	public static Session currentSession(ServletContext servletContext)
			throws HibernateException {
		return currentSession(servletContext, 5);
	}

	/**
	 * <br>
	 * <br>
	 * 呼び出しの度にタイマーを延長し、timeout経過でセッションを閉じるプロキシを返す。
	 * 
	 * @param hibernate
	 * @param sessionFactory
	 * @param timeout
	 * @return
	 */
	private static Session createSession(Session hibernate, SessionFactory sessionFactory,
			 final long timeout) {
		// Every Session method passes through invoke, which stops the close timer while the real
		// session runs the call and restarts it afterwards.
		return (Session) Proxy.newProxyInstance(Session.class.getClassLoader(),
				new Class[] { Session.class }, new InvocationHandler() {
					TimerTask t = null;

					Timer timer = null;

					public Object invoke(Object proxy, Method method,
							Object[] args) throws Throwable {
						if (timer != null) {
							timer.cancel();
						}
						// The real session's own exception is rethrown, not the
						// InvocationTargetException that wraps it.
						try {
							return method.invoke(hibernate, args);
						} catch (InvocationTargetException e) {
							throw e.getTargetException();
						} finally {
							renewLease();
						}
					}

					private void renewLease() {
						System.out.println("renew called");
						// Cancelling the previous Timer ends its thread, so only the latest
						// schedule can close the session.
						if (timer != null) {
							timer.cancel();
							System.out.println(new StringBuilder(
									"cancel timer:").append(timer).toString());
						}
						// Each renewal starts a new Timer thread; without the cancel above,
						// earlier tasks would still close the session on their old schedule.
						timer = new Timer();
						t = new HibernateSessionTimerTask(hibernate);
						timer.schedule(t, timeout);
					}
				});
	}

}
