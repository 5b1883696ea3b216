/*
 * Renders a password input from the component's title, name, style, id, tab index, length,
 * required flag and read-only flag, and writes no value attribute itself.
 */
package org.com.dm.json;

import java.math.BigDecimal;

import javax.servlet.http.HttpServletRequest;

import org.com.dm.bean.VistaComponente;
import org.com.dm.util.Constants;
import org.com.dm.util.Util;

public class Password {
	
	public String load(VistaComponente vistaComponente,HttpServletRequest request){
		String component = "<input type='password' ";
		component +=((vistaComponente.getTitle()!=null && !vistaComponente.getTitle().trim().equals(""))?"title = '"+vistaComponente.getTitle()+"'":"");
			component += "name='"+vistaComponente.getNameComponent()+"' ";
			component += "style='"+vistaComponente.getStyle()+"' ";
			component += "id='"+vistaComponente.getId_componente()+"' ";
			component += (vistaComponente.getTabIndex()!=null)?"tabindex='"+vistaComponente.getTabIndex()+"' ":"";
			// maxlength is left out when the length equals Constants.ONE_NEGATIVE_BIGDECIMAL; the
			// length must parse as a decimal.
			component += (new BigDecimal(vistaComponente.getLongitud()).compareTo(Constants.ONE_NEGATIVE_BIGDECIMAL)!=0?"maxlength='"+vistaComponente.getLongitud()+"' ":"");
			// The required and read-only flags count only when exactly "1"; both getters must
			// return non-null strings.
			component += (vistaComponente.getRequerido().compareTo("1")==0)?"class='required error' ":"";
			component += (vistaComponente.getReadonly().compareTo("1")==0)?"readonly ":"";
			component += Util.buildIntro(vistaComponente);
		component += "/>";

		return component;
	}

}
