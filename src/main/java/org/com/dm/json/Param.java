/*
 * Calls the component REST service with arguments taken from active components whose ids contain
 * this component's parameter name. Those values are keyed by each component's order field and
 * passed through Util.ordenar. The method then renders one hidden input per returned row, holding
 * that row's first value.
 */
package org.com.dm.json;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.com.dm.bean.VistaComponente;
import org.com.dm.bean.VistaComponenteList;
import org.com.dm.util.Constants;
import org.com.dm.util.Lanzador;
import org.com.dm.util.Util;
import org.com.dm.web.controller.ControllerSessionComponent;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.HtmlUtils;

public class Param {
	private static final Logger logger = Logger.getLogger(Param.class);
	
	/**
	 * Any failure, including a service error, is printed, and the markup built so far is returned,
	 * possibly empty.
	 */
	public String load(VistaComponente vistaComponente,HttpServletRequest request){
	       
		RestTemplate restTemplate = new RestTemplate();
       	String component ="";
      		try{
            	VistaComponenteList vistaComponenteList = new ControllerSessionComponent().getActiveComponentsViewList(request);
            	
            	logger.info("load component"+vistaComponente.getId_tipo_componente()+"/"+vistaComponente.getId_vista()+"/"+vistaComponente.getId_componente());
            	LinkedHashMap<Integer, String> parametro = new LinkedHashMap<>();
            	String nombre_parametro = vistaComponente.getNombre_parametro();
            	
            	// Each active component whose id contains nombre_parametro as a substring and has
            	// a non-empty order contributes its value keyed by that order. For example, P_1
            	// with order 2 and P_2 with order 1 give {2=..., 1=...}. A null value becomes "",
            	// a non-integer order throws, and two components with the same order keep only the
            	// later value.
            	if(nombre_parametro!=null && nombre_parametro.compareTo("")!=0){
					for(Map.Entry<String, VistaComponente> temp : vistaComponenteList.getMapComponents().entrySet()){
						if(temp.getValue().getId_componente().contains(nombre_parametro) && 
								temp.getValue().getOrden()!=null && !temp.getValue().getOrden().equals("")){
							parametro.put(Integer.parseInt(temp.getValue().getOrden()) ,
									((temp.getValue().getValue()==null)?"":temp.getValue().getValue().toString()));
						}
					}
				}
            	
            	LinkedHashMap<String, Object> parametrosAll = new Util().ordenar(parametro);
				
				// These keys are appended after the parameters, following the insertion order of
				// the returned map.
				parametrosAll.put("ID_ESQUEMA", vistaComponente.getId_esquema());
				parametrosAll.put("ID_COMPONENTE", vistaComponente.getId_componente());
								
				LinkedHashMap beanResponse = new Lanzador(restTemplate).sendReturnMessage(Constants.RUTA_SERVICES + Constants.REST_SERVICE_COMPONENT, parametrosAll, null);

				
				if(beanResponse!=null){
						ArrayList<LinkedTreeMap> data = (ArrayList)beanResponse.get("DATA");
						if(data.isEmpty()==false){
							
							// Rows without values are skipped; every kept row produces an input
							// with the same id and name.
							for(LinkedTreeMap object:data){
								
								if(object.values()!=null&&object.values().toArray()!=null&&object.values().toArray().length>=1){

									component += "<input type='hidden' ";
									component += "id='" + vistaComponente.getId_componente() + "' ";
									component += "name='" + vistaComponente.getNameComponent() + "' ";
									component += "value='" + HtmlUtils.htmlEscape(String.valueOf(object.values().toArray()[0])) + "' ";
									component += "/> \n";
									
								}
								
							}	
							
						}
				}
		
			}
		catch (Exception ex)
			{ex.printStackTrace();}
		return component;
	
	}

}
