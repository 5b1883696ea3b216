package org.com.dm;

import java.io.File;
import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.List;

import org.com.dm.json.GeneralConsumer;
import org.com.dm.stub.ServiciosStub;
import org.com.dm.util.Constants;
import org.com.dm.util.Lanzador;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.ui.ModelMap;
import org.springframework.web.client.RestTemplate;

/**
 * Starts the services stand-in once, with the demo and test scripts, and points the settings at it
 * before Constants is read.
 */
public final class Backend {

	public static final ServiciosStub STUB;
	public static final int SMTP_PORT;

	static {
		try {
			STUB = new ServiciosStub(0, "stubs/demo.sql", "src/test/resources/datos.sql");
			System.setProperty("dm.services", "http://localhost:" + STUB.getPort() + "/services");
			System.setProperty("dm.svn.url", new File("target/svn").getAbsoluteFile().toURI().toString().replace("file:/", "file:///"));
			try (ServerSocket socket = new ServerSocket(0)) {
				SMTP_PORT = socket.getLocalPort();
			}
			System.setProperty("dm.smtp.port", String.valueOf(SMTP_PORT));
		} catch (Exception ex) {
			throw new ExceptionInInitializerError(ex);
		}
	}

	private Backend() {
	}

	/** A page request for the view, with its form fields ("ORDEN__ID", value, ...). */
	public static MockHttpServletRequest request(MockHttpSession session, String... fields) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setSession(session);
		for (int i = 0; i < fields.length; i += 2) {
			request.addParameter(fields[i], fields[i + 1]);
		}
		return request;
	}

	/** The rows of a component's query, straight from the services. */
	public static List<LinkedHashMap<String, Object>> rows(String component) throws Exception {
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("ID_COMPONENTE", component);
		return new Lanzador(new RestTemplate()).sendReturnData(Constants.RUTA_SERVICES + "/componente", params, null);
	}

	/** Opens the view as ControllerGeneral does and returns the model. */
	public static ModelMap load(String view, MockHttpServletRequest request) throws Exception {
		ModelMap model = new ModelMap();
		LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("view", view);
		new GeneralConsumer().load(model, new RestTemplate(), request, map);
		return model;
	}
}
