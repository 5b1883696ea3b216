/*
 * Builds a five-row, twenty-column textarea for a VistaComponente that upper-cases its text on
 * keyup and blur. When a length limit is set, it also adds a character counter and a script that
 * trims input to that limit. load writes the escaped value as the element body, then parses
 * getLongitud to an integer to work out the counter's starting remaining count. The request
 * argument is not used.
 */
package org.com.dm.json;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.com.dm.bean.VistaComponente;
import org.com.dm.util.Util;

public class TextArea {
	
	private static final Logger logger = Logger.getLogger(TextArea.class);
	
	public String load(VistaComponente vistaComponente,HttpServletRequest request){
		
		
		
		// The log line is "load component" followed by the type, view and component ids, separated
		// by slashes.
		logger.info("load component" + vistaComponente.getId_tipo_componente()  + "/" + vistaComponente.getId_vista() + "/" + vistaComponente.getId_componente());
		
		// The value goes into the element body, not an attribute, and no maxlength attribute is
		// written. The length limit is enforced only by the script added below.
		String component = "<textarea rows='5' cols='20' "
				    //TITLE
				    + (	vistaComponente.getTitle() != null	&& !vistaComponente.getTitle().trim().equals("") ? "title = '" + vistaComponente.getTitle() + "'"
							: "")
					//STYLE
				    + "style='" + vistaComponente.getStyle()	 + "' "
					//ID
					+ "id='"+ vistaComponente.getId_componente() + "' "
					//PLACEHODLER
					+ "placeholder='" + vistaComponente.getPlaceholder()	 + "' "
					//MAYUSCULAS
					+ "onkeyup='javascript:this.value=this.value.toUpperCase();' "
					+ "onblur='javascript:this.value=this.value.toUpperCase();' " 
					//NAME
					+ "name='" + vistaComponente.getNameComponent() + "'"
					//TABINDEX
					+ (	vistaComponente.getTabIndex() != null ? "tabindex='"
										+ vistaComponente.getTabIndex()
										+ "' "
										: "")
					//CLASS
					+ (vistaComponente.getRequerido().compareTo("1") == 0 ? "class='required error' "
								: "")
					//READOLNY?
					+ (vistaComponente.getReadonly().compareTo("1") == 0 ? "readonly "
								: "") + Util.buildIntro(vistaComponente) + ">"
					
					+ (vistaComponente.getValue() == null ? ""
								: escapeHtml(vistaComponente.getValue().toString())) + "</textarea> "
					+"\n";
					// This is a string comparison, unlike the BigDecimal check in the input
					// builders. Only the exact text "-1" skips the counter, and getLongitud must
					// be non-null.
					if(vistaComponente.getLongitud().compareTo("-1") != 0){
						Integer inicial = 0;
						String longitud = vistaComponente.getLongitud();
						// Drops any fractional part before parsing, so "200.00" becomes "200". A
						// non-numeric remainder makes parseInt throw NumberFormatException.
						if(vistaComponente.getLongitud().contains(".")){
							longitud = vistaComponente.getLongitud().substring(0, vistaComponente.getLongitud().indexOf("."));
						}
						inicial = Integer.parseInt(longitud);
						// Subtracts the current value's length from the limit. For example, a
						// limit of 200 and a 35-character value shows 165/200.
						if(vistaComponente.getValue()!=null ){
							inicial -= vistaComponente.getValue().toString().length();
							
						}
						// On each keyup the script cuts the text to longitud characters and
						// rewrites the counter span, which it finds by "counter_" plus the
						// component id. The .keyup() call at ready runs this once, so the
						// browser's count replaces the one computed on the server.
						component +=
								  "<span id='counter_"+vistaComponente.getId_componente()+"' class='texto_gris12b'>"
								 +"</br>Contador caracteres permitidos <strong>"+inicial+"/"+longitud+"</strong></span>\n"
								+  "<script>$(document).ready(function(){\n"
								+  "$('#"+vistaComponente.getId_componente()+"').keyup(function(){\n"
								+  "if($(this).val().length > "+longitud+"){\n"
								+  "$(this).val($(this).val().substr(0, "+ longitud +"));\n"
								+  "}\n"
								+  "var quedan = " + longitud + " - $(this).val().length;\n"
								+  "$('#counter_"+vistaComponente.getId_componente() +"').html('Contador caracteres permitidos <strong>'+quedan+'/" +longitud+"</strong>');\n"
								+  "})\n"
								+  "$('#"+vistaComponente.getId_componente() + "').keyup(); \n"
								+  "}); \n"
								+  "</script>";
							
					}
				
		return component;
	}

	/**
	 * Encodes &, <, >, " and ' as entities. For example, x<y becomes x&lt;y in the textarea body.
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
