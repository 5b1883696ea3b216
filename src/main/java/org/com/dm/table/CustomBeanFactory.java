package org.com.dm.table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Filas de una tabla, guardadas como valor de su componente para los reportes.
 */
public class CustomBeanFactory implements Serializable {

	private List list = new ArrayList();

	public void setList(List list) {
		this.list = list;
	}

	/** Filas para JRBeanCollectionDataSource. */
	public Collection getBeanCollectionArray() {
		return list;
	}
}
