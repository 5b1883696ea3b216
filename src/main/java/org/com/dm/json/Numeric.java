/*
 * Renders a text input for a numeric component, followed by a jQuery ready handler that applies
 * the numeric plugin to that input by id.
 */
package org.com.dm.json;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;

import org.com.dm.bean.VistaComponente;
import org.com.dm.util.Constants;
import org.com.dm.util.Util;
import org.springframework.web.util.HtmlUtils;

public class Numeric {
	
	public String load(VistaComponente vistaComponente,HttpServletRequest request){
		
		String component="<input type='text' name='"+vistaComponente.getNameComponent()+"' ";
		component+="id='"+vistaComponente.getId_componente()+"' ";
		component +=((vistaComponente.getTitle()!=null && !vistaComponente.getTitle().trim().equals(""))?"title = '"+vistaComponente.getTitle()+"'":"");
		component+="placeholder='"+vistaComponente.getPlaceholder()+"' ";		
		component+="style='"+vistaComponente.getStyle()+"' ";
		component+="value='"+((vistaComponente.getValue()==null)?"":HtmlUtils.htmlEscape(vistaComponente.getValue().toString()))+"' ";
		component +=((vistaComponente.getTabIndex()!=null)?"tabindex='"+vistaComponente.getTabIndex()+"' ":"");
		// maxlength is omitted when the length equals Constants.ONE_NEGATIVE_BIGDECIMAL, compared
		// with compareTo so scale does not matter. getLongitud must parse as a BigDecimal, or the
		// constructor throws NumberFormatException.
		component +=(new BigDecimal(vistaComponente.getLongitud()).compareTo(Constants.ONE_NEGATIVE_BIGDECIMAL)!=0?"maxlength='"+vistaComponente.getLongitud()+"' ":"");
		// The required and read-only flags count only when exactly "1", and both getters must
		// return non-null strings.
		component +=((vistaComponente.getRequerido().compareTo("1")==0)?"class='required error' ":"");
		// The action text is appended as raw attribute markup, for example an event handler.
		component +=vistaComponente.getAccion()+" ";
		component +=((vistaComponente.getReadonly().compareTo("1")==0)?"readonly ":"");
		component +=Util.buildIntro(vistaComponente);
		component += "/>";
		
		 // The script is placed after the input, so on document ready it finds the input by the id
		 // written above.
		 component +="<script>$(document).ready(function(){$('#"+ vistaComponente.getId_componente() + "').numeric();});</script>";

		return component;
	}

}
