package org.com.dm.util;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.com.dm.bean.UploadedFile;
import org.com.dm.bean.VistaComponente;

public class Util {

	/**
	 * Ordena los parametros por su numero de orden; la clave pasa a texto ("28" es el orden 28).
	 */
	public LinkedHashMap<String, Object> ordenar(LinkedHashMap<Integer, String> parametros) {
		LinkedHashMap<String, Object> ordenados = new LinkedHashMap<String, Object>();
		for (Map.Entry<Integer, String> temp : new TreeMap<Integer, String>(parametros).entrySet()) {
			ordenados.put(temp.getKey().toString(), temp.getValue());
		}
		return ordenados;
	}

	/**
	 * Atributos intro.js del componente, solo los que tienen valor.
	 */
	public static String buildIntro(VistaComponente vistaComponente) {
		return attribute("data-intro", vistaComponente.getDataIntro())
				+ attribute("data-step", vistaComponente.getDataStep())
				+ attribute("data-tooltipClass", vistaComponente.getDataToolTipClass())
				+ attribute("data-highlightClass", vistaComponente.getDataHighLightClass())
				+ attribute("data-position", vistaComponente.getDataPosition());
	}

	private static String attribute(String name, String value) {
		return value == null ? "" : name + "='" + value + "' ";
	}

	/**
	 * Verdadero si algun elemento es igual al valor, sin contar los blancos que lo rodean.
	 */
	public static boolean isContainIntoArray(String value, String[] values) {
		for (String temp : values) {
			if (temp.trim().equals(value.trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Agrega los archivos subidos a los parametros como ADJUNTOS: NOMBRE (sin extension), EXTENSION y
	 * ADJUNTO (contenido en Base64).
	 */
	@SuppressWarnings("unchecked")
	public void prepareAttachment(LinkedHashMap<String, Object> params, Object files) {
		if (files == null || ((List<UploadedFile>) files).isEmpty()) {
			return;
		}
		List<Map<String, Object>> adjuntos = new ArrayList<Map<String, Object>>();
		for (UploadedFile file : (List<UploadedFile>) files) {
			String name = file.getName();
			int punto = name.lastIndexOf('.');
			Map<String, Object> adjunto = new LinkedHashMap<String, Object>();
			adjunto.put("NOMBRE", punto < 0 ? name : name.substring(0, punto));
			adjunto.put("EXTENSION", punto < 0 ? "" : name.substring(punto + 1));
			adjunto.put("ADJUNTO", Base64.getEncoder().encodeToString(file.getBytes()));
			adjuntos.add(adjunto);
		}
		params.put("ADJUNTOS", adjuntos);
	}
}
