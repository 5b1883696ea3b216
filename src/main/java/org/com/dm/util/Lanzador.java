/*
 * Posts a parameter map as a JSON body to a service URL and parses the reply envelope of a MESSAGE
 * object (CODE, MSG) and a DATA array. sendReturnMessage returns the whole envelope whatever the
 * code. sendReturnData calls it, checks CODE and returns the rows as LinkedHashMaps. Transport and
 * parse failures become DmException with code "-1". The overloads with a request ignore it.
 */
package org.com.dm.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.com.dm.exception.DmException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.ui.ModelMap;
import org.springframework.web.client.RestTemplate;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Envia los parametros como objeto JSON al servicio y lee la respuesta
 * {"MESSAGE":{"CODE","MSG"},"DATA":[...]}.
 */
public class Lanzador {

	/**
	 * serializeNulls keeps null params in the body as explicit JSON nulls instead of dropping
	 * their keys.
	 */
	private static final Gson GSON = new GsonBuilder().serializeNulls().create();

	private final RestTemplate restTemplate;

	public Lanzador(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	/**
	 * Devuelve la respuesta completa, sea cual sea el CODE: MESSAGE como LinkedTreeMap y DATA como
	 * ArrayList de LinkedTreeMap.
	 */
	@SuppressWarnings("unchecked")
	public LinkedHashMap<String, Object> sendReturnMessage(String url, Map<String, Object> params, ModelMap model)
			throws DmException {
		try {
			HttpHeaders headers = new HttpHeaders();
			headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
			// The body is read as a raw String, so Gson decides the types: objects become
			// LinkedTreeMap and numbers Double.
			String respuesta = restTemplate.postForObject(url, new HttpEntity<String>(GSON.toJson(params), headers),
					String.class);
			LinkedHashMap<String, Object> bean = GSON.fromJson(respuesta, LinkedHashMap.class);
			// Gson returns null for an empty body, which is reported here as an invalid reply.
			if (bean == null) {
				throw new DmException("-1", "Respuesta no valida de " + url);
			}
			return bean;
		} catch (DmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new DmException("-1", ex.getMessage());
		}
	}

	public LinkedHashMap<String, Object> sendReturnMessage(String url, Map<String, Object> params, ModelMap model,
			HttpServletRequest request) throws DmException {
		return sendReturnMessage(url, params, model);
	}

	/**
	 * Devuelve DATA, cada fila como LinkedHashMap, cuando CODE es "0"; si no, deja MSG en el modelo
	 * como "error" y lanza DmException(CODE, MSG).
	 */
	@SuppressWarnings("unchecked")
	public List<LinkedHashMap<String, Object>> sendReturnData(String url, Map<String, Object> params, ModelMap model)
			throws DmException {
		LinkedHashMap<String, Object> bean = sendReturnMessage(url, params, model);
		Map<String, Object> message = (Map<String, Object>) bean.get("MESSAGE");
		// CODE must arrive as the JSON string "0". Gson reads a JSON number 0 as Double, which
		// String.valueOf turns into "0.0", so it counts as an error.
		String code = String.valueOf(message.get("CODE"));
		if (!code.equals("0")) {
			String msg = String.valueOf(message.get("MSG"));
			// Callers may pass no model; the exception alone then carries the message.
			if (model != null) {
				model.addAttribute("error", msg);
			}
			throw new DmException(code, msg);
		}
		List<LinkedHashMap<String, Object>> data = new ArrayList<LinkedHashMap<String, Object>>();
		// A reply without DATA yields an empty list, never null.
		if (bean.get("DATA") != null) {
			for (Map<String, Object> row : (List<Map<String, Object>>) bean.get("DATA")) {
				// Each row is copied into a LinkedHashMap in column order, which Load and Commit
				// rely on when they iterate columns.
				data.add(new LinkedHashMap<String, Object>(row));
			}
		}
		return data;
	}

	public List<LinkedHashMap<String, Object>> sendReturnData(String url, Map<String, Object> params, ModelMap model,
			HttpServletRequest request) throws DmException {
		return sendReturnData(url, params, model);
	}
}
