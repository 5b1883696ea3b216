package org.com.dm.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * Vista (pagina) devuelta por el servicio de vistas.
 */
public class Vista implements Serializable {

	private String id_vista;
	private String page;
	// "1" cuando la fila no lo indica; GeneralConsumer lo compara con "3"
	private String vista = "1";
	private String regla_navegacion;

	/**
	 * Carga la vista desde la fila ID_VISTA, PAGE, VISTA, REGLA_NAVEGACION del servicio.
	 */
	public void createView(LinkedHashMap beanView) {
		id_vista = text(beanView.get("ID_VISTA"));
		page = text(beanView.get("PAGE"));
		vista = beanView.get("VISTA") == null ? "1" : beanView.get("VISTA").toString();
		regla_navegacion = text(beanView.get("REGLA_NAVEGACION"));
	}

	private static String text(Object value) {
		return value == null ? null : value.toString();
	}

	public String getId_vista() {
		return id_vista;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getVista() {
		return vista;
	}

	public String getRegla_navegacion() {
		return regla_navegacion;
	}
}
