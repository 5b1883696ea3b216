/*
 * Renders the JSP tags against a view loaded into the session before each test, and compares the
 * HTML they write. render attaches a mock page context whose request shares that session and
 * returns what the tag wrote to the response. component configures a ComponentTag with an id, a
 * column count and data-step 2, which is why data-step='2' shows up in the expected markup. A test
 * can load further views into the same session before rendering.
 */
package org.com.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.servlet.jsp.tagext.TagSupport;

import org.com.dm.tags.ComponentTag;
import org.com.dm.tags.GraphicTag;
import org.com.dm.tags.MapTag;
import org.com.dm.tags.ReclamoProgressBar;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

public class TagsTest {

	static {
		Backend.STUB.getPort();
	}

	private final MockHttpSession session = new MockHttpSession();

	@Before
	public void openView() throws Exception {
		// Each field gets a value here, so the tags render them as current values; some are typed
		// in lower case or with extra spaces on purpose.
		Backend.load("T_CAMPOS", Backend.request(session, "1__TXT", "hola", "2__AREA", "abc", "10__PAIS", "cl", "11__PAISES", "PE,  CL",
				"13__MARCAS", "PE-CL", "14__OPCION", "CL", "22__AVANCE", "60"));
	}

	private String render(TagSupport tag) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		tag.setPageContext(new MockPageContext(new MockServletContext(), Backend.request(session), response));
		// Every tag must write all of its output in doStartTag and skip its body.
		assertEquals(TagSupport.SKIP_BODY, tag.doStartTag());
		return response.getContentAsString();
	}

	private String component(String id, int columns) throws Exception {
		ComponentTag tag = new ComponentTag();
		tag.setComponente(id);
		tag.setColumns(columns);
		tag.setDataStep("2");
		return render(tag);
	}

	@Test
	public void fieldsRenderTheirTypeWithNameAndValue() throws Exception {
		String text = component("TXT", 1);
		assertTrue(text, text.contains("<input type='text' name='1__TXT' id='TXT' placeholder='' style='' value='hola' maxlength='20' onclick='x()' data-step='2' />"));
		// The area holds "abc", 3 characters of a limit of 10, leaving 7.
		assertTrue(component("AREA", 1).contains("Contador caracteres permitidos <strong>7/10</strong>"));
		assertTrue(component("NUM", 1).contains("$('#NUM').numeric()"));
		assertTrue(component("PWD", 1).startsWith("<input type='password' name='4__PWD'"));
		assertTrue(component("MAIL", 1).contains("data-rule-email='true'"));
		assertTrue(component("FECHA", 1).contains("$( '#FECHA' ).datepicker({"));
		assertTrue(component("OCULTO", 1).startsWith("<input type='hidden' id='OCULTO' name='7__OCULTO' value=''"));
		// The file input is named file, and the order-plus-id name is used as its id instead.
		assertTrue(component("ARCHIVO", 1).startsWith("<input type='file' name='file' id='8__ARCHIVO'"));
		assertTrue(component("SPIN", 1).contains("$('#SPIN').spinner();"));
	}

	@Test
	public void choicesMarkTheSelectedValuesAndKeepTheLabel() throws Exception {
		String combo = component("PAIS", 1);
		// The request sent cl in lower case, yet CL is the selected option.
		assertTrue(combo, combo.contains("<option selected='selected' value='CL'>CHILE</option>"));
		assertTrue(combo, combo.contains("<option  value='PE'>PERU</option>"));
		// This variant's value is the option's label, not its code.
		assertTrue(component("PAIS_LABEL_VALUE", 1).contains("value='CHILE'"));

		String multiple = component("PAISES", 1);
		// The raw text, extra spaces included, is kept in the hidden input, while the select has
		// its own name and id built from order 11.
		assertTrue(multiple, multiple.startsWith("<input type='hidden' id='PAISES' value='PE,  CL' name='11__PAISES' /><select name='multipleSelect_11_name' id='multipleSelect_11_id' "));
		// Both codes are selected in spite of the extra spaces between them.
		assertTrue(multiple, multiple.contains("<option selected='selected' value='PE'>PERU</option><option selected='selected' value='CL'>CHILE</option>"));
		assertTrue(multiple, multiple.contains("$('#multipleSelect_11_id').multiselect({"));

		String check = component("MARCAS", 2);
		// With two columns the checkbox ids are numbered from 0 inside the table.
		assertTrue(check, check.contains("<tr><td style='width:20 px'><input type='checkbox' name='CHECK_MARCAS' id='CHECK_MARCAS_0' "));
		assertTrue(check, check.contains("CHILE</label></td></tr></table>"));
		String radio = component("OPCION", 1);
		// With one column each radio option ends its row before the next starts.
		assertTrue(radio, radio.contains("PERU</label></td></tr><tr><td"));
		assertTrue(radio, radio.contains("value='CL' style='width:20 px' data-step='2' checked='checked'/>"));
	}

	@Test
	public void attachmentsParamMenuTreesAndTables() throws Exception {
		String foto = component("FOTO", 1);
		assertTrue(foto, foto.contains("<img  src='data: image/png;base64,iVBORw0=' name='FOTO_1' style='' id='FOTO_1' />"));
		String docs = component("DOCS", 1);
		assertTrue(docs, docs.contains("<input type='checkbox' onclick='actualizaAdjuntos(this)' id='9' name='seleccionAdjunto'/>"));
		assertTrue(docs, docs.contains("href='data: application/pdf;base64,JVBERi0=' name='9' id='9' data-step='2' target='_blank' >acta.PDF</a>"));
		// Output is trimmed and a fixed ending appended so the comparison does not depend on
		// trailing whitespace.
		assertEquals("<input type='hidden' id='VALOR' name='17__VALOR' value='valor-param' /> \n", component("VALOR", 1).trim() + " \n");
		String arbol = component("ARBOL", 1);
		assertTrue(arbol, arbol.contains("<tr class='treegrid-1  simple_row'><td>1</td><td>0</td><td>Raiz</td><td><TABLE id='dataTable'>"));
		// Child rows name their parent through the treegrid-parent class.
		assertTrue(arbol, arbol.contains(">foto.PNG</a></TD></TR></TABLE></td></tr><tr class='treegrid-2 treegrid-parent-1 simple_row'>"));
		assertTrue(component("ARBOL_AJAX", 1).contains("$('#ARBOL_AJAX').tree({autoEscape: false});"));

		// Later loads go into the same session, so the table and the menu read the rows these
		// loads stored.
		Backend.load("CLIENTES", Backend.request(session));
		assertTrue(component("TBLCLIENTES", 1).contains("<td>ANA TORRES</td>"));
		Backend.load("T_PROCESSLOGIN", Backend.request(session, "1__USUARIO", "juan", "2__CLAVE", "secreto"));
		Backend.load("T_MENU", Backend.request(session));
		assertTrue(component("MENU_PRINCIPAL", 1).contains("<ul><li>INICIO"));
	}

	@Test
	public void chartsMapAndProgress() throws Exception {
		// One tag instance is reused, and only the type or variant changes between renders.
		GraphicTag grafico = new GraphicTag();
		grafico.setComponente("VENTAS");
		grafico.setNameComponentVisual("g");
		grafico.setType("LINE");
		assertTrue(render(grafico).contains("{label: 'Feb', valor1: 7, valor2: 4}"));
		grafico.setType("BAR");
		// For bars the labels are the real column names, unlike the line chart.
		assertTrue(render(grafico).contains("labels: ['VENTAS','COSTO'],"));
		grafico.setType("DONUT");
		grafico.setVariant("direct");
		assertTrue(render(grafico).contains("{label: 'COSTO', value: 3}"));

		MapTag mapa = new MapTag();
		mapa.setComponente("LUGARES");
		String html = render(mapa);
		// The popup text has its angle brackets escaped as HTML entities.
		assertTrue(html, html.contains("markers.push(L.marker([-12.05, -77.04]).addTo(map).bindPopup('Lima &lt;centro&gt;'));"));
		assertTrue(html, html.contains("Cargando...") && !html.contains("fitBounds"));
		mapa.setUpdate("true");
		mapa.setShowLoading("false");
		html = render(mapa);
		// update=true adds the fitBounds call and showLoading=false drops the loading text.
		assertTrue(html, html.contains("fitBounds") && !html.contains("Cargando..."));

		ReclamoProgressBar progreso = new ReclamoProgressBar();
		progreso.setComponente("AVANCE");
		progreso.setValorMaximo("100");
		html = render(progreso);
		// The script reads the stored value 60 and has a branch at 75.
		assertTrue(html, html.contains("var dias  = parseInt('60');") && html.contains("}else if(dias < 75){"));
	}
}
