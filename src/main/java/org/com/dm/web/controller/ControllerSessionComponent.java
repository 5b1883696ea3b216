package org.com.dm.web.controller;

import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.com.dm.bean.Vista;
import org.com.dm.bean.VistaComponente;
import org.com.dm.bean.VistaComponenteList;

/**
 * Guarda en la sesion la vista activa y sus componentes. Sin request (llamadas DWR) no hace nada.
 */
public class ControllerSessionComponent {

	/** Sufijo de las claves de sesion segun el indicador VISTA: "2", "3" o ninguno. */
	private static String sufijo(Vista vista) {
		String indicador = vista == null ? null : vista.getVista();
		return "2".equals(indicador) || "3".equals(indicador) ? indicador : "";
	}

	public void controlViewActive(HttpServletRequest request, Vista vista) {
		if (request == null) {
			return;
		}
		request.getSession().setAttribute("PROCESS", vista);
		request.getSession().setAttribute("VIEW" + sufijo(vista), vista);
	}

	/**
	 * Guarda los componentes de la vista; un componente que la lista anterior ya tenia conserva su
	 * valor.
	 */
	public void controlComponents(HttpServletRequest request, Vista vista, List<LinkedHashMap<String, Object>> rows) {
		if (request == null) {
			return;
		}
		String clave = "VIEWCOMPONENTS" + sufijo(vista);
		VistaComponenteList anterior = getComponentsViewListById(request, clave);
		VistaComponenteList lista = new VistaComponenteList();
		for (LinkedHashMap<String, Object> row : rows) {
			VistaComponente componente = new VistaComponente(row);
			VistaComponente previo = anterior == null ? null
					: anterior.getComponentByIdComponente(componente.getId_componente());
			if (previo != null) {
				componente.setValue(previo.getValue());
			}
			lista.getMapComponents().put(componente.getId_componente(), componente);
		}
		request.getSession().setAttribute(clave, lista);
	}

	public Vista getActiveView(HttpServletRequest request) {
		return request == null ? null : (Vista) request.getSession().getAttribute("PROCESS");
	}

	public VistaComponenteList getActiveComponentsViewList(HttpServletRequest request) {
		return getComponentsViewListById(request, "VIEWCOMPONENTS" + sufijo(getActiveView(request)));
	}

	public VistaComponenteList getComponentsViewListById(HttpServletRequest request, String key) {
		return request == null ? null : (VistaComponenteList) request.getSession().getAttribute(key);
	}

	/** Asigna el valor al componente de la vista activa con ese id. */
	public void controlParam(HttpServletRequest request, String id, Object value) {
		VistaComponenteList lista = getActiveComponentsViewList(request);
		VistaComponente componente = lista == null ? null : lista.getComponentByIdComponente(id);
		if (componente != null) {
			componente.setValue(value);
		}
	}

	/** Guarda la etiqueta como valor del componente id + "_LABEL_VALUE", si la vista lo tiene. */
	public void controlValueLabel(HttpServletRequest request, String id, String label) {
		controlParam(request, id + "_LABEL_VALUE", label);
	}
}
