package org.com.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import org.com.dm.bean.Vista;
import org.com.dm.bean.VistaComponenteList;
import org.com.dm.json.Hidden;
import org.com.dm.table.CustomBeanFactory;
import org.com.dm.util.Constants;
import org.com.dm.util.Lanzador;
import org.com.dm.web.controller.ControllerSessionComponent;
import org.com.dm.web.controller.ControllerSvn;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.ui.ModelMap;
import org.springframework.web.client.RestTemplate;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.io.diff.SVNDeltaGenerator;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

public class GeneralConsumerTest {

	static {
		// Touching STUB forces Backend's static block to run, which sets the service, SVN and SMTP
		// system properties before Constants is first read.
		Backend.STUB.getPort();
	}

	private final MockHttpSession session = new MockHttpSession();

	/**
	 * Field pairs become request parameters ("ORDEN__ID", value) on a request bound to this test's
	 * session.
	 */
	private ModelMap load(String view, String... fields) throws Exception {
		return Backend.load(view, Backend.request(session, fields));
	}

	private VistaComponenteList components() {
		// Reads the view's components back from the session through a new, parameterless request,
		// so only state stored in the session is seen.
		return new ControllerSessionComponent().getActiveComponentsViewList(Backend.request(session));
	}

	@Test
	public void opensViewAndEndsOnErrorviewForAnUnknownOne() throws Exception {
		// The redirect is the view id in lower case, and the components keep the order in which
		// the view declares them.
		assertEquals("cliente_form", load("CLIENTE_FORM").get("redirect"));
		assertEquals("CLIENTE_FORM", ((Vista) session.getAttribute("VIEW")).getId_vista());
		assertEquals("[ID, TXTNOMBRE, TXTEMAIL, CARGAR_CLIENTE]", components().getMapComponents().keySet().toString());
		// A component's request name is its order number, two underscores and its id, here 3 and
		// TXTEMAIL.
		assertEquals("3__TXTEMAIL", components().getComponentByIdComponente("TXTEMAIL").getNameComponent());

		ModelMap model = load("NO_EXISTE");
		assertEquals("errorview", model.get("redirect"));
		assertEquals("Vista no encontrada: NO_EXISTE", model.get("error"));
	}

	@Test
	public void saveWritesTheRowAndFollowsTheNavigationRule() throws Exception {
		// An empty ID makes the save insert a new row; CODE "0" in the stored message selects the
		// navigation to the list.
		ModelMap model = load("CLIENTE_GUARDAR", "1__ID", "", "2__TXTNOMBRE", "ZOE DIAZ", "3__TXTEMAIL", "zoe@example.com");
		assertEquals("redirect:/vista/CLIENTES", model.get("redirect"));
		assertTrue(session.getAttribute("MESSAGE").toString(), session.getAttribute("MESSAGE").toString().contains("\"CODE\":\"0\""));
		assertTrue(Backend.rows("TBLCLIENTES").toString().contains("NOMBRE=ZOE DIAZ, EMAIL=zoe@example.com"));

		// An empty name makes the save answer CODE "-1", and the rule sends the user back to the
		// form.
		model = load("CLIENTE_GUARDAR", "1__ID", "", "2__TXTNOMBRE", "", "3__TXTEMAIL", "x");
		assertEquals("redirect:/vista/CLIENTE_FORM", model.get("redirect"));
		assertTrue(session.getAttribute("MESSAGE").toString().contains("\"CODE\":\"-1\""));
	}

	@Test
	public void saveClobWritesTheText() throws Exception {
		assertEquals("nota", load("T_CLOB", "2__NOTA_CLOB", "texto largo").get("redirect"));
		Map<?, ?> message = (Map<?, ?>) session.getAttribute("MESSAGE_DATA");
		// DATA must be exactly one map holding the generated numeric ID.
		assertTrue(message.get("DATA").toString(), message.get("DATA").toString().matches("\\[\\{ID=\\d+\\}\\]"));
	}

