/*
 * Renders a text input plus a script that attaches a jQuery UI datepicker to it, using the
 * settings of the given VistaComponente.
 */
package org.com.dm.json;

import javax.servlet.http.HttpServletRequest;

import org.com.dm.bean.VistaComponente;
import org.com.dm.util.Util;
import org.springframework.web.util.HtmlUtils;

public class DateText{
	public String load(VistaComponente vistaComponente, HttpServletRequest request){	
		// Title appears only when non-blank and value is escaped. maxlength is left out when
		// longitud is "-1", and "1" for requerido or readonly adds the class or attribute;
		// longitud, requerido and readonly must be non-null. The picker offers month and year
		// lists from 1930 to ten years ahead in dd/mm/yy format. When DatePickerBeginTo is set,
		// closing this picker sets the other picker's minDate to the chosen date, so the later
		// date cannot come before it.
		String component = 	"<input type='text' " +
							//--title
							(vistaComponente.getTitle()!=null&&!vistaComponente.getTitle().trim().equals("")?"title = '"+vistaComponente.getTitle()+"'":"")+
							//--style
							"style='display: inline;'"+
							//--name
							"name='"+vistaComponente.getNameComponent()+"' "+
							//--id
							"id='"+vistaComponente.getId_componente()+"' "+
							//--value
							"value='"+(vistaComponente.getValue()==null?"":HtmlUtils.htmlEscape(vistaComponente.getValue().toString()))+"' "+
							//--placeholder
							"placeholder='"+vistaComponente.getPlaceholder()+"' "+
							//--tabindex
							(vistaComponente.getTabIndex()!=null?"tabindex='"+vistaComponente.getTabIndex()+"' ":"")+ 
							//--maxlength
							(vistaComponente.getLongitud().compareTo("-1")!=0?"maxlength='"+vistaComponente.getLongitud()+"' ":"")+
							//--required
							(vistaComponente.getRequerido().compareTo("1")==0?"class='required error' ":"")+
							vistaComponente.getAccion()+" "+
							//--readonly
							(vistaComponente.getReadonly().compareTo("1")==0?"readonly ":"")+
							Util.buildIntro(vistaComponente)+"/> \n"+
							"<script> \n" +
							 "$(function() { \n" +
							 "   $( '#"+vistaComponente.getId_componente()+"' ).datepicker({ \n" +
							 "      changeMonth: true, \n" +
							 "      changeYear: true, \n" +
							 "      yearRange: '1930:+10', \n" +
							 (vistaComponente.getDefaultDate()!=null?"defaultDate:'"+(vistaComponente.getDefaultDate())+"', ":"")+
							 (vistaComponente.getMaxDate()!=null?"maxDate:'"+(vistaComponente.getMaxDate())+"', ":"")+
							 (vistaComponente.getMinDate()!=null?"minDate:'"+(vistaComponente.getMinDate())+"', ":"")+							  
							 "      dateFormat: 'dd/mm/yy' \n" +
							 (vistaComponente.getDatePickerBeginTo()!=null?",onClose:function(selectedDate) {$('#"+vistaComponente.getDatePickerBeginTo()+"').datepicker('option','minDate', selectedDate);} ":"\n")+
							 "   }); \n" +
							 "}); \n" +
							"</script> \n";
		return component;
	}
}
