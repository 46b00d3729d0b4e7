/*
 * Timer task that closes the Hibernate session it was given once its scheduled delay elapses.
 */
package net.evnevio.util;

import java.util.TimerTask;

import org.hibernate.Session;

public class HibernateSessionTimerTask extends TimerTask {
    private Session session = null;
    public HibernateSessionTimerTask(Session session){
        this.session = session;
    }
    
    public void run() {
      session.close();
    }
    
}