	@Test
	public void loginFillsTheSessionAndTheMenuIsBuiltFromIt() throws Exception {
		// A wrong password leaves the flow on the login view; only the right one redirects to the
		// menu.
		assertEquals("login", load("T_PROCESSLOGIN", "1__USUARIO", "juan", "2__CLAVE", "mala").get("redirect"));
		assertEquals("redirect:/vista/T_MENU",
				load("T_PROCESSLOGIN", "1__USUARIO", "juan", "2__CLAVE", "secreto").get("redirect"));
		assertTrue(session.getAttribute("MESSAGE_LOGIN").toString().contains("\"ROL\":\"ADMIN\""));

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is captured while the menu is built so the test can check that no token
		// is written to it.
		System.setOut(new PrintStream(printed, true));
		try {
			assertEquals("menu", load("T_MENU").get("redirect"));
		} finally {
			// Restored in finally so later tests still print to the console even if the load
			// fails.
			System.setOut(out);
		}
		assertEquals("<ul><li>VENTAS ADMIN juan 7 tok</li></ul>", session.getAttribute("GENERIC_MENU"));
		assertFalse(printed.toString(), printed.toString().contains("TOKEN"));
	}

	@Test
	public void sessionComponentsAreReadBackByHidden() throws Exception {
		load("T_SESION");
		MockHttpServletRequest request = Backend.request(session);
		assertTrue(new Hidden().load(components().getComponentByIdComponente("H_USUARIO"), request).contains("value='juan'"));
		assertTrue(new Hidden().load(components().getComponentByIdComponente("H_ROL"), request).contains("value='ADMIN'"));
	}

	@Test
	public void tablaRendersLinksAndAttachmentsAndKeepsTheRows() throws Exception {
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("1", "x");
		params.put("ID_COMPONENTE", "ADJUNTAR");
		params.put("NOMBRE", "acta");
		params.put("EXTENSION", "pdf");
		params.put("ADJUNTO", "JVBERi0=");
		// Inserts an attachment row straight through the guardar service before the table view is
		// loaded.
		new Lanzador(new RestTemplate()).sendReturnData(Constants.RUTA_SERVICES + "/guardar", params, null);

		load("T_TABLA");
		String tabla = session.getAttribute("TBLARCHIVOS").toString();
		// The table starts with its title span and the NOMBRE and ADJUNTOS headers, before any
		// row.
		assertTrue(tabla, tabla.matches("<table [^>]*><thead>.*<span class='titulo_tabla'>ARCHIVOS</span>.*<th>NOMBRE</th><th>ADJUNTOS</th></tr></thead><tbody>.*"));
		// The link carries the row's own ID as field 1__ID, whatever number the insert generated.
		assertTrue(tabla, tabla.matches(".*<td><a  href='../vista/T_ARCHIVO\\?1__ID=\\d+'>acta</a></td>.*"));
		assertTrue(tabla, tabla.contains("href='data: application/pdf;base64,JVBERi0=' name='ADJ_ARCHIVO_"));
		String vacios = session.getAttribute("TBLVACIOS").toString();
		// With no rows the title becomes LISTADO, and the link has no parameter and empty text.
		assertTrue(vacios, vacios.contains("'titulo_tabla'>LISTADO</span>") && vacios.contains("<td><a  href='../vista/T_ARCHIVO'></a></td>"));
		// After rendering, the component's value still holds the row collection.
		CustomBeanFactory rows = (CustomBeanFactory) components().getComponentByIdComponente("TBLARCHIVOS").getValue();
		assertFalse(rows.getBeanCollectionArray().isEmpty());
	}

	/**
	 * Creates or updates one file in a single commit; checkPath at HEAD (-1) decides between
	 * addFile and openFile.
	 */
	private static void commit(SVNRepository repository, String message, String path, String text) throws Exception {
		boolean nuevo = repository.checkPath(path, -1) == SVNNodeKind.NONE;
		ISVNEditor editor = repository.getCommitEditor(message, null);
		// The editor needs this exact order: open root, add or open file, apply delta, send text,
		// close file, close root, close edit.
		editor.openRoot(-1);
		if (nuevo) {
			editor.addFile(path, null, -1);
		} else {
			editor.openFile(path, -1);
		}
		editor.applyTextDelta(path, null);
		// The whole text is sent as a delta against an empty base, and the returned checksum must
		// be passed to closeFile.
		String checksum = new SVNDeltaGenerator().sendDelta(path, new ByteArrayInputStream(text.getBytes("UTF-8")), editor, true);
		editor.closeFile(path, checksum);
		editor.closeDir();
		// closeEdit is the call that actually creates the revision.
		editor.closeEdit();
	}

