/*
 * Renders stored attachments of a view component as HTML. The first load follows the same path as
 * the checkbox attachment list: it collects session parameter values, calls the component REST
 * service and reads DATA rows by position. Each row may carry a remove link and shows either an
 * inline image preview or a download link. The deprecated load instead takes explicit ids and a
 * model, reads rows by column name, and publishes the HTML both in the model and in the session
 * under the component id.
 */
package org.com.dm.json;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.com.dm.bean.VistaComponente;
import org.com.dm.util.Constants;
import org.com.dm.util.Lanzador;
import org.com.dm.web.controller.ControllerSessionComponent;
import org.springframework.ui.ModelMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.HtmlUtils;

public class AttachedFile {

	public String load(VistaComponente vistaComponente, HttpServletRequest request) throws Exception {
		String component = "";

		RestTemplate restTemplate = new RestTemplate();
		LinkedHashMap<String, Object> parametro = new LinkedHashMap<String, Object>();

		String nombre_parametro = vistaComponente.getNombre_parametro();
		String parametros_names[] = (nombre_parametro == null ? "" : nombre_parametro).split(";");
		for (int i = 0; i < parametros_names.length; i++) {
			// Only values of components found in the active session list are sent; names with no
			// such component are left out.
			if (vistaComponente.getNombre_parametro() != null
					&& vistaComponente.getNombre_parametro().compareTo("") != 0) {
				final VistaComponente valor = new ControllerSessionComponent().getActiveComponentsViewList(request)
						.getComponentByIdComponente(parametros_names[i]);
				if (valor != null)
					parametro.put(parametros_names[i], valor.getValue());
			}
		}

		parametro.put("ID_ESQUEMA", vistaComponente.getId_esquema());
		parametro.put("ID_COMPONENTE", vistaComponente.getId_componente());

		if (request != null) {
			// REALIZAR LLLAMADO A SERVICIO REST
			LinkedHashMap beanResponse = new Lanzador(restTemplate)
					.sendReturnMessage(Constants.RUTA_SERVICES + Constants.REST_SERVICE_COMPONENT, parametro, null);
			component = "<TABLE id='dataTable'>";

			if (beanResponse != null) {
				@SuppressWarnings("unchecked")
				ArrayList<LinkedTreeMap> data = (ArrayList<LinkedTreeMap>) beanResponse.get("DATA");
				// Expects DATA in every non-null response; an empty list goes to the placeholder
				// branch below.
				if (data.isEmpty() == false) {
					for (LinkedTreeMap object : data) {
						// Positional values: index 0 id, 1 file name, 2 extension, 3 content;
						// fewer than four throws ArrayIndexOutOfBoundsException.
						final String fileExtension = object.values().toArray()[2].toString().toUpperCase();
						final String fileName = object.values().toArray()[1].toString();
						final String adjunto = object.values().toArray()[3].toString(); // CONTENIDO DEL ARCHIVO EN BASE64

						// Element ids are prefixed with the component id, so component FOTO with
						// row id 7 yields FOTO_7, and rows of different components on one page
						// stay distinct.
						final String nameComponent = new StringBuilder()
								.append(vistaComponente.getId_componente())
								.append("_")
								.append(object.values().toArray()[0])
								.toString();

						System.out.println("fileExtension:::" + fileExtension);
						System.out.println("extension:::" + Constants.CONTENT_TYPE.get(fileExtension));

						// Each row optionally starts with an Eliminar cell, then one cell holding
						// either the preview image or the download link, chosen by isShowPreview.
						component += 		"<TR>";
						// ini eliminar componente
						if ( vistaComponente.isLinkEliminar() )
						component +=		"<TD class='eliminarClass1'><a href='#' onclick='remover()'>Eliminar</a></TD>";
						// end eliminar componente

						if (vistaComponente.isShowPreview())
							component += "<TD><img " + " src='data: " + Constants.CONTENT_TYPE.get(fileExtension)
									+ ";base64," + HtmlUtils.htmlEscape(adjunto) + "' " + "name='" + HtmlUtils.htmlEscape(nameComponent) + "' " + "style='"
									+ vistaComponente.getStyle() + "' " + "id='" + HtmlUtils.htmlEscape(nameComponent) + "' " + "/>"
									+ "</TD>";
						else
							component += "<td><a " + " href='data: " + Constants.CONTENT_TYPE.get(fileExtension)
									+ ";base64," + HtmlUtils.htmlEscape(adjunto) + "' " + "name='" + HtmlUtils.htmlEscape(nameComponent) + "' " + "style='"
									+ vistaComponente.getStyle() + "' " + "id='" + HtmlUtils.htmlEscape(nameComponent) + "' "
									+ "target='_blank' >" + HtmlUtils.htmlEscape(fileName) + "." + HtmlUtils.htmlEscape(fileExtension) + "</a>" + "</TD>";

						component += 		"</TR>";
					}
				} else {
					// EN CASO DE QUE LA LISTA(ROWS) OBTENIDA DEL QUERY ESTE VACIA
					if ( vistaComponente.isShowPreview() ){
						// With preview on and no stored file, a default silhouette image from
						// RUTA_RECURSOS is shown under the bare component id; with preview off the
						// table stays empty.
						component += "<TD><img " + "name='" + vistaComponente.getId_componente() + "' "
								+ "style='" + vistaComponente.getStyle() + "' " + "src='" + Constants.RUTA_RECURSOS +
								"/img/silueta_perfil.jpg' " + "id='" + vistaComponente.getId_componente() + "' " + "/>"
								+ "</TD>";
					}

				}
			}
			component += "</TABLE>";

		}

		return component;
	}

