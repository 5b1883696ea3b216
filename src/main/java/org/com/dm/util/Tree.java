package org.com.dm.util;

import java.io.Serializable;
import java.util.List;

/**
 * Define una estructura de árbol para los datos.
 * 
 */
public interface Tree<N extends Serializable> extends Serializable {

    /**
     * Devuelve una lista con todas la raíces del árbol en caso de que existan o vacio en caso contrario
     */
    List<N> getRoots();

    /**
     * Obtiene el padre de un elemento, si es nulo el elemento es una raiz del árbol
     * 
     */
    N getParent(N root);

    /**
     * Obtiene la lista de hijos del nodo
     */
    List<N> getChildren(N parent);
}
