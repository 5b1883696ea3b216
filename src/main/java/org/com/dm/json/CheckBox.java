/*
 * Renders a selectable value list from the component REST service as a grid of checkboxes, with a
 * hidden input carrying the component's current value. Each DATA row gives a checkbox value
 * (position 0) and a label (position 1). Rows whose id appears in the dash-separated current value
 * are checked, and their labels are collected in value_label. That label string is then registered
 * through ControllerSessionComponent.controlValueLabel. value_label is instance state reset at the
 * start of each call, so calls on one instance must not overlap.
 */
package org.com.dm.json;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;

import org.com.dm.bean.VistaComponente;
import org.com.dm.util.Constants;
import org.com.dm.util.Lanzador;
import org.com.dm.util.Util;
import org.com.dm.web.controller.ControllerSessionComponent;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.HtmlUtils;

public class CheckBox {
	/**
	 * Upper-cased labels of checked rows joined by dashes, e.g. RED-BLUE.
	 */
	private String value_label = "";
	
	public String load(VistaComponente vistaComponente, HttpServletRequest request, Integer columns) throws Exception {
		String tabla = "";

		RestTemplate restTemplate = new RestTemplate();
		LinkedHashMap<String, Object> parametro = new LinkedHashMap<String, Object>();

		// Unlike the attachment lists, nombre_parametro is taken whole as one component id, not
		// split on semicolons.
		if (vistaComponente.getNombre_parametro() != null
				&& vistaComponente.getNombre_parametro().compareTo("") != 0) {
			final VistaComponente valor = new ControllerSessionComponent().getActiveComponentsViewList(request)
					.getComponentByIdComponente(vistaComponente.getNombre_parametro());
			if (valor != null)
				parametro.put(vistaComponente.getNombre_parametro(), valor.getValue());
		}

		parametro.put("ID_ESQUEMA", vistaComponente.getId_esquema());
		parametro.put("ID_COMPONENTE", vistaComponente.getId_componente());

		if (request != null) {
			// REINICIAR EL VALOR DE LAS ETIQUETAS DE LOS VALORES SELECCIONADOS
			value_label = "";
			// REALIZAR LLLAMADO A SERVICIO REST
			LinkedHashMap beanResponse = new Lanzador(restTemplate)
					.sendReturnMessage(Constants.RUTA_SERVICES + Constants.REST_SERVICE_COMPONENT, parametro, null);

			final Object value = vistaComponente.getValue();
			if (beanResponse != null) {
				final ArrayList<LinkedTreeMap> data = (ArrayList<LinkedTreeMap>) beanResponse.get("DATA");
				// Expects DATA in any non-null response; an empty list falls through and returns
				// an empty string.
				if (!data.isEmpty()) {
					tabla += "<div>"
							+ "<input type='hidden' " + (vistaComponente.getTitle() != null
							&& !vistaComponente.getTitle().trim().equals("") ? "title = '" + vistaComponente.getTitle()
									+ "'" : "")
							+ "id='" + vistaComponente.getId_componente() + "' "
							+ "name='" + vistaComponente.getNameComponent() + "' "
							+ "value='" + (vistaComponente.getValue() == null ? "" : HtmlUtils.htmlEscape(vistaComponente.getValue().toString())) + "' "
							+ "/>"
							+ "<table " + Util.buildIntro(vistaComponente) +
							">";
					// col counts cells in the open row; index numbers checkboxes across the whole
					// grid, giving ids CHECK_<component>_<index> that each label's for attribute
					// points to.
					int col = 0;
					int index = 0;

					for (LinkedTreeMap object : data) {
						if (col == 0)
							tabla += "<tr>";

						col++;
						tabla += "<td style='width:20 px'>";
						String selected = "";

						// getRequerido must be non-null; "1" adds the required and error classes.
						String component = "<input type='checkbox' "
								+ "name='CHECK_" + vistaComponente.getId_componente() + "' "
								+ "id='" + "CHECK" + "_" + vistaComponente.getId_componente()
								+ "_" + index + "' "

								+ (vistaComponente.getTabIndex() != null ? "tabindex='" + vistaComponente.getTabIndex()+"' " : "")
								+ "value='" + HtmlUtils.htmlEscape(String.valueOf(object.values().toArray()[0])) + "' "
								+ "style='width:20 px'"
								+ ((vistaComponente.getRequerido().compareTo("1") == 0) ? "class='required error' " : "");

						// VERIFICACION DE LOS VALORES SELECCIONADOS
						if (obtainValue(object, value)) {
							selected = "checked='checked'";
							// DESTINADA PARA SETEAR LOS LABELS DESCRIPTIVOS DE LOS VALORES SELECCIONADOS
							generateLabelValues(object);
						}
						component += selected + "/>";
						component += "<label for='" + "CHECK" + "_"
								+ vistaComponente.getId_componente() + "_" + index + "'>&nbsp;&nbsp;"
								+ HtmlUtils.htmlEscape(String.valueOf(object.values().toArray()[1]))
								+ "</label>";
						tabla += component + "</td>";

						// INGRESO DE NUEVA FILA
						if (col == columns) {
							tabla += "</tr>";
							col = 0;
						}
						index++;
					} // END FOR
					// The label string is registered only after the loop, once every checked row
					// has added to it.
					tabla += "</table></div>";
					
					// SE INGRESA VALOR DE LABEL INTERNO PARA VALIDACION
					new ControllerSessionComponent().controlValueLabel(request,
							vistaComponente.getId_componente(), value_label);
					
					// SE INGRESA LABEL DE VALIDACION
					tabla += 
							"<div>" +
					(vistaComponente.getRequerido().compareTo("1") == 0
							? "<label id='CHECK" +"_" +vistaComponente.getId_componente()+"-error"+"' "
							+ "class='error' " +"for='CHECK"+"_" +vistaComponente.getId_componente()+"' style='display: inline;'></label>": "")
					+"</div>";
					return tabla;

				}
			}

		}
		// Reached with a null request, a null response or no rows, returning an empty string.
		return tabla;
	}

	/**
	 * Case-insensitive match of the row id against each dash-separated part: value "a-B" matches
	 * id "b"; an id that itself contains a dash, such as "1-2", never matches.
	 */
	private boolean obtainValue(LinkedTreeMap object, Object value) {
		if (value == null)
			return false;

		// id IN VALUE OF COMPONENT
		final String valueObject = object.values().toArray()[0].toString().toUpperCase();
		String[] values = value.toString().split("-");
		for (int i = 0; i < values.length; i++) {
			// SI ES IGUAL AL VALOR ID(VALUE) DEL OBJETO A EVALUAR SE RETORNA VERDADERO
			if (values[i].toUpperCase().compareTo(valueObject) == 0)
				return true;
		}
		return false;
	}

	// CONCATENACION DE VALORES DESCRITIVOS DE CADA VALUE SELECCIONADO
	private void generateLabelValues(LinkedTreeMap object) {
		// Adds the row's label upper-cased, with a dash before all but the first: "Red" then
		// "Blue" gives RED-BLUE.
		final String valueObject = object.values().toArray()[1].toString().toUpperCase();
		value_label += (value_label.compareTo("")==0 ? valueObject : "-"+valueObject);
	}

}
