package org.com.dm.json;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.com.dm.util.Constants;
import org.com.dm.util.Lanzador;
import org.com.dm.web.controller.ControllerSessionComponent;
import org.json.simple.JSONValue;
import org.springframework.ui.ModelMap;
import org.springframework.web.client.RestTemplate;

/**
 * Carga un registro: con request, cada columna de la primera fila pasa a ser el valor del componente
 * con ese id; sin request, las filas van al modelo como JSON en "redirect".
 */
public class Load {

	public void load(HttpServletRequest request, LinkedHashMap<String, Object> parametro, ModelMap model,
			RestTemplate restTemplate, LinkedHashMap linkedHashMap) throws Exception {
		parametro.put("ID_ESQUEMA", linkedHashMap.get("ID_ESQUEMA").toString());
		parametro.put("ID_COMPONENTE", linkedHashMap.get("ID_COMPONENTE").toString());
		List<LinkedHashMap<String, Object>> list = new Lanzador(restTemplate)
				.sendReturnData(Constants.RUTA_SERVICES + Constants.REST_SERVICE_COMPONENT, parametro, model, request);
		if (request == null) {
			model.addAttribute("redirect", JSONValue.toJSONString(list));
		} else if (!list.isEmpty()) {
			ControllerSessionComponent controllerSessionComponent = new ControllerSessionComponent();
			for (Map.Entry<String, Object> columna : list.get(0).entrySet()) {
				controllerSessionComponent.controlParam(request, columna.getKey(), columna.getValue());
			}
		}
	}
}
