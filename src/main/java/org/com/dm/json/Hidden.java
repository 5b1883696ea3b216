/*
 * Renders a hidden input for a view component. When the component's action starts with "$Session",
 * the value is first replaced with a field read from a response map stored in the HTTP session.
 */
package org.com.dm.json;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;

import org.com.dm.bean.VistaComponente;
import org.springframework.web.util.HtmlUtils;

public class Hidden {
	
	public String load(VistaComponente vistaComponente,HttpServletRequest request){
	
		// Runs before the markup is built, so a session-sourced value replaces the component's own
		// value in the output.
		vistaComponente = validateValueSession(vistaComponente,request);	

		String component ="<input type='hidden' "; 
		component+="id='"+vistaComponente.getId_componente()+"' ";
		component+="name='"+vistaComponente.getNameComponent()+"' ";
		// Only the value is HTML-escaped, and a null value renders as an empty attribute.
		component+="value='"+((vistaComponente.getValue()==null)?"":HtmlUtils.htmlEscape(vistaComponente.getValue().toString()))+"' ";
		component += "/>";
		
		return component;
		
	}
	
	/**
	 * Reads an action of the form $Session.attr.list.row.field, where attr names the session
	 * attribute, list is a key in it, row is a zero-based index and field is the key read from
	 * that row. For example, "$Session.LOGIN.DATA.0.NAME" takes NAME from row 0. A missing field
	 * gives "", and any failure is printed with the component returned unchanged.
	 */
	public VistaComponente validateValueSession(VistaComponente vistaComponente,HttpServletRequest request){
		try{
			if(vistaComponente.getAccion() !=null && vistaComponente.getAccion().compareTo("")!=0 
					&& vistaComponente.getAccion().indexOf("$Session")==0){
				String[] parametros = vistaComponente.getAccion().split("\\.");
				
				LinkedHashMap beanResponse = (LinkedHashMap) request.getSession().getAttribute(parametros[1]);
				Integer row = Integer.parseInt(parametros[3].trim());
				LinkedTreeMap beanData = (LinkedTreeMap) ( (ArrayList) beanResponse.get(parametros[2])).get(row);
				
				String value = beanData.get(parametros[4])==null?"":beanData.get(parametros[4]).toString() ;
				vistaComponente.setValue(value);
				
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return vistaComponente;
	}

}
