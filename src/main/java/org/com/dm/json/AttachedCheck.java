/*
 * Renders attachments returned by the component REST service as an HTML table, one row per file
 * with a checkbox and a link whose href embeds the file as a base64 data URI. load gathers the
 * values of the session components named in nombre_parametro, adds the schema and component ids,
 * posts them through Lanzador, then reads the DATA rows by position. With a null request no call
 * is made and an empty string is returned.
 */
package org.com.dm.json;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.com.dm.bean.VistaComponente;
import org.com.dm.util.Constants;
import org.com.dm.util.Lanzador;
import org.com.dm.util.Util;
import org.com.dm.web.controller.ControllerSessionComponent;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.HtmlUtils;

public class AttachedCheck{

	private static final Logger logger = Logger.getLogger(AttachedCheck.class);

	public String load( VistaComponente vistaComponente, HttpServletRequest request) throws Exception{

		logger.info("load component" + vistaComponente.getId_tipo_componente()  +  "/" + vistaComponente.getId_vista()
		+ "/" + vistaComponente.getId_componente());

		 String component = "";

		RestTemplate restTemplate = new RestTemplate();
		LinkedHashMap<String, Object> parametro = new LinkedHashMap<String, Object>();
		
		String nombre_parametro = vistaComponente.getNombre_parametro();
		// Names are separated by semicolons, so "A;B" looks up two components; a null name list
		// becomes one empty name that the check below skips.
		String  parametros_names[] = (nombre_parametro == null ? "" : nombre_parametro).split(";");
		for (int i=0; i< parametros_names.length; i++)
		{
			if ( vistaComponente.getNombre_parametro() != null && vistaComponente.getNombre_parametro().compareTo("") != 0 ){
				final VistaComponente valor = new ControllerSessionComponent().getActiveComponentsViewList(request).getComponentByIdComponente(parametros_names[i]);
				if ( valor != null )
					parametro.put(parametros_names[i], valor.getValue());
			}
		}

		// Put after the looked-up values, so these keys overwrite any parameter of the same name.
		parametro.put("ID_ESQUEMA", vistaComponente.getId_esquema());
		parametro.put("ID_COMPONENTE", vistaComponente.getId_componente());

		if ( request != null ){
			// REALIZAR LLLAMADO A SERVICIO REST
			LinkedHashMap beanResponse = new Lanzador(restTemplate).sendReturnMessage(Constants.RUTA_SERVICES
					+ Constants.REST_SERVICE_COMPONENT, parametro, null);
			component = "<TABLE id='dataTable'>";
					
			if ( beanResponse != null ){
				@SuppressWarnings("unchecked")
				ArrayList<LinkedTreeMap> data = (ArrayList<LinkedTreeMap>) beanResponse.get("DATA");
				if ( data != null && data.isEmpty() == false){
					for ( LinkedTreeMap object: data ){
						// Row values are taken by position, needing at least four in the order id,
						// file name, extension, base64 content; the extension is upper-cased to
						// match the CONTENT_TYPE keys.
						String fileExtension = object.values().toArray()[2].toString().toUpperCase();
						String fileName = object.values().toArray()[1].toString();
						String adjunto = object.values().toArray()[3].toString();
						String nameComponent = object.values().toArray()[0].toString();

						component +=		"<TR>";
						component +=		"<TD><input type='checkbox' onclick='actualizaAdjuntos(this)' id='"+HtmlUtils.htmlEscape(nameComponent)+"' name='seleccionAdjunto'/></TD>";
						// ENLACE AL ARCHIVO ADJUNTO CODIFICADO EN BASE64
						component += 		"<TD>" +
											"<a " +
											" href='data: " + Constants.CONTENT_TYPE.get(fileExtension) + ";base64," +HtmlUtils.htmlEscape(adjunto)+"' " +
		 									"name='" +HtmlUtils.htmlEscape(nameComponent)+"' " +
		 									"id='"+HtmlUtils.htmlEscape(nameComponent)+"' "+Util.buildIntro( vistaComponente )+"target='_blank' >" +
											HtmlUtils.htmlEscape(fileName)+"."+HtmlUtils.htmlEscape(fileExtension)+"</a>" +
											"</TD>"+
											"</TR>";
					}
				}
			}
			// Closed even with no rows, giving an empty table rather than an empty string.
			component += "</TABLE>";
		}

		return component;
	}



}
