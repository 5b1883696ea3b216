/*
 * Renders a text input for an email address whose markup asks client-side validation to check the
 * email format, using the settings of the given VistaComponente.
 */
package org.com.dm.json;

import javax.servlet.http.HttpServletRequest;

import org.com.dm.bean.VistaComponente;
import org.com.dm.util.Util;
import org.springframework.web.util.HtmlUtils;

public class Email {
	public String load(VistaComponente vistaComponente, HttpServletRequest request){
		
		// Title appears only when non-blank and value is escaped. maxlength is left out when
		// longitud is "-1", and "1" for requerido or readonly adds the required class or readonly
		// attribute; longitud, requerido and readonly must be non-null.
		String component = "<input type='text' " +
						  //--title
						  (vistaComponente.getTitle()!=null&&!vistaComponente.getTitle().trim().equals("")?"title = '"+vistaComponente.getTitle()+"'":"")+
						  //--name
						  "name='"+vistaComponente.getNameComponent()+"' "+
						  //--id
						  "id='"+vistaComponente.getId_componente()+"' "+
						  //--placeholder
						  "placeholder='"+vistaComponente.getPlaceholder()+"' "+
						  //--intro
						  Util.buildIntro(vistaComponente)+
						  //--style
						  "style='"+vistaComponente.getStyle()+"' "+
						  //--value
						  "value='"+(vistaComponente.getValue()==null?"":HtmlUtils.htmlEscape(vistaComponente.getValue().toString()))+"' "+
						  //--tabindex
						  (vistaComponente.getTabIndex()!=null?"tabindex='"+vistaComponente.getTabIndex()+"' ":"")+ 
						  //--maxlength
						  (vistaComponente.getLongitud().compareTo("-1")!=0?"maxlength='"+vistaComponente.getLongitud()+"' ":"")+
						  //--email
						  "data-rule-email='true' data-msg-email='Email no valido' "+
						  //--required
						  (vistaComponente.getRequerido().compareTo("1")==0?"class='required error' ":"")+
						  //--readonly
						  (vistaComponente.getReadonly().compareTo("1")==0?"readonly ":"")+
						"/>";				
		return component;
	}
}
