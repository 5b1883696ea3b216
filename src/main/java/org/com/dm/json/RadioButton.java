/*
 * Renders a radio-button group from options returned by the component REST service. A hidden input
 * carries the component's value, and each returned row becomes one radio button whose value is the
 * row's first field and whose label is its second. The buttons are laid out in a table with a
 * given number per row. The label of the option matching the current value is recorded through the
 * session controller.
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

public class RadioButton {

	/**
	 * columns sets the number of buttons per table row and must not be null, since it is unboxed
	 * for the comparison below.
	 */
	public String load(VistaComponente vistaComponente, HttpServletRequest request, Integer columns) throws Exception {

		String tabla = "";

		RestTemplate restTemplate = new RestTemplate();
		LinkedHashMap<String, Object> parametro = new LinkedHashMap<>();
		// A named parameter is looked up among the active components, and its value is sent under
		// that name.
		if (vistaComponente.getNombre_parametro() != null
				&& vistaComponente.getNombre_parametro().compareTo("") != 0) {
			VistaComponente valor = new ControllerSessionComponent().getActiveComponentsViewList(request)
					.getComponentByIdComponente(vistaComponente.getNombre_parametro());
			if (valor != null) {
				parametro.put(vistaComponente.getNombre_parametro(), valor.getValue());
			}
		}

		parametro.put("ID_ESQUEMA", vistaComponente.getId_esquema());
		parametro.put("ID_COMPONENTE", vistaComponente.getId_componente());

		// An empty string is returned when there is no request, when the service returns nothing,
		// or when DATA is empty.
		if (request != null) {
			LinkedHashMap beanResponse = new Lanzador(restTemplate).sendReturnMessage(
					Constants.RUTA_SERVICES + Constants.REST_SERVICE_COMPONENT, parametro, null);
			Object value = vistaComponente.getValue();

			if (beanResponse != null) {
				ArrayList<LinkedTreeMap> data = (ArrayList) beanResponse.get("DATA");
				if (data.isEmpty() == false) {

					tabla += "<div>";
					tabla += "<input type='hidden' ";
					tabla += (vistaComponente.getTitle() != null && !vistaComponente.getTitle().trim().equals("")
							? "title = '" + vistaComponente.getTitle() + "'" : "");
					tabla += "id='" + vistaComponente.getId_componente() + "' ";
					tabla += "name='" + vistaComponente.getNameComponent() + "' ";
					tabla += "value='"
							+ ((vistaComponente.getValue() == null) ? "" : HtmlUtils.htmlEscape(vistaComponente.getValue().toString()))
							+ "' ";
					tabla += "/>";
					tabla += "<table>";
					int i = 0;
					int j = 0;
					String value_label="";
					for (LinkedTreeMap object : data) {
						// i counts cells in the current row and opens a row at zero, while j
						// numbers buttons overall so each id is distinct. With columns 2 and five
						// options, the rows hold 2, 2 and 1 cells.
						if (i == 0) {
							tabla += "<tr>";
						}
						i++;
						tabla += "<td style='width:20 px'>";
						String check = "";
						String component = "<input type='radio' name='RADIO_" + vistaComponente.getId_componente()
								+ "' ";
						component += vistaComponente.getAccion() + " ";
						component += "id='" + "RADIO" + "_" + vistaComponente.getId_componente() + "_" + j + "' ";
						component += (vistaComponente.getTabIndex() != null)
								? "tabindex='" + vistaComponente.getTabIndex() + "' " : "";
						component += "value='" + HtmlUtils.htmlEscape(String.valueOf(object.values().toArray()[0])) + "' ";
						component += "style='width:20 px' ";
						component += Util.buildIntro(vistaComponente);
						component += (vistaComponente.getRequerido().compareTo("1") == 0) ? "class='required error' "
								: "";
						// The comparison is case-insensitive on string forms. A null current value
						// compares as "", so only an option with an empty first field can then be
						// checked.
						if ((value == null ? "" : value.toString()).toUpperCase()
								.equals(object.values().toArray()[0].toString().toUpperCase())) {

							check = "checked='checked'";
							// value_label ends up as the label of the last matching option, or ""
							// when none matches.
							value_label = object.values().toArray()[1].toString();
						}
						component += check + "/>";
						
						
						component += "<label id='lbl_"+ "RADIO" +"_"+vistaComponente.getId_componente()+"_"+j+"' for='"+"RADIO" +"_"+vistaComponente.getId_componente()+"_"+j+"'>&nbsp;&nbsp;"
								+ HtmlUtils.htmlEscape(String.valueOf(object.values().toArray()[1])) + "</label>";
						tabla += component;
						tabla += "</td>";

						// Resetting i to zero makes the next option open a new row.
						if (i == columns) {
							tabla += "</tr>";
							i = 0;
						}
						j++;
					}

					tabla += "</table></div>";
					
					// Recorded once all options are scanned, even when no option matched and the
					// label is empty.
					new ControllerSessionComponent().controlValueLabel(request, vistaComponente.getId_componente(),value_label);
					
					
					tabla += "<div>";
					// Required groups get an empty error label whose for attribute points at
					// RADIO_ followed by the component id.
					tabla += (vistaComponente.getRequerido().compareTo("1") == 0) ?
							 "<label id='RADIO"+ "_" +""+vistaComponente.getId_componente()+"-error' class='error' for='"+"RADIO" +"_"+vistaComponente.getId_componente()+"' style='display: inline;'></label>" : "";
					tabla += "</div>";
					
					return tabla;
				}

			}
		}
		return tabla;
	}

}
