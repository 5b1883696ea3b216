/*
 * Starts the real web application in an embedded Jetty server once for the whole class and talks
 * to it over HTTP, as a browser and DWR's engine.js would. All tests share the server, a JVM-wide
 * cookie manager and the DWR session id obtained at startup, so each request after the first
 * travels in the same servlet session. http() is the single transport: it posts bodies, reads the
 * whole answer and puts any Content-Disposition header in front of it.
 */
package org.com.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.com.dm.bean.VistaComponenteList;
import org.com.dm.web.dwr.ControllerDWR;
import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * The web application as `mvn jetty:run` starts it: web.xml, Spring MVC, DWR and the JSP pages.
 */
public class WebAppTest {

	/**
	 * Shared by every test; set in start() and stopped in stop().
	 */
	private static Server server;
	/**
	 * Kept so tests can look up servlet sessions and Spring beans inside the application.
	 */
	private static WebAppContext webapp;
	private static String base;
	/**
	 * Null only during the first DWR call in start(), which is the call that produces it.
	 */
	private static String dwrSession;

	@BeforeClass
	public static void start() throws Exception {
		Backend.STUB.getPort();
		// Port 0 lets the operating system pick a free port, read back below.
		server = new Server(0);
		// Annotation scanning is inserted before the jetty-web.xml step so annotated initializers
		// in the application are found.
		Configuration.ClassList.setServerDefault(server).addBefore(JettyWebXmlConfiguration.class.getName(),
				AnnotationConfiguration.class.getName());
		webapp = new WebAppContext("src/main/webapp", "/");
		// Classes come from the test classpath first, so the application uses the same classes as
		// the tests.
		webapp.setParentLoaderPriority(true);
		// Only the JSP and JSTL jars are scanned for tag libraries from the container classpath.
		webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$|.*/jstl-[^/]*\\.jar$");
		server.setHandler(webapp);
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		// Keeps the JSESSIONID cookie across HttpURLConnection calls, so every request lands in
		// one session.
		CookieHandler.setDefault(new CookieManager());
		String id = dwr("__System", "generateId", "");
		// The id is the last quoted string in the generateId callback, between the final ," and
		// ").
		dwrSession = id.substring(id.lastIndexOf(",\"") + 2, id.lastIndexOf("\")"));
	}

	@AfterClass
	public static void stop() throws Exception {
		CookieHandler.setDefault(null);
		server.stop();
	}