	/**
	 * Stores the result instead of returning it; apart from reading ids, nothing happens when
	 * model is null.
	 */
	@Deprecated
	public void load(HttpServletRequest request, LinkedHashMap<String, Object> parametro,
						  ModelMap model, RestTemplate restTemplate, LinkedHashMap ids)throws Exception{
		// ids must hold ID_ESQUEMA and ID_COMPONENTE, otherwise toString on the missing value
		// throws NullPointerException.
		String id_esquema = ids.get("ID_ESQUEMA").toString();
		String id_componente = ids.get("ID_COMPONENTE").toString();


		if ( model != null){
			String component = "";

			// Writes into the caller's parametro map, so the ids stay in it after the call.
			parametro.put("ID_ESQUEMA", id_esquema);
			parametro.put("ID_COMPONENTE", id_componente);

			// REALIZAR LLLAMADO A SERVICIO REST
			List<LinkedHashMap<String,Object>> list = new Lanzador(restTemplate).sendReturnData
					(Constants.RUTA_SERVICES + Constants.REST_SERVICE_COMPONENT, parametro, model);

			component = "<TABLE id='dataTable'>";

			if ( list != null){

				for ( LinkedHashMap<String,Object> params : list){
					// Columns are read by name; any missing EXTENSION, NOMBRE, ADJUNTO or
					// SECUENCIA throws NullPointerException.
					final String fileExtension = params.get("EXTENSION").toString().toUpperCase();

					final String fileName = params.get("NOMBRE").toString();
					final String value = params.get("ADJUNTO").toString(); // CONTENIDO DEL ARCHIVO EN BASE64

					final String nameComponent = new StringBuilder()
							.append(id_componente)
							.append("_")
							.append(params.get("SECUENCIA").toString())
							.toString();

					System.out.println("fileExtension:::"+fileExtension);
					System.out.println("extension:::"+Constants.CONTENT_TYPE.get(fileExtension));

					// Every row gets the Eliminar cell here, with no isLinkEliminar check.
					component +=
							"<TR>" +
									"<TD class='eliminarClass1'><a href='#' onclick='remover()'>Eliminar</a></TD>" +
									"<TD>"
							;

					component +=
							"<a "+
									" href='data: " + Constants.CONTENT_TYPE.get(fileExtension) + ";base64," +HtmlUtils.htmlEscape(value)+"' "+
									"name='" +HtmlUtils.htmlEscape(nameComponent)+"' "+
									"id='"+HtmlUtils.htmlEscape(nameComponent)+"' "+
									"target='_blank' >" +
									HtmlUtils.htmlEscape(fileName)+"."+
									HtmlUtils.htmlEscape(fileExtension)+"</a>" +

									"</TD></TR>";

				}
			}
			component += "</TABLE>";

			System.out.println("componente: [" + id_componente + "] = " + component );
			// The same HTML goes to the model for this response and to the session, which is
			// created if absent, so later requests can read it by component id.
			model.addAttribute(id_componente, component);
			request.getSession().setAttribute(id_componente, component);
		}



	}


}
