package org.com.dm.stub;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * STAND-IN start: for `mvn jetty:run` (stubs/jetty-web.xml) it starts the services stand-in on port
 * 8090 with the demo script, before the first page asks for a view.
 */
public class ServiciosListener implements ServletContextListener {

	@Override
	public void contextInitialized(ServletContextEvent event) {
		try {
			ServiciosStub.main(new String[0]);
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
	}
}
