/*
 * Exercises the chart, combo and checkbox renderers directly, and the report controller, without
 * any web server. The charts read hand-built maps shaped like the services' answer, while the
 * field and report tests first load a view through Backend so that the components and table rows
 * are in the session.
 */
package org.com.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.com.dm.bean.VistaComponenteList;
import org.com.dm.json.CheckBox;
import org.com.dm.json.Combo;
import org.com.dm.json.GraphicDonut;
import org.com.dm.json.GraphicLine;
import org.com.dm.report.ReportController;
import org.com.dm.web.controller.ControllerSessionComponent;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;
import org.springframework.ui.ModelMap;

import com.google.gson.internal.LinkedTreeMap;

public class RenderersAndReportsTest {

	static {
		// Forces Backend's static setup before any class that reads Constants is used.
		Backend.STUB.getPort();
	}

	/**
	 * Returns {"DATA": rows}, one map per array; each array alternates key and value, so an odd
	 * length fails with an index error.
	 */
	private static LinkedHashMap<String, Object> data(String[]... rows) {
		ArrayList<LinkedTreeMap<String, Object>> data = new ArrayList<LinkedTreeMap<String, Object>>();
		for (String[] row : rows) {
			LinkedTreeMap<String, Object> map = new LinkedTreeMap<String, Object>(false);
			for (int i = 0; i < row.length; i += 2) {
				map.put(row[i], row[i + 1]);
			}
			data.add(map);
		}
		LinkedHashMap<String, Object> bean = new LinkedHashMap<String, Object>();
		bean.put("DATA", data);
		return bean;
	}

	@Test
	public void lineNamesOneSeriesPerValueColumn() {
		String line = new GraphicLine().load(data(new String[] { "MES", "Ene", "VENTAS", "5", "COSTO", "3" }), "g");
		// Every non-label column becomes a series named by position, valor1 then valor2,
		// regardless of its real name.
		assertTrue(line, line.contains("{label: 'Ene', valor1: 5, valor2: 3}"));
		assertTrue(line, line.contains("ykeys: ['valor1','valor2'],"));
		assertTrue(line, line.contains("labels: ['valor1','valor2']\n"));
		// With no rows the script still closes, with empty ykeys and labels.
		assertTrue(new GraphicLine().load(data(), "g").endsWith("  ],\n  xkey: 'label',\n  ykeys: [],\n  labels: []\n});\n</script>\n"));
	}

	@Test
	public void directDonutGivesEachKeyItsValue() {
		LinkedHashMap<String, Object> bean = data(new String[] { "A", "3", "B", "5", "C", "2" });
		String donut = new GraphicDonut().load(bean, "d", "direct");
		// In direct mode each key of the single row is a slice label with its own value, e.g. A=3,
		// B=5, C=2.
		assertTrue(donut, donut.contains("{label: 'A', value: 3},\n    {label: 'B', value: 5},\n    {label: 'C', value: 2}\n"));
		// Without a variant the row's first value becomes the label and its second value the slice
		// value.
		assertTrue(new GraphicDonut().load(bean, "d", null).contains("{label: '3', value: 5}\n"));
	}

	@Test
	public void comboRendersNullAsEmptyAndCheckIgnoresCase() throws Exception {
		// The lower-case value pe-cl is checked against upper-case options below.
		MockHttpServletRequest request = Backend.request(new MockHttpSession(), "13__MARCAS", "pe-cl");
		Backend.load("T_CAMPOS", request);
		VistaComponenteList list = new ControllerSessionComponent().getActiveComponentsViewList(request);
		String combo = new Combo().load(list.getComponentByIdComponente("PAIS"), request);
		assertTrue(combo, combo.contains("value='' "));
		// A null description renders as empty option text, never as the word null.
		assertTrue(combo, combo.contains("<option  value='AR'></option>"));
		assertFalse(combo, combo.contains("null"));
		String check = new CheckBox().load(list.getComponentByIdComponente("MARCAS"), request, 2);
		assertTrue(check, check.contains("value='PE' style='width:20 px'checked='checked'"));
		assertTrue(check, check.contains("value='CL' style='width:20 px'checked='checked'"));
	}

	@Test
	public void reportTakesTheTableRowsAndPlainParameterValues() throws Exception {
		MockHttpSession session = new MockHttpSession(new MockServletContext("file:src/main/webapp"));
		// TITULO is sent twice, x and y, so the report receives both values joined as "x, y".
		MockHttpServletRequest request = Backend.request(session, "TITULO", "x", "table", "TBLCLIENTES", "format", "CSV",
				"formatTable", "S");
		request.addParameter("TITULO", "y");
		Backend.load("CLIENTES", request);
		MockHttpServletResponse response = new MockHttpServletResponse();
		new ReportController().load("CLIENTES", new ModelMap(), request, response);
		String csv = response.getContentAsString();
		assertEquals("attachment;filename=CLIENTES.csv", response.getHeader("Content-Disposition"));
		// The joined value may appear quoted or bare at the start of the CSV.
		assertTrue(csv, csv.startsWith("\"x, y\"") || csv.startsWith("x, y"));
		assertTrue(csv, csv.contains("ANA TORRES"));

		File stray = new File("D:\\test.pdf");
		// Deleted first so that only a file written by the XLS report below could make the check
		// fail.
		stray.delete();
		request.setParameter("format", "XLS");
		new ReportController().load("CLIENTES", new ModelMap(), request, new MockHttpServletResponse());
		assertFalse(stray.exists());
	}
}
