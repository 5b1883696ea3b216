/*
 * Fetches a menu's HTML from the component REST service and stores it in the session under
 * GENERIC_MENU. The first load builds its request from the component's schema, its id and an
 * optional linked component value, then takes the first value of the first returned row. The
 * second load builds its request from the login data held in the session. It also stores the full
 * result list under the component id and puts the row's HTML field into the Spring model.
 */
package org.com.dm.json;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.com.dm.bean.VistaComponente;
import org.com.dm.table.CustomBeanFactory;
import org.com.dm.util.Constants;
import org.com.dm.util.Lanzador;
import org.com.dm.web.controller.ControllerSessionComponent;
import org.springframework.ui.ModelMap;
import org.springframework.web.client.RestTemplate;

public class Menu {
	
	/**
	 * The linked parameter, when named, is read from the active component list for this request
	 * and sent under that same name.
	 */
	public String load(VistaComponente vistaComponente,HttpServletRequest request) throws Exception{
		
    	String menu ="";
    
    		RestTemplate restTemplate = new RestTemplate();
			LinkedHashMap<String, Object> parametro = new LinkedHashMap<>();
			if(vistaComponente.getNombre_parametro()!=null && vistaComponente.getNombre_parametro().compareTo("") != 0){
				VistaComponente valor = new ControllerSessionComponent().getActiveComponentsViewList(request).getComponentByIdComponente(vistaComponente.getNombre_parametro());
				if(valor!=null){
					parametro.put(vistaComponente.getNombre_parametro(), valor.getValue());		
				}
			}
			parametro.put("ID_ESQUEMA", vistaComponente.getId_esquema());
			parametro.put("ID_COMPONENTE", vistaComponente.getId_componente());
			
			
			// The service is called only when request is non-null.
			if(request != null){
				LinkedHashMap beanResponse = new Lanzador(restTemplate).sendReturnMessage(Constants.RUTA_SERVICES + Constants.REST_SERVICE_COMPONENT, parametro, null);
				
				if(beanResponse!=null){
					ArrayList<LinkedTreeMap> data = (ArrayList)beanResponse.get("DATA");
					// The markup is the first value of the first "DATA" row; an empty list throws
					// here, and the exception propagates to the caller.
					menu = data.get(0).values().toArray()[0].toString();
				}
			}
			
			
			// The menu is stored both as a session attribute and through controlParam under the
			// same key.
			request.getSession().setAttribute("GENERIC_MENU", menu);
			new ControllerSessionComponent().controlParam(request, "GENERIC_MENU", menu);
			return menu;
    
	}
	
	/**
	 * A null model skips everything. The method returns null in every case, so callers read the
	 * menu from the model or the session.
	 */
	@SuppressWarnings("unchecked")
	public String load(HttpServletRequest request, LinkedHashMap<String, Object> parametro, ModelMap model,
			RestTemplate restTemplate,LinkedHashMap linkedHashMap) throws Exception {
		
		// linkedHashMap must contain ID_ESQUEMA and ID_COMPONENTE, otherwise toString throws a
		// NullPointerException.
		String esquema = linkedHashMap.get("ID_ESQUEMA").toString();
		String idcomponente = linkedHashMap.get("ID_COMPONENTE").toString();
		String menu ="";
		
	   		if(model!=null){
		   	   LinkedHashMap<String, Object> param = new LinkedHashMap<>();
		   	   // Requires the login response stored as MESSAGE_LOGIN_DATA. Its first DATA row
		   	   // supplies the token, user, module, role and area, which are sent along with the
		   	   // server's local address and port.
		   	   LinkedHashMap<String, Object> beanResponse = (LinkedHashMap<String, Object>) request.getSession().getAttribute("MESSAGE_LOGIN_DATA");
			   LinkedTreeMap<String,Object> data = (LinkedTreeMap) ((ArrayList)beanResponse.get("DATA")).get(0);

			   	param.put("TOKEN", data.get("TOKEN").toString());
			   	param.put("USUARIO", data.get("ID_USUARIO").toString());
			   	param.put("MODULO", data.get("MODULO").toString());
			   	param.put("SERVER_IP", request.getLocalAddr());
			   	param.put("SERVER_PORT", request.getLocalPort());
			   	param.put("ROL", data.get("ROL").toString());
			   	param.put("AREA", data.get("ID_AREA").toString());
			   	
			   	param.put("ID_COMPONENTE", idcomponente);
			   	param.put("ID_ESQUEMA", esquema);
			
			   	List<LinkedHashMap<String, Object>> list = new Lanzador(restTemplate).sendReturnData(
						   	Constants.RUTA_SERVICES + Constants.REST_SERVICE_COMPONENT, param, model, request);
			   	
			   	CustomBeanFactory customBeanFactory =  new CustomBeanFactory();
			   	customBeanFactory.setList(list);
					
				// The whole result list is stored under the component id before the menu is read,
				// even when the list is empty or null.
				new ControllerSessionComponent().controlParam(request, idcomponente, customBeanFactory);
				
			   	if(list!=null && list.isEmpty()==false){
			   		// A null or empty list leaves the menu as the empty string.
			   		menu = list.get(0).get("HTML").toString();
			   	}
				
			   	model.addAttribute("GENERIC_MENU", menu);
				request.getSession().setAttribute("GENERIC_MENU", menu);
	    	}
	   		return null;
	}
}
