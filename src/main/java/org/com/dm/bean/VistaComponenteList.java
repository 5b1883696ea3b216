package org.com.dm.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * Componentes de una vista, en el orden del servicio, por ID_COMPONENTE.
 */
public class VistaComponenteList implements Serializable {

	private final LinkedHashMap<String, VistaComponente> mapComponents = new LinkedHashMap<String, VistaComponente>();

	public LinkedHashMap<String, VistaComponente> getMapComponents() {
		return mapComponents;
	}

	public VistaComponente getComponentByIdComponente(String id_componente) {
		return mapComponents.get(id_componente);
	}
}