	@Test
	public void ctableMergesTheRowsWithTheSvnRevisions() throws Exception {
		// force=true recreates target/svn, the directory Backend points dm.svn.url at, so the four
		// commits below are always revisions 1 to 4.
		SVNURL url = SVNRepositoryFactory.createLocalRepository(new File("target/svn"), true, true);
		SVNRepository repository = SVNRepositoryFactory.create(url);
		commit(repository, "REQ-1 alta", "/A.sql", "select 1");
		commit(repository, "REQ-2 otro", "/B.sql", "select 2");
		commit(repository, "REQ-1 cambio", "/A.sql", "select 3");
		commit(repository, "REQ-1 nuevo", "/C.sql", "select 4");

		load("T_CTABLE", "28__REQ", "REQ-1");
		String tabla = session.getAttribute("OBJETOS").toString();
		// A.sql changed in r1 and r3 under REQ-1, so only r3 is linked; C.sql is linked at r4 and
		// B.sql, under REQ-2, is absent.
		assertTrue(tabla, tabla.contains("<a href=\"../SVN/SVNVIEW?path=/A.sql&revision=3&"));
		assertTrue(tabla, tabla.contains("<a href=\"../SVN/SVNVIEW?path=/C.sql&revision=4&"));
		assertFalse(tabla, tabla.contains("B.sql"));
		assertTrue(tabla, tabla.contains("<span class='titulo_tabla'>LISTADO</span>"));
		assertEquals("select 3", new ControllerSvn().svnView("/A.sql", 3));
		// An older revision still returns its own text, not the latest one.
		assertEquals("select 1", new ControllerSvn().svnView("/A.sql", 1));
	}

	@Test
	public void loadFillsTheFormFromTheRow() throws Exception {
		load("CLIENTE_FORM", "1__ID", "1");
		assertEquals("ANA TORRES", components().getComponentByIdComponente("TXTNOMBRE").getValue());
		assertEquals("ana@example.com", components().getComponentByIdComponente("TXTEMAIL").getValue());
		// Loading the form without an ID leaves the name null, so values from the previous load
		// are not carried over.
		load("CLIENTE_FORM");
		assertNull(components().getComponentByIdComponente("TXTNOMBRE").getValue());
	}

	@Test
	public void correoSendsTheMailsOfItsQuery() throws Exception {
		// Listens on the free port Backend chose and published as dm.smtp.port, so the
		// application's mail goes here.
		GreenMail mail = new GreenMail(new ServerSetup(Backend.SMTP_PORT, "localhost", "smtp"));
		mail.start();
		try {
			load("T_CORREO", "1__NUM_PEDIDO", "P-7");
			MimeMessage[] received = mail.getReceivedMessages();
			// One row in the view's query gives exactly one message.
			assertEquals(1, received.length);
			assertEquals("Pedido P-7", received[0].getSubject());
			assertEquals("ana@example.com", received[0].getAllRecipients()[0].toString());
			assertTrue(received[0].getContentType().startsWith("text/html"));
			assertEquals("<b>Pedido</b> P-7", received[0].getContent());
		} finally {
			// Stopped in finally so the port is released even when an assertion fails.
			mail.stop();
		}
	}

	@Test
	public void commitKeyReachesTheSaveAfterIt() throws Exception {
		load("T_COMMIT", "1__CLIENTE_PEDIDO", "LAPIZ");
		String detalles = Backend.rows("DETALLES").toString();
		// The order ID produced by the first save must appear in the detail row written by the
		// later save.
		assertTrue(detalles, detalles.matches(".*\\{ID_PEDIDO=\\d+, PRODUCTO=LAPIZ\\}.*"));
	}
}
