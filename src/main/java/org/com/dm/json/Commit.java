package org.com.dm.json;

import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.com.dm.util.Constants;
import org.com.dm.util.Lanzador;
import org.springframework.ui.ModelMap;
import org.springframework.web.client.RestTemplate;

/**
 * Guarda y deja la clave devuelta (primer valor de la primera fila) en parametrosAll en su ORDEN, para
 * los componentes siguientes.
 */
public class Commit {

	public void load(HttpServletRequest request, LinkedHashMap<String, Object> parametro, ModelMap model,
			RestTemplate restTemplate, LinkedHashMap linkedHashMap, LinkedHashMap<Integer, String> parametrosAll)
			throws Exception {
		parametro.put("ID_COMPONENTE", linkedHashMap.get("ID_COMPONENTE").toString());
		List<LinkedHashMap<String, Object>> list = new Lanzador(restTemplate)
				.sendReturnData(Constants.RUTA_SERVICES + Constants.REST_SERVICE_SAVE, parametro, model, request);
		if (!list.isEmpty() && !list.get(0).isEmpty()) {
			parametrosAll.put(Integer.parseInt(linkedHashMap.get("ORDEN").toString()),
					String.valueOf(list.get(0).values().iterator().next()));
		}
	}
}
