/*
 * Builds a text input for a VistaComponente together with a script that applies an input filter
 * chosen by isOnlyAlpha. load logs the component's ids and picks "alpha" or "alphanum" as the name
 * of the jQuery method to call. It then joins the same attributes as the spinner input, plus a
 * style attribute, and appends a script call that allows '-', '.' and '_' as well as other
 * character sets. Only the value is passed through escapeHtml.
 */
package org.com.dm.json;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.com.dm.bean.VistaComponente;
import org.com.dm.util.Constants;
import org.com.dm.util.Util;

public class Text {
	private static final Logger logger = Logger.getLogger(Text.class);
	
	/**
	 * Metodo que setea las propiedades del componente texto 
	 */
	public String load(VistaComponente vistaComponente,HttpServletRequest request){		
		// Joins the type, view and component ids with slashes after the literal "load component".
		// There is no space between that literal and the type id.
		logger.info("load component" + vistaComponente.getId_tipo_componente()  + "/" + vistaComponente.getId_vista() + "/" + vistaComponente.getId_componente());
		String textType;
		// The chosen word is used as the method name in the script below. The page must therefore
		// provide $.fn.alpha or $.fn.alphanum, depending on which one is chosen.
		if(vistaComponente.isOnlyAlpha()){
			textType= "alpha";
		}else{
			textType= "alphanum";
		}
		
		// Title is added only when it is non-blank after trim, and tabindex only when it is
		// non-null. maxlength is left out when longitud compares equal to
		// Constants.ONE_NEGATIVE_BIGDECIMAL. compareTo ignores scale, so "10" and "10.0" are
		// treated alike. getAccion is inserted as is, followed by a space.
		String component = "<input type='text' name='"
				+ vistaComponente.getNameComponent()
				+ "' "
				//ID
				+ "id='"
				+ vistaComponente.getId_componente()
				+ "' "
				//TITLE
				+ (vistaComponente.getTitle() != null	&& !vistaComponente.getTitle().trim().equals("") ? "title = '" + vistaComponente.getTitle() + "'"
						: "")
				//PLACEHOLDER
				+ "placeholder='" + vistaComponente.getPlaceholder() + "' "
				//STYLE
				+ "style='"+ vistaComponente.getStyle() + "' "
				//VALUE
				+ "value='"
				+ (vistaComponente.getValue() == null ? "" : escapeHtml(vistaComponente.getValue().toString()))
				+ "' "
				//TABINDEX
				+ (	vistaComponente.getTabIndex() != null ? "tabindex='"
									+ vistaComponente.getTabIndex() + "' " : "")
				//MAXLENGTH
				+ (new BigDecimal(vistaComponente.getLongitud()).compareTo(Constants.ONE_NEGATIVE_BIGDECIMAL) != 0 ? "maxlength='"
									+ vistaComponente.getLongitud() + "' " : "")
				//CLASS
				+ (vistaComponente.getRequerido().compareTo("1") == 0 ? "class='required error' " : "")
				//CUSTOM ACCION
				+ vistaComponente.getAccion() + " "
				//READONLY?
				+ (vistaComponente.getReadonly().compareTo("1") == 0 ? "readonly " : "")			
				+ Util.buildIntro(vistaComponente) +					
				
				"/>" + //close
				
				//Script de alpha
				"<script>$('#"+vistaComponente.getId_componente()+"')."+textType+"({allow: '-._',allowOtherCharSets : true"
				+ "});"+
				"</script>"
				; 
	
		// Unlike Spinner, the filter script is not wrapped in document.ready. It runs as soon as
		// the browser reaches it, which is right after the input it selects.
		return component;
	}	

	/**
	 * Entity-encodes &, <, >, " and ', so a value like a'b is written as a&#39;b inside the
	 * single-quoted value attribute.
	 */
	private static String escapeHtml(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	
	
}