	private static String http(String method, String path, String contentType, byte[] body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		connection.setRequestMethod(method);
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			// The DWR session id is sent by hand, next to the cookies the manager adds.
			if (dwrSession != null) {
				connection.setRequestProperty("Cookie", "DWRSESSIONID=" + dwrSession);
			}
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body);
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream()) {
			byte[] buffer = new byte[8192];
			// Reads until the stream ends; a non-empty buffer makes read return at least one byte
			// or -1.
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
		}
		String disposition = connection.getHeaderField("Content-Disposition");
		// The header comes first so report tests can check the file name and the body's first
		// bytes in one string.
		return (disposition == null ? "" : disposition + "\n") + bytes.toString("UTF-8");
	}

	private static String get(String path) throws Exception {
		return http("GET", path, null, null);
	}

	/** A DWR plain call, as engine.js sends it; params as "c0-param0=string:..." lines. */
	private static String dwr(String script, String method, String params) throws Exception {
		// A single plain call (callCount=1) with id 0; params must already be "c0-paramN=" lines,
		// each ending in a newline.
		String batch = "callCount=1\nnextReverseAjaxIndex=0\nc0-scriptName=" + script + "\nc0-methodName=" + method
				+ "\nc0-id=0\n" + params + "batchId=1\ninstanceId=0\npage=%2Fvista%2FCLIENTES\nscriptSessionId="
				+ (dwrSession == null ? "" : dwrSession + "/page") + "\nwindowName=\n";
		return http("POST", "/dwr/call/plaincall/" + script + "." + method + ".dwr", "text/plain",
				batch.getBytes(StandardCharsets.UTF_8));
	}

	private static String string(String value) throws Exception {
		// URLEncoder writes spaces as +, which is rewritten as %20 before DWR reads the value.
		return "string:" + URLEncoder.encode(value, "UTF-8").replace("+", "%20");
	}

	@Test
	public void listFormSaveAndListAgain() throws Exception {
		String list = get("/vista/CLIENTES");
		// The list page links each row to the form with its ID and loads the DWR interface script.
		assertTrue(list, list.contains("<a  href='../vista/CLIENTE_FORM?1__ID=1'>Editar</a>"));
		assertTrue(list, list.contains("/dwr/interface/dwrService.js"));
		String form = get("/vista/CLIENTE_FORM?1__ID=1");
		assertTrue(form, form.contains("name='2__TXTNOMBRE' id='TXTNOMBRE' title = 'Nombre'placeholder='' style='' value='ANA TORRES'"));
		String body = "1__ID=&2__TXTNOMBRE=" + URLEncoder.encode("MARIA LUZ", "UTF-8") + "&3__TXTEMAIL=maria%40example.com";
		// HttpURLConnection follows the redirect after the save, so the answer is the list page
		// itself.
		list = http("POST", "/vista/CLIENTE_GUARDAR", "application/x-www-form-urlencoded", body.getBytes(StandardCharsets.UTF_8));
		assertTrue(list, list.contains("<p id=\"mensaje\">OK</p>") && list.contains("<td>MARIA LUZ</td><td>maria@example.com</td>"));
		assertTrue(get("/vista/NO_EXISTE").contains("<p id=\"error\">Vista no encontrada: NO_EXISTE</p>"));
	}

	@Test
	public void dwrServiceCallsGeneralConsumerWithoutRequest() throws Exception {
		get("/vista/T_CAMPOS?10__PAIS=CL");
		// The view is loaded first with PAIS=CL so the session holds it when the DWR call arrives.
		String reload = dwr("dwrService", "sendAjax", "c0-param0=" + string("T_AJAX,PE,component:PAIS") + "\n");
		// The JSON comes back inside a JavaScript string, hence the escaped quotes; the null
		// description stays null.
		assertTrue(reload, reload.contains("[{\\\"CODIGO\\\":\\\"CL\\\",\\\"DESCRIPCION\\\":\\\"CHILE\\\"},{\\\"CODIGO\\\":\\\"AR\\\",\\\"DESCRIPCION\\\":null}]"));
		String id = null;
		for (HttpCookie cookie : ((CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies()) {
			id = cookie.getName().equals("JSESSIONID") ? cookie.getValue() : id;
		}
		// The cookie value ends in a node suffix after the last dot, which Jetty's session lookup
		// does not take.
		VistaComponenteList list = (VistaComponenteList) webapp.getSessionHandler().getSession(id.substring(0, id.lastIndexOf('.'))).getAttribute("VIEWCOMPONENTS");
		assertEquals("CHILE", list.getComponentByIdComponente("PAIS_LABEL_VALUE").getValue());

		String save = dwr("dwrService", "sendAjax", "c0-param0=" + string("T_CLOB,x,texto") + "\n");
		// The save answers the new row's ID, escaped in the same way.
		assertTrue(save, save.matches("(?s).*\\[\\{\\\\\"ID\\\\\":\\\\\"\\d+\\\\\"\\}\\].*"));
		String full = dwr("dwrService", "sendAjaxFullParameters", "c0-param0=" + string("CLIENTE_FORM,2,") + "\n");
		assertTrue(full, full.contains("LUIS PEREZ"));
	}

	@Test
	public void uploadedFilesReachTheSaveOnceAndClearEmptiesThem() throws Exception {
		String boundary = "----dm";
		byte[] body = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"informe.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\nhola\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
		String answer = http("POST", "/file", "multipart/form-data; boundary=" + boundary, body);
		// The size is 4, the byte count of hola.
		assertTrue(answer, answer.startsWith("[{\"name\":\"informe.txt\",\"size\":4,"));

		dwr("dwrService", "sendAjax", "c0-param0=" + string("T_ARCHIVO") + "\nc0-param1=" + string("x") + "\n");
		// The first save stores the uploaded file, so the count becomes 1.
		assertEquals("1", Backend.rows("INFORMES").get(0).get("N"));
		dwr("dwrService", "sendAjax", "c0-param0=" + string("T_ARCHIVO") + "\nc0-param1=" + string("x") + "\n");
		// A second save adds nothing, so a file reaches the save only once.
		assertEquals("1", Backend.rows("INFORMES").get(0).get("N"));

		http("POST", "/file", "multipart/form-data; boundary=" + boundary, body);
		// After a new upload, clear drops it, and the next save stores nothing more.
		assertTrue(dwr("dwrService", "clear", "").contains("handleCallback(\"1\",\"0\",null)"));
		dwr("dwrService", "sendAjax", "c0-param0=" + string("T_ARCHIVO") + "\nc0-param1=" + string("x") + "\n");
		assertEquals("1", Backend.rows("INFORMES").get(0).get("N"));
	}

	@Test
	public void sendAjaxWithStreamsLoadsWithTheParameters() throws Exception {
		// The controller is taken from the running application's Spring context and called
		// directly, with no HTTP in between.
		ControllerDWR controller = WebApplicationContextUtils
				.getRequiredWebApplicationContext(webapp.getServletContext()).getBean(ControllerDWR.class);
		// A stream of three zero bytes is passed, and the answer is the form's row as JSON.
		String json = controller.sendAjax("CLIENTE_FORM,1", new ByteArrayInputStream(new byte[3]));
		assertEquals("[{\"ID\":\"1\",\"TXTNOMBRE\":\"ANA TORRES\",\"TXTEMAIL\":\"ana@example.com\"}]", json);
		controller.sendAjax("T_ARCHIVO,x", new ByteArrayInputStream("flujo".getBytes(StandardCharsets.UTF_8)));
		// The stream's content is saved as an attachment named adjunto0.
		assertTrue(Backend.rows("TBLARCHIVOS").toString().contains("NOMBRE=adjunto0"));
	}

	@Test
	public void reportsInEveryFormatAndBlankForAMissingTemplate() throws Exception {
		get("/vista/CLIENTES");
		assertTrue(get("/reporte/CLIENTES?format=PDF").startsWith("attachment;filename=CLIENTES.pdf\n%PDF"));
		// A view with no report template still returns a PDF, named BLANK.
		assertTrue(get("/reporte/NO_EXISTE?format=PDF").startsWith("attachment;filename=BLANK.pdf\n%PDF"));
		assertTrue(get("/reporte/CLIENTES?format=XLS").startsWith("attachment;filename=CLIENTES.xls\n"));
		assertTrue(get("/reporte/CLIENTES?format=HTML&TITULO=x").contains("<html"));
		// The DOC body starts with PK, the signature of a zip container.
		assertTrue(get("/reporte/CLIENTES?format=DOC").startsWith("attachment;filename=CLIENTES.doc\nPK"));
		String csv = get("/reporte/CLIENTES?format=CSV&formatTable=S&table=TBLCLIENTES&TITULO=Clientes");
		// The CSV holds the title and the table row in column order.
		assertTrue(csv, csv.contains("Clientes") && csv.contains("1,ANA TORRES,ana@example.com"));
	}
}
