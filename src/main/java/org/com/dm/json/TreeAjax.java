/*
 * Outputs an empty div and a script that turns it into a tree widget and reloads it when a leaf
 * node is clicked. Each page-level name ends in the component id: idParent_<id> starts at 0, and a
 * loadTree_<id> function expected on the page fills the tree. Clicking a node with no children
 * stores its id in idParent_<id> and calls loadTree_<id> again, and every click then opens the
 * clicked node.
 */
package org.com.dm.json;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;
import org.com.dm.bean.VistaComponente;

public class TreeAjax extends TagSupport {
	

	private static final Logger logger = Logger.getLogger(TreeAjax.class);
	

	/**
	 * The component id is placed unescaped into element ids, selectors and JavaScript variable
	 * names. For example, id 12 yields idParent_12 and loadTree_12, so the id must be valid inside
	 * an identifier.
	 */
	public String load(VistaComponente vistaComponente,HttpServletRequest request) {
	
		//arma el componente html
		String component = "<div id='"+vistaComponente.getId_componente()+"'></div> \n"
						+ "<script>\n"
						+ "var idParent_"+ vistaComponente.getId_componente() + " = 0;\n"
						+ "$(document).ready(function(){\n"
						+ " $('#"+vistaComponente.getId_componente() + "').tree({autoEscape: false});\n"
						+ " loadTree_"+ vistaComponente.getId_componente() +"(); \n"
						+ " $('#"+vistaComponente.getId_componente() + "').bind('tree.click',\n "
						+ "    function(event) {\n"
						+ "        var node = event.node;\n"
						+ "\t\tif(node.children.length == 0){\n"
						+ "\t\t\tidParent_"+vistaComponente.getId_componente()+" = node.id;\n"
						+ "\t\t\tloadTree_"+vistaComponente.getId_componente()+"();\n"
						+ "\t\t}\t       \n"
						+ "        $('#"+vistaComponente.getId_componente() + "').tree('openNode', node);\n"
						+ "    }\n"
						+ ");\n"
						+ "});\n"
						+ "</script>";
		
		
	
		
		return component;
	
	}
	
	
}
