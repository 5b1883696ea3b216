/*
 * Renders a Leaflet map as an HTML div plus an inline script run when jQuery reports the page
 * ready, with one marker per DATA row of the service response. Each row is read by position, not
 * by column name: the first value is latitude, the second longitude, the third popup text. The
 * optional loading span is hidden at the end of the script. The update flag makes the map fit all
 * markers.
 */
package org.com.dm.json;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.com.dm.bean.VistaComponente;
import org.com.dm.util.Util;
import org.springframework.web.util.HtmlUtils;
import org.springframework.web.util.JavaScriptUtils;

/**
 * Mapa Leaflet con un marcador por fila de DATA: latitud, longitud y texto del popup.
 */
public class Map {

	public String load(VistaComponente vistaComponente, LinkedHashMap beanResponse, String componente, String style,
			String title, boolean update, boolean showLoading) {
		String id = "map_" + componente;
		// A null style falls back to a fixed 400px height so the div has a visible size.
		String control = "<div id='" + id + "' title='" + HtmlUtils.htmlEscape(title) + "' style='"
				+ (style == null ? "height: 400px;" : style) + "' " + Util.buildIntro(vistaComponente) + "></div>\n";
		if (showLoading) {
			control += "<span id='" + id + "_loading'>Cargando...</span>\n";
		}
		// The map starts at a world view centred on [0, 0] with zoom 2 and moves only when update
		// is true.
		control += "<script>\n"
				+ "$(function() {\n"
				+ "  var map = L.map('" + id + "').setView([0, 0], 2);\n"
				+ "  L.tileLayer('https://{s}.tile.openstreetmap.org/{z}/{x}/{y}.png', {maxZoom: 19}).addTo(map);\n"
				+ "  var markers = [];\n";
		if (beanResponse != null) {
			ArrayList<LinkedTreeMap> data = (ArrayList<LinkedTreeMap>) beanResponse.get("DATA");
			for (LinkedTreeMap object : data) {
				// Values follow the JSON column order. For example
				// {"LAT":"4.6","LON":"-74.1","NOMBRE":"A"} gives a marker at [4.6, -74.1] with
				// popup "A"; a non-numeric coordinate throws NumberFormatException.
				Object[] values = object.values().toArray();
				control += "  markers.push(L.marker([" + Double.valueOf(String.valueOf(values[0])) + ", "
						+ Double.valueOf(String.valueOf(values[1])) + "]).addTo(map).bindPopup('"
						+ JavaScriptUtils.javaScriptEscape(HtmlUtils.htmlEscape(String.valueOf(values[2]))) + "'));\n";
			}
		}
		if (update) {
			control += "  if (markers.length > 0) { map.fitBounds(L.featureGroup(markers).getBounds()); }\n";
		}
		if (showLoading) {
			control += "  $('#" + id + "_loading').hide();\n";
		}
		control += "});\n</script>\n";
		return control;
	}
}
